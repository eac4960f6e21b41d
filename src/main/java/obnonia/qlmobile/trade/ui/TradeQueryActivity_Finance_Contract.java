/*
 * Extends the shared query list screen so that tapping a row of function 14100 starts contract
 * signing. A tap reads the security code, contract number and protocol string from columns 8, 27
 * and 34 of the tapped row. startContract parses the protocol into items and shows a numbered list
 * of their names. Confirming the dialog opens TradeFinanceContractActivity with those three
 * values.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.connection.ContractParser;

public class TradeQueryActivity_Finance_Contract extends TradeQueryActivity_Base
{
    public static final String TAG = TradeQueryActivity_Finance_Contract.class.getSimpleName();

    @Override
    protected void setListeners()
    {
        // The base listeners are set up first, then this listener replaces itemClickListener and
        // is attached to the list again.
        super.setListeners();

        // 列表点击事件
        itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Taps that arrive while the list is still scrolling are ignored so a scroll is
                // not taken as a selection.
                if (listView.scrollState == HVListView.SCROLLING)
                {
                    Logger.infoWithTag(TAG, "onItemClick--->Scrolling");
                    return;
                }

                // The position is checked against listItems, and rows is then indexed with the
                // same position. Taps under any other functionId do nothing.
                if (position < listItems.size()) {
                    if (functionId == 14100)
                    {
                        String zqdm = rows.get(position).get(8);                          //证券代码
                        String htbh = rows.get(position).get(27);                          //合同编号
                        Logger.debugWithTag(TAG, "onItemClick TFD_LC_DZHTQS--->zqdm = " + zqdm + ", htbh = " + htbh);

                        String protocal = rows.get(position).get(34);                          //合同字符串
                        Logger.debugWithTag(TAG, "onItemClick TFD_LC_DZHTQS--->protocal = " + protocal);

                        startContract(zqdm, htbh, protocal);

                        return;
                    }
                }
            }
        };

        listView.setOnItemClickListener(itemClickListener);
    }

    public void startContract(final String zqdm, final String htbh, final String protocal)
    {
        // A null or empty parse result logs an error and shows no dialog, so the user gets no
        // prompt for an unparseable protocol.
        ArrayList<ContractParser.ContractItem> list = ContractParser.parseContracts(protocal);
        if (list == null || list.size() <= 0)
        {
            Logger.errorWithTag(TAG, "startContract--->list==null");
            return;
        }

        // 显示合同对话框
        String alerm = new String();
        String msg = "尊敬的客户：\r\n" + "" + "\t请您在正式签署合同前，按照系统给定的先后顺序和提示仔细阅读如下条目对应的内容，全部同意接受后方可提交合同签署请求：\r\n";

        // Numbers the items from 1 in parsed order; two items "A" and "B" add "\t1. A\r\n\t2.
        // B\r\n".
        for (int i = 0; i < list.size(); i++)
        {
            msg = msg + "\t" + (i + 1) + ". " + list.get(i).name + "\r\n";
        }

        msg = msg + "\r\n" + "请您确定是否要继续操作？";

        alerm = alerm + msg;

        new AlertDialog.Builder(context).setTitle("提示").setMessage(alerm).setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(TradeQueryActivity_Finance_Contract.this,
                                TradeFinanceContractActivity.class);

                        // The raw protocol string is passed on rather than the parsed list,
                        // together with the security code and contract number under these keys.
                        bundle.putString("zqdm", zqdm);
                        bundle.putString("htbh", htbh);
                        bundle.putString("protocal", protocal);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create().show();
    }
}
