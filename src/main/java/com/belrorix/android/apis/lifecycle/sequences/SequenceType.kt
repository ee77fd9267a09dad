/*
 * Lists the lifecycle sequence kinds, and each Sequence receives one as its type.
 */
package com.belrorix.android.apis.lifecycle.sequences

/**
 * Kinds of lifecycle sequence
 */
enum class SequenceType {
    BOOT,
    SETUP,
    LOGOUT,
    DUMMY,
    ACTION,
    PUSH_NOTIFICATION,
    REFRESH_CONFIG,
    WAKEY_WAKEY,
    ALARM_CLOCK_KEEP_ALIVE;
}
