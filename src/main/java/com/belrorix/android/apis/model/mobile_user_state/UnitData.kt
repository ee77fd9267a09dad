/*
 * Skill lookups over a unit type's members, filtered by object type.
 */
package com.belrorix.android.apis.model.mobile_user_state

/**
 * The set drops duplicate object ids.
 */
fun UnitEntryExp.getSkillIds(skillType: UnitMember.ObjectType): Set<Int> {
    return type.members.filter { it.objectTypeForServer == skillType.id }
        .map { it.objectId }.toSet()
}

/**
 * Sums the maxima of matching members, giving 0 when none match.
 */
fun UnitEntryExp.getSkillMax(skillType: UnitMember.ObjectType): Int {
    return type.members
        .filter { it.objectTypeForServer == skillType.id }.sumOf { it.maximum }
}
