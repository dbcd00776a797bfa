// Stand-in for Fabric's Kit: a feature module handed to Fabric.with.
package io.fabric.sdk.android;

/**
 * Unlike Fabric's Kit, this class declares no abstract methods.
 */
public abstract class Kit {
}
