/*
 * Collects a scanning session's snapshots in a LinkedHashMap keyed by timestamp, kept in insertion
 * order, alongside a client name. The whole object round-trips through Gson as compact JSON via
 * serialize and deserialize, while serializeOnlyMetadata produces a pretty-printed form without
 * the snapshot map.
 */
package com.brinovo.android.backspin.scan.model;

import android.os.Build;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class represents all scan results of a beacon scanning session.
 */
public class ScanResults {

	public static final String LOCAL_FOLDER_SCAN_RESULTS = "BeaconRecordings";
	public static final String DRIVE_FOLDER_SCAN_RESULTS = "BeaconRecordings";

	/**
	 * Client name
	 */
	@SerializedName("client")
	private String client;

	/**
	 * A map of all snapshots we have recorded, keyed by timestamp.
	 */
	@SerializedName("snapshots")
	private Map<Long, ScanSnapshot> snapshots = new LinkedHashMap<Long, ScanSnapshot>();

	public Map<Long, ScanSnapshot> getSnapshots() {
		return snapshots;
	}

	public ScanResults() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String versionName = Build.VERSION.RELEASE;
		int versionCode = Build.VERSION.SDK_INT;
		String debugVersion = String.format("%s (%s)", versionName, versionCode);
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	/**
	 * A second snapshot with the same timestamp replaces the first, keeping the original insertion
	 * position in the LinkedHashMap.
	 */
	public void add(long timestamp, ScanSnapshot snapshot) {
		snapshots.put(timestamp, snapshot);
	}

	public void setScopeId(int scopeId) {
	}

	public void setSensors(boolean accelerometer, boolean magnetometer,
			boolean compass) {
	}

	public void setSdkVersion(String sdkVersion) {
	}

	public String serialize() {
		return new GsonBuilder().create().toJson(this);
	}

	/**
	 * Nulls the snapshots field so Gson, which skips null fields by default, writes only the
	 * metadata, then puts the same map back before returning.
	 */
	public String serializeOnlyMetadata() {
		Map<Long, ScanSnapshot> temp = snapshots;
		snapshots = null;
		String result = new GsonBuilder().setPrettyPrinting().create().toJson(this);
		snapshots = temp;
		return result;
	}

	public static ScanResults deserialize(String json) {
		return new GsonBuilder().create().fromJson(json, ScanResults.class);
	}

}
