/*
 * Shows the full text of one headline and steps through the headlines that the list screen loaded.
 * The records come from app.contactList and the titles from app.titleList, which the list screen
 * fills at matching positions, and curPos indexes both. requestDetail sends the channel requestId
 * with the record's email field. The reply of kind 87 fills the date, title and body from
 * app.getSettingsData. The list screen can reuse a live instance through app.detailActivity,
 * setting the position and channel before showing it again.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PriceFormatter;

public class InfoDetailActivity extends BaseActivity {
    public static final String TAG = InfoDetailActivity.class.getSimpleName();

    private Context context2;
    /**
     * The channel id sent with every detail request, and the index into items and app.titleList.
     */
    private int requestId;
    private int curPos;
    /**
     * The same list object as app.contactList, taken again on each resume.
     */
    ArrayList<MailModels.Contact> items;

    private TextView titleView;
    private TextView dateView;
    private TextView contentView;

    private ImageButton prevButton;
    private ImageButton nextButton;

    public void initHandler() {
        handler = new MessageHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                    case 101:
                        switch (msg.arg1) {
                            case 87: {
                                MailModels.NameEntry entry = app.getSettingsData();
                                // The date and time come from the entry's length and order fields,
                                // formatted the same way as the list rows.
                                dateView.setText(PriceFormatter.formatDate(String.valueOf(entry.length)) + " " + PriceFormatter.formatTime(String.valueOf(entry.order)));
                                // The title is taken from the list screen's titles at curPos, not
                                // from the reply.
                                titleView.setText(app.titleList.get(curPos));
                                contentView.setText(entry.alias.trim() + "\r\n");
                                closeProgress();
                                break;
                            }
                        }
                        break;
                    case 102: {
                        closeProgress();
                        // A failure shows a dialog whose button returns to the previous tab. The
                        // return skips the base handler for this message.
                        new AlertDialog.Builder(context2)
                                .setTitle("没有内容")
                                .setCancelable(true)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        app.mainActivity.backToLastTab();
                                    }
                                })
                                .show();
                        return;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle icicle) {
        Logger.infoWithTag(TAG, "onCreate");
        super.onCreate(icicle);

        // This must come before setContentView, because Android refuses window features once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_detail);
        context2 = this;

        TextView textView;
        textView = (TextView) findViewById(R.id.title);
        // The title, req_id and CurrentPosition come from the bundle that the list screen passes.
        Bundle intent = getIntent().getExtras();
        String title = intent.getString("Title");
        textView.setText(title);

        requestId = intent.getInt("req_id");
        curPos = intent.getInt("CurrentPosition");
        Logger.infoWithTag(TAG, "onCreate--->mReq_id = " + requestId + ", mCurPos = " + curPos);
        app = (QLMobile) getApplication();
        context2 = this;
        // Registering this instance lets the list screen reuse it instead of passing a new bundle.
        app.detailActivity = this;

        initData();
        initHandler();
        initContent();
        initButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // items is read again on each resume. curPos must lie inside it, because the record at
        // curPos is read at once.
        items = app.contactList;
        Logger.debugWithTag(TAG, "onResume--->mCurPos = " + curPos + ", addition = " + items.get(curPos).email);
        requestDetail(requestId, items.get(curPos).email);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void initData() {

    }

    public void initButtons() {
        View nullView = findViewById(R.id.null_input);
        nullView.requestFocusFromTouch();

        Button leftButton = (Button) findViewById(R.id.btn_back);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.mainActivity.backToLastTab();
            }
        });

        prevButton = (ImageButton) findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, at curPos 0 a tap makes it -1, which is set back to 0. Only the
                // buttons are updated, and nothing is requested.
                curPos--;
                if (curPos < 0) {
                    curPos = 0;
                    updateNavButtons();
                    return;
                }

                requestDetail(requestId, items.get(curPos).email);
            }
        });

        nextButton = (ImageButton) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curPos++;
                // For example, with 5 items at curPos 4, a tap makes it 5, which is set back to 4,
                // with no request.
                if (curPos > (items.size() - 1)) {
                    curPos = items.size() - 1;
                    updateNavButtons();
                    return;
                }

                requestDetail(requestId, items.get(curPos).email);
            }
        });

        titleView = (TextView) findViewById(R.id.txt_title);
        dateView = (TextView) findViewById(R.id.txt_date);
        contentView = (TextView) findViewById(R.id.txt_content);
    }

    public void initContent() {
    }

    public void requestDetail(int id, String addition) {
        // Progress is shown and the arrows are updated before sending. Reply 87 or a failure
        // closes the progress.
        showProgress();
        updateNavButtons();
        app.setHandler(handler);
        NetRequests.sendRemoveRequest(app.mainNet, id, addition);
    }

    public void setCurPos(int pos) {
        curPos = pos;
        Logger.debugWithTag(TAG, "mCurPos = " + curPos);
    }

    public void setRequestId(int id) {
        requestId = id;
    }

    public void showTitle(String title) {
        TextView textView;
        textView = (TextView) findViewById(R.id.title);
        textView.setText(title);
    }

    public void clearContent() {
        // The list screen calls this before reuse, so old text is not shown while the new detail
        // loads.
        titleView.setText("");
        dateView.setText("");
        contentView.setText("");
    }

    private void updateNavButtons() {
        // For example, with 3 items: curPos 1 enables both arrows, 0 disables prev and 2 disables
        // next. A single item at curPos 0 leaves next enabled, because the first check wins. An
        // empty list disables both.
        if (items.size() > 0) {
            if (curPos == 0) {
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);
            } else if (curPos == items.size() - 1) {
                prevButton.setEnabled(true);
                nextButton.setEnabled(false);
            } else {
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
        } else {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debugWithTag(TAG, "onKeyDown--->keyCode = " + keyCode);
        boolean processed = false;
        switch (keyCode) {
            // Back returns to the main activity's previous tab and is consumed. Other keys go to
            // the base class.
            case KeyEvent.KEYCODE_BACK:
                app.mainActivity.backToLastTab();
                processed = true;
                break;
            default:
                processed = super.onKeyDown(keyCode, event);
                break;
        }
        return processed;
    }
}
