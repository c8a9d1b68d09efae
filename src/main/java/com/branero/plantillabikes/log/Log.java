/*
 * Forwards debug messages to Android's logcat under the given tag.
 */
package com.branero.plantillabikes.log;

public class Log {
	public static void d(String DEBUG_TAG,String msg){
		android.util.Log.d(DEBUG_TAG,msg);
	}
}
