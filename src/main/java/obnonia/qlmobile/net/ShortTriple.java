package obnonia.qlmobile.net;

/**
 * One page of a ranked quote list: the total number of rows on the server, the position of the
 * first row of this page, and the number of rows in it (reply 0x91/0x56, ProtocolCodec.parseRankList).
 */
public class ShortTriple {
	public short total;
	public short startPos;
	public short stockNum;
}
