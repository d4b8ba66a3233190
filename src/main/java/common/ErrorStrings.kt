/*
 * Gathers the Android string resource ids of three error messages in one object.
 */
package common

import tech.jalvalor.cracklertbsdk.R

object ErrorStrings {
    val adSizesRequired = R.string.crackle_ad_sizes_required
    val nativeCallbackRequired = R.string.crackle_native_callback_required
    val emptyAdFormats = R.string.crackle_empty_ad_formats
}
