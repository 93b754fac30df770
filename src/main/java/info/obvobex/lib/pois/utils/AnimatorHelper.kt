/*
 * View extensions that fade a view in or out, or fade and scale it, over 200 ms. Each one builds a
 * fresh animator from getDefaultAnimator and drives alpha, and scale where used, from its fraction
 * on every frame. Visibility switches at one end only: to VISIBLE when a show starts and to GONE
 * when a hide ends. Each call starts an independent animator, and nothing here stops one already
 * running on the same view.
 */
package info.obvobex.lib.pois.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * Animates from 0 to 1 on an accelerate-decelerate curve; animatedFraction follows that curve, so
 * the views below ease in and out.
 */
private fun getDefaultAnimator(): ValueAnimator {
    return ValueAnimator.ofFloat(0f, 1f)
        .setDuration(200)
        .also { it.interpolator = AccelerateDecelerateInterpolator() }
}

/**
 * Show the view with a specific alpha animation. The View has to be GONE before with an alpha of 0.
 */
fun View.showWithAlphaAnimation() {
    val animator = getDefaultAnimator()
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }
        override fun onAnimationEnd(animation: Animator?) {
        }
        override fun onAnimationCancel(animation: Animator?) {
        }
        override fun onAnimationStart(animation: Animator?) {
            // The view is made visible as the animation starts, and the required starting alpha of
            // 0 keeps it from showing at full opacity before the first frame.
            this@showWithAlphaAnimation.visibility = View.VISIBLE
        }
    })
    // Alpha is set directly from the fraction, so it always runs from 0 to 1 whatever alpha the
    // view had before.
    animator.addUpdateListener { animation -> this@showWithAlphaAnimation.alpha = animation.animatedFraction }
    animator.start()
}


/**
 * Hide the view with an alpha animation.
 */
fun View.hideWithAlphaAnimation() {
    val animator = getDefaultAnimator()
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }
        override fun onAnimationEnd(animation: Animator?) {
            // Set to GONE only at the end so the view stays laid out while it fades, and its alpha
            // is left at 0, which is what showWithAlphaAnimation expects.
            this@hideWithAlphaAnimation.visibility = View.GONE
        }
        override fun onAnimationCancel(animation: Animator?) {
        }
        override fun onAnimationStart(animation: Animator?) {
        }
    })
    animator.addUpdateListener { animation -> this@hideWithAlphaAnimation.alpha = 1f - animation.animatedFraction }
    animator.start()
}

/**
 * Show the view with a specific alpha and scale animation. The View has to be GONE before with an alpha of 0 and scale of 0.
 */
fun View.showWithAlphaAndScaleAnimation() {
    val animator = getDefaultAnimator()
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }
        override fun onAnimationEnd(animation: Animator?) {
        }
        override fun onAnimationCancel(animation: Animator?) {
        }
        override fun onAnimationStart(animation: Animator?) {
            this@showWithAlphaAndScaleAnimation.visibility = View.VISIBLE
        }
    })
    // Scale X and Y share the fraction, so the view grows evenly around its pivot from nothing to
    // full size.
    animator.addUpdateListener { animation ->
        this@showWithAlphaAndScaleAnimation.alpha = animation.animatedFraction
        this@showWithAlphaAndScaleAnimation.scaleX = animation.animatedFraction
        this@showWithAlphaAndScaleAnimation.scaleY = animation.animatedFraction
    }
    animator.start()
}

/**
 * Hide the view with an alpha and scale animation.
 */
fun View.hideWithAlphaAndScaleAnimation() {
    val animator = getDefaultAnimator()
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }
        override fun onAnimationEnd(animation: Animator?) {
            this@hideWithAlphaAndScaleAnimation.visibility = View.GONE
        }
        override fun onAnimationCancel(animation: Animator?) {
        }
        override fun onAnimationStart(animation: Animator?) {
        }
    })
    // Alpha and scale shrink together to 0, leaving the view GONE with zero alpha and zero scale,
    // the state showWithAlphaAndScaleAnimation requires.
    animator.addUpdateListener { animation ->
        val fraction = 1f - animation.animatedFraction
        this@hideWithAlphaAndScaleAnimation.alpha = fraction
        this@hideWithAlphaAndScaleAnimation.scaleX = fraction
        this@hideWithAlphaAndScaleAnimation.scaleY = fraction
    }
    animator.start()
}
