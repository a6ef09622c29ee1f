/*
 * Stand-in for the AltBeacon Android Beacon Library (org.altbeacon:android-beacon-library 2.x),
 * which the registry here does not serve. Only the members the positioning SDK calls; own code
 * written from those callers. Scanning and advertising are handed to Android's BLE API.
 */
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes beacon advertisements in the layout given as terms like
 * "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24": m the bytes that must match, i an identifier, p
 * the calibrated tx power (one signed byte). Offsets count from the start of the manufacturer
 * specific data, whose bytes 0-1 hold the manufacturer id (little-endian).
 */
public class BeaconParser {

    private static final Pattern TERM = Pattern.compile("([mip]):(\\d+)-(\\d+)(?:=([0-9a-fA-F]+))?");

    private int matchStart = -1;
    private byte[] matchBytes;
    private final List<int[]> identifierRanges = new ArrayList<>();
    private int powerOffset = -1;
    private int length;

    public BeaconParser setBeaconLayout(String layout) {
        for (String term : layout.split(",")) {
            Matcher m = TERM.matcher(term.trim());
            if (!m.matches()) {
                throw new IllegalArgumentException("unsupported beacon layout term: " + term);
            }
            int start = Integer.parseInt(m.group(2));
            int end = Integer.parseInt(m.group(3));
            length = Math.max(length, end + 1);
            switch (m.group(1)) {
                case "m":
                    String hex = m.group(4);
                    if (hex == null || hex.length() != 2 * (end - start + 1)) {
                        throw new IllegalArgumentException("matcher needs one hex byte per offset: " + term);
                    }
                    matchStart = start;
                    matchBytes = Identifier.parse("0x" + hex).toByteArray();
                    break;
                case "i":
                    identifierRanges.add(new int[]{start, end});
                    break;
                default:
                    powerOffset = start;
                    break;
            }
        }
        return this;
    }

    /**
     * Returns the beacon the manufacturer data advertises, or null when it does not match the
     * layout.
     */
    Beacon fromManufacturerData(int manufacturer, byte[] data, int rssi, String address, String name) {
        if (data == null || data.length + 2 < length || matchBytes == null) {
            return null;
        }
        byte[] bytes = new byte[data.length + 2];
        bytes[0] = (byte) manufacturer;
        bytes[1] = (byte) (manufacturer >> 8);
        System.arraycopy(data, 0, bytes, 2, data.length);
        if (!Arrays.equals(matchBytes, Arrays.copyOfRange(bytes, matchStart, matchStart + matchBytes.length))) {
            return null;
        }
        List<Identifier> identifiers = new ArrayList<>();
        for (int[] range : identifierRanges) {
            identifiers.add(new Identifier(Arrays.copyOfRange(bytes, range[0], range[1] + 1)));
        }
        return new Beacon.Builder()
                .setIdentifiers(identifiers)
                .setManufacturer(manufacturer)
                .setTxPower(powerOffset >= 0 ? bytes[powerOffset] : 0)
                .setRssi(rssi)
                .setBluetoothAddress(address)
                .setBluetoothName(name)
                .build();
    }

    /**
     * The manufacturer specific data, without the manufacturer id, that advertises the beacon.
     */
    byte[] toManufacturerData(Beacon beacon) {
        byte[] bytes = new byte[length];
        if (matchBytes != null) {
            System.arraycopy(matchBytes, 0, bytes, matchStart, matchBytes.length);
        }
        List<Identifier> identifiers = beacon.getIdentifiers();
        for (int i = 0; i < identifierRanges.size() && i < identifiers.size(); i++) {
            int[] range = identifierRanges.get(i);
            byte[] id = identifiers.get(i).toByteArray();
            if (id.length != range[1] - range[0] + 1) {
                throw new IllegalArgumentException("identifier " + (i + 1) + " does not fit the layout");
            }
            System.arraycopy(id, 0, bytes, range[0], id.length);
        }
        if (powerOffset >= 0) {
            bytes[powerOffset] = (byte) beacon.getTxPower();
        }
        return Arrays.copyOfRange(bytes, 2, length);
    }
}
