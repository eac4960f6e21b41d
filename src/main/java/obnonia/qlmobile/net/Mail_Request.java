/*
 * Keeps the mail connection going: the timer created on the first setLastTime calls checkMail,
 * which asks for one queued mail's content or, when due, the mail list. decodePacket handles
 * replies of main type 0x90 with child type 100 or more, and passes every other packet and any
 * error packet to the base class. Bodies are decrypted and decompressed into a local buffer, then
 * parseMail stores them through ProtocolCodec. The lists of 104 and 107 to 109 may span packets
 * and gather in brokerResponse until the last one arrives.
 */
package obnonia.qlmobile.net;

import android.content.Intent;
import android.os.Handler;

import java.util.Arrays;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.LzwCodec;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MessageQueue;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.mail.MailDBUtils;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PeriodicTimer;

// 邮件通讯：连接邮件服务器，收发144/100-121，定时取新邮件
public class Mail_Request extends global_net_class {
	// 取邮件列表的间隔
	private static final long MAIL_INTERVAL = 60 * 1000L;

	// 上次请求邮件列表的时间
	private long lastTime = 0L;
	// 已请求邮件列表，应答未到
	private boolean loading = false;
	// 定时检查是否该取邮件
	private PeriodicTimer mailTimer;

	private LzwCodec unzipper = new LzwCodec();
	// 投顾列表，可能分包
	private TradeResponse brokerResponse = new TradeResponse();

	public Mail_Request(QLMobile app) {
		super(app);
	}

	public long getLastTime() {
		return lastTime;
	}

	// 首次设置时启动定时检查
	public synchronized void setLastTime(long time) {
		lastTime = time;
		// The timer is created only once; later calls just move lastTime.
		if (mailTimer == null) {
			mailTimer = new PeriodicTimer();
			mailTimer.setListener(new PeriodicTimer.TickListener() {
				@Override
				public void onTick() {
					checkMail();
				}
			});
			mailTimer.start(0L, 1000L);
		}
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	// 队列里有邮件标题就取内容，否则到时间取邮件列表
	private void checkMail() {
		String user = app.userCode;
		if (user == null || user.length() <= 0) {
			return;
		}
		String qsdm = String.valueOf(app.deviceInfo.qsdm);

		MailModels.MailTitle title = MessageQueue.dequeue();
		// A queued title takes priority: that call sends only its detail request and skips the
		// list check.
		if (title != null) {
			NetRequests.sendMailDetail(this, user, qsdm, title.mailID);
			return;
		}

		long now = System.currentTimeMillis();
		// A list is requested only when 60 s have passed since lastTime, and the wait becomes 120
		// s while an earlier list reply is still pending. With lastTime 90 s ago, the list is sent
		// only if not loading; at 130 s it is sent either way.
		if (now - lastTime >= MAIL_INTERVAL
				&& (!loading || now - lastTime >= 2 * MAIL_INTERVAL)) {
			NetRequests.sendMailList(this, user, qsdm,
					MailDBUtils.getInstance(app).getLatestMailId(user), 0);
		}
	}

	// 未连接时用邮件服务器地址
	@Override
	public synchronized int sendData(byte[] buf, int offset, int length) {
		if (!isConnected()) {
			// When the connection is closed, the mail server addresses are handed to sortItems
			// before the base class sends.
			sortItems(app.mailAddrs, app.mailAddrCount);
		}
		return super.sendData(buf, offset, length);
	}

	// 邮件应答在这里解析，其他的包交给global_net_class
	@Override
	protected int decodePacket(byte[] buf, int length) {
		if (length < 16) {
			// 0 means no complete header yet, so nothing is consumed.
			return 0;
		}
		FrameHeader head = new FrameHeader();
		int ret = ProtocolCodec.parseHeader(buf, length, head);
		if (ret <= 0 || head.mainType != 0x90 || head.childType < 100
				|| head.errorFlag == 1) {
			return super.decodePacket(buf, length);
		}

		// The first mail packet fixes the session id. A later one with another id is rejected with
		// -10 and not parsed.
		if (sessionId == 0) {
			sessionId = head.sessionId;
		} else if (sessionId != head.sessionId) {
			Logger.errorWithTag("mail", "SessionID Error!!! ----" + sessionId
					+ " ===== " + head.sessionId);
			return -10;
		}

		int bodyLength = head.bodyLength;
		int decodedLength = bodyLength;
		byte[] body = new byte[9100];
		if (head.cryptFlag == 1) {
			// Decryption works in place in buf, so the body copied below is already plain.
			decodedLength = CryptoUtil.crypt(buf, 16, bodyLength, buf, 16,
					bodyLength, CryptoUtil.KEY);
			if (decodedLength < 0) {
				return decodedLength;
			}
		}
		if (head.zipFlag == 1) {
			// The compressed body is copied into its own array, 100 bytes longer than the body,
			// then decompressed into body with a limit of 9000 bytes. A result of 0 or less gives
			// -12.
			byte[] input = new byte[bodyLength + 100];
			System.arraycopy(buf, 16, input, 0, bodyLength);
			decodedLength = unzipper.decompress(input, bodyLength, body, 9000);
			if (decodedLength <= 0) {
				return -12;
			}
		} else {
			// An uncompressed body larger than the 9100-byte buffer gives -15.
			if (bodyLength > body.length) {
				return -15;
			}
			System.arraycopy(buf, 16, body, 0, bodyLength);
		}

		// The handler hears of the reply only when parseMail returns true, so a list split over
		// packets posts message 100 once, after its last packet.
		if (parseMail(head, body, decodedLength)) {
			Handler handler = getHandler();
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(100, head.childType,
						head.mainType, ""));
			}
		}
		// This is the count of bytes consumed from buf: the 16-byte header plus the body length as
		// received, not the decoded length.
		return bodyLength + 16;
	}

	// 返回false表示分包未收全
	private boolean parseMail(FrameHeader head, byte[] body, int length) {
		Logger.infoWithTag("mail", "recieve mail -- ChildType: " + head.childType);
		switch (head.childType) {
		case 100: // 邮件标题列表，逐条放入队列
			ProtocolCodec.parseHistoryRecords(body, length, lastTime, app);
			// Clearing loading lets checkMail ask for the next list after the normal 60 s.
			loading = false;
			break;
		case 101: // 邮件内容
			ProtocolCodec.parseMailXml(Arrays.copyOf(body, length), app,
					app.userCode);
			app.sendBroadcast(new Intent("receiveMail"));
			break;
		case 104:
		case 107:
		case 108:
		case 109: // 投顾、员工、股民、分组列表
			// Packet 0 starts a new table and later packets append to it. With packetCount 3,
			// packets 0 and 1 return false, and packet 2 fills the list.
			if (head.packetIndex == 0) {
				brokerResponse = new TradeResponse();
				brokerResponse.decode(body, 0, length);
			} else {
				brokerResponse.decodeAppend(body, 0, length);
			}
			if (head.packetIndex + 1 < head.packetCount) {
				return false;
			}
			ProtocolCodec.parseRecordList(brokerResponse, brokerList(head.childType));
			break;
		default:
			break;
		}
		return true;
	}

	private List<MailModels.BrokerInfo> brokerList(int childType) {
		switch (childType) {
		case 107:
			return app.staffList;
		case 108:
			return app.shareholderList;
		case 109:
			return app.groupList;
		// Child type 104 falls through to quoteStates.
		default:
			return app.quoteStates;
		}
	}
}
