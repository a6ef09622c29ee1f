/*
 * Pulls darksite fields out of a SOAP response text by plain substring search, not an XML parser,
 * one GetDarksiteResult element at a time, and exposes the last element read through the public
 * item field.
 */
package com.calterix.android.fraapp.darksite;

public class DarksiteEventParser {
    public DarksiteEvent item = new DarksiteEvent();

    private DarksiteEvent currentItem = new DarksiteEvent();

    public void parse(String xmlResult) {
        // Each pass cuts the handled element off xmlResult, so the loop ends once no opening tag
        // is left; with no element at all, item stays the default empty event.
        while(xmlResult.contains("<GetDarksiteResult>")) {
            int startIndex = xmlResult.indexOf("<GetDarksiteResult>");
            int endIndex = xmlResult.indexOf("</GetDarksiteResult>", startIndex);
            // 19 and 20 are the lengths of the opening and closing tags; a missing closing tag
            // makes endIndex -1 and substring throws.
            String element = xmlResult.substring(startIndex+19, endIndex);
            xmlResult = xmlResult.substring(endIndex+20);

            startIndex = element.indexOf("<Active>");
            endIndex = element.indexOf("</Active>", startIndex);
            if (startIndex >= 0 && endIndex >= 0) {
                String value = element.substring(startIndex+8, endIndex);
                // parseBoolean gives true only for "true", ignoring case; any other text gives
                // false.
                this.currentItem.active = Boolean.parseBoolean(value);
            }

            startIndex = element.indexOf("<Headline>");
            endIndex = element.indexOf("</Headline>", startIndex);
            if (startIndex >= 0 && endIndex >= 0) {
                String value = element.substring(startIndex+10, endIndex);
                this.currentItem.headline = value;
            }

            startIndex = element.indexOf("<Body>");
            endIndex = element.indexOf("</Body>", startIndex);
            if (startIndex >= 0 && endIndex >= 0) {
                String value = element.substring(startIndex+6, endIndex);
                this.currentItem.body = value;
            }

            startIndex = element.indexOf("<PlainBody>");
            endIndex = element.indexOf("</PlainBody>", startIndex);
            if (startIndex >= 0 && endIndex >= 0) {
                String value = element.substring(startIndex+11, endIndex);
                this.currentItem.plainBody = value;
            }

            // currentItem is one shared object, so a tag absent from a later element keeps the
            // value read from an earlier one.
            this.item = this.currentItem;
        }
    }
}
