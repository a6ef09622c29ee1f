package com.ralnoro.mkt.mobile.sdk.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The BLE advertisement parsing that BeaconScan runs on every scan record. */
public class AdvertisementParserTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void iBeaconAdvertisementGivesFlagsAndBeacon() {
        byte[] ad = bytes(0x02, 0x01, 0x06,
                0x1A, 0xFF, 0x4C, 0x00, 0x02, 0x15,
                0xf7, 0x82, 0x6d, 0xa6, 0x4f, 0xa2, 0x4e, 0x98, 0x80, 0x24, 0xbc, 0x5b, 0x71, 0xe0, 0x89, 0x3e,
                0x01, 0x02, 0x80, 0x01, 0xC5);
        List<ADStructure> records = new ADStructureListParser().parse(ad);

        assertEquals(2, records.size());
        assertTrue(records.get(1) instanceof ADMfgSpecBeacon);
        ADMfgSpecBeacon beacon = (ADMfgSpecBeacon) records.get(1);
        assertEquals("F7826DA6-4FA2-4E98-8024-BC5B71E0893E", beacon.uuid);
        assertEquals(258, beacon.major);
        assertEquals((short) 0x8001, beacon.minor);
        assertEquals(-59, beacon.txPower);
    }

    @Test
    public void aRecordWithoutDataBeforeTheBeaconKeepsTheBeacon() {
        // an empty local name record (length 1: the type byte only), then the beacon
        byte[] ad = bytes(0x01, 0x09,
                0x1A, 0xFF, 0x4C, 0x00, 0x02, 0x15,
                0xf7, 0x82, 0x6d, 0xa6, 0x4f, 0xa2, 0x4e, 0x98, 0x80, 0x24, 0xbc, 0x5b, 0x71, 0xe0, 0x89, 0x3e,
                0x01, 0x02, 0x80, 0x01, 0xC5);
        List<ADStructure> records = new ADStructureListParser().parse(ad);

        assertEquals(2, records.size());
        assertEquals(0x09, records.get(0).type);
        assertTrue(records.get(1) instanceof ADMfgSpecBeacon);
        assertEquals("F7826DA6-4FA2-4E98-8024-BC5B71E0893E", ((ADMfgSpecBeacon) records.get(1)).uuid);
    }

    @Test
    public void otherManufacturerAndTruncatedRecordsAreNoBeacons() {
        // a manufacturer record of another company, then a record cut short by the end
        List<ADStructure> records = new ADStructureListParser().parse(
                bytes(0x05, 0xFF, 0x00, 0x59, 0x01, 0x02, 0x1A, 0xFF, 0x4C, 0x00));

        assertEquals(1, records.size());
        assertFalse(records.get(0) instanceof ADMfgSpecBeacon);
        assertEquals(0x59, ((ADMfgSpec) records.get(0)).companyID);
        // an Apple record whose indicator bytes are not the beacon's is an unknown record
        ADStructure unknown = new ADStructureListParser().parse(bytes(0x05, 0xFF, 0x4C, 0x00, 0x10, 0x05)).get(0);
        assertFalse(unknown instanceof ADMfgSpecBeacon);
    }
}
