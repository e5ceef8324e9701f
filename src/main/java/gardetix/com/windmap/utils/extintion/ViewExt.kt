/*
 * Extension helpers for showing, hiding and animating views, and for styling text inside views and
 * view groups. The fade, slide and reveal helpers use property animators. The expand and collapse
 * helpers drive an Animation that rewrites layoutParams on every frame. Those helpers run
 * onFinished from a Handler timer set to the animation's duration, not from an animation callback.
 */
package gardetix.com.windmap.utils.extintion

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import gardetix.com.windmap.utils.logger.Log
import kotlin.math.roundToInt

/**
 * Also makes the parent visible, so the parent must be a View or the cast throws.
 */
fun View.show() {
    (parent as View).visibility = View.VISIBLE
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}


/**
 * Resets alpha to 0 first, so the fade always runs the full range, even after hideFade has left
 * alpha at 0.
 */
fun View.showFade() {
    alpha = 0f
    visibility = View.VISIBLE
    val animator = ObjectAnimator.ofFloat(this, "alpha", 1f)
    animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?, isReverse: Boolean) {
            super.onAnimationEnd(animation, isReverse)
        }
    })
    animator.start()
}

/**
 * Fades from the current alpha, and sets GONE only at the end so the view keeps its space while
 * fading; alpha stays 0 afterwards.
 */
fun View.hideFade() {
    val animator = ObjectAnimator.ofFloat(this, "alpha", 0f)
    animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            visibility = View.GONE
        }
    })
    animator.start()
}


/**
 * Animates the absolute x position (left plus translation) to value; onFinished runs from
 * onAnimationEnd.
 */
fun View.slideX(value: Float, onFinished: () -> Unit) {
    val animator = ObjectAnimator.ofFloat(this, "x", value)
    animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            onFinished()
        }
    })
    animator.start()
}

fun View.slideY(value: Float, onFinished: () -> Unit) {
    val animator = ObjectAnimator.ofFloat(this, "y", value)
    animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            onFinished()
        }
    })
    animator.start()
}

/**
 * Below Lollipop there is no reveal API, so the view is just colored and shown at once.
 */
fun View.circularReveal(backgroundColor: Int) {
    val showAndSetBackgroundColorFunction = {
        setBackgroundColor(backgroundColor)
        visibility = View.VISIBLE
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Posted so that width and height come from a finished layout rather than being 0.
        post {
            // Center of the view
            val cx = width / 2
            val cy = height / 2

            // Distance from the center to a corner, so the circle covers the whole view; for
            // example 200x100 gives hypot(100, 50) ≈ 111.8.
            val finalRadius = Math.hypot(
                cx.toDouble(),
                cy.toDouble()
            ).toFloat()

            try {
                val circularReveal = ViewAnimationUtils.createCircularReveal(this, cx, cy, 0f, finalRadius)

                // The background is set and the view shown only when the reveal starts, after this
                // 50 ms delay.
                circularReveal.startDelay = 50
                circularReveal.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        showAndSetBackgroundColorFunction()
                    }
                })
                circularReveal.start()
            }catch (e:Exception){
                Log.e("Unable to perform circular reveal")
            }
        }

    } else showAndSetBackgroundColorFunction()

}


fun View.expandWidth(onFinished: () -> Unit) {
    // Measures the natural width, capped at the parent's width, with unbounded height.
    measure(View.MeasureSpec.makeMeasureSpec((parent as View).width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    val targetW = measuredWidth

    // Starts from 1 px so the view is laid out almost empty before growing.
    layoutParams.width = 1
    visibility = View.VISIBLE
    val animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The last frame switches to WRAP_CONTENT, so the view can resize with its content
            // later.
            layoutParams.width = if (interpolatedTime == 1f) {
                (ViewGroup.LayoutParams.WRAP_CONTENT)

            } else {
                (targetW * interpolatedTime).toInt()
            }
            requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // 3ms per dp
    animation.duration = (3 * (targetW / context.resources.displayMetrics.density)).toLong()
    // The duration is 3 ms per dp, e.g. 300 px at density 2 is 150 dp, giving 450 ms. The callback
    // is timed on the calling thread's looper, separate from the animation itself.
    Handler().postDelayed({
        onFinished()
    }, animation.duration)

    startAnimation(animation)
}

fun View.collapseWidth(onFinished: () -> Unit) {
    // Uses the width from the last measure pass; an unmeasured view gives 0 and a zero-length
    // animation.
    val initialw = measuredWidth
    val animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1f) {
                visibility = View.GONE
            } else {
                // Shrinks linearly; with initialw 200 at time 0.25 the width is 200 - 50 = 150.
                layoutParams.width = initialw - (initialw * interpolatedTime).toInt()
                requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // 3ms per dp
    animation.duration = (3 * (initialw / context.resources.displayMetrics.density)).toLong()
    Handler().postDelayed({
        onFinished()
    }, animation.duration)

    startAnimation(animation)

}


/**
 * The target height comes from the measured height, which dimen overrides and a nonzero height
 * overrides again.
 */
fun View.expandHeight(dimen: Int = 0, height: Int = 0, onFinished: () -> Unit) {
    // Measures at exactly the parent's width, so wrapped content reports the height it will have
    // at full width.
    measure(View.MeasureSpec.makeMeasureSpec((parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    var targetHeight = measuredHeight
    if (dimen != 0)
        targetHeight = resources.getDimension(dimen).roundToInt()

    if (height != 0)
        targetHeight = height

    layoutParams.height = 1
    visibility = View.VISIBLE
    val animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // Unlike expandWidth, the last frame keeps a fixed pixel height.
            layoutParams.height = if (interpolatedTime == 1f) {
                targetHeight
            } else {
                (targetHeight * interpolatedTime).toInt()
            }
            requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // 3ms per dp
    animation.duration = (3 * (targetHeight.toFloat() / context.resources.displayMetrics.density)).toInt().toLong()
    Handler().postDelayed({
        onFinished()
    }, animation.duration)

    startAnimation(animation)
}

fun View.collapseHeight(onFinished: () -> Unit) {
    val initialHeight = measuredHeight

    val animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The last frame hides the view instead of setting the height to 0.
            if (interpolatedTime == 1f) {
                visibility = View.GONE
            } else {
                layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // 3ms per dp
    animation.duration = (3 * (initialHeight.toFloat() / context.resources.displayMetrics.density)).toInt().toLong()
    Handler().postDelayed({
        onFinished()
    }, animation.duration)

    startAnimation(animation)

}


/**
 * Only direct children are styled; nested groups are left alone, and a color of 0 keeps each
 * TextView's current color.
 */
fun ViewGroup.setFont(font: Int, color: Int = 0) {
    try {
        // Any failure, such as a missing font resource, is caught below and only printed.
        val mFont: Typeface? = ResourcesCompat.getFont(context, font)
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v is TextView) {
                v.typeface = mFont
                if (color != 0)
                    v.setTextColor(color)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Same direct-children walk as the overload above, without a color.
 */
fun ViewGroup.setFont(typeface: Typeface) {
    try {
        val v =
            (0 until childCount).map { getChildAt(it) }
        v.filterIsInstance<TextView>().forEach {
            it.typeface = typeface
        }

    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Recurses through v and its descendants, not through the receiver, and sets the typeface on every
 * TextView it reaches; exceptions are discarded.
 */
fun View.overrideFonts(typeface: Typeface, v: View) {
    try {
        if (v is ViewGroup) {
            val children = (0 until v.childCount).map { v.getChildAt(it) }
            children.forEach {
                overrideFonts(typeface, it)
            }
        } else if (v is TextView) {
            v.typeface = typeface
        }
    } catch (e: Exception) {
    }
}

/**
 * The layout params must be MarginLayoutParams or the cast throws; assigning them back makes the
 * new margins take effect in layout.
 */
fun View.setMarg(l: Int, t: Int, r: Int, b: Int) {
    val p = layoutParams as ViewGroup.MarginLayoutParams
    p.setMargins(l, t, r, b)
    layoutParams = p
}


fun View.click(f: () -> Unit) {
    setOnClickListener { f() }
}

/**
 * The callback receives only the new checked state, not the button.
 */
fun CheckBox.CheckValue(f: (Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> f(isChecked) }
}

fun TextView.setSpanText(fulltext: String, subtext: String, color: Int) {
    // The SPANNABLE buffer type is what makes the cast to Spannable below valid.
    setText(fulltext, TextView.BufferType.SPANNABLE)
    val str = text as Spannable
    // Only the first occurrence is colored; for "Wind 12 km/h" with subtext "12", i is 5 and the
    // span covers 5 to 7.
    val i = fulltext.indexOf(subtext)
    str.setSpan(
        ForegroundColorSpan(color), i, i + subtext.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}
