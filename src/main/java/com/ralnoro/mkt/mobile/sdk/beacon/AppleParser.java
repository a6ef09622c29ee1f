/*
 * Decodes the inner bytes of an Apple manufacturer record as a beacon advertisement, advancing a
 * state machine one byte per iteration. Indicator bytes 0x02 then 0x15 lead to 16 UUID bytes, a
 * two-byte major, a two-byte minor and one signed TX power byte. Any other indicator pair leads to
 * a plain ADMfgSpec on the next byte. Null is returned when the input ends before a record is
 * completed.
 */
package com.ralnoro.mkt.mobile.sdk.beacon;

class AppleParser implements ADMfgSpecInnerDataParser {

    private enum State {
        START_RECORD,
        INDICATOR_BYTE_2,
        BEACON_UUID,
        BEACON_MAJOR,
        BEACON_MINOR,
        BEACON_TX_POWER,
        END_BEACON_RECORD,
        END_UNKNOWN_RECORD
    }

    private final byte BEACON_INDICATOR_1 = 0x02;
    private final byte BEACON_INDICATOR_2 = 0x15;

    public ADMfgSpec parse(byte[] data) {
        State state = State.START_RECORD;
        ADMfgSpec result = null; // this will only be set when we're done
        byte indicatorByte1 = 0;
        StringBuilder sb = new StringBuilder();
        Short major = null;
        Short minor = null;
        byte txPower = 0;

        for (byte b : data) {
            switch (state) {
                case START_RECORD:
                    state = State.INDICATOR_BYTE_2;
                    indicatorByte1 = b;
                    break;

                case INDICATOR_BYTE_2:
                    if (indicatorByte1 == BEACON_INDICATOR_1) {
                        if (b == BEACON_INDICATOR_2) {
                            state = State.BEACON_UUID;
                        } else {
                            state = State.END_UNKNOWN_RECORD;
                        }
                    } else {
                        state = State.END_UNKNOWN_RECORD;
                    }
                    break;

                case BEACON_UUID:
                    // %02x on a byte prints its unsigned value, so each byte adds exactly two
                    // characters and 16 bytes reach 32.
                    sb.append(String.format("%02x", b));
                    if (sb.length() == 32) {
                        // Each insert shifts the later text, so these offsets give the 8-4-4-4-12
                        // grouping.
                        sb.insert(8, '-');
                        sb.insert(13, '-');
                        sb.insert(18, '-');
                        sb.insert(23, '-');
                        state = State.BEACON_MAJOR;
                    }
                    break;

                case BEACON_MAJOR:
                    if (major == null) {
                        // The first byte is only held here; the mask on the next step drops its
                        // sign, so 0x01 0x02 gives 258 and 0xFF 0xFF gives -1 as a short.
                        major = (short) b;
                    } else {
                        major = (short) (((major & 0xFF) << 8) | (b & 0xFF));
                        state = State.BEACON_MINOR;
                    }
                    break;

                case BEACON_MINOR:
                    if (minor == null) {
                        minor = (short) b;
                    } else {
                        minor = (short) (((minor & 0xFF) << 8) | (b & 0xFF));
                        state = State.BEACON_TX_POWER;
                    }
                    break;

                case BEACON_TX_POWER:
                    // The byte is kept signed, so 0xC5 gives -59.
                    txPower = b;
                    state = State.END_BEACON_RECORD;
                    // fall through

                case END_BEACON_RECORD:
                    ADMfgSpecBeacon beacon = new ADMfgSpecBeacon();
                    result = beacon;
                    beacon.uuid = sb.toString().toUpperCase();
                    beacon.major = major;
                    beacon.minor = minor;
                    beacon.txPower = txPower;
                    // Any trailing bytes start a new indicator pair, and a later completed record
                    // replaces result.
                    state = State.START_RECORD;
                    break;

                case END_UNKNOWN_RECORD:
                    result = new ADMfgSpec();
                    state = State.START_RECORD;
                    break;
            }
        }

        return result;
    }
}
