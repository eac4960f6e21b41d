/*
 * Holds one instrument's quote as public fields and turns them into display text and colours.
 * copyField copies the field or group named by a byte id from another record, scaleField (through
 * applyBytes) multiplies the price fields named by ids by the factor from timeScale, and
 * getDisplayValue formats a field under the same numbering. The six session bounds in tradingSlots
 * drive the conversions between clock minutes and minute indexes in findSlot, getMinuteAtIndex and
 * getTotalMinutes. reset and copyFrom clear or fill the whole record in place, reusing the
 * fixed-size arrays built in the constructor. The inner classes are non-static, so each instance
 * is created through, and tied to, a MarketData.
 */
package obnonia.qlmobile.data;

import java.util.ArrayList;
import java.util.Arrays;
import obnonia.qlmobile.tools.ColorTheme;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;

/**
 * Every field is public and mutable, and the methods below only copy, clear, scale or format them.
 * A field id is the shared key: the same number selects the same field in copyField, scaleField
 * and getDisplayValue, e.g. 4 is lastPrice in all three.
 */
public class MarketData {
    public static final String TAG = MarketData.class.getSimpleName();
    /**
     * Copied only by copyField id -125; reset and copyFrom leave it unchanged.
     */
    public long extraLong;
    /**
     * Copied only by copyField id -124; reset and copyFrom leave it as it is.
     */
    public String marketName;
    /**
     * After copyField id -96 this can be the same object as another record's, and then reset,
     * copyFrom and scaleField id -96 change the values both records see.
     */
    public AuctionInfo auctionInfo;
    /**
     * Two values per side, shown by getDisplayValue ids 505 to 508; copyField ids -95 and -94 copy
     * them element by element, so unlike auctionInfo these arrays stay separate.
     */
    public long[] bidImbalances;
    public long[] askImbalances;
    /**
     * Used as the colour reference in place of openPrice for types 4, 6 and 7 (see isOptionType),
     * and multiplied by the price factor under scaleField id -93.
     */
    public int orderCount;
    /**
     * Starts empty; copyField id 78 grows it to fundSize when it is shorter and never shrinks it,
     * so its length can exceed fundSize and loops must be bounded by fundSize. fundTailItems
     * follows fundTail the same way.
     */
    public short[] fundItems;
    public short[] fundTailItems;
    public ArrayList<Object> extraObjects;
    /**
     * Fixed at 40 entries by the constructor and never grown; copyField id 79 copies the first
     * auctionCount entries here and the first auctionLength into askFlags, so those counts must
     * not exceed 40.
     */
    public short[] bidFlags;
    public short[] askFlags;
    public byte auctionLength;
    public byte auctionCount;
    public boolean cancelled;
    public boolean suspended;
    /**
     * Number of sessions in tradingSlots that findSlot consults; it treats values above 3 like 3
     * and 0 or less as no session. copyField id 20 also uses it to pick which session ends to move
     * past midnight.
     */
    public byte slotCount;
    /**
     * Three sessions as start and end pairs in minutes after midnight, at indexes 0 and 1, 2 and
     * 3, 4 and 5. After copyField id 20 an end can exceed 1440 for a session that runs past
     * midnight; 09:30 to 11:30 is stored as 570 and 690.
     */
    public int tradingSlots[];
    /**
     * copyField ids 95 to 98 and 110 replace these arrays, so after such a copy reset zeroes the
     * values of the source record as well.
     */
    public int[] intSlots;
    public long[] longSlots;
    public long[] longSlots2;
    public long[] longSlots3;
    public int[] intSlots2;
    /**
     * Four groups built in the constructor and emptied by clearPriceLevels; copyFrom empties them
     * rather than taking the source's.
     */
    public EntryGroup priceLevels[];
    public int brokerCount;
    public int ratio;
    public int spread;
    /**
     * Copied by copyField ids 89 to 92 together with accumBid and accumAsk; of this group only
     * ratio (87) and spread (88) have display cases, so the others show "----".
     */
    public int depthBid;
    public long depthAsk;
    public long accumBid;
    public long accumAsk;
    /**
     * Copied as a pair by copyField id 29; reset and copyFrom leave both unchanged.
     */
    public int auctionStart;
    public int auctionEnd;
    /**
     * Filled by copyField id 78; scaleField id 78 multiplies fundFlag and fundTailFlag by the
     * price factor just as it does prices.
     */
    public int fundFlag, fundCount, fundTotal;
    public short fundSize;
    public int fundTailFlag, fundGap, fundLimit;
    public short fundTail;
    /**
     * Copied by copyField ids 60 to 62 and shown by getDisplayValue under the same ids; reset and
     * copyFrom do not touch them.
     */
    public long futuresPrice, futuresBid, futuresAsk;
    public byte formatFlag;
    public int referencePrice, referenceVolume, riseSpeed;
    public byte currency;

    /**
     * Sizes every array to the length that the fixed loops in reset and copyFrom use: 6 session
     * bounds, 5 book levels, 10 queue entries, 8 or 4 slots, 2 imbalances and 40 flags. The fund
     * arrays start empty and grow in copyField id 78, and the helper objects are created here
     * because reset and copyFrom work on them in place.
     */
    public MarketData(){
        tradingSlots = new int[6];
        bidLevels = new int[5];
        bidLevelAmounts = new long[5];
        askLevels = new int[5];
        askLevelAmounts = new long[5];
        bidQueue = new int[10];
        bidQueueAmounts = new long[10];
        askQueue = new int[10];
        askQueueAmounts = new long[10];
        fundItems = new short[0];
        fundTailItems = new short[0];
        intSlots = new int[8];
        longSlots = new long[8];
        longSlots2 = new long[8];
        longSlots3 = new long[4];
        intSlots2 = new int[8];
        orderEntries = new ArrayList<Quote>();
        priceLevels = new EntryGroup[4];
        // Each EntryGroup must exist before clearPriceLevels runs, because it dereferences all
        // four without a null check.
        for (int i = 0; i < 4; i++) {
            priceLevels[i] = new EntryGroup();
        }
        extraObjects = new ArrayList<Object>();
        auctionInfo = new AuctionInfo();
        bidImbalances = new long[2];
        askImbalances = new long[2];
        orderCount = 0;
        bidFlags = new short[40];
        askFlags = new short[40];
        imbalanceInfo = new ImbalanceInfo();
        vcmInfo = new VcmInfo();
        marketInfo = new MarketInfo();
    }

    /**
     * Zeroes prices, volumes, book levels and counters in place, keeping the same arrays and
     * helper objects, then empties orderEntries and the price levels. The strings marketCode,
     * marketLabel and extraInfo, the fund and futures fields and the imbalanceInfo, vcmInfo and
     * marketInfo objects keep their values. Arrays are zeroed rather than replaced, so an array or
     * AuctionInfo shared with another record through copyField is zeroed for that record too.
     */
    public void reset() {
        suspended = cancelled = false;
        closePrice = lastPrice = lowestPrice = highestPrice = openPrice = 0;
        latestPrice = lastVolume = lastAmount = 0;
        marketType = expandMark = trendFlag = 0;
        trendValue = trendCount = seqHigh = seqLow = 0;
        // With every bound 0, getTotalMinutes returns 1 and findSlot returns state 1 with value -1
        // for any minute, since slotCount is 0 as well.
        tradingSlots[0] = tradingSlots[1] = tradingSlots[2] = tradingSlots[3] = tradingSlots[4] = tradingSlots[5] = 0;
        stepValue = stepPrice = stepSize = 0;
        timeScale = 0;
        precision = 0;
        indexClose = indexChange = dealCount = indexValue = indexPrev = 0;
        netValue = premium = extraTotal = 0;
        weightedPrice = 0;
        ratio = spread = depthBid = 0;
        depthAsk = accumBid = accumAsk = 0;
        slotCount = 0;
        turnover = totalAmount = 0;
        sellVolume = buyVolume = 0;
        volume = tradeCount = bidCount = askCount = openInterest = highPrice = lowPrice = tradeTime = tradeSeq = 0;
        avgPrice = 0;
        for (int i = 0; i < 5; i++) {
            bidLevels[i] = askLevels[i] = 0;
            bidLevelAmounts[i] = askLevelAmounts[i] = 0;
        }

        for (int i = 0; i < 10; i++) {
            bidQueue[i] = askQueue[i] = 0;
            bidQueueAmounts[i] = askQueueAmounts[i] = 0;
        }

        changeRatio = changeAmount = 0;
        askLevelCount = bidPrice1 = bidPrice2 = bidPrice3 = 0;
        prevClose = prevSettle = 0;
        highLimit = lowLimit = upperBand = lowerBand = 0;
        depthFlag = 0;
        for (int i = 0; i < 8; i++) {
            longSlots[i] = longSlots2[i] = intSlots[i] = intSlots2[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            longSlots3[i] = 0;
        }
        auctionInfo.reset();
        for (int i = 0; i < 2; i++) {
            bidImbalances[i] = askImbalances[i] = 0;
        }
        orderCount = 0;
        auctionCount = auctionLength = 0;
        for (int i = 0; i < 40; i++) {
            bidFlags[i] = 0;
            askFlags[i] = 0;
        }

        // Only the list is emptied; the Quote objects themselves may still be held by another
        // record that took them through copyFrom.
        orderEntries.clear();
        clearPriceLevels();
    }

    /**
     * Copies scalars and array contents from data into this record's own arrays, so the arrays
     * copied here stay separate from the source's. orderEntries receives the same Quote objects
     * rather than copies, the price levels are emptied instead of copied, and auctionInfo keeps
     * its own object but takes the source's values. Fields with no line here, such as the futures
     * and fund fields, keep their own values. data must not be null.
     */
    public void copyFrom(MarketData data) {
        suspended = data.suspended;
        cancelled = data.cancelled;
        marketCode = data.marketCode;
        marketLabel = data.marketLabel;
        extraInfo = data.extraInfo;
        openPrice = data.openPrice;
        highestPrice = data.highestPrice;
        lowestPrice = data.lowestPrice;
        lastPrice = data.lastPrice;
        closePrice = data.closePrice;
        latestPrice = data.latestPrice;
        lastVolume = data.lastVolume;
        lastAmount = data.lastAmount;
        marketType = data.marketType;
        expandMark = data.expandMark;
        trendFlag = data.trendFlag;
        trendValue = data.trendValue;
        trendCount = data.trendCount;
        seqHigh = data.seqHigh;
        seqLow = data.seqLow;
        stepValue = data.stepValue;
        stepPrice = data.stepPrice;
        stepSize = data.stepSize;
        timeScale = data.timeScale;
        precision = data.precision;
        indexClose = data.indexClose;
        indexChange = data.indexChange;
        dealCount = data.dealCount;
        indexValue = data.indexValue;
        indexPrev = data.indexPrev;
        netValue = data.netValue;
        premium = data.premium;
        weightedPrice = data.weightedPrice;
        extraTotal = data.extraTotal;
        ratio = data.ratio;
        spread = data.spread;
        depthBid = data.depthBid;
        depthAsk = data.depthAsk;
        accumBid = data.accumBid;
        accumAsk = data.accumAsk;
        slotCount = data.slotCount;
        // The bounds are copied as stored, so ends already moved past midnight by copyField id 20
        // keep their 1440 offset.
        for (int i = 0; i < 6; i++) {
            tradingSlots[i] = data.tradingSlots[i];
        }
        volume = data.volume;
        turnover = data.turnover;
        tradeCount = data.tradeCount;
        bidCount = data.bidCount;
        askCount = data.askCount;
        openInterest = data.openInterest;
        highPrice = data.highPrice;
        lowPrice = data.lowPrice;
        totalAmount = data.totalAmount;
        sellVolume = data.sellVolume;
        buyVolume = data.buyVolume;
        tradeTime = data.tradeTime;
        tradeSeq = data.tradeSeq;
        avgPrice = data.avgPrice;
        for (int i = 0; i < 5; i++) {
            bidLevels[i] = data.bidLevels[i];
            bidLevelAmounts[i] = data.bidLevelAmounts[i];
            askLevels[i] = data.askLevels[i];
            askLevelAmounts[i] = data.askLevelAmounts[i];
        }
        for (int i = 0; i < 10; i++) {
            bidQueue[i] = data.bidQueue[i];
            bidQueueAmounts[i] = data.bidQueueAmounts[i];
            askQueue[i] = data.askQueue[i];
            askQueueAmounts[i] = data.askQueueAmounts[i];
        }
        changeRatio = data.changeRatio;
        changeAmount = data.changeAmount;
        bidPrice1 = data.bidPrice1;
        bidPrice2 = data.bidPrice2;
        bidPrice3 = data.bidPrice3;
        askLevelCount = data.askLevelCount;
        prevClose = data.prevClose;
        prevSettle = data.prevSettle;
        highLimit = data.highLimit;
        lowLimit = data.lowLimit;
        upperBand = data.upperBand;
        lowerBand = data.lowerBand;
        depthFlag = data.depthFlag;
        // AuctionInfo.copyFrom overwrites all four fields, so the values end up equal to the
        // source's; the object written is this record's own, which another record may share after
        // copyField id -96.
        auctionInfo.reset();
        auctionInfo.copyFrom(data.auctionInfo);
        for (int i = 0; i < 2; i++) {
            bidImbalances[i] = data.bidImbalances[i];
            askImbalances[i] = data.askImbalances[i];
        }
        orderCount = data.orderCount;
        auctionCount = data.auctionCount;
        auctionLength = data.auctionLength;
        for (int i = 0; i < 40; i++) {
            bidFlags[i] = data.bidFlags[i];
            askFlags[i] = data.askFlags[i];
        }
        orderEntries.clear();
        // Adds the source's Quote references one by one, so a Quote changed later shows through
        // both lists.
        for (int i = 0; i < data.orderEntries.size(); i++) orderEntries.add(data.orderEntries.get(i));
        clearPriceLevels();
    }

    /**
     * Maps a field id to display text and a colour. fieldColor stays -1 for ids with no colour
     * rule, and for the ids that test the text when the formatter returns something starting with
     * "--". Ids with no case give "----". Prices go to formatPrice with closePrice and timeScale;
     * most price colours compare against openPrice, or against orderCount for types 4, 6 and 7.
     */
    public FieldValue getDisplayValue(int fieldId) {
        String fieldValue = new String();
        int fieldColor = -1;

        switch (fieldId) {
            case 1:
                fieldValue = PriceFormatter.formatPrice(openPrice, closePrice, timeScale);
                break;
            case 2:
                fieldValue = PriceFormatter.formatPrice(highestPrice, closePrice, timeScale);
                // For types 4, 6 and 7 the reference is orderCount, for every other type
                // openPrice; ids 3, 4, 5, 72, 73 and 163 choose the same way.
                fieldColor = PriceFormatter.getPriceColor(highestPrice, isOptionType() ? orderCount : openPrice);
                break;
            case 3:
                fieldValue = PriceFormatter.formatPrice(lowestPrice, closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(lowestPrice, isOptionType() ? orderCount : openPrice);
                break;
            case 4:
                fieldValue = PriceFormatter.formatPrice(lastPrice, closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(lastPrice, isOptionType() ? orderCount : openPrice);
                break;
            case 5:
                fieldValue = PriceFormatter.formatPrice(closePrice, closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(closePrice, isOptionType() ? orderCount : openPrice);
                break;
            case 6:
                fieldValue = PriceFormatter.formatVolume(latestPrice, marketType, precision, 6, false);
                // Text starting with "--" keeps the default -1; any other text gets the fixed
                // colour.
                fieldColor = fieldValue.startsWith("--") ? -1 : -13059073;
                break;
            case 7:
                // For type 3 the volume is shown in hundreds: 12345 is divided by 100 to 123
                // before formatting, and the remainder is dropped.
                if (marketType == 3) {
                    fieldValue = PriceFormatter.formatVolume(lastVolume / 100L, marketType, 100, 6, false);
                } else {
                    fieldValue = PriceFormatter.formatVolume(lastVolume, marketType, 100, 6, false);
                }
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 8:
                fieldValue = PriceFormatter.formatVolume(lastAmount, marketType, precision, 6, false);
                break;
            case 9:
                fieldValue = String.valueOf(marketType);
                break;
            case 10:
                fieldValue = marketCode;
                fieldColor = -7829368;
                break;
            case 11:
                fieldValue = String.valueOf(expandMark);
                break;
            case 12:
                fieldValue = marketLabel;
                break;
            case 13:
                fieldValue = String.valueOf(trendFlag);
                break;
            case 14:
                // formatRatio gets the same 2 and 10000 arguments here as under ids 16, 25, 101
                // and 102, so those fields share one stored scaling.
                fieldValue = PriceFormatter.formatRatio(trendValue, 2, 10000, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 15:
                fieldValue = PriceFormatter.formatVolume(trendCount, 0, 1, 6, false);
                break;
            case 16:
                fieldValue = PriceFormatter.formatRatio(stepValue, 2, 10000, false);
                break;
            case 17:
                fieldValue = PriceFormatter.formatPrice(stepPrice, closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(stepPrice, 0);
                break;
            case 18:
                fieldValue = PriceFormatter.formatPrice(stepSize, closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(stepSize, openPrice);
                break;
            case 23:
                fieldValue = PriceFormatter.formatVolume(indexValue, 0, 1, 6, true);
                break;
            case 24:
                fieldValue = PriceFormatter.formatVolume(dealCount, 0, 1, 6, false);
                break;
            case 25:
                fieldValue = PriceFormatter.formatRatio(indexChange, 2, 10000, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 26:
                fieldValue = PriceFormatter.formatVolume(indexPrev, 0, 1, 6, false);
                fieldColor = PriceFormatter.getPriceColor(indexPrev, 0);
                break;
            case 27:
                fieldValue = String.valueOf(statusFlag);
                break;
            case 28:
                fieldValue = PriceFormatter.formatVolume(indexClose, marketType, precision, 6, false);
                break;
            case 30:
                fieldValue = extraInfo;
                break;
            case 40:
                fieldValue = PriceFormatter.formatVolume(volume, 0, 1, 6, false);
                fieldColor = PriceFormatter.getPriceColor(volume, 0);
                break;
            case 41:
                fieldValue = PriceFormatter.formatVolume(turnover, marketType, precision, 6, false);
                fieldColor = PriceFormatter.getAmountColor(turnover);
                break;
            case 42:
                fieldValue = String.valueOf(tradeCount);
                fieldColor = ColorTheme.crimson;
                break;
            case 43:
                fieldValue = String.valueOf(bidCount);
                break;
            case 44:
                fieldValue = String.valueOf(askCount);
                fieldColor = ColorTheme.sage;
                break;
            case 46:
                fieldValue = PriceFormatter.formatVolume(weightedPrice, 0, 1, 6, false);
                fieldColor = PriceFormatter.getPriceColor(weightedPrice, 0);
                break;
            case 47:
                fieldValue = String.valueOf(openInterest);
                fieldColor = PriceFormatter.getPriceColor(openInterest, 0);
                break;
            case 60:
                fieldValue = PriceFormatter.formatVolume(futuresPrice, marketType, precision, 6, false);
                fieldColor = PriceFormatter.getPriceColor(bidLevels[0], openPrice);
                break;
            case 61:
                fieldValue = PriceFormatter.formatVolume(futuresBid, marketType, precision, 6, false);
                fieldColor = PriceFormatter.getPriceColor(askLevels[0], openPrice);
                break;
            case 62:
                fieldValue = PriceFormatter.formatVolume(futuresAsk, marketType, precision, 6, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = ColorTheme.sage;
                }
                break;
            case 70:
                fieldValue = PriceFormatter.formatPrice(highPrice, closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(highPrice, openPrice);
                break;
            case 71:
                fieldValue = PriceFormatter.formatPrice(lowPrice, closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(lowPrice, openPrice);
                break;
            case 72:
                fieldValue = PriceFormatter.formatPrice(bidLevels[0], closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(bidLevels[0], isOptionType() ? orderCount : openPrice);
                break;
            case 73:
                fieldValue = PriceFormatter.formatPrice(askLevels[0], closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(askLevels[0], isOptionType() ? orderCount : openPrice);
                break;
            case 75:
                fieldValue = PriceFormatter.formatVolume(totalAmount, marketType, precision, 6, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = ColorTheme.crimson;
                }
                break;
            case 80:
                fieldValue = PriceFormatter.formatVolume(sellVolume, marketType, precision, 6, false);
                break;
            case 83:
                fieldValue = PriceFormatter.formatVolume(buyVolume, marketType, precision, 6, false);
                break;
            case 84:
                // Type 3 is passed to the formatter as type 1 for this field; every other type is
                // passed unchanged.
                fieldValue = PriceFormatter.formatVolume(netValue, marketType == 3 ? 1 : (int) marketType, 100, 6, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 85:
                fieldValue = PriceFormatter.formatVolume(premium, marketType, 100, 6, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 87:
                fieldValue = PriceFormatter.formatPrice(ratio, closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(ratio, openPrice);
                break;
            case 88:
                fieldValue = PriceFormatter.formatVolume(spread, 0, 1, 6, false);
                break;
            case 101:
                fieldValue = PriceFormatter.formatRatio(changeRatio, 2, 10000, false);
                // changeRatio is held at 10000 times its value; only its sign picks the colour.
                fieldColor = PriceFormatter.getPriceColor(changeRatio, 0);
                break;
            case 102:
                fieldValue = PriceFormatter.formatRatio(changeAmount, 2, 10000, false);
                break;
            case 103:
                fieldValue = PriceFormatter.formatRatio(bidPrice1, 3, 10000, false);
                fieldColor = PriceFormatter.getPriceColor(bidPrice1, 0);
                break;
            case 104:
                fieldValue = PriceFormatter.formatRatio(bidPrice2, 3, 10000, false);
                fieldColor = PriceFormatter.getPriceColor(bidPrice2, 0);
                break;
            case 105:
                fieldValue = PriceFormatter.formatRatio(bidPrice3, 3, 10000, false);
                fieldColor = PriceFormatter.getPriceColor(bidPrice3, 0);
                break;
            case 106:
                fieldValue = String.valueOf(bidLevelCount);
                break;
            case 107:
                fieldValue = String.valueOf(askLevelCount);
                break;
            case 163:
                // orderCount is formatted as a price here, and for types 4, 6 and 7 it is coloured
                // against itself.
                fieldValue = PriceFormatter.formatPrice(orderCount, closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(orderCount, isOptionType() ? orderCount : openPrice);
                break;
            case 401:
                // seqHigh goes to the formatter as decimal text and is shown as a date; seqLow,
                // under id 402, is shown as a time in the same way.
                fieldValue = PriceFormatter.formatDate(String.valueOf(seqHigh));
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 402:
                fieldValue = PriceFormatter.formatTime(String.valueOf(seqLow));
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 501:
                fieldValue = PriceFormatter.formatVolume(auctionInfo.auctionLong, marketType, precision, 6, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 502:
                // Shows auctionLong minus auctionLong2; the colour uses that difference cast to
                // int, which keeps only its low 32 bits, so a difference outside the int range
                // wraps before its sign is tested.
                fieldValue = PriceFormatter.formatVolume(auctionInfo.auctionLong - auctionInfo.auctionLong2, marketType, precision, 6, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = PriceFormatter.getPriceColor((int) (auctionInfo.auctionLong - auctionInfo.auctionLong2), 0);
                }
                break;
            case 503:
                // auctionCountInt is formatted as a price and coloured against orderCount for
                // every type, not only types 4, 6 and 7.
                fieldValue = PriceFormatter.formatPrice(auctionInfo.auctionCountInt, closePrice, timeScale);
                fieldColor = PriceFormatter.getPriceColor(auctionInfo.auctionCountInt, orderCount);
                break;
            case 504:
                fieldValue = PriceFormatter.formatVolume(auctionInfo.auctionLong2, marketType, precision, 6, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 505:
                fieldValue = PriceFormatter.formatVolume(bidImbalances[0], marketType, precision, 6, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 506:
                fieldValue = PriceFormatter.formatVolume(bidImbalances[1], marketType, precision, 6, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 507:
                fieldValue = PriceFormatter.formatVolume(askImbalances[0], marketType, precision, 6, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            case 508:
                fieldValue = PriceFormatter.formatVolume(askImbalances[1], marketType, precision, 6, false);
                if (!fieldValue.startsWith("--")) {
                    fieldColor = -1119103;
                }
                break;
            default:
                // Ids without a case, such as 19 to 22 and 29, show "----" with colour -1.
                fieldValue = "----";
                break;
        }

        return new FieldValue(fieldValue, fieldColor);
    }

    /**
     * True only when expandMark is 1; the suspended field is not read here.
     */
    public boolean isSuspended() {
        return expandMark == 1;
    }

    /**
     * True for types 4, 6 and 7; getDisplayValue uses it to switch the colour reference from
     * openPrice to orderCount.
     */
    public boolean isOptionType() {
        return (marketType == 4 || marketType == 6
                || marketType == 7);
    }

    /**
     * Single-type checks on marketType; after reset marketType is 0, so each of them and
     * isOptionType returns false.
     */
    public boolean isTypeFour() {
        return (marketType == 4);
    }

    public boolean isTypeSeven() {
        return (marketType == 7);
    }

    public boolean isTypeSix() {
        return (marketType == 6);
    }

    public boolean isTypeOneOrTwo() {
        return (marketType == 1 || marketType == 2);
    }

    public boolean isTypeThree() {
        return (marketType == 3);
    }

    public boolean isTypeSixteen() {
        return (marketType == 16);
    }

    public boolean isTypeTen() {
        return (marketType == 10);
    }

    public boolean isTypeFive() {
        return (marketType == 5);
    }

    public boolean isTypeNine() {
        return (marketType == 9);
    }

    /**
     * reset does not change these strings, while copyFrom and copyField ids 10, 12 and 30 replace
     * the references with the source's.
     */
    public String marketCode = new String();
    public String marketLabel = new String();
    public String extraInfo = new String();
    public long avgPrice, prevSettle;
    /**
     * bidVolume and askVolume are multiplied by the price factor under scaleField id 77; bidPrice1
     * to bidPrice3 are shown through formatRatio under ids 103 to 105 and coloured against 0.
     */
    public int bidVolume, askVolume, bidPrice1, bidPrice2, bidPrice3;
    public long bidTotal, askTotal;
    public int indexValue, dealCount, indexChange, indexPrev, indexClose, changeRatio, changeAmount;
    public int uc_herd_degree, uc_negtive_news_degree;
    public long netValue, premium, extraTotal;

    public int openInterest;

    public int weightedPrice;

    public byte statusFlag;

    public int bidCount, askCount;

    public int openPrice;
    public int highestPrice;

    public int lowestPrice;
    public int lastPrice;
    public int closePrice;
    public long latestPrice;
    public long lastVolume;
    public long lastAmount;
    /**
     * Drives the is-type checks, getMarketCode and several formatter arguments; after reset it is
     * 0, which getMarketCode maps to "sh".
     */
    public byte marketType;
    public byte expandMark;
    public byte trendFlag;
    public int trendValue;
    public int trendCount;
    public int seqHigh;
    public int seqLow;
    public int stepValue;
    public int stepPrice;
    public int stepSize;
    /**
     * Selects the price factor through getScale, where 0 to 3 give 10000 down to 10; copyField id
     * 19 copies it together with precision.
     */
    public byte timeScale;
    public int precision;

    public int highPrice;
    public int lowPrice;
    public long turnover;
    /**
     * Five prices per side; index 0 alone is what ids 72 and 73 copy, scale and show, while id 74
     * covers all five.
     */
    public int bidLevels[];
    public long bidLevelAmounts[];
    public int askLevels[];
    public long askLevelAmounts[];
    /**
     * Ten entries per side, copied and scaled as a group under id 76.
     */
    public int bidQueue[];
    public long bidQueueAmounts[];
    public int askQueue[];
    public long askQueueAmounts[];
    public int volume;
    public int tradeCount;
    public int bidLevelCount;
    public int askLevelCount;
    public long totalAmount;
    public long sellVolume, buyVolume;
    public int tradeTime, tradeSeq;

    public long prevClose, highLimit, lowLimit, upperBand, lowerBand;
    public int depthFlag;
    public ArrayList<Quote> orderEntries;
    public ImbalanceInfo imbalanceInfo;
    /**
     * Non-static inner class, so it is created through a MarketData and keeps a reference to it.
     * reset sets both char flags to the character '0', not the zero char, so '0' is the cleared
     * state.
     */
    public class ImbalanceInfo {
        public int ulRefPrice;
        public int ulLowerPrice;
        public int ulUpperPrice;
        public char ordImbDirection;
        public long ordImbQty;
        public char casFlag;

        public ImbalanceInfo() {
            reset();
        }

        public void reset() {
            ulRefPrice = 0;
            ulLowerPrice = 0;
            ulUpperPrice = 0;
            ordImbDirection = '0';
            ordImbQty = 0;
            casFlag = '0';
        }

        public int marketCodeFlag = 0x42;
        public int marketCodeFlag2 = 0x4E;
        public int marketCodeFlag3 = 0x53;
        public int marketCodeFlag4 = 0x59;

        /**
         * Some labels differ from the Java names, e.g. ordImbDirection prints as
         * uchOrdImbDirection and casFlag as CASFlag, so log searches must use the printed labels.
         */
        @Override
        public String toString() {
            return "ulRefPrice:" + ulRefPrice + ",ulLowerPrice:" + ulLowerPrice + ",ulUpperPrice:" + ulUpperPrice +
                    ",uchOrdImbDirection:" + ordImbDirection + ",ulOrdImbQty:" + ordImbQty + ",CASFlag:" + casFlag;
        }
    }

    public VcmInfo vcmInfo;
    /**
     * Holds five ints and a flag; like ImbalanceInfo its flag resets to the character '0', and
     * reset on the outer record leaves it untouched.
     */
    public class VcmInfo {
        public int ulStartTime, ulEndTime, ulRefPrice, ulLowerPrice, ulUpperPrice;
        public char vcmFlag;

        public VcmInfo() {
            reset();
        }

        public void reset() {
            ulStartTime = ulEndTime = ulRefPrice = ulLowerPrice = ulUpperPrice = 0;
            vcmFlag = '0';
        }

        @Override
        public String toString() {
            return "ulStartTime:" + ulStartTime + ",ulEndTime:" + ulEndTime + ",ulRefPrice:" + ulRefPrice +
                    ",ulLowerPrice:" + ulLowerPrice + ",ulUpperPrice:" + ulUpperPrice + ",VCMFlag:" + vcmFlag;
        }
    }

    /**
     * Backs ids -96 and 501 to 504: 501 shows auctionLong, 504 auctionLong2, 502 their difference
     * and 503 auctionCountInt. copyFrom takes all four fields from other, which must not be null.
     */
    public class AuctionInfo {
        public long auctionLong;
        public int auctionCountInt;
        public long auctionLong2;
        public byte auctionFlag;

        public AuctionInfo() {
            reset();
        }

        public void copyFrom(AuctionInfo other) {
            auctionLong = other.auctionLong;
            auctionCountInt = other.auctionCountInt;
            auctionLong2 = other.auctionLong2;
            auctionFlag = other.auctionFlag;
        }

        public void reset() {
            auctionLong = 0;
            auctionCountInt = 0;
            auctionLong2 = 0;
            auctionFlag = 0;
        }
    }

    /**
     * Maps timeScale to a power of ten: 0 gives 10000, 1 gives 1000, 2 gives 100, 3 gives 10, and
     * any other value, negative included, gives 1.
     */
    public static int getScale(int timeScale) {
        int newScale = 1;
        if (timeScale == 1) {
            newScale = 1000;
        } else if (timeScale == 2) {
            newScale = 100;
        } else if (timeScale == 3) {
            newScale = 10;
        } else if (timeScale == 0) {
            newScale = 10000;
        }

        return newScale;
    }

    /**
     * Reads timeScale at the moment of the call, so a timeScale copied after applyBytes has run
     * does not affect prices already scaled.
     */
    public int getPriceScale() {
        return getScale(timeScale);
    }

    public String getMarketCode() {
        return (marketType == 2) ? "sz" : (marketType == 3) ? "hk" : "sh";
    }

    /**
     * Reads length field ids from data starting at offset and scales each one once with the factor
     * from getPriceScale; e.g. timeScale 2 and ids 4 and 5 turn a lastPrice of 1234 into 123400
     * and scale closePrice likewise. Bytes are signed, so ids -96 and -93 reach their cases and no
     * id above 127 can be given. offset plus length must not exceed data.length, and passing the
     * same id twice multiplies twice.
     */
    public void applyBytes(byte[] data, int offset, int length) {
        int n, newScale = getPriceScale();
        for (n = 0; n < length; ++n) {
            scaleField(data[offset + n], newScale);
        }
    }

    /**
     * Converts a clock time to minutes after midnight first; e.g. 9:31 becomes 571, which with a
     * first session 570 to 690 gives 2.
     */
    public int getSlotIndex(int hour, int minute) {
        return getTradingTime(hour * 60 + minute);
    }

    /**
     * Returns the 1-based minute index from findSlot, or the index an outside minute is pinned to.
     * The second lookup reaches session ends that copyField moved past 1440, and its index is kept
     * only when it lands inside a session. Example with a first session 1260 to 1590: 60 lies
     * before 1260, so 1500 is tried and gives 1500 - 1260 + 1 = 241.
     */
    public int getTradingTime(int totalMinutes) {
        SlotResult rangeInfo1 = findSlot(totalMinutes);
        int k = rangeInfo1.slotState;
        if (rangeInfo1.slotValue < 0) {
            // outside every session: try the same minute on the next day
            SlotResult rangeInfo2 = findSlot(totalMinutes + 1440);
            if (rangeInfo2.slotValue == 0) {
                k = rangeInfo2.slotState;
            }
        }
        return k;
    }

    /**
     * slotValue is 0 when the minute is inside a session and -1 otherwise; slotState is the
     * 1-based index of the minute, or the index an outside minute is pinned to.
     */
    class SlotResult {
        public int slotValue = 0;
        public int slotState = 0;

        public SlotResult(int slotValue, int slotState) {
            this.slotValue = slotValue;
            this.slotState = slotState;
        }
    }

    /**
     * Walks the sessions in order and adds each one's length to a running index. A minute before
     * the first session gives 1; a minute in a gap or after the last used session gives the last
     * index reached. Only the first session counts both ends; later sessions count from one minute
     * after their start, so with 570..690 and 780..900, minute 780 gives 121 outside and 781 gives
     * 122 inside. Bounds must increase within each session.
     */
    SlotResult findSlot(int totalMinutes) {
        SlotResult result = new SlotResult(0, 0);

        if (slotCount > 0) {
            if (totalMinutes < tradingSlots[0]) {
                result.slotState = 1;
                result.slotValue = -1;
                return result;
            } else if (totalMinutes <= tradingSlots[1]) {
                result.slotState = totalMinutes - tradingSlots[0] + 1;
                result.slotValue = 0;
                return result;
            }
        }

        // Length of the first session with both ends counted, e.g. 690 - 570 + 1 = 121; it is
        // computed even when slotCount is 0, and then returned with value -1.
        int baseState = tradingSlots[1] - tradingSlots[0] + 1;
        if (slotCount > 1) {
            if (totalMinutes <= tradingSlots[2]) {
                result.slotState = baseState;
                result.slotValue = -1;
            } else if (totalMinutes <= tradingSlots[3]) {
                result.slotState = baseState + totalMinutes - tradingSlots[2];
                result.slotValue = 0;
            } else {
                // Adds the second session's length without the extra 1, e.g. 121 + (900 - 780) =
                // 241.
                baseState += tradingSlots[3] - tradingSlots[2];

                if (slotCount > 2) {
                    if (totalMinutes <= tradingSlots[4]) {
                        result.slotState = baseState;
                        result.slotValue = -1;
                    } else if (totalMinutes <= tradingSlots[5]) {
                        result.slotState = baseState + totalMinutes - tradingSlots[4];
                        result.slotValue = 0;
                    } else {
                        result.slotState = baseState + tradingSlots[5] - tradingSlots[4];
                        result.slotValue = -1;
                    }
                } else {
                    // With only two sessions, a minute past the second end is pinned to its last
                    // index, e.g. 1000 gives 241 with the bounds above.
                    result.slotState = baseState;
                    result.slotValue = -1;
                }
            }
        } else {
            result.slotState = baseState;
            result.slotValue = -1;
        }

        return result;
    }

    /**
     * Folds a minute past midnight back into one day, e.g. 1500 becomes 60; only one day is
     * subtracted, so 3000 would give 1560.
     */
    public int getTimeAtIndex(int tradingIndex) {
        int time = getMinuteAtIndex(tradingIndex);

        if (time >= 1440) {
            time -= 1440;
        }

        return time;
    }

    /**
     * Works the other way from findSlot: it takes a 0-based index, one less than findSlot's state,
     * and returns a minute after midnight. eob1 to eob3 are the running ends of the three sessions
     * in index units. Indexes at or below 0 give the first start, and indexes past the end are
     * clamped to the last minute. With 570..690, 780..900 and an empty third: eob1 121, eob2 and
     * eob3 241; index 120 gives 690, 121 gives 781 and 500 is clamped to 240, giving 900.
     */
    public int getMinuteAtIndex(int tradingIndex) {
        int eob1, eob2, eob3;
        int localIndex = tradingIndex;
        int result;

        if (localIndex <= 0) {
            result = tradingSlots[0];
        } else {
            if (tradingSlots[0] > tradingSlots[1]) {
                // A wrapped first session such as 1260 to 150 spans 1440 - 1260 + 1 + 150 = 331
                // index slots; once copyField id 20 stores the end as 1590 the other branch gives
                // the same 331.
                eob1 = 1440 - tradingSlots[0] + 1 + tradingSlots[1];
            } else {
                eob1 = tradingSlots[1] - tradingSlots[0] + 1;
            }

            if (tradingSlots[2] > tradingSlots[3]) {
                eob2 = 1440 - tradingSlots[2] + eob1 + tradingSlots[3];
            } else {
                eob2 = eob1 + tradingSlots[3] - tradingSlots[2];
            }

            if (tradingSlots[4] > tradingSlots[5]) {
                eob3 = 1440 - tradingSlots[4] + eob2 + tradingSlots[5];
            } else {
                eob3 = eob2 + tradingSlots[5] - tradingSlots[4];
            }

            if (localIndex >= eob3) {
                localIndex = eob3 - 1;
            }

            if (localIndex < eob1) {
                result = tradingSlots[0] + localIndex;
            } else if (localIndex < eob2) {
                // The +1 matches findSlot, where a later session's first counted minute is one
                // after its stored start. All three sessions are read whatever slotCount is, so
                // unused bounds must be equal, as reset's zeros are.
                result = tradingSlots[2] + localIndex - eob1 + 1;
            } else {
                result = tradingSlots[4] + localIndex - eob2 + 1;
            }
        }

        return result;
    }

    /**
     * Counts index slots over all three sessions: the first with both ends, the later ones without
     * their start, each wrapping through midnight when its end is stored below its start. It
     * equals eob3 in getMinuteAtIndex, e.g. 121 + 120 + 0 = 241 for 570..690, 780..900 and an
     * empty third, and scaleField id 82 divides by it.
     */
    public int getTotalMinutes() {
        int len = 0;

        if (tradingSlots[0] > tradingSlots[1]) {
            len += 1440 - tradingSlots[0] + 1 + tradingSlots[1];
        } else {
            len += tradingSlots[1] - tradingSlots[0] + 1;
        }

        if (tradingSlots[2] > tradingSlots[3]) {
            len += 1440 - tradingSlots[2] + tradingSlots[3];
        } else {
            len += tradingSlots[3] - tradingSlots[2];
        }

        if (tradingSlots[4] > tradingSlots[5]) {
            len += 1440 - tradingSlots[4] + tradingSlots[5];
        } else {
            len += tradingSlots[5] - tradingSlots[4];
        }

        return len;
    }

    /**
     * Copies the single field or group named by fieldId from sourceData. Some ids move several
     * fields together: 19 takes timeScale and precision, 21 both sequence values, 74 all five bid
     * and ask levels with their amounts. Array groups such as 74, 76, 78 and 79 are copied element
     * by element into this record's own arrays. sourceData must not be null.
     */
    public void copyField(MarketData sourceData, byte fieldId) {
        switch ((int) fieldId) {
            case -125:
                extraLong = sourceData.extraLong;
                break;
            case -124:
                marketName = sourceData.marketName;
                break;
            // Assigns the reference, so both records then share one AuctionInfo object and later
            // changes show through both. Cases 63, 64, 95 to 98 and 110 share their objects in the same
            // way.
            case -96:
                auctionInfo = sourceData.auctionInfo;
                break;
            case -95:
                for (int i = 0; i < 2; i++) {
                    bidImbalances[i] = sourceData.bidImbalances[i];
                }
                break;
            case -94:
                for (int i = 0; i < 2; i++) {
                    askImbalances[i] = sourceData.askImbalances[i];
                }
                break;
            case -93:
                orderCount = sourceData.orderCount;
                break;
            case 1:
                openPrice = sourceData.openPrice;
                break;
            case 2:
                highestPrice = sourceData.highestPrice;
                break;
            case 3:
                lowestPrice = sourceData.lowestPrice;
                break;
            case 4:
                lastPrice = sourceData.lastPrice;
                break;
            case 5:
                closePrice = sourceData.closePrice;
                break;
            case 6:
                latestPrice = sourceData.latestPrice;
                break;
            case 7:
                lastVolume = sourceData.lastVolume;
                break;
            case 8:
                lastAmount = sourceData.lastAmount;
                break;
            case 9:
                marketType = sourceData.marketType;
                break;
            case 10:
                marketCode = sourceData.marketCode;
                break;
            case 11:
                expandMark = sourceData.expandMark;
                break;
            case 12:
                marketLabel = sourceData.marketLabel;
                break;
            case 13:
                trendFlag = sourceData.trendFlag;
                break;
            case 14:
                trendValue = sourceData.trendValue;
                break;
            case 15:
                trendCount = sourceData.trendCount;
                break;
            case 16:
                stepValue = sourceData.stepValue;
                break;
            case 17:
                stepPrice = sourceData.stepPrice;
                break;
            case 18:
                stepSize = sourceData.stepSize;
                break;
            case 19:
                timeScale = sourceData.timeScale;
                precision = sourceData.precision;
                break;
            case 20:
                slotCount = sourceData.slotCount;
                tradingSlots[0] = sourceData.tradingSlots[0];
                tradingSlots[1] = sourceData.tradingSlots[1];
                tradingSlots[2] = sourceData.tradingSlots[2];
                tradingSlots[3] = sourceData.tradingSlots[3];
                tradingSlots[4] = sourceData.tradingSlots[4];
                tradingSlots[5] = sourceData.tradingSlots[5];

                // Session ends at odd indexes are pushed past midnight when they fall before their
                // start. This keeps each session increasing for findSlot. Example: a 1260..150
                // session becomes 1260..1590. Only the ends of the first slotCount sessions are checked.
                for (int n = 1; n < slotCount * 2 && n < tradingSlots.length; n += 2) {
                    // The end is compared with the start just copied, so an end equal to its start
                    // is left alone and gives a one-minute session.
                    if (tradingSlots[n] < tradingSlots[n - 1]) {
                        // the session ends after midnight
                        tradingSlots[n] += 1440;
                    }
                }
                break;
            case 21:
                seqLow = sourceData.seqLow;
                seqHigh = sourceData.seqHigh;
                break;
            case 23:
                indexValue = sourceData.indexValue;
                break;
            case 24:
                dealCount = sourceData.dealCount;
                break;
            case 25:
                indexChange = sourceData.indexChange;
                break;
            case 26:
                indexPrev = sourceData.indexPrev;
                break;
            case 27:
                statusFlag = sourceData.statusFlag;
                break;
            case 28:
                indexClose = sourceData.indexClose;
                break;
            case 29:
                auctionStart = sourceData.auctionStart;
                auctionEnd = sourceData.auctionEnd;
                break;
            case 30:
                extraInfo = sourceData.extraInfo;
                break;
            case 40:
                volume = sourceData.volume;
                break;
            case 41:
                turnover = sourceData.turnover;
                break;
            case 42:
                tradeCount = sourceData.tradeCount;
                break;
            case 43:
                bidCount = sourceData.bidCount;
                break;
            case 44:
                askCount = sourceData.askCount;
                break;
            case 46:
                weightedPrice = sourceData.weightedPrice;
                break;
            case 47:
                openInterest = sourceData.openInterest;
                break;
            case 60:
                futuresPrice = sourceData.futuresPrice;
                break;
            case 61:
                futuresBid = sourceData.futuresBid;
                break;
            case 62:
                futuresAsk = sourceData.futuresAsk;
                break;
            case 63:
                vcmInfo = sourceData.vcmInfo;
                break;
            case 64:
                imbalanceInfo = sourceData.imbalanceInfo;
                break;
            case 70:
                highPrice = sourceData.highPrice;
                break;
            case 71:
                lowPrice = sourceData.lowPrice;
                break;
            case 72:
                bidLevels[0] = sourceData.bidLevels[0];
                break;
            case 73:
                askLevels[0] = sourceData.askLevels[0];
                break;
            case 74:
                // Copies prices and amounts of all five levels on each side, while ids 72 and 73
                // copy only the first price of one side.
                for (int n = 0; n < 5; ++n) {
                    bidLevels[n] = sourceData.bidLevels[n];
                    bidLevelAmounts[n] = sourceData.bidLevelAmounts[n];
                }
                for (int n = 0; n < 5; ++n) {
                    askLevels[n] = sourceData.askLevels[n];
                    askLevelAmounts[n] = sourceData.askLevelAmounts[n];
                }
                break;
            case 75:
                totalAmount = sourceData.totalAmount;
                break;
            case 76:
                // Ten queue entries per side, prices and amounts alike.
                for (int n = 0; n < 10; ++n) {
                    bidQueue[n] = sourceData.bidQueue[n];
                    bidQueueAmounts[n] = sourceData.bidQueueAmounts[n];
                }
                for (int n = 0; n < 10; ++n) {
                    askQueue[n] = sourceData.askQueue[n];
                    askQueueAmounts[n] = sourceData.askQueueAmounts[n];
                }
                break;
            case 77:
                bidVolume = sourceData.bidVolume;
                bidTotal = sourceData.bidTotal;
                askVolume = sourceData.askVolume;
                askTotal = sourceData.askTotal;
                break;
            case 78:
                fundFlag = sourceData.fundFlag;
                fundCount = sourceData.fundCount;
                fundTotal = sourceData.fundTotal;
                // The loop bounds come from the source's counts; the destination arrays grow to
                // them first.
                fundSize = sourceData.fundSize;
                // Growing replaces the array, which loses nothing since the loop below overwrites
                // the first fundSize entries; entries beyond fundSize in a longer array keep older
                // values, and a negative fundSize copies nothing.
                if (fundItems.length < fundSize) {
                    fundItems = new short[fundSize];
                }
                for (int n = 0; n < fundSize; n++) {
                    fundItems[n] = sourceData.fundItems[n];
                }
                fundTailFlag = sourceData.fundTailFlag;
                fundGap = sourceData.fundGap;
                fundLimit = sourceData.fundLimit;
                fundTail = sourceData.fundTail;
                if (fundTailItems.length < fundTail) {
                    fundTailItems = new short[fundTail];
                }
                for (int n = 0; n < fundTail; n++) {
                    fundTailItems[n] = sourceData.fundTailItems[n];
                }
                break;
            case 79:
                // The destination arrays stay at the constructor's 40 entries and are not grown,
                // unlike the fund arrays above; a negative count copies nothing.
                auctionCount = sourceData.auctionCount;
                for (int n = 0; n < auctionCount; n++) {
                    bidFlags[n] = sourceData.bidFlags[n];
                }
                auctionLength = sourceData.auctionLength;
                for (int n = 0; n < auctionLength; n++) {
                    askFlags[n] = sourceData.askFlags[n];
                }
                break;
            case 80:
                sellVolume = sourceData.sellVolume;
                break;
            case 81:
                tradeTime = sourceData.tradeTime;
                break;
            case 82:
                avgPrice = sourceData.avgPrice;
                break;
            case 83:
                buyVolume = sourceData.buyVolume;
                break;
            case 84:
                netValue = sourceData.netValue;
                break;
            case 85:
                premium = sourceData.premium;
                break;
            case 86:
                extraTotal = sourceData.extraTotal;
                break;
            case 87:
                ratio = sourceData.ratio;
                break;
            case 88:
                spread = sourceData.spread;
                break;
            case 89:
                depthBid = sourceData.depthBid;
                break;
            case 90:
                depthAsk = sourceData.depthAsk;
                break;
            case 91:
                accumBid = sourceData.accumBid;
                break;
            case 92:
                accumAsk = sourceData.accumAsk;
                break;
            case 93:
                tradeSeq = sourceData.tradeSeq;
                break;
            case 95:
                intSlots = sourceData.intSlots;
                break;
            case 96:
                longSlots = sourceData.longSlots;
                break;
            case 97:
                longSlots2 = sourceData.longSlots2;
                break;
            case 98:
                longSlots3 = sourceData.longSlots3;
                break;
            case 99:
                prevClose = sourceData.prevClose;
                break;
            case 100:
                prevSettle = sourceData.prevSettle;
                break;
            case 101:
                changeRatio = sourceData.changeRatio;
                break;
            case 102:
                changeAmount = sourceData.changeAmount;
                break;
            case 103:
                bidPrice1 = sourceData.bidPrice1;
                break;
            case 104:
                bidPrice2 = sourceData.bidPrice2;
                break;
            case 105:
                bidPrice3 = sourceData.bidPrice3;
                break;
            case 106:
                bidLevelCount = sourceData.bidLevelCount;
                break;
            case 107:
                askLevelCount = sourceData.askLevelCount;
                break;
            case 108:
                highLimit = sourceData.highLimit;
                lowLimit = sourceData.lowLimit;
                break;
            case 109:
                upperBand = sourceData.upperBand;
                lowerBand = sourceData.lowerBand;
                break;
            case 110:
                intSlots2 = sourceData.intSlots2;
                break;
            case 200:
                depthFlag = sourceData.depthFlag;
                break;
            default:
                // Ids with no case, such as 22 and 45, are only logged at debug level under the
                // tag qlmobile and leave the record unchanged.
                Logger.debugWithTag("qlmobile", "----- HQ_FIELD_FUNC_UPDATE ----- Unknown Field - " + (int) fieldId);
                break;
        }
    }

    /**
     * Multiplies the fields named by fieldId by newScale in place; ids without a case do nothing.
     * Each call scales again, so every fresh value must be scaled exactly once. The int products
     * wrap past 2147483647, e.g. a price of 300000 times 10000.
     */
    public void scaleField(int fieldId, int newScale) {
        switch (fieldId) {
            case -96:
                auctionInfo.auctionCountInt *= newScale;
                break;
            case -93:
                orderCount *= newScale;
                break;
            case 1:
                openPrice = openPrice * newScale;
                break;
            case 2:
                highestPrice = highestPrice * newScale;
                break;
            case 3:
                lowestPrice = lowestPrice * newScale;
                break;
            case 4:
                lastPrice = lastPrice * newScale;
                break;
            case 5:
                closePrice = closePrice * newScale;
                break;
            case 17:
                stepPrice = stepPrice * newScale;
                break;
            case 70:
                highPrice = highPrice * newScale;
                break;
            case 71:
                lowPrice = lowPrice * newScale;
                break;
            case 72:
                bidLevels[0] = bidLevels[0] * newScale;
                break;
            case 73:
                askLevels[0] = askLevels[0] * newScale;
                break;
            case 74:
                // All five levels per side are scaled, matching what copyField id 74 copies; the
                // amount arrays are left as they are.
                for (int i = 0; i < 5; ++i) {
                    bidLevels[i] *= newScale;
                }
                for (int i = 0; i < 5; ++i) {
                    askLevels[i] *= newScale;
                }
                break;
            case 76:
                for (int i = 0; i < 10; ++i) {
                    bidQueue[i] *= newScale;
                    askQueue[i] *= newScale;
                }
                break;
            case 77:
                // Only the two volumes are scaled; bidTotal and askTotal, which copyField id 77
                // copies along with them, are not.
                bidVolume *= newScale;
                askVolume *= newScale;
                break;
            case 78:
                fundFlag *= newScale;
                fundTailFlag *= newScale;
                break;
            case 82:
                // Unlike the other ids this divides and ignores newScale: 24100 over 241 minutes
                // gives 100. Long division truncates, and a total of 0 would throw
                // ArithmeticException.
                avgPrice /= (long) getTotalMinutes();
                break;
            default:
                break;
        }
    }

    /**
     * Empties each of the four groups, zeroes their bounds and totals and resets brokerCount;
     * every group must be non-null, which the constructor ensures.
     */
    public void clearPriceLevels() {
        int n;
        for (n = 0; n < 4; ++n) {
            priceLevels[n].minLevel = priceLevels[n].maxLevel = priceLevels[n].total = 0;
            priceLevels[n].items.clear();
        }
        brokerCount = 0;
    }

    /**
     * Created once in the constructor; reset and copyFrom do not touch it, and only its own reset
     * clears it.
     */
    public MarketInfo marketInfo;


    /**
     * Result pair of getDisplayValue: the text to show and its colour, with -1 where no colour was
     * chosen.
     */
    public class FieldValue {
        public String text;
        public int color;

        public FieldValue(String str, int color) {
            this.text = str;
            this.color = color;
        }
    }

    /**
     * Its fields are set only through direct writes or its own reset, which the constructor calls
     * to start from zeros.
     */
    public class MarketInfo {
        public byte marketNum;
        public byte expandMark;
        public int marketDate;
        public int marketTime;
        public int marketStatus;
        public int updateTime;

        public void reset() {
            marketNum = expandMark = 0;
            marketDate = marketTime = marketStatus = 0;
            updateTime = 0;
        }

        public MarketInfo() {
            reset();
        }

        public final byte statusNone = 0;
        public final byte statusOpen = 1;
        public final byte statusClosed = 0;
        /**
         * Boxed so that Arrays.asList yields a List<Integer> that contains can search; an int[]
         * would become a one-element list holding the array.
         */
        public final Integer[] closingStatuses = {4, 5, 105, 106, 107};

        /**
         * Prints every field but updateTime.
         */
        @Override
        public String toString() {
            return "marketNum:" + (int) marketNum +
                    ",expandMark:" + (int) expandMark +
                    ",marketDate:" + marketDate +
                    ",marketTime:" + marketTime +
                    ",marketStatus:" + marketStatus;
        }

        /**
         * True when marketStatus equals one of the five listed values, e.g. 105; each call wraps
         * the array in a fixed-size list view and scans it.
         */
        public boolean isClosingStatus() {
            return Arrays.asList(closingStatuses).contains(Integer.valueOf(marketStatus));
        }
    }
}
