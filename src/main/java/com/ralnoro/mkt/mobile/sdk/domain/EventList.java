package com.ralnoro.mkt.mobile.sdk.domain;

import java.util.ArrayList;

/**
 * Groups/marshals together MobileEvent(s) into a bulk service request for submission - this
 * really just provides the container annotation.
 */
@VersionedAPIData(contentType="application/vnd.sas.tag.event+json;version=1")
public class EventList extends ArrayList<MobileEvent> {
}
