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
import obnonia.qlmobile.data.Tick;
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
        if (CompressData != 0) {
            int start = index + 0x10;
            length = CryptoUtil.encode(message, start, length - 0x10,
                    message, start, (long) (message.length - start),
                    CryptoUtil.defaultMode) + 0x10;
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
            ByteUtils.putInt(message, index + 8, (0xFFFFFF & tcpID) + (funcID << 24 & ~0xFFFFFF));
            message[index + 0xC] = mainID;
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
        if (CompressData != 0) {
            int start = index + 0x10;
            length = CryptoUtil.encode(message, start, length - 0x10,
                    message, start, (long) (message.length - start),
                    CryptoUtil.defaultMode) + 0x10;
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
            ByteUtils.putInt(message, index + 8, (0xFFFFFF & tcpID) + (funcID << 24 & ~0xFFFFFF));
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
        if (message.length - index < length) {
            length = -1;
        } else {
            message[index] = 35;
            message[index + 1] = (byte) ((CompressData << 3) + 0 + 128);
            message[index + 2] = 1;
            message[index + 3] = 0;

            short bodyLen = (short) (length - 16);
            ByteUtils.putShort(message, index + 4, checksum(message, index + 16, bodyLen));
            ByteUtils.putShort(message, index + 6, bodyLen);
            ByteUtils.putInt(message, index + 8, (0xFFFFFF & tcpID) + (funcID << 24 & ~0xFFFFFF));
            message[index + 12] = (byte) mainID;
            message[index + 13] = (byte) subID;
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
        if (message.length - index < length) {
            length = -1;
        } else {
            message[index] = 35;
            message[index + 1] = (byte) ((CompressData << 3) + 0);
            message[index + 2] = 1;
            message[index + 3] = 0;

            short bodyLen = (short) (length - 16);
            ByteUtils.putShort(message, index + 4, checksum(message, index + 16, bodyLen));
            ByteUtils.putShort(message, index + 6, bodyLen);
            ByteUtils.putInt(message, index + 8, (0xFFFFFF & tcpID) + (funcID << 24 & ~0xFFFFFF));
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
        if (message.length - index < length) {
            return -1;
        }
        boolean bCompressTmp = length > 256;
        if (bCompressTmp) {
            byte[] DataBuf = new byte[length + index];
            byte[] tempBuf = new byte[length];
            int srcLen = length - 16;
            System.arraycopy(message, 16, tempBuf, 0, srcLen);
            int t = new LzwCodec().compress(tempBuf, srcLen, DataBuf, DataBuf.length);
            if (t <= 0) {
                Logger.errorWithTag("qlmobile", "CompressBuf Error!!! --- "
                        + t);
                return -1;
            }
            System.arraycopy(DataBuf, 0, message, 16, t);
            length = t + 16;
        }

        short bodyLen = (short) (length - 16);
        short DataCheck = checksum(message, index + 16, bodyLen);

        message[index] = 35;
        if (bCompressTmp) {
            message[index + 1] = (byte) ((CompressData << 3) + 1);
        } else {
            message[index + 1] = (byte) ((CompressData << 3) + 0);
        }
        message[index + 2] = (byte) pnID;
        message[index + 3] = (byte) func;

        ByteUtils.putShort(message, index + 4, DataCheck);
        ByteUtils.putShort(message, index + 6, bodyLen);
        ByteUtils.putInt(message, index + 8, (0xFFFFFF & tcpID) + (funcID << 24 & ~0xFFFFFF));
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
        int len = length & 0x01;
        short sum = 0;
        length -= len;

        while (length > 0) {
            short val = ByteUtils.getShort(data, index);

            index += 2;
            length -= 2;
            sum += val;
        }

        return (len != 0) ? (short) (sum + (short) (data[index] & 0xff)) : sum;
    }

    /**
     * 解析包头并校验包体。
     *
     * @return 1-正常，0-参数无效或包体不完整，-1-包头标志错误，-2-长度不足，-3-校验和错误
     */
    public static int parseHeader(byte[] data, int length, FrameHeader header) {
        int ret = 0;

        if ((length <= 0) || (header == null)) {
            return 0;
        }

        int temp32 = ByteUtils.getInt(data, 0);

        header.head = (byte) (temp32 & 0xFF);
        if (header.head != '#') {
            ret = -1;
        } else if (length < 16) {
            ret = -2;
        } else {
            header.compressType = (byte) (temp32 >>> 8 & 3);
            header.encryptType = (byte) (temp32 >>> 11 & 3);
            header.extFlag = (byte) (temp32 >>> 14 & 1);
            header.pnFunc = temp32 >>> 16 & 0xFFFF; // [2:3]
            header.pnId = (short) (temp32 >>> 16 & 0xFF);
            header.frameNo = (short) (temp32 >>> 24 & 0xFF);

            temp32 = ByteUtils.getInt(data, 4);
            header.checksum = (short) (temp32 & 0xFFFF); // [4:5]
            header.dataLength = temp32 >>> 16 & 0xFFFF; // [6:7]

            temp32 = ByteUtils.getInt(data, 8);
            header.tcpId = temp32 & 0xFFFFFF;
            header.funcId = (byte) (temp32 >>> 24 & 0xFF); // [11]

            temp32 = ByteUtils.getInt(data, 12);
            header.mainType = (short) (temp32 & 0xFF); // [12]
            header.childType = (short) (temp32 >>> 8 & 0xFF); // [13]
            header.packId = (short) (temp32 >>> 16 & 0x3FFF);
            header.packFlag = (byte) (temp32 >>> 30 & 0x3);

            if (length >= header.dataLength + 16) {
                if (header.checksum != checksum(data, 16, header.dataLength)) {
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
            return -1;
        }

        data[index + 16] = (byte) requestFlag;

        byte[] codeBytes = stockCode.getBytes();

        ByteUtils.writeBytes(data, index + 17, codeBytes, 0,
                Math.min(codeBytes.length, 8));
        data[index + 25] = (byte) fieldCount;
        ByteUtils.writeBytes(data, index + 26, fields, 0, fieldCount);
        int offset = fieldCount + 26;
        data[index + offset] = (byte) codeCount;
        offset++;
        ByteUtils.writeBytes(data, index + offset, stockCodes, 0, codeCount);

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
        int fieldCount = data[0] & 0xff;
        int offset = fieldCount + 1 + 0;

        for (int i = 0; i < fieldCount; ++i) {
            offset += parseFieldValue(data, offset, maxIndex, data[i + 1], stock);
        }

        priceUnit = stock.getPriceScale();
        stock.applyBytes(data, 1, fieldCount);

        return offset;
    }

    /**
     * 从数据起始位置解析市场信息。
     *
     * @return 始终为0
     */
    public static int parseFieldsFromStart(byte[] data, int maxIndex,
                                           MarketData stock) {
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
        byte[] requestField = {1, 2, 3, 4, 5, 6, 7, 9, 10, 16};

        codeBytes = stockName.getBytes();

        ByteUtils.writeBytes(data, index + 16, codeBytes, 0, codeBytes.length);
        ByteUtils.putByte(data, index + 24, (byte) 1);
        int offset = 0;

        data[index + 25 + offset] = (byte) requestField.length;

        ++offset;

        for (int i = 0; i < requestField.length; ++i) {
            data[index + 25 + offset] = requestField[i];

            ++offset;
        }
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
        stockNum = data[offset];
        offset++;

        offset++;
        stocklist.clear();

        for (int i = 0; i < stockNum; i++) {
            if (offset + 42 > data.length) {
                break;
            }
            selectedStock = new MailModels.ByteSlot();

            /* 市场(1字节) + 代码(8字节) + 类型(1字节) + 名称(32字节) */
            selectedStock.high = data[offset++];
            selectedStock.first = new String(data, offset, findStringLength(data, offset, codeLen));
            offset += codeLen;
            selectedStock.low = data[offset++];
            selectedStock.second = ValueUtils.decodeString(data, offset,
                    16);
            offset += 32;

            stocklist.add(selectedStock);
        }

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
            return -1;
        }

        data[index + 16] = (byte) stockNum;

        int offset = 18;

        byte[] codeBytes;

        for (int i = 0; i < stockNum; ++i) {
            data[index + offset] = stockArray[i].high;
            ++offset;

            codeBytes = stockArray[i].first.getBytes();

            ByteUtils.writeBytes(data, index + offset, codeBytes, 0, Math.min(codeBytes.length, 8));

            offset += 8;
        }

        data[index + offset] = (byte) bufLen;
        ++offset;

        ByteUtils.writeBytes(data, index + offset, codeBuf, 0, bufLen);
        offset += bufLen;
        data[index + offset] = (byte) classNum;
        ++offset;
        ByteUtils.writeBytes(data, index + offset, typeBuf, 0, classNum);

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

        offset = 0x2;
        stockNUM = data[0x0];
        columnNum = data[0x2] & 0xff;
        offset++;
        offset += columnNum;

        for (int i = 0; i < stockNUM; i++) {
            stock = new MarketData();

            for (int j = 0; j < columnNum; j++) {
                offset += parseFieldValue(data, offset, index, data[j + 3],
                        stock);
            }

            stock.applyBytes(data, 3, columnNum);

            int k;

            for (k = 0; k < stockList.size()
                    && (((stockList.get(k)).code.compareTo(stock.code) != 0) || (stockList
                    .get(k).market != stock.market)); ++k) {
            }

            if (k < stockList.size()) {
                for (int j = 0; j < columnNum; j++) {
                    stockList.get(k).copyField(
                            stock, data[j + 3]);
                }
            } else {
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

        offset = 0x2;
        stockNUM = data[0x0];
        columnNum = data[0x2] & 0xff;
        offset++;
        offset += columnNum;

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
            return -1;
        }

        data[index + 16] = (byte) stockNUM;

        int offset = 18;

        byte[] codeBytes;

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

        if (header.funcId == 101 && stock.decimals == 1) {
            refFlag = new byte[]{1, 2, 9, 10, 5, 14, 15, 19};
        } else if (header.funcId == 101) {
            refFlag = new byte[]{1, 2, 9, 10, 5, 16, 17, 18, 14, 15};
        } else {
            refFlag = new byte[]{1, 2, 9, 10, 5, 22, 23, 24};
        }

        int flagNum = refFlag.length;
        short num = ByteUtils.getShort(data, 11);
        int offset = 13;

        // 价格的位数
        int pricescale = stock.getPriceScale();

        // 精确乘数
        long precise = stock.lotSize;
        long hqunit = 10000L;
        if (stock.decimals == 1) {
            precise *= 1000L;
            hqunit = 100000L;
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

        for (int i = 0; i < num; i++) {
            Quote tData = new Quote();

            for (int j = 0; j < flagNum; j++) {
                switch (refFlag[j]) {
                    case 1:
                        tData.price = ByteUtils.getInt(data, offset);
                        tData.price *= pricescale;
                        offset += 4;
                        break;
                    case 2:
                        tData.avgPrice = ByteUtils.getInt(data, offset);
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
                        tData.outerVolume = ByteUtils.getInt(data, offset);
                        offset += 4;
                        break;
                    case 6: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumPrice = value + sumPrice;
                        tData.price = sumPrice * pricescale;
                        break;
                    }
                    case 7: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumAvgPrice = tData.avgPrice = value + sumAvgPrice;
                        break;
                    }
                    case 8: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumOuter = tData.outerVolume = value + sumOuter;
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
                        tData.virtualBuy = stock.lotSize * sumVirtualBuy;
                        offset += 4;
                        break;
                    case 15:
                        sumVirtualSell += (long) ByteUtils.getInt(data, offset);
                        tData.virtualSell = stock.lotSize * sumVirtualSell;
                        offset += 4;
                        break;
                    case 16: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumOrderCount = tData.orderCount = value + sumOrderCount;
                        break;
                    }
                    case 17: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumBuyRatio = tData.buyRatio = value + sumBuyRatio;
                        break;
                    }
                    case 18: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumSellRatio = value + sumSellRatio;
                        tData.sellRatio = sumSellRatio;
                        break;
                    }
                    case 19: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumNet = value + sumNet;
                        tData.netVolume = sumNet * hqunit;
                        break;
                    }
                    case 22:
                        cje += ByteUtils.getLong(data, offset);
                        tData.totalAmount = cje;
                        offset += 8;
                        break;
                    case 23:
                        tData.mmcBuy = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    case 24:
                        tData.mmcSell = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    default:
                        break;
                }
            }
            if (tData.price == 0) {
                if (i == 0) {
                    tData.price = stock.closePrice;
                } else {
                    tData.price = (tDataArray.get(i - 1)).price;
                }
            }
            if (tData.avgPrice == 0) {
                if (i == 0) {
                    tData.avgPrice = stock.closePrice;
                } else {
                    tData.avgPrice = (tDataArray.get(i - 1)).avgPrice;
                }
            }
            tDataArray.add(tData);
        }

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
        short num = ByteUtils.getShort(data, 11);
        byte flagNum = ByteUtils.getByte(data, 13);
        byte[] refFlag = new byte[flagNum];
        ByteUtils.readBytes(data, 14, refFlag, 0, flagNum);
        int offset = flagNum + 14;

        int pricescale = stock.getPriceScale();

        // 精确乘数
        long precise = stock.lotSize;
        long hqunit;
        if (stock.decimals == 1) {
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
        int opStatus = 0;

        for (int i = 0; i < num; i++) {
            Quote tData = new Quote();

            for (int j = 0; j < flagNum; j++) {
                switch (refFlag[j]) {
                    case 1:
                        tData.price = ByteUtils.getInt(data, offset);
                        tData.price *= pricescale;
                        offset += 4;
                        break;
                    case 2:
                        tData.avgPrice = ByteUtils.getInt(data, offset);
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
                        tData.outerVolume = ByteUtils.getInt(data, offset);
                        offset += 4;
                        break;
                    case 6: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumPrice = value + sumPrice;
                        tData.price = sumPrice * pricescale;
                        break;
                    }
                    case 7: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumAvgPrice = tData.avgPrice = value + sumAvgPrice;
                        break;
                    }
                    case 8: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumOuter = tData.outerVolume = value + sumOuter;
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
                        tData.virtualBuy = stock.lotSize * sumVirtualBuy;
                        offset += 4;
                        break;
                    case 15:
                        sumVirtualSell += (long) ByteUtils.getInt(data, offset);
                        tData.virtualSell = stock.lotSize * sumVirtualSell;
                        offset += 4;
                        break;
                    case 16: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumOrderCount = tData.orderCount = value + sumOrderCount;
                        break;
                    }
                    case 17: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumBuyRatio = tData.buyRatio = value + sumBuyRatio;
                        break;
                    }
                    case 18: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumSellRatio = tData.sellRatio = value + sumSellRatio;
                        break;
                    }
                    case 19: {
                        int value = ByteUtils.getInt(data, offset);
                        offset += 4;
                        sumNet = value + sumNet;
                        tData.netVolume = sumNet * hqunit;
                        break;
                    }
                    case 21: {
                        long step = ByteUtils.getShort(data, offset);
                        offset += 2;
                        opStatus = (int) (opStatus + step);
                        tData.indexHlz = opStatus;
                        break;
                    }
                    case 22:
                        cje += ByteUtils.getLong(data, offset);
                        tData.totalAmount = cje;
                        offset += 8;
                        break;
                    case 23:
                        tData.mmcBuy = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    case 24:
                        tData.mmcSell = ByteUtils.getLong(data, offset);
                        offset += 8;
                        break;
                    default:
                        break;
                }
            }
            if (tData.price == 0) {
                if (i == 0) {
                    tData.price = stock.closePrice;
                } else {
                    tData.price = (tDataArray.get(i - 1)).price;
                }
            }
            if (tData.avgPrice == 0) {
                if (i == 0) {
                    tData.avgPrice = stock.closePrice;
                } else {
                    tData.avgPrice = (tDataArray.get(i - 1)).avgPrice;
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
        short num = ByteUtils.getShort(data, 9);
        int pricescale = priceUnit;
        int i = 0;
        int offset = 11;
        while (i < num) {
            int next = offset + 11;
            if (next > length) {
                break;
            }
            short time = ByteUtils.getShort(data, offset);
            int price = ByteUtils.getInt(data, offset + 2) * pricescale;
            int volume = ByteUtils.getInt(data, offset + 6);
            offset += 10;
            byte flag = data[offset];
            int aTime;
            if (i > 0) {
                aTime = time + items.get(i - 1).time;
                price = items.get(i - 1).price + price;
            } else {
                aTime = time;
            }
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

        data[index + 16] = (byte) bKind;
        byte[] codeBytes = sStockCode.getBytes();
        ByteUtils.writeBytes(data, index + 17, codeBytes, 0, Math.min(codeBytes.length, 8));
        data[index + 25] = (byte) period;
        data[index + 26] = (byte) flag;
        ByteUtils.putInt(data, index + 27, startDate);
        ByteUtils.putInt(data, index + 31, endDate);
        ByteUtils.putShort(data, index + 35, (short) count);
        data[index + 37] = (byte) bufLen;
        ByteUtils.writeBytes(data, index + 38, codeBuf, 0, bufLen);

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
                                       ArrayList<Tick> rDataArray, int requestFlag) {
        byte[] refFlag;

        if (header.funcId == 102) {
            refFlag = new byte[]{11, 12, 13, 14, 15, 20, 24, 23, 22};
        } else {
            refFlag = new byte[]{11, 12, 13, 14, 15, 17, 6, 16, 17, 28, 29, 30};
        }

        int fCount = refFlag.length;
        byte kind = data[10];
        short size = ByteUtils.getShort(data, 11);
        int curc = ByteUtils.getInt(data, 21);
        int oldNum = 0;

        if (header.packFlag == 1 && header.frameNo == 0) {
            rDataArray.clear();
            for (int k = 0; k < size; k++) {
                rDataArray.add(new Tick());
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
                rDataArray.add(new Tick());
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
        long sumAmount = 0L;
        int offset = 21;

        for (int i = 0; i < size; i++) {
            Tick tData = rDataArray.get(oldNum + i);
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
                        tData.position = ByteUtils.getInt(data, offset) * 100;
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
                        tData.volume = ByteUtils.getLong(data, offset) * stock.lotSize;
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
                        tData.position = sumPosition * 100;
                        offset += 4;
                        break;
                    case 22:
                        sumCount += ByteUtils.getShort(data, offset);
                        tData.tradeCount = sumCount;
                        offset += 2;
                        break;
                    case 23:
                        sumChange += ByteUtils.getShort(data, offset);
                        tData.positionChange = sumChange * 100;
                        offset += 2;
                        break;
                    case 24:
                        tData.settle = ByteUtils.getShort(data, offset) * 100;
                        offset += 2;
                        break;
                    case 28:
                        sumAmount += ByteUtils.getLong(data, offset);
                        tData.totalAmount = sumAmount;
                        offset += 8;
                        break;
                    case 29:
                        tData.avgPrice = ByteUtils.getInt(data, offset) * pricescale;
                        offset += 4;
                        break;
                    case 30:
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
                                              byte data[], int index, ArrayList<Tick> rDataArray) {
        byte kind = data[10];
        short size = ByteUtils.getShort(data, 11);
        int curc = ByteUtils.getInt(data, 21);
        byte fCount = ByteUtils.getByte(data, 21);
        byte[] refFlag = new byte[fCount];
        ByteUtils.readBytes(data, 22, refFlag, 0, fCount);
        int offset = fCount + 22;
        int oldNum = 0;

        if (header.packFlag == 1 && header.frameNo == 0) {
            rDataArray.clear();
            for (int k = 0; k < size; k++) {
                rDataArray.add(new Tick());
            }
        } else {
            oldNum = rDataArray.size();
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
                rDataArray.add(new Tick());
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
            Tick tData = rDataArray.get(oldNum + i);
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
                        tData.position = ByteUtils.getInt(data, offset) * 100;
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
                        tData.position = sumPosition * 100;
                        offset += 4;
                        break;
                    case 22:
                        sumCount += ByteUtils.getShort(data, offset);
                        tData.tradeCount = sumCount;
                        offset += 2;
                        break;
                    case 23:
                        sumChange += ByteUtils.getShort(data, offset);
                        tData.positionChange = sumChange * 100;
                        offset += 2;
                        break;
                    case 24:
                        tData.settle = ByteUtils.getShort(data, offset) * 100;
                        offset += 2;
                        break;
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
            return -1;
        }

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
    public static RankPage parseRankList(byte[] data, int length,
                                         ArrayList<MarketData> stockList) {
        RankPage page = new RankPage();
        short total = ByteUtils.getShort(data, 3);
        short startPos = ByteUtils.getShort(data, 5);
        short stockNum = ByteUtils.getShort(data, 7);
        page.total = (short) total;
        page.startPos = (short) startPos;
        page.stockNum = (short) stockNum;
        Logger.errorWithTag("Analy_17", "Analy_17--->startpos = " + (int) startPos
                + ", stocknum = " + (int) stockNum);
        int columnNum = data[9] & 0xff;
        int offset = columnNum + 1 + 9;
        stockList.clear();

        for (int i = 0; i < stockNum; i++) {
            MarketData stock = new MarketData();

            for (int j = 0; j < columnNum; j++) {
                offset += parseFieldValue(data, offset, length, data[j + 10], stock);
            }
            stock.applyBytes(data, 10, columnNum);

            stockList.add(stock);
        }
        return page;
    }

    public static int parseCategoryList(byte[] data, int length,
                                        ArrayList<MailModels.CategoryItem> list) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.parse(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRowCount(); i++) {
                mdbf.moveToRow(i);
                MailModels.CategoryItem item = new MailModels.CategoryItem();
                item.id = mdbf.getInt(32);
                item.name = mdbf.getString(33);
                item.type = mdbf.getInt(34);
                item.content = mdbf.getString(36);
                list.add(item);
            }
            total += len;
        }
        return total;
    }

    public static int parseMessageList(byte[] data, int length,
                                       ArrayList<MailModels.MessageItem> list) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.parse(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRowCount(); i++) {
                mdbf.moveToRow(i);
                MailModels.MessageItem item = new MailModels.MessageItem();
                item.id = mdbf.getInt(20);
                item.sourceId = mdbf.getInt(21);
                item.type = mdbf.getInt(32);
                item.content = mdbf.getString(36);
                item.time = mdbf.getString(23);
                item.extra = mdbf.getString(37);
                list.add(item);
            }
            total += len;
        }
        return total;
    }

    public static int parseMessageDetail(byte[] data, int length,
                                         MailModels.MessageDetail detail) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.parse(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRowCount(); i++) {
                mdbf.moveToRow(i);
                detail.id = mdbf.getInt(20);
                detail.sourceId = mdbf.getInt(21);
                detail.time = mdbf.getString(23);
                detail.content = mdbf.getString(24);
            }
            total += len;
        }
        return total;
    }

    public static int parseNoticeList(byte[] data, int length,
                                      ArrayList<MailModels.NoticeItem> list) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.parse(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRowCount(); i++) {
                mdbf.moveToRow(i);
                MailModels.NoticeItem item = new MailModels.NoticeItem();
                item.id = mdbf.getInt(20);
                item.sourceId = mdbf.getInt(21);
                item.content = mdbf.getString(36);
                item.time = mdbf.getString(23);
                item.extra = mdbf.getString(37);
                list.add(item);
            }
            total += len;
        }
        return total;
    }

    public static int parseReplyList(byte[] data, int length,
                                     ArrayList<MailModels.ReplyItem> list) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.parse(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRowCount(); i++) {
                mdbf.moveToRow(i);
                MailModels.ReplyItem item = new MailModels.ReplyItem();
                item.id = mdbf.getInt(20);
                item.sourceId = mdbf.getInt(21);
                item.timestamp = mdbf.getLong(22);
                item.status = (byte) mdbf.getInt(26);
                item.time = mdbf.getString(23);
                list.add(item);
            }
            total += len;
        }
        return total;
    }

    public static int parseReplyListSimple(byte[] data, int length,
                                           ArrayList<MailModels.ReplyItem> list) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.parse(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRowCount(); i++) {
                mdbf.moveToRow(i);
                MailModels.ReplyItem item = new MailModels.ReplyItem();
                item.id = mdbf.getInt(20);
                item.sourceId = mdbf.getInt(21);
                item.timestamp = mdbf.getLong(22);
                item.time = mdbf.getString(23);
                list.add(item);
            }
            total += len;
        }
        return total;
    }

    public static int parseTextContent(byte[] data, int length,
                                       MailModels.TextContent content) {
        TradeResponse mdbf = new TradeResponse();
        int len = 0;
        int total = 0;
        while (length > 0) {
            len = mdbf.parse(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRowCount(); i++) {
                mdbf.moveToRow(i);
                content.id = mdbf.getInt(20);
                content.sourceId = mdbf.getInt(21);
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
        if ((mdbf == null) || (brokers == null)) {
            Logger.errorWithTag("CMobileProt",
                    "Analy_Service_ListQS--->mdbf==null");
            return;
        }
        String phone;
        String address;

        for (int i = 0; i < mdbf.getRowCount(); i++) {
            mdbf.moveToRow(i);

            phone = mdbf.getString(20);
            address = mdbf.getString(21);

            int spec = mdbf.getInt(22);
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

        for (int i = 0; i < mdbf.getRowCount(); i++) {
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

        mdbf.moveToFirst();

        String phone;
        String address;

        phone = mdbf.getString(26);
        address = mdbf.getString(27);

        int spec = mdbf.getInt(28);

        String telelphone = mdbf.getString(29);

        String branch = mdbf.getString(30);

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
        int offset = 0;
        int len = 0;
        TradeResponse mdbf = new TradeResponse();
        MailModels.MailTitle title;

        while ((length) > 0) {
            len = mdbf.parse(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;
            for (int i = 0; i < mdbf.getRowCount(); i++) {
                mdbf.moveToRow(i);
                title = new MailModels.MailTitle();
                title.id = mdbf.getInt(20);

                long id = title.id;

                title.sourceId = mdbf.getInt(20);

                title.type = mdbf.getInt(43);

                String string = mdbf.getString(24);
                title.title = string;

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

        parseMailXmlDocument(xmlBytes, context, username);
    }

    public static boolean parseMailXmlDocument(byte[] xmlBytes, Context context,
                                               String username) {
        NodeList list;
        Element mailElement;
        MailModels.MailContent mdata = new MailModels.MailContent();

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // 解析器不支持这些特性时沿用默认配置
            }
            factory.setExpandEntityReferences(false);

            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(
                    xmlBytes));

            list = document.getElementsByTagName("data");

            mailElement = (Element) list.item(0);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (mailElement == null) {
            Logger.errorWithTag(logTag,
                    "parseMailXML--->mailElement==null!");
            return false;
        }

        try {

            mdata.setRead(false);

            if (mailElement.getElementsByTagName("id").item(0)
                    .getFirstChild() != null) {
                mdata.id = Long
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
                mdata.sourceId = Long.parseLong(mailElement.getElementsByTagName(
                        "sourceid").item(0).getFirstChild().getNodeValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("title").item(0)
                    .getFirstChild() != null) {
                mdata.title = mailElement.getElementsByTagName("title")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("from").item(0)
                    .getFirstChild() != null) {
                mdata.from = mailElement.getElementsByTagName("from")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("to").item(0)
                    .getFirstChild() != null) {
                mdata.to = mailElement.getElementsByTagName("to")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("msgtime").item(0)
                    .getFirstChild() != null) {
                mdata.msgTime = mailElement.getElementsByTagName("msgtime")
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
                mdata.taskStatus = Integer
                        .parseInt(mailElement.getElementsByTagName(
                                        "taskstatus").item(0).getFirstChild()
                                .getNodeValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("taskid").item(0) != null) {
                mdata.taskId = mailElement.getElementsByTagName("taskid")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mailElement.getElementsByTagName("typeid").item(0)
                    .getFirstChild() != null) {
                mdata.typeId = Integer.parseInt(mailElement
                        .getElementsByTagName("typeid").item(0).getFirstChild()
                        .getNodeValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("goldcode").item(0) != null) {
                mdata.goldCode = mailElement.getElementsByTagName("goldcode")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mailElement.getElementsByTagName("producttype").item(0) != null) {
                mdata.productType = mailElement.getElementsByTagName("producttype")
                        .item(0).getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (mailElement.getElementsByTagName("ext1").item(0) != null) {
                mdata.ext1 = mailElement.getElementsByTagName("ext1").item(0)
                        .getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mdata.id > 0) {

            mdata.setOwner(username);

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
                                       List<MailModels.BrokerRecord>
                                               brokerInfos) {
        if (mdbf == null) {
            return;
        }
        brokerInfos.clear();
        for (int i = 0; i < mdbf.getRowCount(); i++) {
            mdbf.moveToRow(i);

            MailModels.BrokerRecord record = new MailModels.BrokerRecord();
            record.id = mdbf.getString(32);
            record.name = mdbf.getString(33);
            record.shortName = mdbf.getString(34);
            record.website = mdbf.getString(37);

            record.phone = mdbf.getString(38);
            record.version = mdbf.getString(40);
            record.description = mdbf.getString(41);
            record.tradeAddress = mdbf.getString(35);
            record.quoteAddress = mdbf.getString(36);

            record.logo = mdbf.getString(39);
            record.visible = true;

            record.isDefault = mdbf.getInt(52) == 1;

            record.enabled = mdbf.getInt(49) == 0;

            record.code = mdbf.getString(53).toUpperCase();
            record.sortIndex = mdbf.getInt(48);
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

        while ((length) > 0) {
            len = mdbf.parse(data, len, length);
            if (len <= 0) {
                break;
            }
            length -= len;

            for (int i = 0; i < mdbf.getRowCount(); i++) {
                mdbf.moveToRow(i);

                info.level = mdbf.getInt(22);

                info.level = mdbf.getInt(23);

                info.account = mdbf.getString(24);
                info.name = mdbf.getString(25);
                info.remark = mdbf.getString(26);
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

        for (int i = 0; i < mdbf.getRowCount(); i++) {
            mdbf.moveToRow(i);

            String string = mdbf.getString(8);
            phone = string;

            string = mdbf.getString(9);
            address = string;

            int spec = mdbf.getInt(18);
            infos.add(new OptionValue(phone, address, spec));
        }
    }

    public static void parseAlarmSetting(TradeResponse mdbf,
                                         DefaultOption option) {
        if ((mdbf == null) || (option == null)) {
            Logger.errorWithTag("CMobileProt",
                    "Analy_PircaAlarm_3--->mdbf==null");
            return;
        }
        String infoc;
        String string;
        for (int i = 0; i < mdbf.getRowCount(); i++) {
            mdbf.moveToRow(i);

            string = mdbf.getString(8);
            infoc = string;

            string = mdbf.getString(9);

            option.code = infoc;
            option.name = string;
            option.upPrice = mdbf.getInt(10);
            option.downPrice = mdbf.getInt(11);
            option.upRatio = mdbf.getInt(12);
            option.downRatio = mdbf.getInt(13);
            option.flag = mdbf.getInt(14);
            option.id = mdbf.getInt(18);
            break;
        }
    }

    public static void parseAlarmListDetail(TradeResponse mdbf,
                                            ArrayList<AlarmMessage> list) {
        if ((mdbf == null) || (list == null)) {
            Logger.errorWithTag("CMobileProt",
                    "Analy_PircaAlarm_6--->mdbf==null");
            return;
        }
        for (int i = 0; i < mdbf.getRowCount(); i++) {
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
        if (0 < mdbf.getRowCount()) {
            mdbf.moveToRow(0);

            int todayAlarmCount = mdbf.getInt(16);
            String alarmParams = mdbf.getString(28);

            info.todayAlarmCount = todayAlarmCount;
            info.alarmParams = alarmParams;
        }
    }

    private static int decodeDate(int val) {
        int year = ((val >> 20) & 0xFFF) * 10000;
        int month = ((val >> 16) & 0xF) * 100;
        int day = (val >> 11) & 0x1F;
        return year + month + day;
    }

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
        int readBytes = 0x0;

        switch (item) {
            case -126:
                if (maxIndex - offset >= 8) {
                    desField.referencePrice = ByteUtils.getInt(data, offset);
                    desField.referenceVolume = ByteUtils.getInt(data, offset + 4);
                    readBytes = 8;
                }
                break;

            case -125:
                desField.referenceAmount = ByteUtils.getLong(data, offset);
                readBytes = 8;
                break;

            case -124:
                if (maxIndex - offset >= 40) {
                    desField.longName = ValueUtils.decodeString(data, offset, 20);
                    readBytes = 40;
                }
                break;

            case -96:
                if (maxIndex - offset >= 21) {
                    desField.tradeStat.totalAmount = ByteUtils.getLong(data, offset);
                    offset += 8;
                    desField.tradeStat.tradeCount = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.tradeStat.totalVolume = ByteUtils.getLong(data, offset);
                    offset += 8;
                    desField.tradeStat.flag = ByteUtils.getByte(data, offset);
                    offset += 1;
                    readBytes = 21;
                }
                break;

            case -95:
                if (maxIndex - offset >= 16) {
                    desField.mmcVolumes[0] = ByteUtils.getLong(data, offset);
                    desField.mmcVolumes[1] = ByteUtils.getLong(data, offset + 8);
                    readBytes = 16;
                }
                break;

            case -94:
                if (maxIndex - offset >= 16) {
                    desField.mmcAmounts[0] = ByteUtils.getLong(data, offset);
                    desField.mmcAmounts[1] = ByteUtils.getLong(data, offset + 8);
                    readBytes = 16;
                }
                break;

            case -93:
                if (maxIndex - offset >= 4) {
                    desField.closeMmc = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case -56:
                desField.riseSpeed = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 1:
                if (maxIndex - offset >= 4) {
                    desField.closePrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 2:
                if (maxIndex - offset >= 4) {
                    desField.openPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 3:
                if (maxIndex - offset >= 4) {
                    desField.highPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 4:
                if (maxIndex - offset >= 4) {
                    desField.lowPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 5:
                if (maxIndex - offset >= 4) {
                    desField.lastPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 6:
                if (maxIndex - offset >= 8) {
                    desField.volume = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 7:
                if (maxIndex - offset >= 8) {
                    desField.amount = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 8:
                if (maxIndex - offset >= 8) {
                    desField.turnover = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 9:
                if (maxIndex - offset >= 1) {
                    desField.market = data[offset];
                    readBytes = 1;
                }
                break;

            case 10:
                if (maxIndex - offset >= 8) {
                    int length = findStringLength(data, offset, 8);

                    desField.code = new String(data, offset, length);
                    readBytes = 8;
                }
                break;

            case 11:
                if (maxIndex - offset >= 1) {
                    desField.decimals = data[offset];
                    readBytes = 1;
                }
                break;

            case 12:
                if (maxIndex - offset >= 16) {
                    desField.name = ValueUtils.decodeString(data, offset, 8);
                    readBytes = 16;
                }
                break;

            case 13:
                if (maxIndex - offset >= 1) {
                    desField.unit = data[offset];
                    readBytes = 1;
                }
                break;

            case 14:
                if (maxIndex - offset >= 4) {
                    desField.outerVolume = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 15:
                if (maxIndex - offset >= 4) {
                    desField.innerVolume = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 16:
                if (maxIndex - offset >= 4) {
                    desField.buyPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 17:
                if (maxIndex - offset >= 4) {
                    desField.sellPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 18:
                if (maxIndex - offset >= 4) {
                    desField.avgPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 19:
                if (maxIndex - offset >= 3) {
                    desField.lotType = data[offset];
                    desField.lotSize = ByteUtils.getShort(data, offset + 1) & 0xFFFF;
                    readBytes = 3;
                }
                break;

            case 20:
                if (maxIndex - offset >= 13) {
                    desField.sessionCount = data[offset];
                    offset++;

                    desField.sessionTimes[0] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;

                    desField.sessionTimes[1] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;

                    desField.sessionTimes[2] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;

                    desField.sessionTimes[3] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;

                    desField.sessionTimes[4] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;

                    desField.sessionTimes[5] = ByteUtils.getShort(data, offset) & 0xFFFF;
                    offset += 2;
                    desField.getTotalMinutes();
                    readBytes = 13;
                }
                break;

            case 21: // 日期时间
                if (maxIndex - offset >= 4) {
                    int temp32 = ByteUtils.getInt(data, offset);
                    desField.date = decodeDate(temp32);
                    desField.time = decodeTime(temp32);

                    readBytes = 4;
                }
                break;

            case 23:
                if (maxIndex - offset >= 4) {
                    desField.settlePrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 24:
                if (maxIndex - offset >= 4) {
                    desField.openInterest = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 25:
                if (maxIndex - offset >= 4) {
                    desField.preSettlePrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 26:
                if (maxIndex - offset >= 4) {
                    desField.preOpenInterest = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 27:
                if (maxIndex - offset >= 1) {
                    desField.tradeFlag = ByteUtils.getByte(data, offset);
                    readBytes = 1;
                }
                break;

            case 28:
                if (maxIndex - offset >= 4) {
                    desField.curSettlePrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 29:
                if (maxIndex - offset >= 8) {
                    desField.optionStrike = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.optionExpiry = ByteUtils.getInt(data, offset);
                    offset += 4;

                    readBytes = 8;
                }
                break;

            case 30:
                if (maxIndex - offset >= 32) {
                    desField.fullName = ValueUtils.decodeString(data, offset,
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
                    desField.totalShares = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 41:
                if (maxIndex - offset >= 8) {
                    desField.eps = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 42:
                if (maxIndex - offset >= 2) {
                    desField.limitUp = ByteUtils.getShort(data, offset) & 0xFFFF;
                    readBytes = 2;
                }
                break;

            case 43:
                if (maxIndex - offset >= 2) {
                    desField.limitDown = ByteUtils.getShort(data, offset) & 0xFFFF;
                    readBytes = 2;
                }
                break;

            case 44:
                if (maxIndex - offset >= 2) {
                    desField.commissionRatio = ByteUtils.getShort(data, offset) & 0xFFFF;
                    readBytes = 2;
                }
                break;

            case 46:
                if (maxIndex - offset >= 4) {
                    desField.amplitude = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 47:
                if (maxIndex - offset >= 2) {
                    desField.indexHlz = ByteUtils.getShort(data, offset);
                    readBytes = 2;
                }
                break;

            case 60:
                if (maxIndex - offset >= 8) {
                    desField.fundFlowIn = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 61:
                if (maxIndex - offset >= 8) {
                    desField.fundFlowOut = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 62:
                if (maxIndex - offset >= 8) {
                    desField.fundFlowNet = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 63: // VCM状态
                if (maxIndex - offset >= 21) {
                    desField.vcmState.beginTime = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.vcmState.endTime = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.vcmState.referencePrice = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.vcmState.lowerLimit = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.vcmState.upperLimit = ByteUtils.getInt(data, offset);
                    offset += 4;

                    try {
                        byte temp = ByteUtils.getByte(data, offset);
                        if (temp == desField.casState.yesMark || temp == desField.casState.noneMark) {
                            String str = new String(new byte[]{temp}, "ascii");
                            desField.vcmState.flag = (str.charAt(0));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        desField.vcmState.flag = '0';
                    }
                    offset += 1;
                    Logger.error("VCM状态: " + desField.vcmState.toString());
                    readBytes = 21;
                }
                break;

            case 64: // CAS状态
                if (maxIndex - offset >= 22) {
                    desField.casState.referencePrice = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.casState.lowerLimit = ByteUtils.getInt(data, offset);
                    offset += 4;

                    desField.casState.upperLimit = ByteUtils.getInt(data, offset);
                    offset += 4;

                    try {
                        byte temp = ByteUtils.getByte(data, offset);
                        if (temp == desField.casState.buyMark || temp == desField.casState.noneMark
                                || temp == desField.casState.sellMark) {
                            String str = new String(new byte[]{temp}, "ascii");
                            desField.casState.direction = (str.charAt(0));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        desField.casState.direction = '0';
                    }
                    offset += 1;

                    desField.casState.imbalanceVolume = ByteUtils.getLong(data, offset);
                    offset += 8;
                    try {
                        byte temp = ByteUtils.getByte(data, offset);
                        if (temp == desField.casState.yesMark || temp == desField.casState.noneMark) {
                            String str = new String(new byte[]{temp}, "ascii");
                            desField.casState.flag = (str.charAt(0));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        desField.casState.flag = '0';
                    }
                    offset += 1;
                    Logger.error("CAS状态: " + desField.casState.toString());
                    readBytes = 22;
                }
                break;

            case 70:
                if (maxIndex - offset >= 4) {
                    desField.askPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 71:
                if (maxIndex - offset >= 4) {
                    desField.bidPrice = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 72:
                if (maxIndex - offset >= 4) {
                    desField.askPrices[0] = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 73:
                if (maxIndex - offset >= 4) {
                    desField.bidPrices[0] = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 74: // 五档买卖盘
                if (maxIndex - offset >= 120) {
                    for (int i = 0; i < 5; ++i) {
                        desField.askPrices[i] = ByteUtils.getInt(data, offset);
                        offset += 4;
                        desField.askVolumes[i] = ByteUtils.getLong(data, offset);
                        offset += 8;
                    }

                    for (int i = 0; i < 5; ++i) {
                        desField.bidPrices[i] = ByteUtils.getInt(data, offset);
                        offset += 4;
                        desField.bidVolumes[i] = ByteUtils.getLong(data, offset);
                        offset += 8;
                    }

                    readBytes = 120;
                }
                break;

            case 75:
                if (maxIndex - offset >= 8) {
                    desField.lastAmount = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 76: // 十档买卖盘
                if (maxIndex - offset >= 240) {
                    for (int i = 0; i < 10; ++i) {
                        desField.askPrices10[i] = ByteUtils.getInt(data, offset);
                        offset += 4;
                        desField.askVolumes10[i] = ByteUtils.getLong(data, offset);
                        offset += 8;
                    }

                    for (int i = 0; i < 10; ++i) {
                        desField.bidPrices10[i] = ByteUtils.getInt(data, offset);
                        offset += 4;
                        desField.bidVolumes10[i] = ByteUtils.getLong(data, offset);
                        offset += 8;
                    }
                    readBytes = 240;
                }
                break;

            case 77:
                desField.virtualBuyPrice = ByteUtils.getInt(data, offset);
                offset += 4;
                desField.virtualBuyVolume = ByteUtils.getLong(data, offset);
                offset += 8;
                desField.virtualSellPrice = ByteUtils.getInt(data, offset);
                desField.virtualSellVolume = ByteUtils.getLong(data, offset + 4);

                readBytes = 24;
                break;

            case 78: // 买卖队列
                if (maxIndex - offset >= 28) {
                    int bidSize = ByteUtils.getShort(data, offset + 12);
                    if (bidSize < 0 || maxIndex - offset < bidSize * 2 + 28) {
                        break;
                    }
                    int askSize = ByteUtils.getShort(data, offset + bidSize * 2 + 26);
                    if (askSize < 0 || maxIndex - offset < (bidSize + askSize) * 2 + 28) {
                        break;
                    }
                    desField.bidQueuePrice = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.bidQueueVolume = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.bidQueueOrders = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.bidQueueSize = ByteUtils.getShort(data, offset);
                    desField.bidQueue = new short[desField.bidQueueSize];
                    offset += 2;
                    for (int i = 0; i < desField.bidQueueSize; ++i) {
                        desField.bidQueue[i] = ByteUtils.getShort(data, offset);
                        offset += 2;
                    }

                    desField.askQueuePrice = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.askQueueVolume = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.askQueueOrders = ByteUtils.getInt(data, offset);
                    offset += 4;
                    desField.askQueueSize = ByteUtils.getShort(data, offset);
                    offset += 2;
                    desField.askQueue = new short[desField.askQueueSize];
                    for (int i = 0; i < desField.askQueueSize; ++i) {
                        desField.askQueue[i] = ByteUtils.getShort(data, offset);
                        offset += 2;
                    }

                    readBytes = (desField.bidQueueSize + desField.askQueueSize) * 2 + 28;
                }
                break;

            case 79:
                if (maxIndex - offset >= 2) {
                    int bidCount = ByteUtils.getByte(data, offset);
                    if (bidCount < 0 || bidCount > desField.bidDetails.length
                            || maxIndex - offset < bidCount * 2 + 2) {
                        break;
                    }
                    int askCount = ByteUtils.getByte(data, offset + 1 + bidCount * 2);
                    if (askCount < 0 || askCount > desField.askDetails.length
                            || maxIndex - offset < (bidCount + askCount) * 2 + 2) {
                        break;
                    }
                    desField.bidDetailCount = ByteUtils.getByte(data, offset);
                    offset += 1;
                    for (int i = 0; i < desField.bidDetailCount; i++) {
                        desField.bidDetails[i] = ByteUtils.getShort(data, offset);
                        offset += 2;
                    }
                    desField.askDetailCount = ByteUtils.getByte(data, offset);
                    offset += 1;
                    for (int i = 0; i < desField.askDetailCount; i++) {
                        desField.askDetails[i] = ByteUtils.getShort(data, offset);
                        offset += 2;
                    }
                    readBytes = desField.bidDetailCount * 2 + 1 + 1 + desField.askDetailCount * 2;
                }
                break;

            case 80:
                if (maxIndex - offset >= 8) {
                    desField.yearHigh = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 81:
                if (maxIndex - offset >= 4) {
                    desField.yearVolumeRatio = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 82:
                if (maxIndex - offset >= 8) {
                    desField.historyHigh = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 83:
                if (maxIndex - offset >= 8) {
                    desField.fundFlow = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 84:
                if (maxIndex - offset >= 8) {
                    desField.openInterestOpen = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 85:
                if (maxIndex - offset >= 8) {
                    desField.openInterestClose = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 86:
                if (maxIndex - offset >= 8) {
                    desField.openVolume = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 87:
                if (maxIndex - offset >= 4) {
                    desField.positionDiff = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 88:
                if (maxIndex - offset >= 4) {
                    desField.contractMultiplier = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 89:
                if (maxIndex - offset >= 4) {
                    desField.margin = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 90:
                if (maxIndex - offset >= 8) {
                    desField.positionChange = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 91:
                if (maxIndex - offset >= 8) {
                    desField.limitUpPrice = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 92:
                if (maxIndex - offset >= 8) {
                    desField.limitDownPrice = ByteUtils.getLong(data, offset);
                    readBytes = 8;
                }
                break;

            case 93:
                if (maxIndex - offset >= 4) {
                    desField.tradingStatus = ByteUtils.getInt(data, offset);
                    readBytes = 4;
                }
                break;

            case 95:
                for (int i = 0; i < 8; i++) {
                    desField.mmcPrices[i] = ByteUtils.getInt(data, offset);
                    offset += 4;
                }
                readBytes = 8 * 4;
                break;

            case 96:
                for (int i = 0; i < 8; i++) {
                    desField.mmcSellAmounts[i] = ByteUtils.getLong(data, offset);
                    offset += 8;
                }
                readBytes = 8 * 8;
                break;

            case 97:
                for (int i = 0; i < 8; i++) {
                    desField.mmcBuyAmounts[i] = ByteUtils.getLong(data, offset);
                    offset += 8;
                }
                readBytes = 8 * 8;
                break;

            case 98:
                for (int i = 0; i < 4; i++) {
                    desField.amountMmc[i] = ByteUtils.getLong(data, offset);
                    String price = PriceFormatter.formatAmount(desField.amountMmc[i],
                            desField.market, 100, 8, false);
                    Logger.debugWithTag("Longhu",
                            "stock.AmountMMC[" + i + "] = "
                                    + desField.amountMmc[i] + ", " + price);
                    offset += 8;
                }
                readBytes = 8 * 4;
                break;

            case 99:
                desField.sellOrderVolume = ByteUtils.getLong(data, offset);
                readBytes = 8;
                break;

            case 100:
                desField.buyOrderVolume = ByteUtils.getLong(data, offset);
                readBytes = 8;
                break;

            case 101:
                desField.sellOrderCount = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 102:
                desField.buyOrderCount = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 103:
                desField.sellOrderAvgPrice = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 104:
                desField.buyOrderAvgPrice = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 105:
                desField.orderRatio = ByteUtils.getInt(data, offset);
                readBytes = 4;
                break;

            case 106:
                desField.fiveMinFlag = ByteUtils.getByte(data, offset);
                readBytes = 1;
                break;

            case 107:
                desField.totalChange = ByteUtils.getShort(data, offset);
                readBytes = 2;
                break;

            case 108:
                desField.activeBuy = ByteUtils.getLong(data, offset);
                desField.activeSell = ByteUtils.getLong(data, offset + 8);
                readBytes = 16;
                break;

            case 109:
                desField.activeBuyAmount = ByteUtils.getLong(data, offset);
                desField.activeSellAmount = ByteUtils.getLong(data, offset + 8);
                readBytes = 16;
                break;

            case 110:
                for (int i = 0; i < 8; i++) {
                    desField.flccbl[i] = ByteUtils.getShort(data, offset);
                    String price = PriceFormatter.formatRatio(desField.flccbl[i],
                            true);
                    Logger.debugWithTag("Longhu",
                            "stock.flccbl[" + i + "] = "
                                    + desField.flccbl[i] + ", " + price);
                    offset += 2;
                }
                readBytes = 16;
                break;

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
        int readByte = 14;
        int index = startindex;

        if (maxindex - startindex >= 14) {
            stock.marketInfo.marketStatus = ByteUtils
                    .getByte(data, index);
            index++;
            stock.marketInfo.tradeStatus = ByteUtils
                    .getByte(data, index);
            index++;
            stock.marketInfo.openTime = ByteUtils
                    .getInt(data, index);
            index += 4;
            stock.marketInfo.closeTime = ByteUtils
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
        MarketData stock = engine.getCurrentStock();
        long vol = stock.volume;
        long storage = stock.amount;
        long mmc_b = stock.mmcVolumes[0];
        long mmc_s = stock.mmcVolumes[1];

        int old_zjjg = stock.avgPrice;
        int date = stock.date;
        int old_hours = stock.time / 10000;
        int old_mins = (stock.time / 100) % 100;
        int old_index_hlz = stock.indexHlz;
        long old_amount = stock.lastAmount;

        parseFields(data, index, stock);
        if (date != stock.date) {
            Logger.errorWithTag("TrendLineView",
                    "CMobileProt.UpdateTrendData--->date != stock.hqdate, date = "
                            + date + ", hqdate = " + stock.date);

            engine.resetTrendData();

            NetRequests.sendTrendData(engine.mainNet, stock.market, stock.code, stock.decimals, param);
        } else if (stock.volume <= vol) {
            Logger.errorWithTag("CMobileProt",
                    "CMobileProt.UpdateTrendData--->stock.volume <= old_vol");
        } else {
            /* 如果没有返回均价则使用前一个均价 */
            if (0 == stock.avgPrice) {
                stock.avgPrice = old_zjjg;
            }

            if (0L == stock.mmcVolumes[0]) {
                stock.mmcVolumes[0] = mmc_b;
            }

            if (0L == stock.mmcVolumes[1]) {
                stock.mmcVolumes[1] = mmc_s;
            }

            int hours = stock.time / 10000;
            int minutes = (stock.time / 100) % 100;
            int totalMinutes = stock.getTradeMinutes(hours, minutes);
            int pvolp = 0;
            int pvols = 0;
            if ((totalMinutes > 0) && (stock.sellOrderVolume > 0L)) {
                pvolp = (int) (100.0 * stock.activeBuy
                        / (stock.sellOrderVolume * totalMinutes / 240L) + 0.5);
            }
            if ((totalMinutes > 0) && (stock.buyOrderVolume > 0L)) {
                pvols = (int) (100.0 * stock.activeSell
                        / (totalMinutes * stock.buyOrderVolume / 240L) + 0.5);
            }

            long pvolv = stock.activeBuy - stock.activeSell;
            Logger.errorWithTag(logTag, "UpdateTrendData--->Buy = "
                    + stock.activeBuy + ", Sell = " + stock.activeSell);
            Quote tData;
            if ((old_hours == hours) && (old_mins == minutes)) {
                tData = engine.getTrendData(engine.getTrendDataCount() - 1);
                if (tData == null) {
                    Logger.errorWithTag("TrendLineView",
                            "CMobileProt.UpdateTrendData--->tData == null");
                    return;
                }

                tData.price = stock.lastPrice;
                tData.avgPrice = stock.avgPrice;
                tData.outerVolume = stock.outerVolume;

                tData.totalAmount = stock.tradeStat.totalAmount;

                tData.mmcBuy += stock.mmcVolumes[0] - mmc_b;
                tData.mmcSell += stock.mmcVolumes[1] - mmc_s;
                tData.volume += stock.volume - vol;
                tData.amount += stock.amount - storage;

                tData.orderCount = stock.buyOrderCount;
                tData.virtualBuy = stock.virtualBuyVolume;
                tData.virtualSell = stock.virtualSellVolume;

                tData.buyRatio = pvolp;
                tData.sellRatio = pvols;
                tData.netVolume = pvolv;
                tData.indexHlz += stock.indexHlz - old_index_hlz;
                Logger.errorWithTag(logTag,
                        "UpdateTrendData 1--->index_hlz = " + stock.indexHlz);
                Logger.errorWithTag(logTag,
                        "UpdateTrendData 1--->old_index_hlz = "
                                + old_index_hlz);
            } else {
                tData = new Quote();
                tData.price = stock.lastPrice;
                tData.avgPrice = stock.avgPrice;
                tData.outerVolume = stock.outerVolume;

                tData.totalAmount = stock.tradeStat.totalAmount;

                tData.mmcBuy = stock.mmcVolumes[0] - mmc_b;
                tData.mmcSell = stock.mmcVolumes[1] - mmc_s;
                tData.volume = stock.volume - vol;
                tData.amount = stock.amount - storage;

                tData.orderCount = stock.buyOrderCount;
                tData.virtualBuy = stock.virtualBuyVolume;
                tData.virtualSell = stock.virtualSellVolume;

                tData.buyRatio = pvolp;
                tData.sellRatio = pvols;
                tData.netVolume = pvolv;
                tData.indexHlz += stock.indexHlz - old_index_hlz;
                Logger.errorWithTag(logTag,
                        "UpdateTrendData 2--->index_hlz = " + stock.indexHlz);
                Logger.errorWithTag(logTag,
                        "UpdateTrendData 2--->old_index_hlz = "
                                + old_index_hlz);

                ArrayList<Quote> tDataArray = engine.getTrendDataList();
                tDataArray.add(tData);
            }

            int vantVol = stock.lotSize;
            if (0 == vantVol) {
                vantVol = 1;
            }

            int markVol = (int) ((double) (stock.volume - vol) / vantVol + 0.5);
            byte mmc_flag = stock.tradeFlag;

            int aTime = stock.time / 10000 * 60 + stock.time / 100 % 100;
            StockDetailItem item = new StockDetailItem(aTime, stock.lastPrice,
                    markVol, mmc_flag);
            ArrayList<StockDetailItem> markVolArray = engine.getDealVolumeList();
            markVolArray.add(item);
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
        int old_date = stock.date;
        long vol = stock.volume;
        long old_amount = stock.lastAmount;

        parseFields(data, index, stock);
        if (old_date != stock.date) {
            Logger.errorWithTag("CMobileProt",
                    "CMobileProt.UpdateDealData--->date != stock.hqdate, date = "
                            + old_date + ", hqdate = " + stock.date);

            engine.resetDealData();
            NetRequests.sendHistoryQuery(engine.mainNet, stock.market, stock.code, 15);

        } else if (stock.volume <= vol) {
            Logger.errorWithTag("CMobileProt",
                    "CMobileProt.UpdateDealData--->stock.volume <= old_vol");
        } else {
            int vantVol = stock.lotSize;
            if (0 == vantVol) {
                vantVol = 1;
            }

            int markVol = (int) ((double) (stock.volume - vol) / vantVol + 0.5);
            byte mmc_flag = stock.tradeFlag;

            int aTime = stock.time / 10000 * 60 + stock.time / 100 % 100;
            StockDetailItem item = new StockDetailItem(aTime, stock.lastPrice,
                    markVol, mmc_flag);
            ArrayList<StockDetailItem> markVolArray = engine.getDealVolumeList();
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
            return -1;
        }

        int offset = 16;

        ByteUtils.putShort(data, index + offset, (short) deviceType);
        offset += 2;
        ByteUtils.putShort(data, index + offset, (short) versionID);
        offset += 2;
        ByteUtils.writeBytes(data, index + offset, DeviceID.getBytes(), 0,
                DeviceID.length());
        offset += 30;
        ByteUtils.writeBytes(data, index + offset, phoneNO.getBytes(), 0,
                phoneNO.length());
        offset += 30;
        ByteUtils.putInt(data, index + offset, customStockCount);
        offset += 34;
        ByteUtils.putShort(data, index + offset, (short) StockNum);
        offset += 2;
        byte[] codeBytes;

        for (int i = 0; i < StockNum; ++i) {
            data[index + offset] = stockInfo[i].high;
            ++offset;

            codeBytes = stockInfo[i].first.getBytes();
            ByteUtils.writeBytes(data, index + offset, codeBytes, 0, Math.min(codeBytes.length, 8));

            offset += 8;
        }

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
        int offset = 64;
        /* 读取更新日期 */
        long udate = ByteUtils.getLong(data, offset);
        offset += 8;

        Logger.infoWithTag("qlmobile", "Upload Mystock Success!");

        engine.saveMyStock();
        engine.setMyStockDate(udate);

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
        ByteUtils.putInt(data, index + offset, customStockCount);
        offset += 34;
        ByteUtils.putLong(data, index + offset, uDate1);
        offset += 8;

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
        byte symbol = ByteUtils.getByte(data, 64);
        long udate = ByteUtils.getLong(data, 65);
        short stockNum = ByteUtils.getShort(data, 73);
        int offset = 75;

        if (symbol == 0) {
            Logger.infoWithTag("qlmobile", "DownLoad MyStock ---- No Update....");

            if (engine.myStockCodes.length() == 0) {
                /* 本地自选股为空就上传 */
                engine.uploadMyStock();
            } else if (!engine.isMyStockUploaded()) {
                engine.clearMyStock();
                engine.setMyStockDate(udate);
            }
        } else if (symbol == 1) {
            Logger.infoWithTag("qlmobile", "DownLoad MyStock ---- need to upload...");

            /* 上传本地信息 */
            engine.uploadMyStock();
        } else if (stockNum == 0 && engine.myStockCodes.length() == 0) {
            engine.uploadMyStock();
        } else {
            if (0 == header.frameNo) {
                /* 是第一帧数据就需要先清空自选股列表 */
                engine.clearMyStock();
            }

            MailModels.ByteSlot selectedStock;

            for (int i = 0; i < stockNum; ++i) {
                if (offset + 9 > data.length) {
                    break;
                }
                selectedStock = new MailModels.ByteSlot();

                selectedStock.high = ByteUtils.getByte(data, offset);
                offset += 1;

                int Len = findStringLength(data, offset, 8);

                selectedStock.first = new String(data, offset, Len);

                engine.addMyStock(selectedStock);

                offset += 8;
            }

            Logger.infoWithTag("qlmobile", "DownLoad MyStock Success! num: "
                    + (int) stockNum);

            /* 本地保存数据 */
            engine.saveMyStock();
            engine.setMyStockDate(udate);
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
        if ((codeList == null) || (codeList.length() <= 2)) {
            Logger.errorWithTag("qlmobile", "Analy_53--->codelist==null");
            return;
        }
        MailModels.ByteSlot selectedStock;
        String[] codeArray = codeList.split(",");
        for (String code : codeArray) {
            selectedStock = new MailModels.ByteSlot();
            selectedStock.high = (byte) (Integer.parseInt(code.substring(0, 2)) & 255);
            selectedStock.first = code.substring(2);
            if (selectedStock.first.length() > 0) {
                engine.addMyStockCode(selectedStock);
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
        short stockNum = ByteUtils.getShort(bytes, 0);
        int offset = 2;

        for (int i = 0; i < stockNum; ++i) {
            byte bKind = ByteUtils.getByte(bytes, offset);
            offset += 1;

            int Len = findStringLength(bytes, offset, 8);
            String sStockCode = new String(bytes, offset, Len);

            offset += 8;

            /* 查找股票列表中对应的对象 */
            MarketData desStock = null;

            for (int j = 0; j < existedBlock.size(); ++j) {
                if (((existedBlock.get(j)).code
                        .compareTo(sStockCode) == 0)
                        && ((existedBlock.get(j)).market == bKind)) {
                    desStock = existedBlock.get(j);

                    break;
                }
            }

            if (desStock == null) {
                offset += 18;
            } else {
                desStock.decimals = ByteUtils.getByte(bytes, offset);

                offset += 1;

                desStock.lotType = ByteUtils.getByte(bytes, offset);

                offset += 1;

                int scale = desStock.getPriceScale();
                desStock.lastPrice = ByteUtils.getInt(bytes, offset);
                desStock.lastPrice *= scale;
                offset += 4;

                desStock.closePrice = ByteUtils.getInt(bytes, offset);
                desStock.closePrice = scale * desStock.closePrice;
                offset += 4;

                desStock.amount = ByteUtils.getLong(bytes, offset);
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

        data[index + 16] = (byte) 0;
        data[index + 17] = (byte) stockNUM;

        int offset = 19;

        byte[] codeBytes;

        for (int i = 0; i < stockNUM; ++i) {
            data[index + offset] = stockArray[i].high;
            ++offset;

            codeBytes = stockArray[i].first.getBytes();

            ByteUtils.writeBytes(data, index + offset, codeBytes, 0, Math.min(codeBytes.length, 8));

            offset += 8;
        }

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
                if (((existStocks.get(j)).code
                        .compareTo(stockCode) == 0)
                        && ((existStocks.get(j)).market == bKind)) {
                    desStock = existStocks.get(j);
                    break;
                }
            }

            if (desStock == null) {
                offset += 18;
            } else {
                desStock.decimals = ByteUtils.getByte(data, offset);
                offset++;
                desStock.lotType = ByteUtils.getByte(data, offset);
                offset++;

                int pricescale = desStock.getPriceScale();

                desStock.lastPrice = ByteUtils.getInt(data, offset);
                desStock.lastPrice *= pricescale;
                offset += 4;

                desStock.closePrice = ByteUtils.getInt(data, offset);
                desStock.closePrice = pricescale * desStock.closePrice;
                offset += 4;

                desStock.amount = ByteUtils.getLong(data, offset);
                offset += 8;

                desStock.limitUp = ByteUtils.getShort(data, offset) & 0xFFFF;
                offset += 2;
                desStock.limitDown = ByteUtils.getShort(data, offset) & 0xFFFF;
                offset += 2;
                desStock.commissionRatio = ByteUtils.getShort(data, offset) & 0xFFFF;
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
        if (data.length - index < reqCount + 69) {
            return -1;
        }
        byte[] codeBytes;

        codeBytes = sStockCode.getBytes();

        ByteUtils.writeBytes(data, index + 16, codeBytes, 0, Math.min(codeBytes.length, 8));

        data[index + 24] = (byte) bKind;

        ByteUtils.putShort(data, index + 25, (short) reqType);
        ByteUtils.putShort(data, index + 27, (short) textCount);
        data[index + 29] = (byte) formulaCount;
        data[index + 69] = (byte) reqCount;

        ByteUtils.writeBytes(data, index + 70, TargetReq, 0, reqCount);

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

        short iPhysicsCurc = ByteUtils.getShort(data, 9);
        size = ByteUtils.getShort(data, 13);
        columnNum = data[55] & 0xff;
        offset = columnNum + 1 + 55;

        dataSet.clear();

        for (int i = 0; i < size; i++) {
            stock = new MarketData();

            for (int j = 0; j < columnNum; j++) {
                offset += parseFieldValue(data, offset, length,
                        data[j + 56], stock);
            }

            stock.applyBytes(data, 56, columnNum);

            dataSet.add(stock);
        }

        return iPhysicsCurc;
    }
}
