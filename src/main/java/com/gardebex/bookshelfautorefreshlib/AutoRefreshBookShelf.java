package com.gardebex.bookshelfautorefreshlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.gardebex.english.config.MediaScan;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the shelf in step with the books on storage while the shelf is shown.
 * <ul>
 * <li>New book files: the media store is asked for the files with the given suffixes, and those
 * not on the shelf yet (and readable as books) go to {@link AutoRefreshListener#onBookRefresh}.
 * This runs on a worker thread, on {@link #getChangedFileList()} and whenever the media store
 * changes (the media scanner adds a file or finishes a scan).</li>
 * <li>Book files gone from storage, or a storage card mounted or taken out: the owner is asked
 * for a new scan through {@link AutoRefreshListener#onBookScan}, which drops the missing books.</li>
 * </ul>
 * The watching runs between {@link #onResume()} and {@link #onPause()};
 * {@link #unregisterAutoRefreshBookShelf()} ends it for good.
 */
public class AutoRefreshBookShelf {

    private static final String TAG = "AutoRefreshBookShelf";

    /** The media store changes in bursts while the scanner works; the check waits for quiet. */
    private static final long CHECK_DELAY = 1000;

    public interface AutoRefreshListener {

        /** Paths of the books the shelf shows now; null when it has none to tell. */
        ArrayList<String> onGetBookPathList();

        /** New book files found on storage. Called on a worker thread. */
        void onBookRefresh(ArrayList<String> bookPathList);

        /** Storage came or went, or books of the shelf are gone: the shelf should scan again. Called on the main thread. */
        void onBookScan();
    }

    private Context mContext;
    private AutoRefreshListener mListener;
    private String[] mSearchFileSuffix;
    private Handler mHandler;

    private boolean mRegistered = false;
    private boolean mPaused = false;

    /** A check is running on the worker thread. */
    private boolean mChecking = false;
    /** A change came in while a check was running; check once more when it ends. */
    private boolean mCheckAgain = false;

    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            getChangedFileList();
        }
    };

    private final Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            AutoRefreshListener listener = mListener;
            if (listener != null) {
                listener.onBookScan();
            }
        }
    };

    private ContentObserver mMediaObserver;

    private final BroadcastReceiver mStorageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "storage: " + action + " " + intent.getData());
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                scheduleCheck();
            } else if (mListener != null) {
                mListener.onBookScan();
            }
        }
    };

    /**
     * @param context          any context of the app
     * @param listener         the shelf's owner
     * @param searchFileSuffix book file suffixes without the dot, e.g. {"hsr"}
     */
    public AutoRefreshBookShelf(Context context, AutoRefreshListener listener, String[] searchFileSuffix) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mListener = listener;
        mSearchFileSuffix = searchFileSuffix;
        mHandler = new Handler(Looper.getMainLooper());
        mMediaObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                scheduleCheck();
            }
        };
    }

    /**
     * Looks for book files on storage that the shelf does not show yet and hands them to
     * {@link AutoRefreshListener#onBookRefresh}. The shelf's list is read here, on the calling
     * thread; the search runs on a worker thread.
     */
    public void getChangedFileList() {
        final AutoRefreshListener listener = mListener;
        if (listener == null) {
            return;
        }
        synchronized (this) {
            if (mChecking) {
                mCheckAgain = true;
                return;
            }
            mChecking = true;
            mCheckAgain = false;
        }
        final ArrayList<String> knownPathList = listener.onGetBookPathList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> changedList = null;
                try {
                    changedList = MediaScan.getChangedFileList(mContext, mSearchFileSuffix, knownPathList);
                } catch (RuntimeException e) {
                    Log.e(TAG, "media store query failed: " + e);
                }
                // The listener is dropped on unregister; a late result is then thrown away.
                AutoRefreshListener current = mListener;
                if (changedList != null && current != null) {
                    Log.d(TAG, "new books: " + changedList);
                    current.onBookRefresh(changedList);
                }
                if (current != null && hasGoneFile(knownPathList)) {
                    mHandler.post(mScanRunnable);
                }
                boolean again;
                synchronized (AutoRefreshBookShelf.this) {
                    mChecking = false;
                    again = mCheckAgain;
                    mCheckAgain = false;
                }
                if (again) {
                    mHandler.post(mCheckRunnable);
                }
            }
        }, TAG).start();
    }

    /**
     * Starts watching. Books that came while the shelf was away are looked for at once.
     */
    public void onResume() {
        if (mListener == null) {
            return;
        }
        register();
        if (mPaused) {
            mPaused = false;
            scheduleCheck();
        }
    }

    /**
     * Stops watching until the next {@link #onResume()}.
     */
    public void onPause() {
        mPaused = true;
        unregister();
    }

    /**
     * Stops watching for good and forgets the listener.
     */
    public void unregisterAutoRefreshBookShelf() {
        unregister();
        mListener = null;
    }

    /** True when a book the shelf shows is no longer on storage. */
    private static boolean hasGoneFile(ArrayList<String> pathList) {
        if (pathList != null) {
            for (String path : pathList) {
                if (path != null && !new File(path).exists()) {
                    Log.d(TAG, "book gone: " + path);
                    return true;
                }
            }
        }
        return false;
    }

    private void scheduleCheck() {
        mHandler.removeCallbacks(mCheckRunnable);
        if (mRegistered) {
            mHandler.postDelayed(mCheckRunnable, CHECK_DELAY);
        }
    }

    private void register() {
        if (mRegistered) {
            return;
        }
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Files.getContentUri("external"), true, mMediaObserver);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only the system sends these.
            mContext.registerReceiver(mStorageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mStorageReceiver, filter);
        }
        mRegistered = true;
    }

    private void unregister() {
        mHandler.removeCallbacks(mCheckRunnable);
        mHandler.removeCallbacks(mScanRunnable);
        if (!mRegistered) {
            return;
        }
        mRegistered = false;
        mContext.getContentResolver().unregisterContentObserver(mMediaObserver);
        try {
            mContext.unregisterReceiver(mStorageReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "receiver was not registered");
        }
    }
}
