/*
 * Declares the status write operations and an observable list query, implemented by StatusDaoImpl.
 */
package com.elterel.whatsfake.persistence.dao;

import com.elterel.whatsfake.persistence.entity.Status;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

public interface StatusDao {

    void insertStatus(Status status);

    void updateStatus(Status status);

    void deleteStatus(Status status);

    Flow<List<Status>> observeStatuses();
}
