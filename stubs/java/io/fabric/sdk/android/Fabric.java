// Stand-in for Fabric: keeps the kits it was started with; it sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /** The first call starts Fabric; later calls return the same instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(Arrays.asList(kits));
        }
        return singleton;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
