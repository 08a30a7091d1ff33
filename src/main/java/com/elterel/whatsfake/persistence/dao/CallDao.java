package com.elterel.whatsfake.persistence.dao;

import com.elterel.whatsfake.persistence.entity.CallEntity;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Call rows: insert, update, delete by callId, and a newest-first observable list.
 */
public interface CallDao {

    void insertCall(CallEntity call);

    void updateCall(CallEntity call);

    void deleteCall(CallEntity call);

    Flow<List<CallEntity>> observeCalls();
}
