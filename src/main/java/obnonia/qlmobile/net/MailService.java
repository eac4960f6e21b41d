/*
 * Keeps a background push connection alive and turns pushed records into notifications, dialogs
 * and in-app broadcasts. onCreate and onStart run init2, which reads the saved user, login fields
 * and server lists from preferences. When the push flag is on, init2 starts a StartTask on an
 * executor, which launches SocketThread. That thread loops at about one-second pace: it connects,
 * failing over through serverList, logs in with sendLogin, flushes queued bytes, feeds received
 * frames to processPacket and sends heartbeats. Decoded records cross to the main thread through
 * handler, while a second channel, msgClass, is filled from its own address list. onDestroy
 * restarts the service unless the stop broadcast set stopRequested, and a one-minute alarm
 * re-checks it.
 */
package obnonia.qlmobile.net;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.WindowManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.LzwCodec;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.data.AlarmMessage;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.tools.ValueUtils;

/**
 * Fields are shared by the main thread, the executor thread that runs StartTask, and SocketThread;
 * producers reach the outgoing buffer only through sendBytes and SocketThread's lock, while flags
 * such as running and reconnectNeeded are written from one thread and read by the socket loop.
 */
public class MailService extends Service
{
	private static int instanceCount = 1;
	private static final String TAG = MailService.class.getSimpleName();

    private AlertDialog alertDialog;
    public NotificationManager notificationManager;
    public Notification notification;

    
    /**
     * Zero means no session yet: processPacket adopts the id of the first frame on a connection
     * and rejects later frames whose id differs, and closeSocket resets it to 0 for every new
     * connection.
     */
    public int sessionId;// 通讯时的会话id
    /**
     * Child type of the most recent non-error frame, stored by processPacket just before it
     * dispatches on the main type.
     */
    int lastChildType;
    /**
     * Created only on the push path of init2; processPacket uses it for frames whose zip flag is
     * 1.
     */
    private LzwCodec decompressor;
    /**
     * Built by selectServer from the first list entry; heartbeat timing and the response timeout
     * both write into its maxBufferSize.
     */
    private NetConfig serverInfo;

    private boolean stopping = false;
    /**
     * Set only by the stop broadcast; while true, onDestroy does not start the service again.
     */
    private boolean stopRequested = false;

    private String serverHost = ""; // 服务器IP
    private int serverPort = 0; // 服务器端口

    /**
     * Makes init2 idempotent, so repeated onStart calls change nothing until uninit2 clears it.
     */
    private boolean initialized = false;
    /**
     * Loop condition for SocketThread and for its connect wait; uninit2 sets it false to let the
     * thread leave its loop.
     */
    public boolean running = true;
    private Context context; // 存储Context
    private QLMobile app;
    private ExecutorService executor; // 线程池
    private StartTask startTask;
    private SocketThread sendThread;

    private int unusedCounter = 0;

	private String pushText = "";

	/**
	 * Set on write or read errors, end of stream, receive-buffer overflow, response timeout or a
	 * user switch; the socket thread then closes and dials again on its next pass.
	 */
	private boolean reconnectNeeded = false;

	/**
	 * Time the last connect attempt began; a heartbeat reply measures latency from it, and
	 * resetTimers zeroes it whenever the socket closes.
	 */
	private long connectStartTime = 0;
	
	private long latency = 0;


    /**
     * Entries have the form host:port and come from a comma-separated preference value;
     * serverIndex walks through them on connect failures.
     */
    private List < String > serverList = new ArrayList < String > (); //服务器IP集
    private String userName = "";
    private String password = "";
    @SuppressWarnings("unused")
    private boolean unusedFlag = false;
    /**
     * Position in serverList of the server to dial next; reset to 0 after every successful connect
     * so the next outage starts again from the first entry.
     */
    private int serverIndex = 0; //服务器索引

    /**
     * Login fields filled by loadSettings or the user-change broadcast and encoded by sendLogin.
     */
    private MailModels.ServiceConfig pushConfig = null;

    private Thread pendingThread = null;

	public global_net_class msgClass;
	public BroadcastReceiver userChangeReceiver;
	
	/**
	 * Fixed ten-slot address table for msgClass; msgAddressCount says how many leading slots hold
	 * addresses.
	 */
	public String[] msgAddresses;
	public int msgAddressCount;
	
    /**
     * The service is only started, never bound; returning null refuses bind requests.
     */
    @Override
    public IBinder onBind(final Intent intent)
    {
        return null;
    }
	
	/**
	 * Runs once on the executor: creates and starts the socket thread if there is none, picks the
	 * first server, then registers both broadcast receivers. sendThread is created only here, so
	 * sendBytes needs this task to have run first.
	 */
	class StartTask implements Runnable
    {
        @Override
        public void run()
        {
            Logger.debugWithTag(TAG, "mThread start!hello");

            if (sendThread == null)
            {
                Logger.debugWithTag(TAG, "create NetSendThread");
                sendThread = new SocketThread();
                running = true;
                // A daemon thread does not by itself keep the JVM running.
                sendThread.setDaemon(true);
                sendThread.start();
                // A fresh thread always starts failover from the first server.
                serverIndex = 0;
                selectServer();
                reconnectNeeded = false;
            }
            registerUserChangeReceiver(); // 接收用户改变广播
            registerStopReceiver(); // 接收kill程式的内部广播
        }
    }

    /**
     * Setup that runs once until uninit2: the push connection path and the message channel path
     * each depend on their own app flag, so either, both or neither may be set up.
     */
    private void init2()
    {
    	Logger.debugWithTag(TAG, "=========== init() 1============");
        if (initialized == false)
        {

        	app = (QLMobile)getApplication();
            // 以应用程序的context创建通讯服务
            context = app.getApplicationContext();
            pushConfig = new MailModels.ServiceConfig();
            // Must follow the creation of pushConfig, because loadSettings writes into it.
            loadSettings(this);

            if(app.tgAlarm){
            	Logger.debugWithTag(TAG, "=========== init() tougualarm============");
	            // The push path reads the comma-separated pushAddress key of the push preferences;
	            // a missing key gives an empty list, and the socket thread then skips every pass
	            // without connecting.
	            executor = Executors.newCachedThreadPool();
	            decompressor = new LzwCodec();
	            // 加载备用地址
	            serverList = getServerList(this, "pushAddress", "push");
	            startTask = new StartTask();
	            executor.execute(startTask);
        
            }
            if(app.messageAlarm){
            	Logger.debugWithTag(TAG, "=========== init() messagealarm============");
            	
            	msgClass = new global_net_class(app);
				Logger.errorWithTag(TAG, "init--->mMsgClass = " + msgClass.toString());
	            msgAddresses = new String[10];
	            msgAddressCount = 0;
	            
	            List<String> serverMsgList = new ArrayList < String > ();  
	            serverMsgList = getServerList(this, "pushMsgAddress", "push");
	            // Copies at most ten addresses; for example twelve saved entries fill all ten
	            // slots, msgAddressCount becomes 10 and the last two entries are ignored.
	            for (int i = 0; i < serverMsgList.size() && i < msgAddresses.length; i++)
	            {
	            	msgAddresses[i] = serverMsgList.get(i);
	            }
	            msgAddressCount = Math.min(serverMsgList.size(), msgAddresses.length);
	            msgClass.sortItems(msgAddresses, msgAddressCount);
        
            }
            initialized = true;
        }
    }

    /**
     * Tears the push connection down in order: clear running, close the socket, pause so the
     * socket thread can see the flag, then unregister the user receiver and drop references.
     */
    private void uninit2()
    {
    	
    	Logger.errorWithTag(TAG, "=========== uninit! =========== ");
    	if(app.tgAlarm){
    		Logger.debugWithTag(TAG, "=========== uninit() tougualarm============");
             running = false;
             closeConnect();
             try {
 				// The socket thread sleeps in 100 ms steps, so a 300 ms pause lets it observe
 				// running is false before the shared references are cleared.
 				Thread.sleep(300);
 			} catch (InterruptedException e1) {
 				e1.printStackTrace();
 			}
             if(userChangeReceiver != null){
             	unregisterReceiver(userChangeReceiver); // 停用用户改变广播接收
             	userChangeReceiver = null;
             }

             executor = null;
             decompressor = null;
             app = null;
             pushConfig = null;
             serverList = null;
             startTask = null;
	    }
        if(app != null && app.messageAlarm){
        	Logger.debugWithTag(TAG, "=========== uninit() messagealarm============");
        }
        initialized = false;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        init2();
        Logger.debugWithTag(TAG, "=========== serviceRecreate ============");
        // 每分钟由AlarmReceiver检查一次推送服务，被停掉后为已保存的用户重新启动
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Fires every 60 s, first 60 s from now, waking the device; the PendingIntent uses request
        // code 0 and the same target each time, so every onCreate replaces the earlier alarm
        // instead of adding another.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, 60 * 1000,
                PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * After onCreate this call to init2 has no effect, because initialized stays true until
     * uninit2 runs.
     */
    @Override
    public void onStart(final Intent intent, int startId)
    {
        super.onStart(intent, startId);
        Logger.debugWithTag(TAG, "=========== service onStart ============");

        init2();
    }
    
    /**
     * Called from closeSocket so heartbeat timing starts from zero on each new connection.
     */
    private void resetTimers() {
        connectStartTime = 0;
        latency = 0;
    }
    

    /**
     * Parses one frame at the start of data, a 16-byte header followed by bodyLength body bytes.
     * Returns the frame's total size when it was handled, 0 when more bytes are needed, and a
     * negative code on failure; the socket thread uses a positive result to remove that many bytes
     * from its receive buffer.
     */
    protected int processPacket(byte[] data, int len)
    {
        // 帧头长度为16字节
        if (len < 16)
        {
            Logger.errorWithTag(TAG, "size < MC_FrameHead_LEN!");
            return 0;
        }

        FrameHeader head = new FrameHeader();
        // A non-positive result from parseHeader is passed back unchanged; only negative ones are
        // logged as errors.
        int ret = ProtocolCodec.parseHeader(data, len, head);
        if (ret <= 0)
        {
            if (ret < 0)
                Logger.errorWithTag(TAG, "CheckData Error!!! " + ret);
            return ret;
        }

        // The first frame fixes the session id; a later mismatch returns -10 without consuming any
        // bytes.
        if (sessionId == 0)
            sessionId = head.sessionId;
        else if (sessionId != head.sessionId)
        {
            Logger.errorWithTag(TAG, "SessionID Error!!! ----" + sessionId + " ===== " + head.sessionId);
            return -10;
        }

        // Total bytes this frame occupies: for example a 40-byte body gives 16 + 40 = 56, which is
        // what the caller drops from its buffer.
        int packetSize = 16 + head.bodyLength;
        Logger.debugWithTag(TAG, "MainType: " + (int) head.mainType + " ChildType: " + (int) head.childType);

        // 解密
        int clen = 0;
        // Flag 1 decrypts the body in place over the same bytes of data and takes the decrypted
        // length; flag 0 uses bodyLength as is; any other flag returns -11.
        if (head.cryptFlag == 1)
        {
            clen = CryptoUtil.crypt(
            		data,
                    16, head.bodyLength,
                    data,
                    16, head.bodyLength,
                    CryptoUtil.KEY);
            if (clen < 0)
            {
                Logger.errorWithTag(TAG, "Decrypt Error!!! " + clen);
                return clen;
            }
        }
        else if (head.cryptFlag == 0)
        {
            clen = head.bodyLength;
        }
        else
        {
            Logger.errorWithTag(TAG, "head.crypt not support...");
            return -11;
        }

        // 解压
        byte[] buf = new byte[8292];
        if (head.zipFlag == 1)
        {
            // buf holds the decoded body, up to 8192 bytes when expanded. The body is first copied
            // into a scratch array 100 bytes longer than needed, so decompress reads from a
            // separate buffer rather than from data.
            byte[] tmp = new byte[head.bodyLength + 100];
            System.arraycopy(data, 16, tmp, 0, head.bodyLength);
            clen = decompressor.decompress(
            		tmp, head.bodyLength,
                    buf, 8192);
            // A non-positive expanded length returns -12; otherwise clen becomes the expanded size
            // handed to the parsers.
            if (clen <= 0)
            {
                Logger.errorWithTag(TAG, "ExpandBuf Error!!!");
                return -12;
            }
        }
        else if (head.zipFlag == 0)
        {
            // Uncompressed bodies are copied into buf unchanged, and clen keeps the length chosen
            // by the crypt step.
            System.arraycopy(data, 16, buf, 0, head.bodyLength);
        }
        else
        {
            Logger.errorWithTag(TAG, "head.zip not support...");
            return -13;
        }

        // Error frames are consumed by returning their size, but nothing in them is dispatched.
        if (head.errorFlag == 1)
        {
            // 出错的返回包
            Logger.errorWithTag(TAG, "head.ErrorFlag == 1!!!");
            return packetSize;
        }

        lastChildType = head.childType;
        switch (head.mainType)
        {
        case 0:
            switch (head.childType)
            {
            case 0: 
            	// Main type 0 with child 0 is the heartbeat reply; the time since the last connect
            	// began is stored in serverInfo.maxBufferSize.
            	latency = System.currentTimeMillis() - connectStartTime;
                if (serverInfo != null)
                    serverInfo.maxBufferSize = latency;
                Logger.infoWithTag(TAG, "心跳包已返回，测试成功！ time = " + latency);
                return packetSize;
            }
            break;
        // Main type 0x90 with child 0x69 carries mail records; child 0x03, the pair sendLogin
        // builds, is only logged.
        case 0x90:
    		switch (head.childType)
    		{
    		case 0x03:
    			Logger.errorWithTag(TAG, "doMail");
    			break;
				case 0x69:{
					Logger.debugWithTag(TAG, "================ push Mail ================");
					parseMailPackets(buf, clen);
					return packetSize;
				}
    		}
    		break;
        // Main type 0x96 with child 0x69 carries alarm records; frames of any other type fall
        // through and still return packetSize, so the stream keeps advancing.
        case 0x96:   
        	switch (head.childType)   
        	{  
	        case 0x69:
				Logger.debugWithTag(TAG, "================ push Message ================");
				parseMsgPackets(buf, clen);
				break;
        	}
        }
        return packetSize;
    }
    
    /**
     * Closes only the socket. The thread keeps running, sees no connection and dials again on its
     * next pass.
     */
    public void closeConnect() {
        if (sendThread != null) {
        	Logger.errorWithTag(TAG, "closeConnect--->Mail");
            sendThread.closeSocket();
        }
    }

    /**
     * Always uses the first list entry, split on ':' into host and port; with a null or empty list
     * it keeps the previous values, and it returns 0 in every case. A non-numeric port throws
     * NumberFormatException.
     */
    public int selectServer() {
        if (serverList != null && serverList.size() > 0) {
            String tmpString = serverList.get(0);
            serverInfo = new NetConfig();
            serverInfo.address = tmpString.split(":")[0];
            serverInfo.port = Integer.parseInt(tmpString.split(":")[1]);
            serverHost = serverInfo.address;
            serverPort = serverInfo.port;
            Logger.errorWithTag(TAG, "addr:" + serverHost + "," + serverPort);
        }
        
        return 0;
    }

    /**
     * Builds a header-only frame with main and child type 0 in the current session and queues it
     * for the socket thread. Queuing refreshes lastActivityTime, which is what spaces heartbeats
     * 60 s apart.
     */
    public int sendHeartbeat()
    {
        byte[] sendBuffer = new byte[8192];
        int len = ProtocolCodec.buildPacket(
                (byte)0, (byte)0,
                (byte)0, sessionId, 0,
                sendBuffer, 0, 16,
                (byte)0);

        return sendBytes(sendBuffer, 0, len);
    }
    
    /**
     * Unless a stop broadcast asked for shutdown, starts the service again through an intent
     * limited to this package, carrying the server list and the saved credentials as extras.
     */
    @Override
    public void onDestroy()
    {
    	Logger.errorWithTag(TAG, "mailServiceStop!");
        uninit2();
        super.onDestroy();

        if (stopRequested == false)
        {
            Intent intent = new Intent();
            intent.setAction("com.cn.qinglong.qlmobile.guangfan.hk.mailService").setPackage(getPackageName());
            intent.putStringArrayListExtra("pushServerList", (ArrayList<String>) serverList);
            intent.putExtra("mUser", userName);
            intent.putExtra("mPassWord", password);
            startService(intent);
        }
    }

    /**
     * 解析邮件内容
     */
    public int parseMailPackets(byte[] content, int nLen)
    {
        // Decodes back-to-back blocks from content until nLen is used up or decode makes no
        // progress. Each row's field 43 becomes arg1 and field 25 the text, posted as what 107 so
        // notification work runs on the handler's thread. Returns the number of bytes decoded.
        TradeResponse recvPacket = new TradeResponse();
        int count = 0;
        int offset = 0;// 已处理的数据长度
        while (nLen > 0)
        {
            count = recvPacket.decode(
                    content, offset, nLen);
            // A non-positive count stops the loop, so trailing or malformed bytes cannot make it
            // spin.
            if (count <= 0)
                break;

            offset += count;
            nLen -= count;

            for (int i = 0; i < recvPacket.getRecordCount(); i++)
            {
                recvPacket.moveToRow(i);
                int nType = recvPacket.getInt(43);
                String mailStr = recvPacket.getString(25);

                Logger.errorWithTag("message", mailStr + nType);
                Message msg = new Message();
                msg.what = 107;
                msg.arg1 = nType;
                msg.obj = mailStr;
                handler.sendMessage(msg);
            }
        }
        return offset;
    }

    /**
     * 解析消息内容
     */
    public int parseMsgPackets(byte[] content, int nLen)
    {
        // Same decode loop as parseMailPackets, but only the first row of each block becomes an
        // AlarmMessage posted as what 108. arg1 is never set and stays 0, so handler always takes
        // its case 0 branch for these messages.
        TradeResponse recvPacket = new TradeResponse();
        int count = 0;
        int offset = 0;// 已处理的数据长度
        while (nLen > 0)
        {
            count = recvPacket.decode(
                    content, offset, nLen);
            if (count <= 0)
                break;

            offset += count;
            nLen -= count;
            // Logs every row of the block before the first row is used.
            printMdbf(recvPacket);

            // 只取第一条记录
            if (0 < recvPacket.getRecordCount())
            {
                recvPacket.moveToRow(0);
                
                AlarmMessage obj = new AlarmMessage();
            	obj.id = recvPacket.getInt(81);  //触发时间
            	obj.type = recvPacket.getInt(45);  //触发类型
            	obj.text = recvPacket.getString(25);  //触发内容
            	obj.code = recvPacket.getString(8);  //商品代码
            	obj.value = recvPacket.getString(88);  //状态描述
            	
                Message msg = new Message();
                msg.what = 108;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        }
        return offset;
    }
    /**
     * Logs each row as its field values joined with ", ", reading fields by the ids that
     * getFieldId reports.
     */
    private void printMdbf(TradeResponse recvPacket){
    	if (recvPacket == null)
    		return;
    	
    	Logger.infoWithTag(TAG, "print_MDBF--->num = "+recvPacket.getRecordCount());
    	for(int i = 0; i < recvPacket.getRecordCount(); i++)        		
        {
    		recvPacket.moveToRow(i);
    		String rowData = new String();
            for(int j = 0; j < recvPacket.getFieldCount(); j++)   	
            {
            	String column = recvPacket.getString(recvPacket.getFieldId(j));
            	rowData += column + ", ";
            }
            Logger.debugWithTag(TAG, rowData);
        }
    }

	/**
	 * Splits on ':' with ValueUtils.getField, taking field 1 as the host and field 2 as the port;
	 * a non-numeric port throws NumberFormatException.
	 */
	public void setServerAddress(String addrString)
	{
		serverHost = ValueUtils.getField(addrString, 1, ':');
		serverPort = Integer.parseInt(ValueUtils.getField(addrString, 2, ':'));
	}
	

	/**
	 * Queues bytes on the socket thread instead of writing them. Returns the new queued length, or
	 * -1 when they would overflow its 8292-byte buffer; sendThread must already exist.
	 */
	public synchronized int sendBytes(byte[] data, int offset, int len)
	{
		return sendThread.appendOutgoing(data, offset, len);
	}
	/**
	 * Owns the channel and all buffers. Methods that touch channel or the outgoing buffer
	 * synchronize on this thread object, so appendToBuffer callers and the loop's write and read
	 * steps never overlap.
	 */
	public class SocketThread extends Thread
	{
		/**
		 * Outgoing bytes queued by appendToBuffer and written whole by run; sendLength counts how
		 * many are waiting.
		 */
		private byte[] sendBuffer = new byte[8292];
		private int sendLength = 0;
		// 接受服务器传来的数据包
		byte[] recvBuffer = new byte[16484];
		// 接受服务器数据包的长度
		int recvLength = 0;

		SocketChannel channel;

		/**
		 * One direct buffer serves both the write and the read of each pass, so each use fills and
		 * drains it while holding the thread lock.
		 */
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8292);

		/**
		 * Time data was last queued, sent or received; an idle gap of 60 s past it triggers a
		 * heartbeat.
		 */
		private long lastActivityTime;
		/**
		 * Time of the first send not yet followed by any received bytes, or -1; once it is 120 s
		 * old the connection is dropped.
		 */
		private long firstPendingTime;
		// 是否连接
		public synchronized boolean isConnected()
		{
			return channel != null && channel.isConnected();
		}

		public SocketThread()
		{
			running = true;
			lastActivityTime = System.currentTimeMillis();
			firstPendingTime = -1;
		}

		/**
		 * Resets the session id and timing even when no channel is open. With an open channel it
		 * also discards queued and partly received bytes, so the next connection starts with empty
		 * buffers.
		 */
		public synchronized void closeSocket()
		{
			resetTimers(); // 关闭网络连接后，要重置延时时间！
			sessionId = 0;

			if (channel != null)
			{
				Logger.infoWithTag(TAG, "closeConnect");
				lastActivityTime = System.currentTimeMillis();
				firstPendingTime = -1;
				sendLength = 0;
				recvLength = 0;
				byteBuffer.clear();
				try
				{
					channel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				channel = null;
			}
		}

		/**
		 * Closes a channel that never became the current one, logging any close error.
		 */
		private void closeChannel(SocketChannel ch)
		{
			if (ch == null)
				return;
			try
			{
				ch.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Opens a non-blocking channel and polls finishConnect every 10 ms, giving up after 20 s
		 * or once running turns false. Only a fully connected channel is published to channel,
		 * under the lock. Returns 0 on success and -1 otherwise, closing the partial channel.
		 */
		protected int connect()
		{
			
			connectStartTime = System.currentTimeMillis();
			Logger.debugWithTag(TAG, "--------------------------------------");
			Logger.debugWithTag(TAG, "connect..." + serverHost + ":" + serverPort);
			SocketChannel socketChannel = null;
			try
			{
				socketChannel = SocketChannel.open();
				socketChannel.configureBlocking(false);
				// Name resolution blocks, and it runs on this thread.
				InetAddress ipAddress = InetAddress.getByName(serverHost);
				Logger.debugWithTag(TAG, "ip:  " + ipAddress.getHostAddress());
				socketChannel.connect(new InetSocketAddress(ipAddress.getHostAddress(), serverPort));
				long startTime = System.currentTimeMillis();
				// If running turns false mid-wait the loop exits, and the isConnected check below
				// then returns -1.
				while (!socketChannel.finishConnect() && running)
				{
					long timeSpan = System.currentTimeMillis() - startTime;
					if (timeSpan >= 20 * 1000)
					{
						closeChannel(socketChannel);
						return -1;
					}
					try
					{
						Thread.sleep(10);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Logger.errorWithTag(TAG, "connect IOException");
				closeChannel(socketChannel);
				return -1;
			}
			if (socketChannel.isConnected())
			{
				synchronized (this)
				{
					channel = socketChannel;
				}
				Logger.infoWithTag(TAG, "connect successed");
				return 0;
			}
			else
			{
				Logger.errorWithTag(TAG, "connect failed");
				closeChannel(socketChannel);
				return -1;
			}
		}

		/**
		 * Appends all len bytes or none: if they would pass the buffer's end it returns -1 and
		 * queues nothing. For example, with 8200 bytes queued a 100-byte packet is refused because
		 * 8300 exceeds 8292.
		 */
		public int appendToBuffer(byte[] data, int offset, int len, boolean clear)
		{
			synchronized (this)
			{
				if (sendLength + len > sendBuffer.length)
				{
					return -1;
				}

				System.arraycopy(data, offset, sendBuffer, sendLength, len);
				sendLength += len;
				lastActivityTime = System.currentTimeMillis();
				return sendLength;
			}
		}

		public int appendOutgoing(byte[] data, int offset, int len)
		{
			return appendToBuffer(data, offset, len, false);
		}

		/**
		 * Each pass sleeps about one second in 100 ms steps so a stop is noticed quickly, then
		 * reconnects if needed, flushes the queue, reads once, extracts whole frames and checks
		 * the heartbeat and response timers. The socket is closed when the loop ends.
		 */
		@Override
		public void run()
		{
			while (running)
			{
				int timerCounter = 0;
				try
				{
					while (timerCounter < 10 && running)
					{
						Thread.sleep(100);
						timerCounter ++;
					}
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				if (running == false)
					break;

				// Failover: dial serverList[serverIndex]; on failure step to the next entry for
				// the next pass, and once the last entry is reached keep retrying it. For example,
				// with three servers where the first two fail, passes try index 0, then 1, then 2,
				// and a success resets the index to 0.
				if (reconnectNeeded || isConnected() == false)
				{
					Logger.debugWithTag(TAG, "pushServerList.size() = " + serverList.size() + ", mIndex = " + serverIndex);
					// An out-of-range index, which includes an empty list, skips the pass without
					// dialling.
					if (serverIndex >= serverList.size() ||
							serverIndex < 0)
					{
						continue;
					}
					String addr = serverList.get(serverIndex);
					// Drops any old channel and session state before dialling.
					closeSocket();
					reconnectNeeded = false;

					setServerAddress(addr);
					if (serverHost == null)
					{
						if (addr == null || addr.length() == 0)
						{
							synchronized (this)
							{
								sendLength = 0;
							}
							continue;
						}
						setServerAddress(addr);
					}

					try
					{
						Thread.sleep(100);
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					int ret = connect();
					if (ret != 0)
					{
						if (serverIndex < serverList.size() - 1)
						{
							serverIndex ++;
							addr = serverList.get(serverIndex);
							setServerAddress(addr);
							Logger.errorWithTag("socket", "socket+++");
							continue;
						}
					}
					else
					{
						serverIndex = 0;

						// Login is sent only when a non-blank user name is stored; it is queued
						// here and written later in this same pass.
						if (userName != null && userName.trim().length() > 0) {
							sendLogin(pushConfig, userName, password);
						}
					}
				}

				if (channel != null) // 已经连接上了
				{
					// The whole pending queue is copied into byteBuffer and written in one call;
					// sendLength is cleared only when the write does not throw.
					if (sendLength > 0)
					{
						synchronized (this)
						{
							byteBuffer.clear();
							byteBuffer.put(sendBuffer, 0, sendLength);
							byteBuffer.flip();
						}
						lastActivityTime = System.currentTimeMillis();
						// Only the first unanswered send starts the pending clock; later sends
						// leave it alone, so the 120 s limit counts from the oldest one.
						if (firstPendingTime == -1)
						{
							firstPendingTime = lastActivityTime;
						}

						String string = "";
						for (int i = 0; i < sendLength; i++)
						{
							string = string + byteBuffer.get(i) + " ";
						}
						Logger.debugWithTag(TAG, "sendsize:" + sendLength);
						synchronized (this)
						{
							try
							{
								channel.write(byteBuffer);
							}
							catch (IOException e)
							{
								Logger.errorWithTag(TAG, "网络连接失败！");
								reconnectNeeded = true;
								continue;
							}
							sendLength = 0;
						}
					}
					try
					{
						int readSize;
						synchronized (this)
						{
							byteBuffer.clear();
							// A non-blocking read returns 0 when nothing is waiting and -1 at end
							// of stream, which forces a reconnect.
							readSize = channel.read(byteBuffer);
							byteBuffer.flip();
						}

						if (readSize < 0)
						{
							Logger.errorWithTag(TAG, "readsize:" + readSize);
							reconnectNeeded = true;
							continue;
						}
						if (readSize > 0)
						{
							// Any received data counts as a response and clears the pending clock.
							firstPendingTime = -1;
							lastActivityTime = System.currentTimeMillis();
							Logger.debugWithTag(TAG, "readsize:" + readSize);

							// The receive buffer holds 16484 bytes; data that would overflow it
							// forces a reconnect, and closeSocket then discards everything
							// buffered.
							if (recvLength + readSize > recvBuffer.length)
							{
								Logger.errorWithTag(TAG, "数据有误...");
								reconnectNeeded = true;
								continue;
							}

							byteBuffer.get(recvBuffer, recvLength, readSize);
							recvLength += readSize;

							// Extracts as many whole frames as are buffered. For example, with 100
							// bytes buffered and a 56-byte frame, the remaining 44 bytes move to
							// the front and parsing repeats; a result of 0 or less leaves the
							// partial data for the next read.
							while (running)
							{
								int retLen = processPacket(recvBuffer, recvLength);
								if (retLen < 0)
									break;

								if (retLen <= 0) // 数据包不完整！
									break;

								int left = recvLength - retLen;
								if (left <= 0)
								{
									recvLength = 0;
									break;
								}
								else // 还有剩余的数据！
								{
									System.arraycopy(recvBuffer, retLen, recvBuffer, 0, left);
									recvLength = left;
								}
							}
						}
					}
					catch (IOException e)
					{
						Logger.errorWithTag(TAG, "接收数据异常！");
						reconnectNeeded = true;
						continue;
					}
				}

				long nowTime = System.currentTimeMillis();
				long passedTime = nowTime - lastActivityTime;

				// 没有发生读写数据，时间超过60s就应该发送心跳包过去了
				if (passedTime >= 60 * 1000)
				{
					// Queuing the heartbeat refreshes lastActivityTime, so an idle link sends one
					// heartbeat every 60 s rather than one every pass.
					sendHeartbeat();
				}

				// 超过2分钟仍未收到回应，可能是网络不稳定了
				if (firstPendingTime > 0 && nowTime - firstPendingTime >= 120 * 1000)
				{
					// Reached only when data was sent and nothing at all has arrived for 120 s:
					// 0x10000001 is written to serverInfo.maxBufferSize, the socket is closed and
					// a reconnect is flagged.
					Logger.errorWithTag(TAG, "请求数据超时！");
					if (serverInfo != null)
						serverInfo.maxBufferSize = 0x10000001;
					closeSocket();
					reconnectNeeded = true;
				}
			}

			// Final close once running has turned false.
			closeSocket();
		}
		
        /**
         * Stops the whole service, not just this thread.
         */
        public void destroy()
        {
        	Logger.errorWithTag("mail", "mailThread---destroy");
			stopSelf();
        }

        /**
         * The runtime fetches this handler when the thread dies from an uncaught exception, so the
         * service stops at that point; any other caller of this getter also stops it.
         */
        @Override
        public UncaughtExceptionHandler getUncaughtExceptionHandler()
        {
        	Logger.errorWithTag("mail", "mailThread---getUncaughtException");
        	stopSelf();
        	
            return super.getUncaughtExceptionHandler();
        }
	}
	/**
	 * Scans up to 100 running tasks and matches by prefix on the package of the top or base
	 * activity; on recent Android versions this call reports only the caller's own tasks.
	 */
	public boolean isTaskRunning(String packageName){
		 boolean isRunning = false;
		 ActivityManager activityManager = (ActivityManager)app.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		 List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
		 for (ActivityManager.RunningTaskInfo rti : taskList) {
			 if(rti.topActivity.getPackageName().startsWith(packageName) || rti.baseActivity.getPackageName().startsWith(packageName)){
				 isRunning = true;
				 break;
			 }
	     }
	     return  isRunning;
	}
	/**
	 * 判断程序是否在前台工作
	 */
	private boolean isAppForeground(){
		 // True only when a process named exactly as the package has foreground importance; a null
		 // process list counts as background.
		 ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		 String packName = getPackageName();
		 List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		 if(list != null){
			 for(ActivityManager.RunningAppProcessInfo process : list){
				 if(process.processName.equals(packName)
						 && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
					 return true;
				 }
			 }
		 }
		 return false;
	}
	/**
	 * 启动应用程序的主界面
	 */
	private void launchMainActivity(String packageName, int tag){
		// Resolves the package's launcher activity, using the first one found, and starts it in a
		// new task with the given start tag and openpricealarmlistTag set to 1.
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(packageName,0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		PackageManager pManager = getPackageManager();
		List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
		ResolveInfo ri = apps.iterator().next();
		if(ri != null){
			String packageName2 = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtra("startTag", tag);
			intent.putExtra("openpricealarmlistTag", 1);
			ComponentName cn = new ComponentName(packageName2,className);
			intent.setComponent(cn);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Posts one status-bar notification whose tap opens the launcher activity with the given tags.
	 * The fixed id 10003 means each new notification replaces the previous one, and the dialog's
	 * view button cancels that same id.
	 */
	public void showNotification(String titleName, String contentString, int startTag, int openpricealarmlistTag ) {

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notification =  new Notification();		
        notification.icon = R.drawable.icon;
        notification.tickerText = contentString;
        notification.when = System.currentTimeMillis();
        
        PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		 resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		 resolveIntent.setPackage(pi.packageName);
		 
		 PackageManager pManager = getPackageManager();
		 List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
	     ResolveInfo ri = apps.iterator().next();
	     Intent intent = null;
	        if(ri != null){
		        String packageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
		        
		       intent = new Intent(Intent.ACTION_MAIN);
		       intent.putExtra("startTag", startTag);
		       intent.putExtra("openpricealarmlistTag", openpricealarmlistTag);
		       intent.addCategory(Intent.CATEGORY_LAUNCHER);
		       ComponentName cn = new ComponentName(packageName,className);
		       intent.setComponent(cn);
		       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        }
	        PendingIntent pi2 = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	        notification.contentIntent = pi2;
	        notification.flags = Notification.FLAG_AUTO_CANCEL; //消失
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        // From Android O a channel is required, so the push channel is created and the
	        // notification is rebuilt onto it; creating a channel that already exists does not
	        // duplicate it.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	        {
	            notificationManager.createNotificationChannel(new NotificationChannel("push", "推送", NotificationManager.IMPORTANCE_DEFAULT));
	            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId("push").build();
	        }
	        notificationManager.notify(10003, notification);
	}
	/**
	 * Same as showNotification, with openpricealarmlistTag 0.
	 */
	public void showNotificationDefault(String titleName, String contentString, int startTag) {
		 showNotification(titleName, contentString, startTag, 0);
	}
	/**
	 * Shows a system overlay dialog, first dismissing any dialog still on screen; it cannot be
	 * dismissed with back. For start tag 2, both buttons record the choice in the MsgSetting
	 * preference openpricealarmlistTag: 1 for view, 0 for close.
	 */
	public void showAlertDialog(String alertTitle, String alertMsg, final int startTag){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(alertTitle);
		builder.setMessage(alertMsg);
		builder.setPositiveButton("查看",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				launchMainActivity(context.getPackageName(), startTag);
				if(startTag == 2){
					PrefStore psConfig = new PrefStore(context, "MsgSetting");
					psConfig.putInt("openpricealarmlistTag",1);
					Logger.errorWithTag(TAG, "alertMail--->openpricealarmlistTag = " + app.getPriceAlarmTag());
				}
				((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10003);
			}
		});  
		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{	
				if(startTag == 2){
					PrefStore psConfig = new PrefStore(context, "MsgSetting");
					psConfig.putInt("openpricealarmlistTag",0);
					Logger.errorWithTag(TAG, "alertMail--->openpricealarmlistTag = " + app.getPriceAlarmTag());
				}
				dialog.dismiss();
			}
		});
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}
		alertDialog = builder.create();
		// A service has no activity window to attach to, so the dialog must use an overlay window
		// type, which differs before and after Android O.
		alertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.setCancelable(false);
		try
		{
			alertDialog.show();
		}
		catch (WindowManager.BadTokenException e)
		{
			// show throws BadTokenException when the overlay window cannot be added; the dialog is
			// then skipped.
			e.printStackTrace();
		}
	}
    /**
     * Created while the service is constructed on the main thread, so messages posted by the
     * socket thread are handled there, where notifications, dialogs and broadcasts are made. For
     * what 107 only arg1 0 leads anywhere; for what 108 types 0, 1, 2, 8 and 9 all call
     * notifyPushMessage and other values are ignored.
     */
    public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 107:
					// pushText changes before arg1 is checked, even when no notification follows.
					pushText = (String)msg.obj;
					switch(msg.arg1){
						case 0:
							Logger.errorWithTag(TAG, "get Message");
							notifyMailReceived();
							break;
						
					}
				break;
				case 108:
					AlarmMessage obj = (AlarmMessage)msg.obj;
					switch(msg.arg1){
						case 0:
							Logger.debugWithTag(TAG, "handleMessage--->MESSAGETYPE_GOLD_BUY");
							notifyPushMessage(obj);
							break;
						case 1:
							Logger.debugWithTag(TAG, "handleMessage--->MESSAGETYPE_GOLD_SELL");
							notifyPushMessage(obj);
							break;
						case 2:
							Logger.debugWithTag(TAG, "handleMessage--->MESSAGETYPE_PRICE");
							notifyPushMessage(obj);
							break;
						case 8:
							Logger.debugWithTag(TAG, "handleMessage--->MESSAGETYPE_SYSTEM");
							notifyPushMessage(obj);
							break;
						case 9:
							Logger.debugWithTag(TAG, "handleMessage--->MESSAGETYPE_OTHER");
							notifyPushMessage(obj);
							break;
					}
				break;
			}	
		}
	};
	
    /**
     * Encodes the login fields into packetBuf from offset 16, leaving the first 16 bytes for the
     * header buildPacket writes, then queues the frame. Main type 144 is 0x90 and child 3 is 0x03,
     * the pair processPacket only logs when it comes back.
     */
    public int sendLogin(MailModels.ServiceConfig config, String user, String password) {
        byte[] packetBuf = new byte[8192];
        TradeResponse sendPacket = new TradeResponse();
        sendPacket.put(51, config.qsdm);// 券商代码
        sendPacket.put(20, config.host);// 版本号
        sendPacket.put(59, config.connectTimeout);// system字段
        sendPacket.put(33, user);
        sendPacket.put(23, password);
        sendPacket.put(60, config.port);// 产品类型
        sendPacket.put(68, config.interval);// 营业部
        // The device token comes from the application, not from pushConfig.deviceToken.
        sendPacket.put(67, app.getSavedDeviceToken());
        int len = sendPacket.encode(0, 1, packetBuf, 16, packetBuf.length - 16);
        if (len >= 0)
        {
            byte p = 1;
            len = ProtocolCodec.buildPacket(
                    (byte)144, (byte)3,
                    (byte)0, 0, 0,
                    packetBuf, 0, 16 + len,
                    p);
        }
        return sendBytes(packetBuf, 0, len);
    }

	/**
	 * Always posts a notification. In the background it also shows a dialog and, if the app's task
	 * is still running, broadcasts receivePushMail with pushTag 2; in the foreground it shows no
	 * dialog and broadcasts with pushTag 1.
	 */
	@SuppressWarnings("deprecation")
	public void notifyMailReceived()
	{
		
		//2、在状态栏弹出提示信息
		showNotificationDefault("邮件", pushText, 1);
		//3、在应用程序未启动或退到后台执行时弹出对话框
		
		if(!isAppForeground()){
			 showAlertDialog("邮件", pushText, 1);

			 if(isTaskRunning(context.getPackageName())){
				//4、应用程序仍在运行但不在前台时，通知界面
				 String message = pushText;
				 Intent intent = new Intent("receivePushMail");
				 intent.setPackage(getPackageName());
				 intent.putExtra("pushTag", 2);
				 intent.putExtra("pushMailTitle", message);
				 sendBroadcast(intent);
			 }
		}else{// 5、应用程序在前台时，通知界面
			 String message = pushText;
			 Intent intent = new Intent("receivePushMail");
			 intent.setPackage(getPackageName());
			 intent.putExtra("pushTag", 1);
			 intent.putExtra("pushMailTitle", message);
			 sendBroadcast(intent);
		}
	}
	
	/**
	 * Same flow as notifyMailReceived for alarm messages, using start tag 2 and the receivePushMsg
	 * broadcast; a null message is only logged.
	 */
	@SuppressWarnings("deprecation")
	public void notifyPushMessage(AlarmMessage obj)
	{
		if(obj == null){
			Logger.errorWithTag(TAG, "doPushMsgUpdate--->obj==null");
			return;
		}
		String message = obj.text;
		//2、在状态栏弹出提示信息
		showNotificationDefault("提醒", message, 2);	
		
		//3、在应用程序未启动或退到后台执行时弹出对话框
		if(!isAppForeground()){
			 showAlertDialog("提醒", message, 2);
				if(isTaskRunning(context.getPackageName())){
					//4、应用程序仍在运行但不在前台时，通知界面
					 Intent intent = new Intent("receivePushMsg");
					 intent.setPackage(getPackageName());
					 intent.putExtra("pushMsgTag", 2);
					 intent.putExtra("pushMsgTitle", message);
					 sendBroadcast(intent);
				}
		}else{// 5、应用程序在前台时，通知界面
			 Intent intent = new Intent("receivePushMsg");
			 intent.setPackage(getPackageName());
			 intent.putExtra("pushMsgTag", 1);
			 intent.putExtra("pushMsgTitle", message);
			 sendBroadcast(intent);
		}
	}
	/**
	 * On the push path, only a different non-null user name reloads the server list, stores new
	 * credentials and login fields and forces a reconnect so the login is sent again; a null name
	 * only closes the socket. On the message path the address table is refilled and msgClass logs
	 * in again with the current pushConfig.
	 */
	public void registerUserChangeReceiver(){
        IntentFilter filterUserChanged = new IntentFilter("obnonia.qlmobile.userChanged");
        userChangeReceiver = new BroadcastReceiver() {
        	@Override
            public void onReceive(Context context, Intent intent) {
                String newUserName = intent.getStringExtra("mUser");
                String newPassword = intent.getStringExtra("mPassWord");
                Logger.errorWithTag(TAG, "registerUserChanged--->onReceive");
                if(app.tgAlarm){
                    if (newUserName != null && !newUserName.equals(userName)) //  切换用户了，邮件通道要重新连接！
                    {
                        serverList.clear();
                        serverList = getServerList(context, "pushAddress", "push");
                        userName = newUserName;
                        password = newPassword;
                        pushConfig.qsdm = intent.getIntExtra("mQSDM_4X", 0);
                        pushConfig.interval = intent.getIntExtra("mYYBDM", 0);
                        pushConfig.connectTimeout = intent.getIntExtra("mSystem", 0);
                        pushConfig.port = intent.getIntExtra("mProduct", 0);
                        pushConfig.host = intent.getStringExtra("mVerison");
                        pushConfig.deviceToken = intent.getStringExtra("mDeviceToken");
        
                        // 断开原来的连接，重新发送登陆包！
                        closeConnect();
                        // Set after closeConnect so the socket thread dials again on its next
                        // pass, starting from the current serverIndex.
                        reconnectNeeded = true;
                    }
                    else if (newUserName == null)
                    {
                        closeConnect();
                    }
                }
                if(app.messageAlarm){
                	List<String> serverMsgList = new ArrayList < String > ();  
                    serverMsgList = getServerList(MailService.this, "pushMsgAddress", "push");
                    userName = newUserName;
                    password = newPassword;
                    for (int i = 0; i < serverMsgList.size() && i < msgAddresses.length; i++)
                    {
                    	msgAddresses[i] = serverMsgList.get(i);
                    }
                    
                    msgAddressCount = Math.min(serverMsgList.size(), msgAddresses.length);
    	            msgClass.sortItems(msgAddresses, msgAddressCount);
    	            msgClass.closeConnect();
    	            msgClass.sendLoginRequest(pushConfig, userName, password);
                }
           }
        };
        // From Android 13 the receiver is registered as not exported, so only this app can deliver
        // the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(userChangeReceiver, filterUserChanged, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(userChangeReceiver, filterUserChanged);
        }
	}
	/**
	 * Splits the stored value on commas without trimming; a missing or empty value gives an empty
	 * list. For example "hostA:1,hostB:2" yields two entries in that order.
	 */
	public ArrayList<String> getServerList(Context context, String key, String name){
		PrefStore push = new PrefStore(context, name);
		String pushServerList = push.getString(key);
        ArrayList<String> addresses = new ArrayList<String>();
        if (pushServerList != null && pushServerList.length() > 0){
        	Logger.debugWithTag(TAG, "getAddress=========== pushServerList ============" + pushServerList);
        	String[] servers = pushServerList.split(",");
            for (String s : servers) {
            	addresses.add(s);
            }
        }
        return addresses;
	}
	 /**
	  * Reads the same keys the userChanged broadcast carries, so after a restart the service can
	  * log in without waiting for that broadcast.
	  */
	 public void loadSettings(Context context)
	  {
	    PrefStore push = new PrefStore(context, "push");
	    userName = push.getString("mUser");
	    password = push.getString("mPassWord");
	    pushConfig.qsdm = push.getInt("mQSDM_4X", 0);
	    pushConfig.interval = push.getInt("mYYBDM", 0);
	    pushConfig.connectTimeout = push.getInt("mSystem", 0);
	    pushConfig.port = push.getInt("mProduct", 0);
	    pushConfig.host = push.getString("mVerison");
	    pushConfig.deviceToken = push.getString("mDeviceToken");
	  }
	  
	/**
	 * On numberServiceForcedStop it sets stopRequested before stopSelf, which keeps onDestroy from
	 * starting the service again.
	 */
	public void registerStopReceiver(){
		
        IntentFilter filter = new IntentFilter("numberServiceForcedStop");
        BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	stopRequested = true;
                MailService.this.stopSelf(); //关闭推送服务
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopServiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopServiceReceiver, filter);
        }
	}
}
