/*
 * Static entry points that start and stop the message link and send packets through SocketSender.
 */
package com.pelderio.smartvideophone05.utils;

import android.os.Handler;

import com.pelderio.smartvideophone05.threads.KeepAliveThread;
import com.pelderio.smartvideophone05.threads.MsgReceiveThread;

public class HK_Message_Tool {

	/**
	 * Returns 2 without starting anything if the link is already running. Otherwise it sets
	 * sRunning before starting the keep-alive and receive threads, because both loops exit at once
	 * while the flag is false, and returns 1.
	 */
	public static int mStartMsgFun(String mIp, int mPort, String payload,Handler handler) {
		if (MsgReceiveThread.sRunning) {
			return 2;
		}
		MsgReceiveThread.sRunning = true;
		Thread tmpT = new Thread(new KeepAliveThread(payload));
		tmpT.start();
		tmpT = new Thread(new MsgReceiveThread(handler, mIp, mPort, payload));
		tmpT.start();	
		return 1;
	}
 

	public static void mStopMsgFun(){
		// The flag is cleared before closeSocket, so loops that wake afterwards stop instead of
		// reconnecting.
		MsgReceiveThread.sRunning=false;
		SocketSender.getInstance().closeSocket();
	}
 
	/**
	 * 功能说明：发送数据请求
	 * @param payload
	 * @return
	 */
	public static boolean mSendMsgPkg(byte[] payload){
		return SocketSender.getInstance().sendBytes(payload);
	}
	
	
	/**
	 * 功能说明：发送数据请求
	 * @param type 
	 * @param payload
	 * @return
	 */
	public static boolean mSendMsgPkg(byte type,String payload){
		return SocketSender.getInstance().sendPacket(type,payload);
	}
	
}
