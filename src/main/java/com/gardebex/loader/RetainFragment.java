package com.gardebex.loader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A fragment without a view that is kept across activity re-creation, so the object it holds
 * (the cover cache) survives a configuration change.
 */
public class RetainFragment extends Fragment {

    private static final String TAG = "RetainFragment";

    private Object mObject;

    public RetainFragment() {
    }

    /**
     * Returns the fragment already added to the manager, or adds a new one.
     */
    public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }
}
