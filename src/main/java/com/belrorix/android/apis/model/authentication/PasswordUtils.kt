package com.belrorix.android.apis.model.authentication

import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import java.util.EnumSet

/**
 * Tests passwords against the strong or weak password policy.
 * The user name is black-listed under the strong policy.
 */
class PasswordUtils constructor(policyKind: PolicyKind) {

    val policy: PasswordPolicy

    init {
        // The user name is read once here, so the blacklist keeps the name from construction time.
        val userDetails = ConfigurationStore.getInstance().userDetails

        policy = if (policyKind == PolicyKind.STRONG) {
            StrongPolicy().setBlackList(arrayListOf(userDetails.userName))
        } else {
            WeakPolicy()
        }
    }

    /**
     * The kind of password policy in use, as given by the
     * permission profile.
     */

    companion object {
        fun policyStrength(): PolicyKind = if (PermissionProfileResolver().isStrongPasswordPolicy()) {
            PolicyKind.STRONG
        } else {
            PolicyKind.WEAK
        }
    }

    abstract inner class PasswordPolicy {
        var minLength = 0
            protected set

        val blackList = HashSet<String>()

        /**
         * An exact, case-sensitive match on the whole password, so "Username1" passes when the
         * user name is "username1".
         */
        internal fun blackListTest(string: String) = !blackList.contains(string)

        /**
         * A blank password fails even when it reaches minLength, e.g. eight spaces.
         */
        internal fun lengthTest(password: String) = password.isNotBlank() && (password.length >= minLength)

        internal abstract fun entropyTest(password: String): Boolean

        internal fun setBlackList(blackList: Collection<String>): PasswordPolicy {
            this.blackList.addAll(blackList)
            return this
        }

    }

    enum class PolicyKind {
        WEAK,
        STRONG
    }

    /** Return value from [PasswordUtils.passwordStrengthTest]. */
    enum class StrengthCriterion {
        TOO_SHORT,
        BLACK_LIST_TEST, // Entry of username
        ENTROPY_TEST  // Measure of how much information in the password
    }

    /**
     * All three tests always run, so several criteria can be reported at once; an empty set means
     * the password passes.
     */
    fun passwordStrengthTest(password: String) =
        EnumSet.noneOf(StrengthCriterion::class.java).let { criteria ->

            if (!policy.lengthTest(password)) {
                criteria.add(StrengthCriterion.TOO_SHORT)
            }

            if (!policy.blackListTest(password)) {
                criteria.add(StrengthCriterion.BLACK_LIST_TEST)
            }

            if (!policy.entropyTest(password)) {
                criteria.add(StrengthCriterion.ENTROPY_TEST)
            }

            criteria
        }

    /**
     * STRONG => at least 8 chars in length with a digit, a special
     *   character, an upper case and a lower case letter.
     *
     * WEAK => at least 6 chars in length, and anything goes.
     */
    private inner class StrongPolicy : PasswordPolicy() {

        /**
         * Each entry is one character class; entropyTest requires a match for all four.
         */
        internal val matchCriteria = arrayOf("[0-9]", "[!@#$%^&*(),._+\\-=}{\\]\\[|\":;?></~`'\\\\]", "[A-Z]", "[a-z]")

        init {
            minLength = 8
        }

        override fun entropyTest(password: String) : Boolean {

            // Test for complex criteria
            var matchCount = 0

            for (c in matchCriteria) {
                // matches() needs the whole string to match, hence the ".*" wrapping. Since "."
                // skips line terminators by default, a password containing a newline fails every
                // class. E.g. "Passw0rd!" meets all four; "password1" misses upper case and
                // special.
                if ((".*" + c + ".*").toRegex().matches(password)) {
                    matchCount++
                }
            }

            return matchCount == matchCriteria.size
        }
    }

    private inner class WeakPolicy : PasswordPolicy() {
        init {
            minLength = 6
        }

        /**
         * Under the weak policy only length and the blacklist can fail.
         */
        override fun entropyTest(password: String) = true
    }

}
