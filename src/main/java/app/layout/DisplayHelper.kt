package app.layout

import android.content.Context
import android.view.WindowManager
import android.widget.PopupWindow
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

internal object DisplayHelper {
    fun isTablet() = DeviceConfig.DeviceScreenSize == "large"

    /**
     * Dims the screen behind the popup window by the given amount.
     */
    fun setDimBackground(popupWindow: PopupWindow, dimAmount: Float) {
        // Must run after the popup is shown, when its root view carries
        // WindowManager.LayoutParams.
        popupWindow.contentView.rootView?.let { container ->
            (container.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).apply {
                updateViewLayout(container, (container.layoutParams as WindowManager.LayoutParams).apply {
                    // Adds FLAG_DIM_BEHIND while keeping the existing flags.
                    flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    this.dimAmount = dimAmount
                })
            }
        }
    }
}
