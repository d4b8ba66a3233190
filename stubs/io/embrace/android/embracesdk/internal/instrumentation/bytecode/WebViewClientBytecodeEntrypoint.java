// Stand-in for Embrace's WebViewClient hook: keeps the last page started.
package io.embrace.android.embracesdk.internal.instrumentation.bytecode;

public class WebViewClientBytecodeEntrypoint {
    public static String lastPageStarted;

    public static void onPageStarted(String url) {
        lastPageStarted = url;
    }
}
