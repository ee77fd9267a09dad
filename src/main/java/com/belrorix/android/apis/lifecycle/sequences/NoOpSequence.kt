package com.belrorix.android.apis.lifecycle.sequences

import android.content.Context

/**
 * A sequence with nothing to do: it only goes through the states of its type.
 */
class NoOpSequence(context: Context, type: SequenceType) : Sequence(context, type) {
    override suspend fun executeInternal() {}
}
