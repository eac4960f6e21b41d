/*
 * Checks that SocketConnector moves past a server that refuses the connection and connects to the
 * next one in its list. The refused port comes from a loopback ServerSocket that is opened and
 * closed at once. A second loopback socket stays open to accept the connection.
 */
package obnonia.qlmobile.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class SocketConnectorTest {

	@Test
	public void aServerThatRefusesIsSkippedForTheNextOne() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Binding to port 0 picks a free port, and closing the socket leaves nothing listening
		// there, so a connect to that port is refused.
		ServerSocket closed = new ServerSocket(0, 1, loopback);
		int refusedPort = closed.getLocalPort();
		closed.close();
		ServerSocket server = new ServerSocket(0, 1, loopback);
		try {
			String host = loopback.getHostAddress();
			SocketConnector connector = new SocketConnector();
			// The list holds a null entry, then the refused address, then the listening one, each
			// written as host:port|name|number. It is passed with a count of 3.
			connector.setServers(new String[] { null, host + ":" + refusedPort + "|a|5",
					host + ":" + server.getLocalPort() + "|b|9" }, 3);
			SocketConnection conn = new SocketConnection();
			assertTrue(connector.connect(conn, 5000));
			connector.close();

			assertEquals(2, conn.status);
			assertTrue(conn.channel.isConnected());
			// The connector hands back a channel that is connected and already in non-blocking
			// mode.
			assertFalse(conn.channel.isBlocking());
			conn.channel.close();
		} finally {
			server.close();
		}
	}
}
