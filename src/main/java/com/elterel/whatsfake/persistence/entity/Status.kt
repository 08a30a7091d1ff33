/*
 * Holds one status row; below the constructor, photo and photoUrl both read imagePath (photo also
 * writes it), description reads and writes statusDescription, and viewed reads isViewed.
 */
package com.elterel.whatsfake.persistence.entity

import java.io.Serializable

/**
 * One row of the status table, columns in table order.
 */
class Status(
    var statusId: Int = 0,
    var name: String? = null,
    var imagePath: String = "",
    var statusDescription: String? = null,
    var isViewed: Boolean = false
) : Serializable {
    val userName get() = name
    var photo: String get() = imagePath; set(value) { imagePath = value }
    val photoUrl get() = imagePath
    var description: String? get() = statusDescription; set(value) { statusDescription = value }
    val viewed get() = isViewed
}
