/*
 * Installs one shared instance as the process-wide uncaught-exception handler. On a crash it logs
 * the throwable and shows a short message through MessageHelper. It gathers the app version, the
 * Build fields and the stack trace into one Properties object, writes that to an app-private file
 * and to a copy on external storage, then kills the process. init must run first, because it
 * stores the Context every later step uses and the previous default handler.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	/**
	 * Shared by collectDeviceInfo and saveCrashReport; entries are only added, never cleared, so a
	 * later put replaces any earlier value under the same key.
	 */
	private Properties reportData = new Properties();

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The previous handler is kept so that crashes this class declines can still reach it.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The previous handler runs only when handleException returns false and one exists. If it
		// returns false with no previous handler, control falls into the else branch and the
		// process is killed. The five-second sleep gives the dialog thread time to appear before
		// the process ends.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Logger.errorWithTag("CrashHandler", "Error : ");
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * Returns true when ex is null, with nothing reported. Returns false when ex has no localized
	 * message. Otherwise it starts the dialog, writes the report and returns true.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			Logger.warnWithTag("CrashHandler", "handleException --- ex==null");
			return true;
		}
		Log.e("Throwable异常捕获", "", ex);
		final String message = ex.getLocalizedMessage();
		if (message == null) {
			return false;
		} else {
			new Thread() {
				@Override
				public void run() {
					// A Looper is prepared because this new thread builds a dialog; loop() then
					// keeps the thread serving messages until the process is killed.
					Looper.prepare();
					MessageHelper.showDialog(context, "程序出错，即将退出:\r\n" + message);
					Looper.loop();
				}
			}.start();

			collectDeviceInfo(context);
			saveCrashReport(ex);
		}
		return true;
	}

	/**
	 * Prints the stack trace of ex, then of each cause in turn, into one string and stores it with
	 * the message in reportData. Everything is then saved to a private file named crash- plus a
	 * yyyyMMdd_HHmmss timestamp and .txt. Returns that name, or null if writing failed.
	 */
	private String saveCrashReport(Throwable ex) {
		StringWriter stringWriter;
		PrintWriter printWriter;
		String result;
		stringWriter = new StringWriter();
		printWriter = new PrintWriter(stringWriter);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		final String stackTrace = stringWriter.toString();
		printWriter.close();
		reportData.put("EXEPTION", ex.getLocalizedMessage());
		reportData.put("STACK_TRACE", stackTrace);
		try {
			String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt";
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			reportData.store(fos, "");
			fos.flush();
			fos.close();
			saveToSdCard(fileName);
			result = fileName;
		} catch (Exception e) {
			Logger.errorWithTag("CrashHandler", "an error occured while writing report file...");
			result = null;
		}
		return result;
	}

	private void saveToSdCard(String fileName) {
		String fileDir = "";
		String state = Environment.getExternalStorageState();
		// Only a mounted external volume is written; otherwise the copy is skipped with a debug
		// log, and any failure while writing is logged rather than thrown.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				fileDir = Environment.getExternalStorageDirectory().toString() + File.separator + "obnonia"
						+ File.separator;
				File dir = new File(fileDir);
				File file = new File(fileDir + fileName);
				if (!dir.exists()) {
					Logger.debugWithTag("TestFile", "Create the path:" + fileDir);
					// 目录不存在则创建目录
					dir.mkdir();
				}
				if (!file.exists()) {
					Logger.debugWithTag("TestFile", "Create the file:" + fileName);
					file.createNewFile();
				}

				FileOutputStream fos = new FileOutputStream(file);
				Logger.debugWithTag("TestFile", "path:" + fileDir);
				reportData.store(fos, "");
				fos.flush();
				fos.close();
			} catch (Exception e) {
				Logger.errorWithTag("TestFile", "Error on writeFilToSD.");
				e.printStackTrace();
			}
		} else {
			Logger.debugWithTag("TestFile", "SD card is not avaiable/writeable right now.");
		}
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "not set" : pi.versionName;
				String versionCode = "" + pi.versionCode;
				reportData.put("versionName", versionName);
				reportData.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.errorWithTag("CrashHandler", "Error while collect package info");
		}
		// Every declared field of Build is read statically through reflection and stored as text
		// under its own name; a field that cannot be read is logged and skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				reportData.put(field.getName(), "" + field.get(null));
			} catch (Exception e) {
				Logger.errorWithTag("CrashHandler", "Error while collect crash info");
			}
		}
	}
}
