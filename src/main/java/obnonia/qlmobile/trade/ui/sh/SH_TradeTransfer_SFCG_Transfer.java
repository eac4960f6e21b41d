package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.trade.connection.FundAccount;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

/**
 * 三方存管：资金台账间互转 (reply 91) and 资金归集 (reply 92). The ledger accounts come from the fund
 * list reply 90, which also fills the list.
 */
public class SH_TradeTransfer_SFCG_Transfer extends SH_TradeTransfer_HVList_Base {
	public int functionId = 10032;

	protected Spinner outSpinner;			// 转出账户
	protected Spinner inSpinner;			// 转入账户
	protected Spinner sfcgMoneySpinner;		// 转出币种
	protected EditText sfcgMoneyEdit;
	protected EditText sfcgPasswordEdit;
	// the ledger rows behind each spinner entry
	protected ArrayList<FundAccount.TransferAccount> outAccounts = new ArrayList<FundAccount.TransferAccount>();
	protected ArrayList<FundAccount.TransferAccount> inAccounts = new ArrayList<FundAccount.TransferAccount>();
	protected ArrayList<FundAccount.TransferAccount> moneyAccounts = new ArrayList<FundAccount.TransferAccount>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beforeQuery();
		initListeners();
		initViews();
		buildListHeader();
		sendQuery(1);
	}

	@Override
	protected void beforeQuery() {
		app.loadListConfig(functionId);
		headers = app.tradeColumnLabels;
		fieldNames = app.tradeDetailLabels;
		columnWidths = app.tradeDetailIds;
	}

	@Override
	protected void initViews() {
		super.initViews();
		listAdapter = new TradeListAdapter(app, context, messageHandler, listView, items, 32);
		listView.setAdapter(listAdapter);
		listAdapter.setLoading(true);
		titleView.setText("资金台账间互转");
		queryButton.setText("刷新");

		outSpinner = (Spinner) findViewById(R.id.spinner_sfcg_out);
		inSpinner = (Spinner) findViewById(R.id.spinner_sfcg_in);
		sfcgMoneySpinner = (Spinner) findViewById(R.id.spinner_sfcg_money);
		sfcgMoneyEdit = (EditText) findViewById(R.id.edit_sfcg_money);
		sfcgPasswordEdit = (EditText) findViewById(R.id.edit_sfcg_money_password);
		outSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				fillInSpinners(outAccounts.get(position).account);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// 转出账户列表：每个台账账户一项（主账户前加*）
	protected void fillOutSpinner() {
		outAccounts.clear();
		ArrayList<String> labels = new ArrayList<String>();
		for (FundAccount.TransferAccount ta : app.session.transferAccounts) {
			boolean listed = false;
			for (FundAccount.TransferAccount o : outAccounts)
				listed |= o.account.equals(ta.account);
			if (!listed) {
				outAccounts.add(ta);
				labels.add(accountLabel("出:", ta));
			}
		}
		outSpinner.setAdapter(newAdapter(labels));
		if (labels.size() > 0)
			fillInSpinners(outAccounts.get(outSpinner.getSelectedItemPosition()).account);
	}

	// 转入账户为其他台账账户，币种为转出账户的币种
	protected void fillInSpinners(String out) {
		inAccounts.clear();
		moneyAccounts.clear();
		ArrayList<String> inLabels = new ArrayList<String>();
		ArrayList<String> moneyLabels = new ArrayList<String>();
		for (FundAccount.TransferAccount ta : app.session.transferAccounts) {
			if (ta.account.equals(out)) {
				moneyAccounts.add(ta);
				moneyLabels.add(ta.currencyName);
			} else {
				inAccounts.add(ta);
				inLabels.add(accountLabel("入:", ta));
			}
		}
		inSpinner.setAdapter(newAdapter(inLabels));
		sfcgMoneySpinner.setAdapter(newAdapter(moneyLabels));
	}

	private String accountLabel(String prefix, FundAccount.TransferAccount ta) {
		String star = ta.account.equals(app.session.mainAccount) ? "*" : "";
		return prefix + star + ta.account + "(" + ta.accountName + ")";
	}

	private ArrayAdapter<String> newAdapter(ArrayList<String> labels) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	protected boolean validateInput() {
		if (outSpinner.getSelectedItem() == null) {
			MessageHelper.showDialog(context, "请选择转出账号！");
		} else if (inSpinner.getSelectedItem() == null) {
			MessageHelper.showDialog(context, "请选择转入账号！");
		} else if (sfcgMoneySpinner.getSelectedItem() == null) {
			MessageHelper.showDialog(context, "请选择转出币种！");
		} else if (sfcgMoneyEdit.getText().toString().length() <= 0) {
			MessageHelper.showDialog(context, "请输入转出金额！");
			sfcgMoneyEdit.requestFocusFromTouch();
		} else if (sfcgPasswordEdit.getText().toString().length() <= 0) {
			MessageHelper.showDialog(context, "请输入转出账号资金密码！");
			sfcgPasswordEdit.requestFocusFromTouch();
		} else
			return true;
		return false;
	}

	/**
	 * 资金台账间互转: the chosen out-account row (account and currency) to the chosen in-account.
	 */
	@Override
	protected void queryRecords(int showProgress) {
		Logger.debugWithTag("SH_TradeTransfer_SFCG_Transfer", "SendRequest");
		FundAccount.TransferAccount out = moneyAccounts.get(sfcgMoneySpinner.getSelectedItemPosition());
		FundAccount.TransferAccount in = inAccounts.get(inSpinner.getSelectedItemPosition());
		showProgress();
		app.tradeNet.setHandler(messageHandler);
		app.tradeNet.sendAccountTransfer(out.accountType, sfcgPasswordEdit.getText().toString(), out.account, in.account,
				sfcgMoneyEdit.getText().toString(), out.currencyCode, 1);
	}

	// 归集需要有转账台账（类型0）
	@Override
	protected boolean canCollect() {
		for (FundAccount.TransferAccount ta : app.session.transferAccounts) {
			if (ta.accountType == 0)
				return true;
		}
		new AlertDialog.Builder(context).setTitle("资金归集").setMessage("没有转账台账，无法进行归集操作！").setPositiveButton("确定", null).create().show();
		return false;
	}

	// 从交易台账（类型1）归集
	@Override
	protected void collectFunds(int flag) {
		for (FundAccount.TransferAccount ta : app.session.transferAccounts) {
			if (ta.accountType == 1) {
				showProgress();
				app.tradeNet.setHandler(messageHandler);
				app.tradeNet.sendFundCollect(ta.account, ta.accountType, sfcgPasswordEdit.getText().toString(), ta.currencyCode, 1);
				return;
			}
		}
	}

	@Override
	public void resetForm() {
		sfcgMoneyEdit.setText("");
		sfcgPasswordEdit.setText("");
		if (outSpinner.getCount() > 0)
			outSpinner.setSelection(0);
	}

	/**
	 * The fund list reply (90): its rows fill the list, and the ledger accounts it carries fill the
	 * spinners.
	 */
	@Override
	protected void onDataLoaded() {
		totalCount = app.tradeResultCode;
		if (totalCount == 0 && listAdapter.isEmpty()) {
			rows.clear();
			items.clear();
		}
		for (int i = 0; i < response.getRecordCount() && lastFirstVisible + i < totalCount; i++) {
			response.moveToRow(i);
			Map<String, String> map = new HashMap<String, String>();
			for (int j = 0; j < fieldNames.length; j++)
				map.put(fieldNames[j].toString(), response.getString(columnWidths[j]));
			TradeListItemView.CellList item = new TradeListItemView.CellList();
			for (int j = 0; j < app.displayColumnIds.size(); j++)
				item.addCell(map.get(app.columnKeyMap.get(app.displayColumnIds.get(j))), 100, TradeColors.DARK_GRAY);
			if (lastFirstVisible + i < rows.size()) {
				rows.set(lastFirstVisible + i, map);
				items.set(lastFirstVisible + i, item);
			} else {
				rows.add(map);
				items.add(item);
			}
		}
		listAdapter.notifyDataSetChanged();
		fillOutSpinner();
	}
}
