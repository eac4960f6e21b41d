/*
 * Shows six fund figures for one fund type, reading them from app.session.fundInfo rather than
 * from reply messages. After inflation it binds its text views and sizes three of them from the
 * screen width. requestData points the shared TradeRequester at this panel's handler and sends a
 * heartbeat; replies then reach the handler, which redraws the figures on a refresh or shows an
 * alert for errors and a dialog for lock, timeout or disconnect, each leaving trading through
 * app.mainActivity when confirmed. showFundInfo records the chosen type so later refreshes
 * redisplay it.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ValueUtils;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.connection.TradeRequester;
import obnonia.qlmobile.ui.DialogUtil;

/**
 * Panel showing the account fund figures for one fund type. Its data comes from
 * app.session.fundInfo.
 */
public class SH_TradeKeep_Fund extends LinearLayout {

	private QLMobile app;
	private Context context;
	// 资金控件
	private TextView balanceView; // 资金余额
	private TextView frozenView; // 冻结金额
	private TextView availableView; // 可用资金
	private TextView withdrawableView; // 可取金额
	private TextView stockValueView; // 股票市值
	private TextView totalAssetView; // 总资产
	/**
	 * Fund type last passed to showFundInfo, 1 until then; handleRefresh redisplays this type.
	 */
	private int fundType = 1;
	/**
	 * Requester shared through the application; setHandler decides whose handler receives its
	 * replies.
	 */
	private TradeRequester tradeData;

	public SH_TradeKeep_Fund(Context context) {
		super(context);

		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		tradeData = (TradeRequester) app.tradeNet;
	}

	public SH_TradeKeep_Fund(Context context, AttributeSet attrs) {
		super(context, attrs);

		app = (QLMobile) context.getApplicationContext();
		this.context = context;

		tradeData = (TradeRequester) app.tradeNet;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();

		// Three value views get half the screen width minus 90 pixels: on a 720-pixel-wide screen
		// 720 / 2 = 360, so each is 270 wide. bindViews must run first or these views are null.
		int itemWidth = app.displayMetrics.widthPixels / 2;

		android.view.ViewGroup.LayoutParams lp = balanceView.getLayoutParams();
		lp.width = itemWidth - 90;
		balanceView.setLayoutParams(lp);

		lp = frozenView.getLayoutParams();
		lp.width = itemWidth - 90;
		frozenView.setLayoutParams(lp);

		lp = availableView.getLayoutParams();
		lp.width = itemWidth - 90;
		availableView.setLayoutParams(lp);

		Logger.debugWithTag("SH_TradeKeep_Fund", "onFinishInflate");
	}

	/**
	 * Each view is looked up only while still null, so repeated calls redo no lookups.
	 */
	protected void bindViews() {
		// 资金控件
		if (balanceView == null) {
			balanceView = (TextView) findViewById(R.id.txt_trade_zjye); // 资金余额
		}
		if (frozenView == null) {
			frozenView = (TextView) findViewById(R.id.txt_trade_djye); // 冻结金额
		}
		if (availableView == null) {
			availableView = (TextView) findViewById(R.id.txt_trade_kyje); // 可用资金
		}
		if (withdrawableView == null) {
			withdrawableView = (TextView) findViewById(R.id.txt_trade_kqje); // 可取金额
		}
		if (stockValueView == null) {
			stockValueView = (TextView) findViewById(R.id.txt_trade_gpsz); // 股票市值
		}
		if (totalAssetView == null) {
			totalAssetView = (TextView) findViewById(R.id.txt_trade_zzc); // 总资产
		}
	}

	/**
	 * The argument is not used. Nothing is sent when trading is not logged in, and a set
	 * skipNextRequest is consumed to skip exactly one request.
	 */
	public void requestData(int arg) {

		if (!app.tradeLoggedIn) {
			return;
		}

		if (app.skipNextRequest) {
			app.skipNextRequest = false;
		} else {
			// The handler is set before sending so the reply comes to this panel instead of
			// whichever handler was set last.
			tradeData.setHandler(handler);
			tradeData.sendHeartbeat();
		}
	}

	/**
	 * Same width arithmetic as onFinishInflate, rerun with the current display metrics after a
	 * configuration change.
	 */
	public void updateLayoutWidths() {
		int itemWidth = app.displayMetrics.widthPixels / 2;

		android.view.ViewGroup.LayoutParams lp = balanceView.getLayoutParams();
		lp.width = itemWidth - 90;
		balanceView.setLayoutParams(lp);

		lp = frozenView.getLayoutParams();
		lp.width = itemWidth - 90;
		frozenView.setLayoutParams(lp);

		lp = availableView.getLayoutParams();
		lp.width = itemWidth - 90;
		availableView.setLayoutParams(lp);
	}

	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:// 刷新列表
				handleRefresh(msg);
				break;
			case 201:// 错误信息
				showMessage(msg);
				break;
			case 202: // 锁屏
				showLockDialog(msg);
				break;
			case 203: // 超时
				showTimeoutDialog(msg);
				break;
			case 204: // 断开连接
				showDisconnectDialog(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only arg1 2 redraws, and the figures come from the session, not from the message.
	 */
	public void handleRefresh(Message position) {
		if (position.arg1 == 2) {
			showFundInfo(fundType);

		}
	}

	/**
	 * obj must be a String; an empty one shows nothing, and null fails on length().
	 */
	public void showMessage(final Message position) {
		// 服务器出错信息
		String strMessage = (String) position.obj;
		if (strMessage.length() > 0) {
			DialogUtil.showAlert(context, "提示", strMessage);
		}
	}

	// 超时
	public void showTimeoutDialog(final Message position) {
		Logger.debugWithTag("SH_TradeKeep_Fund", "proc_MSG_TIMEOUT");
		// Confirming leaves trading; this dialog is cancelable by default, so dismissing it with
		// Back does not leave trading.
		new AlertDialog.Builder(context)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								app.mainActivity.exitTrade();
							}
						}).create().show();
	}

	// 锁屏
	public void showLockDialog(final Message position) {
		Logger.debugWithTag("SH_TradeKeep_Fund", "proc_MSG_LOCK");
		new AlertDialog.Builder(context)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								app.mainActivity.exitTrade();
							}
						}).create().show();

	}

	
	
	/**
	 * Unlike the timeout and lock dialogs this one is not cancelable, so confirming, and with it
	 * leaving trading, is the only way to close it.
	 */
	public void showDisconnectDialog(final Message position) {
		Logger.debugWithTag("SH_TradeKeep_Fund", "proc_MSG_DISCONNECT");
		new AlertDialog.Builder(context)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				 .setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								app.mainActivity.exitTrade();
							}
						})
				.create().show();

	}

	/**
	 * 显示资金信息
	 * 
	 * @param type
	 *            资金类型
	 */
	public void showFundInfo(int type) {

		// The first fundInfo item whose type matches wins: for type 2 and items of types 1, 2, 2,
		// the second item's values are shown. With no match, or an empty list, all six show the
		// placeholder.
		fundType = type;
		boolean hasData = false;
		int num = app.session.fundInfo.size();
		for (int i = 0; i < num; i++) {
			FundAccount.TradeHoldingItem item = app.session.fundInfo
					.get(i);
			if (item.type != type) {
				continue;
			}
			hasData = true;

			setValue(balanceView, item.balance); // 资金余额
			setValue(frozenView, item.frozen); // 冻结金额
			setValue(availableView, item.available); // 可用资金
			setValue(withdrawableView, item.withdrawable); // 可取金额
			setValue(stockValueView, item.stockValue); // 股票市值
			setValue(totalAssetView, item.totalAsset); // 总资产

			break;
		}

		if (hasData == false) {
			setValue(balanceView, "---"); // 资金余额
			setValue(frozenView, "---"); // 冻结金额
			setValue(availableView, "---"); // 可用资金
			setValue(withdrawableView, "---"); // 可取金额
			setValue(stockValueView, "---"); // 股票市值
			setValue(totalAssetView, "---"); // 总资产
		}
	}

	/**
	 * Every value, the placeholder included, passes through ValueUtils.formatWithDecimals with two
	 * decimals before display.
	 */
	private void setValue(TextView textView, String value) {
		value = ValueUtils.formatWithDecimals(value, 2);
		textView.setText(value);
	}

	/**
	 * Blanks the same six views as the no-match case in showFundInfo but leaves fundType
	 * unchanged.
	 */
	public void clearValues() {
		Logger.debugWithTag("SH_TradeKeep_Fund", "resetCtrls");
		setValue(balanceView, "---"); // 资金余额
		setValue(frozenView, "---"); // 冻结金额
		setValue(availableView, "---"); // 可用资金
		setValue(withdrawableView, "---"); // 可取金额
		setValue(stockValueView, "---"); // 股票市值
		setValue(totalAssetView, "---"); // 总资产
	}

}
