// Stand-in for Fabric's Kit (Fabric is not served here): something Fabric.with is given to start.
package io.fabric.sdk.android;

public abstract class Kit {
}
