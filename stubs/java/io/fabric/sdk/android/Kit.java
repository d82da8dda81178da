// Stand-in for Fabric: a kit started by Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
