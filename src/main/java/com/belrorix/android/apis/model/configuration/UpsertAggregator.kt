/*
 * Collects JSON fragments from several independent callers into one merged object and posts it
 * once to the upsert URI. Callers get JobHandles through getOneHandle or listOfJobs, which add to
 * uncommittedHandlesRefCounter, and each handle's commit hands a Job to onJobCommitted. When that
 * count reaches zero, commitUpsert merges every queued Job and submits a single post to
 * JobManager. The state held in an AtomicReference goes from None to BoardingTasks on the first
 * registration, to Committing for the drain, then back to None, and registrations arriving while
 * committing spin until that reset. init must run first, because before it and after shutdown no
 * handles are issued.
 */
package com.belrorix.android.apis.model.configuration

import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.TransactionCallbacks
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.threading.JobManager
import json.JsonUtils
import org.json.JSONObject
import util.drain
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

object UpsertAggregator {
    private const val LOG_TAG = "UpsertAggregator"

    private enum class State {
        /**
         * Not even initialised
         */
        NotInitialised,

        /**
         * initialised but no values pushed
         */
        None,

        /**
         * Still accepting values to be pushed
         */
        BoardingTasks,

        /**
         * Aggregate is ready to go, and no further admission is allowed
         */
        Committing,
    }

    /**
     * One caller's share of a batch: its jsonObject is merged into the combined post and its
     * callbacks get the shared result, while name is not read by the aggregator.
     */
    data class Job(
        val name: String,
        val jsonObject: JSONObject,
        val callbacks: TransactionCallbacks?,
    )

    /**
     * onPosted comes from createJobHandles and forwards to onJobCommitted, so a handle counts
     * toward the batch from creation until it is committed.
     */
    class JobHandle internal constructor(private val onPosted: (Job) -> Unit) {
        private var transactionCallbacks: TransactionCallbacks? = null
        private var draftJson = JSONObject()

        private val isCommitted = AtomicBoolean(false)

        fun addCallbacks(callbacks: TransactionCallbacks?): JobHandle {
            // Replaces earlier callbacks rather than adding to them, and null clears them.
            transactionCallbacks = callbacks
            return this
        }

        fun addJson(jsonObject: JSONObject): JobHandle {
            // Replaces the draft, so only the last object given is posted; with no call an empty
            // JSONObject is merged.
            draftJson = jsonObject
            return this
        }

        fun addOnUpsertCallback(
            onSuccessCb: (HttpRetcode) -> Unit,
            onFailureCb: (HttpRetcode) -> Unit,
            onSingleFailureCb: (HttpRetcode) -> Boolean
        ): JobHandle {
            // A true result from onSingleFailureCb claims a retryable error and makes the batch
            // count as a success.
            addCallbacks(object : TransactionCallbacks {
                override fun onSuccess(retcode: HttpRetcode) {
                    onSuccessCb(retcode)
                }

                override fun onFinalError(error: HttpRetcode) {
                    onFailureCb(error)
                }

                override fun onSingleError(error: HttpRetcode): Boolean {
                    return onSingleFailureCb(error)
                }
            })
            return this
        }

        /**
         * Each call passes one Job to onPosted and so counts the batch down once.
         */
        fun commit(name: String): JobHandle {
            uri.trim()
            onPosted(
                Job(
                    name,
                    draftJson,
                    transactionCallbacks,
                )
            )
            return this
        }

        fun commitIfNot(name: String): JobHandle {
            // Only the first caller wins the compareAndSet; later calls return the handle without
            // posting.
            return if (isCommitted.compareAndSet(false, true)) {
                commit(name)
            } else {
                this
            }
        }
    }

    /**
     * Set by init and read inside the posting job when it runs.
     */
    private lateinit var uri: String

    private val state = AtomicReference(State.NotInitialised)
    private val jobsToExecute = ConcurrentLinkedQueue<Job>()
    /**
     * Issued handles not yet committed; the decrement that reaches zero triggers commitUpsert.
     */
    private val uncommittedHandlesRefCounter = AtomicInteger(0)

    private fun commitUpsert() {
        // Only the caller that moves BoardingTasks to Committing builds the post, so a batch is
        // sent once.
        if (!state.compareAndSet(State.BoardingTasks, State.Committing)) {
            return
        }
        val uberObject = JSONObject()
        val listOfCb = mutableListOf<TransactionCallbacks?>()

        // Draining empties the queue so the next batch starts clean, and the callbacks stay in the
        // same order as their fragments.
        jobsToExecute.drain {
            JsonUtils.mergeInto(uberObject, it.jsonObject)
            listOfCb.add(it.callbacks)
        }

        JobManager.submit {
            var success = false
            var retcode: HttpRetcode? = null
            // Up to three attempts: a terminal failure stops at once, and a retryable one ends the
            // loop early only when a callback claims it.
            for (i in 1..3) {
                val transceiver = HttpTransceiver()
                retcode = transceiver.post(uri, uberObject.toString())

                if (retcode.isSuccess) {
                    success = true
                } else if (retcode.isTerminalFailure) {
                    success = false
                    break
                } else {
                    success = false
                    // once a callback has claimed the error, the remaining ones are not asked
                    listOfCb.forEach {
                        if (!success && (it?.onSingleError(retcode) ?: false)) {
                            success = true
                        }
                    }
                }

                if (success) {
                    break
                }
            }

            // Every job in the batch gets the same outcome; retcode holds the last attempt's code
            // and is always set, since the loop runs at least once.
            if (success) {
                listOfCb.forEach { callbacks ->
                    callbacks?.onSuccess(retcode!!)
                }
            } else {
                listOfCb.forEach { callbacks ->
                    callbacks?.onFinalError(retcode!!)
                }
            }
        }

        // Reset as soon as the post is queued rather than when it finishes, so a new batch can
        // board while this one is still sending.
        state.set(State.None)
    }


    private fun createJobHandles(numItems: Int): Array<JobHandle> {
        return Array<JobHandle>(numItems) {
            JobHandle { job: Job -> onJobCommitted(job) }
        }
    }

    /**
     * Reached only through the onPosted callback of a JobHandle created here.
     */
    internal fun onJobCommitted(job: Job) {
        jobsToExecute.add(job)
        if (uncommittedHandlesRefCounter.decrementAndGet() == 0) {
            commitUpsert()
        }
    }

    /**
     * Adds to the count only while it is positive; at zero the batch is already committing, so
     * joining fails and the caller retries. Example: with 2 outstanding, joining 3 makes it 5.
     */
    private fun tryJoinBatch(numItems: Int): Boolean {
        while (true) {
            val current = uncommittedHandlesRefCounter.get()
            if (current <= 0) return false
            if (uncommittedHandlesRefCounter.compareAndSet(current, current + numItems)) return true
        }
    }

    private fun registerHandles(numItems: Int): Array<JobHandle> {
        // The first registration opens a batch and later ones join it while it is boarding.
        // A batch that is committing is waited out. Before init or after shutdown an empty
        // array is returned and nothing is counted.
        if (numItems == 0) {
            return arrayOf()
        }
        while (true) {
            if (state.compareAndSet(State.None, State.BoardingTasks)) {
                // The opener sets the count to its own items rather than adding to a previous
                // value.
                uncommittedHandlesRefCounter.set(numItems)
                return createJobHandles(numItems)
            } else if (state.get() == State.BoardingTasks) {
                if (tryJoinBatch(numItems)) {
                    return createJobHandles(numItems)
                }
            } else if (state.get() == State.NotInitialised) {
                return arrayOf()
            }
            // Reached while Committing, or when a join lost its race, and retried until the state
            // changes.
            Thread.yield()
        }
    }

    /**
     * Null before init or after shutdown.
     */
    fun getOneHandle(): JobHandle? {
        val handles = registerHandles(1)
        return handles.firstOrNull()
    }

    /**
     * The uri is resolved once here, and the reset lets handles be issued.
     */
    fun init(): UpsertAggregator {
        uri = UriComposer.upsertUserUrl()
        state.set(State.None)
        jobsToExecute.clear()
        uncommittedHandlesRefCounter.set(0)
        return this
    }

    fun <T> listOfJobs(vararg tasks: Pair<T, (JobHandle?) -> Unit>): List<Pair<T, () -> Unit>> {
        // The handles are counted now, so the batch waits until every task's lambda commits its
        // handle. Before init or after shutdown each task gets null, as from getOneHandle.
        val handles = registerHandles(tasks.size)

        return tasks.mapIndexed { idx: Int, pair: Pair<T, (JobHandle?) -> Unit> ->
            val handle = handles.elementAtOrNull(idx)
            Pair(
                pair.first,
            ) {
                pair.second(handle)
            }
        }
    }

    /**
     * Returns to NotInitialised, so registrations yield no handles until init runs again.
     */
    fun shutdown() {
        uri = ""
        state.set(State.NotInitialised)
        jobsToExecute.clear()
        uncommittedHandlesRefCounter.set(0)
    }
}
