package obnonia.qlmobile.push;

import android.content.Context;

import java.util.ArrayList;

import obnonia.qlmobile.net.NetConfig;

/**
 * Holds the result of the server speed test: the tested servers (delay in maxBufferSize) and the
 * listeners that want to hear when it is done (result 4).
 */
public class PushManager {
	/**
	 * Created on first getInstance; the synchronized method keeps it to one instance across
	 * threads.
	 */
	private static PushManager instance;

	public ArrayList<NetConfig> servers = new ArrayList<NetConfig>();
	private ArrayList<NetTestListener> listeners = new ArrayList<NetTestListener>();
	private Context context;

	public interface NetTestListener {
		void onTestResult(int result);
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * Null and already registered listeners are ignored, so each listener is in the list at most
	 * once.
	 */
	public void register(NetTestListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
