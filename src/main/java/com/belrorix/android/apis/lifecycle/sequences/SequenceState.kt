package com.belrorix.android.apis.lifecycle.sequences

/**
 * State of lifecycle sequence
 */
enum class SequenceState {
    /** Not started yet */
    NOT_STARTED,
    /**
     * Declared between NOT_STARTED and RUNNING, so ordinal comparisons put it before RUNNING.
     */
    STARTING,

    /** Currently running */
    RUNNING,

    /** Has run without failing */
    FINISHED,


    /** Failed, may be tried again */
    FAILED,


    /** Failed, sequences of this kind should not be tried again */
    FAILED_AND_DONT_TRY_SUCH_AGAIN,
}
