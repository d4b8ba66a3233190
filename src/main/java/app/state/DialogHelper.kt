/*
 * Builds and shows an AlertDialog around a given root view, then makes its window full-size,
 * transparent and undimmed. Once the dialog appears, a gravity stored in the content frame's tag
 * decides how the frame's first child is laid out. In fullscreen mode the child fills the window,
 * system bars are hidden and cutout padding is applied. Otherwise the child is only capped in
 * height. The dismiss callback passed to create runs on any dismissal.
 */
package app.state

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.consent4.IdResIds
import app.consent4.StyleResIds
import app.function.Action

internal object DialogHelper {

    /**
     * Returns the dialog already shown; cancelable sets whether back presses or outside taps may
     * dismiss it.
     */
    fun create(
        context: Context,
        rootView: View,
        cancelable: Boolean,
        layoutWrapContent: Boolean = false,
        fullscreen: Boolean = false,
        onDismissCallback: Action
    ): androidx.appcompat.app.AlertDialog {
        // fullscreen picks a separate style, chooses which layout path runs on show, and stops the
        // system-bar background flag from being added below.
        val defStyleRes = if (fullscreen) StyleResIds.fullscreenDialog else StyleResIds.dialog
        val builder = androidx.appcompat.app.AlertDialog.Builder(context, defStyleRes).apply {
            setCancelable(cancelable)
            setOnDismissListener { onDismissCallback() }
            setView(rootView)
        }
        val dialog = builder.create()

        // Registered before show() so it fires for this first showing.
        dialog.setOnShowListener {
            // The container's tag carries the gravity for its content view; no valid tag means nothing to lay out
            val contentFrame = dialog.findViewById<ViewGroup>(IdResIds.contentFrame)
            // A tag of 0 passes the check below, so layout is skipped only for negative values or
            // a tag that is not an Int.
            val gravity = contentFrame?.tag as? Int ?: -1
            if (gravity < 0) return@setOnShowListener

            // Only the first child is adjusted; an empty frame gives null and nothing is posted.
            val childView = contentFrame?.getChildAt(0)
            // Posted so the work runs after the pending layout, when childView.height reflects its
            // measured size.
            childView?.post {
                if (fullscreen) {
                    applyFullscreenLayout(dialog, childView, gravity)
                } else {
                    limitHeightToScreen(dialog, childView, gravity)
                }
            }
        }

        dialog.show()

        // Called after show() so rootView already sits inside the dialog's hierarchy and its
        // ancestors can be stretched to MATCH_PARENT.
        resetParentLayouts(rootView)
        // With a transparent, undimmed full-size window, any visible backdrop has to come from
        // rootView itself.
        dialog.window?.let { window ->
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0f)
            if (!fullscreen && layoutWrapContent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
        return dialog
    }

    /**
     * The view's params are replaced with FrameLayout params at the tagged gravity, so its parent
     * is expected to be a FrameLayout.
     */
    private fun applyFullscreenLayout(dialog: androidx.appcompat.app.AlertDialog, view: View, gravity: Int) {
        dialog.window?.apply {
            setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            // This window attribute change is limited to API 28 and above, the same check used for
            // cutout padding.
            if (hasDisplayCutoutSupport()) {
                attributes = attributes.apply { androidx.activity.n_2.a(this, 1) }
            }
            hideSystemBars(this)
        }
        view.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            this.gravity = gravity
        }
        applyWindowInsets(view)
    }

    private fun hideSystemBars(window: Window) {
        // API 30+ uses the insets controller and lets a swipe show the bars for a while; older
        // versions fall back to systemUiVisibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                hide(WindowInsets.Type.systemBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    )
        }
    }

    /**
     * On API 28+ the view is padded by the cutout's safe insets whenever insets arrive, and the
     * insets are returned unconsumed so children still receive them; older versions just clear
     * padding.
     */
    private fun applyWindowInsets(view: View) {
        if (hasDisplayCutoutSupport()) {
            view.setOnApplyWindowInsetsListener { v, insets ->
                insets.displayCutout?.let { cutout ->
                    v.setPadding(
                        cutout.safeInsetLeft,
                        cutout.safeInsetTop,
                        cutout.safeInsetRight,
                        cutout.safeInsetBottom
                    )
                }
                insets
            }
        } else {
            view.setPadding(0, 0, 0, 0)
        }
        // Requests an insets pass so the listener runs now instead of waiting for the next change.
        view.requestApplyInsets()
    }

    /**
     * Caps height at screen height divided by 1.25, for example 2000 px gives 1600 px; views
     * already shorter keep their size. The cast throws if the parent's params are not FrameLayout
     * params.
     */
    private fun limitHeightToScreen(dialog: androidx.appcompat.app.AlertDialog, view: View, gravity: Int) {
        val maxHeight = (dialog.context.resources.displayMetrics.heightPixels / 1.25).toInt()
        if (view.height > maxHeight) {
            (view.layoutParams as FrameLayout.LayoutParams).apply {
                height = maxHeight
                this.gravity = gravity
                // Reassigning the params makes the view lay out again with the new height.
                view.layoutParams = this
            }
        }
    }

    /**
     * Recursively walks from view up through each ancestor View, giving MATCH_PARENT params to
     * those whose parent is a FrameLayout or LinearLayout. Other parents leave params untouched,
     * but the walk continues. It stops when a parent is not a View.
     */
    private fun resetParentLayouts(view: View?) {
        if (view == null) return

        when (view.parent) {
            is FrameLayout -> view.layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            is LinearLayout -> view.layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        resetParentLayouts(view.parent as? View)
    }

    /**
     * Display cutout APIs exist from API 28 (P) onward.
     */
    private fun hasDisplayCutoutSupport(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
