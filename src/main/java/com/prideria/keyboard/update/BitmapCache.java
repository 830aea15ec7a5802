/*
 * Holds a process-wide LRU cache of decoded resource bitmaps keyed by resource id, sized in bytes
 * with a budget of a quarter of the maximum heap. getScaledBitmap first records the requested size
 * in shared fields, and on a miss the cache's create decodes the resource at that size. A hit
 * returns the cached bitmap whatever size is asked for. Bitmaps that leave the cache are recycled,
 * and clear drops the singleton so the next getInstance builds a fresh one.
 */
package com.prideria.keyboard.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.prideria.keyboard.update.util.BitmapUtil;

public class BitmapCache {
	private static BitmapCache instance;
	private androidx.collection.LruCache<Integer, Bitmap> cache;
	private int width;
	private int height;

	private BitmapCache(final Context context, long cacheSize) {
		// The limit is in bytes because sizeOf measures each entry by its bitmap byte count.
		cache = new androidx.collection.LruCache<Integer, Bitmap>((int) cacheSize) {
			// Size of an entry
			@Override
			protected int sizeOf(Integer id, Bitmap bitmap) {
				return BitmapUtil.getBitmapByteCount(bitmap);
			}

			// Loads an entry that is not cached yet
			@Override
			protected Bitmap create(Integer id) {
				try {
					return BitmapUtil.decodeSampledResource(context.getResources(), id, BitmapCache.this.width, BitmapCache.this.height);
				}
				catch (Exception e) {
					e.printStackTrace();
					// A null result is not stored, so get also returns null and the next request
					// tries to decode again.
					return null;
				}
			}

			// Called when an entry leaves the cache
			@Override
			protected void entryRemoved(boolean evicted, Integer id, Bitmap oldValue, Bitmap newValue) {
				Log.i("CACHE", "Cache.Cache(...).new LruCache() {...}.entryRemoved()");
				// Recycling frees the pixels, so callers must not keep using a bitmap once it has
				// left the cache.
				oldValue.recycle();
			}
		};
	}
	
	public static BitmapCache getInstance(Context context) {
		if (instance == null) {
			/* Use 1/4th of the available memory for this memory cache. */
			int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 4);
			instance = new BitmapCache(context, cacheSize);
		}
		return instance;
	}

	public synchronized Bitmap getScaledBitmap(int id, int reqHeight, int reqWidth) {
		// Must be set before get, because create reads width and height; the method is
		// synchronized so each decode sees the size of its own call.
		this.height = reqHeight;
		this.width = reqWidth;
		if (cache != null) {
			return cache.get(id);
		}
		return null;
	}
	
	public void clear() {
		cache.evictAll();
		instance = null;
		height = width = 0;
	}
}
