package br.com.cyletra.appbarber.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Headless fragment, retained across configuration changes, that holds one Bundle outside the
 * saved-state mechanism. popData hands the Bundle over once; later calls return null until the
 * next pushData.
 */
public class SavedInstanceFragment extends Fragment {

    private static final String TAG = "SavedInstanceFragment";
    private Bundle mData;

    public SavedInstanceFragment() {
        setRetainInstance(true);
    }

    /**
     * Finds the instance by tag or adds a new one. The add is not executed at once, so a second
     * call before it runs creates another instance; the last one added is found from then on.
     */
    public static SavedInstanceFragment getInstance(FragmentManager fragmentManager) {
        SavedInstanceFragment fragment = (SavedInstanceFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new SavedInstanceFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    public SavedInstanceFragment pushData(Bundle data) {
        mData = data;
        return this;
    }

    public Bundle popData() {
        Bundle data = mData;
        mData = null;
        return data;
    }
}
