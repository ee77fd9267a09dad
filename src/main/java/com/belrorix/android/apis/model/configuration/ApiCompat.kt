package com.belrorix.android.apis.model.configuration

class ApiCompat {
    /**
     * Parts that are not numbers count as 0. A missing ApiVersion entry falls back to 1.0.0.0.
     */
    private val serverVersion: IntArray =
        ConfigurationStore.getInstance().generalCfg["ApiVersion"]?.split(".")
            ?.map { it.toIntOrNull() ?: 0 }
            ?.toIntArray() ?: "1.0.0.0".split(".").map { it.toIntOrNull() ?: 0 }.toIntArray()

    private fun getLen(arr: IntArray?) : Int {
        return arr?.size ?: 0
    }

    private fun getOrZero(arr: IntArray?, i: Int) : Int {
        return arr?.getOrNull(i) ?: return 0
    }

    /**
     * Parts are compared in order and the first part that differs decides; missing parts count as 0.
     * So server 2.0 against minimum 1.5 gives true, because 2 > 1.
     */
    fun compatible(minVer: Versions): Boolean {
        val count = getLen(serverVersion).coerceAtLeast(getLen(minVer.v))
        for (i in 0 until count) {
            if (getOrZero(serverVersion, i) == getOrZero(minVer.v, i))
                continue

            return getOrZero(serverVersion, i) > getOrZero(minVer.v, i)
        }

        return true
    }
}
