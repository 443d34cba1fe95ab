// Stand-in for the DCloud 5+ runtime's web view handle, which is not served: only the members
// this plug-in calls. The host (the runtime, or the start example) implements it.
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IWebview {
    /** The Activity that holds the web view; plug-in calls start their screens from it. */
    Activity getActivity();

    /** Runs a script in the web layer. */
    void evalJS(String js);
}
