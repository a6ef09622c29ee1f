/*
 * Holds a URL and a mutable string-to-string map as public fields.
 */
package com.calterix.android.fraapp.home;

import java.util.HashMap;

public class AOEHttpReqeust {
	public String url;
	public HashMap<String, String> map = new HashMap<String, String>();
}
