/* Stand-in for the IAB Open Measurement SDK (Crackle build; not served): a session records the events sent through it. */
package com.iab.omid.library.crackletech.adsession;

public enum Owner { NATIVE, JAVASCRIPT, NONE }
