package com.elterel.whatsfake.persistence.entity

import java.io.Serializable

/**
 * One row of the call table, columns in table order. callType: 1 phone, 2 video; callStatus:
 * 1 incoming answered, 2 incoming missed, 3 outgoing.
 */
class CallEntity(
    var callId: Int = 0,
    var name: String? = null,
    var imagePath: String = "",
    var callDescription: String? = null,
    var callType: Int = 0,
    var callStatus: Int = 0
) : Serializable {
    val userName get() = name
    var photoUri: String get() = imagePath; set(value) { imagePath = value }
    val userPhoto get() = imagePath
    var description: String? get() = callDescription; set(value) { callDescription = value }
}
