/*
 * Reports a fixed SDK version string through one static getter.
 */
package app.core;

import org.jetbrains.annotations.NotNull;

public abstract class SdkVersion {

    @NotNull
    public static final String getSDKVersion(){
        return "1.2.11";
    }
}
