// Stand-in for Adjust's AdjustSessionSuccess.
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public String message;
    public String timestamp;
    public String adid;
}
