package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric SDK (crash reporting service), which is not available to this build:
 * with() only logs that it was started, and with which kits.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private final Kit[] kits;
    private final boolean debuggable;

    private Fabric(Kit[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    public static Fabric with(Fabric fabric) {
        Log.i(TAG, "Stand-in started with " + fabric.kits.length + " kit(s), debuggable "
                + fabric.debuggable);
        return fabric;
    }

    public static class Builder {

        private Kit[] kits = new Kit[0];
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean enabled) {
            this.debuggable = enabled;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, debuggable);
        }
    }
}
