/*
 * Lists the backend environments, each pairing a short name with a base URL. fromName looks a
 * constant up by that name, and toString yields the address, so a constant concatenated into a
 * string gives its URL.
 */
package com.brinovo.android.backspin.common.network.url;

public enum BackspinServerType {

    DEV("DEV", "https://dev.server.example"),
    QA("QA", "https://qa.server.example"),
    UAT("UAT", "https://uat.server.example"),
    PRD("PRD", "https://live01.server.example"),
    CUSTOM("CUSTOM", "CUSTOM");

    private String address;
    private String name;

    BackspinServerType(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public final String getAddress() {
        return address;
    }

    public final String getName() {
        return name;
    }

    /**
     * The match on name is exact and case-sensitive; an unknown or null name returns null.
     */
    public static BackspinServerType fromName(final String name) {
        BackspinServerType[] types = values();
        int length = types.length;
        for (int i = 0; i < length; ++i) {
            final BackspinServerType t = types[i];
            if (t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        return address;
    }
}
