/*
 * Holds the state of the logged-in trade account, filled from server reply tables by the set*
 * methods and read by the getters and by direct field access. Each set* method that fills a list
 * clears it first and then adds one entry per reply row, moving the reply's cursor with moveToRow,
 * so a later reply replaces the earlier one rather than adding to it. setLoginInfo reads only the
 * first row. Shareholder accounts from setHolderInfo are kept privately by market and read back
 * through getShareholderAccount and buildInputBuffer. setProductList can overwrite the mainAccount
 * that setLoginInfo set.
 */
package obnonia.qlmobile.trade.connection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.data.TradeResponse;

/**
 * The logged-in trade account. TradeClient fills it from the replies (the set* methods) and the
 * trade screens read it. The field numbers read here are the ones the trade server sends.
 */
public class FundAccount {

	public String fundAccount = "";		// 资金账号
	public String branchNo = "";		// 营业部代码
	public String clientId = "";		// 客户号
	public String password = "";
	public String tradePassword = "";
	public String commPassword = "";
	public String accountName = "";		// 客户姓名
	public String mainAccount = "";		// 主资金账号
	public String account = "";			// 登录账号
	public int accountType;
	public int passwordCheckMode;		// 0: 下单撤单不再输入密码
	public int marketType;

	public String loginMessage = "";
	public String noticeMessage = "";
	public String riskMessage = "";
	public String settingMessage = "";
	public String extraMessage = "";
	public String lastLoginDate = "";
	public String lastLoginTime = "";
	public String lastLoginIp = "";
	public String lastLoginMac = "";
	public int needSetting;
	public int changePasswordFlag;
	public int passwordCommitMode;

	public List<TransferAccount> transferAccounts = new ArrayList<TransferAccount>();
	public List<BankInfo> bankInfos = new ArrayList<BankInfo>();
	/**
	 * Set only by setUserData, to the number of bank rows of that reply, which equals
	 * bankInfos.size() right after the call.
	 */
	public int bankCount;
	/**
	 * Bank name (yhmc) to the currency names (hbmc) of its rows, with banks in the order first
	 * seen because of the LinkedHashMap; a bank with two currency rows maps to both names, and a
	 * repeated currency is kept twice.
	 */
	public Map<String, ArrayList<String>> bankCurrencies = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Holdings of the last reply page only, since setQueryData clears it before each fill.
	 */
	public ArrayList<OrderItem> stockInfo = new ArrayList<OrderItem>();
	/**
	 * One entry per currency row of the last 146/2 reply, searched by getMoneyItem.
	 */
	public ArrayList<TradeHoldingItem> fundInfo = new ArrayList<TradeHoldingItem>();
	public ArrayList<FundInfo> fundInfoList = new ArrayList<FundInfo>();
	/**
	 * Fund account numbers from column 50 of 146/58, read by getFundAccountNo.
	 */
	public ArrayList<String> records = new ArrayList<String>();
	public ArrayList<MarketData> stockList = new ArrayList<MarketData>();
	/**
	 * Four sums that resetTotals sets back to zero; the length is fixed at 4.
	 */
	public double[] totals = new double[4];

	/**
	 * Market number (column 7) to shareholder account (column 5), readable only through
	 * getShareholderAccount; a second row for the same market replaces the first.
	 */
	private Map<Integer, String> holders = new LinkedHashMap<Integer, String>();

	/** 持仓 (146/10)，与应答的行一一对应 */
	public static class OrderItem {
		public String code = "";
		public String name = "";
		public String latestPrice = "";
		public String preClosePrice = "";
		public String costPrice = "";
		public long holdingShares;
		/**
		 * 0, 1 or 2 for currency type 1, 2 or 4, and 3 for any other type, as assigned in
		 * setQueryData.
		 */
		public int slotIndex;
		public int market;
	}

	/** 一个币种的资金 (146/2) */
	public static class TradeHoldingItem {
		public int type;				// 1 人民币 2 美元 4 港币
		public String balance = "";
		public String frozen = "";
		public String available = "";
		public String withdrawable = "";
		public String stockValue = "";
		public String totalAsset = "";
		public String displayBalance = "";
	}

	/** 资金台账 (146/90) */
	public static class TransferAccount {
		public String account = "";
		public String accountName = "";
		public String transferCode = "";
		public int accountType;
		public int currencyCode;
		public String currencyName = "";
	}

	/** 存管银行 (146/2 中带银行代码的行) */
	public static class BankInfo {
		public String bankCode = "";
		public String accountNo = "";
		public int currencyCode;
		public String hbmc = "";		// 币种名称
		public String yhmc = "";		// 银行名称
		public int cxmmFlag;
		public int qsmmFlag;
		public int yzqYhmmFlag;
		public int yzqZjmmFlag;
		public int qzyYhmmFlag;
		public int qzyZjmmFlag;
	}

	/** 基金份额 (146/54) */
	public static class FundInfo {
		public String code = "";
		public String profit = "";
		public String available = "";
	}

	/** 登录应答的第一张表 (146/1) */
	public void setLoginInfo(TradeResponse resp) {
		// A reply with no rows leaves every field at its previous value instead of clearing it.
		if (resp.getRecordCount() <= 0)
			return;
		// Only the first row is read; any further rows are left unread.
		resp.moveToFirst();
		// Column numbers are not sequential per field: for example lastLoginDate comes from 74
		// while lastLoginTime comes from 65.
		fundAccount = resp.getString(1);
		branchNo = resp.getString(2);
		clientId = resp.getString(16);
		accountName = resp.getString(23);
		mainAccount = resp.getString(73);
		loginMessage = resp.getString(60);
		noticeMessage = resp.getString(61);
		riskMessage = resp.getString(62);
		settingMessage = resp.getString(63);
		extraMessage = resp.getString(64);
		lastLoginDate = resp.getString(74);
		lastLoginTime = resp.getString(65);
		lastLoginIp = resp.getString(66);
		lastLoginMac = resp.getString(67);
		needSetting = resp.getInt(68);
		changePasswordFlag = resp.getInt(69);
		passwordCommitMode = resp.getInt(70);
		passwordCheckMode = resp.getInt(71);
		marketType = resp.getInt(72);
	}

	/** 登录应答的第二张表: 每个市场一行股东账号 */
	public void setHolderInfo(TradeResponse resp) {
		// Cleared first so that a market missing from this reply no longer returns an account from
		// an earlier login.
		holders.clear();
		for (int i = 0; i < resp.getRecordCount(); i++) {
			resp.moveToRow(i);
			holders.put(resp.getInt(7), resp.getString(5));
		}
	}

	/** 资金查询 (146/2): 每个币种一行，带银行代码的行也是一个存管银行 */
	public void setUserData(TradeResponse resp) {
		// All three collections are rebuilt together, so bankInfos and bankCurrencies describe the
		// same rows as fundInfo.
		fundInfo.clear();
		bankInfos.clear();
		bankCurrencies.clear();
		for (int i = 0; i < resp.getRecordCount(); i++) {
			resp.moveToRow(i);
			TradeHoldingItem item = new TradeHoldingItem();
			item.type = resp.getInt(6);
			item.balance = resp.getString(30);
			item.frozen = resp.getString(31);
			item.available = resp.getString(32);
			item.withdrawable = resp.getString(33);
			item.stockValue = resp.getString(34);
			item.totalAsset = resp.getString(35);
			item.displayBalance = resp.getString(36);
			fundInfo.add(item);

			String bankCode = resp.getString(20);
			// Only a row with a non-empty bank code becomes a BankInfo, but every row is a
			// currency in fundInfo: three rows, two with bank codes and one without, give fundInfo
			// size 3 and bankCount 2.
			if (bankCode.length() > 0) {
				BankInfo bi = new BankInfo();
				bi.bankCode = bankCode;
				bi.yhmc = resp.getString(21);
				bi.accountNo = resp.getString(22);
				// The bank's currency is the row's currency type, not a separate column.
				bi.currencyCode = item.type;
				bi.hbmc = resp.getString(24);
				bi.cxmmFlag = resp.getInt(40);
				bi.qsmmFlag = resp.getInt(41);
				bi.yzqYhmmFlag = resp.getInt(42);
				bi.yzqZjmmFlag = resp.getInt(43);
				bi.qzyYhmmFlag = resp.getInt(44);
				bi.qzyZjmmFlag = resp.getInt(45);
				bankInfos.add(bi);
				// Groups currency names under the bank name, creating the list on that bank's
				// first row.
				ArrayList<String> names = bankCurrencies.get(bi.yhmc);
				if (names == null) {
					names = new ArrayList<String>();
					bankCurrencies.put(bi.yhmc, names);
				}
				names.add(bi.hbmc);
			}
		}
		bankCount = bankInfos.size();
	}

	/** 持仓查询 (146/10): holds the current page alone; the holdings screens read it by the row's index in the page */
	public void setQueryData(TradeResponse resp) {
		stockInfo.clear();
		for (int i = 0; i < resp.getRecordCount(); i++) {
			resp.moveToRow(i);
			OrderItem item = new OrderItem();
			item.market = resp.getInt(7);
			item.code = resp.getString(8);
			item.name = resp.getString(9);
			item.latestPrice = resp.getString(80);
			item.preClosePrice = resp.getString(21);
			item.costPrice = resp.getString(34);
			item.holdingShares = resp.getLong(22);
			// Maps the currency code in column 6 to a slot: 1 gives 0, 2 gives 1, 4 gives 2, and
			// any other value, 0 or 3 included, gives 3.
			switch (resp.getInt(6)) {
			case 1:
				item.slotIndex = 0;
				break;
			case 2:
				item.slotIndex = 1;
				break;
			case 4:
				item.slotIndex = 2;
				break;
			default:
				item.slotIndex = 3;
				break;
			}
			stockInfo.add(item);
		}
	}

	/** 股票列表 (146/34): market 7, code 8, name 9 per row */
	public void setStockList(TradeResponse resp) {
		stockList.clear();
		for (int i = 0; i < resp.getRecordCount(); i++) {
			resp.moveToRow(i);
			MarketData stock = new MarketData();
			// The int from column 7 is narrowed to a byte, so a value outside -128..127 wraps
			// around.
			stock.marketType = (byte) resp.getInt(7);
			stock.marketCode = resp.getString(8);
			stock.marketLabel = resp.getString(9);
			stockList.add(stock);
		}
	}

	/** 146/40: no screen reads these rows from the account, the reply goes to the handler as it is. */
	public void setFinanceList(TradeResponse resp) {
	}

	/** 基金份额 (146/54) */
	public void setRightsData(TradeResponse resp) {
		fundInfoList.clear();
		for (int i = 0; i < resp.getRecordCount(); i++) {
			resp.moveToRow(i);
			FundInfo info = new FundInfo();
			info.code = resp.getString(8);
			info.profit = resp.getString(28);
			info.available = resp.getString(29);
			fundInfoList.add(info);
		}
	}

	/** 基金账号 (146/58) */
	public void setHoldingList(TradeResponse resp) {
		records.clear();
		for (int i = 0; i < resp.getRecordCount(); i++) {
			resp.moveToRow(i);
			// Each row adds one account; getFundAccountNo prefers one equal to the login fund
			// account.
			records.add(resp.getString(50));
		}
	}

	/** 146/80: as setFinanceList, the handler gets the reply itself. */
	public void setMarketList(TradeResponse resp) {
	}

	/** 资金台账 (146/90) */
	public void setProductList(TradeResponse resp) {
		transferAccounts.clear();
		for (int i = 0; i < resp.getRecordCount(); i++) {
			resp.moveToRow(i);
			TransferAccount ta = new TransferAccount();
			ta.account = resp.getString(5);
			ta.accountName = resp.getString(23);
			ta.transferCode = resp.getString(22);
			ta.accountType = resp.getInt(24);
			ta.currencyCode = resp.getInt(6);
			ta.currencyName = resp.getString(25);
			// A row flagged 1 in column 73 becomes mainAccount; with several flagged rows the last
			// wins, and with none the value from setLoginInfo stays.
			if (resp.getInt(73) == 1) {
				mainAccount = ta.account;
			}
			transferAccounts.add(ta);
		}
	}

	/**
	 * Returns an empty string, never null, for a market setHolderInfo did not report, including
	 * before any holder reply.
	 */
	public String getShareholderAccount(int market) {
		String account = holders.get(market);
		return account == null ? "" : account;
	}

	/** 请求 139 的输入串: 该市场的股东账号 */
	public String buildInputBuffer(int market) {
		// The input for request 139 is just the shareholder account string, empty when the market
		// has none.
		return getShareholderAccount(market);
	}

	/**
	 * Returns the first currency item with this type code, or null when the last 146/2 reply had
	 * no such row, so callers must handle null.
	 */
	public TradeHoldingItem getMoneyItem(int type) {
		for (TradeHoldingItem item : fundInfo) {
			if (item.type == type)
				return item;
		}
		return null;
	}

	/** 某只基金的可用份额 */
	public String getValue(String code) {
		// Exact match with equals, first match wins; an unknown code gives an empty string rather
		// than null.
		for (FundInfo info : fundInfoList) {
			if (info.code.equals(code))
				return info.available;
		}
		return "";
	}

	/** 基金账号: 与 fundAccount 相同的那个，否则第一个 */
	public String getFundAccountNo(String fundAccount) {
		// Records [A, B] with fundAccount B give B; with C they give A; with no records the result
		// is an empty string.
		if (records.contains(fundAccount))
			return fundAccount;
		return records.size() > 0 ? records.get(0) : "";
	}

	public void resetTotals() {
		// Zeroes all four sums in place, so the array seen by other holders of the reference is
		// reset too.
		for (int i = 0; i < totals.length; i++) {
			totals[i] = 0;
		}
	}
}
