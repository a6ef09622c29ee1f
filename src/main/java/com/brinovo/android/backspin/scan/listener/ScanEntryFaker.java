/*
 * Contract for feeding a list of beacon scan entries in and reading back the current scan
 * snapshot.
 */
package com.brinovo.android.backspin.scan.listener;

import com.brinovo.android.backspin.scan.model.BeaconScanEntry;
import com.brinovo.android.backspin.scan.model.ScanSnapshot;

import java.util.List;

public interface ScanEntryFaker {

	void inject(List<BeaconScanEntry> scanEntries);

	ScanSnapshot getCurrentSnapshot();

}
