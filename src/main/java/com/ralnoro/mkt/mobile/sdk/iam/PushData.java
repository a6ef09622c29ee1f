/*
 * Plain data tree for a mobile message, made of public fields with no logic. The top-level record
 * points to one Content and an array of Action buttons, and both reuse the shared Font and
 * Background types for styling.
 */
package com.ralnoro.mkt.mobile.sdk.iam;

/**
 * A mobile message (push notification or in-app message) as sent in the "MobileMessage" JSON.
 */
public class PushData {

    public String template;
    public String creativeId;
    public String taskId;
    public String eventId;
    public String dismissEvent;
    public boolean constrainWidths;
    public Content content;
    public Action[] actions;

    public static class Content {
        public String graphic;
        public String title;
        public String body;
        public Font titleFont;
        public Font bodyFont;
        public Background background;
        public GraphicBorder graphicBorder;
    }

    /**
     * Shared by the title, the body and each action's label.
     */
    public static class Font {
        public String color;
        public int size;
        /** "normal", "bold" or "italic" */
        public String style;
    }

    public static class Background {
        public String color;
        public boolean border;
        public String borderColor;
    }

    public static class GraphicBorder {
        public boolean border;
        public String borderColor;
    }

    public static class Action {
        public String label;
        public String link;
        public String event;
        public Font font;
        public Background background;
        /**
         * Stays 0 unless set, since Java defaults an int field to 0.
         */
        public int cornerRadius;
    }
}
