/* Stand-in for the IAB Open Measurement SDK (Crackle build; not served): a session records the events sent through it. */
package com.iab.omid.library.crackletech;

public final class ScriptInjector {
    private ScriptInjector() {
    }

    /** Puts the script at the start of the page's head, or of the page when it has none. */
    public static String injectScriptContentIntoHtml(String script, String html) {
        String tag = "<script type=\"text/javascript\">" + script + "</script>";
        int head = html.indexOf("<head>");
        return head < 0 ? tag + html : html.substring(0, head + 6) + tag + html.substring(head + 6);
    }
}
