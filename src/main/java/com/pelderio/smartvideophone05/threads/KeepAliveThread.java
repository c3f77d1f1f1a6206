package com.pelderio.smartvideophone05.threads;

import com.pelderio.smartvideophone05.utils.SocketSender;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Sends a type 9 packet over the shared socket about every 6.4 s (8 x 800 ms) while the receive
 * loop's running flag is set.
 */
public class KeepAliveThread extends Thread {
	private Socket mSocket = null;
	private String mMessage;
	public KeepAliveThread(String message){
		mMessage = message;
	}
	@Override
	public void run() {
		while(MsgReceiveThread.sRunning){
			// Reads the socket each round, so it follows reconnects made by the receive thread;
			// while disconnected it only waits.
			mSocket = SocketSender.getSocket();
			if(mSocket != null){
				try{
					DataOutputStream tmpOS = new DataOutputStream(mSocket.getOutputStream());
					tmpOS.write(SocketSender.getInstance().buildPacket((byte) 9,mMessage));
					tmpOS.flush();
				}catch (IOException e1) {
					e1.printStackTrace();
				}  
			}	
			//8次 x 800ms
			int mCount = 0;
			while(MsgReceiveThread.sRunning){
				mCount++;
				if(mCount > 8)
					break;
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
