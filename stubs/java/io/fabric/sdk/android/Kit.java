/* Stand-in for the crash reporter's Kit: a named part that Fabric.with starts. */
package io.fabric.sdk.android;

/**
 * Declares only getIdentifier; the library's Kit also declares getVersion.
 */
public abstract class Kit {
    public abstract String getIdentifier();
}
