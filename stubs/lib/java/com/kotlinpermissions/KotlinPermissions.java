/* Stand-in for the KotlinPermissions library (com.kotlinpermissions), not served by Maven Central: only the members the app calls. */
package com.kotlinpermissions;

import androidx.fragment.app.FragmentActivity;

/** Entry point: KotlinPermissions.with(activity).permissions(...).onAccepted(...).ask(). */
public final class KotlinPermissions {

    private KotlinPermissions() {
    }

    public static PermissionCore with(FragmentActivity activity) {
        return new PermissionCore(activity);
    }
}
