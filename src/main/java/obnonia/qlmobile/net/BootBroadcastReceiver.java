/*
 * Starts the mail service after a broadcast when a profile with a non-empty user name exists and
 * no matching service is running. loadProfile decrypts the user name and password from profile.txt
 * into the userName and password fields, and loadServerList turns the comma-separated
 * "pushAddress" preference into a list. The service intent is resolved by action name within this
 * app's own package rather than by class.
 */
package obnonia.qlmobile.net;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PrefStore;

public class BootBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Kept in a field only for logging and for the intent extra. loadServerList never returns
	 * null, so the toString calls below cannot fail on a missing list.
	 */
	private ArrayList<String> pushServers;

	@Override
	public void onReceive(Context context, Intent intent) {

		// This must precede the userName check because it resets and then fills the credential
		// fields. A missing or empty profile leaves userName empty, and nothing is started.
		loadProfile(context);
		pushServers = loadServerList(context, "pushAddress", "push");
		Logger.errorWithTag("deviceToken", "start mailService"
				+ pushServers.toString());

		if (userName != null && userName.length() > 0) {

			Logger.errorWithTag("deviceToken", "start mailService"
					+ pushServers.toString() + ":"
					+ userName);

			// The comparison in isServiceRunning requires both this class name and a fixed package
			// name to match.
			if (!isServiceRunning(context,
					"obnonia.qlmobile.net.MailService")) {
				Intent mailService = new Intent();
				mailService.putExtra("mUser", userName);
				mailService.putExtra("mPassWord", password);
				mailService.putStringArrayListExtra("pushServerList",
						pushServers);
				mailService
						.setAction("com.cn.qinglong.qlmobile.guangfan.hk.mailService");
				// Setting the package limits resolution of the action to components of this app.
				mailService.setPackage(context.getPackageName());
				context.startService(mailService);
			}
		}
	}

	// 判断Service是否运行
	public static boolean isServiceRunning(Context context,
			String ServiceClassName) {
		// 获得进程管理器对象
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services the system returns are checked.
		List<ActivityManager.RunningServiceInfo> serviceList = am
				.getRunningServices(30);

		boolean isRunning = false;
		for (int i = 0; i < serviceList.size(); i++) {
			// 获得Service的类名去和传递过来的className比较
			if (serviceList
					.get(i)
					.service
					.getClassName()
					.toString()
					.equals(ServiceClassName)
					&& serviceList.get(i).service.getPackageName().toString()
							.equals("obnonia.qlmobile.guangfa.hk")) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	private String userName = "";
	private String password = "";

	/**
	 * For example, a header of idLength 16, passwordLength 16, idTrueSize 5 and passwordTrueSize 8
	 * puts the id block at offset 16 and the password at 32. The outputs are then cut to 5 and 8
	 * characters.
	 */
	public void loadProfile(Context context) {
		userName = "";
		password = "";

		try {
			File profileFile = new File(
					context.getApplicationInfo().dataDir, "profile.txt");
			// Creating the file when absent avoids a missing-file exception. Its zero length then
			// skips parsing.
			profileFile.createNewFile();

			FileInputStream profileFIS = new FileInputStream(profileFile);
			int fileSize = (int) profileFile.length();
			if (fileSize > 0)
			{
				byte[] fileBuffer = new byte[fileSize];
				profileFIS.read(fileBuffer, 0, fileSize); // 读取文件

				int offset = 0;

				// four bytes value for idLength (how many bytes that id takes)
				// four bytes value for passwordLength
				// four bytes value for idTrueSize
				// four bytes value for passwordTrueSize

				int idLength = ByteUtils.getInt(fileBuffer, offset); // 读取用户id长度
				offset += 4;
				int passwordLength = ByteUtils.getInt(fileBuffer, offset); // 读取用户密码长度
				offset += 4;
				
				int idTrueSize = ByteUtils.getInt(fileBuffer, offset); // 读取用户id真实长度
				offset += 4;
				int passwordTrueSize = ByteUtils.getInt(fileBuffer, offset); // 读取用户密码真实长度
				offset += 4;

				// get id first
				byte[] idDataBuffer = new byte[idLength];
				ByteUtils.copyBytes(fileBuffer, offset, idDataBuffer, 0,
						idLength);
				offset += idLength;

				userName = EncodingUtils.getString(decryptProfileBlock(idDataBuffer), "UTF-8"); // 密文转换为明文

				// The decrypted block is 40 bytes with padding, so only the stored true length is
				// kept. A true size beyond the decoded length throws.
				userName = userName.substring(0, idTrueSize);

				// get password second
				byte[] passwordDataBuffer = new byte[passwordLength];
				ByteUtils.copyBytes(fileBuffer, offset, passwordDataBuffer, 0,
						passwordLength);

				password = EncodingUtils.getString(
						decryptProfileBlock(passwordDataBuffer), "UTF-8");

				password = password.substring(0, passwordTrueSize);

			}

			profileFIS.close();
		} catch (IOException e) {
			Logger.errorWithTag("EEEEError", e.toString());
		}
	}

	/**
	 * The block is copied into a zeroed 40-byte buffer and decrypted in place with the fixed key.
	 * A block longer than 40 bytes makes the copy throw, and that is not caught by loadProfile.
	 */
	private byte[] decryptProfileBlock(byte[] ciphertext) {
		// The buffer for deciphering is 40 bytes in length no matter id or
		// password
		byte[] tempBuffer = new byte[40];

		System.arraycopy(ciphertext, 0, tempBuffer, 0, ciphertext.length);

		// Decode the information fetched
		CryptoUtil.crypt(tempBuffer, 0, tempBuffer.length, tempBuffer, 0, 40,
				CryptoUtil.KEY);

		return tempBuffer;

	}
	
	public ArrayList<String> loadServerList(Context context, String string,
			String push) {
		PrefStore pref = new PrefStore(context, push);
		String servers = pref.getString(string);
		ArrayList<String> serverList = new ArrayList<String>();
		if (servers != null && servers.length() > 0) {
			// Empty trailing pieces are dropped by String.split, so "a,b," yields two entries.
			String[] serversArray = servers.split(",");
			for (String server : serversArray) {
				serverList.add(server);
			}
			return serverList;
		} else {
			return serverList;
		}
	}
}
