/*
 * Encodes request packets and decodes response payloads for a market-data protocol. It also
 * handles record-set, XML and pushed-quote updates for quotes, charts, watch lists, mail and
 * alarms. Request builders lay out a payload after a 16-byte header slot at index, then pass the
 * total length to one of the header writers. That header holds the marker '#', a flag byte, the
 * body checksum, the body length, tcpID with the function number, main and sub type, and a 14-bit
 * packet id; the writer returns the packet length or -1. parseHeader reads the same header back
 * and checks it with the shared checksum routine. Quote decoders walk a list of field codes and
 * call parseFieldValue once per code. The static priceUnit is written only by parseFields and read
 * by parseDealRecords and both tick parsers, so those depend on an earlier parseFields for the
 * same stock.
 */
package obnonia.qlmobile.net;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.AlarmMessage;
import obnonia.qlmobile.data.AlarmSummary;
import obnonia.qlmobile.data.BranchInfo;
import obnonia.qlmobile.data.BrokerInfo;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.DefaultOption;
import obnonia.qlmobile.data.LzwCodec;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.MessageQueue;
import obnonia.qlmobile.data.OptionValue;
import obnonia.qlmobile.data.Profile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.StockDetailItem;
import obnonia.qlmobile.data.DealItem;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.mail.MailDBUtils;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.tools.ValueUtils;

/**
 * 行情协议编解码工具类
 */
public class ProtocolCodec {

    /** 当前股票数据包的报价单位 */
    private static int priceUnit;

    private static final String logTag = ProtocolCodec.class.getSimpleName();

    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private ProtocolCodec() {}

    /**
     * 构建请求数据包。
     *
     * @param mainID
     *            主类型
     * @param subID
     *            子类型
     * @param funcID
     *            功能号
     * @param tcpID
     *            TCP ID
     * @param packID
     *            包ID
     * @param message
     *            数据缓冲区
     * @param index
     *            包头起始位
     * @param length
     *            数据包长度
     * @param CompressData
     *            压缩标志
     * @return 数据包的长度，-1表示缓冲区不足
     */
    public static int sendRequest(int mainID, int subID, int funcID,
                                  int tcpID, int packID, byte[] message, int index, int length,
                                  int CompressData) {
        Logger.infoWithTag(logTag, "send -- MainType: " + mainID
                + " ChildType: " + subID);

        // Each int argument is narrowed to a byte before buildPacket, so main type, sub type,
        // function number and the flag keep only their low 8 bits; a funcID of 0x1A5 reaches the
        // header as 0xA5. tcpID and packID stay int and are masked later, to 24 and 14 bits.
        return buildPacket((byte) mainID, (byte) subID, (byte) funcID,
                tcpID, packID, message, index, length,
                (byte) CompressData);
    }

    /**
     * 构造数据包函数，在包体前写入16字节包头。
     *
     * @param mainID
     *            主类型
     * @param subID
     *            子类型
     * @param funcID
     *            功能号
     * @param tcpID
     *            TCP ID
     * @param packID
     *            包ID
     * @param message
     *            数据缓冲区
     * @param index
     *            包头起始位
     * @param length
     *            数据包长度
     * @param CompressData
     *            压缩标志
     * @return 数据包的长度，-1表示缓冲区不足
     */
    public static int buildPacket(byte mainID, byte subID,
                                  byte funcID, int tcpID, int packID, byte[] message,
                                  int index, int length, byte CompressData) {
        // A nonzero flag runs CryptoUtil.crypt over the body in place. Input starts 16 bytes after
        // index and is length-16 bytes long; output goes to the same spot, with the rest of
        // message as its limit. The returned byte count plus 16 becomes the new total, and the
        // flag is forced to 1, so byte 1 gets exactly 0x08.
        if (CompressData != 0) {
            // start is the first body byte, so the length passed in must already include the 16
            // header bytes.
            int start = index + 0x10;
            length = CryptoUtil.crypt(message, start, length - 0x10,
                    message, start, (long) (message.length - start),
                    CryptoUtil.KEY) + 0x10;
            CompressData = 0x1;
        }
        // The fit test runs after that step, using the possibly changed length. When the packet
        // would pass the end of message, -1 is returned and no header byte is written, though the
        // body may already have been rewritten above.
        if (message.length - index < length) {
            length = -1;
        } else {
            // head [0]
            message[index] = '#';
            // Byte 1 carries the flag shifted left by 3 and leaves its three low bits 0: flag 0
            // writes 0x00 and flag 1 writes 0x08. This writer fixes bytes 2 and 3 at 1 and 0.
            message[index + 1] = (byte) ((CompressData << 3) + 0);
            // pnID
            message[index + 2] = 1;
            // func
            message[index + 3] = 0;
            // Body length is the total minus the 16 header bytes, and the short cast keeps its low
            // 16 bits. The checksum written next covers exactly these bytes from index+16, so the
            // body must be complete before this point.
            short PackLen = (short) (length - 0x10);
            // checksum [4:5]
            ByteUtils.putShort(message, index + 4, checksum(message, index + 0x10, PackLen));
            // 包体长度 [6:7]
            ByteUtils.putShort(message, index + 6, PackLen);
            // tcpID + 功能号 [8:11]
            ByteUtils.writeInt(message, index + 8, (0xFFFFFF & tcpID) + (funcID << 24 & ~0xFFFFFF));
            // Bytes 8-11 were just filled with one int holding the low 24 bits of tcpID, with
            // funcID in the top byte: tcpID 0x1234567 and funcID 2 give 0x02234567. Bytes 12 and
            // 13 take the main and sub type.
            message[index + 0xC] = mainID;
            // Next the packet id is masked to 14 bits and stored at bytes 14-15. Ids therefore
            // wrap every 16384, and the two top bits of that short are 0; parseHeader reads those
            // bits as packFlag.
            message[index + 0xD] = subID;
            // packID [14:15]
            ByteUtils.putShort(message, index + 0xE, (short) ((packID & 0x3FFF) + 0));
        }
        return length;
    }

    /**
     * 构建请求数据包。
     *
     * @see #sendRequest(int, int, int, int, int, byte[], int, int, int)
     */
    public static int sendRequestAlt(int mainID, int subID, int funcID,
                                     int tcpID, int packID, byte[] message, int index, int length,
                                     int CompressData) {
        Logger.infoWithTag(logTag, "send -- MainType: " + mainID
                + " ChildType: " + subID);

        // Logs, narrows the arguments to bytes and delegates to buildPacketAlt, just as
        // sendRequest delegates to buildPacket.
        return buildPacketAlt((byte) mainID, (byte) subID, (byte) funcID,
                tcpID, packID, message, index, length,
                (byte) CompressData);
    }

    /**
     * 构造数据包函数。
     *
     * @see #buildPacket(byte, byte, byte, int, int, byte[], int, int, byte)
     */
    public static int buildPacketAlt(byte mainID, byte subID,
                                     byte funcID, int tcpID, int packID, byte[] message,
                                     int index, int length, byte CompressData) {
        // Same steps and header layout as buildPacket, line for line. A change to the header
        // format has to be made in both writers to keep packets from the two paths identical.
        if (CompressData != 0) {
            int start = index + 0x10;
            length = CryptoUtil.crypt(message, start, length - 0x10,
                    message, start, (long) (message.length - start),
                    CryptoUtil.KEY) + 0x10;
            CompressData = 0x1;
        }
        if (message.length - index < length) {
            length = -1;
        } else {
            // head [0]
            message[index] = '#';
            message[index + 1] = (byte) ((CompressData << 3) + 0);
            // pnID
            message[index + 2] = 1;
            // func
            message[index + 3] = 0;
            short PackLen = (short) (length - 0x10);
            // checksum [4:5]
            ByteUtils.putShort(message, index + 4, checksum(message, index + 0x10, PackLen));
            // 包体长度 [6:7]
            ByteUtils.putShort(message, index + 6, PackLen);
            // tcpID + 功能号 [8:11]
            ByteUtils.writeInt(message, index + 8, (0xFFFFFF & tcpID) + (funcID << 24 & ~0xFFFFFF));
            message[index + 0xC] = mainID;
            message[index + 0xD] = subID;
            // packID [14:15]
            ByteUtils.putShort(message, index + 0xE, (short) ((packID & 0x3FFF) + 0));
        }
        return length;
    }

    /**
     * 构造带最高位标志的数据包头，包体不压缩。
     */
    public static int buildPacketWithFlag(int mainID, int subID,
                                          int funcID, int tcpID, int packID, byte[] message,
                                          int index, int length, int CompressData) {
        // This writer never transforms the body: the caller's length is final and CompressData
        // only affects byte 1. The fit check is the only validation, and it returns -1 before
        // anything is written.
        if (message.length - index < length) {
            length = -1;
        } else {
            message[index] = 35;
            // Adds 128 to byte 1, setting its top bit above the shifted flag. With CompressData 1
            // the value is 8 + 128 = 136, stored as the byte -120.
            message[index + 1] = (byte) ((CompressData << 3) + 0 + 128);
            message[index + 2] = 1;
            message[index + 3] = 0;

            // Body length and checksum are both derived from length-16, so the body bytes must
            // already sit in message from index+16 when this runs.
            short bodyLen = (short) (length - 16);
            ByteUtils.putShort(message, index + 4, checksum(message, index + 16, bodyLen));
            ByteUtils.putShort(message, index + 6, bodyLen);
            // Same tcpID and function-number packing as buildPacket; main and sub type are
            // narrowed from int here.
            ByteUtils.writeInt(message, index + 8, (0xFFFFFF & tcpID) + (funcID << 24 & ~0xFFFFFF));
            message[index + 12] = (byte) mainID;
            message[index + 13] = (byte) subID;
            // The packet id is masked to 14 bits, so 16385 is stored as 1.
            ByteUtils.putShort(message, index + 14, (short) ((packID & 0x3FFF) + 0));
        }
        return length;
    }

    /**
     * 构造数据包头，包体不压缩。
     */
    public static int buildPacketRaw(int mainID, int subID,
                                     int funcID, int tcpID, int packID, byte[] message,
                                     int index, int length, int CompressData) {
        // Same layout as buildPacketWithFlag except that byte 1 lacks the 128 bit. Like that
        // writer, it neither compresses nor encrypts, whatever CompressData holds.
        if (message.length - index < length) {
            length = -1;
        } else {
            message[index] = 35;
            // Only the shifted flag goes into byte 1, so CompressData 1 yields 0x08 even though
            // the body was left as the caller wrote it.
            message[index + 1] = (byte) ((CompressData << 3) + 0);
            message[index + 2] = 1;
            message[index + 3] = 0;

            short bodyLen = (short) (length - 16);
            ByteUtils.putShort(message, index + 4, checksum(message, index + 16, bodyLen));
            ByteUtils.putShort(message, index + 6, bodyLen);
            ByteUtils.writeInt(message, index + 8, (0xFFFFFF & tcpID) + (funcID << 24 & ~0xFFFFFF));
            message[index + 12] = (byte) mainID;
            message[index + 13] = (byte) subID;
            ByteUtils.putShort(message, index + 14, (short) ((packID & 0x3FFF) + 0));
        }
        return length;
    }

    /**
     * 构造数据包，包长超过256字节时先压缩包体。
     */
    public static int buildCompressiblePacket(int mainID, int subID,
                                              int funcID, int tcpID, int packID, byte[] message,
                                              int index, int length, int CompressData, int pnID, int func) {
        // The fit check uses the uncompressed length, so a body that would fit only once
        // compressed is still rejected with -1.
        if (message.length - index < length) {
            return -1;
        }
        // The threshold applies to the total including the header: a total of 257 (241 body bytes)
        // is compressed, while a total of 256 is sent as is.
        boolean bCompressTmp = length > 256;
        if (bCompressTmp) {
            // DataBuf is sized length+index and passed as the codec's output limit. The body is
            // first copied to tempBuf because the compressed result is written back over the same
            // region of message.
            byte[] DataBuf = new byte[length + index];
            byte[] tempBuf = new byte[length];
            // srcLen is the body size alone; a total of 300 hands 284 bytes to the codec.
            int srcLen = length - 16;
            System.arraycopy(message, index + 16, tempBuf, 0, srcLen);
            int t = new LzwCodec().compress(tempBuf, srcLen, DataBuf, DataBuf.length);
            // A result of 0 or less is logged and aborts with -1. At that point message is still
            // unmodified, since the copy back happens only on success.
            if (t <= 0) {
                Logger.errorWithTag("qlmobile", "CompressBuf Error!!! --- "
                        + t);
                return -1;
            }
            System.arraycopy(DataBuf, 0, message, index + 16, t);
            // The new total is the codec's result plus the 16 header bytes, and every later header
            // field is computed from it.
            length = t + 16;
        }

        short bodyLen = (short) (length - 16);
        // The checksum is taken after compression, so it covers the bytes actually sent.
        short DataCheck = checksum(message, index + 16, bodyLen);

        message[index] = 35;
        // The low bit of byte 1 is set only when the body was compressed, with the flag shifted by
        // 3 above it; CompressData 0 with compression gives 0x01, without it 0x00.
        if (bCompressTmp) {
            message[index + 1] = (byte) ((CompressData << 3) + 1);
        } else {
            message[index + 1] = (byte) ((CompressData << 3) + 0);
        }
        // Unlike the other writers, bytes 2 and 3 come from the pnID and func arguments instead of
        // the fixed 1 and 0.
        message[index + 2] = (byte) pnID;
        message[index + 3] = (byte) func;

        ByteUtils.putShort(message, index + 4, DataCheck);
        ByteUtils.putShort(message, index + 6, bodyLen);
        // Bytes 8-15 follow the same packing as buildPacket: tcpID's low 24 bits with the function
        // number in the top byte, then main type, sub type and a 14-bit packet id.
        ByteUtils.writeInt(message, index + 8, (0xFFFFFF & tcpID) + (funcID << 24 & ~0xFFFFFF));
        message[index + 12] = (byte) mainID;
        message[index + 13] = (byte) subID;
        ByteUtils.putShort(message, index + 14, (short) ((packID & 0x3FFF) + 0));
        return length;
    }

    /**
     * 计算数据的16位校验和。
     *
     * @param data
     *            数据包
     * @param index
     *            起始位
     * @param length
     *            数据长度
     * @return 16位的校验和
     */
    private static short checksum(byte[] data, int index, int length) {
        // len is 1 for an odd length, and the main loop then covers only the even part in 2-byte
        // steps.
        int len = length & 0x01;
        short sum = 0;
        length -= len;

        while (length > 0) {
            // Each pair is read as a signed 16-bit value via ByteUtils.getShort.
            short val = ByteUtils.getShort(data, index);

            index += 2;
            length -= 2;
            // sum is a short, so += wraps modulo 65536: 0x7FFF plus 1 becomes -32768 (0x8000).
            sum += val;
        }

        // For an odd length the final byte is added as an unsigned 0-255 value, so a 3-byte body
        // adds its third byte to the first pair's short. A length of 0 returns 0.
        return (len != 0) ? (short) (sum + (short) (data[index] & 0xff)) : sum;
    }

    /**
     * 解析包头并校验包体。
     *
     * @return 1-正常，0-参数无效或包体不完整，-1-包头标志错误，-2-长度不足，-3-校验和错误
     */
    public static int parseHeader(byte[] data, int length, FrameHeader header) {
        // ret starts at 0 and stays 0 when the header is valid but fewer than bodyLength+16 bytes
        // are present, the javadoc's incomplete-body case.
        int ret = 0;

        if ((length <= 0) || (header == null)) {
            return 0;
        }

        // The first four bytes are read as one int and split by shifts; the marker check uses its
        // lowest 8 bits.
        int temp32 = ByteUtils.getInt(data, 0);

        // head is stored before the check, so a caller can see the wrong marker byte after a -1.
        header.head = (byte) (temp32 & 0xFF);
        if (header.head != '#') {
            ret = -1;
        } else if (length < 16) {
            ret = -2;
        } else {
            // zipFlag takes bits 8-9, cryptFlag bits 11-12 and errorFlag bit 14 of the first int;
            // bits 10 and 15 are not decoded.
            header.zipFlag = (byte) (temp32 >>> 8 & 3);
            header.cryptFlag = (byte) (temp32 >>> 11 & 3);
            header.errorFlag = (byte) (temp32 >>> 14 & 1);
            // totalLength and the pair packetCount/packetIndex decode the same 16 bits.
            // totalLength is bits 16-31 as one number; packetCount is its lower byte and
            // packetIndex its upper byte. The tick and watch-list handlers test packetIndex 0 to
            // spot the first frame.
            header.totalLength = temp32 >>> 16 & 0xFFFF; // [2:3]
            header.packetCount = (short) (temp32 >>> 16 & 0xFF);
            header.packetIndex = (short) (temp32 >>> 24 & 0xFF);

            // checksum and bodyLength come from the second int, with bodyLength unsigned in
            // 0-65535.
            temp32 = ByteUtils.getInt(data, 4);
            header.checksum = (short) (temp32 & 0xFFFF); // [4:5]
            header.bodyLength = temp32 >>> 16 & 0xFFFF; // [6:7]

            temp32 = ByteUtils.getInt(data, 8);
            // sessionId and flags split the third int the way the writers pack tcpID and the
            // function number: low 24 bits and top byte. The trend and tick parsers pick their
            // field lists from flags.
            header.sessionId = temp32 & 0xFFFFFF;
            header.flags = (byte) (temp32 >>> 24 & 0xFF); // [11]

            temp32 = ByteUtils.getInt(data, 12);
            header.mainType = (short) (temp32 & 0xFF); // [12]
            header.childType = (short) (temp32 >>> 8 & 0xFF); // [13]
            // sequence keeps 14 bits and packFlag the top 2, mirroring the 0x3FFF mask applied to
            // packID when building; packFlag 1 with packetIndex 0 starts a fresh tick list.
            header.sequence = (short) (temp32 >>> 16 & 0x3FFF);
            header.packFlag = (byte) (temp32 >>> 30 & 0x3);

            // The checksum is verified only when the full body is in data. With a partial body
            // every header field is set, but ret stays 0.
            if (length >= header.bodyLength + 16) {
                // Uses the same checksum routine as the writers, over bodyLength bytes from offset
                // 16; a mismatch returns -3 with all header fields already filled.
                if (header.checksum != checksum(data, 16, header.bodyLength)) {
                    ret = -3;
                } else {
                    ret = 1;
                }
            }
        }

        return ret;
    }

    /**
     * 组装带股票代码的字段请求数据包。
     *
     * @param mainID
     *            TCP ID
     * @param subID
     *            包ID
     * @param functionID
     *            功能号
     * @param requestFlag
     *            请求标识
     * @param stockCode
     *            股票代码
     * @param fieldCount
     *            字段个数
     * @param fields
     *            字段集
     * @param codeCount
     *            第二段字节数
     * @param stockCodes
     *            第二段数据
     * @param data
     *            构造缓冲区
     * @param index
     *            构造缓冲区索引
     * @return 构造数据包长度
     */
    public static int buildNamedRequest(int mainID, int subID, int functionID,
                                        int requestFlag, String stockCode, int fieldCount, byte[] fields,
                                        int codeCount, byte[] stockCodes, byte[] data, int index) {
        // 检测数据合法性
        if ((data.length - index) < (fieldCount + 26 + 1 + codeCount)) {
            // The required space equals the packet size exactly: 26 + fieldCount, one count byte,
            // and codeCount bytes.
            return -1;
        }

        // Payload after the header: request flag at 16, up to 8 code bytes at 17-24, field count
        // at 25, field codes from 26, then the second section's count and its bytes.
        data[index + 16] = (byte) requestFlag;

        // getBytes uses the platform default charset. The code is cut to 8 bytes, and this method
        // writes nothing into the unused rest of its slot.
        byte[] codeBytes = stockCode.getBytes();

        ByteUtils.writeBytes(data, index + 17, codeBytes, 0,
                Math.min(codeBytes.length, 8));
        // fieldCount is stored as one byte at 25, and exactly fieldCount bytes of fields are
        // copied after it.
        data[index + 25] = (byte) fieldCount;
        ByteUtils.writeBytes(data, index + 26, fields, 0, fieldCount);
        int offset = fieldCount + 26;
        // offset now points just past the field codes; with 3 fields the second count lands at 29
        // and its bytes start at 30.
        data[index + offset] = (byte) codeCount;
        offset++;
        ByteUtils.writeBytes(data, index + offset, stockCodes, 0, codeCount);

        // Total length is offset + codeCount, so 3 fields and 2 code bytes give 30 + 2 = 32. Main
        // type 0x91 and sub type 0x0a are fixed. This method's mainID goes into sendRequest's
        // tcpID argument and subID into packID.
        int dataLen = sendRequest(0x91, 0x0a, functionID, mainID, subID,
                data, index, offset + codeCount, 0);

        return dataLen;
    }

    /**
     * 解析单只股票的行情字段：字段个数 + 字段列表 + 字段数据。
     *
     * @param data
     *            数据包
     * @param maxIndex
     *            数据区长度
     * @param stock
     *            行情对象
     * @return 下一个数据包的指针
     */
    public static int parseFields(byte[] data, int maxIndex, MarketData stock) {
        // data[0] is the field count (0-255) and data[1..count] are the codes. Values begin right
        // after the code list, so with 3 codes the first value is at offset 4.
        int fieldCount = data[0] & 0xff;
        int offset = fieldCount + 1 + 0;

        // Each code's value is read in the same order as the codes appear.
        for (int i = 0; i < fieldCount; ++i) {
            // parseFieldValue returns 0 for an unknown code or when too few bytes remain before
            // maxIndex, and offset then does not advance.
            offset += parseFieldValue(data, offset, maxIndex, data[i + 1], stock);
        }

        // Writes the shared static priceUnit from the stock after all fields are parsed, so it
        // reflects values this packet just set. parseDealRecords and both tick parsers scale their
        // prices by it later.
        priceUnit = stock.getPriceScale();
        // applyBytes receives the raw code list, starting at offset 1 with fieldCount entries.
        stock.applyBytes(data, 1, fieldCount);

        // The returned offset counts from data[0], so it equals the bytes consumed by the count,
        // codes and values.
        return offset;
    }

    /**
     * 从数据起始位置解析市场信息。
     *
     * @return 始终为0
     */
    public static int parseFieldsFromStart(byte[] data, int maxIndex,
                                           MarketData stock) {
        // Reads the 14-byte market block at offset 0 into stock.marketInfo. The byte count
        // parseMarketInfo returns (14 or 0) is ignored, and 0 is returned.
        parseMarketInfo(data, 0, maxIndex, stock);

        return 0;
    }

    // 组装股票列表数据请求数据包
    public static int buildStringRequest(int mainID, int subID,
                                         int functionID, String stockName, byte[] data, int index) {
        // 检测数据合法性
        if (data.length - index < 24) {
            return -1;
        }
        byte[] codeBytes;
        // The same ten field codes are sent on every call. With their count byte they occupy bytes
        // 25-35, which makes a 36-byte packet.
        byte[] requestField = {1, 2, 3, 4, 5, 6, 7, 9, 10, 16};

        codeBytes = stockName.getBytes();

        // The full name is copied from byte 16 without a cap, and byte 24 is set to 1 right after,
        // so only bytes 16-23 are reserved for the name.
        ByteUtils.writeBytes(data, index + 16, codeBytes, 0, codeBytes.length);
        ByteUtils.putByte(data, index + 24, (byte) 1);
        int offset = 0;

        // offset counts from byte 25: the count byte goes there and the codes follow at 26 onward.
        data[index + 25 + offset] = (byte) requestField.length;

        ++offset;

        for (int i = 0; i < requestField.length; ++i) {
            data[index + 25 + offset] = requestField[i];

            ++offset;
        }
        // Length is 25 + offset, i.e. 25 + 11 = 36 for the ten codes; sub type 0x0b.
        int dataLen = sendRequest(0x91, 0x0b, functionID, mainID, subID, data, index, 25 + offset, 0);

        return dataLen;
    }

    /**
     * 解析股票代码数据内容。
     *
     * @param data
     *            股票代码数据
     * @param index
     *            数据长度
     * @param stocklist
     *            股票列表
     * @return 下一个数据包的指针
     */
    static public int parseStockCodes(byte data[], int index,
                                      ArrayList<MailModels.ByteSlot> stocklist) {
        int offset = 0x0;
        MailModels.ByteSlot selectedStock;
        int stockNum, codeLen;

        codeLen = 8;
        // data[0] is read as a signed byte, so a count above 127 is negative and the loop below
        // does not run.
        stockNum = data[offset];
        offset++;

        // Byte 1 is skipped; entries start at offset 2.
        offset++;
        // The caller's list is cleared before entries are added, even when the packet holds none.
        stocklist.clear();

        for (int i = 0; i < stockNum; i++) {
            // Each entry is 1+8+1+32 = 42 bytes. The loop stops at the first entry that would run
            // past the end of data, so fewer than stockNum items may be added.
            if (offset + 42 > data.length) {
                break;
            }
            selectedStock = new MailModels.ByteSlot();

            /* 市场(1字节) + 代码(8字节) + 类型(1字节) + 名称(32字节) */
            selectedStock.high = data[offset++];
            // The code is read up to its first zero byte within 8 bytes, using the default
            // charset.
            selectedStock.first = new String(data, offset, findStringLength(data, offset, codeLen));
            offset += codeLen;
            selectedStock.low = data[offset++];
            // The name slot is 32 bytes. decodeString gets 16 as its count argument, while the
            // offset advances the full 32.
            selectedStock.second = ValueUtils.decodeString(data, offset,
                    16);
            offset += 32;

            stocklist.add(selectedStock);
        }

        // Returns the offset just past the last entry read.
        return offset;
    }

    /**
     * 组装股票列表数据请求。
     *
     * @param mainID
     *            TCP ID
     * @param subID
     *            包ID
     * @param functionID
     *            功能号
     * @param stockArray
     *            股票列表
     * @param stockNum
     *            股票个数
     * @param bufLen
     *            字段序列的字节长度
     * @param codeBuf
     *            字段序列缓冲区
     * @param classNum
     *            第二段字节数
     * @param typeBuf
     *            第二段数据
     * @param data
     *            构造缓冲区
     * @param index
     *            构造缓冲区索引
     * @return 构造数据包长度
     */
    static public int buildStockCodeRequest(int mainID, int subID,
                                            int functionID, MailModels.ByteSlot[] stockArray, int stockNum,
                                            int bufLen, byte[] codeBuf, int classNum, byte[] typeBuf, byte[] data, int index) {
        // 检测数据合法性
        if (data.length - index < stockNum * 9 + 18 + 1 + bufLen + 1
                + classNum) {
            // The needed space matches the packet: 9 bytes per stock (market byte and 8-byte
            // code), 18 bytes up to the first entry, and a count byte before each of the two
            // sections.
            return -1;
        }

        // The count goes to byte 16 as one byte. Byte 17 is not written here, and entries begin at
        // 18.
        data[index + 16] = (byte) stockNum;

        int offset = 18;

        byte[] codeBytes;

        for (int i = 0; i < stockNum; ++i) {
            // Each entry is the market byte from slot.high followed by the code from slot.first,
            // cut to 8 bytes in the default charset.
            data[index + offset] = stockArray[i].high;
            ++offset;

            // The stockArray slots must be non-null with a non-null first for every index below
            // stockNum.
            codeBytes = stockArray[i].first.getBytes();

            ByteUtils.writeBytes(data, index + offset, codeBytes, 0, Math.min(codeBytes.length, 8));

            offset += 8;
        }

        // The field-list length and bytes follow the entries; with 2 stocks offset is 36 at this
        // point.
        data[index + offset] = (byte) bufLen;
        ++offset;

        ByteUtils.writeBytes(data, index + offset, codeBuf, 0, bufLen);
        offset += bufLen;
        data[index + offset] = (byte) classNum;
        ++offset;
        ByteUtils.writeBytes(data, index + offset, typeBuf, 0, classNum);

        // Total length is offset + classNum: 2 stocks, bufLen 3 and classNum 1 give 36+1+3+1+1 =
        // 42. Sub type 0x0c.
        int dataLen = sendRequest(0x91, 0x0c, functionID, mainID, subID,
                data, index, offset + classNum, 0);

        return dataLen;
    }

    /**
     * 组装三个标志字节的请求数据包。
     *
     * @param mainID
     *            TCP ID
     * @param subID
     *            包ID
     * @param functionID
     *            功能号
     * @param bytex0
     *            字段1
     * @param bytex1
     *            字段2
     * @param bytex2
     *            字段3
     * @param data
     *            构造缓冲区
     * @param index
     *            构造缓冲区索引
     * @return 构造数据包长度
     */
    static public int buildFlagsRequest(int mainID, int subID, int functionID,
                                        byte bytex0, byte bytex1, byte bytex2, byte[] data, int index) {
        // 检测数据合法性
        if (data.length - index < 25) {
            // At least 25 bytes are demanded, while the packet itself is 19 bytes: the header plus
            // three flag bytes at 16-18.
            return -1;
        }

        int offset;

        offset = 0;

        data[index + 16 + offset] = bytex0;
        ++offset;
        data[index + 16 + offset] = bytex1;
        ++offset;
        data[index + 16 + offset] = bytex2;
        ++offset;

        // Total length 16 + 3 = 19, with sub type 0x04.
        int dataLen = sendRequest(0x91, 0x04, functionID, mainID, subID,
                data, index, 16 + offset, 0);

        return dataLen;
    }

    /**
     * 解析股票列表数据内容，已存在的股票只更新返回的字段。
     *
     * @param data
     *            股票列表数据
     * @param index
     *            数据区长度
     * @param stockList
     *            股票列表
     * @return 下一个数据包的指针
     */
    static public int parseStockListMerge(byte data[], int index,
                                          ArrayList<MarketData> stockList) {
        MarketData stock;
        int offset;
        int stockNUM;
        int columnNum;

        // Layout: data[0] is the stock count as a signed byte, data[1] is not read here, data[2]
        // is the column count and the codes start at data[3]. Rows start at 3 + columnNum.
        offset = 0x2;
        stockNUM = data[0x0];
        columnNum = data[0x2] & 0xff;
        offset++;
        offset += columnNum;

        for (int i = 0; i < stockNUM; i++) {
            // Each row is parsed into a fresh MarketData, so its code and market type are known
            // before the list is searched.
            stock = new MarketData();

            for (int j = 0; j < columnNum; j++) {
                // index is the data length and is handed to parseFieldValue as its bound; each
                // call advances offset by the bytes it read.
                offset += parseFieldValue(data, offset, index, data[j + 3],
                        stock);
            }

            stock.applyBytes(data, 3, columnNum);

            int k;

            // Linear search on marketCode and marketType together. The empty body leaves k at the
            // first match or at size().
            for (k = 0; k < stockList.size()
                    && (((stockList.get(k)).marketCode.compareTo(stock.marketCode) != 0) || (stockList
                    .get(k).marketType != stock.marketType)); ++k) {
            }

            if (k < stockList.size()) {
                // For a stock already in the list, only the columns in this packet are copied via
                // copyField, so fields from earlier packets survive; the parsed object is then
                // dropped.
                for (int j = 0; j < columnNum; j++) {
                    stockList.get(k).copyField(
                            stock, data[j + 3]);
                }
            } else {
                // A stock not yet present is appended. The list is never cleared here.
                stockList.add(stock);
            }
        }

        return offset;
    }

    /**
     * 解析股票列表数据内容。
     *
     * @param data
     *            股票列表数据
     * @param index
     *            数据区长度
     * @param stockList
     *            股票列表
     * @return 下一个数据包的指针
     */
    static public int parseStockList(byte data[], int index,
                                     ArrayList<MarketData> stockList) {
        MarketData stock;
        int offset;
        int stockNUM;
        int columnNum;

        // Same layout as parseStockListMerge, but every row is appended without searching for
        // duplicates, and the list is not cleared.
        offset = 0x2;
        stockNUM = data[0x0];
        columnNum = data[0x2] & 0xff;
        offset++;
        offset += columnNum;

        // The count is a signed byte here too, so above 127 no rows are read.
        for (int i = 0; i < stockNUM; i++) {
            stock = new MarketData();

            for (int j = 0; j < columnNum; j++) {
                offset += parseFieldValue(data, offset, index, data[j + 3],
                        stock);
            }
            stock.applyBytes(data, 3, columnNum);

            stockList.add(stock);
        }

        return offset;
    }

    /**
     * 组装股票列表数据请求，精简版。
     *
     * @param mainID
     *            TCP ID
     * @param subID
     *            包ID
     * @param functionID
     *            功能号
     * @param stockArray
     *            股票列表
     * @param stockNUM
     *            股票个数
     * @param bufLen
     *            字段序列的字节长度
     * @param codeBuf
     *            字段序列缓冲区
     * @param data
     *            构造缓冲区
     * @param index
     *            构造缓冲区索引
     * @return 构造数据包长度
     */
    static public int buildStockCodeRequestCompact(int mainID, int subID,
                                                   int functionID, MailModels.ByteSlot[] stockArray, int stockNUM,
                                                   int bufLen, byte[] codeBuf, byte[] data, int index) {
        // 检测数据合法性
        if (data.length - index < stockNUM * 9 + 18 + 1 + bufLen) {
            // Space needed is 9 per stock, 18 bytes up to the first entry, the length byte and
            // bufLen; 1 stock with bufLen 2 needs 30.
            return -1;
        }

        // Same entry layout as buildStockCodeRequest, without the second section.
        data[index + 16] = (byte) stockNUM;

        int offset = 18;

        byte[] codeBytes;

        // Each entry is a market byte plus a code cut to 8 bytes.
        for (int i = 0; i < stockNUM; ++i) {
            data[index + offset] = stockArray[i].high;
            ++offset;

            codeBytes = stockArray[i].first.getBytes();

            ByteUtils.writeBytes(data, index + offset, codeBytes, 0, Math.min(codeBytes.length, 8));

            offset += 8;
        }

        data[index + offset] = (byte) bufLen;
        ++offset;

        ByteUtils.writeBytes(data, index + offset, codeBuf, 0, bufLen);

        // Total length offset + bufLen ends the packet right after codeBuf; sub type 0x24.
        int dataLen = sendRequest(0x91, 0x24, functionID, mainID, subID,
                data, index, offset + bufLen, 0);

        return dataLen;
    }

    /**
     * 组装单只股票数据请求。
     *
     * @param mainID
     *            TCP ID
     * @param subID
     *            包ID
     * @param functionID
     *            功能号
     * @param bKind
     *            市场代码
     * @param sStockCode
     *            股票代码
     * @param wCount
     *            数量
     * @param bufLen
     *            字段序列的字节长度
     * @param codeBuf
     *            字段序列缓冲区
     * @param data
     *            构造缓冲区
     * @param index
     *            构造缓冲区索引
     * @return 构造数据包长度
     */
    static public int buildStockRequest(int mainID, int subID, int functionID,
                                        int bKind, String sStockCode, int wCount, int bufLen, byte[] codeBuf,
                                        byte[] data, int index) {
        // 检测数据合法性
        if (data.length - index < 28 + bufLen) {
            // 28 + bufLen is exactly the packet size: 16 header bytes, the market byte, 8 code
            // bytes, the 2-byte count and the length byte, then codeBuf.
            return -1;
        }

        int offset;

        offset = 0;

        // offset is relative to byte 16, the first payload byte.
        data[index + 16 + offset] = (byte) bKind;
        ++offset;
        byte[] codeBytes;

        codeBytes = sStockCode.getBytes();
        ByteUtils.writeBytes(data, index + 16 + offset, codeBytes, 0, Math.min(codeBytes.length, 8));
        offset += 8;
        // wCount is narrowed to a short.
        ByteUtils.putShort(data, index + 16 + offset, (short) wCount);
        offset += 2;
        data[index + 16 + offset] = (byte) bufLen;
        ++offset;
        ByteUtils.writeBytes(data, index + 16 + offset, codeBuf, 0, bufLen);
        offset += bufLen;

        // Total 16 + offset, which equals 28 + bufLen; sub type 0x21.
        int dataLen = sendRequest(0x91, 0x21, functionID, mainID, subID,
                data, index, 16 + offset, 0);

        return dataLen;
    }

    /**
     * 解析分时数据，字段集合由功能号和小数位决定。
     *
     * @param header
     *            包头
     * @param data
     *            数据包
     * @param index
     *            数据区长度
     * @param stock
     *            股票对象
     * @param tDataArray
     *            分时数据列表
     * @return 下一个数据包的指针
     */
    public static int parseTrendRecords(FrameHeader header,
                                        byte data[], int index, MarketData stock, ArrayList<Quote> tDataArray) {
        byte[] refFlag;

        // The field codes are not in the packet, so the list is chosen here from header.flags and
        // stock.expandMark. The server must send values in exactly that order.
        if (header.flags == 101 && stock.expandMark == 1) {
            // Flags 101 with expandMark 1 gives 8 codes ending in 19.
            refFlag = new byte[]{1, 2, 9, 10, 5, 14, 15, 19};
        } else if (header.flags == 101) {
            // Flags 101 otherwise gives 10 codes, including 16-18.
            refFlag = new byte[]{1, 2, 9, 10, 5, 16, 17, 18, 14, 15};
        } else {
            // Any other flags value gives 8 codes ending in 22-24.
            refFlag = new byte[]{1, 2, 9, 10, 5, 22, 23, 24};
        }

        // Every record reads all flagNum codes in list order.
        int flagNum = refFlag.length;
        // The record count is the short at offset 11, and records start at 13; index is not
        // consulted as a bound.
        short num = ByteUtils.getShort(data, 11);
        int offset = 13;

        // 价格的位数
        int pricescale = stock.getPriceScale();

        // 精确乘数
        long precise = stock.precision;
        // Volume is scaled by stock.precision and amount by 10000; with expandMark 1 these become
        // precision×1000 and 100000. For precision 100, a raw volume of 5 gives 500, or 500000
        // when expanded.
        long hqunit = 10000L;
        if (stock.expandMark == 1) {
            precise *= 1000L;
            hqunit = 100000L;
        }

        // These running totals turn delta-coded values into cumulative ones across the records of
        // one call. They restart at 0 on every call.
        int sumPrice = 0;
        int sumAvgPrice = 0;
        int sumOuter = 0;
        int sumOrderCount = 0;
        int sumNet = 0;
        int sumBuyRatio = 0;
        int sumSellRatio = 0;
        long sumVirtualBuy = 0L;
        long sumVirtualSell = 0L;
        long cje = 0L;

        // num is a short, so a negative count reads no records.
        for (int i = 0; i < num; i++) {
            Quote tData = new Quote();

            // Every code in the three lists above has a case below, so each one consumes its
            // bytes.
            for (int j = 0; j < flagNum; j++) {
                switch (refFlag[j]) {
                    // Code 1 is an absolute price multiplied by pricescale.
                    case 1:
                        tData.code = ByteUtils.getInt(data, offset);
                        tData.code *= pricescale;
                        offset += 4;
                        break;
                    case 2:
                        // Code 2 is taken as read, without scaling.
                        tData.market = ByteUtils.getInt(data, offset);
                        offset += 4;
                        break;
                    case 3:
                        // Codes 3 and 4 are absolute 8-byte values taken as is.
                        tData.volume = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    case 4:
                        tData.amount = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    case 5:
                        // Code 5 is an absolute 4-byte count.
                        tData.count = ByteUtils.getInt(data, offset);
                        offset += 4;
                        break;
                    // Code 6 is a price delta: raw values 1000, 5, -3 give sums 1000, 1005, 1002,
                    // each multiplied by pricescale.
                    case 6: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumPrice = value + sumPrice;
                        tData.code = sumPrice * pricescale;
                        break;
                    }
                    // Code 7 accumulates without scaling, and the assignment stores the sum in
                    // both market and sumAvgPrice.
                    case 7: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumAvgPrice = tData.market = value + sumAvgPrice;
                        break;
                    }
                    // Code 8 accumulates into count the same way.
                    case 8: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumOuter = tData.count = value + sumOuter;
                        break;
                    }
                    case 9:
                        // The int read is multiplied by the long precise, so the product is
                        // computed in 64 bits.
                        tData.volume = ByteUtils.getInt(data, offset) * precise;
                        offset += 4;
                        break;
                    case 10:
                        tData.amount = ByteUtils.getInt(data, offset) * hqunit;
                        offset += 4;
                        break;
                    // Codes 14 and 15 accumulate in longs and scale by stock.precision, not by the
                    // expanded precise.
                    case 14:
                        sumVirtualBuy += (long) ByteUtils.getInt(data, offset);
                        tData.preClose = stock.precision * sumVirtualBuy;
                        offset += 4;
                        break;
                    case 15:
                        sumVirtualSell += (long) ByteUtils.getInt(data, offset);
                        tData.limitUp = stock.precision * sumVirtualSell;
                        offset += 4;
                        break;
                    // Codes 16-18 are int deltas summed into flagI, flagJ and flagK.
                    case 16: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumOrderCount = tData.flagI = value + sumOrderCount;
                        break;
                    }
                    case 17: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumBuyRatio = tData.flagJ = value + sumBuyRatio;
                        break;
                    }
                    case 18: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumSellRatio = value + sumSellRatio;
                        tData.flagK = sumSellRatio;
                        break;
                    }
                    // Code 19 sums int deltas and multiplies by hqunit; because hqunit is long,
                    // the product is long.
                    case 19: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumNet = value + sumNet;
                        tData.open = sumNet * hqunit;
                        break;
                    }
                    // Code 22 adds a long delta to cje, so turnover is cumulative; codes 23 and 24
                    // are absolute longs.
                    case 22:
                        cje += ByteUtils.getLong(data, offset);
                        tData.turnover = cje;
                        offset += 8;
                        break;
                    case 23:
                        tData.high = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    case 24:
                        tData.low = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    default:
                        break;
                }
            }
            // A zero price is replaced: the first record takes stock.openPrice and later ones the
            // previous record's value. tDataArray.get(i - 1) counts from the start of the list, so
            // the list must be empty on entry for that to be this packet's previous record.
            if (tData.code == 0) {
                if (i == 0) {
                    tData.code = stock.openPrice;
                } else {
                    tData.code = (tDataArray.get(i - 1)).code;
                }
            }
            // The same fallback applies to market, again using stock.openPrice for the first
            // record.
            if (tData.market == 0) {
                if (i == 0) {
                    tData.market = stock.openPrice;
                } else {
                    tData.market = (tDataArray.get(i - 1)).market;
                }
            }
            // Records are appended after the fallbacks, so the next record can copy from this one.
            tDataArray.add(tData);
        }

        // Returns the offset just past the last record.
        return offset;
    }

    /**
     * 解析分时数据内容，字段集合由数据包自带。
     *
     * @param header
     *            包头
     * @param data
     *            数据包
     * @param index
     *            数据区长度
     * @param stock
     *            股票对象
     * @param tDataArray
     *            分时数据列表
     * @return 当前解析的缓冲区长度
     */
    public static int parseTrendRecordsAlt(FrameHeader header,
                                           byte data[], int index, MarketData stock, ArrayList<Quote> tDataArray) {
        // Here the code list travels in the packet: record count at 11, code count at 13, codes
        // from 14, and records after them.
        short num = ByteUtils.getShort(data, 11);
        // flagNum is a signed byte, so a code list longer than 127 entries does not fit this
        // format.
        byte flagNum = ByteUtils.getByte(data, 13);
        byte[] refFlag = new byte[flagNum];
        ByteUtils.copyBytes(data, 14, refFlag, 0, flagNum);
        // Records start after the codes; 6 codes put the first record at offset 20.
        int offset = flagNum + 14;

        int pricescale = stock.getPriceScale();

        // 精确乘数
        long precise = stock.precision;
        long hqunit;
        // Same scaling rule as parseTrendRecords: precision×1000 and 100000 when expandMark is 1,
        // otherwise precision and 10000.
        if (stock.expandMark == 1) {
            precise *= 1000L;
            hqunit = 100000L;
        } else {
            hqunit = 10000L;
        }

        int sumPrice = 0;
        int sumAvgPrice = 0;
        int sumOuter = 0;
        int sumOrderCount = 0;
        int sumNet = 0;
        int sumBuyRatio = 0;
        int sumSellRatio = 0;
        long sumVirtualBuy = 0L;
        long sumVirtualSell = 0L;
        long cje = 0L;
        // opStatus is the running sum for code 21.
        int opStatus = 0;

        for (int i = 0; i < num; i++) {
            Quote tData = new Quote();

            // Field decoding matches parseTrendRecords case for case, plus code 21. A code with no
            // case consumes no bytes, so later values in that record shift.
            for (int j = 0; j < flagNum; j++) {
                switch (refFlag[j]) {
                    case 1:
                        tData.code = ByteUtils.getInt(data, offset);
                        tData.code *= pricescale;
                        offset += 4;
                        break;
                    case 2:
                        tData.market = ByteUtils.getInt(data, offset);
                        offset += 4;
                        break;
                    case 3:
                        tData.volume = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    case 4:
                        tData.amount = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    case 5:
                        tData.count = ByteUtils.getInt(data, offset);
                        offset += 4;
                        break;
                    case 6: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumPrice = value + sumPrice;
                        tData.code = sumPrice * pricescale;
                        break;
                    }
                    case 7: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumAvgPrice = tData.market = value + sumAvgPrice;
                        break;
                    }
                    case 8: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumOuter = tData.count = value + sumOuter;
                        break;
                    }
                    case 9:
                        tData.volume = ByteUtils.getInt(data, offset) * precise;
                        offset += 4;
                        break;
                    case 10:
                        tData.amount = ByteUtils.getInt(data, offset) * hqunit;
                        offset += 4;
                        break;
                    case 14:
                        sumVirtualBuy += (long) ByteUtils.getInt(data, offset);
                        tData.preClose = stock.precision * sumVirtualBuy;
                        offset += 4;
                        break;
                    case 15:
                        sumVirtualSell += (long) ByteUtils.getInt(data, offset);
                        tData.limitUp = stock.precision * sumVirtualSell;
                        offset += 4;
                        break;
                    case 16: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumOrderCount = tData.flagI = value + sumOrderCount;
                        break;
                    }
                    case 17: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumBuyRatio = tData.flagJ = value + sumBuyRatio;
                        break;
                    }
                    case 18: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumSellRatio = tData.flagK = value + sumSellRatio;
                        break;
                    }
                    case 19: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumNet = value + sumNet;
                        tData.open = sumNet * hqunit;
                        break;
                    }
                    // Code 21, handled only in this variant, is a 2-byte signed delta summed into
                    // rank.
                    case 21: {
                        long step = ByteUtils.getShort(data, offset);
                        offset += 2;
                        opStatus = (int) (opStatus + step);
                        tData.rank = opStatus;
                        break;
                    }
                    case 22:
                        cje += ByteUtils.getLong(data, offset);
                        tData.turnover = cje;
                        offset += 8;
                        break;
                    case 23:
                        tData.high = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    case 24:
                        tData.low = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    default:
                        break;
                }
            }
            // Same zero-price fallback as parseTrendRecords, with the same need for an empty list
            // on entry.
            if (tData.code == 0) {
                if (i == 0) {
                    tData.code = stock.openPrice;
                } else {
                    tData.code = (tDataArray.get(i - 1)).code;
                }
            }
            if (tData.market == 0) {
                if (i == 0) {
                    tData.market = stock.openPrice;
                } else {
                    tData.market = (tDataArray.get(i - 1)).market;
                }
            }
            tDataArray.add(tData);
        }
        return offset;
    }

    /**
     * 组装单只股票数据请求。
     *
     * @see #buildStockRequest(int, int, int, int, String, int, int, byte[], byte[], int)
     */
    public static int buildStockRequestAlt(int mainID,
                                           int subID, int functionID, int bKind, String sStockCode,
                                           int wCount, int bufLen, byte[] codeBuf, byte[] data, int index) {
        // 检测数据合法性
        if (data.length - index < 28 + bufLen) {
            // Same layout and size rule as buildStockRequest; only the sub type differs, 0x0E
            // instead of 0x21.
            return -1;
        }

        int offset;

        offset = 0;

        data[index + 16 + offset] = (byte) bKind;
        ++offset;
        byte[] codeBytes;

        codeBytes = sStockCode.getBytes();
        ByteUtils.writeBytes(data, index + 16 + offset, codeBytes, 0, Math.min(codeBytes.length, 8));
        offset += 8;
        ByteUtils.putShort(data, index + 16 + offset, (short) wCount);
        offset += 2;
        data[index + 16 + offset] = (byte) bufLen;
        ++offset;
        ByteUtils.writeBytes(data, index + 16 + offset, codeBuf, 0, bufLen);
        offset += bufLen;

        // Total 16 + offset, which equals 28 + bufLen.
        int dataLen = sendRequest(0x91, 0x0E, functionID, mainID, subID,
                data, index, 16 + offset, 0);

        return dataLen;
    }

    /**
     * 解析成交明细，时间和价格为相对前一条的增量。
     *
     * @param data
     *            数据包
     * @param length
     *            数据区长度
     * @param items
     *            成交明细列表
     * @return 下一个数据包的指针
     */
    public static int parseDealRecords(byte[] data, int length, ArrayList<StockDetailItem> items) {
        // The count is the short at offset 9, and records start at 11. Each record is 11 bytes:
        // 2-byte time, 4-byte price, 4-byte volume and a flag byte.
        short num = ByteUtils.getShort(data, 9);
        // Prices are scaled by the static priceUnit from the last parseFields call, not by
        // anything in this packet.
        int pricescale = priceUnit;
        int i = 0;
        int offset = 11;
        // A negative num reads nothing and returns 11.
        while (i < num) {
            int next = offset + 11;
            // A record that would end past length stops the loop, and the returned offset then
            // points at that unread record.
            if (next > length) {
                break;
            }
            short time = ByteUtils.getShort(data, offset);
            int price = ByteUtils.getInt(data, offset + 2) * pricescale;
            int volume = ByteUtils.getInt(data, offset + 6);
            // offset jumps 10 to reach the flag byte, and is then set to next, 11 bytes on.
            offset += 10;
            byte flag = data[offset];
            int aTime;
            // Time and price after the first record are deltas on items.get(i - 1), so items must
            // be empty on entry. Volume and flag are absolute. Times 570, 1, 2 give 570, 571, 573.
            if (i > 0) {
                aTime = time + items.get(i - 1).time;
                price = items.get(i - 1).price + price;
            } else {
                aTime = time;
            }
            // Each stored item carries the accumulated time and price, which the next record
            // builds on.
            items.add(new StockDetailItem(aTime, price, volume, flag));
            i++;
            offset = next;
        }
        return offset;
    }

    /**
     * 组装K线数据请求。
     */
    public static int buildKLineRequest(int mainID, int subID, int functionID,
                                        int bKind, String sStockCode, int period, int flag, int startDate,
                                        int endDate, int count, int bufLen, byte[] codeBuf, byte[] data,
                                        int index) {
        // 检测数据合法性
        if (data.length - index < bufLen + 28) {
            return -1;
        }

        // Payload: market at 16, code at 17-24, period at 25, flag at 26, start date at 27-30, end
        // date at 31-34, count at 35-36, field-list length at 37 and the list from 38.
        data[index + 16] = (byte) bKind;
        byte[] codeBytes = sStockCode.getBytes();
        ByteUtils.writeBytes(data, index + 17, codeBytes, 0, Math.min(codeBytes.length, 8));
        data[index + 25] = (byte) period;
        data[index + 26] = (byte) flag;
        ByteUtils.writeInt(data, index + 27, startDate);
        ByteUtils.writeInt(data, index + 31, endDate);
        ByteUtils.putShort(data, index + 35, (short) count);
        data[index + 37] = (byte) bufLen;
        ByteUtils.writeBytes(data, index + 38, codeBuf, 0, bufLen);

        // Total length bufLen + 38, with sub type 0x1F.
        int dataLen = sendRequest(0x91, 0x1F, functionID, mainID, subID,
                data, index, bufLen + 38, 0);

        return dataLen;
    }

    /**
     * 解析K线数据内容，字段集合由功能号决定。
     *
     * @param header
     *            包头
     * @param data
     *            数据
     * @param index
     *            数据区长度
     * @param stock
     *            股票对象
     * @param rDataArray
     *            K线数据列表
     * @param requestFlag
     *            请求标志
     * @return 报文读取的字节长度，0表示续包时列表为空
     */
    public static int parseTickRecords(FrameHeader header,
                                       byte data[], int index, MarketData stock,
                                       ArrayList<DealItem> rDataArray, int requestFlag) {
        byte[] refFlag;

        // The field list is chosen from header.flags: 102 gives 9 codes, anything else 12. Code 17
        // appears twice in the second list, so amount is read twice per record and the later value
        // is kept.
        if (header.flags == 102) {
            refFlag = new byte[]{11, 12, 13, 14, 15, 20, 24, 23, 22};
        } else {
            refFlag = new byte[]{11, 12, 13, 14, 15, 17, 6, 16, 17, 28, 29, 30};
        }

        int fCount = refFlag.length;
        // Byte 10 is the kind, which decides whether date values stay raw or are unpacked by
        // decodeDate and decodeTime.
        byte kind = data[10];
        short size = ByteUtils.getShort(data, 11);
        // curc is the first 4 bytes of the first record at offset 21. Code 11 comes first and
        // sumDate starts at 0, so this equals that record's raw date.
        int curc = ByteUtils.getInt(data, 21);
        int oldNum = 0;

        // The first frame of a sequence (packFlag 1, packetIndex 0) clears the list and
        // preallocates size empty items. Other frames append after what is already there.
        if (header.packFlag == 1 && header.packetIndex == 0) {
            rDataArray.clear();
            // Preallocating lets the parse loop write into slots by index instead of adding as it
            // goes.
            for (int k = 0; k < size; k++) {
                rDataArray.add(new DealItem());
            }
        } else {
            oldNum = rDataArray.size();
            // A follow-on frame with an empty list logs and returns 0 without reading records.
            if (oldNum == 0) {
                Logger.errorWithTag("qlmobile", "oldnum Error.....");
                return 0;
            }
            int k;
            // 续包首条与已有末条为同一时间时覆盖末条
            if ((rDataArray.get(oldNum - 1)).rawDate == curc) {
                (rDataArray.get(oldNum - 1)).reset();
                // When the first new record has the same raw date as the last stored one, that
                // item is reset and reused: oldNum steps back so record 0 writes into it, and one
                // fewer item is added. With 100 stored and size 20, records fill slots 99-118 and
                // the list ends at 119.
                k = 1;
                oldNum--;
            } else {
                k = 0;
            }
            for (; k < size; k++) {
                rDataArray.add(new DealItem());
            }
        }

        // 价格精度单位
        int pricescale = priceUnit;

        // Running sums for the delta-coded codes restart at 0 on every call, including follow-on
        // frames.
        int sumDate = 0;
        int sumOpen = 0;
        int sumHigh = 0;
        int sumLow = 0;
        int sumClose = 0;
        int sumPosition = 0;
        int sumChange = 0;
        int sumCount = 0;
        long sumAmount = 0L;
        // Records start at offset 21.
        int offset = 21;

        for (int i = 0; i < size; i++) {
            // Record i writes into slot oldNum + i, which the preallocation above guarantees
            // exists.
            DealItem tData = rDataArray.get(oldNum + i);
            if (tData == null) {
                break;
            }

            for (int j = 0; j < fCount; ++j) {
                switch (refFlag[j]) {
                    case 1:
                        tData.rawDate = ByteUtils.getInt(data, offset);
                        // Kinds 4, 5, 6 and 7 carry a packed date and time. For other kinds the
                        // raw value is used as date, and time is left as it was.
                        if ((kind != 4) && (kind != 6) && (kind != 7) && (kind != 5)) {
                            tData.date = tData.rawDate;
                        } else {
                            tData.date = decodeDate(tData.rawDate);
                            tData.time = decodeTime(tData.rawDate);
                        }
                        offset += 4;
                        break;
                    case 2:
                        // Codes 2-5 are absolute prices scaled by pricescale.
                        tData.open = ByteUtils.getInt(data, offset) * pricescale;
                        offset += 4;
                        break;
                    case 3:
                        tData.high = ByteUtils.getInt(data, offset) * pricescale;
                        offset += 4;
                        break;
                    case 4:
                        tData.low = ByteUtils.getInt(data, offset) * pricescale;
                        offset += 4;
                        break;
                    case 5:
                        tData.close = ByteUtils.getInt(data, offset) * pricescale;
                        offset += 4;
                        break;
                    case 6:
                        // Codes 6 and 7 are absolute longs taken as is.
                        tData.volume = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    case 7:
                        tData.amount = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    // Codes 8 and 9 are skipped as 8 bytes each.
                    case 8:
                    case 9:
                        offset += 8;
                        break;
                    // Code 10 multiplies an absolute int by 100.
                    case 10:
                        tData.openInterest = ByteUtils.getInt(data, offset) * 100;
                        offset += 4;
                        break;
                    case 11:
                        // Code 11 is a date delta; the running sum gives each record's raw date
                        // before the kind-based unpacking.
                        sumDate += ByteUtils.getInt(data, offset);
                        tData.rawDate = sumDate;
                        if ((kind != 4) && (kind != 6) && (kind != 7) && (kind != 5)) {
                            tData.date = tData.rawDate;
                        } else {
                            tData.date = decodeDate(tData.rawDate);
                            tData.time = decodeTime(tData.rawDate);
                        }
                        offset += 4;
                        break;
                    // Codes 12-15 are price deltas, each summed separately and then scaled by
                    // pricescale.
                    case 12:
                        sumOpen += ByteUtils.getInt(data, offset);
                        tData.open = sumOpen * pricescale;
                        offset += 4;
                        break;
                    case 13:
                        sumHigh += ByteUtils.getInt(data, offset);
                        tData.high = sumHigh * pricescale;
                        offset += 4;
                        break;
                    case 14:
                        sumLow += ByteUtils.getInt(data, offset);
                        tData.low = sumLow * pricescale;
                        offset += 4;
                        break;
                    case 15:
                        sumClose += ByteUtils.getInt(data, offset);
                        tData.close = sumClose * pricescale;
                        offset += 4;
                        break;
                    case 16:
                        // Code 16 volume is scaled by stock.precision, whereas the compact parser
                        // uses a fixed 100.
                        tData.volume = ByteUtils.getLong(data, offset) * stock.precision;
                        offset += 8;
                        break;
                    // Code 17 multiplies an absolute long by 100.
                    case 17:
                        tData.amount = ByteUtils.getLong(data, offset) * 100L;
                        offset += 8;
                        break;
                    // Codes 18 and 19 are skipped as 8 bytes each.
                    case 18:
                    case 19:
                        offset += 8;
                        break;
                    // Code 20 is an int delta; the sum times 100 goes into openInterest.
                    case 20:
                        sumPosition += ByteUtils.getInt(data, offset);
                        tData.openInterest = sumPosition * 100;
                        offset += 4;
                        break;
                    // Codes 22 and 23 are 2-byte deltas; code 23's sum is stored times 100.
                    case 22:
                        sumCount += ByteUtils.getShort(data, offset);
                        tData.activity = sumCount;
                        offset += 2;
                        break;
                    case 23:
                        sumChange += ByteUtils.getShort(data, offset);
                        tData.sentiment = sumChange * 100;
                        offset += 2;
                        break;
                    // Code 24 is an absolute short times 100.
                    case 24:
                        tData.settlePrice = ByteUtils.getShort(data, offset) * 100;
                        offset += 2;
                        break;
                    // Code 28 accumulates long deltas.
                    case 28:
                        sumAmount += ByteUtils.getLong(data, offset);
                        // sumAmount is a long, but the cast keeps only its low 32 bits in fund.
                        tData.fund = (int) sumAmount;
                        offset += 8;
                        break;
                    // Code 29 is an absolute price scaled by pricescale.
                    case 29:
                        tData.mainHolding = ByteUtils.getInt(data, offset) * pricescale;
                        offset += 4;
                        break;
                    case 30:
                        // Code 30 consumes one byte only when requestFlag is 0x101. For other
                        // flags it reads nothing, so the packet must not carry that byte then.
                        if (requestFlag == 0x101) {
                            tData.qrbz = ByteUtils.getByte(data, offset);
                            Logger.errorWithTag(logTag, "kData.qrbz = "
                                    + tData.qrbz);
                            offset++;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Returns the offset past the last record parsed.
        return offset;
    }

    /**
     * 解析K线数据内容，字段集合由数据包自带。
     *
     * @param header
     *            包头
     * @param data
     *            数据
     * @param index
     *            数据区长度
     * @param rDataArray
     *            K线数据列表
     * @return 报文读取的字节长度
     */
    public static int parseTickRecordsCompact(FrameHeader header,
                                              byte data[], int index, ArrayList<DealItem> rDataArray) {
        // Same frame handling as parseTickRecords, but the field list is carried in the packet:
        // code count at 21, codes from 22, records after them.
        byte kind = data[10];
        short size = ByteUtils.getShort(data, 11);
        // curc reads the first record's leading 4 bytes, which sit just past the code list at 22 +
        // count.
        int curc = ByteUtils.getInt(data, 22 + data[21]);
        byte fCount = ByteUtils.getByte(data, 21);
        byte[] refFlag = new byte[fCount];
        ByteUtils.copyBytes(data, 22, refFlag, 0, fCount);
        // 9 codes put the first record at offset 31.
        int offset = fCount + 22;
        int oldNum = 0;

        // Preallocation and same-date reuse follow the same rules as parseTickRecords.
        if (header.packFlag == 1 && header.packetIndex == 0) {
            rDataArray.clear();
            for (int k = 0; k < size; k++) {
                rDataArray.add(new DealItem());
            }
        } else {
            oldNum = rDataArray.size();
            if (oldNum == 0) {
                Logger.errorWithTag("qlmobile", "oldnum Error.....");
                return 0;
            }
            int k;
            // 续包首条与已有末条为同一时间时覆盖末条
            if ((rDataArray.get(oldNum - 1)).rawDate == curc) {
                (rDataArray.get(oldNum - 1)).reset();
                k = 1;
                oldNum--;
            } else {
                k = 0;
            }
            for (; k < size; k++) {
                rDataArray.add(new DealItem());
            }
        }

        // 价格精度单位
        int pricescale = priceUnit;

        int sumDate = 0;
        int sumOpen = 0;
        int sumHigh = 0;
        int sumLow = 0;
        int sumClose = 0;
        int sumPosition = 0;
        int sumChange = 0;
        int sumCount = 0;

        for (int i = 0; i < size; i++) {
            // Record i writes into slot oldNum + i.
            DealItem tData = rDataArray.get(oldNum + i);
            if (tData == null) {
                break;
            }
            for (int j = 0; j < fCount; ++j) {
                switch (refFlag[j]) {
                    case 1:
                        tData.rawDate = ByteUtils.getInt(data, offset);
                        if ((kind != 4) && (kind != 6) && (kind != 7) && (kind != 5)) {
                            tData.date = tData.rawDate;
                        } else {
                            tData.date = decodeDate(tData.rawDate);
                            tData.time = decodeTime(tData.rawDate);
                        }
                        offset += 4;
                        break;
                    case 2:
                        tData.open = ByteUtils.getInt(data, offset) * pricescale;
                        offset += 4;
                        break;
                    case 3:
                        tData.high = ByteUtils.getInt(data, offset) * pricescale;
                        offset += 4;
                        break;
                    case 4:
                        tData.low = ByteUtils.getInt(data, offset) * pricescale;
                        offset += 4;
                        break;
                    case 5:
                        tData.close = ByteUtils.getInt(data, offset) * pricescale;
                        offset += 4;
                        break;
                    case 6:
                        tData.volume = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    case 7:
                        tData.amount = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    case 8:
                    case 9:
                        offset += 8;
                        break;
                    case 10:
                        tData.openInterest = ByteUtils.getInt(data, offset) * 100;
                        offset += 4;
                        break;
                    case 11:
                        sumDate += ByteUtils.getInt(data, offset);
                        tData.rawDate = sumDate;
                        if ((kind != 4) && (kind != 6) && (kind != 7) && (kind != 5)) {
                            tData.date = tData.rawDate;
                        } else {
                            tData.date = decodeDate(tData.rawDate);
                            tData.time = decodeTime(tData.rawDate);
                        }
                        offset += 4;
                        break;
                    case 12:
                        sumOpen += ByteUtils.getInt(data, offset);
                        tData.open = sumOpen * pricescale;
                        offset += 4;
                        break;
                    case 13:
                        sumHigh += ByteUtils.getInt(data, offset);
                        tData.high = sumHigh * pricescale;
                        offset += 4;
                        break;
                    case 14:
                        sumLow += ByteUtils.getInt(data, offset);
                        tData.low = sumLow * pricescale;
                        offset += 4;
                        break;
                    case 15:
                        sumClose += ByteUtils.getInt(data, offset);
                        tData.close = sumClose * pricescale;
                        offset += 4;
                        break;
                    case 16:
                        // Volume is multiplied by a fixed 100 here.
                        tData.volume = ByteUtils.getLong(data, offset) * 100L;
                        offset += 8;
                        break;
                    case 17:
                        tData.amount = ByteUtils.getLong(data, offset) * 100L;
                        offset += 8;
                        break;
                    case 18:
                    case 19:
                        offset += 8;
                        break;
                    case 20:
                        sumPosition += ByteUtils.getInt(data, offset);
                        tData.openInterest = sumPosition * 100;
                        offset += 4;
                        break;
                    case 22:
                        sumCount += ByteUtils.getShort(data, offset);
                        tData.activity = sumCount;
                        offset += 2;
                        break;
                    case 23:
                        sumChange += ByteUtils.getShort(data, offset);
                        tData.sentiment = sumChange * 100;
                        offset += 2;
                        break;
                    case 24:
                        tData.settlePrice = ByteUtils.getShort(data, offset) * 100;
                        offset += 2;
                        break;
                    // Codes 28-30 have no case in this variant, so they consume no bytes.
                    default:
                        break;
                }
            }
        }
        return offset;
    }

    /**
     * 组装分笔成交数据请求。
     *
     * @param mainID
     *            TCP ID
     * @param subID
     *            包ID
     * @param functionID
     *            功能号
     * @param bKind
     *            类别
     * @param Flag1
     *            标志1
     * @param Flag2
     *            标志2
     * @param wStartDest
     *            开始位置
     * @param wCount
     *            数量
     * @param bufLen
     *            第一段字节长度
     * @param codeBuf
     *            第一段缓冲区
     * @param classNum
     *            第二段字节长度
     * @param typeBuf
     *            第二段缓冲区
     * @param data
     *            构造缓冲区
     * @param index
     *            构造缓冲区索引
     * @return 构造数据包长度
     */
    public static int buildTickRequest(int mainID, int subID,
                                       int functionID, int bKind, int Flag1, int Flag2,
                                       int wStartDest, int wCount, int bufLen, byte[] codeBuf, int classNum,
                                       byte[] typeBuf, byte[] data, int index) {
        // 检测数据合法性
        if (data.length - index < bufLen + 24 + 1 + classNum) {
            // Needed space equals the packet size: 24 + bufLen, a count byte and classNum bytes.
            return -1;
        }

        // Payload: kind at 16, two flags at 17 and 18, start position at 19-20, count at 21-22,
        // first-section length at 23 with its bytes from 24, then the second section's count and
        // bytes.
        data[index + 16] = (byte) bKind;
        data[index + 17] = (byte) Flag1;
        data[index + 18] = (byte) Flag2;
        ByteUtils.putShort(data, index + 19, (short) wStartDest);
        ByteUtils.putShort(data, index + 21, (short) wCount);
        data[index + 23] = (byte) bufLen;
        ByteUtils.writeBytes(data, index + 24, codeBuf, 0, bufLen);
        int offset = bufLen + 24;
        data[index + offset] = (byte) classNum;
        ++offset;
        ByteUtils.writeBytes(data, index + offset, typeBuf, 0, classNum);

        // Total length offset + classNum, with sub type 0x11.
        int dataLen = sendRequest(0x91, 0x11, functionID, mainID, subID,
                data, index, offset + classNum, 0);

        return dataLen;
    }

    /**
     * 解析排名列表的数据内容。
     *
     * @param data
     *            数据缓存区
     * @param length
     *            数据区长度
     * @param stockList
     *            股票列表
     * @return 总数、起始位置和本包股票个数
     */
    public static ShortTriple parseRankList(byte[] data, int length,
                                         ArrayList<MarketData> stockList) {
        // The triple carries the page position back to the caller alongside the list.
        ShortTriple page = new ShortTriple();
        // total, start position and the count of this page are shorts at offsets 3, 5 and 7. The
        // column count is at 9, and codes start at 10.
        short total = ByteUtils.getShort(data, 3);
        short startPos = ByteUtils.getShort(data, 5);
        short stockNum = ByteUtils.getShort(data, 7);
        page.total = (short) total;
        page.startPos = (short) startPos;
        page.stockNum = (short) stockNum;
        Logger.errorWithTag("Analy_17", "Analy_17--->startpos = " + (int) startPos
                + ", stocknum = " + (int) stockNum);
        int columnNum = data[9] & 0xff;
        // Rows start after the codes, at 10 + columnNum.
        int offset = columnNum + 1 + 9;
        // The list is cleared, so it holds only this page.
        stockList.clear();

        for (int i = 0; i < stockNum; i++) {
            MarketData stock = new MarketData();

            for (int j = 0; j < columnNum; j++) {
                // Each row reads one value per column code, bounded by length.
                offset += parseFieldValue(data, offset, length, data[j + 10], stock);
            }
            // applyBytes gets the column codes from offset 10.
            stock.applyBytes(data, 10, columnNum);

            stockList.add(stock);
        }
        // The triple is returned even when stockNum is 0 or negative, in which case the list is
        // empty.
        return page;
    }

    /**
     * Turns each record of one or more TradeResponse blocks into a CodeItem from columns 32, 33,
     * 34 and 36, appending to list and returning the bytes consumed.
     */
    public static int parseCategoryList(byte[] data, int length,
                                        ArrayList<MailModels.CodeItem> list) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            // The start offset for each decode is the byte count the previous call returned, 0 at
            // first. length drops by each count, and the loop ends at 0 or when decode returns 0
            // or less.
            len = mdbf.decode(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRecordCount(); i++) {
                mdbf.moveToRow(i);
                MailModels.CodeItem item = new MailModels.CodeItem();
                item.code = mdbf.getInt(32);
                item.name = mdbf.getString(33);
                item.kind = mdbf.getInt(34);
                item.value = mdbf.getString(36);
                list.add(item);
            }
            // total adds up the bytes each successful decode consumed.
            total += len;
        }
        return total;
    }

    /**
     * Same decode loop as parseCategoryList, producing a TradeLine per row from columns 20, 21,
     * 32, 36, 23 and 37.
     */
    public static int parseMessageList(byte[] data, int length,
                                       ArrayList<MailModels.TradeLine> list) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.decode(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRecordCount(); i++) {
                mdbf.moveToRow(i);
                MailModels.TradeLine item = new MailModels.TradeLine();
                item.seq = mdbf.getInt(20);
                item.count = mdbf.getInt(21);
                item.type = mdbf.getInt(32);
                item.symbol = mdbf.getString(36);
                item.name = mdbf.getString(23);
                item.market = mdbf.getString(37);
                list.add(item);
            }
            total += len;
        }
        return total;
    }

    /**
     * Same decode loop, but every row writes into the one detail object, so the last row read
     * wins.
     */
    public static int parseMessageDetail(byte[] data, int length,
                                         MailModels.NameEntry detail) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.decode(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRecordCount(); i++) {
                mdbf.moveToRow(i);
                detail.length = mdbf.getInt(20);
                detail.order = mdbf.getInt(21);
                detail.name = mdbf.getString(23);
                detail.alias = mdbf.getString(24);
            }
            total += len;
        }
        return total;
    }

    /**
     * Same decode loop, producing a Contact per row from columns 20, 21, 36, 23 and 37.
     */
    public static int parseNoticeList(byte[] data, int length,
                                      ArrayList<MailModels.Contact> list) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.decode(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRecordCount(); i++) {
                mdbf.moveToRow(i);
                MailModels.Contact item = new MailModels.Contact();
                item.groupId = mdbf.getInt(20);
                item.id = mdbf.getInt(21);
                item.phone = mdbf.getString(36);
                item.email = mdbf.getString(23);
                item.address = mdbf.getString(37);
                list.add(item);
            }
            total += len;
        }
        return total;
    }

    /**
     * Same decode loop, producing a Tick per row. Column 22 is read as a long, and column 26 is
     * narrowed to a byte for direction.
     */
    public static int parseReplyList(byte[] data, int length,
                                     ArrayList<MailModels.Tick> list) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.decode(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRecordCount(); i++) {
                mdbf.moveToRow(i);
                MailModels.Tick item = new MailModels.Tick();
                item.quantity = mdbf.getInt(20);
                item.price = mdbf.getInt(21);
                item.timestamp = mdbf.getLong(22);
                item.direction = (byte) mdbf.getInt(26);
                item.code = mdbf.getString(23);
                list.add(item);
            }
            total += len;
        }
        return total;
    }

    /**
     * Like parseReplyList, but without the direction column.
     */
    public static int parseReplyListSimple(byte[] data, int length,
                                           ArrayList<MailModels.Tick> list) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.decode(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRecordCount(); i++) {
                mdbf.moveToRow(i);
                MailModels.Tick item = new MailModels.Tick();
                item.quantity = mdbf.getInt(20);
                item.price = mdbf.getInt(21);
                item.timestamp = mdbf.getLong(22);
                item.code = mdbf.getString(23);
                list.add(item);
            }
            total += len;
        }
        return total;
    }

    /**
     * Same decode loop into one content object, where the last row wins; carriage returns are
     * stripped from the text with replaceAll.
     */
    public static int parseTextContent(byte[] data, int length,
                                       MailModels.CountedText content) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.decode(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRecordCount(); i++) {
                mdbf.moveToRow(i);
                content.index = mdbf.getInt(20);
                content.count = mdbf.getInt(21);
                // getString(24) must return non-null here, since replaceAll is called on it
                // directly.
                content.text = mdbf.getString(24).replaceAll("\r", "");
            }
            total += len;
        }
        return total;
    }

    /************************** 分析系统其他信息*************************/

    /**
     * 解析查询证券公司列表的报文数据。
     *
     * @param mdbf
     *            TradeResponse的对象
     * @param brokers
     *            证券公司列表
     */
    public static void parseServiceList(TradeResponse mdbf,
                                        ArrayList<BrokerInfo> brokers) {
        // A null record set or list is logged, and the method returns without changing anything.
        if ((mdbf == null) || (brokers == null)) {
            Logger.errorWithTag("CMobileProt",
                    "Analy_Service_ListQS--->mdbf==null");
            return;
        }
        String phone;
        String address;

        // Appends one BrokerInfo per row from columns 20, 21 and 22. The list is not cleared
        // first.
        for (int i = 0; i < mdbf.getRecordCount(); i++) {
            mdbf.moveToRow(i);

            phone = mdbf.getString(20);
            address = mdbf.getString(21);

            int spec = mdbf.getInt(22);
            // Rows are visited in order via moveToRow before each read.
            brokers.add(new BrokerInfo(phone, address, spec));
        }
    }

    /**
     * 解析查询证券公司营业部列表的报文数据。
     *
     * @param mdbf
     *            TradeResponse的对象
     * @param brokers
     *            证券公司营业部列表
     */
    public static void parseBranchList(TradeResponse mdbf,
                                       ArrayList<BrokerInfo> brokers) {
        if ((mdbf == null) || (brokers == null)) {
            Logger.errorWithTag("CMobileProt",
                    "Analy_Service_ListYYB--->mdbf==null");
            return;
        }

        String phone;
        String address;

        // Same as parseServiceList, but reading columns 23, 24 and 25.
        for (int i = 0; i < mdbf.getRecordCount(); i++) {
            mdbf.moveToRow(i);

            phone = mdbf.getString(23);
            address = mdbf.getString(24);

            int spec = mdbf.getInt(25);

            brokers.add(new BrokerInfo(phone, address, spec));
        }
    }

    /**
     * 解析查询证券公司营业部的信息。
     *
     * @param mdbf
     *            TradeResponse的对象
     * @return 返回证券公司营业部
     */
    public static BranchInfo parseBranchInfo(TradeResponse mdbf) {
        if (mdbf == null) {
            Logger.errorWithTag("CMobileProt",
                    "Analy_Service_InfoYYB--->mdbf==null");
            return null;
        }

        // Only the first row is read, from columns 26 to 30; a null record set returns null.
        mdbf.moveToFirst();

        String phone;
        String address;

        phone = mdbf.getString(26);
        address = mdbf.getString(27);

        int spec = mdbf.getInt(28);

        String telelphone = mdbf.getString(29);

        String branch = mdbf.getString(30);

        // Column 29 and 30 strings go to the fourth and fifth constructor arguments.
        return new BranchInfo(phone, address, spec, telelphone,
                branch);
    }

    /**
     * 解析邮件标题列表报文数据，逐条放入消息队列。
     *
     * @param data
     *            报文数据
     * @param length
     *            数据长度
     * @param param
     *            参数
     * @param context
     *            Context
     * @return 解析的字节数
     */
    public static int parseHistoryRecords(byte[] data, int length,
                                          long param, Context context) {
        // Same decode loop as parseCategoryList, with offset totalling the consumed bytes.
        int offset = 0;
        int len = 0;
        TradeResponse mdbf = new TradeResponse();
        MailModels.MailTitle title;

        while ((length) > 0) {
            len = mdbf.decode(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRecordCount(); i++) {
                mdbf.moveToRow(i);
                title = new MailModels.MailTitle();
                title.mailID = mdbf.getInt(20);

                long id = title.mailID;

                title.sourceID = mdbf.getInt(21);

                title.category = mdbf.getInt(43);

                String string = mdbf.getString(24);
                title.sender = string;

                // Each title goes to MessageQueue.enqueue as soon as its row is read, instead of
                // into a returned list.
                MessageQueue.enqueue(title);
            }
            offset += len;
        }

        return offset;
    }

    /**
     * 解析邮件内容XML并保存。
     *
     * @param xmlBytes
     *            XML数据
     * @param context
     *            Context
     * @param username
     *            用户名
     */
    public static void parseMailXml(byte[] xmlBytes, Context context,
                                    String username) {

        // Runs the document parser and discards its success flag.
        parseMailXmlDocument(xmlBytes, context, username);
    }

    /**
     * Parses one mail XML document and copies the text of known child tags of its first data
     * element into a MailContent. The mail is saved through MailDBUtils when its id is positive.
     * Returns false only when parsing fails or no data element exists.
     */
    public static boolean parseMailXmlDocument(byte[] xmlBytes, Context context,
                                               String username) {
        NodeList list;
        Element mailElement;
        // The content object is created before parsing and keeps its defaults for any tag that is
        // missing.
        MailModels.MailContent mdata = new MailModels.MailContent();

        try {
            // The factory is configured before parsing: external general and parameter entities
            // are switched off, and entity references are not expanded.
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // 解析器不支持这些特性时沿用默认配置
            }
            factory.setExpandEntityReferences(false);

            // Any failure building the parser or parsing the bytes falls to the catch below.
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(
                    xmlBytes));

            // Only the first data element is used. Any exception in parsing returns false before
            // any field is set.
            list = document.getElementsByTagName("data");

            mailElement = (Element) list.item(0);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Without a data element, item(0) yields null and the method returns false.
        if (mailElement == null) {
            Logger.errorWithTag(logTag,
                    "parseMailXML--->mailElement==null!");
            return false;
        }

        try {

            // Every tag has its own try block, so a missing tag or a bad number leaves only that
            // field unset. getElementsByTagName searches all descendants of the data element, so
            // the first match at any depth is taken.
            mdata.setRead(false);

            if (mailElement.getElementsByTagName("id").item(0)
                    .getFirstChild() != null) {
                // The id is parsed as a long; mailID keeps its default when the tag is missing or
                // not numeric.
                mdata.mailID = Long
                        .parseLong(mailElement.getElementsByTagName(
                                        "id").item(0).getFirstChild()
                                .getNodeValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("sourceid").item(0)
                    .getFirstChild() != null) {
                mdata.sourceID = Long.parseLong(mailElement.getElementsByTagName(
                        "sourceid").item(0).getFirstChild().getNodeValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("title").item(0)
                    .getFirstChild() != null) {
                // Text tags take the node value of the element's first child, which is the text
                // for a plain text element.
                mdata.title = mailElement.getElementsByTagName("title")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("from").item(0)
                    .getFirstChild() != null) {
                mdata.sender = mailElement.getElementsByTagName("from")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("to").item(0)
                    .getFirstChild() != null) {
                mdata.receiver = mailElement.getElementsByTagName("to")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("msgtime").item(0)
                    .getFirstChild() != null) {
                mdata.time = mailElement.getElementsByTagName("msgtime")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("content").item(0)
                    .getFirstChild() != null) {
                mdata.content = mailElement
                        .getElementsByTagName("content").item(0)
                        .getFirstChild().getNodeValue();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mailElement.getElementsByTagName("taskstatus").item(0)
                    .getFirstChild() != null) {
                // taskstatus and typeid go through Integer.parseInt, so non-numeric text leaves
                // status or priority unchanged.
                mdata.status = Integer
                        .parseInt(mailElement.getElementsByTagName(
                                        "taskstatus").item(0).getFirstChild()
                                .getNodeValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // For taskid, goldcode, producttype and ext1 the element itself is tested, not its
            // first child. An empty element therefore throws inside the try and leaves the field
            // unset.
            if (mailElement.getElementsByTagName("taskid").item(0) != null) {
                mdata.footer = mailElement.getElementsByTagName("taskid")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mailElement.getElementsByTagName("typeid").item(0)
                    .getFirstChild() != null) {
                mdata.priority = Integer.parseInt(mailElement
                        .getElementsByTagName("typeid").item(0).getFirstChild()
                        .getNodeValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("goldcode").item(0) != null) {
                mdata.url = mailElement.getElementsByTagName("goldcode")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mailElement.getElementsByTagName("producttype").item(0) != null) {
                mdata.extra = mailElement.getElementsByTagName("producttype")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("ext1").item(0) != null) {
                mdata.remark = mailElement.getElementsByTagName("ext1").item(0)
                        .getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The mail is saved only with a positive id, and setCategory gets the username first. The
        // method returns true in both branches once a data element was found.
        if (mdata.mailID > 0) {

            mdata.setCategory(username);

            // Saving goes through the MailDBUtils instance tied to the given context.
            MailDBUtils
                    .getInstance(context).saveMail(mdata);
        } else {
            Logger.errorWithTag(logTag, "parseMailXML--->mailID<=0!");
        }

        return true;
    }

    /**
     * 解析券商记录列表。
     *
     * @param mdbf
     *            解析的数据结构TradeResponse的对象
     * @param brokerInfos
     *            记录列表
     */
    public static void parseRecordList(TradeResponse mdbf,
                                       List<MailModels.BrokerInfo>
                                               brokerInfos) {
        // A null record set returns without touching the list; otherwise the list is cleared and
        // rebuilt.
        if (mdbf == null) {
            return;
        }
        brokerInfos.clear();
        for (int i = 0; i < mdbf.getRecordCount(); i++) {
            mdbf.moveToRow(i);

            MailModels.BrokerInfo record = new MailModels.BrokerInfo();
            // Each field is read by its numeric column id from the current row.
            record.brokerID = mdbf.getString(32);
            record.brokerName = mdbf.getString(33);
            record.qxID = mdbf.getString(34);
            record.MSNNum = mdbf.getString(37);

            record.phoneNum = mdbf.getString(38);
            record.gender = mdbf.getString(40);
            record.occupation = mdbf.getString(41);
            record.qxAddress = mdbf.getString(35);
            record.mobilePhoneNum = mdbf.getString(36);

            record.QQNum = mdbf.getString(39);
            // deleted is set false for every record. locked is true only when column 52 equals 1,
            // and enabled only when column 49 equals 0.
            record.deleted = false;

            record.locked = mdbf.getInt(52) == 1;

            record.enabled = mdbf.getInt(49) == 0;

            // toUpperCase uses the default locale, and column 53 must return non-null.
            record.remark = mdbf.getString(53).toUpperCase();
            record.rank = mdbf.getInt(48);
            brokerInfos.add(record);
        }
    }

    /**
     * 解析账号信息。
     *
     * @param data
     *            响应数据
     * @param length
     *            数据长度
     * @param info
     *            账号信息
     * @return 解析的字节数
     */
    public static int parseBrokerInfo(byte[] data, int length,
                                      Profile info) {
        int offset = 0;
        int len = 0;
        TradeResponse mdbf = new TradeResponse();

        // Same decode loop as parseCategoryList. Every row overwrites the same profile, so the
        // last row read wins.
        while ((length) > 0) {
            len = mdbf.decode(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;

            for (int i = 0; i < mdbf.getRecordCount(); i++) {
                mdbf.moveToRow(i);

                // priority and level come from columns 22 and 23; phone, name and address from
                // 24-26.
                info.priority = mdbf.getInt(22);

                info.level = mdbf.getInt(23);

                info.phone = mdbf.getString(24);
                info.name = mdbf.getString(25);
                info.address = mdbf.getString(26);
            }
            offset += len;
        }

        return offset;
    }

    /**
     * 解析盘中报警选股列表信息。
     *
     * @param mdbf
     *            解析的数据结构TradeResponse的对象
     * @param infos
     *            盘中报警选股列表
     */
    public static void parseAlarmList(TradeResponse mdbf,
                                      ArrayList<OptionValue> infos) {
        if ((mdbf == null) || (infos == null)) {
            Logger.errorWithTag("CMobileProt",
                    "Analy_PircaAlarm_2--->mdbf==null");
            return;
        }
        String phone;
        String address;

        for (int i = 0; i < mdbf.getRecordCount(); i++) {
            mdbf.moveToRow(i);

            // Each row yields an OptionValue from columns 8, 9 and 18, appended to infos.
            String string = mdbf.getString(8);
            phone = string;

            string = mdbf.getString(9);
            address = string;

            int spec = mdbf.getInt(18);
            infos.add(new OptionValue(phone, address, spec));
        }
    }

    /**
     * Fills option from the first row of the record set only; null input is logged and returns
     * without change.
     */
    public static void parseAlarmSetting(TradeResponse mdbf,
                                         DefaultOption option) {
        if ((mdbf == null) || (option == null)) {
            Logger.errorWithTag("CMobileProt",
                    "Analy_PircaAlarm_3--->mdbf==null");
            return;
        }
        String infoc;
        String string;
        for (int i = 0; i < mdbf.getRecordCount(); i++) {
            mdbf.moveToRow(i);

            string = mdbf.getString(8);
            infoc = string;

            string = mdbf.getString(9);

            // Columns 8 and 9 become key and label, and columns 10-14 and 18 fill the numeric
            // settings.
            option.key = infoc;
            option.label = string;
            option.mode = mdbf.getInt(10);
            option.maxRetries = mdbf.getInt(11);
            option.offset = mdbf.getInt(12);
            option.limit = mdbf.getInt(13);
            option.timeout = mdbf.getInt(14);
            option.index = mdbf.getInt(18);
            // The break stops after the first row.
            break;
        }
    }

    /**
     * Appends one AlarmMessage per row from columns 81, 82, 83, 85, 8, 9, 88, 18 and 19. The
     * constructor takes stockCode and stockName before market and status, with alarmText last.
     */
    public static void parseAlarmListDetail(TradeResponse mdbf,
                                            ArrayList<AlarmMessage> list) {
        if ((mdbf == null) || (list == null)) {
            Logger.errorWithTag("CMobileProt",
                    "Analy_PircaAlarm_6--->mdbf==null");
            return;
        }
        for (int i = 0; i < mdbf.getRecordCount(); i++) {
            mdbf.moveToRow(i);

            int alarmId = mdbf.getInt(81);
            int alarmType = mdbf.getInt(82);

            String alarmTime = mdbf.getString(83);
            String alarmText = mdbf.getString(85);

            String stockCode = mdbf.getString(8);
            String stockName = mdbf.getString(9);
            String alarmValue = mdbf.getString(88);

            int market = mdbf.getInt(18);
            int status = mdbf.getInt(19);
            // The list is appended to, not cleared.
            list.add(new AlarmMessage(alarmId, alarmType, alarmTime, stockCode, stockName,
                    market, status, alarmValue, alarmText));
        }
    }

    public static void parseAlarmConfig(TradeResponse mdbf,
                                        AlarmSummary info) {
        if ((mdbf == null) || (info == null)) {
            Logger.errorWithTag("CMobileProt",
                    "Analy_PircaAlarm_8--->mdbf==null");
            return;
        }
        // With no rows, info is left as it was.
        if (0 < mdbf.getRecordCount()) {
            mdbf.moveToRow(0);

            // Only row 0 is read: column 16 as the count and column 28 as the parameter string.
            int todayAlarmCount = mdbf.getInt(16);
            String alarmParams = mdbf.getString(28);

            info.todayAlarmCount = todayAlarmCount;
            info.alarmParams = alarmParams;
        }
    }

    /**
     * Unpacks a packed int: year from bits 20-31, month from 16-19, day from 11-15, returned as
     * yyyymmdd. Year 123, month 4, day 5 give 1230000 + 400 + 5 = 1230405.
     */
    private static int decodeDate(int val) {
        int year = ((val >> 20) & 0xFFF) * 10000;
        int month = ((val >> 16) & 0xF) * 100;
        int day = (val >> 11) & 0x1F;
        return year + month + day;
    }

    /**
     * Hour comes from bits 6-10 and minute from bits 0-5 of the same packed int, returned as
     * hhmm00; hour 9 and minute 30 give 93000.
     */
    private static int decodeTime(int val) {
        int hour = ((val >> 6) & 0x1F) * 10000;
        int min = (val & 0x3F) * 100;
        return hour + min;
    }

    /**
     * 查找字符串的长度。
     *
     * @param buf
     *            字节缓冲区
     * @param index
     *            起始下标
     * @param maxLen
     *            最大长度
     * @return 字符串长度
     */
    public static int findStringLength(byte[] buf, int index, int maxLen) {
        // Returns the position of the first zero byte within maxLen bytes from index, or maxLen
        // when there is none; 'A','B',0 with maxLen 8 gives 2. Bytes index to index+maxLen-1 must
        // lie in buf unless a zero byte comes first.
        for (int i = 0; i < maxLen; ++i) {
            if (buf[i + index] == 0) {
                return i;
            }
        }

        return maxLen;
    }

    /**
     * 解析单个行情字段。
     *
     * @param data
     *            数据包
     * @param offset
     *            字段数据起始位
     * @param maxIndex
     *            数据区长度
     * @param item
     *            字段编号
     * @param desField
     *            行情对象
     * @return 读取的字节数
     */
    private static int parseFieldValue(byte[] data, int offset, int maxIndex,
                                       byte item, MarketData desField) {
        // readBytes stays 0 for an unknown code or when a case's size check fails, and the caller
        // then does not move its offset.
        int readBytes = 0x0;

        // item is a signed byte, so codes above 127 show up as negatives: -126 is code 130, -96 is
        // 160 and -56 is 200.
        switch (item) {
            case -126:
                // Code -126 reads two ints, 8 bytes.
                if (maxIndex - offset >= 8) {
                    desField.referencePrice = ByteUtils.getInt(data, offset);
                    desField.referenceVolume = ByteUtils.getInt(data, offset + 4);
                    readBytes = 8;
                }
                break;

            case -125:
                desField.extraLong = ByteUtils.getLong(data, offset);
                readBytes = 8;
                break;

            case -124:
                if (maxIndex - offset >= 40) {
                    // marketName takes a 40-byte slot, while decodeString is passed 20 as its
                    // count.
                    desField.marketName = ValueUtils.decodeString(data, offset, 20);
                    readBytes = 40;
                }
                break;

            case -96:
                // Code -96 reads 8+4+8+1 = 21 bytes into auctionInfo.
                if (maxIndex - offset >= 21) {
                    desField.auctionInfo.auctionLong = ByteUtils.getLong(data, offset);
                    offset += 8;
                    desField.auctionInfo.auctionCountInt = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.auctionInfo.auctionLong2 = ByteUtils.getLong(data, offset);
                    offset += 8;
                    desField.auctionInfo.auctionFlag = ByteUtils.getByte(data, offset);
                    offset += 1;
                    readBytes = 21;
                }
                break;

            case -95:
                if (maxIndex - offset >= 16) {
                    // Codes -95 and -94 each read two longs, 16 bytes.
                    desField.bidImbalances[0] = ByteUtils.getLong(data, offset);
                    desField.bidImbalances[1] = ByteUtils.getLong(data, offset + 8);
                    readBytes = 16;
                }
                break;

            case -94:
                if (maxIndex - offset >= 16) {
                    desField.askImbalances[0] = ByteUtils.getLong(data, offset);
                    desField.askImbalances[1] = ByteUtils.getLong(data, offset + 8);
                    readBytes = 16;
                }
                break;

            case -93:
                if (maxIndex - offset >= 4) {
                    // Code -93 reads one int.
                    desField.orderCount = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case -56:
                desField.riseSpeed = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 1:
                if (maxIndex - offset >= 4) {
                    desField.openPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 2:
                if (maxIndex - offset >= 4) {
                    desField.highestPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 3:
                if (maxIndex - offset >= 4) {
                    desField.lowestPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 4:
                if (maxIndex - offset >= 4) {
                    desField.lastPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 5:
                if (maxIndex - offset >= 4) {
                    desField.closePrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 6:
                if (maxIndex - offset >= 8) {
                    desField.latestPrice = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 7:
                if (maxIndex - offset >= 8) {
                    desField.lastVolume = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 8:
                if (maxIndex - offset >= 8) {
                    desField.lastAmount = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 9:
                if (maxIndex - offset >= 1) {
                    // Code 9 is the one-byte market type that the list merge and watch-list
                    // lookups compare.
                    desField.marketType = data[offset];
                    readBytes = 1;
                }
                break;

            case 10:
                if (maxIndex - offset >= 8) {
                    // The code is cut at its first zero byte within the 8-byte slot, in the
                    // default charset.
                    int length = findStringLength(data, offset, 8);

                    desField.marketCode = new String(data, offset, length);
                    readBytes = 8;
                }
                break;

            case 11:
                if (maxIndex - offset >= 1) {
                    // Code 11 is the one-byte expandMark that the trend parsers use to pick
                    // scaling.
                    desField.expandMark = data[offset];
                    readBytes = 1;
                }
                break;

            case 12:
                if (maxIndex - offset >= 16) {
                    // The label slot is 16 bytes, with 8 passed to decodeString.
                    desField.marketLabel = ValueUtils.decodeString(data, offset, 8);
                    readBytes = 16;
                }
                break;

            case 13:
                if (maxIndex - offset >= 1) {
                    desField.trendFlag = data[offset];
                    readBytes = 1;
                }
                break;

            case 14:
                if (maxIndex - offset >= 4) {
                    desField.trendValue = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 15:
                if (maxIndex - offset >= 4) {
                    desField.trendCount = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 16:
                if (maxIndex - offset >= 4) {
                    desField.stepValue = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 17:
                if (maxIndex - offset >= 4) {
                    desField.stepPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 18:
                if (maxIndex - offset >= 4) {
                    desField.stepSize = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 19:
                // Code 19 is one timeScale byte followed by precision as an unsigned 16-bit value,
                // so 0xFFFF reads as 65535. updateTrendData and updateDealData divide volume
                // deltas by this precision.
                if (maxIndex - offset >= 3) {
                    desField.timeScale = data[offset];
                    desField.precision = ByteUtils.getShort(data, offset + 1) & 0xFFFF;
                    readBytes = 3;
                }
                break;

            case 20:
                // Code 20 is a slot-count byte and six unsigned shorts, 1 + 6×2 = 13 bytes.
                // getTotalMinutes is called once all six are set.
                if (maxIndex - offset >= 13) {
                    desField.slotCount = data[offset];
                    offset++;

                    desField.tradingSlots[0] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;

                    desField.tradingSlots[1] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;

                    desField.tradingSlots[2] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;

                    desField.tradingSlots[3] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;

                    desField.tradingSlots[4] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;

                    desField.tradingSlots[5] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;
                    desField.getTotalMinutes();
                    readBytes = 13;
                }
                break;

            case 21: // 日期时间
                if (maxIndex - offset >= 4) {
                    int temp32 = ByteUtils.getInt(data, offset);
                    // Code 21 fills seqHigh as yyyymmdd and seqLow as hhmm00. The push handlers
                    // compare seqHigh before and after a parse to detect a date change.
                    desField.seqHigh = decodeDate(temp32);
                    desField.seqLow = decodeTime(temp32);

                    readBytes = 4;
                }
                break;

            case 23:
                if (maxIndex - offset >= 4) {
                    desField.indexValue = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 24:
                if (maxIndex - offset >= 4) {
                    desField.dealCount = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 25:
                if (maxIndex - offset >= 4) {
                    desField.indexChange = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 26:
                if (maxIndex - offset >= 4) {
                    desField.indexPrev = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 27:
                if (maxIndex - offset >= 1) {
                    desField.statusFlag = ByteUtils.getByte(data, offset);
                    readBytes = 1;
                }
                break;

            case 28:
                if (maxIndex - offset >= 4) {
                    desField.indexClose = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 29:
                if (maxIndex - offset >= 8) {
                    desField.auctionStart = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.auctionEnd = ByteUtils.getInt(data, offset);
                    offset += 4;

                    readBytes = 8;
                }
                break;

            case 30:
                if (maxIndex - offset >= 32) {
                    desField.extraInfo = ValueUtils.decodeString(data, offset,
                            16);
                    readBytes = 32;
                }
                break;

            case 31:
                if (maxIndex - offset >= 1) {
                    desField.currency = data[offset];
                    readBytes = 1;
                }
                break;

            case 40:
                if (maxIndex - offset >= 4) {
                    desField.volume = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 41:
                if (maxIndex - offset >= 8) {
                    desField.turnover = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 42:
                if (maxIndex - offset >= 2) {
                    // Codes 42-44 are unsigned shorts masked to 0-65535.
                    desField.tradeCount = ByteUtils.getShort(data, offset) & 0xFFFF;
                    readBytes = 2;
                }
                break;

            case 43:
                if (maxIndex - offset >= 2) {
                    desField.bidCount = ByteUtils.getShort(data, offset) & 0xFFFF;
                    readBytes = 2;
                }
                break;

            case 44:
                if (maxIndex - offset >= 2) {
                    desField.askCount = ByteUtils.getShort(data, offset) & 0xFFFF;
                    readBytes = 2;
                }
                break;

            case 46:
                if (maxIndex - offset >= 4) {
                    desField.weightedPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 47:
                if (maxIndex - offset >= 2) {
                    // Code 47 is a signed short stored without masking.
                    desField.openInterest = ByteUtils.getShort(data, offset);
                    readBytes = 2;
                }
                break;

            case 60:
                if (maxIndex - offset >= 8) {
                    desField.futuresPrice = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 61:
                if (maxIndex - offset >= 8) {
                    desField.futuresBid = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 62:
                if (maxIndex - offset >= 8) {
                    desField.futuresAsk = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 63: // VCM状态
                // Five ints and one flag byte, 21 bytes. The flag is stored only when it equals
                // imbalanceInfo.marketCodeFlag4 or marketCodeFlag2; any other byte leaves vcmFlag
                // as it was.
                if (maxIndex - offset >= 21) {
                    desField.vcmInfo.ulStartTime = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.vcmInfo.ulEndTime = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.vcmInfo.ulRefPrice = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.vcmInfo.ulLowerPrice = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.vcmInfo.ulUpperPrice = ByteUtils.getInt(data, offset);
                    offset += 4;

                    try {
                        byte temp = ByteUtils.getByte(data, offset);
                        if (temp == desField.imbalanceInfo.marketCodeFlag4 || temp == desField.imbalanceInfo.marketCodeFlag2) {
                            String str = new String(new byte[]{temp}, "ascii");
                            desField.vcmInfo.vcmFlag = (str.charAt(0));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        desField.vcmInfo.vcmFlag = '0';
                    }
                    offset += 1;
                    Logger.error("VCM状态: " + desField.vcmInfo.toString());
                    readBytes = 21;
                }
                break;

            case 64: // CAS状态
                // Three ints, a direction byte, an 8-byte quantity and a flag byte, 22 bytes. Each
                // flag byte is stored only when it equals one of the imbalanceInfo constants
                // listed.
                if (maxIndex - offset >= 22) {
                    desField.imbalanceInfo.ulRefPrice = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.imbalanceInfo.ulLowerPrice = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.imbalanceInfo.ulUpperPrice = ByteUtils.getInt(data, offset);
                    offset += 4;

                    try {
                        byte temp = ByteUtils.getByte(data, offset);
                        if (temp == desField.imbalanceInfo.marketCodeFlag || temp == desField.imbalanceInfo.marketCodeFlag2
                                || temp == desField.imbalanceInfo.marketCodeFlag3) {
                            String str = new String(new byte[]{temp}, "ascii");
                            desField.imbalanceInfo.ordImbDirection = (str.charAt(0));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        desField.imbalanceInfo.ordImbDirection = '0';
                    }
                    offset += 1;

                    desField.imbalanceInfo.ordImbQty = ByteUtils.getLong(data, offset);
                    offset += 8;
                    try {
                        byte temp = ByteUtils.getByte(data, offset);
                        if (temp == desField.imbalanceInfo.marketCodeFlag4 || temp == desField.imbalanceInfo.marketCodeFlag2) {
                            String str = new String(new byte[]{temp}, "ascii");
                            desField.imbalanceInfo.casFlag = (str.charAt(0));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        desField.imbalanceInfo.casFlag = '0';
                    }
                    offset += 1;
                    Logger.error("CAS状态: " + desField.imbalanceInfo.toString());
                    readBytes = 22;
                }
                break;

            case 70:
                if (maxIndex - offset >= 4) {
                    desField.highPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 71:
                if (maxIndex - offset >= 4) {
                    desField.lowPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 72:
                if (maxIndex - offset >= 4) {
                    desField.bidLevels[0] = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 73:
                if (maxIndex - offset >= 4) {
                    desField.askLevels[0] = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 74: // 五档买卖盘
                // Five bid levels, then five ask levels, each a 4-byte price and an 8-byte amount:
                // 2 × 5 × 12 = 120 bytes.
                if (maxIndex - offset >= 120) {
                    for (int i = 0; i < 5; ++i) {
                        desField.bidLevels[i] = ByteUtils.getInt(data, offset);
                        offset += 4;
                        desField.bidLevelAmounts[i] = ByteUtils.getLong(data, offset);
                        offset += 8;
                    }

                    for (int i = 0; i < 5; ++i) {
                        desField.askLevels[i] = ByteUtils.getInt(data, offset);
                        offset += 4;
                        desField.askLevelAmounts[i] = ByteUtils.getLong(data, offset);
                        offset += 8;
                    }

                    readBytes = 120;
                }
                break;

            case 75:
                if (maxIndex - offset >= 8) {
                    desField.totalAmount = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 76: // 十档买卖盘
                // Same shape with ten levels a side: 2 × 10 × 12 = 240 bytes.
                if (maxIndex - offset >= 240) {
                    for (int i = 0; i < 10; ++i) {
                        desField.bidQueue[i] = ByteUtils.getInt(data, offset);
                        offset += 4;
                        desField.bidQueueAmounts[i] = ByteUtils.getLong(data, offset);
                        offset += 8;
                    }

                    for (int i = 0; i < 10; ++i) {
                        desField.askQueue[i] = ByteUtils.getInt(data, offset);
                        offset += 4;
                        desField.askQueueAmounts[i] = ByteUtils.getLong(data, offset);
                        offset += 8;
                    }
                    readBytes = 240;
                }
                break;

            case 77:
                // Code 77 reads 4 + 8 + 4 + 8 = 24 bytes.
                desField.bidVolume = ByteUtils.getInt(data, offset);
                offset += 4;
                desField.bidTotal = ByteUtils.getLong(data, offset);
                offset += 8;
                desField.askVolume = ByteUtils.getInt(data, offset);
                desField.askTotal = ByteUtils.getLong(data, offset + 4);

                readBytes = 24;
                break;

            case 78: // 买卖队列
                // Code 78 holds two variable-length short arrays, and both are checked before
                // anything is written. bidSize is at +12 and askSize at +26 + 2×bidSize; a
                // negative size, or one that would pass maxIndex, leaves readBytes 0. bidSize 3
                // and askSize 2 give 28 + 5×2 = 38 bytes.
                if (maxIndex - offset >= 28) {
                    int bidSize = ByteUtils.getShort(data, offset + 12);
                    if (bidSize < 0 || maxIndex - offset < bidSize * 2 + 28) {
                        break;
                    }
                    int askSize = ByteUtils.getShort(data, offset + bidSize * 2 + 26);
                    if (askSize < 0 || maxIndex - offset < (bidSize + askSize) * 2 + 28) {
                        break;
                    }
                    desField.fundFlag = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.fundCount = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.fundTotal = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.fundSize = ByteUtils.getShort(data, offset);
                    // A new array sized by the count replaces any earlier one on every parse.
                    desField.fundItems = new short[desField.fundSize];
                    offset += 2;
                    for (int i = 0; i < desField.fundSize; ++i) {
                        desField.fundItems[i] = ByteUtils.getShort(data, offset);
                        offset += 2;
                    }

                    desField.fundTailFlag = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.fundGap = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.fundLimit = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.fundTail = ByteUtils.getShort(data, offset);
                    offset += 2;
                    desField.fundTailItems = new short[desField.fundTail];
                    for (int i = 0; i < desField.fundTail; ++i) {
                        desField.fundTailItems[i] = ByteUtils.getShort(data, offset);
                        offset += 2;
                    }

                    // The size reported matches the checks above, so the caller's offset lands
                    // after the second array.
                    readBytes = (desField.fundSize + desField.fundTail) * 2 + 28;
                }
                break;

            case 79:
                if (maxIndex - offset >= 2) {
                    // Code 79 is two byte counts, each followed by that many shorts. Both counts
                    // are checked against the bidFlags and askFlags lengths and against maxIndex
                    // before use, so the field size is 2 + 2×(bid + ask).
                    int bidCount = ByteUtils.getByte(data, offset);
                    if (bidCount < 0 || bidCount > desField.bidFlags.length
                            || maxIndex - offset < bidCount * 2 + 2) {
                        break;
                    }
                    int askCount = ByteUtils.getByte(data, offset + 1 + bidCount * 2);
                    if (askCount < 0 || askCount > desField.askFlags.length
                            || maxIndex - offset < (bidCount + askCount) * 2 + 2) {
                        break;
                    }
                    desField.auctionCount = ByteUtils.getByte(data, offset);
                    offset += 1;
                    for (int i = 0; i < desField.auctionCount; i++) {
                        desField.bidFlags[i] = ByteUtils.getShort(data, offset);
                        offset += 2;
                    }
                    desField.auctionLength = ByteUtils.getByte(data, offset);
                    offset += 1;
                    for (int i = 0; i < desField.auctionLength; i++) {
                        desField.askFlags[i] = ByteUtils.getShort(data, offset);
                        offset += 2;
                    }
                    // The first count byte, its shorts, the second count byte and its shorts.
                    readBytes = desField.auctionCount * 2 + 1 + 1 + desField.auctionLength * 2;
                }
                break;

            case 80:
                if (maxIndex - offset >= 8) {
                    desField.sellVolume = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 81:
                if (maxIndex - offset >= 4) {
                    desField.tradeTime = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 82:
                if (maxIndex - offset >= 8) {
                    desField.avgPrice = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 83:
                if (maxIndex - offset >= 8) {
                    desField.buyVolume = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 84:
                if (maxIndex - offset >= 8) {
                    desField.netValue = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 85:
                if (maxIndex - offset >= 8) {
                    desField.premium = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 86:
                if (maxIndex - offset >= 8) {
                    desField.extraTotal = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 87:
                if (maxIndex - offset >= 4) {
                    desField.ratio = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 88:
                if (maxIndex - offset >= 4) {
                    desField.spread = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 89:
                if (maxIndex - offset >= 4) {
                    desField.depthBid = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 90:
                if (maxIndex - offset >= 8) {
                    desField.depthAsk = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 91:
                if (maxIndex - offset >= 8) {
                    desField.accumBid = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 92:
                if (maxIndex - offset >= 8) {
                    desField.accumAsk = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 93:
                if (maxIndex - offset >= 4) {
                    desField.tradeSeq = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 95:
                // Codes 95 to 97 read fixed blocks of 8 ints (32 bytes) or 8 longs (64 bytes).
                for (int i = 0; i < 8; i++) {
                    desField.intSlots[i] = ByteUtils.getInt(data, offset);
                    offset += 4;
                }
                readBytes = 8 * 4;
                break;

            case 96:
                for (int i = 0; i < 8; i++) {
                    desField.longSlots[i] = ByteUtils.getLong(data, offset);
                    offset += 8;
                }
                readBytes = 8 * 8;
                break;

            case 97:
                for (int i = 0; i < 8; i++) {
                    desField.longSlots2[i] = ByteUtils.getLong(data, offset);
                    offset += 8;
                }
                readBytes = 8 * 8;
                break;

            case 98:
                // Four longs, 32 bytes, each logged with its formatted value.
                for (int i = 0; i < 4; i++) {
                    desField.longSlots3[i] = ByteUtils.getLong(data, offset);
                    String price = PriceFormatter.formatVolume(desField.longSlots3[i],
                            desField.marketType, 100, 8, false);
                    Logger.debugWithTag("Longhu",
                            "stock.AmountMMC[" + i + "] = "
                                    + desField.longSlots3[i] + ", " + price);
                    offset += 8;
                }
                readBytes = 8 * 4;
                break;

            case 99:
                // Codes 99 and 100 are longs and 101-105 ints, with fixed sizes.
                desField.prevClose = ByteUtils.getLong(data, offset);
                readBytes = 8;
                break;

            case 100:
                desField.prevSettle = ByteUtils.getLong(data, offset);
                readBytes = 8;
                break;

            case 101:
                desField.changeRatio = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 102:
                desField.changeAmount = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 103:
                desField.bidPrice1 = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 104:
                desField.bidPrice2 = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 105:
                desField.bidPrice3 = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 106:
                // Code 106 is one byte and code 107 a short.
                desField.bidLevelCount = ByteUtils.getByte(data, offset);
                readBytes = 1;
                break;

            case 107:
                desField.askLevelCount = ByteUtils.getShort(data, offset);
                readBytes = 2;
                break;

            case 108:
                // Codes 108 and 109 each read two longs, 16 bytes; updateTrendData uses 108's pair
                // for its buy and sell ratios.
                desField.highLimit = ByteUtils.getLong(data, offset);
                desField.lowLimit = ByteUtils.getLong(data, offset + 8);
                readBytes = 16;
                break;

            case 109:
                desField.upperBand = ByteUtils.getLong(data, offset);
                desField.lowerBand = ByteUtils.getLong(data, offset + 8);
                readBytes = 16;
                break;

            case 110:
                // Eight shorts, 16 bytes, each logged with a formatted ratio.
                for (int i = 0; i < 8; i++) {
                    desField.intSlots2[i] = ByteUtils.getShort(data, offset);
                    String price = PriceFormatter.formatRatio(desField.intSlots2[i],
                            2, 10000, true);
                    Logger.debugWithTag("Longhu",
                            "stock.flccbl[" + i + "] = "
                                    + desField.intSlots2[i] + ", " + price);
                    offset += 2;
                }
                readBytes = 16;
                break;

            // Unknown codes are logged and consume nothing.
            default:
                Logger.errorWithTag("qlmobile", "----- HQ_FIELD_FUNC ----- Unknown Field - "
                        + (int) item);
                break;
        }
        return readBytes;
    }

    /**
     * 解析市场信息
     */
    private static int parseMarketInfo(byte[] data, int startindex, int maxindex, MarketData stock)
    {
        // The block is 14 bytes: a status byte, an expandMark byte and three ints. With fewer than
        // 14 bytes left, 0 is returned and marketInfo is left unchanged.
        int readByte = 14;
        int index = startindex;

        if (maxindex - startindex >= 14) {
            stock.marketInfo.marketStatus = ByteUtils
                    .getByte(data, index);
            index++;
            stock.marketInfo.expandMark = ByteUtils
                    .getByte(data, index);
            index++;
            stock.marketInfo.marketDate = ByteUtils
                    .getInt(data, index);
            index += 4;
            stock.marketInfo.marketTime = ByteUtils
                    .getInt(data, index);
            index += 4;
            stock.marketInfo.updateTime = ByteUtils
                    .getInt(data, index);
            index += 4;
            Logger.error("市场信息:" + stock.marketInfo.toString());
        }
        else
        {
            readByte = 0;
        }
        return readByte;
    }

    /****************** 异步调用的回调 ****************/
    /**
     * 根据推送的行情更新走势图数据。
     *
     * @param param
     *            重新请求走势时使用的参数
     * @param data
     *            响应数据缓冲区
     * @param index
     *            数据区长度
     * @param engine
     *            行情引擎
     */
    public static void updateTrendData(int param, byte[] data,
                                       int index, QLMobile engine) {
        // The stock's cumulative values are copied before parseFields overwrites them, so the
        // increments carried by this push can be computed.
        MarketData stock = engine.getCurrentStock();
        long vol = stock.latestPrice;
        long storage = stock.lastVolume;
        long mmc_b = stock.bidImbalances[0];
        // bidImbalances[0] and [1] are kept so zero values in the push can fall back to them and
        // the deltas below can be taken.
        long mmc_s = stock.bidImbalances[1];

        int old_zjjg = stock.stepSize;
        int date = stock.seqHigh;
        // seqLow is hhmm00, so /10000 gives the hour and /100 % 100 the minute; 93000 gives 9 and
        // 30.
        int old_hours = stock.seqLow / 10000;
        int old_mins = (stock.seqLow / 100) % 100;
        // openInterest before the parse, used for the change added to rank.
        int old_index_hlz = stock.openInterest;
        long old_amount = stock.totalAmount;

        parseFields(data, index, stock);
        // A changed seqHigh means a new date, so the cached trend is cleared and a full trend
        // request is sent instead of merging.
        if (date != stock.seqHigh) {
            Logger.errorWithTag("TrendLineView",
                    "CMobileProt.UpdateTrendData--->date != stock.hqdate, date = "
                            + date + ", hqdate = " + stock.seqHigh);

            engine.clearTrendCache();

            NetRequests.sendTrendRequest(engine.mainNet, stock.marketType, stock.marketCode, stock.expandMark, param);
        } else if (stock.latestPrice <= vol) {
            Logger.errorWithTag("CMobileProt",
                    "CMobileProt.UpdateTrendData--->stock.volume <= old_vol");
        } else {
            /* 如果没有返回均价则使用前一个均价 */
            if (0 == stock.stepSize) {
                stock.stepSize = old_zjjg;
            }

            // As with the average above, a zero imbalance value from this push falls back to the
            // value from before the parse.
            if (0L == stock.bidImbalances[0]) {
                stock.bidImbalances[0] = mmc_b;
            }

            if (0L == stock.bidImbalances[1]) {
                stock.bidImbalances[1] = mmc_s;
            }

            int hours = stock.seqLow / 10000;
            int minutes = (stock.seqLow / 100) % 100;
            // totalMinutes comes from stock.getSlotIndex for the new time. With highLimit 600,
            // prevClose 1000 and totalMinutes 120, the divisor is 1000×120/240 = 500; 100×600/500
            // = 120, and +0.5 rounds to 120.
            int totalMinutes = stock.getSlotIndex(hours, minutes);
            int pvolp = 0;
            int pvols = 0;
            if ((totalMinutes > 0) && (stock.prevClose > 0L)) {
                // Both ratios are computed only when totalMinutes and their base value are
                // positive, and stay 0 otherwise.
                pvolp = (int) (100.0 * stock.highLimit
                        / (stock.prevClose * totalMinutes / 240L) + 0.5);
            }
            if ((totalMinutes > 0) && (stock.prevSettle > 0L)) {
                pvols = (int) (100.0 * stock.lowLimit
                        / (totalMinutes * stock.prevSettle / 240L) + 0.5);
            }

            // pvolv is the difference between the two limit fields, stored in open.
            long pvolv = stock.highLimit - stock.lowLimit;
            Logger.errorWithTag(logTag, "UpdateTrendData--->Buy = "
                    + stock.highLimit + ", Sell = " + stock.lowLimit);
            Quote tData;
            // In the same minute as before the push, the last trend item is updated in place by
            // adding the deltas to its volume-like fields. A new minute appends a new Quote
            // holding only this push's deltas.
            if ((old_hours == hours) && (old_mins == minutes)) {
                tData = engine.getTrendItem(engine.getTrendCount() - 1);
                // A missing last item is logged and returns before any detail entry is added.
                if (tData == null) {
                    Logger.errorWithTag("TrendLineView",
                            "CMobileProt.UpdateTrendData--->tData == null");
                    return;
                }

                // Price, average and count fields are overwritten with the latest absolute values.
                tData.code = stock.closePrice;
                tData.market = stock.stepSize;
                tData.count = stock.trendValue;

                tData.turnover = stock.auctionInfo.auctionLong;

                tData.high += stock.bidImbalances[0] - mmc_b;
                tData.low += stock.bidImbalances[1] - mmc_s;
                tData.volume += stock.latestPrice - vol;
                tData.amount += stock.lastVolume - storage;

                tData.flagI = stock.changeAmount;
                tData.preClose = stock.bidTotal;
                tData.limitUp = stock.askTotal;

                tData.flagJ = pvolp;
                tData.flagK = pvols;
                tData.open = pvolv;
                // rank grows by the change in openInterest since the snapshot.
                tData.rank += stock.openInterest - old_index_hlz;
                Logger.errorWithTag(logTag,
                        "UpdateTrendData 1--->index_hlz = " + stock.openInterest);
                Logger.errorWithTag(logTag,
                        "UpdateTrendData 1--->old_index_hlz = "
                                + old_index_hlz);
            } else {
                // The new item is appended to the engine's trend list only after all fields are
                // set.
                tData = new Quote();
                tData.code = stock.closePrice;
                tData.market = stock.stepSize;
                tData.count = stock.trendValue;

                tData.turnover = stock.auctionInfo.auctionLong;

                tData.high = stock.bidImbalances[0] - mmc_b;
                tData.low = stock.bidImbalances[1] - mmc_s;
                tData.volume = stock.latestPrice - vol;
                tData.amount = stock.lastVolume - storage;

                tData.flagI = stock.changeAmount;
                tData.preClose = stock.bidTotal;
                tData.limitUp = stock.askTotal;

                tData.flagJ = pvolp;
                tData.flagK = pvols;
                tData.open = pvolv;
                tData.rank += stock.openInterest - old_index_hlz;
                Logger.errorWithTag(logTag,
                        "UpdateTrendData 2--->index_hlz = " + stock.openInterest);
                Logger.errorWithTag(logTag,
                        "UpdateTrendData 2--->old_index_hlz = "
                                + old_index_hlz);

                // The engine's list is modified directly.
                ArrayList<Quote> tDataArray = engine.getTrendList();
                tDataArray.add(tData);
            }

            // The volume delta is divided by precision (1 when zero) and rounded: a delta of 250
            // with precision 100 gives 2.5 + 0.5 = 3.
            int vantVol = stock.precision;
            if (0 == vantVol) {
                vantVol = 1;
            }

            int markVol = (int) ((double) (stock.latestPrice - vol) / vantVol + 0.5);
            byte mmc_flag = stock.statusFlag;

            // aTime is minutes since midnight: seqLow 93000 gives 9×60 + 30 = 570.
            int aTime = stock.seqLow / 10000 * 60 + stock.seqLow / 100 % 100;
            StockDetailItem item = new StockDetailItem(aTime, stock.closePrice,
                    markVol, mmc_flag);
            ArrayList<StockDetailItem> markVolArray = engine.getDetailList();
            markVolArray.add(item);
            // The detail list keeps at most 15 entries by dropping the oldest.
            if (markVolArray.size() > 15) {
                markVolArray.remove(0);
            }
        }
    }

    /**
     * 根据推送的行情更新成交明细。
     *
     * @param data
     *            响应数据缓冲区
     * @param index
     *            数据区长度
     * @param engine
     *            行情引擎
     */
    public static void updateDealData(byte[] data, int index,
                                      QLMobile engine) {
        Logger.debugWithTag("CMobileProt", "UpdateDealData");
        MarketData stock = engine.getCurrentStock();
        // Same snapshot, reparse and date test as updateTrendData, but only the detail list is
        // updated.
        int old_date = stock.seqHigh;
        long vol = stock.latestPrice;
        long old_amount = stock.totalAmount;

        parseFields(data, index, stock);
        if (old_date != stock.seqHigh) {
            Logger.errorWithTag("CMobileProt",
                    "CMobileProt.UpdateDealData--->date != stock.hqdate, date = "
                            + old_date + ", hqdate = " + stock.seqHigh);

            // On a date change the detail cache is cleared and the last 15 records are requested
            // again.
            engine.clearDetailCache();
            NetRequests.sendHistoryQuery(engine.mainNet, stock.marketType, stock.marketCode, 15);

        } else if (stock.latestPrice <= vol) {
            Logger.errorWithTag("CMobileProt",
                    "CMobileProt.UpdateDealData--->stock.volume <= old_vol");
        } else {
            // Same rounding as updateTrendData: delta / precision + 0.5, with a precision of 0
            // treated as 1.
            int vantVol = stock.precision;
            if (0 == vantVol) {
                vantVol = 1;
            }

            int markVol = (int) ((double) (stock.latestPrice - vol) / vantVol + 0.5);
            byte mmc_flag = stock.statusFlag;

            int aTime = stock.seqLow / 10000 * 60 + stock.seqLow / 100 % 100;
            StockDetailItem item = new StockDetailItem(aTime, stock.closePrice,
                    markVol, mmc_flag);
            ArrayList<StockDetailItem> markVolArray = engine.getDetailList();
            markVolArray.add(item);
            if (markVolArray.size() > 15) {
                markVolArray.remove(0);
            }
        }
    }

    /**
     * 上传自选股信息。
     *
     * @param mainID
     *            TCP ID
     * @param subID
     *            包ID
     * @param functionID
     *            功能号
     * @param deviceType
     *            设备类型
     * @param versionID
     *            客户端版本信息
     * @param DeviceID
     *            设备ID
     * @param phoneNO
     *            电话号码
     * @param customStockCount
     *            自定义内容
     * @param stockInfo
     *            用户当前自选股
     * @param StockNum
     *            用户自选股个数
     * @param data
     *            发送数据缓冲区
     * @param index
     *            发送数据缓冲区索引
     * @param ptypeflag
     *            包头第2字节
     * @param osversion
     *            包头第3字节
     * @return 数据包长度，-1是错误
     */
    public static int buildMyStockRequest(int mainID, int subID,
                                          int functionID, int deviceType, int versionID, String DeviceID,
                                          String phoneNO, int customStockCount,
                                          MailModels.ByteSlot[] stockInfo, int StockNum, byte[] data,
                                          int index, int ptypeflag, int osversion) {
        // 检测数据合法性
        if (data.length - index < StockNum * 9 + 116) {
            // Space needed is 116 fixed bytes (16 header + 100 payload) plus 9 per stock.
            return -1;
        }

        int offset = 16;

        // Device type and version are narrowed to shorts at 16 and 18.
        ByteUtils.putShort(data, index + offset, (short) deviceType);
        offset += 2;
        ByteUtils.putShort(data, index + offset, (short) versionID);
        offset += 2;
        // DeviceID and phoneNO each get a 30-byte slot; the byte count written is the string's
        // char length.
        ByteUtils.writeBytes(data, index + offset, DeviceID.getBytes(), 0,
                DeviceID.length());
        offset += 30;
        ByteUtils.writeBytes(data, index + offset, phoneNO.getBytes(), 0,
                phoneNO.length());
        offset += 30;
        // customStockCount takes 4 bytes, and the offset then moves 34, leaving 30 bytes this
        // method does not write.
        ByteUtils.writeInt(data, index + offset, customStockCount);
        offset += 34;
        // The stock count is a short, followed by 9-byte entries from offset 116.
        ByteUtils.putShort(data, index + offset, (short) StockNum);
        offset += 2;
        byte[] codeBytes;

        // Each entry is the market byte and the code cut to 8 bytes.
        for (int i = 0; i < StockNum; ++i) {
            data[index + offset] = stockInfo[i].high;
            ++offset;

            codeBytes = stockInfo[i].first.getBytes();
            ByteUtils.writeBytes(data, index + offset, codeBytes, 0, Math.min(codeBytes.length, 8));

            offset += 8;
        }

        // Sent through buildCompressiblePacket with sub type 0x33, so 16 stocks (116 + 144 = 260
        // bytes) are compressed and 15 (251) are not. ptypeflag and osversion fill header bytes 2
        // and 3.
        int dataLen = buildCompressiblePacket(0x91, 0x33, functionID, mainID, subID,
                data, index, offset, 0, ptypeflag, osversion);

        return dataLen;
    }

    /**
     * 保存自选股的更新日期。
     *
     * @param data
     *            响应数据缓冲区
     * @param index
     *            数据区长度
     * @param engine
     *            行情引擎
     * @return 返回解析的结束下标
     */
    public static int handleMyStockUploadResult(byte[] data, int index,
                                                QLMobile engine) {
        // The 8-byte update date sits at fixed offset 64, and the method returns 72.
        int offset = 64;
        /* 读取更新日期 */
        long udate = ByteUtils.getLong(data, offset);
        offset += 8;

        Logger.infoWithTag("qlmobile", "Upload Mystock Success!");

        // Passes the server's date to engine.saveMyStockData.
        engine.saveMyStockData(udate);

        return offset;
    }

    /**
     * 组装查询服务器自选股数据修改日期的请求数据包
     *
     * @param mainID
     *            TCP ID
     * @param subID
     *            包ID
     * @param functionID
     *            功能号
     * @param deviceType
     *            设备类型
     * @param osv
     *            客户端版本信息
     * @param uDate1
     *            客户端记录的修改日期
     * @param DeviceID
     *            设备ID
     * @param phoneNO
     *            电话号码
     * @param customStockCount
     *            自定义内容
     * @param data
     *            发送数据缓冲区
     * @param index
     *            发送数据缓冲区索引
     * @return 数据包长度，-1是错误
     */
    public static int buildMyStockTimestampRequest(int mainID, int subID,
                                                   int functionID, int deviceType, int osv, long uDate1,
                                                   String DeviceID, String phoneNO, int customStockCount,
                                                   byte[] data, int index) {
        // 检测数据合法性
        if (data.length - index < 122) {
            // 122 bytes is the exact packet size: 16 header bytes, the same 98 bytes of device,
            // phone and custom fields as buildMyStockRequest, then the 8-byte date.
            return -1;
        }

        int offset = 16;

        ByteUtils.putShort(data, index + offset, (short) deviceType);
        offset += 2;
        ByteUtils.putShort(data, index + offset, (short) osv);
        offset += 2;
        ByteUtils.writeBytes(data, index + offset, DeviceID.getBytes(), 0,
                DeviceID.length());
        offset += 30;
        ByteUtils.writeBytes(data, index + offset, phoneNO.getBytes(), 0,
                phoneNO.length());
        offset += 30;
        ByteUtils.writeInt(data, index + offset, customStockCount);
        offset += 34;
        // The client's recorded date goes last, at offset 114.
        ByteUtils.writeLong(data, index + offset, uDate1);
        offset += 8;

        // Sub type 0x34, sent through sendRequest with no compression path.
        int dataLen = sendRequest(0x91, 0x34, functionID, mainID, subID,
                data, index, offset, 0);

        return dataLen;
    }

    /**
     * 解析从服务器下载的自选股数据。
     *
     * @param header
     *            包头
     * @param data
     *            响应数据缓冲区
     * @param index
     *            数据区长度
     * @param engine
     *            行情引擎
     * @return 返回解析的结束下标
     */
    public static int handleMyStockDownload(FrameHeader header, byte[] data,
                                            int index, QLMobile engine) {
        // Fixed layout: status byte at 64, update date at 65-72, count at 73, and 9-byte entries
        // from 75.
        byte symbol = ByteUtils.getByte(data, 64);
        long udate = ByteUtils.getLong(data, 65);
        short stockNum = ByteUtils.getShort(data, 73);
        int offset = 75;

        // Status 0 means no server update. Status 1 uploads the local list. Otherwise, a zero
        // count with an empty local list also uploads, and any other case loads the entries.
        if (symbol == 0) {
            Logger.infoWithTag("qlmobile", "DownLoad MyStock ---- No Update....");

            // With status 0, an empty local list is uploaded.
            if (engine.getMyStockCodes().length() == 0) {
                /* 本地自选股为空就上传 */
                engine.uploadMyStock();
            } else if (!engine.hasSyncTime()) {
                // With no recorded sync time, the local list is cleared and the server date saved.
                engine.clearMyStock();
                engine.saveMyStockData(udate);
            }
        } else if (symbol == 1) {
            Logger.infoWithTag("qlmobile", "DownLoad MyStock ---- need to upload...");

            /* 上传本地信息 */
            engine.uploadMyStock();
        } else if (stockNum == 0 && engine.getMyStockCodes().length() == 0) {
            engine.uploadMyStock();
        } else {
            // Only the first frame clears the list, so later frames of the same download append.
            if (0 == header.packetIndex) {
                /* 是第一帧数据就需要先清空自选股列表 */
                engine.clearMyStock();
            }

            MailModels.ByteSlot selectedStock;

            for (int i = 0; i < stockNum; ++i) {
                // An entry that would run past data ends the loop; the server date is still saved
                // after it.
                if (offset + 9 > data.length) {
                    break;
                }
                selectedStock = new MailModels.ByteSlot();

                selectedStock.high = ByteUtils.getByte(data, offset);
                offset += 1;

                // The code is cut at its first zero byte within 8 bytes.
                int Len = findStringLength(data, offset, 8);

                selectedStock.first = new String(data, offset, Len);

                // Each entry is handed to the engine as soon as it is read.
                engine.addMyStock(selectedStock);

                offset += 8;
            }

            Logger.infoWithTag("qlmobile", "DownLoad MyStock Success! num: "
                    + (int) stockNum);

            /* 本地保存数据 */
            engine.saveMyStockData(udate);
        }

        return offset;
    }

    /**
     * 解析逗号分隔的股票代码字符串（市场2位 + 代码）添加到engine中
     *
     * @param engine
     *            行情引擎
     * @param codeList
     *            股票代码字符串
     * @param stockList
     *            股票列表
     */
    public static void addStockCodes(QLMobile engine, String codeList, ArrayList<MailModels.ByteSlot> stockList) {
        // Null or strings of two chars or fewer are rejected. Each comma-separated item is a
        // 2-digit market number followed by the code, so "12ABC" gives market 12 and code "ABC".
        if ((codeList == null) || (codeList.length() <= 2)) {
            Logger.errorWithTag("qlmobile", "Analy_53--->codelist==null");
            return;
        }
        MailModels.ByteSlot selectedStock;
        String[] codeArray = codeList.split(",");
        for (String code : codeArray) {
            selectedStock = new MailModels.ByteSlot();
            // parseInt throws NumberFormatException for a non-digit prefix, and substring throws
            // for an item under 2 chars; neither is caught here. The & 255 keeps the low byte.
            selectedStock.high = (byte) (Integer.parseInt(code.substring(0, 2)) & 255);
            selectedStock.first = code.substring(2);
            // Items with nothing after the market digits are skipped.
            if (selectedStock.first.length() > 0) {
                engine.addMyStockSilently(selectedStock);
            }
        }
    }

    /**
     * 更新自选股当前数据。
     *
     * @param bytes
     *            数据包
     * @param start
     *            数据区长度
     * @param existedBlock
     *            原来自选股数组
     * @return 返回解析的结束下标
     */
    public static int parseStockUpdates(byte[] bytes, int start,
                                        ArrayList<MarketData> existedBlock) {
        // The count is the short at 0; each entry is 9 id bytes followed by 18 value bytes.
        short stockNum = ByteUtils.getShort(bytes, 0);
        int offset = 2;

        for (int i = 0; i < stockNum; ++i) {
            // The market byte and code identify the entry.
            byte bKind = ByteUtils.getByte(bytes, offset);
            offset += 1;

            int Len = findStringLength(bytes, offset, 8);
            String sStockCode = new String(bytes, offset, Len);

            offset += 8;

            /* 查找股票列表中对应的对象 */
            MarketData desStock = null;

            // Linear search on marketCode and marketType; the first match is updated.
            for (int j = 0; j < existedBlock.size(); ++j) {
                if (((existedBlock.get(j)).marketCode
                        .compareTo(sStockCode) == 0)
                        && ((existedBlock.get(j)).marketType == bKind)) {
                    desStock = existedBlock.get(j);

                    break;
                }
            }

            if (desStock == null) {
                // An unknown stock is skipped by its 18 value bytes, so the following entries stay
                // aligned.
                offset += 18;
            } else {
                // The stored stocks are updated in place.
                desStock.expandMark = ByteUtils.getByte(bytes, offset);

                offset += 1;

                desStock.timeScale = ByteUtils.getByte(bytes, offset);

                offset += 1;

                // getPriceScale is read after expandMark and timeScale are updated from this
                // entry.
                int scale = desStock.getPriceScale();
                desStock.closePrice = ByteUtils.getInt(bytes, offset);
                desStock.closePrice *= scale;
                offset += 4;

                desStock.openPrice = ByteUtils.getInt(bytes, offset);
                desStock.openPrice = scale * desStock.openPrice;
                offset += 4;

                // lastVolume is an absolute 8-byte value.
                desStock.lastVolume = ByteUtils.getLong(bytes, offset);
                offset += 8;
            }
        }

        return offset;
    }

    /**
     * 组装股票代码列表请求。
     *
     * @param mainID
     *            TCP ID
     * @param subID
     *            包ID
     * @param functionID
     *            功能号
     * @param stockArray
     *            股票列表
     * @param stockNUM
     *            股票个数
     * @param data
     *            发送数据缓冲区
     * @param index
     *            发送数据缓冲区索引
     * @return 数据包长度，-1是错误
     */
    public static int buildStockCodeListRequest(int mainID, int subID,
                                                int functionID, MailModels.ByteSlot[] stockArray, int stockNUM, byte[] data,
                                                int index) {
        // 检测数据合法性
        if (data.length - index < stockNUM * 9 + 18) {
            return -1;
        }

        // Byte 16 is 0 and the count goes to 17. Entries start at 19, so 2 stocks give a 37-byte
        // packet.
        data[index + 16] = (byte) 0;
        data[index + 17] = (byte) stockNUM;

        int offset = 19;

        byte[] codeBytes;

        // Each entry is the market byte and the code cut to 8 bytes.
        for (int i = 0; i < stockNUM; ++i) {
            data[index + offset] = stockArray[i].high;
            ++offset;

            codeBytes = stockArray[i].first.getBytes();

            ByteUtils.writeBytes(data, index + offset, codeBytes, 0, Math.min(codeBytes.length, 8));

            offset += 8;
        }

        // Sub type 0x17, total length equal to the final offset.
        int dataLen = sendRequest(0x91, 0x17, functionID, mainID, subID,
                data, index, offset, 0);

        return dataLen;
    }

    /**
     * 更新自选股当前数据，扩展版。
     *
     * @param data
     *            响应数据缓冲区
     * @param index
     *            数据区长度
     * @param existStocks
     *            原来自选股数据
     * @return 返回解析的结束下标
     */
    public static int parseStockUpdatesExt(byte data[], int index,
                                           ArrayList<MarketData> existStocks) {
        // Byte 0 is read and discarded. The count is at 1 and entries start at 3, each with 24
        // value bytes: 6 more than parseStockUpdates, for three unsigned shorts.
        ByteUtils.getByte(data, 0);
        short stockNum = ByteUtils.getShort(data, 1);
        int offset = 3;

        for (int i = 0; i < stockNum; ++i) {
            byte bKind = ByteUtils.getByte(data, offset);
            offset++;

            int Len = findStringLength(data, offset, 8);

            String stockCode = new String(data, offset, Len);
            offset += 8;

            /* 查找股票列表中对应的对象 */
            MarketData desStock = null;
            for (int j = 0; j < existStocks.size(); ++j) {
                if (((existStocks.get(j)).marketCode
                        .compareTo(stockCode) == 0)
                        && ((existStocks.get(j)).marketType == bKind)) {
                    desStock = existStocks.get(j);
                    break;
                }
            }

            if (desStock == null) {
                // An unknown stock is skipped by its 24 value bytes.
                offset += 24;
            } else {
                desStock.expandMark = ByteUtils.getByte(data, offset);
                offset++;
                desStock.timeScale = ByteUtils.getByte(data, offset);
                offset++;

                // The scale is read after this entry's expandMark and timeScale are stored.
                int pricescale = desStock.getPriceScale();

                desStock.closePrice = ByteUtils.getInt(data, offset);
                desStock.closePrice *= pricescale;
                offset += 4;

                desStock.openPrice = ByteUtils.getInt(data, offset);
                desStock.openPrice = pricescale * desStock.openPrice;
                offset += 4;

                desStock.lastVolume = ByteUtils.getLong(data, offset);
                offset += 8;

                // The three trailing counts are unsigned shorts masked to 0-65535.
                desStock.tradeCount = ByteUtils.getShort(data, offset) & 0xFFFF;
                offset += 2;
                desStock.bidCount = ByteUtils.getShort(data, offset) & 0xFFFF;
                offset += 2;
                desStock.askCount = ByteUtils.getShort(data, offset) & 0xFFFF;
                offset += 2;
            }
        }

        return offset;
    }

    /**
     * 组装个股资料请求。
     */
    public static int buildStockInfoRequest(int mainID, int subID,
                                            int functionID, String sStockCode, int bKind, int formulaCount,
                                            int reqType, int textCount, String formula, int reqCount,
                                            byte[] TargetReq, byte[] data, int index) {
        // Payload: code at 16-23, market at 24, reqType at 25-26, textCount at 27-28, formula
        // count at 29, a 39-byte formula slot at 30-68, reqCount at 69, and its bytes from 70.
        if (data.length - index < reqCount + 69) {
            return -1;
        }
        byte[] codeBytes;

        codeBytes = sStockCode.getBytes();

        ByteUtils.writeBytes(data, index + 16, codeBytes, 0, Math.min(codeBytes.length, 8));

        // The market byte follows the code here, the reverse of most other builders.
        data[index + 24] = (byte) bKind;

        ByteUtils.putShort(data, index + 25, (short) reqType);
        ByteUtils.putShort(data, index + 27, (short) textCount);
        data[index + 29] = (byte) formulaCount;
        // The formula slot is zero-filled first, so a shorter or null formula leaves zeros; longer
        // ones are cut to 39 bytes.
        java.util.Arrays.fill(data, index + 30, index + 69, (byte) 0);
        if (formula != null) {
            byte[] formulaBytes = formula.getBytes();
            ByteUtils.writeBytes(data, index + 30, formulaBytes, 0, Math.min(formulaBytes.length, 39));
        }
        data[index + 69] = (byte) reqCount;

        // reqCount bytes of TargetReq are copied from offset 70.
        ByteUtils.writeBytes(data, index + 70, TargetReq, 0, reqCount);

        // Total reqCount + 70, with sub type 0x18.
        int dataLen = sendRequest(0x91, 0x18, functionID, mainID, subID,
                data, index, reqCount + 70, 0);

        return dataLen;
    }

    /**
     * 解析股票快照列表。
     *
     * @param data
     *            数据缓存区
     * @param length
     *            数据区长度
     * @param dataSet
     *            股票列表
     * @return 包头中的总数
     */
    public static int parseStockSnapshots(byte data[], int length,
                                          ArrayList<MarketData> dataSet) {
        MarketData stock;
        int size;
        int columnNum;
        int offset;

        // The return value is the short at offset 9. The row count is the short at 13, the column
        // count is at 55 and codes start at 56, with rows after the codes.
        short iPhysicsCurc = ByteUtils.getShort(data, 9);
        size = ByteUtils.getShort(data, 13);
        // Rows start at 56 + columnNum.
        columnNum = data[55] & 0xff;
        offset = columnNum + 1 + 55;

        // The list is cleared, so it holds only this packet's rows.
        dataSet.clear();

        for (int i = 0; i < size; i++) {
            stock = new MarketData();

            for (int j = 0; j < columnNum; j++) {
                // Each row reads one value per column code, bounded by length.
                offset += parseFieldValue(data, offset, length,
                        data[j + 56], stock);
            }

            // applyBytes gets the column codes from offset 56.
            stock.applyBytes(data, 56, columnNum);

            dataSet.add(stock);
        }

        // The caller receives the header short at 9 rather than a byte offset.
        return iPhysicsCurc;
    }
}
