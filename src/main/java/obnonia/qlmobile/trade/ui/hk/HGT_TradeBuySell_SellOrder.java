/*
 * Sell order entry view whose modify button returns to where the order came from. When opened from
 * holdings it goes back to the holdings view. In order mode 3 it switches to the modify-order tab
 * and reloads that list from page 1.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

public class HGT_TradeBuySell_SellOrder extends HGT_TradeBuySell_SendOrder_Base {

    public HGT_TradeBuySell_SellOrder(Context context) {
        super(context);
    }

    public HGT_TradeBuySell_SellOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        Logger.debugWithTag("HGT_TradeBuySell_SellOrder", "onFinishInflate");
        // Listeners are built before super.onFinishInflate, so the superclass finds them already
        // assigned when it runs.
        this.initListeners();
        super.onFinishInflate();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Gives the empty button a no-op listener, overriding whatever the superclass
        // initListeners assigned.
        this.emptyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        this.modifyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fromKeepStock is checked before orderMode; when it is false and the mode is not
                // 3, the button does nothing.
                if (fromKeepStock) {
                    Logger.debugWithTag("HGT_TradeBuySell_SellOrder", "--->Keep Stock");
                    // Switches the holdings screen to view type 11 and clears app.requesting.
                    app.tradeKeepActivity.stockViewType = 11;
                    app.tradeKeepActivity.switchView(app.tradeKeepActivity.stockViewType, app.tradeKeepActivity.stockView);
                    app.requesting = false;
                } else {
                    if (orderMode == 3) {
                        Logger.debugWithTag("HGT_TradeBuySell_SellOrder", "--->Modify");
                        app.modifyPage.modifyTabId = 3;
                        app.modifyPage.switchTab(3, app.modifyPage.modifyView);
                        app.requesting = false;
                        // Function info is loaded first, then requestList(1) asks for the first
                        // page of the modify list.
                        app.modifyPage.modifyOrder.loadFuncInfo();
                        app.modifyPage.modifyOrder.requestList(1);
                    }
                }
            }
        };
    }
}
