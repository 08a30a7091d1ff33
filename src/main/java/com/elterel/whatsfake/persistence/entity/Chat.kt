package com.elterel.whatsfake.persistence.entity

import java.io.Serializable

/**
 * One row of the chat table, columns in table order. The names below the constructor are the
 * other names the screens use for the same columns.
 */
class Chat(
    var chatId: Int = 0,
    var name: String? = null,
    var imagePath: String = "",
    var isOnline: Boolean = false,
    var isTyping: Boolean = false,
    var chatStatus: String? = null,
    var isReaded: Boolean = false,
    var releaseDate: String? = null,
    var releaseTime: String? = null,
    var lastMessageId: Int = 0,
    var conversationInfo: String? = null
) : Serializable {
    val id get() = chatId
    val userName get() = name
    var photoUrl: String get() = imagePath; set(value) { imagePath = value }
    val avatar get() = imagePath
    val imageUrl get() = imagePath
    val statusText get() = chatStatus
    var lastSeen: String? get() = chatStatus; set(value) { chatStatus = value }
    var time: String? get() = releaseTime; set(value) { releaseTime = value }
    var date: String? get() = releaseDate; set(value) { releaseDate = value }
}
