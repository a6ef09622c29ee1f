/*
 * States of the update screen, each mapped to its own rows in UpdateActivity.
 */
package com.calterix.android.fraapp.more;

public enum UpdateControllerState{
	Info,
	InProgress,
	Done,
	Failed,
	NoUpdate
}
