/*
 * Downloads the shared resources and each ad's assets through ResourceManager and reports progress
 * to the controller's handler. ResourceManager posts its results to an inner handler, and
 * dispatchMessage turns them into outer messages. Common ready becomes 200 and all ad assets ready
 * becomes 201. A common failure becomes 202 plus a retry after 3000 ms, and an ad-asset failure
 * becomes 203 carrying the resource id. mReadyMap tracks which assets of the current ad request
 * have arrived.
 */
package com.vm5.adplay.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vm5.utils.AdLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ResourceLoader {
	private Handler mOutterHandler;
	private ResourceManager mResourceManager;
	/**
	 * Holds the loader only weakly, so queued messages do not keep an otherwise unreferenced
	 * loader alive; messages that arrive after it is collected are dropped.
	 */
	private LoaderHandler mInnerHandler = new LoaderHandler(this);
	private int mRetryDuration = 3000;
	/**
	 * One entry per ad resource id of the current request, false until a success message for that
	 * id arrives.
	 */
	private HashMap<Integer, Boolean> mReadyMap;
	private HashMap<Integer, String> mAdResUrls;
	private Context mContext;

	private static class LoaderHandler extends Handler {
		private final WeakReference<ResourceLoader> mLoaderRef;

		public LoaderHandler(ResourceLoader loader) {
			mLoaderRef = new WeakReference<ResourceLoader>(loader);
		}

		@Override
		public void handleMessage(Message msg) {
			ResourceLoader loader = mLoaderRef.get();
			if (loader != null) {
				loader.dispatchMessage(msg);
			}
		}
	}

	public ResourceLoader(Context context, Handler handler) {
		mOutterHandler = handler;
		mContext = context;
		mResourceManager = new ResourceManager(context, mInnerHandler);
		mReadyMap = new HashMap<Integer, Boolean>();
	}

	private void dispatchMessage(Message msg) {
		// For per-resource messages arg1 carries the resource id, and -99 stands for the common
		// resources.
		int resId = msg.arg1;

		switch (msg.what) {
		case 100: {
			onCommonResourceReady();
			break;
		}

		case 101: {
			// A success for an id not in the map adds it as ready, and a repeated success simply
			// stores true again.
			mReadyMap.put(resId, true);
			notifyIfAllReady();
			break;
		}

		case 102: {
			// common resources are retried later, ad resources fail at once
			if (resId == -99) {
				if (mOutterHandler != null) {
					mOutterHandler.sendEmptyMessage(202);
				}
				// Queues a retry as message 103 after mRetryDuration; each further common failure
				// queues another one.
				Message dm = mInnerHandler.obtainMessage(
						103, resId, 0);
				mInnerHandler.sendMessageDelayed(dm, mRetryDuration);
				
			} else {
				if (mOutterHandler != null) {
					Message m = mOutterHandler.obtainMessage(203, resId, 0);
					mOutterHandler.sendMessage(m);
				}
			}
			break;
		}

		case 103: {
			scheduleNextDownload(resId);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * An empty map counts as all ready.
	 */
	private boolean allResourcesReady() {
		for (boolean r : mReadyMap.values()) {
			if (!r) {
				return false;
			}
		}

		return true;
	}

	private void notifyIfAllReady() {
		if (allResourcesReady()) {
			AdLog.logInfoTagged("ResourceLoader",
					"Ad resources are all ready: " + mReadyMap.size());
			if (mOutterHandler != null) {
				mOutterHandler.sendEmptyMessage(201);
			}
		}
	}

	private void scheduleNextDownload(final int resId) {
		AdLog.logDebugTagged("ResourceLoader", "scheduleNextDownload " + resId);
		if (resId == -99) {
			startCommonDownload();
		} else {
			String resUrl = mAdResUrls.get(resId);
			// An id missing from mAdResUrls is logged, and the fetch is still made with a null
			// URL.
			if (resUrl == null) {
				AdLog.logErrorTagged("ResourceLoader",
						"scheduleNextDownload not such resId:" + resId);
			}
			mResourceManager.fetchResource(mContext, resUrl, resId, null, mResourceManager.getResourceFileName(resId));
		}
	}

	private void onCommonResourceReady() {
		AdLog.logInfoTagged("ResourceLoader", "onCommonResourceReady");
		if (mOutterHandler != null) {
			mOutterHandler.sendEmptyMessage(200);
		}
	}

	// use resource id - resource url mapping
	/**
	 * start downloading all the needed resources for ad presentation
	 * 
	 * @param adUrls
	 *            resource id - resource url mapping
	 */
	public void startResourceDownload(HashMap<Integer, String> adUrls) {
		// A null or empty map returns without touching mReadyMap, so this call never leads to a
		// 201.
		if (adUrls == null || adUrls.isEmpty()) {
			return;
		}

		// Every id is marked pending before any fetch starts, so an early success cannot find the
		// other entries absent and report all ready too soon.
		mReadyMap.clear();
		mAdResUrls = adUrls;
		for (Map.Entry<Integer, String> entry : adUrls.entrySet()) {
			int resId = entry.getKey();
			mReadyMap.put(resId, false);
		}

		for (Map.Entry<Integer, String> entry : adUrls.entrySet()) {
			int resId = entry.getKey();
			String url = entry.getValue();
			mResourceManager.fetchResource(mContext, url, resId, null, mResourceManager.getResourceFileName(resId));
		}
	}

	public ResourceManager getResourceManager() {
		return mResourceManager;
	}

	public void startCommonDownload() {
		mResourceManager.requestMaterialInfo();
	}
}
