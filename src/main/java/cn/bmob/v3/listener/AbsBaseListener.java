/*
 * Base class for callbacks whose onStart and onFinish hooks must run on the Android main thread:
 * internalStart and internalFinish call the hook directly when already on it, and otherwise post
 * it to the main looper.
 */
package cn.bmob.v3.listener;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.http.request.ApiRequest;

public abstract class AbsBaseListener {

	/**
	 * Processing started.
	 */
	public void onStart() {
	}

	/**
	 * Processing completed.
	 */
	public void onFinish() {
	}

	public void internalStart() {
		if (!ApiRequest.isMainThread()) {
			// When posted, the hook runs later on the main thread, after this method has returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				public void run() {
					onStart();
				}
			});
		} else {
			onStart();
		}
	}

	public void internalFinish() {
		if (!ApiRequest.isMainThread()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				public void run() {
					onFinish();
				}
			});
		} else {
			onFinish();
		}
	}
}
