/*
 * Keeps one framed, encrypted TCP session to a trade server and turns the server's replies into
 * Android Handler messages. ConnectThread picks an address list and connects through
 * SocketConnector. It then hands the channel to a NetSendThread and starts the key exchange.
 * Request methods build TradeResponse or RecordTable payloads, and sendRequest frames and encrypts
 * them into the thread's send buffer. NetSendThread writes pending bytes, gathers what it reads
 * and calls parseResponse once per complete frame. When mbDecodeRet is set it posts
 * what=mnResponseWhat, arg1=mnRet, obj=mMsgData; those fields, the session key, the session id and
 * sequence, and the sequence map are shared by the caller, the connect thread and the network
 * thread.
 */
package obnonia.qlmobile.trade.connection;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.LzwCodec;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.net.ByteUtils;
import obnonia.qlmobile.net.FrameHeader;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.net.ProtocolCodec;
import obnonia.qlmobile.net.SocketConnection;
import obnonia.qlmobile.net.SocketConnector;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;

/**
 * Handler codes posted here: 200 for a decoded reply, 201 for a reply with the error flag, 202
 * from the lock timer, 203 from the request timeout, and 204 for a failed connect or a lost or
 * undecodable connection. Set the handler before connect(), because the connect-failure path calls
 * it directly.
 */
public class TradeClient {
	/**
	 * Set when the reply to mLastCommand arrives or when parsing gives up on a frame. The 30 s
	 * timeout task posts 203 only while this is still false, and sendRequest clears it for each
	 * new request.
	 */
	private boolean mProceeded = false;
	private boolean m_bDs = false;
	private boolean m_bSend = false;
	private boolean m_bReceive = false;

	/**
	 * Child type of the latest request. It also travels as arg1 of the timeout message.
	 */
	private int mLastCommand = 0;
	/**
	 * Null until the first connect. After closeConnect nulls it, sendData returns 0 and
	 * isConnected returns false.
	 */
	NetSendThread mNetThread;
	/**
	 * 0 means no session yet. parseResponse adopts the id of the first frame and rejects later
	 * frames that carry another id with -10; closeNetThread resets it to 0.
	 */
	public int mSessionId;
	/**
	 * Incremented once per sendRequest before framing, so the first request after a reset carries
	 * 1. closeNetThread resets it.
	 */
	public int mRequestSeq;
	/**
	 * Static, so every TradeClient shares it; startHeartbeat creates it only while it is null.
	 */
	public static  Timer mHeartTimer;
	private Timer mSendTimer;
	/**
	 * Replaced on each startLockTimer call; closeConnect cancels it.
	 */
	private Timer mLockTimer;
	private Timer mTimeoutTimer;
	private Timer mPingTimer;
	

    /**
     * Outputs of a single parseResponse call, read straight after it by NetSendThread. They hold
     * the message what (200 or 201), arg1 (the child type), obj, and whether to post at all. The
     * read loop sets mbDecodeRet to false before each call.
     */
    private int mnRet;
    private int mnResponseWhat;
    private Object mMsgData;
    private boolean mbDecodeRet;
    /**
     * Collects the payloads of a multi-packet reply. It is recreated when packet index 0 arrives
     * and decoded once the last index arrives.
     */
    private ByteArrayOutputStream m_PacBuf;
    Handler handler;
    /**
     * 16 key bytes plus a zero at index 16. exchangeKey seeds it from CryptoUtil.INIT_KEY and
     * rekeys it, and handleKeyResponse rekeys it again. It encrypts requests and decrypts replies,
     * except the 144/20 and 144/21 pair.
     */
    private byte[] m_EncodeKey;
    QLMobile app;
    
    LzwCodec m_CompressUtil = new LzwCodec();
    /**
     * A single 8100-byte direct buffer that NetSendThread uses for both writing and reading; each
     * use starts with clear().
     */
    ByteBuffer m_byteBuf;
    private String[] m_serverNames;
    private int m_nCurNameIndex;
    /**
     * Up to ten entries; m_serverNum counts the valid ones starting from index 0.
     */
    private String[] m_serverAddresses;
    private int m_serverNum;
    
    /**
     * Maps a request's child type to the low 14 bits of the sequence it was sent with. Only the
     * latest request per child type is kept, so an earlier reply of the same type then fails
     * checkRequestCode.
     */
    public Map<Integer,Integer> m_requestSeqMap;
    // the trade server the connection went to (host:port), sent in the login requests
    private String serverAddress;
    // files/trade_server.ini, which the server sends as 146/17; its version goes in the login
    private ConfigFile serverConfig = new ConfigFile();

	/**
	 * trade_server.ini is loaded at construction, so buildLoginRequest can send its version before
	 * any account-info reply reloads it.
	 */
	public TradeClient(QLMobile parent) {
		app = parent;
		m_requestSeqMap = new HashMap<Integer, Integer>();
		m_EncodeKey = new byte[17];
		m_byteBuf = ByteBuffer.allocateDirect(8100);
		
		m_serverNames = new String[10];
		m_nCurNameIndex = 0;
		m_serverAddresses = new String[10];
		m_serverNum = 0;
		serverConfig.load(serverConfig.getPath(parent.getApplicationContext(), "trade_server.ini"));
	}
	
	/**
	 * Closes the gap at index add by shifting later entries down one place. Example: with 4
	 * entries, removing index 1 moves entries 2 and 3 to 1 and 2 and leaves a count of 3.
	 * Out-of-range indexes are ignored.
	 */
	private void removeServerAdd(int add){
		if(add>=0 && add<m_serverNum){
			for (int i=add+1;i < m_serverNum;i++){
				m_serverAddresses[i-1] = m_serverAddresses[i];
			}
			m_serverNum--;
		}
	}

	/**
	 * Returns at once. The connect, the address choice and the key exchange all run on a new
	 * ConnectThread, and a failure arrives as message 204.
	 */
	public void connect() {

		new ConnectThread().start();
	}
	
	public void setHandler(Handler h) {
		handler = h;
	}

	/**
	 * Closes the socket through the network thread and cancels the send, lock, timeout and ping
	 * timers. The static heartbeat timer is not touched here.
	 */
	public synchronized void closeConnect() {
        Logger.infoWithTag("trade", "closeConnect!");
		if (mNetThread != null) {
			mNetThread.closeNetThread();
			mNetThread = null;
		}
		if (mSendTimer != null)
			mSendTimer.cancel();
		if (mLockTimer != null)
			mLockTimer.cancel();
		if (mTimeoutTimer != null)
			mTimeoutTimer.cancel();
		if (mPingTimer != null)
			mPingTimer.cancel();
	}

	public boolean isConnected() {
		return mNetThread != null && mNetThread.isSocketConnected();
	}
	
	/**
	 * Parses at most one frame from the start of data. It returns the bytes used (16-byte header
	 * plus body) when a frame was handled, and 0 when more bytes are needed or the header check
	 * returned 0. It returns a negative code on errors, which makes NetSendThread drop the
	 * connection. Example: a 100-byte body in a 300-byte buffer returns 116 and leaves 184 bytes
	 * for the next call.
	 */
	protected int parseResponse(byte[] data, int data_size) {
		int pos = 0;
		// Fewer bytes than a header. Returning 0 makes the read loop stop parsing and read again.
		if (data_size < 16) {
			mProceeded = true;
			Logger.errorWithTag("trade", "size < MC_FrameHead_LEN");
			return pos;
		}

		FrameHeader head = new FrameHeader();
		int comRet = ProtocolCodec.parseHeader(data, data_size, head);
		if (comRet < 0) {
			Logger.errorWithTag("trade", "CheckData Error!!! ret = " + comRet);
			mProceeded = true;
			return comRet;
		}

		if (comRet == 0) {
			mProceeded = true;
			Logger.warnWithTag("trade","CheckData: ret==0");
			return comRet;
		}

		// The first frame of a connection fixes the session id, and every later frame must repeat
		// it.
		if (mSessionId == 0) {
			mSessionId = head.sessionId;
		} else {
			if (mSessionId != head.sessionId) {
				Logger.errorWithTag("trade","SessionID Error!!!");
				mProceeded = true;
				return -10;
			}
		}
		// Marks a continuation packet (index above 0 of a multi-packet reply). The 146 children
		// 40, 58, 80 and 90 then use decodeAppend instead of decode.
		int m_package_flag = 0;
		if (head.packetCount > 1 && head.packetIndex > 0) {
			Logger.infoWithTag("trade","Multi-Package!");
			m_package_flag = 1;
		}
		
		byte[] PkgBuffer = null;
		long HeadDataLen = 0;
		int Ret = 0;
		HeadDataLen = head.bodyLength;

		// A body must fit the 8100-byte buffers used below. The check also keeps header plus body
		// inside mReadData's 16200 bytes.
		if (HeadDataLen < 0 || HeadDataLen > 8100) {
			Logger.errorWithTag("trade","head.dataLength out of range: " + HeadDataLen);
			mProceeded = true;
			return -14;
		}
		// The header has arrived but not the whole body. Returning 0 tells the read loop to keep
		// the bytes and wait; mProceeded is left unchanged on this path.
		if (HeadDataLen + 16 > data_size) {
			Logger.warnWithTag("trade","incomplete package, wait for more data");
			return 0;
		}

		// Decrypts the body in place. Replies 144/20 and 144/21 use the fixed CryptoUtil.KEY,
		// matching sendRequest, which does not encrypt those requests with the session key; all
		// others use m_EncodeKey. Ret becomes the payload length that the decoders below use.
		if (head.cryptFlag == 1) {
			byte[]key = null;
			if(head.mainType == 144 && (head.childType == 20 || head.childType == 21))
				key = CryptoUtil.KEY;
			else
			    key = m_EncodeKey;
			
			Ret = CryptoUtil.crypt(data, 16, (int)HeadDataLen,
					data, 16, HeadDataLen, key);
			if(Ret <0){
				
				Logger.errorWithTag("trade","Decrypt Error! " + Ret);
				
				mProceeded = true;
				return Ret;
			}
		} else {
			if (head.cryptFlag != 0) {
				Logger.errorWithTag("trade","head.crypt not support...");
				mProceeded = true;
				return -11;
			}
			// For a plain body, the payload length is the header's body length.
			Ret = (int) HeadDataLen;
		}

		// A fresh 8100-byte buffer for each frame; decompressed output is capped at 8000 bytes.
		byte[] reserveBuffer = new byte[8100];
		int nSize = 8000;

		PkgBuffer = reserveBuffer;

		if (head.zipFlag == 1) {
			// The copy leaves 100 spare bytes after the compressed body before it goes to the
			// decompressor. Ret then becomes the expanded length, and 0 or less is treated as
			// failure (-12).
			byte[] data_use = new byte[(int) HeadDataLen + 100];
			System.arraycopy(data, 16, data_use,
					0, (int) HeadDataLen);

			Ret = m_CompressUtil.decompress(data_use, (int) HeadDataLen, PkgBuffer, nSize);
			if (Ret <= 0) {
				Logger.errorWithTag("trade","ExpandBuf Error!!!");
				mProceeded = true;
				return -12;
			}
		} else {
			if (head.zipFlag != 0) {
				Logger.errorWithTag("trade","head.zip not support...");
				mProceeded = true;
				return -13;
			}
			System.arraycopy(data, 16, PkgBuffer,
					0, (int) HeadDataLen);
		}

		// The server flagged an error. This posts what=201 with arg1=child type and stops the
		// timeout, whichever command it answers.
		if (head.errorFlag == 1) {
			Logger.errorWithTag("trade","head.ErrorFlag == 1 -- M: " + (int) head.mainType + " C: "
					+ (int) head.childType);
			
			mProceeded = true;
			
			// Child 34 sends an empty string as obj; other children send the body decoded as text.
			if (head.childType == 34) {
				mnResponseWhat = 201;
				mMsgData =  "";
				mnRet = head.childType;
			} else {
				mnResponseWhat = 201;
				mMsgData = ValueUtils.decodeString(PkgBuffer, 0, (int) HeadDataLen);
				mnRet = head.childType;
			}
			mbDecodeRet = true;

			// Consumes the frame so the loop can move on to the next one.
			pos = (int) (HeadDataLen + 16);
			return pos;
		}

		// Defaults for a normal reply: what=200, arg1=child type, obj an empty string unless a
		// case below replaces it.
		mMsgData = "";
		mnResponseWhat = 200;
		mnRet = head.childType;

		Logger.warnWithTag("trade","receive -- M: " + (int) head.mainType + " C: "
				+ (int) head.childType);
		// A reply to the last command sent keeps the 30 s timeout task from posting 203.
		if(mnRet ==mLastCommand){
			mProceeded = true;
		}
		// Multi-packet responses are collected in m_PacBuf until the last packet arrives.
		switch (head.mainType) {
		case 0:
			// Main type 0 is consumed without a message.
			mbDecodeRet = false;
			break;
		// Only child 0 is decoded, as a RecordTable. Other children of main type 3 leave
		// mbDecodeRet false, so nothing is posted.
		case 3:
			switch (head.childType) {
			case 0: {
				RecordTable tb = new RecordTable();
				tb.decode(PkgBuffer, 0, Ret);
				
				mMsgData = tb;
				mbDecodeRet = true;
				break;
			}
			default:
				break;
			}
			break;
		// 144 is 0x90, the main type that sendAuthRequest and sendAuthQuery use; both children
		// decode into a TradeResponse.
		case 144:
			switch (head.childType) {
			case 20:
			case 21: {
				TradeResponse resp = new TradeResponse();

				resp.decode(PkgBuffer, 0, Ret);

				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			default:
				break;
			}
			break;
			
		// 146 is 0x92, the main type of every request built in this class except the 144 pair.
		case 146:
			switch (head.childType) {
			case 0:
				// Child 0 answers exchangeKey's request. handleKeyResponse rekeys m_EncodeKey, and
				// the posted message carries an empty string.
				handleKeyResponse(PkgBuffer, Ret);
				mbDecodeRet = true;
				break;
			case 1:
				// Child 1 answers the login requests (0x01). The login and holder info both go to
				// app.session.
				handleAccountInfo(PkgBuffer, Ret);
				mbDecodeRet = true;
				break;
			// Child 2 is decoded without packet assembly, and the result is also stored through
			// app.session.setUserData.
			case 2: {
				// A reply whose sequence does not match the latest request of this child type is
				// dropped without a message.
				if(!checkRequestCode(head.sequence,head.childType)){
					Logger.errorWithTag("trade","decode--->checkRequestCode, needn't decode!");
					break;
				}
				TradeResponse resp = new TradeResponse();
				// The result code is read from payload offset 2 before decoding.
				app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);
				
				resp.decode(PkgBuffer, 0, Ret);
				app.session.setUserData(resp);

				printMdbf(resp);

				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			// This group takes the replies to sendFundQuery (5), sendStockQuery (6),
			// sendAccountCheck (7), sendStatusQuery (8), sendAccountUpdate (0xcd),
			// sendAccountVerify (0xcf), sendAccountQuery (0xd2) and sendNoticeRequest (0xd3).
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 19:
			case 21:
			case 36:
			case 44:
			case 82:
			case 83:
			case 93:
			case 160:
			case 161:
			case 162:
			case 163:
			case 164:
			case 165:
			case 166:
			case 167:
			case 200:
			case 201:
			case 205:
			case 207:
			case 210:
			case 211:
			{
				if(!checkRequestCode(head.sequence,head.childType)){
					Logger.errorWithTag("trade","decode--->checkRequestCode, needn't decode!");
					break;
				}
				// Multi-packet pattern used by this and several cases below. Index 0 starts a new
				// m_PacBuf, every packet is appended, and only the packet with index count-1
				// decodes and posts. For a 3-packet reply, indices 0 and 1 post nothing and index
				// 2 decodes the joined bytes; tradeResultCode comes from that last packet only.
				if (head.packetCount > 1) {
					if (head.packetIndex == 0) {
						m_PacBuf = new ByteArrayOutputStream();
					}
					if (m_PacBuf != null)
						m_PacBuf.write(PkgBuffer, 0, Ret);
				}

				// A single-packet reply has count 1 and index 0, so it decodes straight from
				// PkgBuffer.
				if (head.packetIndex + 1 == head.packetCount) {

					TradeResponse resp = new TradeResponse();

					app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);

					if (head.packetCount == 1) {
						resp.decode(PkgBuffer, 0, Ret);
					} else if (m_PacBuf != null) {
						resp.decode(m_PacBuf.toByteArray(), 0,
								m_PacBuf.toByteArray().length);
					}

					printMdbf(resp);

					mMsgData = resp;
					mbDecodeRet = true;
				}

				break;
			}
			// Same pattern as above; the decoded result is also stored through
			// app.session.setQueryData.
			case 10:
			{
				if(!checkRequestCode(head.sequence,head.childType)){
					Logger.errorWithTag("trade","decode--->checkRequestCode, needn't decode!");
					break;
				}
				if (head.packetCount > 1) {
					if (head.packetIndex == 0) {
						m_PacBuf = new ByteArrayOutputStream();
					}
					if (m_PacBuf != null)
						m_PacBuf.write(PkgBuffer, 0, Ret);
				}

				if (head.packetIndex + 1 == head.packetCount) {

					TradeResponse resp = new TradeResponse();

					app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);

					if (head.packetCount == 1) {
						resp.decode(PkgBuffer, 0, Ret);
					} else if (m_PacBuf != null) {
						resp.decode(m_PacBuf.toByteArray(), 0,
								m_PacBuf.toByteArray().length);
					}

					printMdbf(resp);
					app.session.setQueryData(resp);

					mMsgData = resp;
					mbDecodeRet = true;
				}

				break;
			}
			// Carries the trade_server.ini text, which is written to app storage with no sequence
			// check. The message obj stays an empty string.
			case 17:
			{
				if (head.packetCount > 1) {
					if (head.packetIndex == 0) {
						m_PacBuf = new ByteArrayOutputStream();
					}
					if (m_PacBuf != null)
						m_PacBuf.write(PkgBuffer, 0, Ret);
				}

				if (head.packetIndex + 1 == head.packetCount) {

					if (head.packetCount == 1) {
						saveConfigFile("trade_server.ini",PkgBuffer);
					} else if (m_PacBuf != null) {
						saveConfigFile("trade_server.ini",m_PacBuf.toByteArray());
					}

					mbDecodeRet = true;
				}

				break;
			}
			// Decoded without a sequence check or packet assembly.
			case 20:
			case 22:
			case 26:
			case 27:
			case 31:
			case 32:
			case 35:
			case 81:
			case 84:
			case 171:
			{
				TradeResponse resp = new TradeResponse();
				resp.decode(PkgBuffer, 0, Ret);

				printMdbf(resp);

				mMsgData = resp;
				mbDecodeRet = true;

				break;
			}
			// Posts a 200 message with a null obj.
			case 25:
			case 28:
			case 29:
			case 30:
			{
				mMsgData = null;
				mbDecodeRet = true;
				break;
			}
			// After the list is stored in the session, app.stockList is cleared and refilled from
			// app.session.stockList one element at a time.
			case 34:
			{
				TradeResponse resp = new TradeResponse();
				resp.decode(PkgBuffer, 0, Ret);
				app.session.setStockList(resp);
				mMsgData = resp;
				mbDecodeRet = true;

				app.stockList.clear();
				for (int i = 0; i < app.session.stockList.size(); i++) {
					app.stockList.add(app.session.stockList.get(i));
				}
				break;
			}
			// Each packet is decoded on its own, continuation packets through decodeAppend, and
			// passed to app.session.setFinanceList. A multi-packet reply therefore posts one
			// message per packet.
			case 40:
			{
				TradeResponse resp = new TradeResponse();
				app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);
				if (m_package_flag != 0) {
					resp.decodeAppend(PkgBuffer, 0, Ret);
				} else {
					resp.decode(PkgBuffer, 0, Ret);
				}
				app.session.setFinanceList(resp);
				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			case 41:
			case 42:
			case 43:
			{
				TradeResponse resp = new TradeResponse();
				resp.decode(PkgBuffer, 0, Ret);
				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			case 45:
			{
				if(!checkRequestCode(head.sequence,head.childType)){
					Logger.errorWithTag("trade","decode--->checkRequestCode, needn't decode!");
					break;
				}
				TradeResponse resp = new TradeResponse();
				app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);
				resp.decode(PkgBuffer, 0, Ret);
				printMdbf(resp);
				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			case 50:
			case 51:
			case 52:
			case 53:
			case 61:
			{
				TradeResponse resp = new TradeResponse();

				resp.decode(PkgBuffer, 0, Ret);

				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			// Same as the multi-packet group, and the result also goes to
			// app.session.setRightsData.
			case 54:
			{
				if(!checkRequestCode(head.sequence,head.childType)){
					Logger.errorWithTag("trade","decode--->checkRequestCode, needn't decode!");
					break;
				}
				if (head.packetCount > 1) {
					if (head.packetIndex == 0) {
						m_PacBuf = new ByteArrayOutputStream();
					}
					if (m_PacBuf != null)
						m_PacBuf.write(PkgBuffer, 0, Ret);
				}

				if (head.packetIndex + 1 == head.packetCount) {

					TradeResponse resp = new TradeResponse();

					app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);

					if (head.packetCount == 1) {
						resp.decode(PkgBuffer, 0, Ret);
					} else if (m_PacBuf != null) {
						resp.decode(m_PacBuf.toByteArray(), 0,
								m_PacBuf.toByteArray().length);
					}

					printMdbf(resp);
					app.session.setRightsData(resp);

					mMsgData = resp;
					mbDecodeRet = true;
				}

				break;
			}
			case 55:
			case 56:
			case 57:
			case 59:
			case 60:
			case 62:
			{
				if(!checkRequestCode(head.sequence,head.childType)){
					Logger.errorWithTag("trade","decode--->checkRequestCode, needn't decode!");
					break;
				}
				if (head.packetCount > 1) {
					if (head.packetIndex == 0) {
						m_PacBuf = new ByteArrayOutputStream();
					}
					if (m_PacBuf != null)
						m_PacBuf.write(PkgBuffer, 0, Ret);
				}

				if (head.packetIndex + 1 == head.packetCount) {

					TradeResponse resp = new TradeResponse();

					app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);

					if (head.packetCount == 1) {
						resp.decode(PkgBuffer, 0, Ret);
					} else if (m_PacBuf != null) {
						resp.decode(m_PacBuf.toByteArray(), 0,
								m_PacBuf.toByteArray().length);
					}

					printMdbf(resp);

					mMsgData = resp;
					mbDecodeRet = true;
				}

				break;
			}
			// Decodes per packet as in case 40, storing through setHoldingList. Children 80 and 90
			// below do the same with setMarketList and setProductList.
			case 58:
			{
				TradeResponse resp = new TradeResponse();
				app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);
				if (m_package_flag != 0) {
					resp.decodeAppend(PkgBuffer, 0, Ret);
				} else {
					resp.decode(PkgBuffer, 0, Ret);
				}
				app.session.setHoldingList(resp);
				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			case 63: {
				if(!checkRequestCode(head.sequence,head.childType)){
					Logger.errorWithTag("trade","decode--->checkRequestCode, needn't decode!");
					break;
				}
				if (head.packetCount > 1) {
					if (head.packetIndex == 0) {
						m_PacBuf = new ByteArrayOutputStream();
					}
					if (m_PacBuf != null)
						m_PacBuf.write(PkgBuffer, 0, Ret);
				}

				if (head.packetIndex + 1 == head.packetCount) {

					TradeResponse resp = new TradeResponse();

					app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);

					if (head.packetCount == 1) {
						resp.decode(PkgBuffer, 0, Ret);
					} else if (m_PacBuf != null) {
						resp.decode(m_PacBuf.toByteArray(), 0,
								m_PacBuf.toByteArray().length);
					}

					printMdbf(resp);

					mMsgData = resp;
					mbDecodeRet = true;
				}

				break;
			}
			case 64:
			{
				TradeResponse resp = new TradeResponse();

				resp.decode(PkgBuffer, 0, Ret);

				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			case 80:
			{
				TradeResponse resp = new TradeResponse();
				app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);
				if (m_package_flag != 0) {
					resp.decodeAppend(PkgBuffer, 0, Ret);
				} else {
					resp.decode(PkgBuffer, 0, Ret);
				}
				app.session.setMarketList(resp);
				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			case 90:
			{
				TradeResponse resp = new TradeResponse();
				app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);
				if (m_package_flag != 0) {
					resp.decodeAppend(PkgBuffer, 0, Ret);
				} else {
					resp.decode(PkgBuffer, 0, Ret);
				}
				app.session.setProductList(resp);
				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			case 91:
			case 92:
			{
				TradeResponse resp = new TradeResponse();

				resp.decode(PkgBuffer, 0, Ret);

				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			case 111:
			case 112:
			case 113:
			case 114:
			case 115:
			case 116:
			case 117:
			case 118:
			case 120:
			case 121:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 129:
			case 130:
			case 134:
			case 137:
			case 138:
			case 139:
			{
				if(!checkRequestCode(head.sequence,head.childType)){
					Logger.errorWithTag("trade","decode--->checkRequestCode, needn't decode!");
					break;
				}
				if (head.packetCount > 1) {
					if (head.packetIndex == 0) {
						m_PacBuf = new ByteArrayOutputStream();
					}
					if (m_PacBuf != null)
						m_PacBuf.write(PkgBuffer, 0, Ret);
				}

				if (head.packetIndex + 1 == head.packetCount) {

					TradeResponse resp = new TradeResponse();

					app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);

					if (head.packetCount == 1) {
						resp.decode(PkgBuffer, 0, Ret);
					} else if (m_PacBuf != null) {
						resp.decode(m_PacBuf.toByteArray(), 0,
								m_PacBuf.toByteArray().length);
					}

					printMdbf(resp);

					mMsgData = resp;
					mbDecodeRet = true;
				}

				break;
			}
			case 131:
			case 132:
			case 133:
			case 135:
			case 136:
			{
				TradeResponse resp = new TradeResponse();

				resp.decode(PkgBuffer, 0, Ret);

				mMsgData = resp;
				mbDecodeRet = true;
				break;
			}
			// Child 170 (0xAA, the child sendPasswordRequest sends) is read as a list of server
			// entries into app.subAccountList.
			case 170:
				parseServerListPayload(PkgBuffer, Ret);
				mbDecodeRet = true;
				break;
			// Any other 146 child takes the checked multi-packet path.
			default:
			{
				if(!checkRequestCode(head.sequence,head.childType)){
					Logger.errorWithTag("trade","decode--->checkRequestCode, needn't decode!");
					break;
				}
				if (head.packetCount > 1) {
					if (head.packetIndex == 0) {
						m_PacBuf = new ByteArrayOutputStream();
					}
					if (m_PacBuf != null)
						m_PacBuf.write(PkgBuffer, 0, Ret);
				}

				if (head.packetIndex + 1 == head.packetCount) {

					TradeResponse resp = new TradeResponse();

					app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);

					if (head.packetCount == 1) {
						resp.decode(PkgBuffer, 0, Ret);
					} else if (m_PacBuf != null) {
						resp.decode(m_PacBuf.toByteArray(), 0,
								m_PacBuf.toByteArray().length);
					}

					printMdbf(resp);

					mMsgData = resp;
					mbDecodeRet = true;
				}

				break;
			}
			}
	        break;
		
		// Main type 148, children 40 to 45, uses the same checked multi-packet path under a
		// different log tag. Other 148 children post nothing.
		case 148:
			switch(head.childType){
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:{
				if(!checkRequestCode(head.sequence,head.childType)){
					Logger.errorWithTag("finance", "decode--->checkRequestCode, needn't decode!");
					break;
				}
				if (head.packetCount > 1) {
					if (head.packetIndex == 0) {
						m_PacBuf = new ByteArrayOutputStream();
					}
					if (m_PacBuf != null)
						m_PacBuf.write(PkgBuffer, 0, Ret);
				}
				if (head.packetIndex + 1 == head.packetCount) {
					TradeResponse resp = new TradeResponse();
					app.tradeResultCode = ByteUtils.getShort(PkgBuffer, 2);
					if (head.packetCount == 1) {
						resp.decode(PkgBuffer, 0, Ret);
					} else if (m_PacBuf != null) {
						resp.decode(m_PacBuf.toByteArray(), 0,m_PacBuf.toByteArray().length);
					}
					printMdbf(resp);
					mMsgData = resp;
					mbDecodeRet = true;
				}	
				break;
			}
			default:
				break;
			}
			break;
		// Unknown main types are consumed without a message.
		default:
			break;
		}
		
		// Every handled frame consumes header plus body, whether or not it posts.
		return (int) (HeadDataLen + 16);
	}
		/**
		 * Opens fileName in app-private storage, replacing its contents. It converts the bytes
		 * with the "UNICODE" charset into a String and writes them back with the platform default
		 * charset. An open or write failure is logged and the method returns early.
		 */
		public void saveConfigFile(String fileName,byte[] data)
		{
			Logger.debugWithTag("trade", "saveConfigFile--->fileName = " + fileName);
			FileOutputStream fos=null;
			try {
				fos = app.getApplicationContext().openFileOutput(fileName,Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Logger.errorWithTag("trade", "saveConfigFile--->openFileOutput");
				return;
			}
			String resultStr = EncodingUtils.getString(data, "UNICODE"); 
			try {
				fos.write(resultStr.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				Logger.errorWithTag("trade", "saveConfigFile--->write");
				return;
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.errorWithTag("trade", "saveConfigFile--->close");
			}

		}

	
	/**
	 * Logs each row of resp as its fields' string values joined by ", ". A null resp is ignored.
	 */
	private void printMdbf(TradeResponse resp)
	{
		if(resp!=null)
		{
			Logger.infoWithTag("trade","print_MDBF");
			for(int i=0;i<resp.getRecordCount();i++)
			{
				resp.moveToRow(i);
				String out = new String();
				for(int j=0;j<resp.getFieldCount();j++)
				{
					out += resp.getString(resp.getFieldId(j)) + ", ";
				}
				Logger.debugWithTag("trade",out);
			}
		}
	}

	/**
	 * Returns the pending send size after queuing, -1 when the send buffer is full, or 0 when no
	 * network thread exists.
	 */
	public int sendData(byte[] data, int offset, int length) {
		int ret = 0;


		if (mNetThread != null) {

			ret = mNetThread.addSendData(data, offset, length);
		}
		return ret;
	}

	/**
	 * First run after 30 s, then every 30 s. The task calls sendHeartbeat, which currently queues
	 * nothing.
	 */
	private void startHeartbeat() {
		if (mHeartTimer == null) {
			mHeartTimer = new Timer();
			mHeartTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					sendHeartbeat();

					Logger.error("发送[查询资金]心跳包...");

				}
			}, 30 * 1000, 30 * 1000);
		}
	}
	
	/**
	 * Restarted by every request except children 0, 1 and 2, so it measures time since the last
	 * such request. Example: tradeLockTimeout 5 fires after 5*60*1000 = 300000 ms, posts 202 and
	 * cancels the heartbeat. Returns 0.
	 */
	public int startLockTimer(){

		Logger.warnWithTag("trade","procLock");
		
		if (mLockTimer != null)
			mLockTimer.cancel();
		
		Logger.warnWithTag("trade","mTradeLockTimeout========" + app.tradeLockTimeout);
		mLockTimer = new Timer();
		mLockTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// cancel() stops this task after its first run, so the periodic schedule never
				// fires twice.
				cancel();

				if (handler != null) {
					Logger.warnWithTag("trade","send MSG_LOCK, timeval = " + app.tradeLockTimeout);
					Message mg = handler.obtainMessage(
							202, 0, 0,
							Integer.valueOf(0));
					handler.sendMessage(mg);
				}
				if (mHeartTimer != null) {
					mHeartTimer.cancel();

				}

			}
		}, app.tradeLockTimeout * 60 * 1000, app.tradeLockTimeout * 60 * 1000);
		return 0;
	}

	/**
	 * Re-armed by each sendRequest. After 30 s it posts 203 with arg1=mLastCommand and a fixed
	 * text, unless mProceeded shows that the reply or an error already came; it also cancels the
	 * heartbeat. Returns 0.
	 */
	private int startTimeoutTimer(){
		Logger.warnWithTag("trade","procTimeout");

		if (mTimeoutTimer != null)
			mTimeoutTimer.cancel();

		mTimeoutTimer = new Timer();
		mTimeoutTimer.schedule(new TimerTask(){
			@Override
			public void run(){
				// Cancelled on its first run, so each request gets at most one timeout message.
				cancel();
				if(mProceeded){
					Logger.warnWithTag("trade","procTimeout->mIsProceeded");
					return;
				}
				if(handler!=null){
					Logger.warnWithTag("trade","MSG_TIMEOUT");
				    String msg = new String("请求超时！");
					Message mg = handler.obtainMessage(203,
							mLastCommand, 0, msg);
					handler.sendMessage(mg);
				}
				if (mHeartTimer != null) {
					mHeartTimer.cancel();

				}
			}
		}, 30 * 1000, 30 * 1000);
		
		return 0;
	}


	/**
	 * A single loop alternates between flushing the send buffer and reading the channel, pausing
	 * 50 ms on passes where nothing was written or read. It idles while channel is null, so
	 * ConnectThread can start it before the connection exists. Failures post 204 and end the loop.
	 */
	class NetSendThread extends Thread {

		public SocketChannel channel;
		private boolean running = true;
		private byte[] mSendData = new byte[8100];
		private int mSendSize = 0;
		/**
		 * Holds leftover bytes of an unfinished frame plus new reads. If a read would overflow it,
		 * the connection is dropped.
		 */
		private byte[] mReadData = new byte[8100 * 2];
		private int mReadSize = 0;
		private long readTime = System.currentTimeMillis();
		private long lastPingTime = System.currentTimeMillis();
		private long lastReadTime = -1L;
		private SocketChannel[] mSocketChannelList = new SocketChannel[10];
		private Message mGMsg;

		public synchronized boolean isSocketConnected() {
			return channel != null && channel.isConnected();
		}
		
        /**
         * Clears running and the outer session id and sequence. With a live channel it also
         * empties both buffers and m_byteBuf and closes the socket, logging a close failure;
         * channel is nulled either way.
         */
        private synchronized void closeNetThread(){

    		Logger.infoWithTag("trade","NetSendThread--->closeNetThread 1");
    		
            running = false;
            
            // Clearing the session id lets the next connection adopt the server's new id.
            mSessionId = 0;
            mRequestSeq = 0;
            if(channel!=null){

                    Logger.infoWithTag("trade","NetSendThread--->closeNetThread 2");
                    
                    readTime = System.currentTimeMillis();
                    lastPingTime = System.currentTimeMillis();
                    lastReadTime = -1L;
                    
                    running = false;

                    mSendSize = 0;
                    mReadSize = 0;
                    
                    m_byteBuf.clear();
                    try {					
						channel.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}
                    channel = null;

            }
        }

		public void clearSendBuffer() {
			mSendSize = 0;

		}

		/**
		 * Appends to the pending bytes sent on the next loop pass, so several requests can queue
		 * before one write. Returns the new pending size, or -1 without copying when the 8100-byte
		 * buffer would overflow.
		 */
		public int addSendData(byte[] data, int offset, int length) {

			if (mSendSize + length > mSendData.length) {
				Logger.errorWithTag("trade","addSendData->buffer is not enough!");
				
				return -1;
			} else {
                synchronized(this)
                {
                	System.arraycopy(data, offset, mSendData, mSendSize, length);
                    mSendSize = mSendSize + length;
                }
				return mSendSize;
			}
		}

		@Override
		public void run() {

			int size = 0;
			boolean ds = false;
			
            // ds starts each pass as true and is cleared only when something was written or read.
            while (running) {
            	ds = true;
            	if (channel == null) {
					if (ds) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
					continue;
				}
				// Copies the pending bytes into m_byteBuf, writes them with one write call, then
				// clears the pending size.
				if(mSendSize > 0) {

                    Logger.warnWithTag("trade","send: sendsize = "+mSendSize);
                    synchronized(this)
                    {
					    m_byteBuf.clear();
                        m_byteBuf.put(mSendData, 0, mSendSize);
                        m_byteBuf.flip();
                    }

					synchronized(this) {
						try{
							channel.write(m_byteBuf);
						}catch(Exception e){
							e.printStackTrace();
							Logger.errorWithTag("trade","send data IOException...");
							closeNetThread();
							if (handler != null) {
								Message mg = handler.obtainMessage(204, 0, 0,
										Integer.valueOf(0));
								handler.sendMessage(mg);
							}
							return;
						}

						mSendSize = 0;
						ds = false;
					
					}
				}

				// m_byteBuf is reused for reading, which is why the write must finish with it
				// first.
				try{
					synchronized(this) {
						m_byteBuf.clear();
						try{
							size = channel.read(m_byteBuf);
						}catch(Exception e){
							e.printStackTrace();
							Logger.errorWithTag("trade","receive data IOException...");

							Logger.warnWithTag("trade","send MSG_DISCONNECT");
							// A read failure posts 204 and ends the thread.
							Message mg = handler
									.obtainMessage(
											204,
											0, 0, Integer
													.valueOf(0));
							handler.sendMessage(mg);

							return;
						}

						m_byteBuf.flip();
					}
                    // A negative read means the peer closed the connection. The connection is
                    // closed and a disconnect message is posted before the thread exits.
                    if(size<0)
                    {
                    	Logger.errorWithTag("trade","readsize:"+size);
                    	closeNetThread();
                    	if (handler != null) {
                    		Message mg = handler.obtainMessage(
                    				204, 0, 0, Integer.valueOf(0));
                    		handler.sendMessage(mg);
                    	}
                    	return;
                    }
                    
					// New bytes are appended behind any leftover of an unfinished frame.
					if (size > 0) {

						lastReadTime = -1L;

						ds = false;
						Logger.warnWithTag("trade","readsize:"+size);
                        if (mReadSize + size > mReadData.length)
                        {
                            Logger.errorWithTag("trade","数据有误..."+"size = "+size +", mReadSize = "+mReadSize +", mReadData.length = "+mReadData.length);
                            closeNetThread();
                            if (handler != null) {
                            	Message mg = handler.obtainMessage(
                            			204, 0, 0, Integer.valueOf(0));
                            	handler.sendMessage(mg);
                            }

                            return;
                        }


                        m_byteBuf.get(mReadData, mReadSize, size);

                        mReadSize = mReadSize + size;

                        boolean bDecodeErr = false;

                        int nUsed = 0;
						// Parses frames until the buffer is empty, a frame is incomplete or
						// parsing fails. mbDecodeRet is cleared first, so a frame that sets
						// nothing posts nothing.
						while(running) {
							mbDecodeRet = false;

							nUsed = parseResponse(mReadData,mReadSize);
	                        Logger.warnWithTag("trade","decode size:" +mReadSize+"  ret:"+nUsed);
							if (nUsed < 0) {
								bDecodeErr = true;
								Logger.errorWithTag("trade","解析数据错误");
								break;
							} 
							else if (nUsed>0)
							{
								if (mbDecodeRet && (handler != null)) 
								{
									mGMsg = handler.obtainMessage(mnResponseWhat,
										mnRet, 0,mMsgData);
							        handler.sendMessage(mGMsg);
								}
								// Shifts the unread rest to the front. Example: 300 bytes with 116
								// used leaves 184 bytes starting at index 0, and parsing
								// continues.
								if (nUsed < mReadSize) {
                                    System.arraycopy(mReadData, nUsed, mReadData, 0, mReadSize - nUsed);
                                    mReadSize = mReadSize - nUsed;
                                } else {
									mReadSize = 0;
									break;
                                }
							}
							else
							{
								break;
							}
						}
                        if (bDecodeErr) {
                			closeNetThread();
	                        if (handler!=null) {
	    						mGMsg = handler.obtainMessage(204, 0, 0, Integer
	    								.valueOf(0));  
	                            handler.sendMessage(mGMsg);
	                        }
	                        
	    					return;
	                    }
                    }
				}catch(Exception e){
					e.printStackTrace();
					Logger.errorWithTag("trade","recieve: "+e.getMessage());
					// closeNetThread clears running, so the loop ends after this pass.
					closeNetThread();
					if (handler != null) {
						Message mg = handler.obtainMessage(204, 0, 0,
								Integer.valueOf(0));
						handler.sendMessage(mg);
					}
			    }

				// Pauses only on passes that neither wrote nor read data.
				if (ds) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}

			}

		}
	}

	/**
	 * Reuses a running network thread or starts a new one, connects within 20 s if needed, and
	 * then starts the key exchange (146/0) with app.tradeVersion.
	 */
	private class ConnectThread extends Thread {

		public ConnectThread() {

		}

		@Override
		public void run() {
			
			Logger.infoWithTag("trade","ConnectThread run");

			// A running thread is reused. closeNetThread clears running, so it is set back to true
			// and any queued bytes are dropped before the new channel arrives.
			if(mNetThread!=null && mNetThread.running){
				
				Logger.errorWithTag("trade","ConnectThread--->NetSendThread existed");

				mNetThread.closeNetThread();
				mNetThread.running = true;
				mNetThread.clearSendBuffer();
			}else{
				Logger.errorWithTag("trade","ConnectThread--->NetSendThread==null");
				mNetThread = new NetSendThread();
				mNetThread.running = true;
				mNetThread.start();
			}

			
			// An already connected socket skips address selection and goes straight to the key
			// exchange.
			if (!isConnected()) {
				Logger.infoWithTag("trade","run--->IsConnected() = " + isConnected());

				// For broker 103, only app.tradeAddrs entries containing one of two region markers
				// are used. serverType 1 keeps those with the second marker, serverType 2 those
				// with the first, and any other type keeps the full list.
				if(app.brokerId == 103){
					
					app.filteredAddresses = app.tradeAddrs;
					app.filteredAddressCount = app.tradeAddrCount;
					
					ArrayList<String> filteAddress = new ArrayList<String>();
					ArrayList<String> filteAddressMainland = new ArrayList<String>();
					for(int i=0;i<app.filteredAddressCount;i++){				
						String address = app.filteredAddresses[i];
						if(address.contains("香港")){
							filteAddress.add(address);
						}else if(address.contains("大陆")){
							filteAddressMainland.add(address);
						}
					}					
					if(app.serverType == 1){
						String[] strHK = (String[]) filteAddressMainland.toArray(new String[filteAddressMainland.size()]);
						app.filteredAddresses = strHK;
						app.filteredAddressCount = filteAddressMainland.size();
					}else if(app.serverType == 2){
						String[] strHK = (String[]) filteAddress.toArray(new String[filteAddress.size()]);
						app.filteredAddresses = strHK;
						app.filteredAddressCount = filteAddress.size();						
					}
				}

				SocketConnector connector = new SocketConnector();
				if(app.brokerId == 103){			
					connector.setServers(app.filteredAddresses, app.filteredAddressCount);			
				}else{		
					connector.setServers(app.tradeAddrs, app.tradeAddrCount);
				}
				SocketConnection result = new SocketConnection();
				// Waits up to 20000 ms. The code then uses result.status as the index of the
				// connected entry in the list passed to setServers.
				boolean connected = connector.connect(result,
						20000);
				connector.close();
				if (!connected || result.channel == null) {
					Logger.errorWithTag("trade","Connect Failed!");

					Logger.warnWithTag("trade","send MSG_DISCONNECT");
					
					Message mg = handler.obtainMessage(
							204, 0,
							0, Integer.valueOf(0));
					handler.sendMessage(mg);
					return;
				}else{

                    removeServerAdd(result.status);
                    // serverAddress takes field 1 of that '|'-separated entry and is later sent as
                    // field 48 in the login and password requests.
                    serverAddress = ValueUtils.getField((app.brokerId == 103 ? app.filteredAddresses : app.tradeAddrs)[result.status], 1, '|');
                    
					synchronized(this){
						// Once channel is set, NetSendThread leaves its idle wait and begins
						// reading.
						mNetThread.channel = result.channel;
					}


				}
				
			} else {

				Logger.infoWithTag("trade","run--->IsConnected() = " + isConnected());

			}

			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The key exchange runs on every connect call, including when the socket was already
			// connected.
			exchangeKey(app.tradeVersion);

			Logger.infoWithTag("trade","ConnectThread end");
		}
	};


	/**
	 * Arms the timers, encodes, encrypts and frames the request, then queues it. Returns
	 * sendData's result: the pending size, -1 when the buffer is full, or 0 without a network
	 * thread.
	 */
	protected int sendRequest(int childMain, int childSub, TradeResponse request) {
		// Commands 0, 1 and 2 do not restart the lock and heartbeat timers.
		if(childSub != 0 &&
				childSub != 1 &&
				childSub != 2){
			startLockTimer();
			startHeartbeat();
		}			
		// Set before the timeout task starts, so a reply cannot be missed between the two steps.
		mLastCommand = childSub;
		mProceeded = false;	
		startTimeoutTimer();
		// The payload is encoded at offset 16, leaving room for the 16-byte header, so it can use
		// at most 2032 bytes.
		byte[] data_buf = new byte[2048];
		int data_len = request.encode(0, 1, data_buf,
				16,
				data_buf.length - 16);

		mRequestSeq++;
		// 0x90 (144) children 20 and 21 are framed by ProtocolCodec.sendRequest without
		// m_EncodeKey and without a sequence-map entry.
		if(childMain ==0x90 && (childSub ==20 ||childSub ==21) ){
			if (data_len >= 0) {
				data_len = ProtocolCodec.sendRequest(childMain,
					childSub, 0, mSessionId, mRequestSeq, 
					data_buf, 0, data_len
							+ 16, 1);
			}
		}else{		
			if (data_len >= 0) {
				// Encrypts the payload in place; the return value replaces data_len as the length
				// to frame.
				data_len = CryptoUtil.crypt(data_buf,16, data_len,
						data_buf, 16, (long) (data_buf.length - 16), m_EncodeKey);
			}
			// Example: sequence 16385 is stored as 1 (16385 & 0x3FFF). A later request with the
			// same child type overwrites the entry.
			m_requestSeqMap.put(childSub, mRequestSeq & 0x3FFF);
			data_len = ProtocolCodec.buildPacketRaw(childMain, childSub, 
					0, mSessionId, mRequestSeq, data_buf, 0, data_len
							+ 16, 1);
				
		}
		return sendData(data_buf, 0, data_len);
	}
	
	/**
	 * Same steps as the TradeResponse overload, for a RecordTable payload. Framing goes through
	 * ProtocolCodec.sendRequestAlt and buildPacketWithFlag instead.
	 */
	protected int sendRequest(int childMain,int childSub,RecordTable table){
		if(childSub != 0 &&
				childSub != 1 &&
				childSub != 2){
			startLockTimer();
			startHeartbeat();
		}			
		mLastCommand = childSub;
		mProceeded = false;	
		startTimeoutTimer();
		byte[] data_buf = new byte[2048];
		int data_len = table.encode(0,1,
				data_buf,16,
				data_buf.length - 16);

		mRequestSeq++;
		if(childMain ==0x90 && (childSub ==20 ||childSub ==21) ){
			if (data_len >= 0) {
				data_len = ProtocolCodec.sendRequestAlt(childMain,
					childSub, 0, mSessionId, mRequestSeq, 
					data_buf, 0, data_len
							+ 16, 1);
			}
		}else{		
			if (data_len >= 0) {
				data_len = CryptoUtil.crypt(data_buf,16, data_len,
						data_buf, 16, (long) (data_buf.length - 16), m_EncodeKey);
			}
			m_requestSeqMap.put(childSub, mRequestSeq & 0x3FFF);
			data_len = ProtocolCodec.buildPacketWithFlag(childMain, childSub, 
					0, mSessionId, mRequestSeq, data_buf, 0, data_len
							+ 16, 1);
				
		}
		return sendData(data_buf, 0, data_len);

	}
	
	/**
	 * Order matters. m_EncodeKey is reset to CryptoUtil.INIT_KEY, and the 0x92/0x00 request
	 * carrying the version (field 20) and 1024 random bytes (field 21) is encrypted with it inside
	 * sendRequest. Only then is the key passed through CryptoUtil.deriveKey with those random
	 * bytes. The child-0 reply is decrypted with the key as it stands then, and handleKeyResponse
	 * rekeys once more.
	 */
	public int exchangeKey(String key){
		byte[] encodeKey = new byte[1025];
		
		CryptoUtil.generateRandom(encodeKey,1024);				
		// Byte 1024 is a terminator; only the first 1024 bytes are random.
		encodeKey[encodeKey.length -1] ='\0';
		TradeResponse resp = new TradeResponse();
		resp.put(20, key);
		resp.put(21, encodeKey);
		
		System.arraycopy(CryptoUtil.INIT_KEY, 0, m_EncodeKey, 0, 16);
		m_EncodeKey[16]= '\0';
		sendRequest(0x92, 0x00,resp);
		
		CryptoUtil.deriveKey(encodeKey,encodeKey.length-1,m_EncodeKey,16);
		
		m_EncodeKey[16]= '\0';

		return 0;
	}
	
	/**
	 * Reads field 21 of the first record and passes its bytes and String length to
	 * CryptoUtil.deriveKey together with m_EncodeKey. Index 16 is zeroed again afterwards.
	 */
	private   void handleKeyResponse(byte[] data,int dataLen) {

		TradeResponse resp = new TradeResponse();	
		resp.decode(data,0,dataLen);
		resp.moveToFirst();		
		
		String key_random = resp.getString(21);	
		
		CryptoUtil.deriveKey(key_random.getBytes(), key_random.length(),  m_EncodeKey,16);

		m_EncodeKey[16] ='\0';

	}

	/**
	 * Puts bb in the high 16 bits and cc in the low 16. Example: packInts(3, 12) = 3*65536 + 12 =
	 * 196620. cc must fit in 0..65535, or its bits spill into the high half.
	 */
	public static int packInts(int bb, int cc)
    {
		return bb << 16 | cc;
    }
	
	/**
	 * Builds the login payload: broker id in 20, khbIdx in 24, btype in 7, account in 22,
	 * negotiation type in 41, app.channel in 33, packed version in 45, function type in 46, and
	 * model and release in 47. Fields 43, 44 and 48 are added only when their values are not null.
	 */
	private TradeResponse buildLoginRequest(int qsid, int khbIdx, int btype,
			String zhanghao, String password, int negoverType)
    {
        TradeResponse request = new TradeResponse();

		request.put(20, qsid);
    	request.put(24, khbIdx);
        request.put(7, btype);
    	request.put(22, zhanghao);
    	
    	request.put(41, negoverType);
    	
 		String sSubSys = app.channel;
		request.put(33, sSubSys);

		
       	int v1 = app.majorVersion;
       	int v2 = app.minorVersion;
       	int v3 = app.functionType;
        request.put(45, packInts(v1,v2));
        request.put(46, v3);
        
    	request.put(47, android.os.Build.MODEL + ":" + android.os.Build.VERSION.RELEASE);
    	// The password goes in field 2 when QLMobile.shMarket is set, otherwise in field 16.
    	if (obnonia.qlmobile.app.QLMobile.shMarket)
    	{
        	request.put(2, password);
    	}
    	else
    	{
        	request.put(16, password);
    	}
    	
        String phoneId = app.getPhoneId();
        if (phoneId != null) {
        	request.put(43, phoneId);
        }
        
        String phoneNo = app.getPhoneNumber();
        if (phoneNo != null) {
        	request.put(44, phoneNo);
        }
        
    	String serverAddr = serverAddress;
    	if (serverAddr != null)
    	{
    		request.put(48, serverAddr);
    	}
    	
        // Version from the loaded trade_server.ini; the default "" is sent when none was read.
        String savedVer = serverConfig.getString("main", "version", "");
        request.put(49, savedVer);
    	
        Logger.errorWithTag("trade", "Request_Login--->trade_server.ini's version = " + savedVer);

        return request;
    }

	/**
	 * Unlike the login request, the account goes in field 84 and the password always goes in field
	 * 16. There is no device model, channel or ini version.
	 */
	private TradeResponse buildPasswordRequest(int qsid, String zhanghao, String password) {
		TradeResponse request = new TradeResponse();

        request.put(84, zhanghao);
		request.put(20, qsid);
    	request.put(16, password);
    	
    	
    	String phoneId = app.getPhoneId();
        if (phoneId != null) {
        	request.put(43, phoneId);
        }
        
        String phoneNo = app.getPhoneNumber();
        if (phoneNo != null) {
        	request.put(44, phoneNo);
        }      
       	int v1 = app.majorVersion;
       	int v2 = app.minorVersion;
       	int v3 = app.functionType;
        request.put(45, packInts(v1,v2));
        request.put(46, v3);
        
        String serverAddr = serverAddress;
    	if (serverAddr != null)
    	{
    		request.put(48, serverAddr);
    	}      
       
        return request;
	}

	/**
	 * Sent as child 0xAA (170), and a reply with that child is parsed as the server-entry list.
	 */
	public int sendPasswordRequest(int qsid, int negover, int khbIdx, String zhanghao, String password ){
		TradeResponse request = buildPasswordRequest(qsid, zhanghao, password);
		
		return sendRequest(0x92, 0xAA, request);
	}
	
	/**
	 * Child 0x01 is the child that handleAccountInfo parses. The negotiation type is fixed at 2,
	 * and child 1 does not restart the lock or heartbeat timers.
	 */
	public int sendLoginRequest(int qsid, int khbIdx, int btype,
			String zhanghao, String password){
		TradeResponse request = buildLoginRequest(qsid, khbIdx, btype, zhanghao,
				password, 2);
		
		return sendRequest(0x92, 0x01, request);
	}
	
	/**
	 * The same login request with fields 54 and 55 added.
	 */
	public int sendLoginRequestEx(int qsid, int khbIdx, int btype,
			String zhanghao, String password,
			int useLvl, String ukData){
		TradeResponse request = buildLoginRequest(qsid, khbIdx, btype, zhanghao,
				password, 2);
		
    	request.put(54, useLvl);
    	request.put(55, ukData);
		
		return sendRequest(0x92, 0x01, request);
	}

	/**
	 * The payload holds two encoded tables back to back. The length returned by the first decode
	 * is where the second begins. trade_server.ini is then reloaded, so later login requests send
	 * the version of a file saved by an earlier 146/17 reply.
	 */
	private void handleAccountInfo(byte[] data, int dataLen) {
        TradeResponse resp = new TradeResponse();
        int len = 0;
        len = resp.decode(data, 0,dataLen);


        app.session.setLoginInfo(resp);
        printMdbf(resp);

        resp = new TradeResponse();
        resp.decode(data, len,dataLen-len);

        app.session.setHolderInfo(resp);
        printMdbf(resp);
        
        serverConfig.load(serverConfig.getPath(app.getApplicationContext(), "trade_server.ini"));
	}

	/**
	 * Each record becomes a ServerEntry from fields 83, 22, 23, 80, 81, 82 and 85. The new list
	 * replaces app.subAccountList, even when it is empty.
	 */
	private void parseServerListPayload(byte[] data, int dataLen)
			{
		TradeResponse resp = new TradeResponse();
		
		resp.decode(data, 0, dataLen);

		Logger.debugWithTag("trade", "server list records = " + resp.getRecordCount());

		if (resp != null) {

			int recCount = resp.getRecordCount();
			List<ServerEntry> list = new ArrayList<ServerEntry>();
			for (int i = 0; i < recCount; i++) {

				ServerEntry item = new ServerEntry();

				resp.moveToRow(i);

				item.type = resp.getInt(83);
				item.account = resp.getString(22);
				item.name = resp.getString(23);
				item.address = (resp
						.getString(80));
				item.port = resp.getInt(81);
				item.password = resp.getString(82);
				item.remark = resp.getString(85);

				list.add(item);

			}

			app.subAccountList = list;

		}

    }


	/**
	 * Session credentials go in fields 1 and 2, app.session.commPassword in 16 only when shMarket
	 * is off, and khbidx and btype in 11 and 12. The child-5 reply takes the checked multi-packet
	 * path.
	 */
	public int sendFundQuery(int khbidx, int btype) {

		TradeResponse request = new TradeResponse();


		request.put(1, app.session.fundAccount);
		request.put(2, app.session.password);
		if (!obnonia.qlmobile.app.QLMobile.shMarket) {
			request.put(16, app.session.commPassword);
		}
		request.put(11, khbidx);
		request.put(12, btype);

		return sendRequest(0x92, 0x05, request);

	}

	/**
	 * Fund-query layout plus key and value as fields 31 and 32, sent as child 6.
	 */
	public int sendStockQuery(int khbidx, int btype, String key, String value) {

		TradeResponse request = new TradeResponse();
		request.put(1, app.session.fundAccount);
		request.put(2, app.session.password);
		if (!obnonia.qlmobile.app.QLMobile.shMarket) {
			request.put(16, app.session.commPassword);
		}
		request.put(11, khbidx);
		request.put(12, btype);
		request.put(31, key);
		request.put(32, value);

		return sendRequest(0x92, 0x06, request);
	}

	/**
	 * Child 7, with the same fields as sendFundQuery. Only the account is logged; the password
	 * line is fixed masked text.
	 */
	public int sendAccountCheck(int khbidx, int btype) {

		TradeResponse request = new TradeResponse();


		request.put(1, app.session.fundAccount);
		request.put(2, app.session.password);
		if (!obnonia.qlmobile.app.QLMobile.shMarket) {
			request.put(16, app.session.commPassword);
		}
		request.put(11, khbidx);
		request.put(12, btype);
		Logger.debugWithTag("TAG" , " ------ zjzh = " + app.session.fundAccount);
		Logger.debugWithTag("TAG" , " ------ mMyApp.m_AccountInfo.PassWord = ******");

		return sendRequest(0x92, 0x07, request);
	}

	/**
	 * Note the argument order: btype goes to field 11 and khbidx to 12.
	 */
	public int sendStatusQuery(int btype ,int khbidx ) {
		TradeResponse req = new TradeResponse();
		req.put(1, app.session.fundAccount);
		req.put(2, app.session.password);
		if (!obnonia.qlmobile.app.QLMobile.shMarket) {
			req.put(16, app.session.commPassword);
		}
		req.put(11, btype);
		req.put(12, khbidx);

		return sendRequest(0x92, 0x08, req);

	}

	/**
	 * The 30 s heartbeat task calls this. It returns 0 and queues no bytes.
	 */
	public int sendHeartbeat(){
		return 0;
	}
	
	/**
	 * Returns 0 without building or queuing a request.
	 */
	public int queryOrderStatus(int nOrderListType) {
		return 0;
	}

	public int queryStatusByName(String orderName ,int listType) {
		return 0;
	}
	
	public int cancelOrder(int orderNum ,int orderListType) {
		return 0;
	}
	
	public int queryMarketData( int khbidx, int zqlb,String zqdm, String zqmc ) {
		return 0;
	}

	public int queryStockByCode(String zqdm, int khbidx) {
		return 0;
	}

	public int queryOrderList(int khbidx, int listType) {
		return 0;
	}

	/**
	 * Returns 0 without building or queuing a request.
	 */
	public int submitOrderExt(String zqdm, int khbidx, String price, String amount,
			int jydm, int zqlb, int priceFlag, int market, int orderType) {
		return 0;
	}

	public int submitOrder(String zqdm, int khbidx, String price, String amount,
			int jydm, int zqlb, int priceFlag, int market) {
		return 0;
	}

	public int submitOrderRemark(String zqdm, int khbidx, String price, String amount,
			int jydm, int zqlb, int priceFlag, int market, String remark) {
		return 0;
	}

	public int submitSimpleOrder(String zqdm, int khbidx, String price, String amount,
			int jydm, int zqlb) {
		return 0;
	}

	public int submitQuote(String zqdm, int khbidx, String price, String amount,
			int jydm, int zqlb, int priceFlag) {
		return 0;
	}

	public int modifyOrder(String zqdm, int khbidx, String price, String amount,
			int jydm, int zqlb, String orderNum) {
		return 0;
	}

	public int modifyOrderAsync(String zqdm, int khbidx, String price, String amount,
			int jydm, int zqlb, String orderNum) {
		return 0;
	}

	public int queryHistory(int khbidx, String gddm, String zqdm, int market, int dllb,
			int query, int zqlb, int year, int month) {
		return 0;
	}

	public int queryQuota(int khbidx, String gddm, String zqdm, int dllb, int market) {
		return 0;
	}

	public int queryRank(int khbidx, String gddm, String zqdm, int queryType,
			int orderType, int query, int stockType, int market) {
		return 0;
	}

	public int queryRankAsync(int khbidx, String gddm, String zqdm, int queryType,
			int orderType, int query, int stockType, int market) {
		return 0;
	}

	/**
	 * Returns 0 without building or queuing a request.
	 */
	public int transferFunds(String zhanghao, String trdpwd, String fundpwd, String amount,
			int transferType, int exchangeType, int fundType, String remark, int market) {
		return 0;
	}

	public int transferFundsAsync(String zhanghao, String trdpwd, String fundpwd, String amount,
			int transferType, int exchangeType, int fundType, String remark, int market) {
		return 0;
	}

	public int queryBalance(String gddm, String zjzh, String zqdm, int jylb, int jysb,
			int exchangeType) {
		return 0;
	}

	public int queryTrades(String gddm, String zjzh, String zqdm, int market, int dllb,
			int query, int year, int month) {
		return 0;
	}

	public int queryCodeInfo(String zqdm, String zqmc, int market) {
		return 0;
	}

	public int openAccount(int market,int khqd,String idcode, String idname,String mobilephone, String tgfstt){
		return 0;
	}

	public int resetAccount(int market,int khbidx,String zjzh, String capitalPwd){
		return 0;
	}

	public int checkAccount(int market,int khbidx,String zjzh, String capitalPwd){
		return 0;
	}

	public int cancelAccount(int market,int khbidx,String zjzh, String capitalPwd){
		return 0;
	}

	public int applyCredit(String zqdm, String gddm, String tprice, int jydm) {
		return 0;
	}

	public int applyCreditAsync(String zqdm, String gddm, String tprice, int jydm) {
		return 0;
	}

	public int queryTradesBrief(String gddm, String zqdm, int market, int query) {
		return 0;
	}

	public int queryAccountLevel() {
		return 0;
	}

	public int queryRecord(int market, String dfrqq, String dfrqz, int khbidx, int query,
			int year, int month, String zjzh) {
		return 0;
	}

	public int queryByName(String name) {
		return 0;
	}

	public int registerClient(String zjzh, String capitalPwd, int market, String dzcsdh,
			int jylb, String btgsdm, String remark) {
		return 0;
	}

	public int updateClient(String zjzh, String capitalPwd, int market, String dzcsdh,
			String btgsdm) {
		return 0;
	}

	public int queryBank(String bankCode) {
		return 0;
	}

	public int queryInterest(int khbidx) {
		return 0;
	}

	public int queryFlag() {
		return 0;
	}

	public int queryTimeRange(int khbidx, String beginDate, String endDate,
			String userAccount, String trdpwd, int from, int count) {
		return 0;
	}

	public int queryDepth(String zqdm, int khbidx, String mmlb, int btype, int market) {
		return 0;
	}

	public int queryCapital() {
		return 0;
	}

	public int queryByCodeName(String zqdm, String zqmc) {
		return 0;
	}

	public int queryPosition(String type) {
		return 0;
	}

	public int queryPositionBatch(String type) {
		return 0;
	}

	public int queryPositionDetail(String type) {
		return 0;
	}

	public int queryPositionSummary(String type) {
		return 0;
	}

	public int subscribe(String zjzh, int khbidx, String userAccount, String trdpwd,
			String serverKhb, String beginDate, String endDate, String status) {
		return 0;
	}

	public int sendOrderText(String trdstr, String price, int khbidx, String zqdm,
			String zqmc, String zqsl, String orderId, String remark, String extra) {
		return 0;
	}

	public int sendCancelText(String trdstr, String price, int khbidx, String zqdm,
			String zqmc, String zqsl, String orderId, String remark, String extra) {
		return 0;
	}

	/**
	 * Takes the fixed-key branch of sendRequest. The reply is decrypted with CryptoUtil.KEY and
	 * decoded in parseResponse's 144 case.
	 */
	public int sendAuthRequest(String account, String code) {
		return sendRequest(144, 20, NetRequests.buildLoginData(app.deviceInfo, account, code));
	}

	/**
	 * The same as sendAuthRequest, with child 21 and an empty code.
	 */
	public int sendAuthQuery(String account) {
		return sendRequest(144, 21, NetRequests.buildLoginData(app.deviceInfo, account, ""));
	}

	public int queryByAccount(String zjzh, int khbidx) {
		return 0;
	}

	public int queryWithName(int khbidx,String stockCode,String stockName){
		return 0;	
	}

	public int submitBatch(String gddm, int khbidx, int entrustType, String serverNo,
			String totalCount, String totalMoney, int queryIndex, String filePath, String extraData) {
		return 0;
	}

	public int queryPage(String type, int khbidx, int from, int count) {
		return 0;
	}

	public int queryPageAsync(String type, int khbidx, int from, int count) {
		return 0;
	}

	public int queryDetail(String type, int khbidx, int from, int count, int market) {
		return 0;
	}

	public int queryDetailAsync(String type, int khbidx, int from, int count, int market) {
		return 0;
	}

	public int queryBankList(int market) {
		return 0;
	}

	public int queryCapitalRange(int khbidx, int cfrom, int length) {
		return 0;
	}

	public int queryCapitalRangeAsync(int khbidx, int cfrom, int length) {
		return 0;
	}

	public int queryHistoryBrief(String gddm, String zqdm, int market, int query, int year,
			int month) {
		return 0;
	}

	public int queryHistoryOrders(String gddm, String zqdm, int market, int query, int year,
			int month) {
		return 0;
	}

	public int queryHistoryTrades(String gddm, String zqdm, int market, int query, int year,
			int month) {
		return 0;
	}

	public int queryHistoryFunds(String gddm, String zqdm, int market, int query, int year,
			int month) {
		return 0;
	}

	public int queryDelivery(String gddm, String zqdm, int market, int query, int year,
			int month) {
		return 0;
	}

	public int queryOrderBook(int market,int view){
		return 0;
	}

	public int verifySms(int market,int khbidx,String zjzh, String capitalPwd){
		return 0;
	}

	public int cancelStock(String stockCode, String stockNum, String stockType, int jydm,
			int market, String orderNo) {
		return 0;
	}

	public int cancelByNo(String zhanghao, String bundlePwd, String orderNo, int market,
			String remark) {
		return 0;
	}

	public int submitContract(String zjzh, String password, int market, String contractNo,
			String productCode, String amount, String beginDate, String endDate,
			String riskLevel, String remark, int jydm, int type) {
		return 0;
	}

	public int sendSms(String zjzh, String mobile, int market, String code, String remark) {
		return 0;
	}

	public int queryRights(int khbidx) {
		return 0;
	}

	public int queryQuotaAsync(String gddm, int khbidx, int dllb, int market, int query) {
		return 0;
	}

	public int queryStockName(String zqdm, String market) {
		return 0;
	}

	public int queryStockCode(String zqmc, String market, int khbidx) {
		return 0;
	}

	public int queryNotice(int type) {
		return 0;
	}

	public int submitForm(String value1, String value2, String value3, String value4,
			String value5, String value6, String value7, String value8, String value9,
			String value10) {
		return 0;
	}

	public int queryByCode(int khbidx, String zqdm) {
		return 0;
	}

	public int applyIpo(int khbidx, String zqdm, int market, String price, String amount,
			String gddm, String zjzh, String remark) {
		return 0;
	}

	public int queryIpo(int khbidx, String beginDate, String endDate) {
		return 0;
	}

	public int queryIpoQuota(int market) {
		return 0;
	}

	public int queryIpoResult(String date) {
		return 0;
	}

	/**
	 * Child 0xcd (205), with the new and confirm values in fields 60 and 61. The reply takes the
	 * checked multi-packet path.
	 */
	public int sendAccountUpdate(int qsid, int khbIdx, int btype, String zhanghao,
			String password, String newValue, String confirmValue) {
		TradeResponse req = new TradeResponse();
		req.put(20, qsid);
		req.put(24, khbIdx);
		req.put(7, btype);
		req.put(22, zhanghao);
		req.put(2, password);
		req.put(60, newValue);
		req.put(61, confirmValue);
		return sendRequest(0x92, 0xcd, req);
	}

	/**
	 * Child 0xcf (207), with the login identity fields and the password in field 2.
	 */
	public int sendAccountVerify(int qsid, int khbIdx, int btype, String zhanghao,
			String password) {
		TradeResponse req = new TradeResponse();
		req.put(20, qsid);
		req.put(24, khbIdx);
		req.put(7, btype);
		req.put(22, zhanghao);
		req.put(2, password);
		return sendRequest(0x92, 0xcf, req);
	}

	/**
	 * Child 0xd2 (210), carrying only the session account and password.
	 */
	public int sendAccountQuery() {
		TradeResponse req = new TradeResponse();
		req.put(1, app.session.fundAccount);
		req.put(2, app.session.password);
		return sendRequest(0x92, 0xd2, req);
	}
		
		/**
		 * Child 0xd3 (211). s_trade is added with putRawString as field 100.
		 */
		public int sendNoticeRequest(String s_trade){
			TradeResponse req=new TradeResponse();
			req.put(1, app.session.fundAccount);
			req.put(2,  app.session.password);
			req.putRawString(100, s_trade);
			return sendRequest(0x92, 0xd3, req);
		}
		
		/**
		 * The caller chooses the main and child types. Null or empty values are left out with
		 * their keys, and a 144/20 or 144/21 choice takes the fixed-key path in sendRequest.
		 */
		public int sendCustomRequest(int mainType, int childType, int khbidx, int btype,
				int key1, int key2, String value1, String value2) {
			TradeResponse req = new TradeResponse();
			req.put(1, app.session.fundAccount);
			req.put(2, app.session.password);
			if (!obnonia.qlmobile.app.QLMobile.shMarket) {
				req.put(16, app.session.commPassword);
			}
			req.put(11, khbidx);
			req.put(12, btype);
			if (value1 != null && value1.length() > 0) {
				req.put(key1, value1);
			}
			if (value2 != null && value2.length() > 0) {
				req.put(key2, value2);
			}
			return sendRequest(mainType, childType, req);
		}

    	/**
    	 * Accepts a reply when its child type has no recorded sequence or the recorded sequence
    	 * equals requestCode. Example: with 5 stored for child 6, sequence 5 passes and 6 fails; a
    	 * child never sent through the encrypted branch always passes.
    	 */
    	public boolean checkRequestCode(int requestCode,int childCode){
    		Logger.debugWithTag("trade","checkRequestCode--->requestCode = "+requestCode);
			if(m_requestSeqMap.get(childCode) ==null  ||m_requestSeqMap.get(childCode).intValue() ==requestCode ){			
				return true;
    		}
    		return false;
    	}
};
