package app.fragments

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManager.BackStackEntry

/**
 * Returns matching entries in back-stack index order; the default filter keeps every entry.
 */
internal fun FragmentManager.filterBackStack(filter: (BackStackEntry) -> Boolean = { true }): List<BackStackEntry> {
    return try {
        val backStackList = mutableListOf<BackStackEntry>()

        for (backEntryIndex in 0 until backStackEntryCount) {
            val backEntry = getBackStackEntryAt(backEntryIndex)

            if (filter(backEntry)) {
                backStackList.add(backEntry)
            }
        }

        backStackList
    } catch (exp: Exception) {
        // Any failure while reading yields an empty list, never a partial one.
        emptyList()
    }
}

/**
 * Pops every entry that matches the filter, each by its name (or by its id when unnamed) and inclusively.
 */
internal fun FragmentManager.popFilteredBackStack(filter: (BackStackEntry) -> Boolean) {
    // The list is built before popping, so the pops cannot shift the indices being scanned.
    val backStackList = filterBackStack(filter)

    backStackList.forEach { backEntry ->
        try {
            if (backEntry.name != null) {
                popBackStackByName(backEntry.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } else {
                popBackStack(backEntry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } catch (exp: Exception) {
        }
    }
}

/**
 * Any exception from popBackStack is swallowed, so callers get no signal of failure.
 */
internal fun FragmentManager.popBackStackByName(name: String?, flag: Int) {
    try {
        popBackStack(name, flag)
    } catch (exp: Exception) {
    }
}
