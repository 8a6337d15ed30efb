/*
 * Stand-in for the ad service's AdManager, which cannot be had here. The app names its test
 * devices; with no ad service there is nothing to tell, so the call does nothing.
 */
package com.admob.android.ads;

public class AdManager {

	public static void setTestDevices(String[] devices) {
	}
}
