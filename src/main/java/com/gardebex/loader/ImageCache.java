package com.gardebex.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import java.util.ArrayList;

/**
 * Memory-only cache of drawables keyed by string. When the params disable the memory cache, the
 * LRU is never created, so adds do nothing, lookups return null and clears are no-ops.
 */
public class ImageCache {

	// Default memory cache size in bytes
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB

	// Default compress format and quality
	private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	private static final int DEFAULT_COMPRESS_QUALITY = 70;

	// Constants to easily toggle various caches
	private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;
	private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
	private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;

	/**
	 * Null whenever memoryCacheEnabled was false; every method checks for this before use.
	 */
	private LruCache<String, Drawable> mMemoryDrawableCache;

	/**
	 * Creating a new ImageCache object using the specified parameters.
	 *
	 * @param context
	 *            The context to use
	 * @param cacheParams
	 *            The cache parameters to use to initialize the cache
	 */
	public ImageCache(Context context, ImageCacheParams cacheParams) {
		init(context, cacheParams);
	}

	/**
	 * Creating a new ImageCache object using the set of default image cache
	 * parameters.
	 *
	 * @param context
	 *            The context to use
	 * @param uniqueName
	 *            A unique name to differentiate this cache from others.
	 */
	public ImageCache(Context context, String uniqueName) {
		init(context, new ImageCacheParams(uniqueName));
	}
	public ImageCache(Context context, String uniqueName, int memSize) {
		init(context, new ImageCacheParams(uniqueName,memSize));
	}

	/**
     * 创建一个ImageCache实例，或者使用一个现有的实例如果已有。该内存缓存所使用的实例
     * 被“依附”这个活动事件　因此当该活动事件重新创建时，缓存仍然可用。
     *
     * @param activity
     * 要创建图像缓存的{@link android.support.v4.app.FragmentActivity}
     * @param uniqueName
     * 一个独一无二的名字，用于区分该缓存与其他缓存。
     * @return
     *   ImageCache实例。
     */
	public static ImageCache findOrCreateCache(final FragmentActivity activity, final String uniqueName) {
		return findOrCreateCache(activity, new ImageCacheParams(uniqueName));
	}

	/**
     * 创建一个ImageCache实例，或者使用一个现有的实例如果已有。该内存缓存所使用的实例
     * 被“依附”这个活动事件　因此当该活动事件重新创建时，缓存仍然可用。
     *
     * @param activity
     * 要创建图像缓存的{@link android.support.v4.app.FragmentActivity}
     * @param cacheParams
     * 用于初始化所述高速缓存的缓存参数
     * @return
     * ImageCache实例。
     */
	public static ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams cacheParams) {
		// The cache lives in a retained fragment, so it survives activity recreation. Only the
		// first call per activity builds it; later calls get that same object and their
		// cacheParams are ignored.
		RetainFragment mRetainFragment = RetainFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager());
		ImageCache imageCache = (ImageCache) mRetainFragment.getObject();

		if (imageCache == null) {
			imageCache = new ImageCache(activity, cacheParams);
			mRetainFragment.setObject(imageCache);
		}

		return imageCache;
	}

	/**
	 * Initialize the cache, providing all parameters.
	 *
	 * @param cacheParams 缓存的一些参数，用于配置
	 */
	private void init(Context context, ImageCacheParams cacheParams) {
		if (cacheParams.memoryCacheEnabled) {
			// Capacity is counted in bytes because sizeOf returns each drawable's byte size. With
			// the 5MB default, least-recently-used entries are evicted once their sizes sum past
			// 5,242,880.
			mMemoryDrawableCache = new LruCache<String, Drawable>(cacheParams.memCacheSize) {

				@Override
				protected int sizeOf(String key, Drawable value) {
					// The cache size will be measured in bytes rather than
					// number of items.
					return Utils.getDrawableSize(value);
				}
			};
		}

	}

	/**
	 * 将drawable添加到内存缓存中。
	 * @param data 用来索引对象的key
	 * @param drawable	要被缓存的对象
	 *
	 */
	public void addDrawableToCache(String data, Drawable drawable) {

		// Add to memory cache
		if (data != null && drawable != null && mMemoryDrawableCache != null) {
			// 不能反复添加相同的数据到缓存索引里
			if (mMemoryDrawableCache.get(data) == null) {
				// A key already present keeps its first drawable; the get above also marks it as
				// most recently used.
				mMemoryDrawableCache.put(data, drawable);
			}
		}
	}

	/**
	 * 从内存缓存中获取drawable。
	 *
	 * @param data 用来索引对象的key
	 * @return 所需要的Drawable或者null
	 */
	public Drawable getDrawableFromMemCache(String data) {
		Drawable memDrawable = null;

		// Check memory cache
		if (mMemoryDrawableCache != null) {
			memDrawable = mMemoryDrawableCache.get(data);
			if (memDrawable != null) {
				return memDrawable;
			}
		}

		return null;
	}

	/**
	 * 清除所有的缓存
	 */
	public void clearCaches() {
		if (mMemoryDrawableCache != null) {
			mMemoryDrawableCache.evictAll();
		}
	}


     /**
     * 回收指定key对应的封面缓存，即重置封面。
     *
     * @param clearKeyList 要清除的缓存key列表
     */
	public void clearPartCaches(ArrayList<String> clearKeyList) {
		if (mMemoryDrawableCache != null && clearKeyList != null && clearKeyList.size() > 0) {
			Drawable bd = null;
			// A key missing from the cache yields null, which fails the instanceof test, and the
			// remove then does nothing.
			for (String cur : clearKeyList) {
				bd = mMemoryDrawableCache.get(cur);
				// No view may still display these drawables, since their bitmaps are recycled
				// before removal.
				if(bd instanceof BitmapDrawable){//只回收BitmapDrawable中的位图
					((BitmapDrawable) bd).getBitmap().recycle();
				}
				mMemoryDrawableCache.remove(cur);
			}

		}
	}

	/**
	 * Image cache的参数。
	 */
	public static class ImageCacheParams {
		public String uniqueName;					//该缓存的独一无二的名字
		public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;	//内存缓存大小
		public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
		public int compressQuality = DEFAULT_COMPRESS_QUALITY;

		//内存/磁盘是否支持缓存，默认是true
		public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;
		public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;

		//是否在启动时清除磁盘缓存
		public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

		public ImageCacheParams(String uniqueName) {
			super();
			this.uniqueName = uniqueName;
		}
		/**
		 * Overrides only the byte budget; every other field keeps its default.
		 */
		public ImageCacheParams(String uniqueName, int memCacheSize) {
			this(uniqueName);
			this.memCacheSize = memCacheSize;
		}

	}

}
