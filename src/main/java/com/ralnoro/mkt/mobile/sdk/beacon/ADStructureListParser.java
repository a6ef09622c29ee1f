/*
 * Walks a raw scan record byte by byte and cuts it into length-type-data structures. Each
 * structure becomes a record, added to the returned list in input order. A type with a registered
 * parser and at least one data byte is decoded by that parser; any other structure becomes a raw
 * ADStructure holding its size and type. For example, 02 01 06 yields one flags record with
 * general discoverable and BR/EDR not supported set.
 */
package com.ralnoro.mkt.mobile.sdk.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Initial parsing of BT4 scan records into individual ADStructures.
 * 
 * The format of an ADStructure is: 
 * uint8[] = { len, type, data }. <br>
 */
public class ADStructureListParser {

    private enum State {
        START_RECORD, TYPE, DATA, END_RECORD
    }

    private Map<Integer, ADStructureParser> parserMap;

    final private int TYPE_FLAGS = 1;
    /**
     * The type byte is kept signed, so 0xFF arrives here as -1 when widened to int.
     */
    final private int TYPE_MFG_SPEC = -1; // 0xFF as a signed byte

    public ADStructureListParser() {
        parserMap = new HashMap<Integer, ADStructureParser>();

        parserMap.put((Integer) TYPE_FLAGS, (ADStructureParser) new ADFlagsParser());
        parserMap.put((Integer) TYPE_MFG_SPEC, (ADStructureParser) new ADMfgSpecParser());
    }

    public List<ADStructure> parse(byte[] bytes) {
        List<ADStructure> records = new ArrayList<ADStructure>();

        State state = State.START_RECORD;
        byte[] data = new byte[0];
        int dataLen = 0;
        int dataPtr = 0;
        byte structureType = 0;

        for (byte b : bytes) {
            switch (state) {
                case START_RECORD:
                    // Zero length bytes, such as trailing padding, are skipped; length bytes of
                    // 0x80 or more are negative as signed bytes and are skipped too.
                    if (b > 0) {
                        // start new record
                        dataLen = (b - 1);
                        data = new byte[dataLen];
                        state = State.TYPE;
                    }
                    break;
                case TYPE:
                    structureType = b;
                    if (dataLen > 0) {
                        state = State.DATA;
                        break;
                    }
                    // No data bytes: fall through so the record is emitted at once.
                    state = State.END_RECORD;
                case DATA:
                    // This check keeps the type byte from being stored when control arrives by
                    // fall-through from TYPE.
                    if (state == State.DATA) {
                        data[dataPtr++] = b;
                    }
                    if (dataPtr == data.length) {
                        state = State.END_RECORD;
                    } else {
                        break;
                    }
                    // fall through if end of record
                case END_RECORD:
                    ADStructure record;
                    ADStructureParser parser = parserMap.get((int) structureType);
                    // A zero-length structure is never passed to a parser, since the flags parser
                    // reads data[0].
                    if (parser != null && dataLen > 0) {
                        record = parser.parse(data);
                    } else {
                        record = new ADStructure();
                        record.size = dataLen;
                        record.type = structureType;
                    }
                    records.add(record);
                    state = State.START_RECORD;
                    dataPtr = 0;
                    break;
            }
        }

        return records;
    }
}
