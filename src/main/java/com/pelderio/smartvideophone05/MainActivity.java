/*
 * Starts the app's messaging against the server address, port and login text held in string
 * resources, and shows every message the handler routes as one appended line of text. onCreate
 * gives the shared ConnectionHelper and MsgReceiveThread this activity as context before starting,
 * because the resource lookups go through the helper. The handler subclass turns each callback
 * into a line on the screen, and onDestroy stops the messaging.
 */
package com.pelderio.smartvideophone05;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelderio.smartvideophone05.handler.HK_UI_MainMsgHandler;
import com.pelderio.smartvideophone05.threads.MsgReceiveThread;
import com.pelderio.smartvideophone05.utils.ConnectionHelper;
import com.pelderio.smartvideophone05.utils.HK_Message_Tool;
import com.pelderio.smartvideophone05.utils.LogUtil;

/**
 * Starts the messaging threads against the configured server and shows each routed packet as
 * one line.
 */
public class MainActivity extends Activity {
	/**
	 * Set in onCreate before messaging starts, so every callback that appends to it finds it set.
	 */
	private TextView mMsgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mMsgView = findViewById(R.id.msg_text);
		LogUtil.getInstance().enable();
		ConnectionHelper helper = ConnectionHelper.getInstance();
		// Must come before the getStringResource calls below: without a context the helper returns
		// the text "null", and Integer.parseInt("null") would throw.
		helper.setContext(this);
		MsgReceiveThread.setContext(this);
		// The port resource must hold a decimal number, or parseInt throws before any thread
		// starts.
		HK_Message_Tool.mStartMsgFun(helper.getStringResource(R.string.server_ip),
				Integer.parseInt(helper.getStringResource(R.string.server_port)),
				helper.getStringResource(R.string.login_text), new MainMsgHandler());
	}

	@Override
	protected void onDestroy() {
		// Called before super.onDestroy so the messaging threads end and the server connection
		// closes when the activity goes away.
		HK_Message_Tool.mStopMsgFun();
		super.onDestroy();
	}

	private class MainMsgHandler extends HK_UI_MainMsgHandler {
		/**
		 * Builds lines such as "mParaStartVideo type:21 index:1 body:...". An empty body arrives
		 * as null and shows as body:null, as the activity tests expect.
		 */
		private void show(String callback, int subType, int index, String pack) {
			mMsgView.append(callback + " type:" + subType + " index:" + index + " body:" + pack + "\n");
		}

		@Override
		public void mParaKeepAlive(int subType, int index, String pack) {
			show("mParaKeepAlive", subType, index, pack);
		}

		@Override
		public void mParaStartVideo(int subType, int index, String pack) {
			show("mParaStartVideo", subType, index, pack);
		}

		@Override
		public void mParaStartAudio(int subType, int index, String pack) {
			show("mParaStartAudio", subType, index, pack);
		}

		@Override
		public void mParaStopVideo(int subType, int index, String pack) {
			show("mParaStopVideo", subType, index, pack);
		}

		@Override
		public void mParaStopAudio(int subType, int index, String pack) {
			show("mParaStopAudio", subType, index, pack);
		}

		@Override
		public void mParaGps(int subType, int index, String pack) {
			show("mParaGps", subType, index, pack);
		}

		@Override
		public void mParaTranferMsgByAudio(int subType, int index, String pack) {
			show("mParaTranferMsgByAudio", subType, index, pack);
		}

		@Override
		public void mParaUserLog(int subType, int index, String pack) {
			show("mParaUserLog", subType, index, pack);
		}

		@Override
		public void mParaXml(int subType, int index, String pack) {
			show("mParaXml", subType, index, pack);
		}

		@Override
		public void mParaTranferMsgByDev(int subType, int index, String pack) {
			show("mParaTranferMsgByDev", subType, index, pack);
		}

		@Override
		public void mParaOtherMsgInfo(int subType, int index, String pack) {
			show("mParaOtherMsgInfo", subType, index, pack);
		}
	}
}
