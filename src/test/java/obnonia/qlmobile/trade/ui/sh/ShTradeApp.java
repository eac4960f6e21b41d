package obnonia.qlmobile.trade.ui.sh;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.AppConfigStore;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The app as a broker with A-share trading ships it: before the app reads trade.cfg, its private
 * copy is written as the shipped asset followed by the sections below, whose keys win (market=sh,
 * the margin account type and the menus of the stock, margin and finance tab hosts).
 * Use with @Config(application = ShTradeApp.class).
 */
public class ShTradeApp extends QLMobile {
	static final String SH_CFG = "\n[main]\nmarket=sh\nhk_trade_login_dlg=0\n"
			+ "[login]\natt_num=2\natt1=普通账户,1\natt2=信用账户,5\nshow_att=1\n"
			+ "[stock]\nnum=3\nmenu1=交易,s_交易,1\nmenu2=查询,s_查询,2\nmenu3=B股,s_B股,4\n"
			+ "[s_交易]\nstyle=0\nnum=9\nmenu1=买入,,101\nmenu2=卖出,,102\nmenu3=撤单,,103\nmenu4=市价买,,104\n"
			+ "menu5=市价卖,,105\nmenu6=持仓,,100\nmenu7=行权,,109\nmenu8=回售,,110\nmenu9=转股,,111\n"
			+ "[s_查询]\nstyle=1\nnum=9\nmenu1=当日成交,,10009\nmenu2=当日委托,,10010\nmenu3=历史成交,,10011\n"
			+ "menu4=资金流水,,10014\nmenu5=配号,,10025\nmenu6=中签,,10026\nmenu7=历史委托,,10027\nmenu8=当日资金,,10028\nmenu9=交割单,,10029\n"
			+ "[s_B股]\nstyle=0\nnum=4\nmenu1=买入,,3027\nmenu2=卖出,,3028\nmenu3=改单,,3029\nmenu4=撤单,,3030\n"
			+ "[margin]\nnum=3\nmenu1=交易,m_交易,1\nmenu2=还款,m_还款,2\nmenu3=查询,m_查询,3\n"
			+ "[m_交易]\nstyle=0\nnum=8\nmenu1=融资买入,,2000\nmenu2=融券卖出,,2001\nmenu3=担保品买入,,2012\nmenu4=担保品卖出,,2013\n"
			+ "menu5=撤单,,2006\nmenu6=持仓,,2010\nmenu7=担保品划转,,2019\nmenu8=划转撤单,,2020\n"
			+ "[m_还款]\nstyle=0\nnum=4\nmenu1=买券还券,,2002\nmenu2=卖券还款,,2003\nmenu3=直接还款,,2004\nmenu4=直接还券,,2005\n"
			+ "[m_查询]\nstyle=1\nnum=9\nmenu1=融资负债,,10113\nmenu2=融券负债,,10114\nmenu3=资产负债,,10115\nmenu4=未平仓,,10117\n"
			+ "menu5=已平仓,,10118\nmenu6=融资合约,,10120\nmenu7=融券合约,,10121\nmenu8=融资明细,,10124\nmenu9=融券明细,,10125\n"
			+ "[finance]\nnum=1\nmenu1=理财,c_理财,1\n[c_理财]\nstyle=0\nnum=2\nmenu1=理财合同,,108\nmenu2=持仓,,100\n";

	@Override
	public void onCreate() {
		try (InputStream in = getAssets().open("trade.cfg");
				FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "trade.cfg"))) {
			in.transferTo(out);
			out.write(SH_CFG.getBytes("UTF-8"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// the config store is one per process: let this app's copy be read
		ReflectionHelpers.setStaticField(AppConfigStore.class, "instance", null);
		super.onCreate();
	}

	/**
	 * Taps the trade tab of the main tab host, logs in there with a stand-in account
	 * (stubs/data/trade-accounts.txt; attribute 0 normal, 1 margin); returns the trade tab host that opens.
	 */
	public static TradeTabHost_Base login(AppRun run, MainTabHost host, String account, int attribute) {
		host.bottomMenu.getChildAt(host.getTabIndexByMenuId(6)).performClick();
		run.run(300);
		Activity login = host.getLocalActivityManager().getCurrentActivity();
		((Spinner) login.findViewById(R.id.spinner_1)).setSelection(attribute);
		((EditText) login.findViewById(R.id.edit_user)).setText(account);
		((EditText) login.findViewById(R.id.edit_password)).setText("123456");
		login.findViewById(R.id.button_login).performClick();
		run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof TradeTabHost_Base, 20000);
		run.run(500);
		return (TradeTabHost_Base) host.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the menu buttons of these ids in turn. */
	public static void open(AppRun run, TradeTabHost_Base tabHost, int... ids) {
		for (int id : ids) {
			tabHost.findViewById(id).performClick();
			run.run(500);
		}
	}

	/** Opens a list of the query menu full screen and waits for its rows. */
	public static TradeQueryActivity_Base query(AppRun run, TradeTabHost_Base tabHost, int function) {
		run.shown = null;
		tabHost.findViewById(function).performClick();
		assertTrue(run.until(() -> run.shown instanceof TradeQueryActivity_Base, 3000));
		ListView list = (ListView) run.shown.findViewById(R.id.listview);
		run.until(() -> list.getFooterViewsCount() == 0, 5000);
		return (TradeQueryActivity_Base) run.shown;
	}

	/** Types a code into an order form and runs until the trade server's lookup has filled it. */
	public static void lookUp(AppRun run, SH_TradeBuySell_SendOrder_Base order, String code) {
		order.m_edit_code.setText(code);
		run.until(() -> order.m_txt_name.getText().length() > 0 && !order.busy, 5000);
	}

	/** Orders the quantity and confirms; returns the text of the reply's dialog. */
	public static String order(AppRun run, SH_TradeBuySell_SendOrder_Base order, String quantity) {
		order.m_edit_trade_amount.setText(quantity);
		order.m_button_commit.performClick();
		confirm(run);
		return awaitDialog(run, "委托已发送");
	}

	/** The rows a trade list shows, its loading footer left out. */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Taps the positive button of the dialog in front. */
	public static void confirm(AppRun run) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run.run(300);
	}

	/** The message of the dialog shown last. */
	public static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog ? String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getMessage()) : null;
	}

	/** Runs until a dialog with this title shows (ShadowAlertDialog text), and returns its message. */
	public static String awaitDialog(AppRun run, String title) {
		run.until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getTitle()));
		}, 20000);
		return String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}
}
