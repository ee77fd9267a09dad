package animations

import android.view.View
import android.view.animation.Animation

/**
 * Runs [animation] on [view] and hands the view to [onEnd] once it has run; nothing happens
 * without a view.
 */
fun playAnimation(animation: Animation, view: View?, onEnd: (View) -> Unit) {
    view ?: return
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) = onEnd(view)
    })
    view.startAnimation(animation)
}
