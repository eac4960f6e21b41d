package obnonia.qlmobile.trade.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.start.AppRun;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.trade.ui.TradeTabs;
import obnonia.qlmobile.trade.ui.sh.ShTradeApp;
import obnonia.qlmobile.ui.MainTabHost;

/**
 * The open-end fund jobs of the fund tab host (the 基金 button of the trade bar, trade_sh.cfg [funds])
 * and of the fund trade screen its 下单 and 转换 open (FundTradeActivity, tabs of [fund]), run against
 * the trade stand-in with account 880001 and its fund account OF880001.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ShTradeApp.class)
public class TradeTabHost_FundTest {

	/** Logs in on the trade tab and taps the trade bar's fund button. */
	static TradeTabHost_Base openFunds(AppRun run) {
		// Account 880001 logs in on the trade tab; the fund tab host opens only after that login.
		MainTabHost host = run.start();
		ShTradeApp.login(run, host, "880001", 0);
		host.findViewById(R.id.bar_lv1_btn_2).performClick();
		// The result of until is not checked here, so a timeout shows up only in the cast below or
		// in the caller's later steps.
		run.until(() -> host.getLocalActivityManager().getCurrentActivity() instanceof TradeTabHost_Fund, 3000);
		return (TradeTabHost_Base) host.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void holdingsListTheFundsHeld() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base fund = openFunds(run);
			ListView list = (ListView) fund.findViewById(R.id.listview);
			// The result of until is ignored; if the two rows never come, the assertEquals on the
			// next line is what fails.
			run.until(() -> ShTradeApp.rows(list) == 2, 5000);
			assertEquals(2, ShTradeApp.rows(list));
			// Cell 0 of a holdings row is the fund name.
			assertEquals("示例成长混合", ((TradeListItemView.CellList) list.getAdapter().getItem(0)).getCell(0).text);
		}
	}

	@Test
	public void queriesListTheFundAccountItsFundsAndCompanies() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base fund = openFunds(run);
			// a subscription in 下单 and a conversion in 转换, then back to the fund tab host
			Activity order = openTab(run, fund, 41);
			((EditText) order.findViewById(R.id.simple_input_0)).setText("000002");
			// Typing the code starts a lookup. The amount is typed only once the fund name has
			// come back.
			assertTrue(run.until(() -> text(order, R.id.simple_input_3).equals("示例稳健债券"), 5000));
			((EditText) order.findViewById(R.id.simple_input_2)).setText("1052");
			order.findViewById(R.id.btn_buy).performClick();
			ShTradeApp.confirm(run);
			ShTradeApp.awaitDialog(run, "委托已发送");
			// Tab 45 (转换) is on the same fund trade screen as the order page.
			convert(run, tab(run, order, 45));
			// Finishing the FundTradeActivity makes the fund tab host current again before the
			// query menu is opened.
			order.getParent().finish();
			run.run(300);

			// Menu 43 is the query menu that each ShTradeApp.query call below works from.
			ShTradeApp.open(run, fund, 43);
			StringBuilder shown = new StringBuilder();
			// The order of this array fixes the order of the expected string at the end.
			for (int function : new int[] { 10063, 10064, 10065, 10066, 10067, 10068 }) {
				TradeQueryActivity_Base page = ShTradeApp.query(run, fund, function);
				ListView list = (ListView) page.findViewById(R.id.listview);
				shown.append(function).append('=').append(ShTradeApp.rows(list));
				// the business column of the order lists (after the name and code cells), the company of the account list
				for (int i = 0; function != 10066 && function != 10068 && i < ShTradeApp.rows(list); i++) {
					shown.append(i == 0 ? ' ' : ',').append(((TradeListItemView.CellList) list.getAdapter().getItem(i)).getCell(function == 10067 ? 1 : 2).text);
				}
				shown.append("; ");
				if (function == 10063) {
					// the subscription is a buy, drawn red as on the stock lists
					assertEquals(TradeColors.RED, ((TradeListItemView.CellList) list.getAdapter().getItem(0)).getCell(2).color);
				}
				// Each query page is finished before the next function is queried.
				page.finish();
			}
			// the stand-in's five funds, the account at two of its three companies
			assertEquals("10063=2 申购,基金转换; 10064=2 申购,基金转换; 10065=2 申购,基金转换; 10066=5; 10067=2 示例基金,样本基金; 10068=3; ",
					shown.toString());
		}
	}

	/** Taps a menu of the fund tab host that opens the fund trade screen; returns the page of its tab. */
	static Activity openTab(AppRun run, TradeTabHost_Base fund, int function) {
		// run.shown is cleared so the wait below can only be met by the screen this click opens,
		// not by one shown earlier.
		run.shown = null;
		fund.findViewById(function).performClick();
		assertTrue(run.until(() -> run.shown instanceof FundTradeActivity, 3000));
		// The page of the current tab is returned, not the FundTradeActivity that holds it.
		return ((FundTradeActivity) run.shown).getLocalActivityManager().getCurrentActivity();
	}

	/** Switches the fund trade screen to the tab of this key; returns its page. */
	static Activity tab(AppRun run, Activity page, int key) {
		// Tab pages are children of the FundTradeActivity, so getParent reaches the screen.
		FundTradeActivity trade = (FundTradeActivity) page.getParent();
		// The menu key is mapped to its position in the bottom menu, and that child is clicked.
		trade.bottomMenu.getChildAt(trade.getTabIndexByMenuId(key)).performClick();
		// A fixed 300 ms wait, with no condition checked, lets the tab switch finish.
		run.run(300);
		return trade.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void subscribesAndRedeemsFunds() throws Exception {
		try (AppRun run = new AppRun()) {
			Activity order = openTab(run, openFunds(run), 41);
			assertTrue(order instanceof OrderPlaceActivity);
			((EditText) order.findViewById(R.id.simple_input_0)).setText("000002");
			assertTrue(run.until(() -> text(order, R.id.simple_input_3).equals("示例稳健债券"), 5000));
			// Before any amount is typed, field 5 shows "0".
			assertEquals("0", text(order, R.id.simple_input_5));
			order.findViewById(R.id.btn_buy).performClick();
			// With no amount entered, the form refuses the order with this message.
			TradeTabs.awaitMessage(run, "基金代码或申购金额不正确！");
			TradeTabs.press(AlertDialog.BUTTON_POSITIVE);

			((EditText) order.findViewById(R.id.simple_input_2)).setText("1052");
			order.findViewById(R.id.btn_buy).performClick();
			ShTradeApp.confirm(run);
			ShTradeApp.awaitDialog(run, "委托已发送");
			// Field 5 goes from 0 to 1000.00 once the subscription of 1052 is accepted.
			assertTrue(run.until(() -> text(order, R.id.simple_input_5).equals("1000.00"), 5000));

			// a holding tapped in 持仓 comes to the order tab with its code
			Activity keep = tab(run, order, 42);
			ListView list = (ListView) keep.findViewById(R.id.listview);
			// Three rows are expected: the subscription just made is added to the two funds that
			// holdingsListTheFundsHeld sees.
			run.until(() -> ShTradeApp.rows(list) == 3, 5000);
			// Row 1 is fund 100001. Tapping it switches back to the order tab and fills in the
			// code.
			list.performItemClick(list.getChildAt(1), 1, 1);
			run.run(300);
			assertEquals("100001", text(order, R.id.simple_input_0));
			assertTrue(run.until(() -> text(order, R.id.simple_input_5).equals("5000.00"), 5000));
			((EditText) order.findViewById(R.id.simple_input_2)).setText("1000");
			order.findViewById(R.id.btn_sell).performClick();
			ShTradeApp.confirm(run);
			ShTradeApp.awaitDialog(run, "委托已发送");
			// Redeeming 1000 lowers field 5 from 5000.00 to 4000.00.
			assertTrue(run.until(() -> text(order, R.id.simple_input_5).equals("4000.00"), 5000));
		}
	}

	@Test
	public void setsTheBonusChoiceOfAFundHeld() throws Exception {
		try (AppRun run = new AppRun()) {
			// Tab 44 is the bonus choice page.
			Activity bonus = tab(run, openTab(run, openFunds(run), 41), 44);
			((EditText) bonus.findViewById(R.id.simple_input_0)).setText("000001");
			assertTrue(run.until(() -> text(bonus, R.id.simple_input_4).equals("现金分红"), 5000));
			((Spinner) bonus.findViewById(R.id.spinner_1)).setSelection(1);
			bonus.findViewById(R.id.btn_commit).performClick();
			TradeTabs.awaitMessage(run, "分红方式已设为红利再投资");
			assertTrue(run.until(() -> text(bonus, R.id.simple_input_4).equals("红利再投资"), 5000));
		}
	}

	@Test
	public void opensAFundAccountAtAFundCompany() throws Exception {
		try (AppRun run = new AppRun()) {
			// The page of tab 46 is found through run.app.openAccountActivity, so the page tab
			// returns is not used.
			tab(run, openTab(run, openFunds(run), 41), 46);
			OpenAccountActivity open = run.app.openAccountActivity;
			assertTrue(run.until(() -> text(open, R.id.simple_input_3).equals("示例基金、样本基金"), 5000));
			((Spinner) open.findViewById(R.id.spinner_1)).setSelection(2);
			open.findViewById(R.id.btn_commit).performClick();
			TradeTabs.awaitMessage(run, "基金账号：OF880001");
			assertTrue(run.until(() -> text(open, R.id.simple_input_3).equals("示例基金、样本基金、新例基金"), 5000));
		}
	}

	/** Converts 1000 of the 10000 shares of 000001 into 000002 on the 转换 page. */
	static void convert(AppRun run, Activity convert) {
		((EditText) convert.findViewById(R.id.simple_input_0)).setText("000001");
		// the first commit shows the shares held (field 41 of the lookup) in the second box
		assertTrue(run.until(() -> text(convert, R.id.simple_input_4).equals("10000.00"), 5000));
		((EditText) convert.findViewById(R.id.simple_input_1)).setText("000002");
		((EditText) convert.findViewById(R.id.simple_input_2)).setText("1000");
		// Conversion uses btn_commit, not the buy and sell buttons.
		convert.findViewById(R.id.btn_commit).performClick();
		ShTradeApp.confirm(run);
		// No reply dialog is waited for; callers go on after a fixed 1 s.
		run.run(1000);
	}

	@Test
	public void convertsOneFundIntoAnother() throws Exception {
		try (AppRun run = new AppRun()) {
			Activity convert = openTab(run, openFunds(run), 45);
			assertTrue(convert instanceof ExchangeActivity);
			convert(run, convert);
			EditText code = (EditText) convert.findViewById(R.id.simple_input_0);
			// The code is cleared and typed again so the page looks the holding up anew.
			code.setText("");
			code.setText("000001");
			// 10000 shares less the 1000 converted leaves 9000.00.
			assertTrue(run.until(() -> text(convert, R.id.simple_input_4).equals("9000.00"), 5000));
		}
	}

	@Test
	public void riskAssessmentRatesTheAnswers() throws Exception {
		try (AppRun run = new AppRun()) {
			TradeTabHost_Base fund = openFunds(run);
			// Menu 1007 puts the risk assessment page into the tab host's content view.
			ShTradeApp.open(run, fund, 1007);
			// the page: the questions (a text and its answers each) in a scroll view, the result, the submit button
			ViewGroup page = (ViewGroup) ((ViewGroup) fund.findViewById(R.id.view_content)).getChildAt(0);
			assertTrue(page instanceof Layout_Fund_FXCP);
			TextView result = (TextView) page.getChildAt(1);
			// Submitting with nothing answered names the first unanswered question.
			page.getChildAt(2).performClick();
			assertEquals("请回答第1题", result.getText().toString());
			ViewGroup questions = (ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
			// The children alternate between a question text (even index) and its RadioGroup (odd
			// index), so i starts at 1 and steps by 2.
			for (int i = 1; i < questions.getChildCount(); i += 2) {
				((RadioGroup) questions.getChildAt(i)).getChildAt(1).performClick();
			}
			page.getChildAt(2).performClick();
			// The second answer of every question adds up to a score of 11.
			assertEquals("测评结果：稳健型（得分11）", result.getText().toString());
		}
	}
}
