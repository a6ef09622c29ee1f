/*
 * Pairs a URL string with a revision number in package-visible fields.
 */
package com.calterix.android.maps;

public class MapURL {

		public MapURL(String url, int revision) {
			this.url = url;
			this.revision = revision;
		}

		String url;

		int revision;
	}
