/*
 * Pairs a socket channel with an integer connection status, both public and set by callers.
 */
package obnonia.qlmobile.net;

import java.nio.channels.SocketChannel;

/*****************************************************************
 * 
 * 功能：Socket连接的一些属性存储
 *
 ******************************************************************/
public class SocketConnection {
	/**socket通道*/
	public SocketChannel channel;
	/**连接状态　*/
	public int status;

	
	public SocketConnection(){
		// Starts unconnected: no channel and status 0.
		channel = null;
		status  = 0;
	}
	
}
