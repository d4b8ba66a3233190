/*
 * Cancels the UCImageView job for viewId; does nothing if no view matches.
 */
package views.imageloader

import androidx.appcompat.widget.LinearLayoutCompat
import com.usercentrics.sdk.ui.components.UCImageView

fun LinearLayoutCompat.cancelLogoDownload(viewId: Int) {
    this.findViewById<UCImageView>(viewId)?.cancelJob()
}
