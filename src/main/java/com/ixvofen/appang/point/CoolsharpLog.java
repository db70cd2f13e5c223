/*
 * Sends log text to Android's Log under a single tag. The two-argument writeLog picks the level
 * from LogType, while the one-argument form outputs nothing.
 */
package com.ixvofen.appang.point;

import android.util.Log;

/**
 * 
 * Log System
 *
 */
public class CoolsharpLog {
	
	private static final String TAG = "coolsharp";
	
	public enum LogType{
		V,
		D,
		I,
		W,
		E
	}
	
	// plain log output is disabled
	public static void writeLog(String sLog){
	}
	
	public static void writeLog(LogType logType, String sLog){
		switch(logType){
			case V:Log.v(TAG, sLog);break;
			case D:Log.d(TAG, sLog);break;
			case E:Log.e(TAG, sLog);break;
			case I:Log.i(TAG, sLog);break;
			case W:Log.w(TAG, sLog);break;
		}
	}
}
