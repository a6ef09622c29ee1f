/*
 * Stand-in for the AltBeacon Android Beacon Library (org.altbeacon:android-beacon-library 2.x),
 * which the registry here does not serve. Only the members the positioning SDK calls; own code
 * written from those callers. Scanning and advertising are handed to Android's BLE API.
 */
package org.altbeacon.beacon;

import org.altbeacon.beacon.distance.DistanceCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One beacon sighting: its identifiers, the manufacturer id of its advertisement, the calibrated
 * tx power and the RSSI it was received with.
 */
public class Beacon {

    private List<Identifier> identifiers = new ArrayList<>();
    private int manufacturer;
    private int txPower;
    private int rssi;
    private String bluetoothName;
    private String bluetoothAddress;

    /**
     * The library estimates distances with this; the stand-in reports raw RSSI values only and
     * estimates no distance, so the calculator is not used here.
     */
    public static void setDistanceCalculator(DistanceCalculator calculator) {
    }

    private Identifier getId(int index) {
        return identifiers.size() > index ? identifiers.get(index) : null;
    }

    public Identifier getId1() {
        return getId(0);
    }

    public Identifier getId2() {
        return getId(1);
    }

    public Identifier getId3() {
        return getId(2);
    }

    List<Identifier> getIdentifiers() {
        return Collections.unmodifiableList(identifiers);
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getRssi() {
        return rssi;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    /**
     * Identity for one scan cycle: the identifiers and the sending device.
     */
    String getKey() {
        return identifiers + "@" + bluetoothAddress;
    }

    public static class Builder {

        private final Beacon beacon = new Beacon();

        public Builder setId1(String id) {
            return setId(0, Identifier.parse(id));
        }

        public Builder setId2(String id) {
            return setId(1, Identifier.parse(id));
        }

        public Builder setId3(String id) {
            return setId(2, Identifier.parse(id));
        }

        Builder setIdentifiers(List<Identifier> identifiers) {
            beacon.identifiers = new ArrayList<>(identifiers);
            return this;
        }

        private Builder setId(int index, Identifier id) {
            while (beacon.identifiers.size() <= index) {
                beacon.identifiers.add(null);
            }
            beacon.identifiers.set(index, id);
            return this;
        }

        public Builder setManufacturer(int manufacturer) {
            beacon.manufacturer = manufacturer;
            return this;
        }

        public Builder setTxPower(int txPower) {
            beacon.txPower = txPower;
            return this;
        }

        Builder setRssi(int rssi) {
            beacon.rssi = rssi;
            return this;
        }

        Builder setBluetoothName(String name) {
            beacon.bluetoothName = name;
            return this;
        }

        Builder setBluetoothAddress(String address) {
            beacon.bluetoothAddress = address;
            return this;
        }

        public Beacon build() {
            return beacon;
        }
    }
}
