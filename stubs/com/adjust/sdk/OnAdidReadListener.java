// Stand-in for Adjust's OnAdidReadListener.
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
