package com.belrorix.android.apis.features.dynamic.model

import java.io.Serializable

/**
 * Data class used to pass the needed information about a dynamic form and its parent (ObjectId and ObjectType)
 */
data class FormKeys(
    val templateId: Int,
    val objectId: Long = -1L,
    val objectType : Int = 1
) : Serializable
