/*
 * Tries each server of the list in order with a non-blocking connect, waiting on one reused
 * Selector, and returns the first channel that connects. The timeout is one budget shared by the
 * whole list, not one per server. Call setServers first; close releases the selector, and the next
 * connect reopens it.
 */
package obnonia.qlmobile.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;

/*****************************************************************
 * 
 * 功能：依次连接服务器列表，得到一个非阻塞的已连接通道
 *
 ******************************************************************/
public class SocketConnector {
	/** 服务器地址，格式 host:port 或 host:port|名称|延时 */
	private String[] servers = new String[0];
	private int serverCount = 0;
	private Selector selector;

	public void setServers(String[] servers, int count) {
		this.servers = servers;
		// The count is clamped to the array length, and a null array gives 0 servers.
		this.serverCount = servers == null ? 0 : Math.min(count, servers.length);
	}

	/**
	 * 按顺序连接，总共最多等待timeout毫秒；成功时conn.channel为非阻塞的已连接通道，conn.status为所用服务器的序号
	 */
	public boolean connect(SocketConnection conn, int timeout) {
		long deadline = System.currentTimeMillis() + timeout;
		for (int i = 0; i < serverCount; i++) {
			InetSocketAddress address = parseAddress(servers[i]);
			long left = deadline - System.currentTimeMillis();
			// An address that can't be parsed is skipped even after the time is up; only a
			// parsable one checks the time left.
			if (address == null) {
				continue;
			}
			if (left <= 0) {
				break;
			}
			SocketChannel channel = null;
			try {
				if (selector == null) {
					selector = Selector.open();
				}
				channel = SocketChannel.open();
				channel.configureBlocking(false);
				// connect may finish at once. Otherwise the loop waits for OP_CONNECT up to the
				// time left, and finishConnect reports completion or throws IOException when the
				// connection fails.
				boolean connected = channel.connect(address);
				if (!connected) {
					SelectionKey key = channel.register(selector, SelectionKey.OP_CONNECT);
					while (!connected && left > 0) {
						selector.select(left);
						// Clearing the selected-key set lets the next select report the key again.
						selector.selectedKeys().clear();
						connected = channel.finishConnect();
						left = deadline - System.currentTimeMillis();
					}
					key.cancel();
					// A cancelled key leaves the selector only at its next selection, so selectNow
					// removes it before the channel is returned or closed.
					selector.selectNow();
				}
				if (connected) {
					conn.channel = channel;
					conn.status = i;
					return true;
				}
				channel.close();
			} catch (IOException | UnresolvedAddressException e) {
				if (channel != null) {
					try {
						channel.close();
					} catch (IOException e1) {
					}
				}
			}
		}
		return false;
	}

	public void close() {
		if (selector != null) {
			try {
				selector.close();
			} catch (IOException e) {
			}
			selector = null;
		}
	}

	private static InetSocketAddress parseAddress(String server) {
		if (server == null) {
			return null;
		}
		int end = server.indexOf('|');
		String hostPort = (end >= 0 ? server.substring(0, end) : server).trim();
		int colon = hostPort.lastIndexOf(':');
		// A colon at 0 or none at all means an empty host or no port.
		if (colon <= 0) {
			return null;
		}
		try {
			// For "host:8080|A|12" the text before '|' is kept and split at the last ':', giving
			// port 8080. A non-numeric or out-of-range port throws IllegalArgumentException, and
			// NumberFormatException is one of these, so the method returns null.
			return new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1).trim()));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
