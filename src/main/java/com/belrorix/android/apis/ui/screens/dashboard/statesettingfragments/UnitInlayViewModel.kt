/*
 * Backs a unit membership screen. It loads a unit's descriptor through UnitsRepository, turns the
 * unit's active users into inlay slots, and publishes the slots, a read-only flag, a busy flag,
 * failures and an icon URI as LiveData. The user's active title, department and equipment ids are
 * captured once at construction and compared with each loaded unit's skill sets. Each network
 * action runs in JMCoroutines, posts busy true before the call and false after it, and sends
 * successful descriptors through updateByUnitDesc, which replaces the requirements and member
 * count before posting.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.mobile_user_state.UnitEntryExp
import com.belrorix.android.apis.model.mobile_user_state.UnitInlaySlot
import com.belrorix.android.apis.model.mobile_user_state.UnitMember
import com.belrorix.android.apis.model.mobile_user_state.getSkillMax
import com.belrorix.android.apis.model.units.UnitsRepository
import com.belrorix.android.apis.utils.threading.JMCoroutines
import util.areDisjoint

internal class UnitInlayViewModel(context: Context, val unitId: Long) : ViewModel() {
    val unitInlay = MutableLiveData<List<UnitInlaySlot>>()

    val model = UnitsRepository(context)
    /**
     * The user's own ids keyed by type: ROLE from titles, GROUP from departments, EQUIPMENT from
     * equipments, each with inactive entries dropped.
     */
    private val ownSkillSet: Map<UnitMember.ObjectType, Set<Int>>
    /**
     * Starts with empty sets and zero maximums, so before the first load canJoin reports
     * UNIT_IS_FULL for any non-null list that lacks the user.
     */
    private var unitRequirements: UnitRequirements
    private var activeUsersCount = 0

    val readOnly = MutableLiveData<Boolean>()
    val busy = MutableLiveData<Boolean>()
    val failures = MutableLiveData<FailureDesc>()

    val iconUri = MutableLiveData<String>()

    /**
     * explanation holds a string resource id, or -1 where the resolution has no message.
     */
    enum class CanJoinResolution(val explanation: Int) {
        READ_ONLY(R.string.unitCannotBeJoinedBecauseReadOnly),
        NO_DATA(-1),
        ALREADY_IN_UNIT(-1),
        UNIT_IS_FULL(R.string.unitCannotBeJoinedBecauseItIsFull),
        DOES_NOT_MATCH_SKILL(R.string.unitCannotBeJoinedBecauseGre),
        CAN_JOIN(-1)
    }

    sealed class FailureDesc {
        class IllegalJoin(val reason: UnitsRepository.JoinUnitResponse.JoinErrorType) : FailureDesc()
        /**
         * recovery is the action to retry; loadUnitInlay passes a call to itself.
         */
        class RecoverableFault(val recovery: () -> Unit) : FailureDesc()
        object SendFault : FailureDesc()
    }

    private data class UnitRequirements(
        val skillSets: Map<UnitMember.ObjectType, Set<Int>>,
        val maximum: Map<UnitMember.ObjectType, Int>
    )

    init {
        ConfigurationStore.getInstance().userDetails.apply {
            val titleSkills = titles.filter { !it.inactive }.map { it.id }
            val deptSkills = departments.filter { !it.inactive }.map { it.id }
            val equipmentSkills = equipments.filter { !it.inactive }.map { it.id }
            ownSkillSet = skillSetMapOf(titleSkills, deptSkills, equipmentSkills)
            unitRequirements = UnitRequirements(
                UnitMember.ObjectType.values().associateWith { setOf() },
                UnitMember.ObjectType.values().associateWith { 0 }
            )
        }
        /**
         * Starts read-only, so joinUnit, removeUser and setTeamLeader return without acting until
         * a loaded descriptor clears the flag.
         */
        readOnly.value = true
        busy.value = false
    }

    private fun isReadOnly(): Boolean {
        // An unset value counts as not read-only.
        return readOnly.value?.let { it } ?: false
    }

    private fun skillSetMapOf(
        roles: List<Int>?,
        groups: List<Int>?,
        equipment: List<Int>?
        ): Map<UnitMember.ObjectType, Set<Int>> {
        return mapOf(
            UnitMember.ObjectType.ROLE to (roles?.toSet() ?: setOf()),
            UnitMember.ObjectType.GROUP to (groups?.toSet() ?: setOf()),
            UnitMember.ObjectType.EQUIPMENT to (equipment?.toSet() ?: setOf())
        )
    }

    private fun updateByUnitDesc(unitDesc: UnitEntryExp) {
        val unitSkillSets = model.getSkillSetFrom(unitDesc)
        val unitMaximum = UnitMember.ObjectType.values().associateWith { unitDesc.getSkillMax(it) }
        unitRequirements = UnitRequirements(unitSkillSets, unitMaximum)
        activeUsersCount = unitDesc.activeUsersCount
        val unitSlotsInlay = model.matchSlots(unitDesc.activeUsers, unitRequirements.skillSets)
        // The unit is read-only for this user when areDisjoint holds for every type, comparing the
        // user's ids with the unit's required set of that type.
        val readOnly = ownSkillSet.all { (type, skills) ->
            val required = unitRequirements.skillSets[type]
            areDisjoint(required, skills)
        }
        // Qualified because the local readOnly shadows the property; postValue is used because
        // this runs inside a coroutine.
        this@UnitInlayViewModel.readOnly.postValue(readOnly)
        unitInlay.postValue(unitSlotsInlay)
    }

    /*
        Decides whether the current user may join this unit. Checked in order:
        no data, already a member, unit full, none of the user's skills shared with the unit, read-only.
     */
    fun canJoin(data: List<UnitInlaySlot>?) : CanJoinResolution {
        return if (data == null)
            CanJoinResolution.NO_DATA
        else if (data.any {it.userId == ConfigurationStore.getInstance().userId})
            CanJoinResolution.ALREADY_IN_UNIT
        else if (activeUsersCount >= unitRequirements.maximum.values.sum())
            CanJoinResolution.UNIT_IS_FULL
        else if (ownSkillSet.all { (type, skills) ->
                areDisjoint(unitRequirements.skillSets[type], skills)
            })
            CanJoinResolution.DOES_NOT_MATCH_SKILL
        else if (isReadOnly())
            CanJoinResolution.READ_ONLY
        else
            CanJoinResolution.CAN_JOIN
    }

    fun getUnitIconUri() {
        JMCoroutines.launch {
            model.currentUnitDescriptor?.iconUrl?.let { iconUri.postValue(it) }
        }
    }

    fun joinUnit() {
        if (isReadOnly()) return
        JMCoroutines.launch {
            busy.postValue(true)
            val response = model.joinUnit(unitId)
            if (response == null) {
                failures.postValue(FailureDesc.SendFault)
            } else if (!response.isSuccess()) {
                // The error code is mapped to a JoinErrorType constant by its name.
                failures.postValue(FailureDesc.IllegalJoin(UnitsRepository.JoinUnitResponse.JoinErrorType.valueOf(response.errorCode)))
            } else {
                // A success response with no unit data is reported as SendFault.
                response.unitData?.let(::updateByUnitDesc) ?: failures.postValue(FailureDesc.SendFault)
            }
            busy.postValue(false)
        }
    }

    fun removeUser(slot: UnitInlaySlot) {
        if (isReadOnly()) return
        JMCoroutines.launch {
            busy.postValue(true)
            val exp = model.removeUser(slot.userId, unitId)
            if (exp == null)
                failures.postValue(FailureDesc.SendFault)
            else
                updateByUnitDesc(exp)
            busy.postValue(false)
        }
    }

    fun setTeamLeader(slot: UnitInlaySlot) {
        if (isReadOnly()) return
        JMCoroutines.launch {
            busy.postValue(true)
            val exp = model.setTeamLeader(slot.userId)
            if (exp == null)
                failures.postValue(FailureDesc.SendFault)
            else
                updateByUnitDesc(exp)
            busy.postValue(false)
        }
    }

    fun loadUnitInlay() {
        JMCoroutines.launch {
            busy.postValue(true)
            // A null query result posts a RecoverableFault whose action reruns this load.
            model.queryUnit(unitId)?.let(::updateByUnitDesc) ?: failures.postValue(
                FailureDesc.RecoverableFault { loadUnitInlay() })
            busy.postValue(false)
        }
    }

    companion object {
        /**
         * Builds the view model by reflection through its (Context, long) constructor; the
         * primitive class is needed because a non-null Long parameter compiles to long.
         */
        fun factory(context: Context, unitId: Long) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return modelClass
                    .getConstructor(Context::class.java, Long::class.javaPrimitiveType)
                    .newInstance(context, unitId)
            }
        }
    }
}
