/*
 * Turns the DAO's call flow into LiveData for the UI; construction runs fetchAllCallData, whose
 * coroutine stores the chain in callData, the only public state.
 */
package com.elterel.whatsfake.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.elterel.whatsfake.persistence.dao.CallDao
import com.elterel.whatsfake.persistence.entity.CallEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class CallsViewModel(private var callDao: CallDao) : ViewModel() {

    var callData: LiveData<List<CallEntity>>? = null
        private set
        
    init {
        callData = fetchAllCallData()
    }

    private fun fetchAllCallData(): LiveData<List<CallEntity>>? {
        viewModelScope.launch {
            callData = callDao.observeCalls()
                .map { it }
                .flowOn(Dispatchers.IO)
                .conflate()
                .asLiveData()
        }
        // Returns callData as it stands at this moment, which is null if the launched coroutine
        // has not run yet.
        return callData
    }
}
