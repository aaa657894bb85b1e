/* Stand-in for the KotlinPermissions library (com.kotlinpermissions), not served by Maven Central: only the members the app calls. */
package com.kotlinpermissions;

import java.util.List;

/** Receives the permissions a request ended with (accepted, denied or forever denied). */
public interface ResponsePermissionCallback {
    void onResult(List<String> permissions);
}
