/*
 * Keeps a TCP link to the given host open and turns its byte stream into Handler messages. While
 * the shared sRunning flag is set, run connects whenever SocketSender holds no socket, writes a
 * type 11 packet carrying the payload and publishes the socket through SocketSender. It then loops
 * reading a 7-byte header and the body whose length that header gives. Each body is decoded as
 * GB2312 and posted through the static sSender. Every connect, read or write failure clears the
 * shared socket and pauses in releaseSocket, and the outer loop then reconnects.
 */
package com.pelderio.smartvideophone05.threads;

import android.content.Context;
import android.os.Handler;

import com.pelderio.smartvideophone05.handler.HandlerSender;
import com.pelderio.smartvideophone05.utils.ConnectionHelper;
import com.pelderio.smartvideophone05.utils.LogUtil;
import com.pelderio.smartvideophone05.utils.SocketSender;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class MsgReceiveThread extends Thread {
    private Socket mSocket = null;
    private String mIp = null;
    private int mPort = 0;
    private String mPayload;
    private DataInputStream mInput = null;
    /**
     * The packet type, index and body length are all taken from these 7 bytes by SocketSender
     * helpers.
     */
    private byte[] mHead = new byte[7];
    private byte[] mBuffer = new byte[1024];
    /**
     * Collects one packet body across several reads and is reset before each body, so bytes never
     * carry over between packets.
     */
    private ByteArrayOutputStream mDataBuffer = new ByteArrayOutputStream();
    private String mTag = getClass().getSimpleName() + getId();
    private String mData;
    private int mMsgFamily = 11;
    /**
     * This field is static, so creating another thread or calling setSender or setHandler
     * redirects the messages of every receive thread to the new Handler.
     */
    private static HandlerSender sSender = null;
    /**
     * This loop, KeepAliveThread and releaseSocket all stop at their next check once the flag
     * turns false. It is volatile so a change made on another thread is seen.
     */
    public static volatile boolean sRunning = false;
    public static Context sContext;

    public MsgReceiveThread(Handler handler, String mIp, int mPort, String payload) {
        super();
        sSender = new HandlerSender(handler);
        this.mIp = mIp;
        this.mPort = mPort;
        this.mPayload = payload;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void setSender(Handler handler) {
        sSender = new HandlerSender(handler);

    }

    public void setHandler(Handler handler) {
        sSender = new HandlerSender(handler);
    }

    @Override
    public void run() {
        LogUtil.getInstance().logInfo(mTag, "Thread Start");
        while (sRunning) {
            mSocket = SocketSender.getSocket();
            int remoteLen;
            if (mSocket == null) {
                    LogUtil.getInstance().logInfo(mTag, "Connect msg ip : " + mIp + " port:" + mPort);
                    mSocket = ConnectionHelper.getInstance().connectWithTimeout(mIp, mPort, 8000, 18000);
                    if (mSocket != null) {
                        try {
                            DataOutputStream tmpOS = new DataOutputStream(mSocket.getOutputStream());
                            // The type 11 packet is written before setSocket publishes the socket,
                            // so KeepAliveThread, which sends only while SocketSender returns a
                            // socket, does not send on this link ahead of it.
                            tmpOS.write(SocketSender.getInstance().buildPacket((byte) 11, mPayload));
                            tmpOS.flush();
                        } catch (IOException e1) {
                            LogUtil.getInstance().logInfo(mTag, "IO Error:" + e1.toString());
                            e1.printStackTrace();
                            releaseSocket();
                            continue;
                        }
                        SocketSender.setSocket(mSocket);
                    } else {
                        LogUtil.getInstance().logInfo(mTag, "Connect MSG IP : " + mIp + " Port:" + mPort + "  failed");
                        releaseSocket();
                        continue;
                    }
            }
            LogUtil.getInstance().logInfo(mTag, "Set Msg Socket ");

            try {
                mInput = new DataInputStream(mSocket.getInputStream());
            } catch (IOException e) {
                LogUtil.getInstance().logInfo(mTag, "IO Error:" + e.toString());
                e.printStackTrace();
                releaseSocket();
                continue;
            }
            while (sRunning) {
                // 读取7字节包头
                int headReadLen = 0;
                // read may return fewer bytes than asked, so the loop asks for the rest at offset
                // headReadLen until all 7 arrive. An IOException is treated like end of stream
                // (-1).
                int remainedLen = mHead.length;
                remoteLen = -1;
                while (sRunning && remainedLen > 0) {
                    try {
                        remoteLen = mInput.read(mHead, headReadLen, remainedLen);
                    } catch (IOException e) {
                        e.printStackTrace();
                        remoteLen = -1;
                        LogUtil.getInstance().logInfo(mTag, "Head IO Error:" + e.toString());
                    }
                    if (remoteLen == -1) {
                        break;
                    }

                    headReadLen += remoteLen;
                    remainedLen -= remoteLen;
                }
                // End of stream or an error leaves the inner loop for the outer one, which
                // reconnects because releaseSocket has cleared the shared socket.
                if (remoteLen == -1) {
                    releaseSocket();
                    LogUtil.getInstance().logInfo(mTag, "Head IO Error -1 ");
                    break;
                }

                int type = SocketSender.getInstance().getFirstByte(mHead);

                int index = SocketSender.getInstance().readIntAfterHeader(mHead);

                int dataLen = SocketSender.getInstance().getDataLength(mHead);
                remainedLen = dataLen;
                remoteLen = 0;
                mDataBuffer.reset();

                while (sRunning && remainedLen > 0) {
                    // Reads at most what is left of this body, so no bytes of the next packet are
                    // pulled in. For example, a 2500-byte body takes reads of up to 1024, then
                    // 1024, then exactly the last 452.
                    if (remainedLen <= mBuffer.length) {
                        try {
                            remoteLen = mInput.read(mBuffer, 0, remainedLen);
                        } catch (IOException e) {
                            e.printStackTrace();

                            remoteLen = -1;
                            LogUtil.getInstance().logInfo(mTag, "Data IO Error:" + e.toString());
                        }
                        if (remoteLen == -1)
                            break;

                        remainedLen -= remoteLen;

                        mDataBuffer.write(mBuffer, 0, remoteLen);

                    } else {
                        try {
                            remoteLen = mInput.read(mBuffer);
                        } catch (IOException e) {
                            e.printStackTrace();
                            remoteLen = -1;
                        }
                        if (remoteLen == -1)
                            break;

                        remainedLen -= remoteLen;

                        mDataBuffer.write(mBuffer, 0, remoteLen);
                    }
                }
                if (remoteLen == -1) {
                    LogUtil.getInstance().logInfo(mTag, "Data IO Error -1 ");
                    releaseSocket();
                    break;
                }

                // If the flag dropped during a read, the partly read packet is not dispatched.
                if (!sRunning) {
                    LogUtil.getInstance().logInfo(mTag, "Exit thead with false flag");
                    break;
                }
                // A body of length 0 leaves mData null, so the handler receives a null obj.
                mData = null;
                if (mDataBuffer.size() > 0) {
                    try {
                        mData = new String(mDataBuffer.toByteArray(), "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                mDataBuffer.reset();
                dispatchMessage(type, index, mData);
            }


        }
        // Reached only after sRunning turns false. It clears the shared socket so a later start
        // connects afresh.
        SocketSender.setSocket(null);

        LogUtil.getInstance().logInfo(mTag, "Finish");
    }

    /**
     * Clears the shared socket reference, then sleeps in 100 ms steps, 15 at most (1.5 s), which
     * spaces out reconnect attempts. The wait ends early once sRunning turns false.
     */
    public void releaseSocket() {
        LogUtil.getInstance().logInfo(mTag, "Release the Socket");
        SocketSender.setSocket(null);
        int mCount = 0;
        while (sRunning) {
            mCount++;
            if (mCount > 15)
                break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts family 11 as arg1, the packet type as arg2 and the index as what, matching the case 11
     * branch of HK_UI_MainMsgHandler.
     */
    public void dispatchMessage(int type, int index, String data) {
        sSender.sendMessageWithWhatObj(mMsgFamily, type, index, data);
    }
}
