// Stand-in for the IAB Open Measurement SDK (audio build): plain, it keeps what it is told and checks the session order.
package com.iab.omid.library.audiomob.adsession;

public enum ImpressionType {
    AUDIBLE, VIEWABLE, BEGIN_TO_RENDER, ONE_PIXEL, UNSPECIFIED, OTHER, DEFINED_BY_JAVASCRIPT
}
