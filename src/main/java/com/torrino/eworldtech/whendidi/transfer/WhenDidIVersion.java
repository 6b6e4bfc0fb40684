package com.torrino.eworldtech.whendidi.transfer;

/**
 * Which other When Did I app is installed.
 */
public enum WhenDidIVersion {
	NONE, LITE
}
