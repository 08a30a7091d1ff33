/*
 * Exposes the chat list from ChatDao as LiveData; the init block calls fetchAllChatData, which
 * assigns chatData from inside a viewModelScope coroutine.
 */
package com.elterel.whatsfake.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.elterel.whatsfake.persistence.dao.ChatDao
import com.elterel.whatsfake.persistence.entity.Chat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ChatsViewModel(private var chatDao: ChatDao) : ViewModel() {

    var chatData: LiveData<List<Chat>>? = null
        private set

    init {
        chatData = fetchAllChatData()
    }

    private fun fetchAllChatData(): LiveData<List<Chat>>? {
        viewModelScope.launch {
            // The DAO flow is collected on Dispatchers.IO and each list is passed on unchanged;
            // this chain has no conflate step.
            chatData = chatDao.observeChats()
                .map { it }
                .flowOn(Dispatchers.IO)
                .asLiveData()
        }
        return chatData
    }
}
