/*
 * Serializable record that Cache stores: a string payload, its creation time in milliseconds with
 * a formatted copy, and two insertion-ordered maps of per-key flags and per-key rates.
 */
package com.prisavan.sportapp.common;

import com.wareninja.opensource.common.WareNinjaUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class CacheObject implements Serializable {

	final String TAG = CacheObject.class.getSimpleName();

	/**
	 * A fixed serialVersionUID lets objects already written to the disk cache deserialize after
	 * compatible changes to this class.
	 */
	private static final long serialVersionUID = 1L;
	public String data;
	public Long createdAt;
	public String createdAtStr;
	public Map<String, Boolean> Map_data = new LinkedHashMap<String, Boolean>();
	public Map<String, Float> Map_data_rate = new LinkedHashMap<String, Float>();

	public void setMapData(String Key, boolean val) {
		Map_data.put(Key, val);
	}

	public void setMapDataRate(String Key, Float val) {
		Map_data_rate.put(Key, val);
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setCreatedAt(Long createdAt) {
		try {
			this.createdAt = createdAt;
			// Null or zero leaves createdAtStr unchanged; a formatting exception is swallowed
			// after createdAt has already been assigned.
			if (createdAt != null && createdAt != 0) {
				this.createdAtStr = WareNinjaUtils.getFormattedDate(createdAt);
			}
		} catch (Exception e) {
		}
	}

	public void setCreatedAt(Long createdAtUTC, String timezoneID) {

		try {

			this.createdAt = createdAtUTC;
			if (createdAtUTC != null && createdAtUTC != 0) {
				this.createdAtStr = WareNinjaUtils.getFormattedDate(
						createdAtUTC, timezoneID);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * The stored Boolean is unboxed, so a missing key throws NullPointerException, which
	 * Cache.GetMapDataCache turns into false.
	 */
	public boolean getMap_data(String key) {
		return (Map_data.get(key));
	}

	public Float getMap_data_Rate(String key) {
		return (Map_data_rate.get(key));
	}

	public String getData() {
		return data;
	}

	public Long getCreatedAt() {
		return createdAt;
	}

	public String getCreatedAtStr() {
		return createdAtStr;
	}

}
