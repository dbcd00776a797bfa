// Stand-in for Fabric: keeps the kits it was started with; reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric sInstance;
    final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = kits;
    }

    /**
     * The context is ignored and the kits are only stored, never started, unlike Fabric.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        sInstance = new Fabric(Arrays.asList(kits));
        return sInstance;
    }
}
