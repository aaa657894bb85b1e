/* Stand-in for the KotlinPermissions library (com.kotlinpermissions), not served by Maven Central: the headless fragment that receives the permission result. */
package com.kotlinpermissions;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/** A view-less fragment that asks for permissions and removes itself once the answer is in. */
public class PermissionFragment extends Fragment {

    static final String TAG = "KotlinPermissionsFragment";
    private static final int REQUEST_CODE = 77;

    PermissionCore core;
    private String[] asked = new String[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (core == null) {
            // Recreated by the system after the request that created it is gone.
            remove();
        }
    }

    void request(String[] permissions) {
        asked = permissions;
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        PermissionCore target = core;
        core = null;
        if (target != null) {
            target.onResult(this, permissions.length > 0 ? permissions : asked, grantResults);
        }
        remove();
    }

    private void remove() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
