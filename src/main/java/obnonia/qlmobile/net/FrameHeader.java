package obnonia.qlmobile.net;

/*****************************************************************
 * 
 * 功能：16字节的数据包头，由ProtocolCodec.parseHeader填写
 *
 ******************************************************************/
public class FrameHeader {
	/** [0] 包头标志'#' */
	public byte head;
	/** [1] bit0-1 压缩方式，1为LZW */
	public byte zipFlag;
	/** [1] bit3-4 加密方式，1为CryptoUtil */
	public byte cryptFlag;
	/** [1] bit6 错误包，包体为UTF-16的错误信息 */
	public byte errorFlag;
	/** [2:3] 作为一个short，错误包里是错误码 */
	public int totalLength;
	/** [2] 分包总数 */
	public short packetCount;
	/** [3] 分包序号，从0开始 */
	public short packetIndex;
	/** [4:5] 包体校验和 */
	public short checksum;
	/** [6:7] 包体长度 */
	public int bodyLength;
	/** [8:10] 会话号 */
	public int sessionId;
	/** [11] 功能号（页面号） */
	public byte flags;
	/** [12] 主类型 */
	public short mainType;
	/** [13] 子类型 */
	public short childType;
	/** [14:15] 低14位 请求序号 */
	public short sequence;
	/** [14:15] 高2位 数据标志，2为推送 */
	public byte packFlag;
}
