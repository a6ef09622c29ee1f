/*
 * Splits manufacturer-specific AD data into a two-byte company ID and the inner bytes that follow
 * it. The ID is read with the first byte as the high byte, so bytes 0x4C 0x00 give 0x4C00, the key
 * under which AppleParser is registered. Once all inner bytes are read, they go to the parser
 * registered for that ID. When no parser is registered, the result is a plain record carrying the
 * raw ID.
 */
package com.ralnoro.mkt.mobile.sdk.beacon;

import java.util.HashMap;
import java.util.Map;

class ADMfgSpecParser implements ADStructureParser {

    /**
     * This matches the first-byte-high order in which parse assembles the ID.
     */
    public final int COMPANY_ID_APPLE = 0x4C00;

    private enum State {
        START_RECORD,
        COMPANY_ID_BYTE2,
        DATA, END_RECORD
    }

    private Map<Integer, ADMfgSpecInnerDataParser> parserMap;

    public ADMfgSpecParser() {
        parserMap = new HashMap<Integer, ADMfgSpecInnerDataParser>();
        parserMap.put(COMPANY_ID_APPLE, (ADMfgSpecInnerDataParser) new AppleParser());
    }

    public ADMfgSpec parse(byte[] data) {
        State state = State.START_RECORD;
        ADMfgSpec result = new ADMfgSpec();
        int rawCompanyID = 0;
        // Everything after the two company ID bytes is inner data
        int dataLen = data.length - 2;
        // Input shorter than two bytes makes this length negative, so the array allocation throws
        // here.
        byte[] innerData = new byte[dataLen];
        int dataPtr = 0;

        for (byte b : data) {
            switch (state) {
                case START_RECORD:
                    state = State.COMPANY_ID_BYTE2;
                    rawCompanyID = b & 0xFF;
                    break;

                case COMPANY_ID_BYTE2:
                    rawCompanyID = (rawCompanyID << 8) | (b & 0xFF);
                    state = State.DATA;
                    break;

                case DATA:
                    innerData[dataPtr++] = b;
                    // Once the last inner byte is stored, control falls through so the record is
                    // resolved in the same iteration.
                    if (dataPtr == innerData.length) {
                        state = State.END_RECORD;
                    } else {
                        break;
                    }
                    // fall through

                case END_RECORD:
                    ADMfgSpecInnerDataParser parser = parserMap.get(rawCompanyID);
                    if (parser != null) {
                        result = parser.parse(innerData);
                    } else {
                        result.companyID = rawCompanyID;
                    }
                    state = State.START_RECORD;
                    dataPtr = 0;
                    break;
            }
        }

        return result;
    }
}
