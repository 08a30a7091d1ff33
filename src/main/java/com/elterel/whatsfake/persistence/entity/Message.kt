/*
 * Holds one message row and adds alias properties over its columns. Each val alias only reads its
 * column, while each var alias reads and writes the same backing field, so a write through any var
 * alias is seen through every other name for that column.
 */
package com.elterel.whatsfake.persistence.entity

import java.io.Serializable

/**
 * One row of the message table, columns in table order. userId is the chat the message belongs
 * to; messageStatus 0 not sent, 1 sent, 2 read; messageType 1 text, 2 voice, 3 picture;
 * messageSender 0 me, 1 them.
 */
class Message(
    var messageId: Int = 0,
    var userId: Int? = null,
    var messageText: String? = null,
    var messageTime: String? = null,
    var messageStatus: Int? = null,
    var messageType: Int? = null,
    var messageSender: Int? = null,
    var messageImagePath: String = "",
    var voiceMessageDistance: String? = null,
    var myVoiceImagePath: String = ""
) : Serializable {
    val id get() = messageId
    /**
     * Both names read and write userId, so setting chatId changes which chat the message belongs
     * to.
     */
    var chatId: Int? get() = userId; set(value) { userId = value }
    var text: String? get() = messageText; set(value) { messageText = value }
    /**
     * time and sendTime both read and write messageTime.
     */
    var time: String? get() = messageTime; set(value) { messageTime = value }
    var sendTime: String? get() = messageTime; set(value) { messageTime = value }
    /**
     * status, tick and statusType all read messageStatus, but only statusType can set it.
     */
    val status get() = messageStatus
    val tick get() = messageStatus
    var statusType: Int? get() = messageStatus; set(value) { messageStatus = value }
    val type get() = messageType
    val direction get() = messageSender
    /**
     * direction and senderType both read messageSender; senderType is the one that writes it.
     */
    var senderType: Int? get() = messageSender; set(value) { messageSender = value }
    val image get() = messageImagePath
    var mediaUri: String get() = messageImagePath; set(value) { messageImagePath = value }
    val duration get() = voiceMessageDistance
    /**
     * duration and recordTime share voiceMessageDistance.
     */
    var recordTime: String? get() = voiceMessageDistance; set(value) { voiceMessageDistance = value }
    /**
     * userImage reads and writes myVoiceImagePath, not messageImagePath.
     */
    var userImage: String get() = myVoiceImagePath; set(value) { myVoiceImagePath = value }
}
