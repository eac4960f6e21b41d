/*
 * Builds and sends the binary request packets for market data, stock lists, trading records, login
 * and certification, mail and a type-150 service family, with one static method per request. Most
 * methods fill a fresh buffer in one of two ways. Either ProtocolCodec builders take field-id
 * lists, or TradeResponse or BrokerList encodes key/value fields from index 16, after which
 * ProtocolCodec.sendRequest frames the packet from index 0 and returns its length. The connection
 * passed in is shared mutable state: methods overwrite its pageId, read its sessionId and advance
 * its requestCode, and several record the code of each sub-request in requestCodes. Mail requests
 * go through a Mail_Request and use that object's own page, session and counter. Most send methods
 * return 0 whatever happened.
 */
package obnonia.qlmobile.net;

import android.os.Build;
import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

import obnonia.qlmobile.data.BrokerList;
import obnonia.qlmobile.data.MailModels.ByteSlot;
import obnonia.qlmobile.data.MailModels.ServiceConfig;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;

/**
 * Holds no state of its own; every method reads and writes only the connection or mail request
 * handed to it, so calls on one connection share its pageId and requestCode.
 */
public class NetRequests {
    public static final String TAG = NetRequests.class.getSimpleName();

    /**
     * Private so the class, which has only static members, cannot be instantiated.
     */
    private NetRequests() {
    }

    /**
     * Sends one packet holding two sub-requests for the same symbol: a named request whose field
     * list depends on conn.app.hkRights, then the alternate stock request with argument 15 and
     * fields 1 to 4. The counter is bumped once before either sub-request, so with requestCode at
     * 40 on entry the sub-requests carry 41 and 42 and the counter ends at 43.
     */
    public static int sendRequest10(global_net_class conn, int marketType, String code) {
        int nLen;
        byte[] sendData = new byte[9000];
        byte[] packBase = new byte[]{11, 12, 19, 20};
        conn.requestCode++;
        byte[] highMapPrice;
        // With hkRights equal to 2 the list gains 76 and 79, giving 29 entries instead of 27; the
        // two branches are otherwise the same.
        if (conn.app.hkRights == 2) {
            Logger.debugWithTag(TAG, "Request10--->m_hkrights==2");
            highMapPrice = new byte[]{9, 10, 23, 42, 43, 44, 5, 17, 6, 7, 16, 25, 2, 3, 4, 8, 15, 26, 24, 27, 28, 78, 76, 79, 84, 85, 46, 47, 1};
            // requestCodes[0] is stored before the post-increment inside the call, so it equals
            // the code the named sub-request carries.
            conn.requestCodes[0] = conn.requestCode;
            nLen = ProtocolCodec.buildNamedRequest(conn.sessionId, conn.requestCode++, conn.pageId, marketType, code, packBase.length, packBase, highMapPrice.length, highMapPrice, sendData, 0);
        } else {
            Logger.debugWithTag(TAG, "Request10--->m_hkrights!=2");
            highMapPrice = new byte[]{9, 10, 23, 42, 43, 44, 5, 17, 6, 7, 16, 25, 2, 3, 4, 8, 15, 26, 24, 27, 28, 78, 84, 85, 46, 47, 1};
            conn.requestCodes[0] = conn.requestCode;
            nLen = ProtocolCodec.buildNamedRequest(conn.sessionId, conn.requestCode++, conn.pageId, marketType, code, packBase.length, packBase, highMapPrice.length, highMapPrice, sendData, 0);
        }
        byte[] fixMapBs1 = new byte[]{1, 2, 3, 4};
        // requestCodes[3] likewise keeps the code of the appended alternate request.
        conn.requestCodes[3] = conn.requestCode;
        // The second builder writes at offset nLen and its length is added, so nLen ends as the
        // total of both sub-requests, which sendData receives from offset 0.
        nLen += ProtocolCodec.buildStockRequestAlt(conn.sessionId, conn.requestCode++, conn.pageId, marketType, code, 15, fixMapBs1.length, fixMapBs1, sendData, nLen);
        conn.sendData(sendData, 0, nLen);
        return 0;
    }

    /**
     * Sends a tick request on page 18 with the app-wide fixFields and pushFields lists. Unlike the
     * postfix variants below, it advances requestCode first and then sends the advanced value, so
     * with 40 on entry the packet carries 41 and the counter stays at 41.
     */
    public static int sendStatusQuery(global_net_class conn, int marketMask, int startIndex, int pad, int count, int pivot) {
        byte[] data = new byte[9000];
        // Both lists come from conn.app and are passed with their lengths; the status list goes
        // before the price list.
        byte[] priceFields = conn.app.pushFields;
        byte[] statusFields = conn.app.fixFields;
        // pageId is overwritten on the shared connection. Requests that read conn.pageId without
        // setting it, such as sendFlagUpdate, therefore carry 18 until another method changes it.
        conn.pageId = 18;
        conn.requestCode++;
        int len = ProtocolCodec.buildTickRequest(conn.sessionId, conn.requestCode, conn.pageId, marketMask, startIndex, pad, count, pivot, statusFields.length, statusFields, priceFields.length, priceFields, data, 0);
        Logger.warnWithTag("qlmobile", "send...[145, 17]");
        conn.sendData(data, 0, len);
        return 0;
    }

    /**
     * Sends a stock-info request on page 19 for one symbol with a fixed 27-entry field list. Like
     * sendStatusQuery, it pre-increments the counter and sends the advanced value. headerInfo and
     * the paging arguments pass to the builder unchanged.
     */
    public static int sendPriceQuery(global_net_class conn, String symbol, int marketId, int startIndex, int pad, int count, String headerInfo) {
        byte[] data = new byte[9000];
        byte[] fields = new byte[]{19, 20, 11, 9, 10, 12, 30, 11, 5, 1, 17, 19, 7, 6, 14, 15, 23, 16, 40, 24, 25, 26, 18, 75, 72, 73, 31};
        conn.pageId = 19;
        conn.requestCode++;
        int len = ProtocolCodec.buildStockInfoRequest(conn.sessionId, conn.requestCode, conn.pageId, symbol, marketId, startIndex, pad, count, headerInfo, fields.length, fields, data, 0);
        conn.sendData(data, 0, len);
        return 0;
    }

    public static int sendDefaultStatusQuery(global_net_class conn, int marketMask, int startIndex, int pad, int count, int pivot) {
        // Shortcut for sendStatusQueryWithType with page 17.
        return sendStatusQueryWithType(conn, marketMask, startIndex, pad, count, pivot, 17);
    }

    /**
     * Same tick request as sendStatusQuery but on the caller's page and with a postfix increment:
     * the packet carries the counter's value on entry, and the counter ends one higher.
     */
    public static int sendStatusQueryWithType(global_net_class conn, int marketMask, int startIndex, int pad, int count, int pivot, int subPageId) {
        byte[] data = new byte[9000];
        byte[] priceFields = conn.app.pushFields;
        byte[] statusFields = conn.app.fixFields;
        conn.pageId = subPageId;
        int len = ProtocolCodec.buildTickRequest(conn.sessionId, conn.requestCode++, conn.pageId, marketMask, startIndex, pad, count, pivot, statusFields.length, statusFields, priceFields.length, priceFields, data, 0);
        Logger.warnWithTag("qlmobile", "send...[145, 17]");
        conn.sendData(data, 0, len);
        return 0;
    }

    /**
     * Tick request fixed to page 100, with the same postfix increment as sendStatusQueryWithType.
     */
    public static int sendStatusQueryMode100(global_net_class conn, int marketMask, int startIndex, int pad, int count, int pivot, boolean flag) {
        byte[] data = new byte[9000];
        byte[] priceFields = conn.app.pushFields;
        byte[] statusFields = conn.app.fixFields;
        conn.pageId = 100;
        int len = ProtocolCodec.buildTickRequest(conn.sessionId, conn.requestCode++, conn.pageId, marketMask, startIndex, pad, count, pivot, statusFields.length, statusFields, priceFields.length, priceFields, data, 0);
        Logger.warnWithTag("qlmobile", "send...[145, 17]");
        conn.sendData(data, 0, len);
        return 0;
    }

    /**
     * Builds one packet of three sub-requests for a symbol: a named request with two field lists,
     * a stock request whose list depends on depth and period, and the alternate request with
     * argument 15 and fields 1 to 4. depth becomes the page id, and depth 101 enlarges the lists.
     * The codes of the three parts go to requestCodes[0], [1] and [3].
     */
    public static int sendTrendRequest(global_net_class conn, int marketId, String symbol, int period, int depth) {
        byte[] data = new byte[9000];
        conn.pageId = depth;
        // Both arrays are 128 bytes, more than any branch fills; only the leading entries counted
        // by nHighSize and nFixSize are handed on with them.
        byte[] fixList = new byte[128];
        byte[] highList = new byte[128];
        fixList[0] = 9;
        fixList[1] = 10;
        fixList[2] = 5;
        fixList[3] = 17;
        fixList[4] = 2;
        fixList[5] = 7;
        fixList[6] = 6;
        fixList[7] = 3;
        fixList[8] = 4;
        fixList[9] = 18;
        fixList[10] = 21;
        fixList[11] = 14;
        fixList[12] = 31;
        fixList[13] = 70;
        fixList[14] = 71;
        fixList[15] = 15;
        fixList[16] = 40;
        fixList[17] = 75;
        fixList[18] = 62;
        fixList[19] = 74;
        fixList[20] = 8;
        fixList[21] = 87;
        fixList[22] = 16;
        fixList[23] = 88;
        fixList[24] = 83;
        fixList[25] = 80;
        fixList[26] = 41;
        fixList[27] = 42;
        fixList[28] = 43;
        fixList[29] = 44;
        fixList[30] = 47;
        fixList[31] = 84;
        fixList[32] = 85;
        fixList[33] = 27;
        fixList[34] = -96;
        fixList[35] = -95;
        fixList[36] = -94;
        fixList[37] = -93;
        fixList[38] = 64;
        fixList[39] = 63;
        // nHighSize counts the entries filled in fixList and nFixSize those in highList. The
        // builder call pairs nFixSize with highList and nHighSize with fixList, so the counts
        // match their arrays.
        int nHighSize = 40;
        highList[0] = 12;
        highList[1] = 11;
        highList[2] = 1;
        highList[3] = 19;
        int nFixSize = 5;
        highList[4] = 20;
        // For depth 101 with period 1, entries 77 and 108 are appended to make 42, and highList
        // grows from 5 to 7 with 99 and 100. Any other period on depth 101 puts 102 before those
        // two, making 43. Other depths keep 40 and 5.
        if (depth == 101 && period == 1) {
            nHighSize = 42;
            fixList[40] = 77;
            fixList[41] = 108;
            nFixSize = 7;
            highList[5] = 99;
            highList[6] = 100;
        } else if (depth == 101) {
            nHighSize = 43;
            fixList[40] = 102;
            fixList[41] = 77;
            fixList[42] = 108;
            nFixSize = 7;
            highList[5] = 99;
            highList[6] = 100;
        }
        conn.requestCodes[0] = conn.requestCode;
        int len = ProtocolCodec.buildNamedRequest(conn.sessionId, conn.requestCode++, conn.pageId, marketId, symbol, nFixSize, highList, nHighSize, fixList, data, 0);
        // fixList is then replaced by a fresh array for the second sub-request. The four cases are
        // depth 101 with period 1, depth 101 otherwise, period 1 at another depth, and everything
        // else; every list starts with 1, 2, 9, 10, 5.
        if (depth == 101 && period == 1) {
            fixList = new byte[]{1, 2, 9, 10, 5, 14, 15, 19, 21};
            Logger.errorWithTag(TAG, "RequestTrendData_33_1");
        } else if (depth == 101) {
            fixList = new byte[]{1, 2, 9, 10, 5, 16, 17, 18, 14, 15};
            Logger.errorWithTag(TAG, "RequestTrendData_33_2");
        } else if (period == 1) {
            fixList = new byte[]{1, 2, 9, 10, 5, 22, 23, 24, 21};
            Logger.errorWithTag(TAG, "RequestTrendData_33_3");
        } else {
            fixList = new byte[]{1, 2, 9, 10, 5, 22, 23, 24};
            Logger.errorWithTag(TAG, "RequestTrendData_33_4");
        }
        conn.requestCodes[1] = conn.requestCode;
        // The stock request is appended at offset len with argument 0, and its length is added to
        // len.
        len += ProtocolCodec.buildStockRequest(conn.sessionId, conn.requestCode++, conn.pageId, marketId, symbol, 0, fixList.length, fixList, data, len);
        byte[] fixMapBs1 = new byte[]{1, 2, 3, 4};
        conn.requestCodes[3] = conn.requestCode;
        len += ProtocolCodec.buildStockRequestAlt(conn.sessionId, conn.requestCode++, conn.pageId, marketId, symbol, 15, fixMapBs1.length, fixMapBs1, data, len);
        Logger.warnWithTag("qlmobile", "send...[145, 33_14]");
        conn.sendData(data, 0, len);
        return 0;
    }

    /**
     * Sends a single flags request on page 12. The builder receives flags before flag, the reverse
     * of this method's parameter order, followed by arg.
     */
    public static int sendByteCommand(global_net_class conn, byte flag, byte flags, byte arg) {
        byte[] data = new byte[9000];
        conn.pageId = 12;
        int len = ProtocolCodec.buildFlagsRequest(conn.sessionId, conn.requestCode++, conn.pageId, flags, flag, arg, data, 0);
        Logger.warnWithTag("qlmobile", "send...[145, 4]");
        conn.sendData(data, 0, len);
        return 0;
    }

    /**
     * Sends a named request followed by a buildKLineRequest sub-request for the same symbol, with
     * detailType as the page id. The second part gets fixed arguments 1 and 0 around subMarket,
     * then startRow and rowCount, and its code is recorded in requestCodes[2].
     */
    public static int sendKLineRequest(global_net_class conn, int head, String rawSymbol, int marketId, int subMarket, int startRow, int rowCount, int detailType, int mode) {
        byte[] data = new byte[9000];
        conn.pageId = detailType;
        byte[] fixList = new byte[]{9, 10, 5, 17, 7, 6, 3, 4, 21, 8};
        byte[] highList = new byte[]{12, 1, 2, 11, 19, 80, 82, 81, 20};
        conn.requestCodes[0] = conn.requestCode;
        int len = ProtocolCodec.buildNamedRequest(conn.sessionId, conn.requestCode++, conn.pageId, head, rawSymbol, highList.length, highList, fixList.length, fixList, data, 0);
        // highList is reused for the second field list. detailType 102 gets a 9-entry list.
        // Otherwise mode 257 gets the 12-entry list ending in 30, and any other mode gets the same
        // list without it, 11 entries.
        if (detailType == 102) {
            highList = new byte[]{11, 12, 13, 14, 15, 20, 24, 23, 22};
        } else if (mode != 257) {
            highList = new byte[]{11, 12, 13, 14, 15, 17, 6, 16, 17, 28, 29};
        } else {
            highList = new byte[]{11, 12, 13, 14, 15, 17, 6, 16, 17, 28, 29, 30};
        }
        conn.requestCodes[2] = conn.requestCode;
        len += ProtocolCodec.buildKLineRequest(conn.sessionId, conn.requestCode++, conn.pageId, head, rawSymbol, 1, subMarket, 0, startRow, rowCount, highList.length, highList, data, len);
        Logger.warnWithTag("qlmobile", "send...[145, 31]");
        conn.sendData(data, 0, len);
        return 0;
    }

    /**
     * Sends a named request on page 14 followed by the alternate stock request, whose argument is
     * periodCode and whose fields are 1 to 4. Their codes go to requestCodes[0] and [3].
     */
    public static int sendHistoryQuery(global_net_class conn, int marketId, String symbol, int periodCode) {
        byte[] data = new byte[9000];
        conn.pageId = 14;
        byte[] infoFormats = new byte[]{5, 17, 2, 7, 6, 3, 4, 74, 75, 21};
        byte[] infoFormatsHigh = new byte[]{9, 10, 12, 1, 11, 19};
        conn.requestCodes[0] = conn.requestCode;
        int len = ProtocolCodec.buildNamedRequest(conn.sessionId, conn.requestCode++, conn.pageId, marketId, symbol, infoFormatsHigh.length, infoFormatsHigh, infoFormats.length, infoFormats, data, 0);
        byte[] fixMapBs1 = new byte[]{1, 2, 3, 4};
        conn.requestCodes[3] = conn.requestCode;
        len += ProtocolCodec.buildStockRequestAlt(conn.sessionId, conn.requestCode++, conn.pageId, marketId, symbol, periodCode, fixMapBs1.length, fixMapBs1, data, len);
        Logger.warnWithTag("qlmobile", "send...[145, 14]");
        conn.sendData(data, 0, len);
        return 0;
    }

    /**
     * Same two-part layout as sendHistoryQuery but on page 103 with a different 7-entry info list;
     * both log the same text.
     */
    public static int sendExtendedHistoryQuery(global_net_class conn, int marketId, String symbol, int periodCode) {
        byte[] data = new byte[9000];
        conn.pageId = 103;
        byte[] infoFormats = new byte[]{5, 23, 95, 96, 97, 98, 110};
        byte[] infoFormatsHigh = new byte[]{9, 10, 12, 1, 11, 19};
        conn.requestCodes[0] = conn.requestCode;
        int len = ProtocolCodec.buildNamedRequest(conn.sessionId, conn.requestCode++, conn.pageId, marketId, symbol, infoFormatsHigh.length, infoFormatsHigh, infoFormats.length, infoFormats, data, 0);
        byte[] fixMapBs1 = new byte[]{1, 2, 3, 4};
        conn.requestCodes[3] = conn.requestCode;
        len += ProtocolCodec.buildStockRequestAlt(conn.sessionId, conn.requestCode++, conn.pageId, marketId, symbol, periodCode, fixMapBs1.length, fixMapBs1, data, len);
        Logger.warnWithTag("qlmobile", "send...[145, 14]");
        conn.sendData(data, 0, len);
        return 0;
    }

    /**
     * Sends a single string request on page 11 carrying param.
     */
    public static int sendAccountQuery(global_net_class conn, String param) {
        byte[] data = new byte[9000];
        conn.pageId = 11;
        int len = ProtocolCodec.buildStringRequest(conn.sessionId, conn.requestCode++, conn.pageId, param, data, 0);
        Logger.warnWithTag("qlmobile", "send...[145, 11]");
        conn.sendData(data, 0, len);
        return 0;
    }

    /**
     * Encodes the symbol and two slots as key/value fields, plus a byte list under key 0, and
     * frames them as type 145, sub-type 96 on page 96. encode writes from offset 16 with the
     * buffer length minus 16 as its limit. sendRequest is then told the length is dataLen + 16 and
     * returns the packet size.
     */
    public static int sendSymbolSettings(global_net_class conn, String symbol, int slot1, int slot2) {
        byte[] data = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(71, symbol);
        response.put(28, slot1);
        response.put(29, slot2);
        response.put(0, new byte[]{20, 21, 22, 23, 26});
        conn.pageId = 96;
        int dataLen = response.encode(0, 1, data, 16, data.length - 16);
        int packetBytes = dataLen;
        // If encode returns a negative value, no header is written and that value reaches sendData
        // as the length; the method still returns 0.
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(145, 96, conn.pageId, conn.sessionId, conn.requestCode++, data, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[145, 96]");
        conn.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Type 145, sub-type 81 on page 81. Key 28 is always sent as 0 and the caller's slot goes
     * under 29, whereas sendSymbolSettings puts caller values in both.
     */
    public static int sendOptionsUpdate(global_net_class conn, int targetId, String name, int slot) {
        byte[] data = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(26, targetId);
        response.put(27, name);
        response.put(28, 0);
        response.put(29, slot);
        response.put(0, new byte[]{20, 21, 22, 23});
        conn.pageId = 81;
        int dataLen = response.encode(0, 1, data, 16, data.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(145, 81, conn.pageId, conn.sessionId, conn.requestCode++, data, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[145, 81]");
        conn.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Type 145, sub-type 82 on page 82, carrying only the long timestamp under key 22.
     */
    public static int sendTimestampRequest(global_net_class conn, long timestamp) {
        byte[] data = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(22, timestamp);
        conn.pageId = 82;
        int dataLen = response.encode(0, 1, data, 16, data.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(145, 82, conn.pageId, conn.sessionId, conn.requestCode++, data, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[145, 82]");
        conn.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Encodes the full login set from buildLoginData and frames it as type 144, sub-type 20. Like
     * the login and certification requests below, it writes 0 for page, session and request code,
     * passes 1 as the last sendRequest argument, and leaves connection.requestCode untouched.
     */
    public static int sendRegisterRequest(global_net_class connection, ServiceConfig loginData, String phone, String password) {
        byte[] data = new byte[1024];
        int response = buildLoginData(loginData, phone, password).encode(0, 1, data, 16, data.length - 16);
        int packetBytes = response;
        if (response >= 0) {
            packetBytes = ProtocolCodec.sendRequest(144, 20, 0, 0, 0, data, 0, response + 16, 1);
        }
        Logger.warnWithTag("qlmobile", "send...[144, 20]");
        connection.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Same as sendRegisterRequest but with an empty password under key 23 and sub-type 21.
     */
    public static int sendPasswordResetRequest(global_net_class connection, ServiceConfig loginData, String phone) {
        byte[] data = new byte[1024];
        int response = buildLoginData(loginData, phone, "").encode(0, 1, data, 16, data.length - 16);
        int packetBytes = response;
        if (response >= 0) {
            packetBytes = ProtocolCodec.sendRequest(144, 21, 0, 0, 0, data, 0, response + 16, 1);
        }
        Logger.warnWithTag("qlmobile", "send...[144, 21]");
        connection.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Builds the login packet, sub-type 0, into the caller's buffer without sending it. Returns
     * the framed length, or the negative encode result unframed. Encoding starts at index 16 and
     * framing at index 0 of targetBuffer, with targetBuffer.length - 16 as the encode limit.
     */
    public static int sendUserLoginPacket(byte[] targetBuffer, int offset, ServiceConfig loginData, String phone, String password) {
        Logger.infoWithTag("qlmobile", "RequestLogin--->getLoginData --- user: " + phone);
        int requestResult = buildLoginData(loginData, phone, password).encode(0, 1, targetBuffer, 16, targetBuffer.length - 16);
        return requestResult >= 0 ? ProtocolCodec.sendRequest(144, 0, 0, 0, 0, targetBuffer, 0, requestResult + 16, 1) : requestResult;
    }

    /**
     * Collects the login fields into a TradeResponse for the callers above to encode:
     * connectTimeout and port packed under 42, host, device model and release, path, phone,
     * retries, interval, password, device token and mode. It only builds and logs; nothing is
     * sent.
     */
    public static TradeResponse buildLoginData(ServiceConfig loginData, String phone, String password) {
        TradeResponse response = new TradeResponse();
        // Example: connectTimeout 3 and port 5 pack to 3 << 16 | 5 = 196613.
        int encodedType = packIds(loginData.connectTimeout, loginData.port);
        response.put(42, encodedType);
        response.put(20, loginData.host);
        // Device text is the model name, a colon, then the Android release string.
        response.put(21, Build.MODEL + ":" + Build.VERSION.RELEASE);
        response.put(47, loginData.path);
        response.put(33, phone);
        response.put(51, loginData.retries);
        response.put(68, loginData.interval);
        response.put(23, password);
        response.put(67, loginData.deviceToken);
        Logger.errorWithTag("deviceToken", "login:" + loginData.deviceToken);
        response.put(69, loginData.mode);
        Logger.debugWithTag("qlmobile", "mtype: " + encodedType + ", product: " + loginData.port + ", platform: " + loginData.connectTimeout);
        Logger.debugWithTag("qlmobile", "logindata.deviceid: " + loginData.path);
        Logger.debugWithTag("qlmobile", "logindata.qsdm: " + loginData.retries);
        Logger.debugWithTag("qlmobile", "logindata.yybdm: " + loginData.interval);
        Logger.debugWithTag("qlmobile", "logindata.version: " + loginData.host);
        Logger.debugWithTag("qlmobile", "logindata.phone: " + phone);
        return response;
    }

    /** Packs two ids into one int: the first in the high 16 bits, the second in the low bits. */
    public static int packIds(int id1, int id2) {
        // Shift binds tighter than |, so this is (id1 << 16) | id2. id2 is not masked, so a value
        // of 65536 or more, or a negative one, spills into the high half; for example, id2 = -1
        // yields -1 whatever id1 is.
        return id1 << 16 | id2;
    }

    /**
     * Sends sub-type 1 with two strings under keys 20 and 33, the keys buildLoginData uses for
     * host and phone. It overwrites dataLen with the framed length only when encoding succeeded.
     */
    public static int sendUserLogin(global_net_class connection, String param1, String param2) {
        byte[] sendData = new byte[1024];
        TradeResponse response = new TradeResponse();
        response.put(20, param1);
        response.put(33, param2);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(144, 1, 0, 0, 0, sendData, 0, dataLen + 16, 1);
        }
        Logger.warnWithTag("qlmobile", "send...[144, 1]");
        connection.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Same layout as sendUserLogin, with sub-type 2.
     */
    public static int sendUserLogout(global_net_class conn, String param1, String param2) {
        byte[] sendData = new byte[1024];
        TradeResponse response = new TradeResponse();
        response.put(20, param1);
        response.put(33, param2);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(144, 2, 0, 0, 0, sendData, 0, dataLen + 16, 1);
        }
        Logger.warnWithTag("qlmobile", "send...[144, 2]");
        conn.sendData(sendData, 0, packetBytes);
        return 0;
    }

    /**
     * Copies each slot's high and first values into new ByteSlot objects, then sends a stock-code
     * request on page 21 with fixed field lists; the caller's slot objects are not passed on. An
     * empty list produces a request for zero codes.
     */
    public static int sendStockList(global_net_class conn, ArrayList<ByteSlot> codes) {
        byte[] bArr = new byte[9000];
        int codeCount = codes.size();
        ByteSlot[] infos = new ByteSlot[codeCount];
        for (int i = 0; i < codeCount; i++) {
            infos[i] = new ByteSlot();
            infos[i].high = codes.get(i).high;
            infos[i].first = codes.get(i).first;
        }
        byte[] fixInfos = new byte[]{9, 10, 5, 17, 19, 31};
        byte[] highInfos = new byte[]{12, 11, 1};
        conn.pageId = 21;
        int dataLen = ProtocolCodec.buildStockCodeRequest(conn.sessionId, conn.requestCode++, conn.pageId, infos, codeCount, highInfos.length, highInfos, fixInfos.length, fixInfos, bArr, 0);
        Logger.warnWithTag("qlmobile", "send...[145, 12]");
        conn.sendData(bArr, 0, dataLen);
        return 0;
    }

    /**
     * Sends a compact stock-code request on page 36 with an 11-entry field list. codeCount is
     * passed as given, separately from codes.length.
     */
    public static int sendStockQuery(global_net_class conn, ByteSlot[] codes, int codeCount) {
        byte[] data = new byte[9000];
        byte[] fixList = new byte[]{9, 10, 12, 11, 1, 5, 72, 73, 19, 30, 76};
        conn.pageId = 36;
        int dataLen = ProtocolCodec.buildStockCodeRequestCompact(conn.sessionId, conn.requestCode++, conn.pageId, codes, codeCount, fixList.length, fixList, data, 0);
        Logger.warnWithTag("qlmobile", "开始查询[145, 36]");
        conn.sendData(data, 0, dataLen);
        return 0;
    }

    /**
     * Same as sendStockQuery but on page 11, without the trailing field 76.
     */
    public static int sendStockUpdate(global_net_class conn, ByteSlot[] codes, int codeCount) {
        byte[] data = new byte[9000];
        byte[] fixList = new byte[]{9, 10, 12, 11, 1, 5, 72, 73, 19, 30};
        conn.pageId = 11;
        int dataLen = ProtocolCodec.buildStockCodeRequestCompact(conn.sessionId, conn.requestCode++, conn.pageId, codes, codeCount, fixList.length, fixList, data, 0);
        Logger.warnWithTag("qlmobile", "send...[145, 36]");
        conn.sendData(data, 0, dataLen);
        return 0;
    }

    /**
     * Converts each MarketData into a slot, with marketType as high and marketCode as first, and
     * sends a stock-code list request on the connection's current page, since pageId is not set
     * here.
     */
    public static int sendStockListFromRecords(global_net_class connection, ArrayList<MarketData> records) {
        byte[] data = new byte[512];
        int recordCount = records.size();
        ByteSlot[] slots = new ByteSlot[recordCount];
        for (int i = 0; i < recordCount; i++) {
            slots[i] = new ByteSlot();
            slots[i].high = records.get(i).marketType;
            slots[i].first = records.get(i).marketCode;
        }
        connection.sendData(data, 0, ProtocolCodec.buildStockCodeListRequest(connection.sessionId, connection.requestCode++, connection.pageId, slots, recordCount, data, 0));
        return 0;
    }

    /**
     * Uploads the stock list in batches of up to 500 codes, one packet per batch, passing the
     * builder the batch total and the batch index. Returns -1 without sending when the connection
     * has no handler, otherwise 0.
     */
    public static int uploadMyStock(global_net_class conn, String param1, String param2, int param3, int param4, ArrayList<ByteSlot> codes) {
        if (conn.getHandler() == null) {
            return -1;
        }
        byte[] sendData = new byte[9000];
        // param4 goes in the high 16 bits and param3 in the low bits.
        int packetCount = packIds(param4, param3);
        int totalStocks = codes.size();
        // stocks are uploaded in batches of at most 500
        int batches = totalStocks / 500;
        // Example: 1234 codes give 1234 / 500 = 2 full batches with 234 left over, so 3 batches.
        if (totalStocks % 500 > 0) {
            batches++;
        }
        // An empty list still makes one batch, so one packet with zero codes is sent.
        if (totalStocks == 0) {
            batches = 1;
        }
        for (int i = 0; i < batches; i++) {
            int batchNum = 500;
            // Only a batch reaching past the end is shortened to the remainder. With 1234 codes,
            // batch index 2 needs 1500 > 1234, so it takes 234 codes starting at code 1000.
            if ((i + 1) * 500 > totalStocks) {
                batchNum = totalStocks % 500;
            }
            ByteSlot[] slots = new ByteSlot[batchNum];
            int j = 0;
            while (j < batchNum) {
                slots[j] = new ByteSlot();
                slots[j].high = codes.get((i * 500) + j).high;
                slots[j].first = codes.get((i * 500) + j).first;
                j++;
            }
            Logger.infoWithTag("qlmobile", "UploadMyStock --- num: " + batchNum);
            // The one 9000-byte buffer serves every batch and is cleared before each build.
            ValueUtils.clear(sendData);
            int dataLen = ProtocolCodec.buildMyStockRequest(conn.sessionId, conn.requestCode++, conn.pageId, 0, 1, param1, param2, packetCount, slots, batchNum, sendData, 0, batches, i);
            Logger.warnWithTag("qlmobile", "send...[145, 51]");
            conn.sendData(sendData, 0, dataLen);
        }
        return 0;
    }

    /**
     * Sends one stock sync packet carrying the long param1, two strings and param5 packed above
     * param4, with the same fixed 0 and 1 arguments as uploadMyStock.
     */
    public static int sendMyStockSync(global_net_class conn, long param1, String param2, String param3, int param4, int param5) {
        byte[] sendData = new byte[9000];
        int packetCount = packIds(param5, param4);
        int dataLen = ProtocolCodec.buildMyStockTimestampRequest(conn.sessionId, conn.requestCode++, conn.pageId, 0, 1, param1, param2, param3, packetCount, sendData, 0);
        Logger.warnWithTag("qlmobile", "send...[145, 52]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Type 145, sub-type 85, with an int under 31 and text under 36. Page and session come from
     * the connection, and pageId is not changed.
     */
    public static int sendFlagUpdate(global_net_class conn, int flagValue, String description) {
        byte[] data = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(31, flagValue);
        response.put(36, description);
        int dataLen = response.encode(0, 1, data, 16, data.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(145, 85, conn.pageId, conn.sessionId, conn.requestCode++, data, 0, dataLen + 16, 0);
        }
        conn.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Uses the BrokerList encoder, whose encode takes only buffer, offset and limit, and frames
     * the result as type 145, sub-type 53. Unlike most senders here, it returns the packet length,
     * or the negative encode result when encoding failed; sendData receives that same value.
     */
    public static int sendTradeRecordRequest(global_net_class conn, ServiceConfig config, String startDate, int arg1, int arg2, int arg3, String endDate) {
        Logger.debugWithTag("qlmobile", "Request53--->actionType = " + arg1 + ", user = " + startDate + ", date = " + arg2 + " " + arg3 + ", code = " + endDate + ", version = " + config.host + ", platform = " + config.connectTimeout + ", product = " + config.port + ", qsdm = " + config.qsdm);
        byte[] sendData = new byte[9000];
        BrokerList response = new BrokerList();
        response.put(1, arg1);
        response.put(2, startDate);
        // Key 3 takes arg2 and arg3 together in one put.
        response.put(3, arg2, arg3);
        response.put(4, endDate);
        response.put(6, config.host);
        response.put(7, config.connectTimeout);
        response.put(8, config.port);
        // qsdm is turned into text here, whereas sendSettingsUpload and sendSettingsSave put it
        // under key 24 unconverted.
        response.put(9, String.valueOf(config.qsdm));
        int dataLen = response.encode(sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(145, 53, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        conn.sendData(sendData, 0, dataLen);
        return dataLen;
    }

    /**
     * Type 145, sub-type 87, with a byte list under key 0, the id under 32 and text under 36.
     */
    public static int sendRemoveRequest(global_net_class conn, int id, String description) {
        byte[] data = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(0, new byte[]{20, 21, 23, 24});
        response.put(32, id);
        response.put(36, description);
        int dataLen = response.encode(0, 1, data, 16, data.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(145, 87, conn.pageId, conn.sessionId, conn.requestCode++, data, 0, dataLen + 16, 0);
        }
        conn.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Type 145, sub-type 86. Shares keys 32 and 36 with sendRemoveRequest, adds 28, 29 and 39, and
     * sends a five-entry byte list under 0.
     */
    public static int sendQueryWithId(global_net_class conn, int id1, int id2, int id3, String description, int subId) {
        byte[] data = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(0, new byte[]{20, 21, 36, 23, 37});
        response.put(32, id1);
        response.put(28, id2);
        response.put(29, id3);
        response.put(36, description);
        response.put(39, subId);
        int dataLen = response.encode(0, 1, data, 16, data.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(145, 86, conn.pageId, conn.sessionId, conn.requestCode++, data, 0, dataLen + 16, 0);
        }
        conn.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Type 145, sub-type 94. param2 goes under key 22 and param3 under 21, the reverse of the
     * parameter order, and the device model and release under 23. param5 and param6 use
     * putRawString rather than put.
     */
    public static int sendMessageRequest(global_net_class conn, String param1, int param2, int param3, String param4, String param5, String param6) {
        byte[] data = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(20, param1);
        response.put(23, Build.MODEL + ":" + Build.VERSION.RELEASE);
        response.put(21, param3);
        response.put(22, param2);
        response.put(24, param4);
        response.putRawString(25, param5);
        response.putRawString(26, param6);
        int dataLen = response.encode(0, 1, data, 16, data.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(145, 94, conn.pageId, conn.sessionId, conn.requestCode++, data, 0, dataLen + 16, 0);
        }
        conn.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Sends count records starting at startIndex as a stock-code request on page 21 with the
     * app-wide field lists. count is first capped at records.size(), so 25 becomes 10 for a
     * 10-record list.
     */
    public static int sendStockSublist(global_net_class connection, ArrayList<MarketData> records, int startIndex, int count) {
        byte[] data = new byte[9000];
        if (count > records.size()) {
            count = records.size();
        }
        ByteSlot[] slots = new ByteSlot[count];
        for (int i = 0; i < count; i++) {
            slots[i] = new ByteSlot();
            slots[i].high = records.get(startIndex + i).marketType;
            slots[i].first = records.get(startIndex + i).marketCode;
        }
        byte[] priceFields = connection.app.pushFields;
        byte[] statusFields = connection.app.fixFields;
        connection.pageId = 21;
        // The status list is passed as the first field list and the price list as the second, in
        // the same order as sendStatusQuery.
        connection.sendData(data, 0, ProtocolCodec.buildStockCodeRequest(connection.sessionId, connection.requestCode++, connection.pageId, slots, count, statusFields.length, statusFields, priceFields.length, priceFields, data, 0));
        return 0;
    }

    /**
     * Frames an empty TradeResponse as type 144, sub-type 40, using the connection's page, session
     * and counter.
     */
    public static int sendDefaultRequest(global_net_class conn) {
        byte[] data = new byte[9000];
        int dataLen = new TradeResponse().encode(0, 1, data, 16, data.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(144, 40, conn.pageId, conn.sessionId, conn.requestCode++, data, 0, dataLen + 16, 0);
        }
        conn.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Type 144, sub-type 41, with the id under key 22.
     */
    public static int sendIdRequest(global_net_class conn, int id) {
        byte[] data = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(22, id);
        int dataLen = response.encode(0, 1, data, 16, data.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(144, 41, conn.pageId, conn.sessionId, conn.requestCode++, data, 0, dataLen + 16, 0);
        }
        conn.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Type 144, sub-type 42, with the ids under keys 22 and 25.
     */
    public static int sendPairRequest(global_net_class conn, int id1, int id2) {
        byte[] data = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(22, id1);
        response.put(25, id2);
        int dataLen = response.encode(0, 1, data, 16, data.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(144, 42, conn.pageId, conn.sessionId, conn.requestCode++, data, 0, dataLen + 16, 0);
        }
        conn.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Marks the mail request as loading and stamps the current time before anything is encoded. It
     * then sends type 144, sub-type 100 with user, id, month and the password argument under 44.
     * Page, session and counter come from mailRequest, and a negative encode result reaches
     * sendData unframed.
     */
    public static int sendMailList(Mail_Request mailRequest, String userName, String password, long id, int month) {
        mailRequest.setLastTime(System.currentTimeMillis());
        mailRequest.setLoading(true);
        byte[] sendData = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(23, userName);
        response.put(20, id);
        response.put(27, month);
        response.put(44, password);
        Logger.infoWithTag("qlmobile", "RequestMailList user: " + userName + " id: " + id + " qsdm:" + password);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        mailRequest.sendData(sendData, 0, dataLen >= 0 ? ProtocolCodec.sendRequest(144, 100, mailRequest.pageId, mailRequest.sessionId, mailRequest.requestCode++, sendData, 0, dataLen + 16, 0) : dataLen);
        return 0;
    }

    /**
     * Sub-type 101; like sendMailList without the month, and without touching the loading state or
     * time.
     */
    public static int sendMailDetail(Mail_Request mailRequest, String userName, String password, long id) {
        byte[] sendData = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(23, userName);
        response.put(20, id);
        response.put(44, password);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        mailRequest.sendData(sendData, 0, dataLen >= 0 ? ProtocolCodec.sendRequest(144, 101, mailRequest.pageId, mailRequest.sessionId, mailRequest.requestCode++, sendData, 0, dataLen + 16, 0) : dataLen);
        return 0;
    }

    /**
     * Sub-type 102 in a 1024-byte buffer, with recipient text under key 20, where the list and
     * detail requests put a long id.
     */
    public static int sendMailSend(Mail_Request mailRequest, String userName, String password, String recipient) {
        byte[] sendData = new byte[1024];
        TradeResponse response = new TradeResponse();
        response.put(23, userName);
        response.put(20, recipient);
        response.put(44, password);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        mailRequest.sendData(sendData, 0, dataLen >= 0 ? ProtocolCodec.sendRequest(144, 102, mailRequest.pageId, mailRequest.sessionId, mailRequest.requestCode++, sendData, 0, dataLen + 16, 0) : dataLen);
        return 0;
    }

    /**
     * Sub-type 104, with recipient under 31 and password under 44.
     */
    public static int sendMailDelete(Mail_Request mailRequest, String recipient, String password) {
        byte[] sendData = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(31, recipient);
        response.put(44, password);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        mailRequest.sendData(sendData, 0, dataLen >= 0 ? ProtocolCodec.sendRequest(144, 104, mailRequest.pageId, mailRequest.sessionId, mailRequest.requestCode++, sendData, 0, dataLen + 16, 0) : dataLen);
        return 0;
    }

    /**
     * Serializes the mail into XML and sends it as one or more type 144, sub-type 106 packets.
     * Each block is copied in after 16 reserved bytes and framed by buildCompressiblePacket with
     * the block total and index. Returns -1 without sending when the XML could not be built,
     * otherwise 0.
     */
    public static int sendMailWithXml(Mail_Request mailRequest, String userName, String password, String subject, String body, String recipient, String processId, String format, String goldCode, String dataType, String sequence) {
        // 9000 bytes leaves room for the 16 reserved bytes plus a full 8192-byte block.
        byte[] data = new byte[9000];
        // Arguments are matched by position, not name. userName fills the from element, password
        // the to element, recipient qsid_4x and processId typeid. format, goldCode, dataType and
        // sequence then fill sourcemail, goldcode, producttype and ext1.
        byte[] xmlData = buildMailXml(userName, password, subject, body, recipient, processId, format, goldCode, dataType, sequence);
        if (xmlData == null) {
            return -1;
        }
        int dataLen = xmlData.length;
        // the XML body is split into blocks of 8192 bytes, the most the LZW codec compresses
        int fullBlocks = dataLen / 8192;
        // For example, 10000 bytes of XML give one full 8192-byte block plus a 1808-byte block.
        int partialLen = dataLen % 8192;
        if (partialLen > 0) {
            fullBlocks++;
        }
        if (dataLen == 0) {
            fullBlocks = 1;
        }
        for (int blockIndex = 0; blockIndex < fullBlocks; blockIndex++) {
            // The shared buffer is cleared before each block is copied into it.
            ValueUtils.clear(data);
            // Block index 2, for example, starts at byte 16384 of the XML.
            int offset = 8192 * blockIndex;
            // Every block except the last carries 8192 bytes. The last carries the remainder.
            int blockLen = blockIndex == fullBlocks - 1 ? partialLen : 8192;
            ValueUtils.copyString(data, 16, xmlData, offset, blockLen);
            // The length handed over includes the 16 reserved bytes, and fullBlocks and blockIndex
            // go to the builder with every block.
            int packetBytes = ProtocolCodec.buildCompressiblePacket(144, 106, mailRequest.pageId, mailRequest.sessionId, mailRequest.requestCode++, data, 0, blockLen + 16, 0, fullBlocks, blockIndex);
            Logger.warnWithTag("qlmobile", "send...[144, 106]");
            mailRequest.sendData(data, 0, packetBytes);
        }
        return 0;
    }

    /**
     * Turns the XML text into bytes with the platform default charset, which is UTF-8 on Android,
     * the encoding named when serializing. Returns null, after logging, when serialization failed
     * or produced empty text.
     */
    private static byte[] buildMailXml(String senderId, String recipient, String subject, String body, String qsid, String variant, String sourceMail, String goldCode, String productType, String ext1) {
        String xml = buildMailXmlString(senderId, recipient, subject, body, qsid, variant, sourceMail, goldCode, productType, ext1);
        if (xml == null || xml.length() <= 0) {
            Logger.errorWithTag(TAG, "getRequestFromXML_106--->str==null!");
            return null;
        }
        return xml.getBytes();
    }

    /**
     * Writes a request element with ten children in a fixed order: from, to, title, content,
     * qsid_4x, typeid, sourcemail, goldcode, producttype and ext1. Each child holds one argument
     * in parameter order. Null title, content and the last four become empty elements, while from,
     * to, qsid_4x and typeid are written as given. Any exception is printed and turns into null.
     */
    private static String buildMailXmlString(String senderId, String recipient, String subject, String body, String qsid, String secondQsid, String variant, String extraOne, String extraTwo, String extraThree) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // The declaration started here is cut off again once the document is complete.
            serializer.startDocument("UTF-8", false);
            serializer.startTag("", "request");
            serializer.startTag("", "from");
            serializer.text(senderId);
            serializer.endTag("", "from");
            serializer.startTag("", "to");
            serializer.text(recipient);
            serializer.endTag("", "to");
            serializer.startTag("", "title");
            serializer.text(subject != null ? subject : "");
            serializer.endTag("", "title");
            serializer.startTag("", "content");
            serializer.text(body != null ? body : "");
            serializer.endTag("", "content");
            serializer.startTag("", "qsid_4x");
            serializer.text(qsid);
            serializer.endTag("", "qsid_4x");
            serializer.startTag("", "typeid");
            serializer.text(secondQsid);
            serializer.endTag("", "typeid");
            serializer.startTag("", "sourcemail");
            serializer.text(variant != null ? variant : "");
            serializer.endTag("", "sourcemail");
            serializer.startTag("", "goldcode");
            serializer.text(extraOne != null ? extraOne : "");
            serializer.endTag("", "goldcode");
            serializer.startTag("", "producttype");
            serializer.text(extraTwo != null ? extraTwo : "");
            serializer.endTag("", "producttype");
            serializer.startTag("", "ext1");
            serializer.text(extraThree != null ? extraThree : "");
            serializer.endTag("", "ext1");
            serializer.endTag("", "request");
            serializer.endDocument();
            String str = writer.toString();
            // Everything before the first <request is dropped, so the XML declaration is not sent
            // and the text starts at the root element.
            String str1 = str.substring(str.indexOf("<request"), str.length());
            return str1;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sub-type 107, with param1 under 31 and param2 under 44.
     */
    public static int sendMailMark(Mail_Request mailRequest, String param1, String param2) {
        byte[] sendData = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(31, param1);
        response.put(44, param2);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        mailRequest.sendData(sendData, 0, dataLen >= 0 ? ProtocolCodec.sendRequest(144, 107, mailRequest.pageId, mailRequest.sessionId, mailRequest.requestCode++, sendData, 0, dataLen + 16, 0) : dataLen);
        return 0;
    }

    /**
     * Sub-type 108, with the same two fields as sendMailMark.
     */
    public static int sendMailMove(Mail_Request mailRequest, String param1, String param2) {
        byte[] sendData = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(31, param1);
        response.put(44, param2);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        mailRequest.sendData(sendData, 0, dataLen >= 0 ? ProtocolCodec.sendRequest(144, 108, mailRequest.pageId, mailRequest.sessionId, mailRequest.requestCode++, sendData, 0, dataLen + 16, 0) : dataLen);
        return 0;
    }

    /**
     * Sub-type 109, with the same two fields as sendMailMark.
     */
    public static int sendMailFlag(Mail_Request mailRequest, String param1, String param2) {
        byte[] sendData = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(31, param1);
        response.put(44, param2);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        mailRequest.sendData(sendData, 0, dataLen >= 0 ? ProtocolCodec.sendRequest(144, 109, mailRequest.pageId, mailRequest.sessionId, mailRequest.requestCode++, sendData, 0, dataLen + 16, 0) : dataLen);
        return 0;
    }

    /**
     * Sends eleven strings in a 9000-byte buffer as type 144, sub-type 120. param3, param4 and
     * param7 go through putRawString and the rest through put, with param10 under key 32.
     */
    public static int sendMailBulkSend(Mail_Request mailRequest, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param10, String param11) {
        byte[] sendData = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(24, param1);
        response.put(23, param2);
        response.putRawString(25, param3);
        response.putRawString(26, param4);
        response.put(44, param5);
        response.put(51, param6);
        response.putRawString(54, param7);
        response.put(55, param8);
        response.put(56, param9);
        response.put(32, param10);
        response.put(58, param11);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        mailRequest.sendData(sendData, 0, dataLen >= 0 ? ProtocolCodec.sendRequest(144, 120, mailRequest.pageId, mailRequest.sessionId, mailRequest.requestCode++, sendData, 0, dataLen + 16, 0) : dataLen);
        return 0;
    }

    /**
     * Field for field the same as sendMailBulkSend; only the sub-type differs, 121 instead of 120.
     */
    public static int sendMailBulkSendAlt(Mail_Request mailRequest, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param10, String param11) {
        byte[] sendData = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(24, param1);
        response.put(23, param2);
        response.putRawString(25, param3);
        response.putRawString(26, param4);
        response.put(44, param5);
        response.put(51, param6);
        response.putRawString(54, param7);
        response.put(55, param8);
        response.put(56, param9);
        response.put(32, param10);
        response.put(58, param11);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        mailRequest.sendData(sendData, 0, dataLen >= 0 ? ProtocolCodec.sendRequest(144, 121, mailRequest.pageId, mailRequest.sessionId, mailRequest.requestCode++, sendData, 0, dataLen + 16, 0) : dataLen);
        return 0;
    }

    /**
     * BrokerList-encoded settings as type 144, sub-type 28. param3 goes under 21, param4 under 20,
     * and param1 and param2 under 1 and 2. qsdm, connectTimeout and port from loginData go under
     * 24, 3 and 4.
     */
    public static int sendSettingsUpload(global_net_class conn, ServiceConfig loginData, String param1, String param2, String param3, int param4) {
        byte[] sendData = new byte[9000];
        BrokerList response = new BrokerList();
        response.put(21, param3);
        response.put(20, param4);
        response.put(1, param1);
        response.put(2, param2);
        response.put(24, loginData.qsdm);
        response.put(3, loginData.connectTimeout);
        response.put(4, loginData.port);
        int dataLen = response.encode(sendData, 16, sendData.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(144, 28, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        Logger.errorWithTag(TAG, "UploadSettings--->unreceive = " + param3);
        conn.sendData(sendData, 0, packetBytes);
        return 0;
    }

    /**
     * Same loginData keys as sendSettingsUpload, with param3 under key 5 and no key 20 or 21, sent
     * as sub-type 29.
     */
    public static int sendSettingsSave(global_net_class conn, ServiceConfig loginData, String param1, String param2, String param3) {
        byte[] sendData = new byte[9000];
        BrokerList response = new BrokerList();
        response.put(1, param1);
        response.put(2, param2);
        response.put(24, loginData.qsdm);
        response.put(3, loginData.connectTimeout);
        response.put(4, loginData.port);
        response.put(5, param3);
        int dataLen = response.encode(sendData, 16, sendData.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(144, 29, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        conn.sendData(sendData, 0, packetBytes);
        return 0;
    }

    /**
     * Type 145, sub-type 8, with the message text under key 26 in a 512-byte buffer.
     */
    public static int sendFeedback(global_net_class conn, String message) {
        byte[] data = new byte[512];
        TradeResponse response = new TradeResponse();
        response.put(26, message);
        int dataLen = response.encode(0, 1, data, 16, data.length - 16);
        int packetBytes = dataLen;
        if (dataLen >= 0) {
            packetBytes = ProtocolCodec.sendRequest(145, 8, conn.pageId, conn.sessionId, conn.requestCode++, data, 0, dataLen + 16, 0);
        }
        conn.sendData(data, 0, packetBytes);
        return 0;
    }

    /**
     * Encodes the certification set from buildCertifyData and frames it as type 144, sub-type 5
     * with zero page, session and code; conn.requestCode is not touched.
     */
    public static int sendCertifyRequest5(global_net_class conn, ServiceConfig loginData, String phone, String password) {
        byte[] sendData = new byte[1024];
        Logger.infoWithTag("qlmobile", "Request_Certify_5--->getCertifyData --- user: " + phone);
        int dataLen = buildCertifyData(loginData, phone, password).encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(144, 5, 0, 0, 0, sendData, 0, dataLen + 16, 1);
        }
        Logger.warnWithTag("qlmobile", "send...[144, 5]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Builds, without sending, the same sub-type 7 packet that sendCertifyLogin sends, into the
     * caller's buffer, and returns its length or the negative encode result. param3, param5 and
     * param6 go under 71, 72 and 73, and param4 under 80.
     */
    public static int buildCertifyPacket(byte[] targetBuffer, int offset, ServiceConfig loginData, String param1, String param2, String param3, String param4, int param5, String param6) {
        Logger.infoWithTag("qlmobile", "getLoginData_FromCertify --- user: " + param1);
        TradeResponse response = buildCertifyData(loginData, param1, param2);
        response.put(71, param3);
        response.put(72, param5);
        response.put(73, param6);
        response.put(80, param4);
        Logger.infoWithTag("qlmobile", "getLoginData_FromCertify --- passport: " + param3);
        int result = response.encode(0, 1, targetBuffer, 16, targetBuffer.length - 16);
        return result >= 0 ? ProtocolCodec.sendRequest(144, 7, 0, 0, 0, targetBuffer, 0, 16 + result, 1) : result;
    }

    /**
     * Like buildLoginData, but connectTimeout and port go under separate keys 59 and 60 instead of
     * one packed value under 42, and mode is not included.
     */
    public static TradeResponse buildCertifyData(ServiceConfig loginData, String param1, String param2) {
        TradeResponse response = new TradeResponse();
        response.put(59, loginData.connectTimeout);
        response.put(60, loginData.port);
        response.put(20, loginData.host);
        response.put(21, Build.MODEL + ":" + Build.VERSION.RELEASE);
        response.put(47, loginData.path);
        response.put(33, param1);
        response.put(51, loginData.retries);
        response.put(68, loginData.interval);
        response.put(23, param2);
        response.put(67, loginData.deviceToken);
        Logger.debugWithTag("qlmobile", "product: " + loginData.port + ", platform: " + loginData.connectTimeout);
        Logger.debugWithTag("qlmobile", "logindata.deviceid: " + loginData.path);
        Logger.debugWithTag("qlmobile", "logindata.qsdm: " + loginData.retries);
        Logger.debugWithTag("qlmobile", "logindata.yybdm: " + loginData.interval);
        Logger.debugWithTag("qlmobile", "logindata.version: " + loginData.host);
        Logger.debugWithTag("qlmobile", "logindata.phone: " + param1);
        Logger.debugWithTag("qlmobile", "logindata.deviceToken: " + loginData.deviceToken);
        return response;
    }

    /**
     * Same as sendCertifyRequest5, with sub-type 6.
     */
    public static int sendCertifyRequest6(global_net_class conn, ServiceConfig loginData, String phone, String password) {
        byte[] sendData = new byte[1024];
        Logger.infoWithTag("qlmobile", "Request_Certify_6--->getCertifyData --- user: " + phone);
        int dataLen = buildCertifyData(loginData, phone, password).encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(144, 6, 0, 0, 0, sendData, 0, dataLen + 16, 1);
        }
        Logger.warnWithTag("qlmobile", "send...[144, 6]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Sends the extended certification set as sub-type 7. It sets conn.reconnectFailed to true
     * before handing the packet to sendData, so the flag is already set when sending begins.
     */
    public static int sendCertifyLogin(global_net_class conn, ServiceConfig loginData, String param1, String param2, String param3, String param4, int param5, String param6) {
        byte[] sendData = new byte[1024];
        Logger.infoWithTag("qlmobile", "Request_Certify_7---> user: " + param1);
        TradeResponse response = buildCertifyData(loginData, param1, param2);
        response.put(71, param3);
        response.put(72, param5);
        response.put(73, param6);
        response.put(80, param4);
        Logger.infoWithTag("qlmobile", "Request_Certify_7---> passport: " + param3);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(144, 7, 0, 0, 0, sendData, 0, dataLen + 16, 1);
        }
        Logger.warnWithTag("qlmobile", "send...[144, 7]");
        conn.reconnectFailed = true;
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Certification set plus param3 under key 71, sent as sub-type 10 through a Mail_Request
     * rather than a market connection.
     */
    public static int sendCertifyPassport(Mail_Request mailRequest, ServiceConfig loginData, String param1, String param2, String param3) {
        byte[] sendData = new byte[1024];
        Logger.infoWithTag("qlmobile", "Request_Certify_10--->getCertifyData --- user: " + param1);
        TradeResponse response = buildCertifyData(loginData, param1, param2);
        response.put(71, param3);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(144, 10, 0, 0, 0, sendData, 0, dataLen + 16, 1);
        }
        Logger.warnWithTag("qlmobile", "send...[144, 10]");
        mailRequest.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Builds its own smaller set rather than calling buildCertifyData: ids under 59 and 60, phone,
     * retries, interval and device token, with no host, model, path or password. Sent as sub-type
     * 13.
     */
    public static int sendCertifyInfo(global_net_class conn, ServiceConfig loginData, String param1, String param2) {
        byte[] sendData = new byte[1024];
        Logger.infoWithTag("qlmobile", "Request_Certify_13--->getCertifyData --- user: " + param1);
        TradeResponse response = new TradeResponse();
        response.put(59, loginData.connectTimeout);
        response.put(60, loginData.port);
        response.put(33, param1);
        response.put(51, loginData.retries);
        response.put(68, loginData.interval);
        response.put(67, loginData.deviceToken);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(144, 13, 0, 0, 0, sendData, 0, dataLen + 16, 1);
        }
        Logger.warnWithTag("qlmobile", "send...[144, 13]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Type 150, sub-type 11, with param2 under key 6 and param1 under key 1, the pair that every
     * type-150 request here begins with. It is framed with the connection's page, session and
     * counter.
     */
    public static int sendServiceRequest11(global_net_class conn, String param1, int param2) {
        byte[] sendData = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(6, param2);
        response.put(1, param1);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(150, 11, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[150, 11]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Type 150, sub-type 1: the pair, plus param3 under 8, param4 through putRawString under 9,
     * and six ints under 10 to 14 and 18.
     */
    public static int sendServiceSearch(global_net_class conn, String param1, int param2, String param3, String param4, int param5, int param6, int param7, int param8, int param9, int param10) {
        byte[] sendData = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(6, param2);
        response.put(1, param1);
        response.put(8, param3);
        response.putRawString(9, param4);
        response.put(10, param5);
        response.put(11, param6);
        response.put(12, param7);
        response.put(13, param8);
        response.put(14, param9);
        response.put(18, param10);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(150, 1, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[150, 1]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Type 150, sub-type 2, with only the pair.
     */
    public static int sendServiceSubscribe(global_net_class conn, String param1, int param2) {
        byte[] sendData = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(6, param2);
        response.put(1, param1);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(150, 2, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[150, 2]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Type 150, sub-type 3: the pair plus param3 under 8.
     */
    public static int sendServiceModify(global_net_class conn, String param1, int param2, String param3) {
        byte[] sendData = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(6, param2);
        response.put(1, param1);
        response.put(8, param3);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(150, 3, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[150, 3]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Type 150, sub-type 4, with the same three fields as sendServiceModify.
     */
    public static int sendServiceCancel(global_net_class conn, String param1, int param2, String param3) {
        byte[] sendData = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(6, param2);
        response.put(1, param1);
        response.put(8, param3);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(150, 4, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[150, 4]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Type 150, sub-type 5, with only the pair.
     */
    public static int sendServiceRemove(global_net_class conn, String param1, int param2) {
        byte[] sendData = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(6, param2);
        response.put(1, param1);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(150, 5, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[150, 5]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Type 150, sub-type 6, adding param3 under 81 and param4 under 87.
     */
    public static int sendServiceConfig(global_net_class conn, String param1, int param2, int param3, int param4) {
        byte[] sendData = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(6, param2);
        response.put(1, param1);
        response.put(81, param3);
        // param4 below 20 is raised to 20, so 5 is sent as 20 while 30 stays 30; there is no upper
        // bound.
        if (param4 < 20) {
            param4 = 20;
        }
        response.put(87, param4);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(150, 6, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[150, 6]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Type 150, sub-type 7, with only the pair.
     */
    public static int sendServiceStatus(global_net_class conn, String param1, int param2) {
        byte[] sendData = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(6, param2);
        response.put(1, param1);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(150, 7, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[150, 7]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }

    /**
     * Type 150, sub-type 8, with only the pair.
     */
    public static int sendServiceDetail(global_net_class conn, String param1, int param2) {
        byte[] sendData = new byte[9000];
        TradeResponse response = new TradeResponse();
        response.put(6, param2);
        response.put(1, param1);
        int dataLen = response.encode(0, 1, sendData, 16, sendData.length - 16);
        if (dataLen >= 0) {
            dataLen = ProtocolCodec.sendRequest(150, 8, conn.pageId, conn.sessionId, conn.requestCode++, sendData, 0, dataLen + 16, 0);
        }
        Logger.warnWithTag("qlmobile", "send...[150, 8]");
        conn.sendData(sendData, 0, dataLen);
        return 0;
    }
}
