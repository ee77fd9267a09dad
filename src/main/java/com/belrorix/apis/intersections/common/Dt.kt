/*
 * Wraps a millisecond count as an immutable value that is built from a number and a TimeUnit,
 * combined with plus and minus, ordered by compareTo, and turned into a point in time by shifting
 * it against Clock.now(). It crosses Android components through Parcel, where writeToParcel and
 * the Parcel constructor move the single Long in the same order.
 */
package com.belrorix.apis.intersections.common

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import time.Clock
import timing.ms

/**
 * A span of time in milliseconds, also used as a point in time on the [Clock].
 */
data class Dt(private val t: Long) : Parcelable, Serializable {
    companion object CREATOR : Parcelable.Creator<Dt> {
        /**
         * Computed once, when the class is loaded.
         */
        val default: Dt = 10000.ms.elapsed()

        override fun createFromParcel(parcel: Parcel): Dt {
            return Dt(parcel)
        }

        override fun newArray(size: Int): Array<Dt?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Int and Long values are scaled exactly, while Float and Double values are scaled as doubles
     * and then truncated, so Dt(1.5, TimeUnit.SEC) holds 1500 ms.
     */
    constructor(t: Number, unit: TimeUnit) : this(
            when (t) {
                is Int, is Long -> t.toLong() * unit.inMSec
                is Float, is Double -> (t.toDouble() * unit.inMSec).toLong()
                else -> t.toLong() * unit.inMSec
            }
        )

    constructor(parcel: Parcel) : this(parcel.readLong())

    fun inMilliseconds(): Long {
        return t / TimeUnit.MS.inMSec
    }

    fun elapsed(): Dt {
        return Dt(Clock.now() - t)
    }

    fun fromNow(): Dt {
        return Dt(Clock.now() + t)
    }

    /**
     * Uses integer division, so 1999 ms gives 1, while toSeconds gives 1.999.
     */
    fun inSeconds(): Long {
        return t / TimeUnit.SEC.inMSec
    }

    fun toSeconds(): Double = t.toDouble() / TimeUnit.SEC.inMSec

    operator fun plus(other: Dt) : Dt {
        return Dt(this.t + other.t)
    }

    operator fun minus(other: Dt) : Dt {
        return Dt(this.t - other.t)
    }

    operator fun compareTo(other: Dt): Int {
        return this.t.compareTo(other.t)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(t)
    }
}
