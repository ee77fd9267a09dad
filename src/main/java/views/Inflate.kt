package views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates [resId] with this group as parent, not attached to it. */
fun ViewGroup.inflate(resId: Int): View = LayoutInflater.from(context).inflate(resId, this, false)

/** Inflates [resId] into this group; with [attach] the new view is added as a child. */
fun ViewGroup.inflateChild(resId: Int, attach: Boolean): View =
    LayoutInflater.from(context).inflate(resId, this, attach)
