/*
 * Exposes statuses from StatusDao as LiveData; init calls fetchAllStatusData, which sets
 * statusData inside a viewModelScope coroutine and returns its current value.
 */
package com.elterel.whatsfake.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.elterel.whatsfake.persistence.dao.StatusDao
import com.elterel.whatsfake.persistence.entity.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class StatusViewModel(private var statusDao: StatusDao) : ViewModel() {

    var statusData: LiveData<List<Status>>? = null
        private set
          
    init {
        statusData = fetchAllStatusData()
    }

    private fun fetchAllStatusData(): LiveData<List<Status>>? {
        viewModelScope.launch {
            // map passes each list on unchanged, flowOn runs the DAO collection on Dispatchers.IO,
            // and conflate lets a slow observer skip to the newest list.
            statusData = statusDao.observeStatuses()
                .map { it }
                .flowOn(Dispatchers.IO)
                .conflate()
                .asLiveData()
        }
        return statusData
    }
}
