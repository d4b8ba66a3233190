/*
 * Mutable holder whose three fields are all nullable and default to null.
 */
package com.evtavio.sdk.data.models

import android.graphics.Bitmap

class EvtavioBannerData (var backupBanner: Boolean? = null, var image : Bitmap? = null, var clickThroughUrl : String? = null)
