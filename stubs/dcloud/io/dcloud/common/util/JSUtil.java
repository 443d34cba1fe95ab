// Stand-in for the DCloud 5+ runtime's callback helper, which is not served: it hands a plug-in's
// answer back to the web layer as a script run in the calling web view.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        webview.evalJS("callbackFromNative(" + JSONObject.quote(callbackId) + "," + status + ","
                + (message == null ? "null" : JSONObject.quote(message)) + "," + keepCallback + ");");
    }
}
