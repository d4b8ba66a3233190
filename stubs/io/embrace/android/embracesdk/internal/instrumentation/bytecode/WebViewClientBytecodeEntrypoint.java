// Stand-in for Embrace's WebView instrumentation hook: keeps the pages started, in order.
package io.embrace.android.embracesdk.internal.instrumentation.bytecode;

import java.util.ArrayList;
import java.util.List;

public final class WebViewClientBytecodeEntrypoint {
    public static final List<String> pagesStarted = new ArrayList<>();

    private WebViewClientBytecodeEntrypoint() {
    }

    public static void onPageStarted(String url) {
        if (url != null) pagesStarted.add(url);
    }
}
