// Stand-in for the DCloud 5+ runtime's plug-in base class, which is not served. The runtime calls
// a feature's public methods (IWebview, JSONArray) by name; this plain base has nothing of its own.
package io.dcloud.common.DHInterface;

public class StandardFeature {
}
