/*
 * Hosts one SurfaceView inside a FrameLayout, exposes its SurfaceHolder, and forwards the holder's
 * lifecycle callbacks to an optional Listener. Both constructors run setup, which registers this
 * view as the holder callback. Events that arrive while listener is null are dropped.
 */
package com.belrorix.android.apis.ui.screens.camera_subapp

import android.content.Context
import android.graphics.PixelFormat
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout

class PreviewCameraView : FrameLayout, SurfaceHolder.Callback {
    interface Listener {
        fun surfaceChanged(
            holder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int,
        )

        fun surfaceCreated(holder: SurfaceHolder)

        fun onSurfaceDestroyed()
    }

    /**
     * Set once in setup to the child SurfaceView's holder; outside code can read it but not
     * replace it.
     */
    var holder: SurfaceHolder? = null
        private set

    var listener: Listener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        setup(context)
    }

    private fun setup(context: Context) {
        val surfaceView = SurfaceView(context)
        addView(surfaceView)
        val h = surfaceView.holder
        // The surface is opaque; setType is deprecated and ignored on newer platforms, where the
        // buffer type is set automatically.
        h?.setFormat(PixelFormat.OPAQUE)
        h?.addCallback(this)
        h?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        holder = h
    }

    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int,
    ) {
        listener?.surfaceChanged(holder, format, width, height)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        listener?.surfaceCreated(holder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The holder is not passed on; once this returns, the surface must no longer be drawn to.
        listener?.onSurfaceDestroyed()
    }
}
