package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's client and location service (an outside SDK and service). The position comes from
 * a setting on this machine: the system properties "location.latitude" and "location.longitude" (decimal degrees)
 * and, optionally, "location.address". start() and requestLocation() deliver one fix to every registered listener on
 * the main thread; when the properties are unset or not numbers the listeners get null (no fix).
 */
public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    private final Runnable mPeriodic = new Runnable() {
        @Override
        public void run() {
            if (mStarted && mOption.getScanSpan() >= 1000) {
                mReport.run();
                mHandler.postDelayed(this, mOption.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(mReport);
        if (mOption.getScanSpan() >= 1000) {
            mHandler.postDelayed(mPeriodic, mOption.getScanSpan());
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
        mHandler.removeCallbacks(mPeriodic);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Asks for a fix now; ignored while the client is not started. */
    public void requestLocation() {
        if (mStarted) {
            mHandler.post(mReport);
        }
    }

    private static BDLocation readLocation() {
        try {
            String lat = System.getProperty("location.latitude");
            String lng = System.getProperty("location.longitude");
            if (lat == null || lng == null) {
                return null;
            }
            return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()),
                    System.getProperty("location.address"));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
