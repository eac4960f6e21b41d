/*
 * Builds requests for a trading server and sends them. Each public method creates a new
 * TradeResponse and fills numbered fields with the fund account, branch number and client id from
 * app.session, plus its own arguments. It then passes the request to the inherited sendRequest
 * with a function number and subcode, and returns that call's int. Function 146 is used throughout
 * except queryHistoryBrief, which fills a RecordTable under function 3, and sendRequest40 and
 * sendRequest44, which use 148. A field number only means something together with its subcode:
 * field 7 is the market for orders, but holds balance in applyCredit and flag in
 * queryByDateAndType. No method here assigns to app.session, and every call builds a fresh
 * request, so nothing in this class ties calls to an order.
 */
package obnonia.qlmobile.trade.connection;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.TradeResponse;

/**
 * Declares no fields of its own. Every method reaches the session through the app reference held
 * by TradeClient and builds its request from scratch, so one call's fields never leak into the
 * next.
 */
public class TradeRequester extends TradeClient {

	/**
	 * Hands app to TradeClient, where the methods below read it as app. app.session must be set
	 * before any request method runs, because each one dereferences it at once.
	 */
	public TradeRequester(QLMobile app) {
		super(app);
	}
	
	@Override
	public int sendHeartbeat() {
		// Sends only the three session identifiers under subcode 2. queryOrderStatus uses the same
		// subcode, and its request differs from this one only by adding field 6.
		TradeResponse request = new TradeResponse();// 发送心跳
		request.put(1, app.session.fundAccount); // 资金账号
		request.put(2, app.session.branchNo); // 营业部代码
		request.put(16, app.session.clientId); // 客户号
		int funcno = 146;
		int subcode = 2;
		return sendRequest(funcno, subcode, request);
	}

	@Override
	public int queryOrderStatus(int count) {
		TradeResponse request = new TradeResponse();// 检查下单结果
		request.put(1, app.session.fundAccount); // 资金账号
		request.put(2, app.session.branchNo); // 营业部代码
		request.put(16, app.session.clientId); // 客户号
		request.put(6, count);	// 记录数
		int funcno = 146;
		int subcode = 2;
		return sendRequest(funcno, subcode, request);
	}
	
	@Override
	public int queryStatusByName(String name, int sign) {
		TradeResponse request = new TradeResponse();	// 查询新股申购最新一条委托的状态及备注
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(16, app.session.clientId); 			// 客户号
		request.put(7, sign);	// 操作类别, 0-查询买入新股委托状态, 1-查询卖出新股委托状态
		request.put(8, name);	// 产品名称
		// The array is built fresh on each call from fixed values. It depends on neither the
		// arguments nor the session, so every call puts the same bytes into field 0.
		byte[] timestamp = { // 时间戳
				9, 7, 31, 21, 25, 6, 34, 50, 40, 35, 15,
				0 };
		request.put(0, timestamp);
		int funcno = 146;
		int subcode = 20;
		return sendRequest(funcno, subcode, request);
	}
	
	@Override
	public int cancelOrder(int market, int code) {
		TradeResponse request = new TradeResponse();	// 撤销委托
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(11, market); 	// 区域
		request.put(12, code); 		// 委托编号
		int funcno = 146;
		int subcode = 3;
		return sendRequest(funcno, subcode, request);
	}

	@Override
	public int queryMarketData(int market, int orderNo, String code, String extra) {
		TradeResponse request = new TradeResponse();
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(11, market); 	// 区域
		request.put(12, orderNo); 		// 委托编号
		request.put(31, code);	// 证券代码
		request.put(32, extra);
		int funcno = 146;
		int subcode = 4;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Leaves out the branch number. Field 7 is always 0, whatever the caller passes, and market
	 * and option fill fields 11 and 12 for subcode 10.
	 */
	public int queryStockHoldings(int market, int option) {
		// Writes a banner to the log before the request is built. The log call does not touch the
		// request.
		obnonia.qlmobile.tools.Logger.info("-------------[146,10] \u80a1\u7968\u6301\u4ed3\u67e5\u8be2-----------");
		TradeResponse request = new TradeResponse();	// 股票持仓查询
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(16, app.session.clientId); 			// 客户号
		request.put(7, 0);	// 推送标识0：不推送
		request.put(11, market); 	// 市场代码0：深圳1：上海
		request.put(12, option);
		int funcno = 146;
		int subcode = 10;
		return sendRequest(funcno, subcode, request);
	}
	
	@Override
	public int submitOrderExt(String code, int count, String price, String option, int mode, int dealID, int optionID, int orderID, int unit) {
		// Each argument is written to the debug log under the fixed tag "TAG", one line per
		// parameter, in parameter order, before any field is set.
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- gdzh = " + code);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- market = " + count);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- zqdm = " + price);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- wtjg = " + option);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- mmlb = " + mode);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- hbdm = " + dealID);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- zqlb = " + optionID);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- jypb = " + orderID);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- jydw = " + unit);
		TradeResponse request = new TradeResponse();	// 买卖委托下单
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(5, code); 	// 股东帐号
		request.put(7, count); 		// 市场代码0：深圳1：上海
		request.put(8, price);	// 证券代码
		request.put(20, option);
		request.put(21, mode);
		request.put(32, unit);
		// dealID goes into field 6. The optional field 30 is decided after all the fixed fields
		// are in place.
		request.put(6, dealID);
		// -1 means the field is not sent
		if (orderID != -1) {
			request.put(30, orderID);
		}
		int funcno = 146;
		int subcode = 26;
		return sendRequest(funcno, subcode, request);
	}

	
	@Override
	public int submitOrder(String code, int count, String price, String option, int mode, int dealID, int optionID, int orderID) {
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- gdzh = " + code);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- market = " + count);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- zqdm = " + price);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- wtjg = " + option);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- mmlb = " + mode);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- hbdm = " + dealID);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- zqlb = " + optionID);
		obnonia.qlmobile.tools.Logger.debugWithTag("TAG", " ----- jypb = " + orderID);
		TradeResponse request = new TradeResponse();	// 买卖委托下单
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(5, code); 	// 股东帐号
		request.put(7, count); 		// 市场代码0：深圳1：上海
		request.put(8, price);	// 证券代码
		request.put(20, option);
		request.put(21, mode);
		request.put(6, dealID);
		// -1 means the field is not sent
		if (orderID != -1) {
			request.put(30, orderID);
		}
		int funcno = 146;
		int subcode = 26;
		return sendRequest(funcno, subcode, request);
	}

	@Override
	public int queryHistory(int option, String cid, String name, int market, int dealID, int index, int size, int mode, int optionID) {
		TradeResponse request = new TradeResponse();	// 查询历史委托
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		// The lookup happens while the request is built, so the result reflects the session's
		// state at the moment of the call.
		request.put(5, app.session.getShareholderAccount(dealID)); 	// 股东帐号
		request.put(20, option);
		request.put(8, cid);
		request.put(21, market);
		request.put(22, name);
		request.put(7, dealID);
		request.put(23, index);
		request.put(26, size);
		request.put(6, mode);
		request.put(25, optionID);
		int funcno = 146;
		int subcode = 32;
		return sendRequest(funcno, subcode, request);
	}

	@Override
	public int transferFunds(String from, String to, String password, String cash, int option, int market, int balance, String depo, int extraFlag) {
		TradeResponse request = new TradeResponse();
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(7, option);
		request.put(5, from);	// 转出资金账号
		request.put(10, to);	// 转入资金账号
		request.put(8, cash);
		request.put(25, market);
		request.put(22, balance);
		request.put(23, depo);
		request.put(24, extraFlag);
		int funcno = 146;
		int subcode = 28;
		return sendRequest(funcno, subcode, request);
	}

	@Override
	public int transferFundsAsync(String from, String to, String password, String cash, int option, int market, int balance, String depo, int extraFlag) {
		TradeResponse request = new TradeResponse();
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(7, option);
		request.put(5, from);	// 转出资金账号
		request.put(10, to);	// 转入资金账号
		request.put(8, cash);
		request.put(25, market);
		request.put(22, balance);
		request.put(23, depo);
		request.put(24, extraFlag);
		int funcno = 146;
		int subcode = 28;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Subcode 31. applyCreditEx sends the same fields plus extraFlag in field 60 and way in field
	 * 6. Here balance goes to field 7, option to 21 and market to 20.
	 */
	public int applyCredit(String cid, String account, String price, int option, int market, int balance) {
		TradeResponse request = new TradeResponse();	// 三方确认交易
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(7, balance);
		request.put(10, cid); 		// 股东帐号
		request.put(8, account); 	// 证券代码
		request.put(22, price);
		request.put(21, option);
		request.put(20, market);
		int funcno = 146;
		int subcode = 31;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Adds fields 60 and 6 to the applyCredit layout. balance is put later than in applyCredit,
	 * but it lands in the same field 7, so the two requests share every common field.
	 */
	public int applyCreditEx(String cid, String account, String price, int option, int market, int balance, int extraFlag, int way) {
		TradeResponse request = new TradeResponse();	// 三方确认交易
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(10, cid); 		// 股东帐号
		request.put(8, account); 	// 证券代码
		request.put(22, price);
		request.put(21, option);
		request.put(20, market);
		request.put(7, balance);
		request.put(60, extraFlag);
		request.put(6, way);
		int funcno = 146;
		int subcode = 31;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Subcodes 11, 12 and 13 take the same four arguments but not the same layout. Here cid and
	 * account go to fields 31 and 32, while checkAccountCredit and resetAccountCredit put them in
	 * 20 and 21. None of the three sends the branch number.
	 */
	public int queryRecordCredit(int head, int option, String cid, String account) {
		TradeResponse request = new TradeResponse();	// 事后询价成交回报查询
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(16, app.session.clientId); 			// 客户号
		request.put(11, head); 		// 开始记录号
		request.put(12, option); 		// 事后询价品种代码
		request.put(31, cid); 		// 股东帐号
		request.put(32, account); 	// 证券代码
		int funcno = 146;
		int subcode = 11;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * The request matches resetAccountCredit's field for field; only the subcode differs, 12 here
	 * against 13 there.
	 */
	public int checkAccountCredit(int head, int option, String cid, String account) {
		TradeResponse request = new TradeResponse();	// 事后询价额度查询
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(16, app.session.clientId); 			// 客户号
		request.put(11, head); 		// 开始记录号
		request.put(12, option); 		// 事后询价品种代码
		request.put(20, cid); 		// 股东帐号
		request.put(21, account); 	// 证券代码
		int funcno = 146;
		int subcode = 12;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Same fields as checkAccountCredit: head in 11, option in 12, cid in 20, account in 21, sent
	 * under subcode 13.
	 */
	public int resetAccountCredit(int head, int option, String cid, String account) {
		TradeResponse request = new TradeResponse();	// 事后询价配额申请
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(16, app.session.clientId); 			// 客户号
		request.put(11, head); 		// 开始记录号
		request.put(12, option); 		// 事后询价品种代码
		request.put(20, cid); 		// 股东帐号
		request.put(21, account); 	// 证券代码
		int funcno = 146;
		int subcode = 13;
		return sendRequest(funcno, subcode, request);
	}

	@Override
	public int openAccount(int head, int option, String cid, String account, String price, String depo) {
		TradeResponse request = new TradeResponse();	// 在线开户
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(24, head);
		request.put(25, option);
		request.put(20, cid);
		request.put(21, account);
		request.put(22, price);
		request.put(23, depo);
		int funcno = 146;
		int subcode = 30;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Carries no client id. code is added in field 20 only when it is non-null and non-empty, so a
	 * null or "" code gives the same two-field request: fund account and branch.
	 */
	public int queryAccountName(String code) {
		TradeResponse request = new TradeResponse();	// 查询账户名称
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		if(code != null && code.length() > 0) {
			request.put(20, code);	// 账户用户名
		}
		int funcno = 146;
		int subcode = 40;
		return sendRequest(funcno, subcode, request);
	}
	
	/**
	 * Picks the account for field 1 by name before filling the rest. code is both the lookup key
	 * and the value of field 20, and the optional price and balance go to fields 13 and 14.
	 */
	public int queryByName(String code, String pwd, int unit, String cid, int market, String price, String balance) {
		TradeResponse request = new TradeResponse();	// 集合竞价委托日发查询
		// Starts out empty, so when no transfer account matches, the check on field 1 falls back
		// to the session fund account.
		String accnt = new String();
		// Scans the list in order with a case-insensitive name match and stops at the first hit.
		// Example: an entry named "ABC", searched with code "abc", supplies its transferCode. code
		// must be non-null whenever the list has entries, since compareToIgnoreCase throws on
		// null.
		for(FundAccount.TransferAccount item : app.session.transferAccounts) {
			if(item.accountName.compareToIgnoreCase(code) == 0) {
				accnt = item.transferCode;
				break;
			}
		}
		// A matched entry whose transferCode is null or empty also falls back to
		// app.session.fundAccount. So field 1 always holds either a non-empty transfer code or the
		// session account.
		request.put(1, ((accnt == null || accnt.length() <= 0) ? app.session.fundAccount : accnt)); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(20, code);
		request.put(22, pwd);
		request.put(6, unit);
		request.put(33, cid);
		request.put(34, market);
		// price and balance are each sent only when non-null and non-empty. An empty string leaves
		// the field out, just as null does.
		if(price != null && !"".equals(price)) {
			request.put(13, price);
		}
		if(balance != null && !"".equals(balance)) {
			request.put(14, balance);
		}
		int funcno = 146;
		int subcode = 41;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Sends only the fund account, the branch and option in field 6, under subcode 45.
	 */
	public int cancelByNo (int option) {
		TradeResponse request = new TradeResponse();	// 集合竞价委托日发撤单
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(6, option);
		int funcno = 146;
		int subcode = 45;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Carries just the fund account and client id, under subcode 34. The method sends the request
	 * and leaves app.session as it found it.
	 */
	public int clearSession() {
		TradeResponse request = new TradeResponse();
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(16, app.session.clientId); 			// 客户号
		int funcno = 146;
		int subcode = 34;
		return sendRequest(funcno, subcode, request);
	}
	
	/**
	 * key and pwd go to fields 20 and 21, beside the fund account and client id, with no branch
	 * number, under subcode 160.
	 */
	public int login(String key, String pwd) {
		TradeResponse request = new TradeResponse();// 单点登录
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(16, app.session.clientId); 			// 客户号
		request.put(20, key); 		
		request.put(21, pwd); 
		int funcno = 146;
		int subcode = 160;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * logout, changeBranch, sendNotice and requestToken build the same three-field request, with
	 * cid in field 8. They differ only by subcode, 161 through 164.
	 */
	public int logout(String cid) {
		TradeResponse request = new TradeResponse();// 单点登出
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(16, app.session.clientId); 			// 客户号
		request.put(8, cid); 	
		int funcno = 146;
		int subcode = 161;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Same layout as logout, under subcode 162.
	 */
	public int changeBranch(String cid) {
		TradeResponse request = new TradeResponse();// 切换营业部
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(16, app.session.clientId); 			// 客户号
		request.put(8, cid); 	
		int funcno = 146;
		int subcode = 162;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Same layout as logout, under subcode 163.
	 */
	public int sendNotice(String cid) {
		TradeResponse request = new TradeResponse();// 功能列表请求
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(16, app.session.clientId); 			// 客户号
		request.put(8, cid); 	
		int funcno = 146;
		int subcode = 163;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Same layout as logout, under subcode 164.
	 */
	public int requestToken(String cid) {
		TradeResponse request = new TradeResponse();// Token 值申请
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(16, app.session.clientId); 			// 客户号
		request.put(8, cid); 	
		int funcno = 146;
		int subcode = 164;
		return sendRequest(funcno, subcode, request);
	}
	
	/**
	 * option goes to field 40, the strings pwd through offset to fields 41 to 45, and funcID to
	 * field 63, under subcode 165.
	 */
	public int sendChallenge(String cid, int option, String pwd, String head, String wait, String test, String offset, String funcID) {
		TradeResponse request = new TradeResponse();// 质押回购委托下单
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(8, cid); 	
		request.put(40, option); 	
		request.put(41, pwd); 	
		request.put(42, head); 	
		request.put(43, wait); 	
		request.put(44, test); 	
		request.put(45, offset); 	
		request.put(63, funcID); 	
		int funcno = 146;
		int subcode = 165;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Shifts the sendChallenge layout: cid goes to 10, pwd to 8, balance to 40, head through
	 * funcID to 41 to 45, and reqID to 63, under subcode 166.
	 */
	public int sendChallengeEx(String cid, String pwd, int balance, String head, String wait, String test, String offset, String funcID, String reqID) {
		TradeResponse request = new TradeResponse();// 质押回购批量委托下单
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(10, cid); 	
		request.put(8, pwd); 	
		request.put(40, balance); 	
		request.put(41, head); 	
		request.put(42, wait); 	
		request.put(43, test); 	
		request.put(44, offset); 	
		request.put(45, funcID); 	
		request.put(63, reqID); 	
		int funcno = 146;
		int subcode = 166;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Fills exactly the same fields as sendChallengeEx; only the subcode differs, 167 against 166.
	 */
	public int sendChallengeAsync(String cid, String pwd, int balance, String head, String wait, String test, String offset, String funcID, String reqID) {
		TradeResponse request = new TradeResponse();// 质押异步回购委托下单
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(10, cid); 	
		request.put(8, pwd); 	
		request.put(40, balance); 	
		request.put(41, head); 	
		request.put(42, wait); 	
		request.put(43, test); 	
		request.put(44, offset); 	
		request.put(45, funcID); 	
		request.put(63, reqID); 	
		int funcno = 146;
		int subcode = 167;
		return sendRequest(funcno, subcode, request);
	}
	
	/**
	 * price is an int in field 21 and amount a string in field 22. option goes to 20, pwd to 8 and
	 * unit to 7, under subcode 35.
	 */
	public int queryTrades(int option, String pwd, String amount, int price, int unit) {
		TradeResponse request = new TradeResponse();// 查询成交回报
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(20, option); 	
		request.put(8, pwd); 	
		request.put(21, price); 	
		request.put(22, amount); 	
		request.put(7, unit); 	
		int funcno = 146;
		int subcode = 35;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * The session fund account is sent twice, in field 1 and field 5. dir goes to 6, balance to 25
	 * and test to 26, under subcode 171.
	 */
	public int queryTradesAsync(int option, String pwd, String amount, int price, int unit, int dir,
			int balance, int test) {
		TradeResponse request = new TradeResponse();// 查询异步用户信息
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(5, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(6, dir); 	
		request.put(8, pwd); 	
		request.put(7, unit); 	
		request.put(21, option);
		request.put(23, price);
		request.put(20, amount);
		request.put(25, balance);
		request.put(26, test);
		int funcno = 146;
		int subcode = 171;
		return sendRequest(funcno, subcode, request);
	}
	
	/**
	 * The only request here built as a RecordTable rather than a TradeResponse. It goes out under
	 * function 3, subcode 0, with its own field numbering: fund account at 148, client id at 29,
	 * branch at 2, cid at 183, pwd at 185.
	 */
	public int queryHistoryBrief (int option, String cid, String pwd, int index, int size, int dealNo, int free, int type) {
		RecordTable request = new RecordTable();// 查询历史委托
		request.put(148, app.session.fundAccount); // 资金账号
		request.put(29, app.session.clientId); // 客户号
		request.put(2, app.session.branchNo); // 营业部代码
		// Numbers go in as text through String.valueOf; for example, size 20 becomes "20". option
		// and index are converted the same way before being put.
		request.put(22, String.valueOf(size)); 	
		request.put(183, cid); 
		request.put(219, String.valueOf(option)); 
		request.put(185, pwd); 	
		request.put(360, String.valueOf(index)); 
		int funcno = 3;
		int subcode = 0;
		return sendRequest(funcno, subcode, request);
	}

	@Override
	public int queryRecord(int option, String cid, String pwd, int dealNo, int index, int size, int type, String refer) {
		TradeResponse request = new TradeResponse();// 查询历史委托
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(20, option); 	
		request.put(8, cid); 	
		request.put(21, dealNo); 	
		request.put(22, pwd); 	
		request.put(7, index); 	
		request.put(6, size); 	
		request.put(23, type);
		request.put(24, refer);
		
		int funcno = 146;
		int subcode = 36;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * option goes to field 51 and pwd to field 20, under subcode 80. Subcodes 80 to 84 below use
	 * fields from 50 upward that the other requests do not.
	 */
	public int queryByCodeName(int option, String pwd) {
		TradeResponse request = new TradeResponse();	// 证券账户查询
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(51, option); 		// 品种代码
		request.put(20, pwd); 
		int funcno = 146;
		int subcode = 80;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * head takes field 51, the slot queryByCodeName gives its option, while cid goes to 50 and the
	 * remaining strings to 33, 20, 22, 52 and 66, under subcode 81.
	 */
	public int queryDetailed(int head, String cid, int unit, String pwd, String balance, String test, String gap, String option) {
		TradeResponse request = new TradeResponse();	// 证券账户查询明细
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(51, head); 		// 品种代码
		request.put(50, cid); 
		request.put(6, unit); 	
		request.put(33, pwd); 
		request.put(20, balance); 
		request.put(22, test); 
		request.put(52, gap); 
		request.put(66, option); 
		int funcno = 146;
		int subcode = 81;
		return sendRequest(funcno, subcode, request);
	}

	@Override
	public int queryWithName(int option, String cid, String pwd) {
		TradeResponse request = new TradeResponse();	// 代码股东账户查询
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(6, option); 		// 市场代码 0：深圳1：上海
		request.put(53, cid); 
		request.put(54, pwd); 
		int funcno = 146;
		int subcode = 82;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Sends one int in field 6 beside the session identifiers, under subcode 83.
	 */
	public int queryLevel(int price) {
		TradeResponse request = new TradeResponse();
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(6, price);
		int funcno = 146;
		int subcode = 83;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Sends pwd in field 35 beside the session identifiers, under subcode 84.
	 */
	public int queryFlag(String pwd) {
		TradeResponse request = new TradeResponse();
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(35, pwd);
		int funcno = 146;
		int subcode = 84;
		return sendRequest(funcno, subcode, request);
	}
	

	/**
	 * The A-share order (subcode 27). The four public variants differ only in the one field they
	 * add: the TS flag (23), a contract number to repay (24) or the market-order type (25).
	 */
	private TradeResponse buildOrderRequest(String holder, int market, String code, String price, int amount, int mode) {
		// Returns the request unsent, so each public variant can add its one extra field before
		// calling sendRequest. None of fields 23 to 25 is set here, so the plain submitOrder sends
		// none of them.
		TradeResponse request = new TradeResponse();	// 委托下单
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(5, holder); 	// 股东帐号
		request.put(7, market); 	// 市场代码
		request.put(8, code);		// 证券代码
		request.put(20, price);		// 委托价格
		request.put(21, mode);		// 买卖类别
		request.put(22, amount);	// 委托数量
		return request;
	}

	/**
	 * Has the same name as the eight-argument submitOrder but a different parameter list. It sends
	 * subcode 27, not 26, and puts the quantity in field 22.
	 */
	public int submitOrder(String holder, int market, String code, String price, int amount, int mode) {
		TradeResponse request = buildOrderRequest(holder, market, code, price, amount, mode);
		return sendRequest(146, 27, request);
	}

	/**
	 * Adds tsFlag in field 23 to the shared order fields. Every other field is the same as in the
	 * plain subcode 27 order.
	 */
	public int submitOrderWithTs(String holder, int market, String code, String price, int amount, int mode, int tsFlag) {
		TradeResponse request = buildOrderRequest(holder, market, code, price, amount, mode);
		request.put(23, tsFlag);	// TS标志
		return sendRequest(146, 27, request);
	}

	/**
	 * Adds contractNo in field 24 to the shared order fields, under the same subcode 27.
	 */
	public int submitOrderByNo(String holder, int market, String code, String price, int amount, int mode, String contractNo) {
		TradeResponse request = buildOrderRequest(holder, market, code, price, amount, mode);
		request.put(24, contractNo);	// 合约编号
		return sendRequest(146, 27, request);
	}

	/**
	 * Adds priceType in field 25. price is still sent in field 20 by the shared builder.
	 */
	public int submitMarketOrder(String holder, int market, String code, String price, int amount, int mode, String priceType) {
		TradeResponse request = buildOrderRequest(holder, market, code, price, amount, mode);
		request.put(25, priceType);	// 市价委托类型
		return sendRequest(146, 27, request);
	}

	/**
	 * Puts code in field 8 and market in field 7, the same two slots the subcode 27 order uses for
	 * them, under subcode 19.
	 */
	public int requestTsInfo(String code, int market) {
		TradeResponse request = new TradeResponse();	// TS检查
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		request.put(8, code);		// 证券代码
		request.put(7, market);		// 市场代码
		int funcno = 146;
		int subcode = 19;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * Takes only the fund account from the session, with no branch or client id. type goes to 24
	 * and the old and new passwords to 20 and 21, under subcode 25.
	 */
	public int changeTradePassword(String oldPwd, String newPwd, int type) {
		TradeResponse request = new TradeResponse();	// 修改交易密码
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(24, type);
		request.put(20, oldPwd);
		request.put(21, newPwd);
		int funcno = 146;
		int subcode = 25;
		return sendRequest(funcno, subcode, request);
	}

	/**
	 * The paged and dated list queries below share one layout: 8 code, 10 number, 7 market,
	 * 6 type, 11 first row, 12 row count, 31 and 32 the dates.
	 */
	private TradeResponse buildListRequest() {
		// Returns only the three session identifiers. Callers add the fields they need, and any
		// field a caller does not put stays out of the request.
		TradeResponse request = new TradeResponse();
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(16, app.session.clientId); 			// 客户号
		return request;
	}

	/**
	 * start and count go to fields 11 and 12, and the two dates to 31 and 32, under subcode 9.
	 */
	public int queryPagedByDate(int start, int count, String beginDate, String endDate) {
		TradeResponse request = buildListRequest();	// 历史资金流水
		request.put(11, start);
		request.put(12, count);
		request.put(31, beginDate);
		request.put(32, endDate);
		return sendRequest(146, 9, request);
	}

	/**
	 * Sends exactly the same fields as queryDetailByDate; only the subcode differs, 14 here
	 * against 15.
	 */
	public int queryByDate(String beginDate, String endDate, String code, int type) {
		TradeResponse request = buildListRequest();	// 配号查询
		request.put(31, beginDate);
		request.put(32, endDate);
		request.put(8, code);
		request.put(6, type);
		return sendRequest(146, 14, request);
	}

	/**
	 * Same fields as queryByDate, under subcode 15.
	 */
	public int queryDetailByDate(String beginDate, String endDate, String code, int type) {
		TradeResponse request = buildListRequest();	// 中签查询
		request.put(31, beginDate);
		request.put(32, endDate);
		request.put(8, code);
		request.put(6, type);
		return sendRequest(146, 15, request);
	}

	/**
	 * flag goes into field 7, the slot the other list queries use for the market. type takes field
	 * 6, under subcode 16.
	 */
	public int queryByDateAndType(String beginDate, String endDate, int type, int flag) {
		TradeResponse request = buildListRequest();	// 交割单
		request.put(31, beginDate);
		request.put(32, endDate);
		request.put(6, type);
		request.put(7, flag);
		return sendRequest(146, 16, request);
	}

	/**
	 * Sends the same fields as queryDeals; only the subcode differs, 111 here against 112.
	 */
	public int queryOrders(String code, int market, int start, int count) {
		TradeResponse request = buildListRequest();
		request.put(8, code);
		request.put(7, market);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 111, request);
	}

	public int queryDeals(String code, int market, int start, int count) {
		TradeResponse request = buildListRequest();
		request.put(8, code);
		request.put(7, market);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 112, request);
	}

	/**
	 * Adds type in field 6 to the queryOrders fields. queryDealsByMarket sends the identical set
	 * under 114 instead of 113.
	 */
	public int queryOrdersByMarket(String code, int market, int type, int start, int count) {
		TradeResponse request = buildListRequest();	// 融资负债
		request.put(8, code);
		request.put(7, market);
		request.put(6, type);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 113, request);
	}

	public int queryDealsByMarket(String code, int market, int type, int start, int count) {
		TradeResponse request = buildListRequest();	// 融券负债
		request.put(8, code);
		request.put(7, market);
		request.put(6, type);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 114, request);
	}

	/**
	 * Sends only type in field 6 beyond the session identifiers; queryDetail does the same under
	 * subcode 137 instead of 115.
	 */
	public int querySummary(int type) {
		TradeResponse request = buildListRequest();	// 资产负债
		request.put(6, type);
		return sendRequest(146, 115, request);
	}

	/**
	 * Sends the same fields as queryHistoryPaged; only the subcode differs, 117 here against 118.
	 */
	public int queryPaged(int type, int start, int count) {
		TradeResponse request = buildListRequest();	// 未平仓合约
		request.put(6, type);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 117, request);
	}

	public int queryHistoryPaged(int type, int start, int count) {
		TradeResponse request = buildListRequest();	// 已平仓合约
		request.put(6, type);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 118, request);
	}

	/**
	 * Fills the full list layout: code, number, market, type, start and count. queryHistoryFlows,
	 * queryContracts and queryHistoryTransfers send the same set under subcodes 121, 124 and 125,
	 * against 120 here.
	 */
	public int queryFlows(String code, String number, int market, int type, int start, int count) {
		TradeResponse request = buildListRequest();	// 融资合约
		request.put(8, code);
		request.put(10, number);
		request.put(7, market);
		request.put(6, type);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 120, request);
	}

	public int queryHistoryFlows(String code, String number, int market, int type, int start, int count) {
		TradeResponse request = buildListRequest();	// 融券合约
		request.put(8, code);
		request.put(10, number);
		request.put(7, market);
		request.put(6, type);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 121, request);
	}

	public int queryContracts(String code, String number, int market, int type, int start, int count) {
		TradeResponse request = buildListRequest();	// 融资明细
		request.put(8, code);
		request.put(10, number);
		request.put(7, market);
		request.put(6, type);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 124, request);
	}

	public int queryHistoryTransfers(String code, String number, int market, int type, int start, int count) {
		TradeResponse request = buildListRequest();	// 融券明细
		request.put(8, code);
		request.put(10, number);
		request.put(7, market);
		request.put(6, type);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 125, request);
	}

	public int queryDetail(int type) {
		TradeResponse request = buildListRequest();
		request.put(6, type);
		return sendRequest(146, 137, request);
	}

	/**
	 * Same layout as queryOrdersByMarket, under subcode 138.
	 */
	public int queryBankRecords(String code, int market, int type, int start, int count) {
		TradeResponse request = buildListRequest();	// 信用持仓
		request.put(8, code);
		request.put(7, market);
		request.put(6, type);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 138, request);
	}

	/**
	 * holder in field 5 is the one field added to the queryBankRecords layout, under subcode 139.
	 */
	public int requestCancelableOrders(String holder, String code, int market, int type, int start, int count) {
		TradeResponse request = buildListRequest();	// 担保品可撤委托
		request.put(5, holder);
		request.put(8, code);
		request.put(7, market);
		request.put(6, type);
		request.put(11, start);
		request.put(12, count);
		return sendRequest(146, 139, request);
	}

	/** 直接还款: 按流水号还 (type 1) 或按金额还 (type 0) */
	public int sendOrder(String holder, String number, String code, int market, int type, String amount) {
		// Java picks among the three sendOrder overloads by parameter list. This form, with an int
		// type and a string amount, goes to subcode 131 and puts amount in field 20.
		TradeResponse request = buildListRequest();
		request.put(5, holder);
		request.put(10, number);
		request.put(8, code);
		request.put(7, market);
		request.put(6, type);
		request.put(20, amount);
		return sendRequest(146, 131, request);
	}

	/** 直接还券 */
	public int sendOrder(String holder, String number, String code, int market, String amount) {
		// amount goes to field 21 rather than 20, and no type field is sent, under subcode 132.
		TradeResponse request = buildListRequest();
		request.put(5, holder);
		request.put(10, number);
		request.put(8, code);
		request.put(7, market);
		request.put(21, amount);
		return sendRequest(146, 132, request);
	}

	/** 担保品划转: dir is the direction, the six strings go to fields 40 to 45 */
	public int sendOrder(String holder, String code, int market, String value1, String value2, String value3,
			String value4, String value5, String value6, String amount, int flag, int dir) {
		// The six value strings land on fields 40 to 45 in parameter order. flag goes to field 6
		// and dir to field 22, under subcode 135.
		TradeResponse request = buildListRequest();
		request.put(5, holder);
		request.put(8, code);
		request.put(7, market);
		request.put(40, value1);
		request.put(41, value2);
		request.put(42, value3);
		request.put(43, value4);
		request.put(44, value5);
		request.put(45, value6);
		request.put(21, amount);
		request.put(6, flag);
		request.put(22, dir);
		return sendRequest(146, 135, request);
	}

	/** 担保品撤单 */
	public int sendCancelOrder(String account, String code, int market, String holder, String orderNo) {
		// The first argument goes to field 5, holder to field 23 and orderNo to field 10, under
		// subcode 136.
		TradeResponse request = buildListRequest();
		request.put(5, account);
		request.put(8, code);
		request.put(7, market);
		request.put(23, holder);
		request.put(10, orderNo);
		return sendRequest(146, 136, request);
	}

	/** 银行余额查询, with the fields of queryByName */
	public int queryBankBalance(String bank, String account, int currency, String bankPwd, String fundPwd) {
		// Built from scratch, so it carries no client id. With both passwords null or empty, the
		// request holds five fields: 1, 2, 20, 22 and 6.
		TradeResponse request = new TradeResponse();
		request.put(1, app.session.fundAccount); 		// 资金账号
		request.put(2, app.session.branchNo); 			// 营业部代码
		request.put(20, bank);
		request.put(22, account);
		request.put(6, currency);
		// fundPwd fills field 13 and bankPwd field 14, each only when non-null and non-empty.
		if(fundPwd != null && !"".equals(fundPwd)) {
			request.put(13, fundPwd);
		}
		if(bankPwd != null && !"".equals(bankPwd)) {
			request.put(14, bankPwd);
		}
		int funcno = 146;
		int subcode = 43;
		return sendRequest(funcno, subcode, request);
	}

	/** 转账流水; a date, when given, goes to field 31 */
	public int queryTransferDetail(String date) {
		// With no date, the request is just the three session identifiers, under subcode 44.
		TradeResponse request = buildListRequest();
		if(date != null && date.length() > 0) {
			request.put(31, date);
		}
		return sendRequest(146, 44, request);
	}

	/** 资金台账 */
	public int querySfcgFund() {
		// Sends the bare list request under subcode 90.
		return sendRequest(146, 90, buildListRequest());
	}

	/** 台账间转账 */
	public int sendAccountTransfer(int type, String pwd, String fromAccount, String toAccount, String amount, int currency, int flag) {
		// pwd goes to 13, the two accounts to 5 and 10, amount to 33, currency to 6 and flag to 7,
		// under subcode 91.
		TradeResponse request = buildListRequest();
		request.put(24, type);
		request.put(13, pwd);
		request.put(5, fromAccount);
		request.put(10, toAccount);
		request.put(33, amount);
		request.put(6, currency);
		request.put(7, flag);
		return sendRequest(146, 91, request);
	}

	/** 资金归集 */
	public int sendFundCollect(String fromAccount, int type, String pwd, int currency, int flag) {
		// Uses the sendAccountTransfer layout without the destination account and amount, under
		// subcode 92.
		TradeResponse request = buildListRequest();
		request.put(5, fromAccount);
		request.put(24, type);
		request.put(13, pwd);
		request.put(6, currency);
		request.put(7, flag);
		return sendRequest(146, 92, request);
	}

	/** 三方存管资金流水 */
	public int querySfcgDetail() {
		// Sends the bare list request under subcode 93.
		return sendRequest(146, 93, buildListRequest());
	}

	/** 个人资料查询 */
	public int query(int option) {
		// option is the only added field, in field 6, under subcode 200.
		TradeResponse request = buildListRequest();
		request.put(6, option);
		return sendRequest(146, 200, request);
	}

	/** 个人资料修改, the fields the 200 reply carries them in */
	public int modify(String name, String identify, String address, String zip, String email, String phone,
			String mobilePhone, String reserve4, String reserve4b, String reserve5) {
		// The ten strings fill field 21, fields 23 to 28, and fields 44 to 46. reserve4b goes to
		// 46 and reserve5 to 45, so parameter order does not follow field order, and field 22 is
		// never set.
		TradeResponse request = buildListRequest();
		request.put(21, name);
		request.put(23, identify);
		request.put(24, address);
		request.put(25, zip);
		request.put(26, email);
		request.put(27, phone);
		request.put(28, mobilePhone);
		request.put(44, reserve4);
		request.put(46, reserve4b);
		request.put(45, reserve5);
		return sendRequest(146, 201, request);
	}

	/** 理财合约: 提交 (148/40) */
	public int sendRequest40(String code, String contractNo) {
		// Uses function 148 rather than 146, as does sendRequest44. code goes to field 8 and
		// contractNo to field 27.
		TradeResponse request = buildListRequest();
		request.put(8, code);		// 产品代码
		request.put(27, contractNo);	// 合约编号
		return sendRequest(148, 40, request);
	}

	/** 理财合约: 第 index 条合约内容 (148/44) */
	public int sendRequest44(String code, String contractNo, int index) {
		// Adds index in field 6 to the sendRequest40 fields and sends under subcode 44 of function
		// 148.
		TradeResponse request = buildListRequest();
		request.put(8, code);
		request.put(27, contractNo);
		request.put(6, index);
		return sendRequest(148, 44, request);
	}
}
