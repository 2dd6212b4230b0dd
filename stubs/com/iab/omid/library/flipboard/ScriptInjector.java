// Stand-in for the OM SDK's ScriptInjector (outside code, shipped only to the SDK's partners):
// only the member ads/OmidSessions.kt calls.
package com.iab.omid.library.flipboard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScriptInjector {
    private static final Pattern OPENING_TAG =
            Pattern.compile("<(head|html)(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    private ScriptInjector() {
    }

    /** Puts the script in a script element right after the opening head (else html) tag, else first. */
    public static String injectScriptContentIntoHtml(String scriptContent, String html) {
        String script = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        Matcher head = OPENING_TAG.matcher(html);
        int at = 0;
        while (head.find()) {
            at = head.end();
            if (head.group(1).equalsIgnoreCase("head")) {
                break;
            }
        }
        return html.substring(0, at) + script + html.substring(at);
    }
}
