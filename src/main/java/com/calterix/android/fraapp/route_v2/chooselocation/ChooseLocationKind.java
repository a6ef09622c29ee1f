package com.calterix.android.fraapp.route_v2.chooselocation;

import java.io.Serializable;

// defines of which kind the location is
public enum ChooseLocationKind implements Serializable
{
	/**
	 * Passed to the map screen as the "KIND" intent extra.
	 */
	Start,
	Dest
}
