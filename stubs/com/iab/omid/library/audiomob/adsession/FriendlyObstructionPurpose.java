// Stand-in for the IAB Open Measurement SDK (audio build): plain, it keeps what it is told and checks the session order.
package com.iab.omid.library.audiomob.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
}
