/*
 * Holds the TextView and ProgressBar for a countdown; both are reassignable.
 */
package com.evtavio.sdk.data.models

import android.widget.ProgressBar
import android.widget.TextView

class CountdownConfiguration (var countdownText: TextView, var timerFill: ProgressBar)
