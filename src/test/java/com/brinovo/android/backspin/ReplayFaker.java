package com.brinovo.android.backspin;

import com.brinovo.android.backspin.scan.listener.ScanEntryFaker;
import com.brinovo.android.backspin.scan.model.BeaconScanEntry;
import com.brinovo.android.backspin.scan.model.ScanSnapshot;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Replays one recorded snapshot per scan, as the SDK's player service does with a recording. */
final class ReplayFaker implements ScanEntryFaker {

    private final LinkedList<ScanSnapshot> snapshots = new LinkedList<>();
    private ScanSnapshot current;

    /** A walk seen by one beacon: each RSSI is scanned six times, the length of the estimation history. */
    ReplayFaker(String uuid, int major, int minor, int... rssis) {
        for (int rssi : rssis) {
            for (int i = 0; i < 6; i++) {
                List<BeaconScanEntry> entries = new ArrayList<>();
                entries.add(new BeaconScanEntry(0x004c, "beacon", "00:11:22:33:44:55", -59, rssi,
                        System.currentTimeMillis(), uuid, major, minor));
                snapshots.add(new ScanSnapshot(entries, true, false, 0));
            }
        }
    }

    int size() {
        return snapshots.size();
    }

    @Override
    public void inject(List<BeaconScanEntry> scanEntries) {
        current = snapshots.poll();
        if (current != null) {
            for (BeaconScanEntry entry : current.getScanEntries()) {
                entry.setTimestamp(System.currentTimeMillis());
            }
        }
    }

    @Override
    public ScanSnapshot getCurrentSnapshot() {
        return current;
    }
}
