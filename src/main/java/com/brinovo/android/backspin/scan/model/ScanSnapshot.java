package com.brinovo.android.backspin.scan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to store scan snapshots.
 * <p/>
 * A snapshot is a single entry in the scan results, containing all scanned beacons at that exact
 * time.
 */
public class ScanSnapshot {

	@SerializedName("timestamp")
	private long timestamp;

	@SerializedName("scanEntries")
	private List<BeaconScanEntry> scanEntries;

	@SerializedName("moving")
	private boolean moving;

	@SerializedName("floorChanged")
	private boolean floorChanged;

	/**
	 * The timestamp is the snapshot's creation time, not taken from the entries. The list is
	 * stored as given, so later changes to it show here.
	 */
	public ScanSnapshot(List<BeaconScanEntry> scanEntries, boolean moving,
			boolean floorChanged, float indicator) {
		super();
		this.timestamp = System.currentTimeMillis();
		this.scanEntries = scanEntries;
		this.moving = moving;
		this.floorChanged = floorChanged;
	}

	public List<BeaconScanEntry> getScanEntries() {
		return scanEntries;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isMoving() {
		return moving;
	}

	public boolean isFloorChanged() {
		return floorChanged;
	}

}
