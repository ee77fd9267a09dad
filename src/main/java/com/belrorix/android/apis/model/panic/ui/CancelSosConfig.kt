package com.belrorix.android.apis.model.panic.ui

/**
 * Configuration enum for the Cancel SOS feature.
 */
enum class CancelSosConfig(val value: String) {
    NONE("0"),

    PASSWORD("1"),

    REASON("2"),

    PASSWORD_AND_REASON("3");

    companion object {
        /**
         * Creates a CancelSosConfig from its string value.
         *
         * @param value The configuration value ("0"-"3"); null yields PASSWORD
         * @return The corresponding CancelSosConfig
         * @throws IllegalArgumentException if a non-null value is not "0"-"3"
         */
        fun fromString(value: String?): CancelSosConfig {
            // Matching is exact, so " 1" or "01" throws rather than mapping.
            return when (value) {
                "0" -> NONE
                "1" -> PASSWORD
                "2" -> REASON
                "3" -> PASSWORD_AND_REASON
                // No value falls back to asking for a password, not to NONE.
                null -> PASSWORD
                else -> throw IllegalArgumentException(
                    "Invalid config value: $value"
                )
            }
        }
    }
}
