package obnonia.qlmobile.trade.connection;

import obnonia.qlmobile.data.TradeResponse;

/**
 * The fund (开放式基金) requests 51 to 64. The screens pass the requester and the account the
 * request is for; every request carries that account's fund account, branch and client id, and
 * the fund account (OF) in field 50 where the screen gives one.
 */
public class TradeRequests {

	/**
	 * Only the static methods are used; no instance is ever made.
	 */
	private TradeRequests() {
	}

	/**
	 * Each call builds a fresh request, so no field carries over from one request to the next; the
	 * three identity fields come first and the callers then add their own fields.
	 */
	private static TradeResponse buildRequest(FundAccount account) {
		TradeResponse request = new TradeResponse();
		request.put(1, account.fundAccount); 		// 资金账号
		request.put(2, account.branchNo); 			// 营业部代码
		request.put(16, account.clientId); 			// 客户号
		return request;
	}

	/** 基金申购 (51, amount in CNY) or 赎回 (52, amount in shares) */
	public static int submitOrder(TradeRequester requester, FundAccount account, String fundNo, String code,
			String amount, boolean redeem) {
		TradeResponse request = buildRequest(account);
		request.put(50, fundNo);
		request.put(8, code);
		request.put(33, amount);
		// Both directions share one field layout: the flag only switches the function number, so
		// field 33 holds CNY for 51 and shares for 52.
		return requester.sendRequest(146, redeem ? 52 : 51, request);
	}

	/** 基金开户 (61) at a fund company; the reply carries the fund account in field 50 */
	public static int openAccount(TradeRequester requester, FundAccount account, String company) {
		TradeResponse request = buildRequest(account);
		// No field 50 goes out here, since the fund account is what the reply returns.
		request.put(52, company);
		return requester.sendRequest(146, 61, request);
	}

	/** 分红方式 (64) of a fund held: 0 现金分红, 1 红利再投资 */
	public static int setBonus(TradeRequester requester, FundAccount account, String fundNo, String code, int mode) {
		TradeResponse request = buildRequest(account);
		request.put(50, fundNo);
		request.put(8, code);
		request.put(55, mode);
		return requester.sendRequest(146, 64, request);
	}

	/** 基金转换 (53) */
	public static int submitConvert(TradeRequester requester, FundAccount account, String fundNo, String fundAccount,
			String code, String targetCode, String amount) {
		TradeResponse request = buildRequest(account);
		request.put(50, fundNo);		// 基金账号
		request.put(51, fundAccount);
		request.put(8, code);			// 基金代码
		request.put(53, targetCode);	// 转换目标代码
		request.put(33, amount);		// 转换份额
		return requester.sendRequest(146, 53, request);
	}

	/** 基金份额 (54); the reply fills account.fundInfoList */
	public static int queryFundKeep(TradeRequester requester, FundAccount account, String fundNo, String fundAccount,
			String code, int type) {
		TradeResponse request = buildRequest(account);
		request.put(50, fundNo);
		request.put(51, fundAccount);
		request.put(8, code);
		request.put(6, type);
		return requester.sendRequest(146, 54, request);
	}

	/** 当日委托 (55) */
	public static int sendQuery(TradeRequester requester, FundAccount account, String fundNo, String fundAccount,
			String code, String number) {
		TradeResponse request = buildRequest(account);
		request.put(50, fundNo);
		request.put(51, fundAccount);
		request.put(8, code);
		request.put(10, number);
		return requester.sendRequest(146, 55, request);
	}

	/** 历史委托 (56) */
	public static int sendDateQuery(TradeRequester requester, FundAccount account, String fundNo, String fundAccount,
			String code, String number, String beginDate, String endDate) {
		TradeResponse request = buildRequest(account);
		request.put(50, fundNo);
		request.put(51, fundAccount);
		request.put(8, code);
		request.put(10, number);
		request.put(31, beginDate);
		request.put(32, endDate);
		return requester.sendRequest(146, 56, request);
	}

	/** 历史成交 (57) */
	public static int sendDetailDateQuery(TradeRequester requester, FundAccount account, String fundNo,
			String fundAccount, String code, String beginDate, String endDate) {
		TradeResponse request = buildRequest(account);
		request.put(50, fundNo);
		request.put(51, fundAccount);
		request.put(8, code);
		request.put(31, beginDate);
		request.put(32, endDate);
		return requester.sendRequest(146, 57, request);
	}

	/** 基金账号 (58); the reply fills account.records */
	public static int queryFundAccounts(TradeRequester requester, FundAccount account) {
		// Only the three identity fields are sent, with no fund or code filter.
		return requester.sendRequest(146, 58, buildRequest(account));
	}

	/** 基金代码 (59) */
	public static int queryFundInfo(TradeRequester requester, FundAccount account, String fundNo, String company,
			String code, int start, int count) {
		// Every request in this class goes out under 146, and only the second argument picks the
		// function.
		TradeResponse request = buildRequest(account);
		request.put(50, fundNo);
		request.put(52, company);		// 基金公司
		request.put(8, code);
		// Fields 11 and 12 page the list: start is where the page begins and count is how many
		// rows to ask for.
		request.put(11, start);
		request.put(12, count);
		return requester.sendRequest(146, 59, request);
	}

	/** 基金公司 (60) */
	public static int queryFundCompanies(TradeRequester requester, FundAccount account, String fundNo, String company) {
		TradeResponse request = buildRequest(account);
		request.put(50, fundNo);
		request.put(52, company);
		return requester.sendRequest(146, 60, request);
	}
}
