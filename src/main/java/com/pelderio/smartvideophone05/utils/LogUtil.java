/*
 * Singleton logger that works only while the static sEnabled flag is set. It then writes each line
 * to logcat and appends it to the day's log file through FileUtil.writeLog.
 */
package com.pelderio.smartvideophone05.utils;

import android.util.Log;

public class LogUtil {
	private static LogUtil sInstance = null;
	/**
	 * Starts false, so nothing is logged until enable or setEnabled(true) is called.
	 */
	private static boolean sEnabled = false;
	public static synchronized LogUtil getInstance() {
		if (sInstance == null){
			sInstance = new LogUtil();
			Log.i("HK_LOG", "getInstance");
		}
		return sInstance;
	}

	public void enable(){
		sEnabled = true;
	}
	public boolean isEnabled(){
		return sEnabled;
	}
	public void setEnabled(boolean enabled){
		sEnabled = enabled;
	}
	public void disable(){
		sEnabled = false;
	}


	public void logInfo(String tag, String info){
		if(!sEnabled)
			return;
		Log.i(tag, info);
		FileUtil.getInstance().writeLog(tag+"--"+info);
	}

	public void logError(String tag, String info){
		if(!sEnabled)
			return;
		Log.e(tag, info);
		FileUtil.getInstance().writeLog(tag + "--Error:" + info);
	}

	/**
	 * Works like logInfo, but writes to the file only when write is true.
	 */
	public void logInfoOptional(String tag, String info, boolean write){
		if(!sEnabled)
			return;
		Log.i(tag, info);
		if(write)
			FileUtil.getInstance().writeLog(tag+"--"+info);
	}



}
