/*
 * Holds one beacon sighting from a scan: radio identity, transmit power, signal strength, capture
 * time and the uuid/major/minor triple, with Gson annotations naming each JSON key. The copy
 * constructor duplicates an entry, setTimestamp moves its time, and decrypt rewrites major and
 * minor in place, so identifiers and toString output read after decrypt show the decoded values.
 */
package com.brinovo.android.backspin.scan.model;

import com.google.gson.annotations.SerializedName;

/**
 * Class representing an entry in the scan history.
 */
public class BeaconScanEntry {

    @SerializedName("manufacturer")
    private int manufacturer;

    @SerializedName("bluetoothName")
    private String bluetoothName;

    @SerializedName("bluetoothAddress")
    private String bluetoothAddress;

    @SerializedName("txPower")
    private int txPower;

    @SerializedName("rssi")
    private int rssi;

    @SerializedName("timestamp")
    private long timestamp;


    @SerializedName("uuid")
    private String uuid;

    @SerializedName("major")
    private int major;

    @SerializedName("minor")
    private int minor;

    /**
     * @param txPower          -- beacon's measured transmission power
     * @param rssi             -- signal strength of this beacon
     * @param timestamp        -- milliseconds since 1970
     */
    public BeaconScanEntry(int manufacturer, String bluetoothName, String bluetoothAddress, int txPower, int rssi, long timestamp, String uuid, int major, int minor) {
        this.manufacturer = manufacturer;
        this.bluetoothName = bluetoothName;
        this.bluetoothAddress = bluetoothAddress;
        this.txPower = txPower;
        this.rssi = rssi;
        this.timestamp = timestamp;

        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    /**
     * Field-by-field copy; the String fields point at the same String objects as the source entry.
     */
    public BeaconScanEntry(BeaconScanEntry that) {
        this.manufacturer = that.manufacturer;
        this.bluetoothName = that.bluetoothName;
        this.bluetoothAddress = that.bluetoothAddress;
        this.txPower = that.txPower;
        this.rssi = that.rssi;
        this.timestamp = that.timestamp;

        this.uuid = that.uuid;
        this.major = that.major;
        this.minor = that.minor;
    }

    /**
     * Lowercases the uuid and joins it with major and minor, e.g. uuid "ABC", major 1, minor 2
     * gives "abc-1-2"; a null uuid throws NullPointerException here.
     */
    public String getBeaconIdentifier() {
        return getUuid().toLowerCase() + "-" + getMajor() + "-" + getMinor();
    }

    /**
     * Decrypts major and minor in place using the given secret.
     */
    public void decrypt(long secret16Bit) {
        // Collect bits
        long v = minor | major << 16;

        // Get first two MSB bits as index
        long bit011 = (v >> 30) & 0x3L;

        // Get first 30 bits as encrypted payload
        long bit031 = v & 0x3FFFFFFFL;

        // Decrypt payload
        long u = bit011 ^ bit031;
        // The divisor is the two-bit index plus one, so 1 to 4; e.g. v = 0x40000006 gives index 1,
        // payload 6, u = 7, w = 3.
        long w = u / (bit011 + 1L);

        long w0019 = (w ^ secret16Bit) & 0xFFFFFL;                // De/Encryption with secret, keeping 20 bits

        // Split bits to values
        int floor = (int) (w0019 >> 16);
        // Bits 16 to 19 of the 20-bit result become the floor value (0 to 15), and the low 16 bits
        // become the new minor.
        int minor = (int) (w0019 & 0xFFFF);

        // The 0xFF mask leaves floor unchanged because it never exceeds 4 bits, so major ends up
        // between 0 and 15.
        this.major = floor & 0xFF;
        this.minor = minor;
    }


    public int getManufacturer() {
        return manufacturer;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return getBeaconIdentifier() + "; rssi: " + getRssi() + "; tx: " + getTxPower();
    }
}
