// Stand-in for io.fabric.sdk.android.Kit (Fabric), which no registry serves: the type of the kits
// Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
