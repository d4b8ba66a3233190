// Stand-in for SafeDK's DexBridge hook: nothing to instrument here.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
