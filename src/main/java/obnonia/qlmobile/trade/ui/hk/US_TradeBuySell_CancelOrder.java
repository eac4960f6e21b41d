/*
 * Shows the order list inherited from the base view and lets the user cancel one order. A tap on a
 * row remembers that row's cell list, detail map and extend map, then shows a confirmation dialog
 * built from them. After confirming, and possibly entering the trade password, sendCancelRequest
 * reads the order's fields from those maps and sends them through app.tradeNet with this view's
 * handler attached. When the handler gets the acknowledgement (arg1 28), it shows a notice, sets
 * cancelPending and requests a full list refresh. The next list reply (arg1 7) drops the
 * remembered row's entries before loading the new page.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import obnonia.qlmobile.data.TradeResponse;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class US_TradeBuySell_CancelOrder extends US_TradeBuySell_ChangeOrder_Base{
    /**
     * Set only by the password dialog's OK button, so the dismiss listener can tell OK apart from
     * Cancel or Back.
     */
    protected boolean passwordConfirmed4 = false;
    Map<String, String> listDetailData;
    Map<String, String> listExtendData;
    TradeListItemView.CellList selectedItem;
    /**
     * True between the cancel acknowledgement and the next list reply; it tells
     * handleUpdateMessage to discard the remembered row once.
     */
    boolean cancelPending = false;
    public US_TradeBuySell_CancelOrder(Context context) {
        super(context);
        functionId = 3010;
    }
    public US_TradeBuySell_CancelOrder(Context context, AttributeSet attrs) {
        // This XML constructor leaves functionId at the base value, so onFinishInflate assigns it.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        Logger.debugWithTag("US_TradeBuySell_CancelOrder", "onFinishInflate");
        // Must be set before super.onFinishInflate(), because the base calls loadConfig(), which
        // looks up the column config by functionId.
        functionId = 3010;
        super.onFinishInflate();
    }

    @Override
    protected void setupListeners(){
        super.setupListeners();
        // 鼠标点击ListItem事件
        itemClickListener = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Taps that arrive while the list is still scrolling are ignored, so a fling
                // cannot open the cancel dialog by accident.
                if(listView.scrollState == HVListView.SCROLLING){
                    Logger.infoWithTag("US_TradeBuySell_CancelOrder","onItemClick--->Scrolling");
                }else{
                    // A position past the stored rows, such as an extra adapter row, is ignored;
                    // otherwise the three lists are read at the same index because loadListData
                    // keeps them aligned.
                    if(position < listItems.size()){
                        selectedItem = listItems.get(position);
                        listDetailData = detailMaps.get(position);
                        listExtendData = extendMaps.get(position);
                        if(listDetailData == null || listExtendData == null){
                            Logger.errorWithTag("US_TradeBuySell_CancelOrder",
                                    "mListDetailData==null || mListExtendData==null");
                        }else{
                            showCancelConfirm();
                        }
                    }
                }
            }
        };
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Builds the confirmation text from the remembered row. The labels show fieldNames entries 10,
     * 41, 8 and 9 as order number, status, security code and name, and entries 39 and 38 as price
     * and quantity.
     */
    protected void showCancelConfirm() {
        String printStr = new String();
        int temp = 0;

        printStr = "资金账号：  " + app.session.fundAccount
                + "\n委托编号：  " + listDetailData.get(stockConfig.fieldNames.get(10)).toString()
                + "\n委托状态：  " + listDetailData.get(stockConfig.fieldNames.get(41)).toString()
                + "\n证券代码：  " + listDetailData.get(stockConfig.fieldNames.get(8)).toString()
                + "\n证券名称：  " + listDetailData.get(stockConfig.fieldNames.get(9)).toString()
                + "\n";


        // The buy/sell category must be numeric text. For example, "2" makes the price line read
        // "卖出价格" and the quantity line "卖出数量". Any value other than 1 or 2 keeps the generic "委托"
        // label.
        temp = Integer.valueOf(listExtendData.get("买卖类别").toString());
        String typeStr = "委托";

        if(temp==1){
            typeStr = "买入";
        }else if(temp==2){
            typeStr = "卖出";
        }
        printStr += typeStr + "价格：  " + listDetailData.get(stockConfig.fieldNames.get(39)).toString()
                + "\n";
        printStr += typeStr + "数量：  "
                + listDetailData.get(stockConfig.fieldNames.get(38)).toString()
                + " 股" + "\n";
        printStr += "\n您确认要撤单吗？";
        firstDialog = new AlertDialog.Builder(app.currentActivity)
                .setTitle("撤单确认")
                .setMessage(printStr)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Password check mode 0 never prompts. In other modes the prompt appears
                        // only while app.passwordCommit or app.passwordFirstPopup is set;
                        // otherwise the request goes out directly.
                        if(app.session.passwordCheckMode == 0){
                            sendCancelRequest();
                        } else if(app.passwordCommit || app.passwordFirstPopup){
                            showPasswordDialog();
                        }else{
                            sendCancelRequest();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();

        firstDialog.show();
    }

    @Override
    protected void showPasswordDialog() {
        LayoutInflater factory = LayoutInflater.from(app.currentActivity);
        final View confirmView = factory.inflate(R.layout.trade_confirm_dlg, null);
        String inputStr = new String();
        inputStr = "您的 "+app.curAccountType.name+" 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
        TextView textView = (TextView)confirmView.findViewById(R.id.txt_prompt);
        textView.setText(inputStr);
        secondDialog = new AlertDialog.Builder(app.currentActivity)
                .setTitle("输入交易密码")
                .setView(confirmView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        passwordConfirmed4 = true;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        secondDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The flag is cleared before checking, so a later dismissal through Cancel does
                // not send the request again. A failed check would re-show the same dialog with
                // its entered text.
                if(passwordConfirmed4 == true){
                    passwordConfirmed4 = false;
                    if(checkPassword(confirmView)!=true){
                        ((Dialog)dialog).show();
                    }else{
                        Logger.debugWithTag("US_TradeBuySell_CancelOrder", "showTradeConfirmDlg-> PasswordFirstPopup = false");
                        // Clearing this flag means that, while passwordCommit is false, later
                        // cancels in this session go straight to sendCancelRequest without the
                        // prompt.
                        app.passwordFirstPopup = false;
                    }
                }
            }
        });
        secondDialog.show();
    }

    @Override
    protected boolean checkPassword(View view) {
        EditText editText = (EditText)(view.findViewById(R.id.edit_password));
        app.tradePassword = editText.getText().toString();
        app.session.password = editText.getText().toString();
        sendCancelRequest();
        return true;
    }
    /**
     * Gathers the order's identifying fields from the remembered detail and extend maps, shows
     * progress and hands them to app.tradeNet. The reply arrives at handleUpdateMessage through
     * the handler set here.
     */
    protected void sendCancelRequest() {
        Logger.debugWithTag("US_TradeBuySell_CancelOrder", "sendCancelRequest");
        String zqdm = listDetailData.get(stockConfig.fieldNames.get(8)).toString();
        Logger.debugWithTag("US_TradeBuySell_CancelOrder", "zqdm = " + zqdm);
        // The shareholder code is sent as an empty string.
        String gddm = new String();
        String wtbh = listDetailData.get(stockConfig.fieldNames.get(10)).toString();
        Logger.debugWithTag("US_TradeBuySell_CancelOrder", "wtbh = " + wtbh);

        int mmlb = 1;
        mmlb = Integer.valueOf(listExtendData.get("买卖类别").toString());
        Logger.debugWithTag("US_TradeBuySell_CancelOrder", "mmlb = " + mmlb);
        String wtjg = listDetailData.get(stockConfig.fieldNames.get(39)).toString();
        Logger.debugWithTag("US_TradeBuySell_CancelOrder", "wtjg = " + wtjg);

        int scdm = Integer.valueOf(listExtendData.get("市场代码").toString());
        Logger.debugWithTag("US_TradeBuySell_CancelOrder", "scdm = " + scdm);

        int jybz = Integer.valueOf(listExtendData.get("交易币种").toString());
        Logger.debugWithTag("US_TradeBuySell_CancelOrder", "jybz = " + jybz);
        int wtsl = 0;
        int jylb = 0;
        // If either value is not a number, it stays 0 and the request is still sent.
        try{
            wtsl = Integer.parseInt(listDetailData.get(stockConfig.fieldNames.get(38))
                    .toString());
            jylb = Integer.parseInt(listExtendData.get("交易盘别").toString());
        }catch(NumberFormatException e){
            e.printStackTrace();
            Logger.errorWithTag("US_TradeBuySell_CancelOrder","Line 311");
        }

        showProgress();
        String fundAccount = app.session.getShareholderAccount(9);
        // The handler has to be attached before sending, so the reply reaches this view and not
        // whichever view used tradeNet last.
        app.tradeNet.setHandler(handler);
        Logger.debugWithTag("US_TradeBuySell_CancelOrder", "Cancel----"
                +" ZJZH = " + app.session.fundAccount);
        app.tradeNet.transferFunds(fundAccount, wtbh, gddm, zqdm, scdm, mmlb, wtsl, wtjg, jylb);
    }

    @Override
    protected void handleUpdateMessage(Message msg){
        if(msg.arg1 == 7){
            if (this.requesting == true) {
                this.requesting = false;
                busyListener.setLoading(false);
            }
            // Runs once after a cancel. It removes the cancelled row's objects from the three
            // lists, if they are present, before the new page is loaded.
            if(cancelPending){
                cancelPending = false;
                detailMaps.remove(listDetailData);
                extendMaps.remove(listExtendData);
                listItems.remove(selectedItem);
            }
            this.responseData = (TradeResponse) msg.obj;
            this.loadListData();	// 将返回数据更新到内存
            busyListener.notifyDataSetChanged();
        }else if(msg.arg1 == 28){
            Logger.debugWithTag("US_TradeBuySell_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");
            dismissProgress();
            thirdDialog = new AlertDialog.Builder(app.currentActivity)
                    .setMessage("撤单请求已发送！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();

            thirdDialog.show();
            // The refresh below is the list request whose reply (arg1 7) consumes this flag.
            this.cancelPending = true;
            // Cleared so that requestList cannot skip this refresh. Config is reloaded first, and
            // requestList(1) clears the lists and restarts from row 0.
            app.skipNextRequest = false;
            super.loadConfig();
            super.requestList(1);
        }
    }
}
