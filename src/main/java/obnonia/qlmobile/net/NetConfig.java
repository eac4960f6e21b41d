/*
 * Holds one server's settings in public fields that callers fill in after construction.
 */
package obnonia.qlmobile.net;

/*****************************************************************
 * 
 * 功能:网络配置, 用来保存服务器的相关配置
 *
 ******************************************************************/
public class NetConfig {
	/** 设备标签,方便识别*/
	public String label;
	/** 设备地址 */
	public String address;
	/** 设备端口 */
	public int port;
	/** 最大缓冲区 */
	public long maxBufferSize;
	
	public NetConfig() {
		label = "UnKnown";	
		// 256 * 1024 * 1024 = 268,435,456 bytes (256 MiB); address stays null and port 0.
		maxBufferSize = 256 * 1024 * 1024;
	}
}
