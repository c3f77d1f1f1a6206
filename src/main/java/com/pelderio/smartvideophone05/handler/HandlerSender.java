/*
 * Wraps an Android Handler so callers can queue a Message by passing its fields as plain ints and
 * an optional object. Methods without a Handler parameter post to the stored mHandler, which is
 * set by the constructor or setHandler. The To variants post to the Handler passed in. Every send
 * method returns quietly, without queuing, when its target Handler is null.
 */
package com.pelderio.smartvideophone05.handler;

import android.os.Handler;
import android.os.Message;

import com.pelderio.smartvideophone05.utils.LogUtil;

public class HandlerSender {

	/**
	 * Stays null with the no-argument constructor until setHandler is called, and until then the
	 * non-To send methods do nothing.
	 */
	private Handler mHandler = null;

	public HandlerSender(){
 
	}

	public HandlerSender(Handler mHandler) {
		this.mHandler = mHandler;
	}
 
	/**
	 * 功能说明：设置Handler
	 * @param handler
	 */
	public void setHandler(Handler handler){
		mHandler = handler;
	}


	public void sendMessage(int arg1,int arg2){
		if (mHandler==null){
			return;
		}
		Message message =  new Message();
		message.arg1=arg1;
		message.arg2=arg2;
		this.mHandler.sendMessage(message);
	}

	public void sendMessageWithWhat(int arg1,int arg2,int what){
		if (mHandler==null){
			return;
		}
		Message message =  new Message();
		message.arg1=arg1;
		message.arg2=arg2;
		message.what=what;
		this.mHandler.sendMessage(message);
	}


	/**
	 * MsgReceiveThread.dispatchMessage calls this with the family in arg1, the packet type in
	 * arg2, the index in what and the decoded text in obj, the layout
	 * HK_UI_MainMsgHandler.handleMessage unpacks. The first log line is written on every call, the
	 * second only when mHandler was non-null and the message was passed on.
	 */
	public void sendMessageWithWhatObj(int arg1,int arg2,int what,Object obj){
		LogUtil.getInstance().logInfo("HK_Handler", "send data");
		 
		if (mHandler==null){
			return;
		}
		Message message =  new Message();
		message.arg1=arg1;
		message.arg2=arg2;
		message.what=what;
		message.obj = obj;
		this.mHandler.sendMessage(message);
		LogUtil.getInstance().logInfo("HK_Handler", "not null send data");
	}
	
	
	public void sendMessageWithObj(int arg1,int arg2,Object obj){
		if (mHandler==null){
			return;
		}
		Message message =  new Message();
		message.arg1=arg1;
		message.arg2=arg2;
		message.obj = obj;
		this.mHandler.sendMessage(message);
	}

	
	
	//自定义Handler发送消息
	public void sendMessageTo(Handler tmpHandler, int arg1,int arg2){
		if (tmpHandler==null){
			return;
		}
		Message message =  new Message();
		message.arg1=arg1;
		message.arg2=arg2;
		tmpHandler.sendMessage(message);
	}
	
	//自定义Handler发送消息
	public void sendMessageToWithWhat(Handler tmpHandler, int arg1,int arg2,int what){
		if (tmpHandler==null){
			return;
		}
		Message message =  new Message();
		message.arg1=arg1;
		message.arg2=arg2;
		message.what=what;
		tmpHandler.sendMessage(message);
	}
	
	//自定义Handler发送消息
		public void sendMessageToWithObj(Handler tmpHandler, int arg1,int arg2,Object pack){
			if (tmpHandler==null){
				return;
			}
			Message message =  new Message();
			message.arg1=arg1;
			message.arg2=arg2;
			message.obj=pack;
			tmpHandler.sendMessage(message);
		}
	
	//自定义Handler发送延时消息
		public void sendMessageToWithObjDelayed(Handler tmpHandler, int arg1,int arg2,Object pack,long time){
			if (tmpHandler==null){
				return;
			}
			Message message =  new Message();
			message.arg1=arg1;
			message.arg2=arg2;
			message.obj = pack;
			tmpHandler.sendMessageDelayed(message,time);
		}
	
	//自定义延时发送Handler
	public void sendMessageToDelayed(Handler tmpHandler, int arg1,int arg2,long time){
		if (tmpHandler==null){
			return;
		}
		Message message =  new Message();
		message.arg1=arg1;
		message.arg2=arg2;
		tmpHandler.sendMessageDelayed(message,time);
	}

}
