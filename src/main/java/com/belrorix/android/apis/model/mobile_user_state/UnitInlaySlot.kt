/*
 * Pairs one unit slot's required role with the user filling it; only isTeamLeader can change after
 * construction.
 */
package com.belrorix.android.apis.model.mobile_user_state

data class UnitInlaySlot(
    val slotId: Int = -1,
    val roleIconUrl: String = "",
    val roleName: String = "",
    val isMandatory: Boolean = false,
    val userAvatar: String = "",
    val userName: String = "",
    val userId: Long = -1L,
    var isTeamLeader: Boolean = false
)
