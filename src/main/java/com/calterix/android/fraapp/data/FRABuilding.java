/*
 * Lists five building values, with FRABuilding_None as the first constant.
 */
package com.calterix.android.fraapp.data;

public enum FRABuilding {
	
	FRABuilding_None,
	FRABuilding_T1,
	FRABuilding_T2,
	FRABuilding_P1,
	FRABuilding_P2
	
}
