/* Stand-in for the KotlinPermissions library (com.kotlinpermissions), not served by Maven Central: only the members the app calls. */
package com.kotlinpermissions;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One runtime-permission request. Permissions already granted are answered at once through
 * onAccepted; otherwise a headless fragment asks the system and reports back: onAccepted when all
 * are granted, else onForeverDenied for those refused with "don't ask again" and onDenied for the
 * others.
 */
public class PermissionCore {

    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private ResponsePermissionCallback onAccepted;
    private ResponsePermissionCallback onDenied;
    private ResponsePermissionCallback onForeverDenied;

    PermissionCore(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionCore permissions(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public PermissionCore onAccepted(ResponsePermissionCallback callback) {
        onAccepted = callback;
        return this;
    }

    public PermissionCore onDenied(ResponsePermissionCallback callback) {
        onDenied = callback;
        return this;
    }

    public PermissionCore onForeverDenied(ResponsePermissionCallback callback) {
        onForeverDenied = callback;
        return this;
    }

    public void ask() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            deliver(onAccepted, new ArrayList<>(permissions));
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.core = this;
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, PermissionFragment.TAG)
                .commitNowAllowingStateLoss();
        fragment.request(missing.toArray(new String[0]));
    }

    /** Called by the fragment with the system's answer for the permissions it asked about. */
    void onResult(PermissionFragment fragment, String[] asked, int[] results) {
        List<String> denied = new ArrayList<>();
        List<String> foreverDenied = new ArrayList<>();
        if (results.length == 0) {
            // The request was interrupted: nothing was decided, so report all as denied.
            denied.addAll(Arrays.asList(asked));
        }
        for (int i = 0; i < results.length && i < asked.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) continue;
            if (fragment.shouldShowRequestPermissionRationale(asked[i])) {
                denied.add(asked[i]);
            } else {
                foreverDenied.add(asked[i]);
            }
        }
        if (denied.isEmpty() && foreverDenied.isEmpty()) {
            deliver(onAccepted, new ArrayList<>(permissions));
            return;
        }
        if (!foreverDenied.isEmpty()) deliver(onForeverDenied, foreverDenied);
        if (!denied.isEmpty()) deliver(onDenied, denied);
    }

    private static void deliver(ResponsePermissionCallback callback, List<String> list) {
        if (callback != null) callback.onResult(list);
    }
}
