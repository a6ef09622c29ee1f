/*
 * Scans HTML with two regular expressions: TAG finds each opening or self-closing tag, then
 * DATA_ATTRIBUTE pulls every data-* attribute out of that tag's text. Tags without any are
 * dropped, and each kept tag becomes a map from lower-cased attribute name to value.
 */
package com.ralnoro.mkt.mobile.sdk.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the HTML elements of an ad that carry data-* attributes (data-creativeid, data-taskid,
 * data-recgroup, ...), in document order.
 */
public class DataTagParser {

    private static final Pattern TAG = Pattern.compile("<[a-zA-Z][^>]*>");
    /**
     * The value may be double-quoted, single-quoted or bare, and each form fills a different
     * group: 2, 3 or 4.
     */
    private static final Pattern DATA_ATTRIBUTE = Pattern.compile(
            "\\s(data-[\\w.:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

    public static class DataTag {
        public Map<String, String> attributes = new HashMap<String, String>();
    }

    public Iterable<DataTag> parse(String html) {
        List<DataTag> tags = new ArrayList<DataTag>();
        // Null input yields an empty list rather than an exception.
        if (html == null) {
            return tags;
        }
        Matcher tagMatcher = TAG.matcher(html);
        while (tagMatcher.find()) {
            DataTag tag = new DataTag();
            Matcher attributeMatcher = DATA_ATTRIBUTE.matcher(tagMatcher.group());
            while (attributeMatcher.find()) {
                String value = attributeMatcher.group(2);
                if (value == null) value = attributeMatcher.group(3);
                if (value == null) value = attributeMatcher.group(4);
                // A repeated name in one tag keeps its last value: data-x=1 data-X=2 maps data-x
                // to 2.
                tag.attributes.put(attributeMatcher.group(1).toLowerCase(Locale.US), value);
            }
            if (!tag.attributes.isEmpty()) {
                tags.add(tag);
            }
        }
        return tags;
    }
}
