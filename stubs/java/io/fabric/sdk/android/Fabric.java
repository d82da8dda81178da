// Stand-in for Fabric: started once with its kits; it sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    /** The first call starts Fabric; later calls return the same instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
