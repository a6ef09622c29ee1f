package com.calterix.android.maps;

/**
 * A pin with a headline and a text; a tap on it hands the tag to the annotation click listener.
 */
public class MapAnnotation extends MapPin {
	private final String headline;
	private final String text;
	private final Object tag;

	public MapAnnotation(double latitude, double longitude, int level, String headline, String text, Object tag) {
		super(latitude, longitude, level);
		this.headline = headline;
		this.text = text;
		this.tag = tag;
	}

	public String getHeadline() {
		return headline;
	}

	public String getText() {
		return text;
	}

	public Object getTag() {
		return tag;
	}
}
