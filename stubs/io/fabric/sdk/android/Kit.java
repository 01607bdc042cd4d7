package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit base class (the crash reporting service is not available to this
 * build); it only gives Fabric.Builder.kits its parameter type.
 */
public abstract class Kit {
}
