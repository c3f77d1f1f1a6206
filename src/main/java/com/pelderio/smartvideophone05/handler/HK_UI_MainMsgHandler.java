package com.pelderio.smartvideophone05.handler;

import android.os.Handler;
import android.os.Message;

import com.pelderio.smartvideophone05.utils.LogUtil;

/**
 * Base handler for messages from the receive thread: arg1 is the message family, arg2 the packet
 * type, what the index read after the header, obj the decoded body text.
 */
public abstract class HK_UI_MainMsgHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only family 11 is routed on; any other arg1 is silently dropped, so messages sent to
		// this handler from elsewhere must not reuse 11 unless they carry a String obj.
		int family = msg.arg1;
		int subType = msg.arg2;
		// The index that the receive thread reads after the packet type.
		int index = msg.what;
		Object pack = msg.obj;  
		switch(family){
		case 11:
			// The cast assumes obj is a String or null; a non-String obj would throw
			// ClassCastException on the UI thread.
			mParaMsg(subType,index,(String)pack);
			break;
		default:
			break;
			}		
          
	} 
	
	
	/**
	 * Routes by packet type to one abstract callback; pack may be null when the packet had an
	 * empty body, so every override must tolerate null.
	 */
	public void mParaMsg(int subType, int index, String pack){
		switch (subType) {
		case 9://保持连接
			mParaKeepAlive(subType, index, pack);
			break;
		case 21://开始视频
			mParaStartVideo(subType, index, pack);
			break;
		case 2://开始音频
			mParaStartAudio(subType, index, pack);
			break;
		case 22://结束视频
			mParaStopVideo(subType, index, pack);
			break;
		case 23://结束音频
			mParaStopAudio(subType, index, pack);
			break;
		case 11://用户登录
			mParaUserLog(subType, index, pack);
			break;

		case 30://XML转发和应答
			mParaXml(subType, index, pack);
			break;	
		case 5://上传GPS
				mParaGps(subType, index, pack);
				break;		
		case 13://数据包转发请求-配对包
			mParaTranferMsgByAudio(subType, index, pack);
			LogUtil.getInstance().logInfo("mParaMsg", "TYPE:"+subType+"-数据包转发请求-配对包--" + pack);
			break;
		case 26://自定义数据包
			mParaTranferMsgByDev(subType, index, pack);
			break;
		default:
			// Any type not listed lands here, so adding a new type means adding a case above or
			// handling it in this callback.
			mParaOtherMsgInfo(subType, index, pack);
			LogUtil.getInstance().logInfo("mParaMsg", "dufalut TYPE:"+subType+"--default---" + pack);
			break;
		}
	}


	/**
	 * 功能说明：保持连接
	 * @param subType
	 * @param index
	 * @param pack
	 */
	public abstract void mParaKeepAlive(int subType, int index, String pack);

	/**
	 * 功能说明：开始视频
	 * @param subType
	 * @param index
	 * @param pack
	 */
	public abstract void mParaStartVideo(int subType, int index, String pack);

	/**
	 * 功能说明：开始音频
	 * @param subType
	 * @param index
	 * @param pack
	 */
	public abstract void mParaStartAudio(int subType, int index, String pack);

	/**
	 * 功能说明：结束视频
	 * @param subType
	 * @param index
	 * @param pack
	 */
	public abstract void mParaStopVideo(int subType, int index, String pack);

	/**
	 * 功能说明：结束音频
	 * @param subType
	 * @param index
	 * @param pack
	 */
	public abstract void mParaStopAudio(int subType, int index, String pack);
	/**
	 * 功能说明：上传GPS
	 * @param subType
	 * @param index
	 * @param pack
	 */
	public abstract void mParaGps(int subType, int index, String pack);

	/**
	 * 功能说明：数据包转发请求-配对
	 * @param subType
	 * @param index
	 * @param pack
	 */
	public abstract void mParaTranferMsgByAudio(int subType, int index, String pack);

	/**
	 * 功能说明：全局-用户登录
	 * @param subType
	 * @param index
	 * @param pack
	 */
	public abstract void mParaUserLog(int subType, int index, String pack);

	/**
	 * 功能说明：XML 转发应答
	 * @param subType
	 * @param index
	 * @param pack
	 */
	public abstract void mParaXml(int subType, int index, String pack);


	/**
	 * 功能说明：自定义数据结构包 Type=26
	 * @param subType
	 * @param index
	 * @param pack
	 */
	public abstract void mParaTranferMsgByDev(int subType, int index, String pack);

	/**
	 * 功能说明：其他消息
	 * @param subType
	 * @param index
	 * @param pack
	 */
	public abstract void mParaOtherMsgInfo(int subType, int index, String pack);

}
