package com.gardebex.network;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * <p>@Description:请求队列</p>
 * A single worker thread runs the queued requests one at a time in FIFO order; the results are
 * delivered on the main thread. addImmediateReq may be called from any thread, the worker
 * included (a handler's runReq can queue the next handler's request). cancelAllReq drops the
 * queued requests and suppresses the callbacks of requests already running.
 */
public class HttpService {

	private static HttpService sInstance;

	private final LinkedList<HttpReq> mQueue = new LinkedList<HttpReq>();
	private Thread mWorker;
	/** Raised by cancelAllReq; a request only calls back if its generation is still current. */
	private int mGeneration = 0;

	private HttpService() {
	}

	public static synchronized HttpService getInstance() {
		if (sInstance == null) {
			sInstance = new HttpService();
		}
		return sInstance;
	}

	public void addImmediateReq(HttpReq req) {
		synchronized (mQueue) {
			req.mQueueGeneration = mGeneration;
			mQueue.addLast(req);
			if (mWorker == null) {
				mWorker = new Thread(new Runnable() {
					@Override
					public void run() {
						loop();
					}
				}, "HttpService");
				mWorker.setDaemon(true);
				mWorker.start();
			}
			mQueue.notifyAll();
		}
	}

	public void cancelAllReq() {
		synchronized (mQueue) {
			mQueue.clear();
			mGeneration++;
		}
	}

	private boolean isCurrent(HttpReq req) {
		synchronized (mQueue) {
			return req.mQueueGeneration == mGeneration;
		}
	}

	private void loop() {
		while (true) {
			final HttpReq req;
			synchronized (mQueue) {
				while (mQueue.isEmpty()) {
					try {
						mQueue.wait();
					} catch (InterruptedException e) {
						mWorker = null;
						return;
					}
				}
				req = mQueue.removeFirst();
			}
			if (!isCurrent(req)) {
				continue;
			}
			final Object result = req.perform();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (isCurrent(req)) {
						req.deliver(result);
					}
				}
			});
		}
	}
}
