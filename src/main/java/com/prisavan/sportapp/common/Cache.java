/*
 * Static helpers that keep CacheObject instances in GenericStore's memory-and-disk cache under a
 * FileName key. The slot holds either a timestamped string (SaveCache, GetDataCache) or a per-key
 * boolean map that SetMapDataCache reads, changes and writes back. Each write stores a whole
 * object, so both uses share one slot per FileName. Missing entries map to defaults instead of
 * errors.
 */
package com.prisavan.sportapp.common;

import android.content.Context;

import com.wareninja.opensource.genericstore.GenericStore;

public class Cache {
	private static Context mContext;

	public Cache(Context context) {

		mContext = context;

	}

	// Set Data Cache
	public static void SaveCache(Context mContext, String FileName, String Data) {
		// A fresh object replaces whatever was stored under FileName, so any map flags saved there
		// before are dropped.
		CacheObject cacheObject = new CacheObject();

		cacheObject.setCreatedAt(System.currentTimeMillis());
		cacheObject.setData(Data);
		GenericStore.saveObject(GenericStore.TYPE.MEMDISKCACHE, FileName,
				cacheObject, mContext);
	}

	// Set Map Data Cache
	public static void SaveMapCache(Context mContext, String FileName,
			CacheObject Map_Data) {

		GenericStore.saveObject(GenericStore.TYPE.MEMDISKCACHE, FileName,
				Map_Data, mContext);
	}

	// Get Data Cache
	public static String GetDataCache(Context mContext, String FileName) {

		CacheObject Object_fromCache = (CacheObject) GenericStore.getObject(
				GenericStore.TYPE.MEMDISKCACHE, FileName, mContext);

		if (Object_fromCache != null) {
			return Object_fromCache.getData();
		} else {
			// A missing entry yields the empty string rather than null.
			return "";
		}
	}

	// Get Map Data Cache
	public static boolean GetMapDataCache(Context mContext, String FileName,
			String Key) {

		CacheObject Object_fromCache = (CacheObject) GenericStore.getObject(
				GenericStore.TYPE.MEMDISKCACHE, FileName, mContext);

		// A missing entry under FileName, or a Key absent from the map, throws here because the
		// map value is unboxed, and the catch turns either case into false.
		try {
			if (Object_fromCache.getMap_data(Key)) {

				return true;
			} else {

				return false;
			}
		} catch (Exception e) {
			return false;
		}

	}

	// Get Map Data Cache Rate
	public static Float GetMapDataCacheRate(Context mContext, String FileName,
			String Key) {
		Float Value = 0f;

		CacheObject Object_fromCache = (CacheObject) GenericStore.getObject(
				GenericStore.TYPE.MEMDISKCACHE, FileName, mContext);

		// A missing entry, a missing key or any exception all give 0.0f.
		if (Object_fromCache == null) {
			return 0.0f;
		} else {
			try {

				Value = Object_fromCache.getMap_data_Rate(Key);

				if (Value != null) {
					return Value;
				} else {
					return 0.0f;
				}

			} catch (Exception e) {
				return 0.0f;
			}
		}
	}

	// Set Map Data Cache

	public static void SetMapDataCache(Context mContext, String FileName,
			String Key, boolean Value) {

		CacheObject Object_fromCache = (CacheObject) GenericStore.getObject(
				GenericStore.TYPE.MEMDISKCACHE, FileName, mContext);

		// With no entry under FileName yet, a new map is started.
		if (Object_fromCache == null) {
			Object_fromCache = new CacheObject();
		}
		Object_fromCache.setMapData(Key, Value);

		// The whole object goes back under FileName, so other keys and its data string are kept.
		SaveMapCache(mContext, FileName, Object_fromCache);
	}

	// Get Created At
	public static Long GetCreateAtCache(Context mContext, String FileName) {

		CacheObject Object_fromCache = (CacheObject) GenericStore.getObject(
				GenericStore.TYPE.MEMDISKCACHE, FileName, mContext);

		// Only SaveCache sets createdAt, so for an object first created by SetMapDataCache this
		// returns null.
		return Object_fromCache.getCreatedAt();
	}

	// Check Cache Null or notNull
	public static boolean IsCheckCache(Context mContext, String FileName) {
		CacheObject Object_fromCache = (CacheObject) GenericStore.getObject(
				GenericStore.TYPE.MEMDISKCACHE, FileName, mContext);

		if (Object_fromCache != null) {

			return true;
		} else {
			return false;
		}

	}
}
