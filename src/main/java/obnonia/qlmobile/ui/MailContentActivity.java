/*
 * Shows one stored mail in full, lets the user step to the neighbouring mails of the same box, and
 * offers reply, dial, resend and, for priority-7 mails, agree or refuse actions. onCreate picks
 * the opened mail from the intent, loads the box chosen by noReadTag from MailDBUtils, sorts it
 * newest first and finds mailIndex. initViews then wires the buttons, and showMail fills the text
 * views and marks each shown mail read. For a priority-7 mail, parseGoldCode turns its url into
 * the stock slot, requestStockQuote asks for a quote, and stockHandler adds the returned name to
 * the body. Agreeing sends a mail through NetRequests; its reply comes back to mailHandler, which
 * stores status 1 so both choices stay disabled afterwards.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MarketData;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.mail.MailDBUtils;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageHelper;
import obnonia.qlmobile.tools.ValueUtils;

/**
 * The click listeners and both handlers share this state. currentMail and mailIndex move together
 * during navigation, while stock and the agreement buttons are set up only from the mail opened
 * first.
 */
public class MailContentActivity extends BaseActivity
{
    private TextView titleText;//邮件标题文本
    private TextView contentText;//邮件正文文本
    private TextView senderText;//发件人
    private TextView timeText;//发件时间
    private Button backButton;//返回邮件列表界面按钮
    private Button mailButton;//回复邮件按钮
    private Button phoneButton;//手机电话按钮
    private Button resendButton;//重发邮件按钮
    private Button previousButton;//上一封邮件按钮
    private Button nextButton;//下一封邮件按钮
    private View agreementLayout;//同意或不同意按钮布局
    private Button agreeButton;//同意黄金眼专业用户直接赋权
    private Button disagreeButton;//不同意黄金眼专业用户申请

    private MailDBUtils mailStore ;
    /**
     * Holds the mails of the box chosen by noReadTag, sorted newest first in onCreate. mailIndex
     * points into this list, and the previous and next buttons move through it.
     */
    private List<MailModels.MailContent> mailList ;
    private MailModels.MailContent currentMail;//当前打开的邮件
    private MailModels.BrokerInfo selectedContact;//选中的当前联系人
    /**
     * A mail's sender is matched against the brokerID of each entry here. The list stays empty
     * when userType is neither 0 nor 1; reply then always gets the not-contact alert, and dial
     * reports no number.
     */
    private List<MailModels.BrokerInfo> contacts = new ArrayList<MailModels.BrokerInfo>();
    private int mailIndex;
    private int noReadTag;//noReadTag==1,邮件箱未读邮件;noReadTag==2,已发送邮件箱
    private static final String TAG = MailContentActivity.class.getSimpleName();
    /**黄金眼专业用户数据赋权*/
    private MailModels.ByteSlot stock;//股票结构体
    /**
     * Order matters here. The window feature must be requested before content is set. The list and
     * mailIndex must also be ready before initViews, since it paints the first mail and greys the
     * end buttons from mailIndex.
     */
    @Override
    protected void onCreate(Bundle paramBundle)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(paramBundle);

        setContentView(R.layout.mail_content);

        if(app.deviceInfo.userType==0){
            contacts.addAll(app.quoteStates);
        }else if(app.deviceInfo.userType==1){
            contacts.addAll(app.staffList);
            contacts.addAll(app.shareholderList);
        }
        mailStore = MailDBUtils.getInstance(context);
        /**接受邮件箱传来的参数：邮件标识符+收件箱是否已读标识*/
        String from = getIntent().getStringExtra("from");//从哪点打开邮件
        noReadTag = getIntent().getIntExtra("noReadTag",0);
        if (from!=null && "push".equals(from.trim())){
            String pushMailTitle = getIntent().getStringExtra("pushMailTitle");
            // A push carries only the title, so the mail is looked up by title for this user. With
            // no stored match there is nothing to show, and the screen closes before any view is
            // built.
            currentMail = mailStore.getMailByTitle(app.userCode, pushMailTitle);
            if (currentMail==null){
                finish();
                return;
            }
        }else {
            // Every other caller passes the mail as the serializable extra "mail". noReadTag
            // defaults to 0 when absent, which selects the full inbox query below.
            currentMail =  (MailModels.MailContent)getIntent().getSerializableExtra("mail");
        }
        /**根据是否已读邮件标识去取相应模式下邮件的集合*/
        if (noReadTag==1){
            mailList = mailStore.queryUnreadMails(app.userCode);
        }else if (noReadTag==2){
            mailList = mailStore.querySendedMails(app.userCode, null);
        }else {
            // Tag 0, or any value other than 1 and 2, falls through to the whole inbox.
            mailList = mailStore.queryMails(app.userCode, null);
        }
        /**根据邮件时间降序排序（最新->最旧）*/
        Collections.sort(mailList, new Comparator() {
            // The raw Comparator casts both arguments, so mailList must hold only MailContent
            // objects.
            public int compare(Object arg0, Object arg1) {
                MailModels.MailContent person0 = (MailModels.MailContent) arg0;
                MailModels.MailContent person1 = (MailModels.MailContent) arg1;
                return compareMails(person0, person1);
            }
            public int compareMails(MailModels.MailContent mail0, MailModels.MailContent mail1){
                // Compares the time strings lexicographically with the arguments swapped, which
                // gives descending order; for example "10:05" sorts before "09:30". This matches
                // chronological order only while every time string uses the same fixed-width
                // layout.
                return mail1.time.compareTo(mail0.time);
            }
         });
        // Finds the opened mail in the list by mailID. If it is not there, mailIndex stays 0 and
        // the first mail's neighbours are offered. currentMail is non-null here; a push title
        // with no match has already closed the screen.
        int i =0 ;
        for (i =0 ;i<mailList.size();i++){
            if (mailList.get(i).mailID == currentMail.mailID){
                mailIndex = i;
                break ;
            }
        }
        // initViews reads currentMail, mailIndex and mailList, so it runs only after all three are
        // settled.
        initViews();
        /**黄金眼专业用户默认申请*/
        if (currentMail.priority==7){//类型为7时，解析邮件中的黄金眼代码
            // parseGoldCode returns null when url is empty. In that case no quote is requested,
            // stock stays null, and the agree and refuse buttons ignore clicks.
            stock = parseGoldCode(currentMail);
            if (stock!=null){
                // stock.high carries the exchange number from parseGoldCode; it is widened from
                // byte to the int parameter and narrowed back inside requestStockQuote.
                requestStockQuote(stock.first, stock.high);
            }
        }
    }

    public void initViews()
    {
        titleText = (TextView)findViewById(R.id.txt_title);
        contentText = (TextView)findViewById(R.id.txt_content);
        senderText = (TextView)findViewById(R.id.txt_sender);
        timeText = (TextView)findViewById(R.id.txt_time);

        // The opened mail is painted and marked read before any listener exists.
        showMail(currentMail);

        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mailButton = (Button)findViewById(R.id.btn_mail);
        mailButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Reply is allowed only when the sender's brokerID appears in contacts. A null
                // sender never matches, so it leads to the not-contact alert.
                int count = contacts.size();
                MailModels.BrokerInfo contact = null;
                for(int i=0;i<count;i++) {
                    if (currentMail.sender!=null&&contacts.get(i).brokerID.equals(currentMail.sender)) {
                        contact = contacts.get(i);
                        break;
                    }
                }
                if(contact==null) {
                    showNotContactAlert();
                }else {
                    openReply();//打开回复邮件界面
                }
            }
        });

        phoneButton = (Button)findViewById(R.id.btn_phone);
        phoneButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The mobile number is preferred over phoneNum, and a number made only of spaces
                // counts as missing. Example: mobilePhoneNum " " with phoneNum "12345" dials
                // 12345.
                int size=contacts.size();
                selectedContact = null;
                for(int i = 0;i<size;i++){
                    if (currentMail.sender!=null&&contacts.get(i).brokerID.equals(currentMail.sender)) {
                        selectedContact = contacts.get(i);
                        break;
                    }
                }
                if (selectedContact==null){
                    // When no contact matches, the alert names the raw sender value, which prints
                    // as "null" if sender is null.
                    showAlert2(currentMail.sender+"没有电话号码！");
                }else if (selectedContact.mobilePhoneNum!=null
                        &&selectedContact.mobilePhoneNum.trim().length()>0){
                    dialPhone(selectedContact.mobilePhoneNum);
                }else if (selectedContact.phoneNum!=null
                        &&selectedContact.phoneNum.trim().length()>0){
                    dialPhone(selectedContact.phoneNum);
                } else {
                    showAlert2(selectedContact.brokerName+"没有电话号码！");
                }
            }
        });

        resendButton = (Button)findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                openResend();
            }
        });
        /**去已发送邮件箱的界面时，隐藏其他界面的按钮，显示重发邮件按钮*/
        if (noReadTag==2){
            resendButton.setVisibility(View.VISIBLE);
            phoneButton.setVisibility(View.GONE);
            mailButton.setVisibility(View.GONE);
        }else {
            resendButton.setVisibility(View.GONE);
            phoneButton.setVisibility(View.VISIBLE);
            mailButton.setVisibility(View.VISIBLE);
        }

        previousButton = (Button)findViewById(R.id.btn_mailPrevious);
        previousButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // This bounds check is what stops movement past the first mail; the grey
                // background and text colour are only visual.
                if (mailIndex>0) {
                    mailIndex--;
                    currentMail = mailList.get(mailIndex);

                    showMail(currentMail);
                    // Stepping back from the last mail restores the normal look of next. Example
                    // with three mails: at index 2 next is grey; previous moves to 1, and 1 < 2
                    // turns next white again.
                    if(mailIndex<mailList.size()-1){
                        nextButton.setBackgroundResource(R.drawable.imgbutton_general);
                        nextButton.setTextColor(Color.WHITE);
                    }
                    if(mailIndex<=0){
                        previousButton.setBackgroundResource(R.drawable.btn_unclickable);
                        previousButton.setTextColor(Color.GRAY);
                    }
                }
            }
        });

        nextButton = (Button)findViewById(R.id.btn_mailNext);
        nextButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // This mirrors previous. At the final index next turns grey, and its listener
                // keeps rejecting further clicks through this bounds check.
                if (mailIndex < mailList.size()-1) {
                    mailIndex++;
                    currentMail = mailList.get(mailIndex);
                    showMail(currentMail);
                    if(mailIndex>0){
                        previousButton.setBackgroundResource(R.drawable.imgbutton_general);
                        previousButton.setTextColor(Color.WHITE);
                    }
                    if(mailIndex>=mailList.size()-1){
                        nextButton.setBackgroundResource(R.drawable.btn_unclickable);
                        nextButton.setTextColor(Color.GRAY);
                    }
                }
            }
        });
        // Sets the initial look of both ends. A single mail greys both, since index 0 is both
        // first and last. An empty list greys both as well, because 0 >= -1.
        if(mailIndex<=0){
            previousButton.setBackgroundResource(R.drawable.btn_unclickable);
            previousButton.setTextColor(Color.GRAY);
        }
        if(mailIndex>=mailList.size()-1){
            nextButton.setBackgroundResource(R.drawable.btn_unclickable);
            nextButton.setTextColor(Color.GRAY);
        }
        /**黄金眼专业用户默认申请*/
        if (agreementLayout==null){
            // The agreement controls follow the mail opened first. showMail during navigation does
            // not change their visibility or enabled state.
            agreementLayout = findViewById(R.id.layout_btn_agreement);
        }
        /**根据邮件的类型，显示或隐藏"同意申请"和"不同意申请"按钮*/
        if (currentMail!=null){
            if (currentMail.priority==7){
                agreementLayout.setVisibility(View.VISIBLE);
                /**同意按钮*/
                if (agreeButton==null){
                    agreeButton = (Button)findViewById(R.id.btn_agree);
                    agreeButton.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            /**专业用户直接赋权*/
                            if (stock==null){
                                // Without a parsed code there is nothing to grant, so the click is
                                // ignored.
                                return;
                            }
                            // This class fills stock.second only when stockHandler receives the
                            // quote. Before that answer arrives, the title uses whatever the slot
                            // already holds.
                            String title= "黄金眼主力数据赋权，代码："+stock.first+" "+stock.second;
                            String content= "您申请的黄金眼短期产品已经开通，请使用！\n 权限："+stock.first+" "+stock.second+"的黄金眼短期权限";
                            requestPermission(title,content);
                        }
                    });
                }
                if (agreeButton!=null){
                    // Only a mail whose status is still 0 can be answered. mailHandler sets status
                    // 1 after an answer, so reopening that mail shows both buttons disabled.
                    agreeButton.setEnabled(currentMail.status==0);
                }
                /**不同意按钮*/
                if (disagreeButton==null){
                    disagreeButton = (Button)findViewById(R.id.btn_disagree);
                    disagreeButton.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            if (stock==null){
                                return;
                            }
                            String title= stock.first+" "+stock.second+"黄金眼短期产品申请被拒绝，十分抱歉";
                            // The refusal title and text are written into currentMail itself, so
                            // SendMailActivity receives them inside the "mail" extra. This class
                            // does not store the changed title or content.
                            currentMail.title = title;
                            String content="尊敬的客户：\n\t您好！您已经多日申请了黄金眼临时权限，鉴于我们工作的精力有限，恕我们暂时不能再为您提供本项服务，请及时与我们进行沟通，以恢复本项权限申请功能！";
                            currentMail.content = content;
                            openDisagreeMail();
                            // The screen closes right after the compose screen starts, so
                            // returning from it skips this mail view.
                            finish();
                        }
                    });
                }
                if (disagreeButton!=null){
                    disagreeButton.setEnabled(currentMail.status==0);
                }
            }else {
                agreementLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置界面对应邮件内容映射
     * @param mail 邮件内容
     */
    public void showMail(MailModels.MailContent mail)
    {
        if (mail!=null) {
            titleText.setText(mail.title);
            contentText.setText(mail.content);
            int size=contacts.size();
            MailModels.BrokerInfo selectedContact = null;
            for(int i = 0;i<size;i++){
                // The sender is matched through currentMail rather than mail. Every caller sets
                // currentMail to mail first, so both name the same object. The local
                // selectedContact hides the field of the same name.
                if (currentMail.sender!=null&&contacts.get(i).brokerID.equals(currentMail.sender)) {
                    selectedContact = contacts.get(i);
                    break;
                }
            }
            if (noReadTag==2){
                // In the sent box this line lists the recipients through app.mailActivity instead
                // of showing the sender.
                senderText.setText("收件人："+app.mailActivity.getBrokerNames(mail));
            }else {
                if (selectedContact==null){
                    senderText.setText("发件人："+app.mailActivity.getSenderName(mail));
                }else {
                    senderText.setText("发件人："+selectedContact.brokerName);
                }
            }
            timeText.setText(mail.time);
            // Every display marks the mail read and writes it back, including each step of
            // previous and next.
            mail.setRead(true);//设为已读
            mailStore.updateMail(mail);
        }
    }

    public void dialPhone(String number){
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Uri phoneNumber = Uri.parse("tel:" + number);
        Intent dialPhone = new Intent(Intent.ACTION_DIAL, phoneNumber);
        startActivity(dialPhone);
    }

    public void showAlert2(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("提示");
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                dlg.dismiss();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    //finish the activity after the alert is closed
    public void showAlertAndFinish(String message) {
        // Used after a reply with arg1 120: pressing OK also closes this screen.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("提示");
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int sumthin) {
                dlg.dismiss();
                finish();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**打开回复邮件界面*/
    public void openReply(){

        // Opens the compose screen as type 1 with isReply set. Resend below uses type 2 without
        // isReply, and refusal uses type 3 with isReply.
        Intent intent = new Intent(MailContentActivity.this, SendMailActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("mail", currentMail);
        intent.putExtra("isReply",true);
        startActivity(intent);
    }

    public void openDisagreeMail()
    {
        Intent intent = new Intent(MailContentActivity.this, SendMailActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("mail", currentMail);
        intent.putExtra("isReply",true);
        startActivity(intent);
    }

    /**重新发送*/
    private void openResend(){
        Intent intent = new Intent(this, SendMailActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("mail", currentMail);
        startActivity(intent);
    }

    public void showNotContactAlert() {
        String message = currentMail.sender+"不是您的投资顾问，"+"您不能向他发送消息。";
        showAlert2(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key refreshes the badge on app.mainActivity before default key handling.
            // The on-screen back button calls finish() directly without this refresh.
            app.mainActivity.refreshMailBadge();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the reply to the grant mail sent by requestPermission; requestPermission registers
     * this handler with app just before sending.
     */
    private Handler mailHandler = new MessageHandler(this) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.infoWithTag(TAG, "handleMessage--->msg.what = "+msg.what);
            switch(msg.what){
                case 100:{
                    // arg1 120 and 121 both mark the mail answered, save it and close the
                    // progress. 120 also closes the screen once its alert is dismissed, while 121
                    // leaves it open.
                    if (msg.arg1==120){
                        showAlertAndFinish(msg.obj.toString());
                        currentMail.setStatus(1);
                        mailStore.updateMail(currentMail);
                        closeProgress();
                        break;
                    }else if (msg.arg1==121){
                        showAlert2(msg.obj.toString());
                        currentMail.setStatus(1);
                        mailStore.updateMail(currentMail);
                        closeProgress();
                        break;
                    }
                    //其他arg1值继续按102处理
                }
                // Reached directly for what 102, and by fall-through from 100 when arg1 is neither
                // 120 nor 121.
                case 102:{
                    String mailReply = (String)msg.obj;
                    // The reply is a '|'-separated string whose field 1 is a type number. Example:
                    // a reply whose field 1 parses to 99 (0x63), with positive arg1 and a
                    // non-empty field 2, saves status 1, disables both choices and shows field 2
                    // in a dialog.
                    int mailType = ValueUtils.parseIntField(mailReply, 1, '|');
                    if(mailType==0x63) {
                        String title = ValueUtils.getField(mailReply, 2, '|');

                        if(msg.arg1>0 && title.length()>0) {
                            currentMail.setStatus(1);
                            mailStore.updateMail(currentMail);
                            agreeButton.setEnabled(false);
                            disagreeButton.setEnabled(false);
                            MessageHelper.showDialog(context,title);
                        }
                    } else {
                        // Any other reply type is passed to showMessage.
                        showMessage(msg);
                    }
                    break;
                }
            }
        }
    };

    /**是否同意自己开通黄金眼主力数据服务，赋权*/
    public void requestPermission(String title,String content)
    {
        // Nothing is sent, and no progress is shown, unless currentMail, stock and a non-empty
        // userCode are all present.
        if(currentMail==null){
            Logger.errorWithTag(TAG, "request_120--->currentMail==null!");
        }
        else if(stock==null) {
            Logger.errorWithTag(TAG, "request_120--->mStock==null!");
        }else {
            Logger.debugWithTag(TAG, "request_120");
            if(app.userCode!=null && app.userCode.length()>0){
                showProgress();
                app.setMailHandler(mailHandler);
                // The grant goes from userCode to the original sender with the new title and
                // content. It reuses the current mail's attachment, url, extra, remark and footer,
                // and sends qsdm as its decimal string.
                NetRequests.sendMailBulkSend(app.getMailRequest(), app.userCode, currentMail.sender, title, content, ""+app.deviceInfo.qsdm, currentMail.attachment, currentMail.url, currentMail.extra, currentMail.remark,app.userCode,currentMail.footer);
            }
        }
    }

    private void requestStockQuote(String code,int type) {
        // A null or empty code only logs, so stockHandler never fires for it.
        if (code != null && code.length() > 0) {
            // stockHandler is registered before the query so the quote result is delivered to it.
            app.setHandler(stockHandler);
            // The query always carries exactly one slot, with the exchange number in high and the
            // code in first.
            MailModels.ByteSlot[] stocks = new MailModels.ByteSlot[1];
            stocks[0] = new MailModels.ByteSlot();
            stocks[0].high = (byte)type;
            stocks[0].first = code;
            NetRequests.sendStockQuery(app.mainNet, stocks, stocks.length);
        } else {
            Logger.errorWithTag(TAG, "request_hq--->code==null!");
        }
    }
    //黄金眼专业数据赋权处理
    Handler stockHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // An empty stockList means no quote came back for the code, and an alert is
                    // shown.
                    if (app.stockList.size() < 1) {
                        DialogUtil.showAlert(context, "提示", "代码不存在！");
                    }
                    else {
                        MarketData marketData = null;
                        // The loop leaves marketData at the last entry of stockList. It returns
                        // early, without touching the body, only when the list has exactly one
                        // entry and that entry is suspended.
                        for (int i = 0; i < app.stockList.size(); i++) {
                            marketData = app.stockList.get(i);
                            if (marketData.isSuspended()&&app.stockList.size()==1) {
                            //停牌不能操作
                                return;
                            }
                        }
                        // The quoted name is kept in stock.second for the grant and refusal titles
                        // built later.
                        stock.second = marketData.marketLabel;
                        Logger.debugWithTag(TAG, "Hq   stockname = "+ marketData.marketLabel);
                        String text = "索取代码："+ stock.first+" "+stock.second+"\n正文：";
                        if(contentText!=null) {
                            // The request line is prepended to the body currently shown. A later
                            // showMail rewrites the body without it.
                            contentText.setText(text+contentText.getText().toString());
                        }
                    }
                    break;
            }//switch(msg)
            // The early return for a suspended stock skips this call.
            super.handleMessage(msg);
        }
    };
    /**分析数据赋权转化为特定的code码*/
    private MailModels.ByteSlot parseGoldCode(MailModels.MailContent data){
        // Returns null for a null mail, a priority other than 7, or an empty url. Otherwise it
        // returns a slot even when the exchange tag is unknown.
        MailModels.ByteSlot result = null;
        if(data==null) {
            Logger.errorWithTag(TAG, "parseGoldCode--->data==null!");
            return result;
        }
        if(data.priority!=7) {
            Logger.errorWithTag(TAG, "parseGoldCode--->data.typeid!=4 && data.typeid!=7!");
            return result;
        }
        String goldcode = data.url;
        if(goldcode==null || goldcode.length()<=0) {
            Logger.errorWithTag(TAG, "parseGoldCode--->data.goldcode==null!");
            return result;
        }
        // Only field 1 of the '|'-separated url is used. Inside it, field 1 split by ',' is the
        // exchange tag and field 2 is the code.
        goldcode = ValueUtils.getField(goldcode, 1, '|');
        result = new MailModels.ByteSlot();
        String exchange = ValueUtils.getField(goldcode, 1, ',');
        // Each known two-letter tag maps to a fixed number from 1 to 10. An unrecognised tag
        // leaves high as the new ByteSlot set it. Example: a tag of "SZ" gives high 2.
        if(exchange.equals("SH")) {//上海
            result.high = 1;
        } else if(exchange.equals("SZ")) {//深圳
            result.high = 2;
        } else if(exchange.equals("HK")) {//香港
            result.high = 3;
        } else if(exchange.equals("CF")) {//中金所
            result.high = 4;
        } else if(exchange.equals("FX")) {//郑州商品
            result.high = 5;
        } else if(exchange.equals("IC")) {//大连商品
            result.high = 6;
        } else if(exchange.equals("QH")) {//期货
            result.high = 7;
        } else if(exchange.equals("ZB")) {//债券
            result.high = 8;
        } else if (exchange.equals("BZ")) {//币种
            result.high = 9;
        }else if(exchange.equals("ZS")) {//指数
            result.high = 10;
        }
        // The code is stored as returned, without trimming or checks, and becomes the quote
        // request's code and part of both titles.
        result.first = ValueUtils.getField(goldcode, 2, ',');
        return result;
    }

}
