package com.brinovo.android.backspin.common.network.stomp.client;

import com.brinovo.android.backspin.common.network.stomp.StompHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * A STOMP frame: command, headers and payload. {@link #compile()} writes it in the wire format,
 * {@link #from(String)} reads it back.
 */
public class StompMessage {

    private final String stompCommand;
    private final List<StompHeader> stompHeaders;
    private final String payload;

    public StompMessage(String stompCommand, List<StompHeader> stompHeaders, String payload) {
        this.stompCommand = stompCommand;
        this.stompHeaders = stompHeaders;
        this.payload = payload;
    }

    public String getStompCommand() {
        return stompCommand;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * The value of the first header with this key, or null.
     */
    public String findHeader(String key) {
        for (StompHeader header : stompHeaders) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }

    public String compile() {
        StringBuilder builder = new StringBuilder(stompCommand).append('\n');
        for (StompHeader header : stompHeaders) {
            builder.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        builder.append('\n');
        if (payload != null) {
            builder.append(payload);
        }
        return builder.append('\u0000').toString();
    }

    /**
     * Parses one frame; null for an empty message (a heart-beat).
     */
    public static StompMessage from(String data) {
        int end = data.indexOf('\u0000');
        String frame = (end >= 0 ? data.substring(0, end) : data).replace("\r\n", "\n");
        // heart-beats are bare line feeds before the command
        int start = 0;
        while (start < frame.length() && frame.charAt(start) == '\n') {
            start++;
        }
        if (start == frame.length()) {
            return null;
        }
        int bodyStart = frame.indexOf("\n\n", start);
        String head = bodyStart >= 0 ? frame.substring(start, bodyStart) : frame.substring(start);
        String payload = bodyStart >= 0 ? frame.substring(bodyStart + 2) : "";
        String[] lines = head.split("\n");
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.add(new StompHeader(lines[i].substring(0, colon), lines[i].substring(colon + 1)));
            }
        }
        return new StompMessage(lines[0], headers, payload);
    }
}
