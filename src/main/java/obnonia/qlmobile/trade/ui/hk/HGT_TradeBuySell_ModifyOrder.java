/*
 * Handles taps on the list of order records shown for modification. Each tap is checked against
 * that row's data. It is rejected with a dialog when the order may not be changed; otherwise the
 * host activity is sent to its buy or sell form with the selected row preloaded. The list, row
 * data, menu indexes and host references are inherited fields. This class only swaps in its own
 * item click listener once the inherited listeners are set up.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;

public class HGT_TradeBuySell_ModifyOrder extends HGT_TradeBuySell_ChangeOrder_Base {

    public HGT_TradeBuySell_ModifyOrder(Context context) {
        super(context);
        // The same id is assigned again in onFinishInflate, since the AttributeSet constructor
        // used for inflation leaves funcId untouched here.
        this.funcId = 3017;
    }

    public HGT_TradeBuySell_ModifyOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        Logger.debugWithTag("HGT_TradeBuySell_ModifyOrder", "onFinishInflate");
        // Assigned before super.onFinishInflate so the superclass already sees 3017 during its own
        // inflation work, whichever constructor ran.
        this.funcId = 3017;
        super.onFinishInflate();
    }

    @Override
    protected void setupListeners() {
        // The inherited listeners are installed first; the item click listener built below then
        // replaces whatever itemClickListener the superclass set.
        super.setupListeners();

        this.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that arrive while the list is still scrolling are logged and dropped, so a
                // fling is not read as a selection.
                if (listView.scrollState == HVListView.SCROLLING) {
                    Logger.infoWithTag("HGT_TradeBuySell_ModifyOrder", "onItemClick--->Scrolling");
                } else if (position < items.size()) {
                    // Stored in the shared lastSide field before any validation; 2 leads to the
                    // sell form, 1 to the buy form, and any other value only logs an error further
                    // down.
                    lastSide = getBuySellType(position);
                    Map<String, String> data = extendList.get(position);

                    if (data == null) {
                        Logger.errorWithTag("HGT_TradeBuySell_ModifyOrder", "onItemClick--->data==null");
                    } else {
                        String flag_modify_str = data.get("改单标志");
                        if (flag_modify_str == null) {
                            Logger.errorWithTag("HGT_TradeBuySell_ModifyOrder", "onItemClick--->flag_modify==null");
                        } else {
                            int flag_modify = 0;

                            try {
                                // A non-numeric flag leaves flag_modify at 0, so such a row is
                                // treated as modifiable rather than blocked.
                                flag_modify = Integer.parseInt(flag_modify_str);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            // Only a flag of exactly 1 blocks the change, and the dialog's button
                            // just closes it; for example "1" shows the dialog, while "0" or "2"
                            // goes on to the market check.
                            if (flag_modify == 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(app.currentActivity);
                                builder.setTitle("提示").setMessage("该委托记录不允许改单！");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.create().show();
                            } else {
                                String slaveMarketCode_str = data.get("市场代码");
                                if (slaveMarketCode_str == null) {
                                    Logger.errorWithTag("HGT_TradeBuySell_ModifyOrder", "onItemClick--->scdm==null");
                                } else {
                                    int slaveMarketCode = Integer.parseInt(slaveMarketCode_str);
                                    Logger.debugWithTag("HGT_TradeBuySell_ModifyOrder", "onItemClick--->type = " + slaveMarketCode);

                                    // Only 沪股通 orders (market 12, the only ones the list
                                    // keeps) open the order form; other markets are ignored without any
                                    // message.
                                    if (slaveMarketCode == 12) {
                                        if (lastSide == 2) {
                                            Logger.debugWithTag("HGT_TradeBuySell_ModifyOrder", "--->Sell");
                                            // Both sell menu indexes must be non-negative; if
                                            // either is negative the view stays as it is and only
                                            // an error is logged.
                                            if (funcInfo.menuIndexes.sellIndex1 >= 0 && funcInfo.menuIndexes.sellIndex2 >= 0) {
                                                // The stock flag and the row's detail and extended
                                                // maps are put on the host before the two title bars
                                                // are switched, so they are already set when the
                                                // selection changes.
                                                hostActivity.jumpWithStock = true;
                                                hostActivity.paramMap = detailList.get(position);
                                                hostActivity.resultMap = extendList.get(position);
                                                hostActivity.subTitle1.setSelectedButtonByIndex(funcInfo.menuIndexes.sellIndex1);
                                                hostActivity.subTitle2.setSelectedButtonByIndex(funcInfo.menuIndexes.sellIndex2);
                                            } else {
                                                Logger.errorWithTag("HGT_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
                                            }
                                        } else if (lastSide == 1) {
                                            Logger.debugWithTag("HGT_TradeBuySell_ModifyOrder", "--->Buy");
                                            // Same hand-off as the sell branch, but driven by the
                                            // buy menu indexes.
                                            if (funcInfo.menuIndexes.buyIndex1 >= 0 && funcInfo.menuIndexes.buyIndex2 >= 0) {
                                                hostActivity.jumpWithStock = true;
                                                hostActivity.paramMap = detailList.get(position);
                                                hostActivity.resultMap = extendList.get(position);
                                                hostActivity.subTitle1.setSelectedButtonByIndex(funcInfo.menuIndexes.buyIndex1);
                                                hostActivity.subTitle2.setSelectedButtonByIndex(funcInfo.menuIndexes.buyIndex2);
                                            } else {
                                                Logger.errorWithTag("HGT_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
                                            }
                                        } else {
                                            Logger.errorWithTag("HGT_TradeBuySell_ModifyOrder", "US--->m_BuySell_flag error!");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        // The listener has to be set on the list again, because replacing the field alone does not
        // change the listener object the list already holds.
        this.listView.setOnItemClickListener(this.itemClickListener);
    }
}
