/*
 * Checks that HandlerSender posts messages whose arg1, arg2, what and obj match its arguments, and
 * that delayed messages run only once the clock passes their delay. It also checks that nothing is
 * sent while the sender has no handler. Last, it checks that HK_UI_MainMsgHandler routes messages
 * with arg1 11 to one callback per arg2 type, while other arg1 values reach none.
 */
package com.pelderio.smartvideophone05.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandlerTest {

    /**
     * Bound to the main looper, so its messages run only when the test idles that looper.
     */
    private static class Recorder extends Handler {
        final List<String> got = new ArrayList<>();

        Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Records arg1/arg2/what/obj, so sendMessageWithWhatObj(11, 21, 7, "body") gives
            // "11/21/7/body".
            got.add(msg.arg1 + "/" + msg.arg2 + "/" + msg.what + "/" + msg.obj);
        }
    }

    /** Test subclass: names the callback that a packet reached. */
    private static class Routes extends HK_UI_MainMsgHandler {
        final List<String> got = new ArrayList<>();

        private void hit(String name, int subType, int index, String pack) {
            // Records name:subType:index:pack; the router passes arg2 as subType and what as
            // index.
            got.add(name + ":" + subType + ":" + index + ":" + pack);
        }

        @Override public void mParaKeepAlive(int t, int i, String p) { hit("KeepAlive", t, i, p); }
        @Override public void mParaStartVideo(int t, int i, String p) { hit("StartVideo", t, i, p); }
        @Override public void mParaStartAudio(int t, int i, String p) { hit("StartAudio", t, i, p); }
        @Override public void mParaStopVideo(int t, int i, String p) { hit("StopVideo", t, i, p); }
        @Override public void mParaStopAudio(int t, int i, String p) { hit("StopAudio", t, i, p); }
        @Override public void mParaGps(int t, int i, String p) { hit("Gps", t, i, p); }
        @Override public void mParaTranferMsgByAudio(int t, int i, String p) { hit("ByAudio", t, i, p); }
        @Override public void mParaUserLog(int t, int i, String p) { hit("UserLog", t, i, p); }
        @Override public void mParaXml(int t, int i, String p) { hit("Xml", t, i, p); }
        @Override public void mParaTranferMsgByDev(int t, int i, String p) { hit("ByDev", t, i, p); }
        @Override public void mParaOtherMsgInfo(int t, int i, String p) { hit("Other", t, i, p); }
    }

    @Test
    public void sentAndDelayedMessagesArriveWithTheirFields() {
        Recorder recorder = new Recorder();
        HandlerSender sender = new HandlerSender(recorder);
        sender.sendMessageWithWhatObj(11, 21, 7, "body");
        // sendMessage leaves what at 0 and obj null.
        sender.sendMessage(1, 2);
        // idle runs only messages that are due, so this one appears third, and only after idleFor
        // moves the clock by 1000 ms.
        sender.sendMessageToWithObjDelayed(recorder, 3, 4, "later", 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("11/21/7/body", "1/2/0/null"), recorder.got);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("3/4/0/later", recorder.got.get(2));
    }

    @Test
    public void nothingIsSentWithoutHandler() {
        Recorder recorder = new Recorder();
        HandlerSender sender = new HandlerSender();
        sender.sendMessageWithWhatObj(11, 21, 7, "body");
        sender.sendMessageTo(null, 1, 2);
        sender.sendMessageToDelayed(null, 1, 2, 10);
        sender.setHandler(recorder);
        // Setting null after a handler clears it again, so the later send reaches nothing.
        sender.setHandler(null);
        sender.sendMessageWithObj(1, 2, "x");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(recorder.got.isEmpty());
    }

    @Test
    public void familyElevenRoutesEachTypeAndOtherFamiliesAreDropped() {
        Routes routes = new Routes();
        HandlerSender sender = new HandlerSender(routes);
        // Each type maps to one callback: 9 keep-alive, 21 start video, 2 start audio, 22 stop
        // video, 23 stop audio, 11 user log, 30 XML, 5 GPS, 13 by audio and 26 by device. 99
        // stands for any other type and carries a null body through.
        int[] types = {9, 21, 2, 22, 23, 11, 30, 5, 13, 26, 99};
        for (int type : types) {
            sender.sendMessageWithWhatObj(11, type, 4, type == 99 ? null : "p" + type);
        }
        // arg1 12 is another family, so it reaches no callback.
        sender.sendMessageWithWhatObj(12, 21, 4, "dropped");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("KeepAlive:9:4:p9", "StartVideo:21:4:p21", "StartAudio:2:4:p2",
                "StopVideo:22:4:p22", "StopAudio:23:4:p23", "UserLog:11:4:p11", "Xml:30:4:p30",
                "Gps:5:4:p5", "ByAudio:13:4:p13", "ByDev:26:4:p26", "Other:99:4:null"), routes.got);
    }
}
