/*
 * Keeps one TCP link to a list of candidate server addresses, queues outgoing packets and hands
 * replies to the UI through an Android Handler. sendData starts a background SendReceiveThread
 * when none is running. That thread connects only when bytes are queued, writes them, reads
 * replies into a reassembly buffer and calls decodePacket for each complete frame. decodePacket
 * checks the 16-byte header (session id, body length, encryption and compression flags), then
 * dispatches the body by main and child type to parsers that fill shared app state. It leaves its
 * result in dataReady, msgWhat, childType, errorCode and responseData, which run() reads right
 * away to build the Message. The address list comes from sortItems, which must run before the
 * first send. Login replies also rewrite server lists, start or notify the mail service and queue
 * follow-up requests.
 */
package obnonia.qlmobile.net;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.AlarmMessage;
import obnonia.qlmobile.data.BrokerList;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.LzwCodec;
import obnonia.qlmobile.data.MessageQueue;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.push.PushManager;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.tools.ValueUtils;

// 网络通信
public class global_net_class {
	// 主数据线程
	private SendReceiveThread sendThread;
	// 发送数据的handler
	private Handler handler;

	// 应用程序指针
	public QLMobile app;
	// 返回的数据
	private boolean dataReady;
	/**
	 * Payload of the next Handler message: a decoded string, a TradeResponse or "" depending on
	 * the reply type. decodePacket writes it and run() reads it right after, both on the network
	 * thread.
	 */
	private Object responseData;
	/**
	 * Sent as arg2 of the Handler message. For normal frames it is the header main type. For error
	 * frames it is the header totalLength (0xff02 or 0xff04) or the main type.
	 */
	private int errorCode;

	// 消息id
	private int msgWhat = 100;
	/**
	 * Collects the records of a multi-packet 0x91/53 push across frames. It is cleared when packet
	 * index 0 arrives and read when the last packet arrives.
	 */
	private BrokerList pushBuffer = new BrokerList();
	/**
	 * Collects multi-packet replies across frames for 0x90 children 40–42 and for the 0x96 replies
	 * handled through parseMultiPacket. Both use this one object, so their packet sequences must
	 * not interleave.
	 */
	private TradeResponse mdbfResponse = new TradeResponse();
	private long timestamp = 0L;

	/**
	 * Session id taken from the first decoded header after a (re)connect. Later frames with a
	 * different id are rejected with -10. closeSocket resets it to 0, and sendHeartbeat sends it.
	 */
	public int sessionId;
	/**
	 * Compared with the header sequence only for 0x91/24 rank snapshots. A mismatch there still
	 * posts a message, but without parsing.
	 */
	public int requestCode;
	/**
	 * Page the UI currently shows. Many 0x91 replies are parsed only when header.flags equals
	 * this, so replies for a page already left are dropped.
	 */
	public int pageId;

	/**
	 * Main and child type of the last decoded frame. childType becomes arg1 of the Handler
	 * message.
	 */
	int mainType;
	int childType;

	/**
	 * Checked when the quote connection reconnects without a login. If true, the automatic certify
	 * packet is skipped once and the flag is cleared.
	 */
	public boolean reconnectFailed = false;

	public static final String logTag = global_net_class.class.getSimpleName();

	// 发送数据线程类,主要的负责数据收发。这个类将会在另外启动一个线程。
	public class SendReceiveThread extends Thread {
		/**
		 * Loop guard for run(). closeSocket clears it, and sendData starts a fresh thread whenever
		 * it is false.
		 */
		public boolean running = true;
		/**
		 * Outgoing queue. bufferSend appends under the thread lock and run() drains it from the
		 * front. It holds at most 9100 bytes, the same size as directBuffer, so one snapshot
		 * always fits.
		 */
		private byte[] sendBuffer = new byte[9100];
		private int sendLength = 0;
		/**
		 * Reassembly buffer at twice the read size, so a partial frame left over from one read
		 * plus one full 9100-byte read still fit.
		 */
		byte[] recvBuffer = new byte[9100 * 2];
		int recvLength = 0;

		/**
		 * Direct NIO buffer reused for every write and read. Both uses clear it first and hold the
		 * lock while filling it.
		 */
		ByteBuffer directBuffer = ByteBuffer.allocateDirect(9100);

		/**
		 * lastSendTime drives the 30 s heartbeat. lastRecvTime drives the 15 min session timeout,
		 * and only non-heartbeat sends advance it. firstPendingTime is the time of the oldest send
		 * still waiting for data (-1 when nothing is waiting); it drives the 20 s reply timeout.
		 */
		private long lastSendTime = System.currentTimeMillis();
		private long lastRecvTime = System.currentTimeMillis();
		private long firstPendingTime = -1;

		SocketChannel channel;

		private Message tm;

		private SocketChannel[] channelPool = new SocketChannel[10];

		/**
		 * Synchronized with closeSocket, so a caller never sees a channel that is half torn down.
		 */
		public synchronized boolean isChannelConnected() {
			if (channel != null && channel.isConnected()) {
				return true;
			}
			return false;
		}

		/**
		 * Stops the loop and drops the login flag for the certify and quote connections. It clears
		 * the session id, request code, buffers and timers so a later thread starts fresh, then
		 * closes the channel. A close error is only printed. Calling it twice is harmless because
		 * the second call finds channel null.
		 */
		private synchronized void closeSocket() {
			Logger.infoWithTag("qlmobile", "NetSendThread--->closeNetThread 1");
			if ((global_net_class.this == app.serverNet)
					|| (global_net_class.this == app.mainNet)) {
				app.loginFlag = false;
			}
			this.running = false;

			sessionId = 0;
			requestCode = 0;

			if (channel != null) {
				Logger.infoWithTag("qlmobile",
						"NetSendThread--->closeNetThread 2");
				lastSendTime = System.currentTimeMillis();
				lastRecvTime = System.currentTimeMillis();
				firstPendingTime = -1;

				this.running = false;

				sendLength = 0;
				recvLength = 0;

				directBuffer.clear();
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				channel = null;
			}
		}

		/**
		 * Returns 0 in offline mode, -1 when the packet does not fit in the remaining queue space,
		 * otherwise the new queued total. Example: 9000 bytes queued plus a 200-byte packet gives
		 * 9200 > 9100, so it returns -1 and nothing is queued. With noUpdateSendTime true
		 * (heartbeats) lastRecvTime is left alone, so heartbeats never postpone the session
		 * timeout.
		 */
		public int bufferSend(byte[] buf, int offset, int length,
				boolean noUpdateSendTime) {
			if (app.offlineMode) {
				return 0;
			}

			int ret = -1;
			synchronized (this) {
				if (sendLength + length <= sendBuffer.length) {
					System.arraycopy(buf, offset, sendBuffer, sendLength, length);
					sendLength += length;
					lastSendTime = System.currentTimeMillis();
					if (!noUpdateSendTime) {
						lastRecvTime = lastSendTime;
					}
					ret = sendLength;
				}
			}

			return ret;
		}

		/**
		 * Normal request path. It counts as activity for the 15 min session timeout.
		 */
		public int sendBytes(byte[] buf, int offset, int length) {
			return bufferSend(buf, offset, length, false);
		}

		// 线程的具体执行体
		@Override
		public void run() {
			// ret becomes arg1 of the final -100 message. err holds 1 after a decode failure and 0
			// otherwise.
			int ret = 1;
			Logger.warnWithTag("qlmobile", "NetSendThread start--->mRun = "
					+ running);
			String errMsg = "";
			int err = 0;
			while (true) {
				if (!running) {
					ret = err;
					break;
				}

				// 连接处理
				if (sendLength > 0) {// 有数据发送时才连接服务器
					if (!isConnected()) {
						Logger.infoWithTag("qlmobile", "run--->IsConnected() = "
								+ isConnected());

						// Tries the active addresses with a 20000 ms limit. On failure the active
						// list is refilled from the sorted list so the next thread retries every
						// address, and the loop exits with a connection error.
						SocketConnector connector = new SocketConnector();
						connector.setServers(activeItems, activeCount);
						SocketConnection conn = new SocketConnection();
						boolean connected = connector.connect(conn, 20000);
						connector.close();
						if (!connected || conn.channel == null) {
							Logger.errorWithTag("qlmobile", "Connect Failed!");
							errMsg = "网络连接失败！";
							resetActiveItems();
							break;
						}
						// 处理IP地址
						removeItem(conn.status);
						channel = conn.channel;

						Logger.errorWithTag("qlmobile", "mMyApp.mLoginFlag = "
								+ app.loginFlag);
						// When the quote connection comes back while logged out, a certify packet
						// is queued behind the data already waiting, so it is flushed in the same
						// pass.
						if (!app.loginFlag
								&& global_net_class.this == app.mainNet) {
							if (!reconnectFailed) {
								Logger.errorWithTag("qlmobile",
										"HQ--->reConnect Success!");
								byte[] sendBuff = new byte[4096];
								int iLen = NetRequests.buildCertifyPacket(
										sendBuff, 0, app.deviceInfo, app.user,
										app.password, app.sessionKey, "phone="
												+ app.getPhoneNumber(), 0, "0");
								sendBytes(sendBuff, 0, iLen);
							} else {
								Logger.errorWithTag("qlmobile",
										"HQ--->reConnect Failed!");
								reconnectFailed = false;
							}
						}
					} else {
						Logger.infoWithTag("qlmobile", "run--->IsConnected() = "
								+ isConnected());
					}
				}

				boolean sleep;
				// send and receive
				if (channel != null) {
					if (sendLength > 0) {
						int sentLength;
						synchronized (this) {
							// Takes a snapshot of the queue length under the lock. Other threads
							// may append while the write runs, so only the snapshotted bytes are
							// removed afterwards. Example: 300 bytes are snapshotted and 50 more
							// arrive meanwhile; sendLength is then 350 - 300 = 50, and those 50
							// bytes are shifted to the front.
							directBuffer.clear();
							sentLength = sendLength;
							directBuffer.put(sendBuffer, 0, sentLength);
							directBuffer.flip();
						}

						lastSendTime = System.currentTimeMillis();
						// Only the first unanswered send starts the 20 s reply clock. Any
						// successful read resets it to -1.
						if (firstPendingTime == -1) {
							firstPendingTime = lastSendTime;
						}

						Logger.debugWithTag("qlmobile",
								"--------------------------------------");
						Logger.debugWithTag("qlmobile", "sendsize:" + sendLength);

						synchronized (this) {
							try {
								Logger.errorWithTag("qlmobile",
										"mSocketChannel = " + channel);
								channel.write(directBuffer);

							} catch (Exception e) {
								e.printStackTrace();
								Logger.errorWithTag("qlmobile",
										"send data IOException...");
								errMsg = "网络连接失败！";
								// A write failure leaves the loop with a connection error, and the
								// final closeSocket discards the queue.
								break;
							}

							sendLength -= sentLength;
							System.arraycopy(sendBuffer, sentLength, sendBuffer, 0,
									sendLength);
							sleep = false;
						}
					} else {
						sleep = true;
					}

					int readsize;
					synchronized (this) {
						directBuffer.clear();
						try {
							// At most 9100 bytes are read per pass, the capacity of directBuffer.
							readsize = channel.read(directBuffer);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.errorWithTag("qlmobile",
									"receive data IOException...");
							errMsg = "网络连接失败！";
							break;
						}
						directBuffer.flip();
					}
					synchronized (this) {
						// A negative count is end of stream from SocketChannel. The thread ends,
						// and no error message is posted because errMsg is still empty.
						if (readsize < 0) {
							Logger.errorWithTag("qlmobile", "readsize:"
									+ readsize);
							ret = 0;
							break;
						}
						if (readsize > 0) {
							firstPendingTime = -1;
							if (handler == null) {

							}
							Logger.debugWithTag("qlmobile", "readsize:"
									+ readsize);
							// Leftover bytes from a partial frame plus this read would exceed the
							// reassembly buffer. The loop exits and the buffered data is lost with
							// the socket.
							if (recvLength + readsize > recvBuffer.length) {
								// 数据有误
								Logger.errorWithTag("qlmobile", "数据有误...");
								break;
							}

							directBuffer.get(recvBuffer, recvLength, readsize);

							recvLength += readsize;

							boolean decodeFailed = false;
							// decodePacket returns the bytes one frame used, 0 if the frame is
							// incomplete, or a negative error. Example: 120 bytes buffered holding
							// a 40-byte frame and a partial one; size 40 shifts the remaining 80
							// bytes down and decodes again, then size 0 keeps those 80 bytes for
							// the next read.
							while (running) {

								// dataReady is cleared before every frame so a frame that produces
								// no message cannot repost the previous payload.
								dataReady = false;
								int size = decodePacket(recvBuffer, recvLength);
								Logger.warnWithTag("qlmobile", "decode size:"
										+ recvLength + "  ret:" + size);
								if (size < 0) {
									Logger.errorWithTag("qlmobile", "解析数据错误");
									errMsg = "解析数据错误";
									decodeFailed = true;
									break;
								}

								if (size > 0) {
									// what is msgWhat (100 data, 101 push update, 102 error text,
									// 104, 109), arg1 the child type, arg2 errorCode and obj
									// responseData.
									if (dataReady && handler != null) {
										tm = handler.obtainMessage(msgWhat,
												childType, errorCode,
												responseData);
										handler.sendMessage(tm);

									} else if (handler == null) {

									}

									if (recvLength - size > 0) {
										System.arraycopy(recvBuffer, size,
												recvBuffer, 0, recvLength - size);
										recvLength -= size;
										continue;
									}
									recvLength = 0;
									break;
								} else {
									break;
								}
							}
							// A decode error ends the thread with arg1 = 1 and the message
							// "解析数据错误".
							err = decodeFailed ? 1 : 0;
							if (decodeFailed) {
								ret = err;
								break;
							}
							sleep = false;
						} else {
							err = 0;
						}

					}
				} else {
					Logger.errorWithTag("qlmobile", "mSocketChannel == null");
					err = 0;
					sleep = true;
				}

				long now_time = System.currentTimeMillis();
				// Heartbeat after 30 s without a send. The session check is an else branch, so it
				// runs only when no heartbeat is due. Example: a user request 15 min ago with
				// heartbeats every 30 s since then still ends the session, because heartbeats do
				// not advance lastRecvTime.
				if (now_time - lastSendTime >= 30000) {
					sendHeartbeat();
				} else if (now_time - lastRecvTime >= 1000 * 60 * 15) {
					// 超时
					Logger.errorWithTag("qlmobile", "SESSION TIMEOUT!");
					closeSocket();
					ret = err;
					break;
				}

				// A send that got no bytes back within 20 s ends the thread with a request-timeout
				// message.
				if (firstPendingTime > 0
						&& now_time - firstPendingTime >= 1000 * 20) {
					Logger.errorWithTag("qlmobile", "Recv Data time out!");
					errMsg = "请求数据超时！";
					ret = err;
					break;
				}

				// The thread sleeps 50 ms only when nothing was sent and nothing arrived, so a
				// busy link is polled without delay.
				if (sleep) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						Logger.errorWithTag("qlmobile",
								"Thread InterruptedException...");
					}
				}
			}

			closeSocket();

			if (handler != null && errMsg.length() > 0) {
				Message message = handler.obtainMessage(-100, ret, 0, errMsg);
				handler.sendMessage(message);
			}
			Logger.warnWithTag("qlmobile", "NetSendThread end");
		}
	}

	/**
	 * The frame layout is a 16-byte header followed by bodyLength bytes. The body may be decrypted
	 * in place and may be LZW-expanded into a fresh 9100-byte buffer, then it is handled by
	 * main/child type. The return value is the bytes used (bodyLength + 16), 0 to wait for more
	 * data, or a negative code: -10 session, -11 encryption, -12 expand, -13 compression, -14/-15
	 * length, or the parseHeader or decrypt result.
	 */
	protected int decodePacket(byte[] buf, int length) {
		int size = 0;
		int childMainType;
		// Fewer than 16 bytes cannot hold a header, so size stays 0 and the caller waits.
		if (length < 16) {
			Logger.errorWithTag("qlmobile", "size < MC_FrameHead_LEN!");
		} else {
			FrameHeader head = new FrameHeader();
			// A non-positive header result is passed back unchanged. 0 means wait, and a negative
			// value ends the thread.
			int retValue = ProtocolCodec.parseHeader(buf, length, head);
			if (retValue <= 0) {
				if (retValue < 0) {
					Logger.errorWithTag("qlmobile", "CheckData Error!!! "
							+ retValue);
				}
				size = retValue;
			} else {
				if (head.packetCount > 1) { // 分包
					if (head.packetIndex > 0) {
						Logger.infoWithTag("trade", "Multi-Package! Num = "
								+ head.packetCount + ", index = "
								+ head.packetIndex);
					}
				}

				Logger.infoWithTag("qlmobile", "recieve -- MainType: "
						+ head.mainType + " ChildType: " + head.childType);

				// The first frame on a connection fixes the session id. After that, a frame from
				// another session is a decode error.
				if (sessionId == 0) {
					sessionId = head.sessionId;
				} else if (sessionId != head.sessionId) {
					Logger.errorWithTag("qlmobile", "SessionID Error!!! ----"
							+ sessionId + " ===== " + head.sessionId);
					return -10;
				}

				int bodyLength = head.bodyLength;
				if (bodyLength < 0) {
					Logger.errorWithTag("qlmobile", "DataLength Error!!! "
							+ bodyLength);
					return -14;
				}
				// Example: 100 bytes buffered and bodyLength 90 gives 90 > 84, so 0 is returned
				// and the same bytes are parsed again after the next read.
				if (bodyLength > length - 16) {
					// 数据未接收完整
					return 0;
				}
				int decodedLength;
				// 数据报文解密
				if (head.cryptFlag == 1) {
					decodedLength = CryptoUtil.crypt(buf, 16, bodyLength, buf,
							16, bodyLength, CryptoUtil.KEY);
					if (decodedLength < 0) {
						Logger.errorWithTag("qlmobile", "Decrypt Error!!! "
								+ decodedLength);
						return decodedLength;
					}
				} else if (head.cryptFlag != 0) {
					Logger.errorWithTag("qlmobile", "head.crypt not support...");
					return -11;
				} else {
					decodedLength = bodyLength;
				}
				byte[] destBuf = new byte[9100];

				// The compressed body is copied into an array with 100 spare bytes and expanded
				// into destBuf with a 9000-byte limit. From here on decodedLength is the expanded
				// length, not bodyLength.
				if (head.zipFlag == 1) {
					byte[] input = new byte[bodyLength + 100];

					System.arraycopy(buf, 16, input, 0, bodyLength);
					decodedLength = unzipper.decompress(input, bodyLength,
							destBuf, 9000);
					if (decodedLength <= 0) {
						Logger.errorWithTag("qlmobile", "ExpandBuf Error!!!");
						return -12;
					}
					retValue = decodedLength;
				} else if (head.zipFlag != 0) {
					Logger.errorWithTag("qlmobile", "head.zip not support...");
					return -13;
				} else {
					// Uncompressed bodies larger than destBuf are rejected rather than truncated.
					if (bodyLength > destBuf.length) {
						Logger.errorWithTag("qlmobile", "DataLength Error!!! "
								+ bodyLength);
						return -15;
					}
					System.arraycopy(buf, 16, destBuf, 0, bodyLength);
				}

				byte[] buffer = destBuf;
				int offset = 0;

				// Error frames post the body text with what 102. For 0x91 children 0x50, 0x51 and
				// 0x60 they post an empty what-100 message instead. The 0x91/0x34 error cancels
				// the upload and posts nothing. Either way the whole frame counts as used.
				if (head.errorFlag == 1) {
					Logger.errorWithTag("qlmobile", "[" + head.mainType + ", "
							+ head.childType + "], head.ErrorFlag == 1!!!");
					childType = head.childType;
					mainType = head.mainType;
					// For these two totalLength values, the value itself becomes errorCode. The
					// 0x91 check below still overwrites msgWhat and responseData afterwards.
					if (head.totalLength == 0xff02 || head.totalLength == 0xff04) {
						msgWhat = 102;
						responseData = ValueUtils.decodeString(buffer, offset,
								bodyLength);
						errorCode = head.totalLength;
						Logger.errorWithTag("qlmobile",
								"MSG_RET_ERROR--->" + responseData);
						dataReady = true;
					} else {
						errorCode = mainType;
					}

					// A failed 0x90/5 or 6 reply puts back the user name that was in place before.
					if ((head.mainType == 0x90)
							&& ((head.childType == 5) || (head.childType == 6))) {
						app.user = app.previousUser;
					}

					// A failed 0x90/0 or 7 reply drops this connection, so the running thread
					// exits after this frame.
					if ((head.mainType == 0x90)
							&& ((head.childType == 0) || (head.childType == 7))) {
						closeConnect();
					}

					if (head.mainType == 0x91
							&& (head.childType == 0x50 || head.childType == 0x51 || head.childType == 0x60)) {
						msgWhat = 100;
						responseData = "";
						dataReady = true;
					} else {
						msgWhat = 102;
						responseData = ValueUtils.decodeString(buffer, offset,
								bodyLength);
						Logger.errorWithTag("qlmobile", "MSG_RET_ERROR--->"
								+ responseData);
						dataReady = true;
					}

					if (head.mainType == 0x91 && head.childType == 0x34) {
						Logger.errorWithTag("qlmobile",
								"MyStock Download Error... " + responseData);
						app.cancelUpload();
						dataReady = false;
					}
					size = bodyLength + 16;
				} else {
					// Normal frames start from an empty payload and a main-type errorCode.
					// packFlag 2 marks a push update and is posted with what 101.
					responseData = "";
					errorCode = 0;// 清空
					// 根据不同的包类型来处理
					if (head.packFlag == 2) {
						msgWhat = 101;
					} else {
						msgWhat = 100;
					}
					childType = head.childType;

					mainType = head.mainType;
					// 确定类型，就开始根据类型来确定内容了.
					int type = mainType;
					errorCode = type;

					switch (type) {
					// Main type 0 is used but posts nothing.
					case 0x00:
						dataReady = false;
						break;
					case 0x90:
						childMainType = head.childType;
						switch (childMainType) {
						// parseReconnectReply returns -1 after it has closed this connection and
						// queued a fresh login. size is still 0 here, so the caller treats the
						// frame as incomplete and stops decoding this buffer. Otherwise a message
						// is posted only if the app was not already logged in, and the login flag
						// is then set.
						case 0: {
							int iResult = parseReconnectReply(buffer,
									decodedLength);
							if (iResult < 0) {
								return size;
							} else if (iResult == 0) {
								if (app.loginFlag != true) {
									dataReady = true;
								}
							}
							app.loginFlag = true;
						}
							break;
						case 1:
						case 2:
							parseNoticeReply(buffer, decodedLength);
							dataReady = true;
							break;
						// A login reply clears the login flag, re-sorts the quote addresses that
						// parseLoginReply just loaded and passes this handler to the app. It then
						// sends the certify login through mainNet. No message is posted for this
						// frame.
						case 5:
						case 6: {
							int iResult = parseLoginReply(buffer, decodedLength);
							if (iResult < 0) {
								return size;
							} else {
								app.loginFlag = false;
								app.mainNet.sortItems(app.mainAddrs,
										app.mainAddrCount);
								app.setHandler(handler);
								NetRequests.sendCertifyLogin(app.mainNet,
										app.deviceInfo, app.user, app.password,
										app.sessionKey, "phone=" + app.getPhoneNumber(), 0,
										"0");
							}
						}
							break;
						// After the login result, the alarm connection gets the mail-net addresses
						// and a service-detail request is sent on it.
						case 7: {
							int iResult = parseLoginResult(buffer, decodedLength);
							if (iResult < 0) {
								return size;
							} else if (iResult == 0) {
								if (app.loginFlag != true) {
									dataReady = true;
								}
							}
							app.loginFlag = true;
							app.connection.sortItems(app.mailNetAddrs,
									app.mailNetAddrCount);
							NetRequests.sendServiceDetail(app.connection,
									app.user, app.deviceInfo.qsdm);
						}
							break;
						// Each record overwrites responseData, so the message carries the text of
						// the last record. The value returned by decode is used both as the next
						// offset and as the amount taken off the remaining length. The connection
						// is closed after the reply.
						case 12: {
							int aType = 0;
							msgWhat = 104;
							TradeResponse sRes = new TradeResponse();
							while (decodedLength > 0) {
								aType = sRes.decode(buffer, aType, decodedLength);
								if (aType > 0) {
									decodedLength -= aType;
									for (int i = 0; i < sRes.getRecordCount(); i++) {
										sRes.moveToRow(i);
										responseData = sRes.getString(38).replace(
												"\r", "");
									}
								} else
									break;
							}

							closeConnect();
							dataReady = true;
						}
							break;
						case 20:
						case 21: {
							TradeResponse sRes = new TradeResponse();
							sRes.decode(buffer, offset, decodedLength);

							responseData = sRes;
							dataReady = true;
						}
							break;
						// Closes the quote connection and clears the login flag before posting the
						// decoded records.
						case 13: {
							TradeResponse sRes = new TradeResponse();
							sRes.decode(buffer, offset, decodedLength);
							app.mainNet.closeConnect();

							responseData = sRes;
							app.loginFlag = false;
							dataReady = true;
						}
							break;
						// Bytes 2–3 of each packet body go to app.lastFlag. Packet index 0 starts
						// a new record set and later packets append to it. Example: with
						// packetCount 3, only the frame with index 2 fills the target list and
						// posts the message.
						case 40:
						case 41:
						case 42: {
							app.lastFlag = ByteUtils.getShort(buffer, 2);
							if (head.packetIndex == 0) {
								mdbfResponse = new TradeResponse();
								mdbfResponse.decode(buffer, 0, decodedLength);
							} else {
								mdbfResponse.decodeAppend(buffer, 0, decodedLength);
							}
							if (head.packetIndex + 1 == head.packetCount) {
								// 0x28, 0x29 and 0x2a are the same values as child types 40, 41
								// and 42 above, so each child type fills its own app list.
								if (head.childType == 0x28) {
									app.myStocks.clear();
									ProtocolCodec.parseServiceList(mdbfResponse,
											app.myStocks);
								} else if (head.childType == 0x29) {
									app.myStockSub.clear();
									ProtocolCodec.parseBranchList(mdbfResponse,
											app.myStockSub);
								} else if (head.childType == 0x2a) {
									app.yybInfo = ProtocolCodec
											.parseBranchInfo(mdbfResponse);
								}
								dataReady = true;
							}
						}
							break;
						case 29: {
							BrokerList bRes = new BrokerList();
							bRes.parse(buffer, decodedLength);
							responseData = bRes.readString(21);
							dataReady = true;
						}
							break;
						}
						break;
					case 0x91:
						childMainType = head.childType;

						switch (childMainType) {
						case 4: {
							ProtocolCodec.parseFieldsFromStart(buffer,
									decodedLength, app.getCurrentStock());
							dataReady = true;
						}
							break;
						case 8: {
							ProtocolCodec.parseBrokerInfo(buffer, decodedLength,
									app.profile);
							dataReady = true;
						}
							break;
						case 10: {
							// Slot 0 of requestCodes pairs with this reply. A reply whose sequence
							// or page no longer matches is only logged and posts nothing. packFlag
							// 2 frames are incremental updates routed through updateHQData.
							if (requestCodes[0] == head.sequence) {
								if (head.flags == pageId) {
									if (head.packFlag == 2) {
										Logger.debugWithTag("qlmobile",
												"decode--->10: head.DataFlag == 2");
										updateHQData(head.flags, buffer,
												decodedLength);
									} else {
										Logger.debugWithTag("qlmobile",
												"decode--->10: head.DataFlag != 2");
										ProtocolCodec.parseFields(buffer,
												decodedLength, app.getCurrentStock());
										dataReady = true;
									}
								} else {
									dataReady = false;
									Logger.errorWithTag("qlmobile",
											"decode--->" + childMainType
													+ ", pageId = " + pageId
													+ ", head.PageID");
								}
							} else {
								Logger.errorWithTag("qlmobile",
										"decode--->" + childMainType
												+ ", requestcode = "
												+ requestCodes[0]
												+ ", head.RequestCode");
							}
						}
							break;
						case 11: {
							ProtocolCodec.parseStockCodes(buffer, decodedLength,
									app.getSearchResults());
							dataReady = true;
						}
							break;
						case 12: {
							if (head.flags == pageId) {
								// Page 21 merges into the market data list, and every other page
								// merges into the stock list.
								if (head.flags == 21) {
									ProtocolCodec.parseStockListMerge(buffer,
											decodedLength, app.getMarketDataList());
								} else {
									ProtocolCodec.parseStockListMerge(buffer,
											decodedLength, app.getStockList());
								}
								dataReady = true;
							} else {
								dataReady = false;
								Logger.errorWithTag("qlmobile",
										"decode--->" + childMainType + ", pageId = "
												+ pageId + ", head.PageID");
							}
						}
							break;
						// 分时数据解析
						case 13: {
							ProtocolCodec.parseTrendRecords(head, buffer,
									decodedLength, app.getCurrentStock(),
									app.getTrendList());

							dataReady = true;
						}
							break;
						case 14: {
							if (requestCodes[3] == head.sequence) {
								app.clearDetailCache();
								ProtocolCodec.parseDealRecords(buffer,
										decodedLength, app.getDetailList());
								dataReady = true;
							} else {
								Logger.errorWithTag("qlmobile",
										"decode--->" + childMainType
												+ ", requestcode = "
												+ requestCodes[3]
												+ ", head.RequestCode");
							}
						}
							break;
						// The break inside the braces leaves the switch, so a page mismatch skips
						// parsing and posts nothing.
						case 0x11: {
							if (head.flags != pageId) {
								dataReady = false;
								Logger.errorWithTag("qlmobile", "decode--->"
										+ childMainType + ", pageId = " + pageId
										+ ", head.PageID = " + head.flags);
								break;
							}

							app.sortInfo = ProtocolCodec.parseRankList(
									buffer, decodedLength, app.getStockList());

							dataReady = true;
						}
							break;
						// Both index update formats post with what 109 so the UI can tell them
						// apart from page data.
						case 22: {
							ProtocolCodec.parseStockUpdates(buffer, decodedLength,
									app.indexList);
							msgWhat = 109;
							dataReady = true;
						}
							break;
						case 23: {
							ProtocolCodec.parseStockUpdatesExt(buffer,
									decodedLength, app.indexList);
							msgWhat = 109;
							dataReady = true;
						}
							break;
						// A page or sequence mismatch still posts a message, but the stock list
						// and total are left untouched.
						case 24: {
							if ((head.flags != pageId)
									|| (head.sequence != requestCode)) {
								dataReady = true;
							} else {
								app.sortInfo.total = (short) ProtocolCodec
										.parseStockSnapshots(buffer,
												decodedLength, app.getStockList());
								dataReady = true;
							}
						}
							break;
						// Children 31 and 32 both pair with slot 2 of requestCodes. They parse
						// into the deal list only when the page still matches.
						case 31: {
							if (requestCodes[2] == head.sequence) {
								if (head.flags != pageId) {
									dataReady = false;
									Logger.errorWithTag("qlmobile",
											"decode--->" + childMainType
													+ ", pageId = " + pageId
													+ ", head.PageID");
									break;
								}

								ProtocolCodec.parseTickRecords(head, buffer,
										decodedLength, app.getCurrentStock(),
										app.getDealList(), app.functionType);

								dataReady = true;
							} else {
								Logger.errorWithTag("qlmobile",
										"decode--->" + childMainType
												+ ", requestcode = "
												+ requestCodes[2]
												+ ", head.RequestCode");
							}
						}
							break;
						case 32: {
							if (requestCodes[2] == head.sequence) {
								if (head.flags != pageId) {
									dataReady = false;
									Logger.errorWithTag("qlmobile",
											"decode--->" + childMainType
													+ ", pageId = " + pageId
													+ ", head.PageID");
									break;
								}

								ProtocolCodec.parseTickRecordsCompact(head,
										buffer, decodedLength, app.getDealList());
								dataReady = true;
							} else {
								Logger.errorWithTag("qlmobile",
										"decode--->" + childMainType
												+ ", requestcode = "
												+ requestCodes[2]
												+ ", head.RequestCode");
							}
						}
							break;
						case 33: {
							if (requestCodes[1] == head.sequence) {
								ProtocolCodec.parseTrendRecordsAlt(head, buffer,
										decodedLength, app.getCurrentStock(),
										app.getTrendList());
								dataReady = true;
							} else {
								Logger.errorWithTag("qlmobile",
										"decode--->" + childMainType
												+ ", requestcode = "
												+ requestCodes[1]
												+ ", head.RequestCode");
							}
						}
							break;

						case 36: {
							if (head.flags != pageId) {
								dataReady = false;
								Logger.errorWithTag("qlmobile",
										"decode--->" + childMainType + ", pageId = "
												+ pageId + ", head.PageID");
								break;
							}
							// The stock list is emptied first, so this reply replaces the list
							// instead of adding to it.
							app.stockList.clear();
							ProtocolCodec.parseStockList(buffer, decodedLength,
									app.stockList);

							dataReady = true;
						}
							break;
						case 51: {
							ProtocolCodec.handleMyStockUploadResult(buffer,
									decodedLength, app);
							dataReady = true;
						}
							break;
						case 52: {
							ProtocolCodec.handleMyStockDownload(head, buffer,
									decodedLength, app);
							app.mSelfChanged = true;
							dataReady = true;
						}
							break;
						case 53: // 推送数据包
						{
							String user, codeList;
							int actionType, date, time, updateFlag;

							// Every packet's records are parsed into pushBuffer, and index 0
							// clears it first. The fields are read only from the last packet.
							if (head.packetIndex == 0) {
								pushBuffer.clear();
								pushBuffer.parse(buffer, decodedLength);
							} else {
								pushBuffer.parse(buffer, decodedLength);
							}
							if (head.packetIndex + 1 == head.packetCount) {
								actionType = pushBuffer.readInt(1);
								user = pushBuffer.readString(2);
								updateFlag = pushBuffer.readInt(5);
								date = pushBuffer.readDate(3);
								time = pushBuffer.readTime(3);
								codeList = pushBuffer.readString(4);

								Logger.errorWithTag("qlmobile",
										"1 Analy53--->actionType = " + actionType
												+ ", user = " + user + ", date = "
												+ date + " " + time
												+ ", nUpdateFlag = " + updateFlag
												+ ", codelist = " + codeList);

								// Update flag 2 replaces the local my-stock list with the pushed
								// codes and stores the pushed date and time as the last upload
								// time.
								if (updateFlag == 2) {
									app.clearMyStock();
									app.getStockList().clear();
									ProtocolCodec.addStockCodes(app, codeList,
											app.getMyStockList());

									Logger.errorWithTag("qlmobile",
											"2 Analy53--->actionType = "
													+ actionType + ", user = "
													+ user + ", date = " + date
													+ " " + time + ", code = "
													+ codeList);

									long syncTime = ValueUtils.packDateTime(date,
											time);
									app.lastUploadTime = syncTime;
									// 存储最后一次同步时间
									app.saveMyStockData(syncTime);
								}
								app.dataLoaded = true;
								dataReady = true;
							}
						}
							break;
						case 0x51: {
							app.clearRadarCache();
							ProtocolCodec.parseReplyListSimple(buffer,
									decodedLength, app.getRadarList());
							dataReady = true;
						}
							break;
						case 0x52: {
							ProtocolCodec.parseTextContent(buffer, decodedLength,
									app.getSettingsHolder());
							dataReady = true;
						}
							break;
						case 0x55: {
							ProtocolCodec.parseCategoryList(buffer, decodedLength,
									app.getWebNavList());
							dataReady = true;
						}
							break;
						case 0x56: {
							app.lastFlag = ByteUtils.getShort(buffer, 2);
							ProtocolCodec.parseNoticeList(buffer, decodedLength,
									app.getRecords());

							dataReady = true;
						}
							break;
						case 0x57: {
							ProtocolCodec.parseMessageDetail(buffer, decodedLength,
									app.getSettingsData());
							dataReady = true;
						}
							break;
						case 0x5b: {
							ProtocolCodec.parseMessageList(buffer, decodedLength,
									app.getQuoteFields());
							// Each packet is parsed as it arrives, but a message is posted only
							// once, on the last packet.
							if (head.packetIndex == head.packetCount - 1) {
								dataReady = true;
							}
						}
							break;
						case 0x5e: {
							TradeResponse sRes = new TradeResponse();
							sRes.decode(buffer, offset, decodedLength);
							responseData = sRes;
							dataReady = true;
						}
							break;
						case 0x60: {
							ProtocolCodec.parseReplyList(buffer, decodedLength,
									app.getRadarList());
							if (head.packetIndex == head.packetCount - 1) {
								dataReady = true;
							}
						}
							break;
						}
						break;
					case 0x96:
						childMainType = head.childType;
						switch (childMainType) {
						case 1:
						case 4:
						case 5:
						case 7:
						// These children post field 15 of the collected records as text once all
						// packets are in. Until then the frame is used but nothing is posted.
						case 11: {
							boolean bComplete = parseMultiPacket(buffer,
									decodedLength, head);
							if (!bComplete) {
								Logger.warnWithTag("qlmobile", "decode--->["
										+ head.mainType + "," + head.childType
										+ "] : multipackage!");
								break;
							}
							// 全部包收到
							responseData = mdbfResponse.getString(15);
							dataReady = true;
						}
							break;
						case 2: {
							boolean bComplete = parseMultiPacket(buffer,
									decodedLength, head);
							if (!bComplete) {
								Logger.warnWithTag("qlmobile", "decode--->["
										+ head.mainType + "," + head.childType
										+ "] : multipackage!");
								break;
							}
							// 全部包收到
							app.optionValues.clear();
							ProtocolCodec.parseAlarmList(mdbfResponse,
									app.optionValues);
							responseData = mdbfResponse;
							dataReady = true;
						}
							break;

						case 3: {
							boolean bComplete = parseMultiPacket(buffer,
									decodedLength, head);
							if (!bComplete) {
								Logger.warnWithTag("qlmobile", "decode--->["
										+ head.mainType + "," + head.childType
										+ "] : multipackage!");
								break;
							}
							// 全部包收到
							app.alertSetting.reset();
							ProtocolCodec.parseAlarmSetting(mdbfResponse,
									app.alertSetting);
							responseData = mdbfResponse;
							dataReady = true;
						}
							break;
						case 6: {
							boolean bComplete = parseMultiPacket(buffer,
									decodedLength, head);
							if (!bComplete) {
								Logger.warnWithTag("qlmobile", "decode--->["
										+ head.mainType + "," + head.childType
										+ "] : multipackage!");
								break;
							}
							// 全部包收到
							app.alarmRecords.clear();
							ProtocolCodec.parseAlarmListDetail(mdbfResponse,
									app.alarmRecords);
							if (app.groupedAlarms != null)
								app.groupedAlarms.clear();
							if (app.alarmMessages != null)
								app.alarmMessages.clear();
							// 加入到组合集合中
							String sCode = null;
							for (AlarmMessage info : app.alarmRecords) {
								if (info.type == 2 || info.type == 3
										|| info.type == 4) {
									if (app.groupedAlarms == null) {
										app.groupedAlarms = new HashMap<String, ArrayList<AlarmMessage>>();
									}
									if (sCode != null && sCode.equals(info.code)) {
										if (sCode != null && sCode.equals(info.code)) {
											ArrayList<AlarmMessage> list = app.groupedAlarms
													.get(info.code);
											if (list != null) {
												list.add(info);
											}
										}
									} else {
										ArrayList<AlarmMessage> listType = app.groupedAlarms
												.get(info.code);
										if (listType != null
												&& listType.size() > 0) {
											listType.add(info);
										} else {
											listType = new ArrayList<AlarmMessage>();
											listType.add(info);
											app.groupedAlarms.put(info.code,
													listType);
										}
									}
								} else {
									if (info.type == 0 || info.type == 1) {
										app.alarmMessages.add(info);
									}
								}
								sCode = info.code;
							}
							responseData = mdbfResponse;
							dataReady = true;
						}
							break;
						case 8: {
							boolean bComplete = parseMultiPacket(buffer,
									decodedLength, head);
							if (!bComplete) {
								Logger.warnWithTag("qlmobile", "decode--->["
										+ head.mainType + "," + head.childType
										+ "] : multipackage!");
								break;
							}
							// 全部包收到
							app.alarmSummary.clear();
							ProtocolCodec.parseAlarmConfig(mdbfResponse,
									app.alarmSummary);
							// Once the alarm config is stored, a service-config request is sent on
							// the alarm connection.
							NetRequests.sendServiceConfig(app.connection,
									app.user, app.deviceInfo.qsdm, 0, 500);
							responseData = mdbfResponse;
							dataReady = true;
						}
							break;
						}
						break;
					}

					// Frames of any unhandled type still count as used, so decoding moves on to
					// the next frame.
					size = bodyLength + 16;
				}
			}
		}
		return size;
	}

	/**
	 * Applies an incremental push update. Pages 13 and 101 update trend data, page 14 updates deal
	 * data, and any other page re-parses the current stock's fields. A message is always posted.
	 */
	private void updateHQData(int PageID, byte[] recvBuf, int length) {
		Logger.infoWithTag("qlmobile", "UpdateHQData--->pageid = " + PageID);
		switch (PageID) {
		case 13:
		case 101:
			ProtocolCodec.updateTrendData(PageID, recvBuf, length, app);
			break;
		case 14:
			ProtocolCodec.updateDealData(recvBuf, length, app);
			break;
		default:
			ProtocolCodec.parseFields(recvBuf, length, app.getCurrentStock());
			break;
		}

		dataReady = true;
	}

	/**
	 * Reads every record of the login reply into app state: user code, interval, the server
	 * address string and session key. The value returned by decode is both the next offset and the
	 * amount taken off the remaining length. It always returns 0.
	 */
	private int parseLoginReply(byte[] recvBuf, int length) {
		TradeResponse sRes = new TradeResponse();
		int values = 0;

		while (length > 0) {
			values = sRes.decode(recvBuf, values, length);
			if (values <= 0) {
				// 已经无数据
				break;
			}

			length -= values;

			for (int i = 0; i < sRes.getRecordCount(); i++) {
				sRes.moveToRow(i);

				app.userCode = sRes.getString(20);
				app.deviceInfo.interval = sRes.getInt(28);
				updateServerAddresses(sRes.getString(36));
				app.sessionKey = sRes.getString(71);
			}
		}
		return 0;
	}

	/**
	 * Stores the account and rights from the login result and saves the device token sent by the
	 * server. It starts or re-targets the mail service to match the push and alarm settings, and
	 * records the server-minus-local time offset. It then queues the trade record and index
	 * requests on this connection. It always returns 0.
	 */
	private int parseLoginResult(byte[] recvBuf, int length) {
		TradeResponse sRes = new TradeResponse();
		int values = 0;

		while (length > 0) {
			values = sRes.decode(recvBuf, values, length);
			if (values <= 0) {
				// 已经无数据
				break;
			}

			length -= values;

			for (int i = 0; i < sRes.getRecordCount(); i++) {
				sRes.moveToRow(i);

				app.userCode = sRes.getString(20);
				app.deviceInfo.interval = sRes.getInt(28);

				String account = sRes.getString(35);
				app.saveProfile(account, app.password);
				sRes.getLong(37);
				app.parseRights(sRes.getString(39));
				app.deviceInfo.qsdm = sRes.getInt(58);
				app.deviceInfo.userType = sRes.getInt(70);

				responseData = sRes.getString(38).replace("\r", "");

				// 获取服务器推送的device token
				String serverToken = sRes.getString(67);
				// An empty or missing token keeps the one already stored under "deviceToken".
				if (serverToken != null && serverToken.length() > 0) {
					String key = "deviceToken";
					PrefStore prefStore = new PrefStore(
							app.getApplicationContext(), key);
					prefStore.putString(key, serverToken);
					Logger.errorWithTag("deviceToken", "AnalyLogin--->"
							+ serverToken);
				}
				// With mail push off, a running mail service is told to stop by broadcast. With it
				// on, the service is started if it is not running; otherwise it is sent the new
				// user's details by a package-scoped broadcast.
				if (!app.mailPush) {
					// 关闭提醒服务
					if (isServiceRunning(app.getApplicationContext(),
							"obnonia.qlmobile.net.MailService")) {
						Intent intent = new Intent("numberServiceForcedStop");
						app.getApplicationContext().sendBroadcast(intent);
					}
				} else {
					if (app.user != null && app.user.length() > 0) {
						if (app.tgAlarm) {
							if (!isServiceRunning(
									app.getApplicationContext(),
									"obnonia.qlmobile.net.MailService")) {
								Logger.debugWithTag("deviceToken",
										"AnalyLogin--->-------start mailService-------");
								Intent mailServiceIntent = new Intent();
								mailServiceIntent.putStringArrayListExtra(
										"pushServerList",
										(ArrayList<String>) app.pushServers);
								mailServiceIntent.putExtra("mUser",
										app.user);
								mailServiceIntent.putExtra("mPassWord",
										app.password);
								Logger.debugWithTag("loginData",
										"AnalyLogin--->qsdm_4X = "
												+ app.deviceInfo.qsdm);
								mailServiceIntent
										.setAction("com.cn.qinglong.qlmobile.guangfan.hk.mailService").setPackage(app.getPackageName());
								app.getApplicationContext().startService(
										mailServiceIntent);
							} else {
								Intent changeUserIntent = new Intent(
										"obnonia.qlmobile.userChanged");
								changeUserIntent.putExtra("mUser", app.user);
								changeUserIntent.putExtra("mPassWord",
										app.password);
								changeUserIntent.putExtra("mSystem",
										app.deviceInfo.connectTimeout);
								changeUserIntent.putExtra("mProduct",
										app.deviceInfo.port);
								changeUserIntent.putExtra("mDeviceToken",
										app.deviceInfo.deviceToken);
								changeUserIntent.putExtra("mQSDM_4X",
										app.deviceInfo.qsdm);
								changeUserIntent.putExtra("mYYBDM",
										app.deviceInfo.interval);
								changeUserIntent.putExtra("mVerison",
										app.deviceInfo.host);
								changeUserIntent.setPackage(app.getPackageName());
								app.getApplicationContext().sendBroadcast(
										changeUserIntent);
							}
							// Only the trade-alarm branch clears the message queue, resets the
							// mail poll time and saves settings on the certify connection.
							MessageQueue.clear();
							app.getMailRequest().setLastTime(0L);
							NetRequests.sendSettingsSave(app.serverNet,
									app.deviceInfo, app.user, app.password,
									app.sessionKey);
						}
						if (app.messageAlarm) {
							if (!isServiceRunning(
									app.getApplicationContext(),
									"obnonia.qlmobile.net.MailService")) {
								Logger.debugWithTag("deviceToken",
										"AnalyLogin--->-------start mailService-------");
								Intent mailServiceIntent = new Intent();
								mailServiceIntent.putExtra("mUser",
										app.user);
								mailServiceIntent.putExtra("mPassWord",
										app.password);
								Logger.debugWithTag("loginData",
										"AnalyLogin--->qsdm_4X = "
												+ app.deviceInfo.qsdm);
								mailServiceIntent
										.setAction("com.cn.qinglong.qlmobile.guangfan.hk.mailService").setPackage(app.getPackageName());
								app.getApplicationContext().startService(
										mailServiceIntent);
							} else {
								Intent changeUserIntent = new Intent(
										"obnonia.qlmobile.userChanged");
								changeUserIntent.putExtra("mUser", app.user);
								changeUserIntent.putExtra("mPassWord",
										app.password);
								changeUserIntent.putExtra("mSystem",
										app.deviceInfo.connectTimeout);
								changeUserIntent.putExtra("mProduct",
										app.deviceInfo.port);
								changeUserIntent.putExtra("mDeviceToken",
										app.deviceInfo.deviceToken);
								changeUserIntent.putExtra("mQSDM_4X",
										app.deviceInfo.qsdm);
								changeUserIntent.putExtra("mYYBDM",
										app.deviceInfo.interval);
								changeUserIntent.putExtra("mVerison",
										app.deviceInfo.host);
								changeUserIntent.setPackage(app.getPackageName());
								app.getApplicationContext().sendBroadcast(
										changeUserIntent);
							}
						}
					}
				}
				// Both values come from the same packed date-time form, so their difference is
				// stored as app.timeOffset and printed through the same unpack helpers.
				long serverTime = sRes.getLong(52);
				long localTime = ValueUtils.currentDateTimeKey();
				app.timeOffset = serverTime - localTime;
				Logger.debugWithTag("qlmobile", "AnalyLogin ---- offset_time: "
						+ ValueUtils.unpackDate(app.timeOffset)
						+ ValueUtils.unpackTime(app.timeOffset));
				Logger.debugWithTag("qlmobile", "AnalyLogin ---- local_time: "
						+ ValueUtils.unpackDate(localTime)
						+ ValueUtils.unpackTime(localTime));
				Logger.debugWithTag("qlmobile", "AnalyLogin ---- server_time: "
						+ ValueUtils.unpackDate(serverTime)
						+ ValueUtils.unpackTime(serverTime));
			}
		}
		Logger.debugWithTag("qlmobile", "AnalyLogin ---- user: " + app.user);

		long syncTime = 0;

		// If a last upload time is stored and the local list is not empty, the trade request
		// starts from that time. With an empty list it starts from 0.
		if (app.hasSyncTime()) {
			syncTime = app.lastUploadTime;
			if (app.getMyStockList().size() == 0) {
				syncTime = 0;
			}
			app.dataLoaded = true;
		}
		app.ownerUser = app.user;
		// 交易请求
		NetRequests.sendTradeRecordRequest(this, app.deviceInfo, app.user, 1,
				ValueUtils.unpackDate(syncTime),
				ValueUtils.unpackTime(syncTime), app.getMyStockCodes());
		// 推送请求
		NetRequests.sendStockListFromRecords(this, app.indexList);
		return 0;
	}

	/**
	 * Works like parseLoginResult, with two differences. A positive field 40 closes this
	 * connection, clears the login and queues a plain user login through sendData, which starts a
	 * new thread; it then returns -1. The trade request is sent only when not yet logged in, and a
	 * push-test listener is registered.
	 */
	private int parseReconnectReply(byte[] recvBuf, int length) {
		TradeResponse sRes = new TradeResponse();
		int values = 0;

		while (length > 0) {
			values = sRes.decode(recvBuf, values, length);
			if (values <= 0) {
				// 已经无数据
				break;
			}

			length -= values;

			for (int i = 0; i < sRes.getRecordCount(); i++) {
				sRes.moveToRow(i);

				app.userCode = sRes.getString(20);
				app.deviceInfo.interval = sRes.getInt(28);
				updateServerAddresses(sRes.getString(36));
				// The quote address list is re-sorted right after updateServerAddresses refills
				// it, so the next reconnect uses the new addresses.
				sortItems(app.mainAddrs, app.mainAddrCount);
				int isReConnect = sRes.getInt(40);
				Logger.errorWithTag("qlmobile", "AnalyLogin--->isReConnect = "
						+ isReConnect + ", mMyApp.mUser = " + app.user);
				if (isReConnect > 0) {
					closeConnect();

					app.loginFlag = false;
					byte[] bytes = new byte[1024];
					int len = NetRequests.sendUserLoginPacket(bytes, 0,
							app.deviceInfo, app.user, app.password);
					sendData(bytes, 0, len);
					return -1;
				}

				String account = sRes.getString(35);
				app.saveProfile(account, app.password);

				sRes.getLong(37);
				app.deviceInfo.qsdm = sRes.getInt(58);
				app.deviceInfo.userType = sRes.getInt(70);

				responseData = sRes.getString(38).replace("\r", "");

				// 获取服务器推送的device token
				String serverToken = sRes.getString(67);
				if (serverToken != null && serverToken.length() > 0) {
					String key = "deviceToken";
					PrefStore prefStore = new PrefStore(
							app.getApplicationContext(), key);
					prefStore.putString(key, serverToken);
					Logger.errorWithTag("deviceToken", "AnalyLogin--->"
							+ serverToken);
				}

				if (!app.mailPush) {
					// 关闭提醒服务
					if (isServiceRunning(app.getApplicationContext(),
							"obnonia.qlmobile.net.MailService")) {
						Intent intent = new Intent("numberServiceForcedStop");
						app.getApplicationContext().sendBroadcast(intent);
					}
				} else {
					if (app.user != null && app.user.length() > 0) {
						if (app.tgAlarm) {
							if (!isServiceRunning(
									app.getApplicationContext(),
									"obnonia.qlmobile.net.MailService")) {
								Logger.debugWithTag("deviceToken",
										"AnalyLogin--->-------start mailService-------");
								Intent mailServiceIntent = new Intent();
								mailServiceIntent.putStringArrayListExtra(
										"pushServerList",
										(ArrayList<String>) app.pushServers);

								mailServiceIntent.putExtra("mUser",
										app.user);
								mailServiceIntent.putExtra("mPassWord",
										app.password);
								Logger.debugWithTag("loginData",
										"AnalyLogin--->qsdm_4X = "
												+ app.deviceInfo.qsdm);
								mailServiceIntent
										.setAction("com.cn.qinglong.qlmobile.guangfan.hk.mailService").setPackage(app.getPackageName());
								app.getApplicationContext().startService(
										mailServiceIntent);
							} else {
								Intent changeUserIntent = new Intent(
										"obnonia.qlmobile.userChanged");
								changeUserIntent.putExtra("mUser", app.user);
								changeUserIntent.putExtra("mPassWord",
										app.password);
								changeUserIntent.putExtra("mSystem",
										app.deviceInfo.connectTimeout);
								changeUserIntent.putExtra("mProduct",
										app.deviceInfo.port);
								changeUserIntent.putExtra("mDeviceToken",
										app.deviceInfo.deviceToken);
								changeUserIntent.putExtra("mQSDM_4X",
										app.deviceInfo.qsdm);
								changeUserIntent.putExtra("mYYBDM",
										app.deviceInfo.interval);
								changeUserIntent.putExtra("mVerison",
										app.deviceInfo.host);
								changeUserIntent.setPackage(app.getPackageName());
								app.getApplicationContext().sendBroadcast(
										changeUserIntent);
							}
							MessageQueue.clear();
							app.getMailRequest().setLastTime(0L);
						}
						if (app.messageAlarm) {
							if (!isServiceRunning(
									app.getApplicationContext(),
									"obnonia.qlmobile.net.MailService")) {
								Logger.debugWithTag("deviceToken",
										"AnalyLogin--->-------start mailService-------");
								Intent mailServiceIntent = new Intent();
								mailServiceIntent.putExtra("mUser",
										app.user);
								mailServiceIntent.putExtra("mPassWord",
										app.password);
								Logger.debugWithTag("loginData",
										"AnalyLogin--->qsdm_4X = "
												+ app.deviceInfo.qsdm);
								mailServiceIntent
										.setAction("com.cn.qinglong.qlmobile.guangfan.hk.mailService").setPackage(app.getPackageName());
								app.getApplicationContext().startService(
										mailServiceIntent);
							} else {
								Intent changeUserIntent = new Intent(
										"obnonia.qlmobile.userChanged");
								changeUserIntent.putExtra("mUser", app.user);
								changeUserIntent.putExtra("mPassWord",
										app.password);
								changeUserIntent.putExtra("mSystem",
										app.deviceInfo.connectTimeout);
								changeUserIntent.putExtra("mProduct",
										app.deviceInfo.port);
								changeUserIntent.putExtra("mDeviceToken",
										app.deviceInfo.deviceToken);
								changeUserIntent.putExtra("mQSDM_4X",
										app.deviceInfo.qsdm);
								changeUserIntent.putExtra("mYYBDM",
										app.deviceInfo.interval);
								changeUserIntent.putExtra("mVerison",
										app.deviceInfo.host);
								changeUserIntent.setPackage(app.getPackageName());
								app.getApplicationContext().sendBroadcast(
										changeUserIntent);
							}
						}
					}
				}
				long serverTime = sRes.getLong(52);
				long localTime = ValueUtils.currentDateTimeKey();
				app.timeOffset = serverTime - localTime;
				Logger.debugWithTag("qlmobile", "AnalyLogin ---- offset_time: "
						+ ValueUtils.unpackDate(app.timeOffset)
						+ ValueUtils.unpackTime(app.timeOffset));
				Logger.debugWithTag("qlmobile", "AnalyLogin ---- local_time: "
						+ ValueUtils.unpackDate(localTime)
						+ ValueUtils.unpackTime(localTime));
				Logger.debugWithTag("qlmobile", "AnalyLogin ---- server_time: "
						+ ValueUtils.unpackDate(serverTime)
						+ ValueUtils.unpackTime(serverTime));
			}
		}
		Logger.debugWithTag("qlmobile", "AnalyLogin ---- user: " + app.user);

		if (!app.loginFlag) {

			long syncTime = 0;

			if (app.hasSyncTime()) {
				syncTime = app.lastUploadTime;
				if (app.getMyStockList().size() == 0) {
					syncTime = 0;
				}
				app.dataLoaded = true;
			}
			app.ownerUser = app.user;
			// 交易请求
			NetRequests.sendTradeRecordRequest(this, app.deviceInfo, app.user,
					1, ValueUtils.unpackDate(syncTime),
					ValueUtils.unpackTime(syncTime), app.getMyStockCodes());
		}

		// 推送请求
		NetRequests.sendStockListFromRecords(this, app.indexList);

		PushManager.getInstance().register(new PushManager.NetTestListener() {

			@Override
			public void onTestResult(int result) {
				// On test result 4 the trade server list is replaced with PushManager's servers,
				// each written as address:port|label|maxBufferSize.
				if (result == 4) {
					app.clearTradeServers();
					ArrayList<NetConfig> servers = PushManager
							.getInstance().servers;
					if (servers != null && servers.size() > 0) {
						for (int i = 0; i < servers.size(); i++) {
							NetConfig s = servers.get(i);
							String server = s.address + ":" + s.port + "|" + s.label
									+ "|" + s.maxBufferSize;
							if (server.length() > 1) {
								app.addTradeServer(server);
								Logger.debugWithTag("qlmobile",
										"onNetTestCompleted! trade server" + i
												+ ": " + server);
							}
						}
					}
				}
			}
		});
		return 0;
	}

	/**
	 * Each record overwrites responseData, so the caller posts the text of the last record's field
	 * 38.
	 */
	private void parseNoticeReply(byte[] recvBuf, int length) {
		TradeResponse sRes = new TradeResponse();
		int values = 0;

		while (length > 0) {
			values = sRes.decode(recvBuf, values, length);
			if (values <= 0) {
				// 已经无数据
				break;
			}
			length -= values;
			for (int i = 0; i < sRes.getRecordCount(); i++) {
				sRes.moveToRow(i);
				responseData = sRes.getString(38);
			}
		}
	}

	/**
	 * The string holds entries separated by ';', each like "type=N,addr1=...,addr2=...". With no
	 * ';' it tries up to 6 entries and stops at the first empty one. Types 1, 2 and 7 replace the
	 * quote, trade and mail-net lists. Type 3 sets the news URL. Type 5 replaces the push and mail
	 * lists. Values shorter than 2 characters are skipped.
	 */
	private void updateServerAddresses(String s) {
		Logger.debugWithTag("qlmobile", "updateAddressWithName " + s);

		int addrCount = 6;
		if (s != null && s.contains(";")) {
			addrCount = s.split(";").length;
		}

		for (int i = 0; i < addrCount; i++) {
			String addressInfo = ValueUtils.getField(s, i + 1, ';');
			if (addressInfo.length() == 0) {
				break;
			}

			int itemType = ValueUtils.parseIntBetween(addressInfo, "type", '=',
					',');
			if (itemType == 1) // 报价服务器
			{
				app.clearMainAddrs();
				// Only keys addr1 to addr9 are read, so a tenth address in an entry is ignored.
				for (int j = 1; j < 10; j++) {
					String addr = ValueUtils.substringBetween(addressInfo,
							"addr" + j, '=', ',');
					if (addr.length() > 1) {
						app.addMainAddr(addr);
					}
				}
			} else if (itemType == 2) // 交易服务器
			{
				app.clearTradeServers();
				for (int j = 1; j < 10; j++) {
					String addr = ValueUtils.substringBetween(addressInfo,
							"addr" + j, '=', ',');
					if (addr.length() > 1) {
						app.addTradeServer(addr);
						Logger.debugWithTag("qlmobile", "trade server" + j
								+ ": " + addr);
					}
				}
			} else if (itemType == 3) // F10
			{
				String addr = ValueUtils.substringBetween(addressInfo, "addr1",
						'=', ',');
				// Example: addr1 "h|n" sets newsUrl to "h". A value without '|' is used whole.
				int index = addr.indexOf("|");
				if (index == -1) {
					app.newsUrl = addr;
				} else {
					app.newsUrl = addr.substring(0, index);
				}
				Logger.debugWithTag("F10", "mMyApp.mF10Addr = "
						+ app.newsUrl);
			} else if (itemType == 5) // 推送服务器和邮件服务器
			{
				// The push list keeps only the part of each value before '|' and is saved to
				// preferences. The mail list below stores the full values.
				app.pushServers.clear();
				for (int j = 1; j < 10; j++) {
					String addrRaw = ValueUtils.substringBetween(addressInfo,
							"addr" + j, '=', ',');
					String addr = ValueUtils.getField(addrRaw, 1, '|');
					if (addr.length() > 1) {
						app.pushServers.add(addr);
					}
				}
				saveAddressList(app.getApplicationContext(), app.pushServers,
						"pushAddress", "push");

				app.clearMailAddrs();
				for (int j = 1; j < 10; j++) {
					String addr = ValueUtils.substringBetween(addressInfo,
							"addr" + j, '=', ',');
					if (addr.length() > 1) {
						app.addMailAddr(addr);
						Logger.debugWithTag("qlmobile", "mail server" + j
								+ ": " + addr);
					}
				}
			} else if (itemType == 6) {

			} else if (itemType == 7) // 推送消息服务器地址
			{
				List<String> pushList = new ArrayList<String>();
				app.clearMailNetAddrs();
				for (int j = 1; j < 10; j++) {
					String addr = ValueUtils.substringBetween(addressInfo,
							"addr" + j, '=', ',');
					if (addr.length() > 1) {
						app.addMailNetAddr(addr);
						Logger.debugWithTag("qlmobile", "msg server" + j + ": "
								+ addr);
					}
					// The part before '|' becomes a push host, saved under "pushMsgAddress".
					String pushName = ValueUtils.getField(addr, 1, '|');
					if (pushName.length() > 1) {
						pushList.add(pushName);
					}
				}
				saveAddressList(app.getApplicationContext(), pushList,
						"pushMsgAddress", "push");

			}
		}
	}

	/**
	 * Expected sequence numbers per request kind. Slot 0 pairs with 0x91/10, slot 1 with 33, slot
	 * 2 with 31 and 32, and slot 3 with 14.
	 */
	public int[] requestCodes;

	private LzwCodec unzipper;

	/**
	 * sortedItems holds every usable address in connect order. activeItems holds the ones still to
	 * try, where removeItem shrinks it and resetActiveItems refills it. Both hold at most 10.
	 */
	private String[] sortedItems;
	private int itemCount;
	private String[] activeItems;
	private int activeCount;

	public global_net_class(QLMobile app) {
		Logger.errorWithTag(logTag, "global_net_class--->this = " + toString());
		this.app = app;

		requestCodes = new int[10];
		unzipper = new LzwCodec();

		sortedItems = new String[10];
		itemCount = 0;
		activeItems = new String[10];
		activeCount = 0;
	}

	// 以数字开头的地址排在前面
	public void sortItems(String[] items, int count) {
		itemCount = 0;
		for (int i = 0; i < count; i++) {
			String item = items[i];
			if (item != null && item.length() >= 1) {
				char c = item.charAt(0);
				if (c >= '0' && c <= '9') {
					if (itemCount < sortedItems.length) {
						sortedItems[itemCount] = item;
						itemCount++;
					}
				}
			}
		}
		for (int i = 0; i < count; i++) {
			String item = items[i];
			if (item != null && item.length() >= 1) {
				char c = item.charAt(0);
				if (!(c >= '0' && c <= '9')) {
					if (itemCount < sortedItems.length) {
						sortedItems[itemCount] = item;
						itemCount++;
					}
				}
			}
		}

		for (int i = 0; i < itemCount; i++) {
			activeItems[i] = sortedItems[i];
		}
		activeCount = itemCount;
	}

	/**
	 * Shifts later entries down by one. An index outside the active range leaves the list
	 * unchanged.
	 */
	private void removeItem(int index) {
		if (index >= 0 && index < activeCount) {
			for (int i = index + 1; i < activeCount; i++) {
				activeItems[i - 1] = activeItems[i];
			}
			activeCount--;
		}
	}

	/**
	 * Used after a failed connect, so the next attempt tries every sorted address again.
	 */
	private void resetActiveItems() {
		for (int i = 0; i < itemCount; i++) {
			activeItems[i] = sortedItems[i];
		}
		activeCount = itemCount;
	}

	public int getActiveCount() {
		return activeCount;
	}

	/**
	 * Closes the socket and drops the thread reference, so the next sendData starts a new thread
	 * with a new session. The login flag is cleared for the certify and quote connections even
	 * when no thread exists.
	 */
	public synchronized void closeConnect() {
		if (sendThread != null) {
			if (this == app.serverNet) { // ======验证服务器
				Logger.errorWithTag(logTag, "closeConnect--->Certify");
			} else if (this == app.mainNet) { // ======行情服务器
				Logger.errorWithTag(logTag, "closeConnect--->HQ");
			} else if (this == app.connection) { // ======价格预警服务器
				Logger.errorWithTag(logTag, "closeConnect--->PriceAlarm");
			}

			sendThread.closeSocket();
			sendThread = null;
		}
		if ((this == app.serverNet) || (this == app.mainNet)) {
			app.loginFlag = false;
		}
	}

	public boolean isConnected() {
		if (sendThread != null && sendThread.isChannelConnected()) {
			return true;
		}

		return false;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
		if (this.handler == null) {
			Logger.infoWithTag("qlmobile", "handler is null!");
		}
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Lazily starts the network thread, so a connect happens only on the first queued packet. The
	 * return value is bufferSend's: -1 when the queue is full, 0 offline, otherwise the queued
	 * total.
	 */
	public int sendData(byte[] buf, int offset, int length) {
		if (sendThread == null || !sendThread.running) {
			sendThread = new SendReceiveThread();
			sendThread.running = true;
			sendThread.start();
		}
		return sendThread.sendBytes(buf, offset, length);
	}

	/**
	 * Builds a header-only packet of 16 bytes carrying the current session id. It is queued with
	 * noUpdateSendTime so it resets the heartbeat clock but not the session timeout. It is called
	 * from the thread's own loop, where sendThread is set.
	 */
	public int sendHeartbeat() {
		byte[] bytes = new byte[9000];

		int len = ProtocolCodec.buildPacket((byte) 0, (byte) 0, (byte) 0,
				sessionId, 0, bytes, 0, 16, (byte) 0);
		Logger.errorWithTag(logTag, "-----------SendHeartRequest!------------"
				+ ", this = " + toString());
		return sendThread.bufferSend(bytes, 0, len, true);
	}

	/**
	 * Logs every field of every record, one line per record.
	 */
	private void printMdbf(TradeResponse sRes) {
		if (sRes != null) {
			Logger.infoWithTag(logTag, "print_MDBF--->num = " + sRes.getRecordCount());
			for (int i = 0; i < sRes.getRecordCount(); i++) {
				sRes.moveToRow(i);
				String s = new String();
				for (int j = 0; j < sRes.getFieldCount(); j++) {
					s += sRes.getString(sRes.getFieldId(j)) + ", ";
				}
				Logger.debugWithTag(logTag, s);
			}
		}
	}

	/**
	 * Receiving the broadcast only writes a log line.
	 */
	public class AlarmRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debugWithTag("qlmobile", "onReceive Timer");

		}

	}

	/**
	 * Scans up to 30 running services and matches both the class name and a fixed package name.
	 * True means one entry matched both.
	 */
	public static boolean isServiceRunning(Context context,
			String serviceClassName) {

		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am
				.getRunningServices(30);

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().toString()
					.equals(serviceClassName)
					&& serviceList.get(i).service.getPackageName().toString()
							.equals("obnonia.qlmobile.guangfa.hk")) {
				ActivityManager.RunningServiceInfo info = serviceList.get(i);
				Logger.errorWithTag("mail", "------serviceProcess-------"
						+ info.process + ":" + info.foreground);
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Joins the list with commas and stores it under key in the named preference file. Example:
	 * [a, b, c] gives "a,b,c" and an empty list gives "". A null list writes nothing.
	 */
	public void saveAddressList(Context context, List<String> list,
			String key, String fileName) {
		if (list != null) {

			int size = list.size();
			String item = "";
			for (int i = 0; i < size; i++) {
				if (i < size - 1) {
					item += list.get(i) + ",";
				} else {
					item += list.get(i);
				}
			}

			PrefStore prefStore = new PrefStore(context, fileName);
			prefStore.putString(key, item);
		}
	}

	/**
	 * Encodes the service config, user and password into records starting at offset 16, which
	 * leaves room for the header. The header is added by sendRequest with main type 150 (0x96) and
	 * child 9, and the packet is queued through sendData.
	 */
	public int sendLoginRequest(MailModels.ServiceConfig data, String user,
			String password) {
		byte[] bytes = new byte[9000];
		TradeResponse response = new TradeResponse();
		response.put(0x33, data.qsdm);
		response.put(0x14, data.host);

		response.put(0x3b, data.connectTimeout);
		response.put(0x21, user);
		response.put(0x17, password);

		response.put(0x3c, data.port);
		response.put(0x44, data.interval);
		response.put(0x43, app.getSavedDeviceToken());
		int len = response.encode(0, 1, bytes, 16, bytes.length - 16);

		int rlen;
		if (len >= 0) {
			rlen = ProtocolCodec.sendRequest(150, 9, 0, 0, 0, bytes, 0,
					len + 16, 1);
		} else {
			rlen = len;
		}

		return sendData(bytes, 0, rlen);
	}

	/**
	 * Bytes 2–3 of the body go to app.lastFlag. Packet index 0 restarts mdbfResponse and later
	 * packets append to it. The method returns true and logs the records only on the last packet.
	 * Example: with packetCount 2, index 0 returns false and index 1 returns true.
	 */
	private boolean parseMultiPacket(byte[] buf, int length, FrameHeader head) {
		app.lastFlag = ByteUtils.getShort(buf, 2);
		if (head.packetIndex == 0) {
			mdbfResponse.decode(buf, 0, length);
		} else {
			mdbfResponse.decodeAppend(buf, 0, length);
		}
		if (head.packetIndex + 1 == head.packetCount) {
			printMdbf(mdbfResponse);
			return true;
		}
		return false;
	}
}
