/* Stand-in for the push service's instance id answer. */
package com.google.firebase.iid;

/**
 * Lacks getId, which the library's interface also declares.
 */
public interface InstanceIdResult {
    String getToken();
}
