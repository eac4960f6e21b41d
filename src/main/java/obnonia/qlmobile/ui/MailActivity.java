/*
 * Runs a tabbed mail screen. Tab buttons built from the app's mail configuration choose between a
 * broker or contact list and the unread, all and sent mail lists, which are shown in a ViewFlipper
 * kept in step with a navigation stack. Mail lists come from the local MailDBUtils store into
 * shared lists that several adapters wrap, so each reload clears a list in place, refills it and
 * then notifies whichever adapters exist. Network calls go through NetRequests with this
 * activity's handler registered on app, and the MSG_UPDATE_DATA branches, chosen by arg1, chain
 * further requests, reload tabs and close the progress indicator. Edit pages send the comma-joined
 * IDs of the chosen mails to the server, delete them locally and reload.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import obnonia.qlmobile.data.MailModels;
import obnonia.qlmobile.data.MailModels.BrokerInfo;
import obnonia.qlmobile.data.MailModels.MailContent;
import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.mail.MailDBUtils;
import obnonia.qlmobile.mail.ReplyMailDBUtils;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;

/**
 * The nested adapters are inner classes, so they read and change this activity's fields
 * (brokerList, noReadMails, mailDao and the other adapters) directly; the OnScrollListener
 * callbacks are empty.
 */
public class MailActivity extends BaseActivity implements OnScrollListener {
	// Member Variables ///////////////////////////////////////////////////////
	private static final String TAG = MailActivity.class.getSimpleName();

	// Views.
	// All Tabs.
	private LinearLayout parentLayout;
	/**
	 * Holds one Button per tab in tab order; selectTab, refreshTabs and updateTabsByUserType
	 * address tabs by child index, so the button order must match tabTitles and tabTypes.
	 */
	private LinearLayout titleLayout;
	/**
	 * Its children are kept in the same order as navStack: pushView appends to both, popView
	 * removes the last of both, and clearNavigation empties both.
	 */
	private ViewFlipper contentFlipper;
	/**
	 * Each page below is inflated the first time its tab or screen is shown and reused after that;
	 * null means it has not been shown yet.
	 */
	private View brokerPage;
	private View brokerSearchPage;
	private View brokerInfoPage;
	private View allMailPage;
	private View allEditPage;
	private View noReadPage;
	private View noReadEditPage;
	private View sentPage;
	private View sentEditPage;

	// Data.
	private MailDBUtils mailDao;
	/**
	 * Counts reply mails for a broker; these are added to the inbox counts in viewBrokerMails and
	 * in each broker row.
	 */
	private ReplyMailDBUtils brokerMailDao;
	/**
	 * Looked up and given its click listener only on the first call to setBackVisible.
	 */
	private Button backButton;
	private Button searchButton;

	// Tabs.
	private int[] tabTypes;
	/**
	 * Parallel to tabTypes, both filled by loadData: tabTitles[i] labels button i, and tabTypes[i]
	 * is the page type 1 to 4 that selectTab opens for that button.
	 */
	private CharSequence[] tabTitles;
	/**
	 * Recomputed by updateTabsByUserType as well as buildTabs; tab button widths are divided from
	 * it.
	 */
	private int screenWidth;
	/**
	 * A button position, not a page type; it starts at 2, so onCreate highlights the third button
	 * while it shows the all-mail page directly, and selectTab ignores a tap on this position.
	 */
	private int currentTab = 2;

	// Adapters.
	private BaseAdapter allAdapter;
	/**
	 * Null until the matching page is first shown; loadList and the row click handler check for
	 * null before notifying.
	 */
	private BaseAdapter noReadAdapter;
	private BaseAdapter sentAdapter;

	/**
	 * Recreated each time an edit page is opened, so a new edit session starts with no rows
	 * selected.
	 */
	private MailEditAdapter allEditAdapter;
	private MailEditAdapter noReadEditAdapter;
	private MailEditAdapter sentEditAdapter;

	/**
	 * Both wrap BrokerAdapter: brokerAdapter shows brokerList on the broker tab, and
	 * brokerSearchAdapter shows the members of a tapped group.
	 */
	private BaseAdapter brokerAdapter;
	private BaseAdapter brokerSearchAdapter;

	// All: No Read: Sent
	private TextView mailCountText;

	// All: No Read.
	private List<MailContent> allMails = new ArrayList<MailModels.MailContent>();
	/**
	 * Adapters hold these list objects by reference, so loadList and the delete flows must clear
	 * and refill them in place rather than assign new lists.
	 */
	private List<MailContent> sentMails = new ArrayList<MailModels.MailContent>();
	private List<MailContent> noReadMails = new ArrayList<MailModels.MailContent>();

	// Broker: Broker Info.
	private List<BrokerInfo> brokerList = new ArrayList<MailModels.BrokerInfo>();
	/**
	 * Refilled from groupMembers by the MSG_UPDATE_BROKER_MAILS branch each time a group row is
	 * tapped.
	 */
	private List<BrokerInfo> brokerSearchList = new ArrayList<MailModels.BrokerInfo>();
	/**
	 * Starts true; while true, onStart and showBrokerTab call requestBrokers again. The arg1 104
	 * and 107 branches set it false.
	 */
	public boolean needRequest = true;
	/**
	 * IDs are joined with ";" (for example "A;B"); the toggle listener in showBrokerInfo adds or
	 * removes the selected broker's ID and uploads the whole string.
	 */
	private String unReceiveBrokers; // 不接收消息的投顾ID集合
	/**
	 * Assigned only when the broker info page is shown; the arg1 29 handler branch sets its
	 * checked state.
	 */
	private ToggleButton ifReceiveToggle;
	/**
	 * Filled only for userType 1 by updateBrokerList: rank 1 staff, rank 2 staff, shareholders,
	 * and all three combined and sorted.
	 */
	public ArrayList<BrokerInfo> mainBrokers = new ArrayList<BrokerInfo>();
	public ArrayList<BrokerInfo> salesBrokers = new ArrayList<BrokerInfo>();
	public ArrayList<BrokerInfo> shareholderBrokers = new ArrayList<BrokerInfo>();
	public ArrayList<BrokerInfo> allBrokers = new ArrayList<BrokerInfo>();
	/**
	 * Maps broker IDs and group IDs to their BrokerInfo; getBrokerNames and getSenderName use it
	 * to turn IDs into names.
	 */
	public Map<String, BrokerInfo> brokerMap = new HashMap<String, BrokerInfo>();
	/**
	 * Group header entries, with the three fixed all-member groups placed first; it is also
	 * published as app.groupedBrokerList.
	 */
	public ArrayList<BrokerInfo> groupedBrokers = new ArrayList<BrokerInfo>();
	/**
	 * Group ID to member list; the three fixed groups point at the same list objects as
	 * mainBrokers, salesBrokers and shareholderBrokers.
	 */
	public Map<String, ArrayList<BrokerInfo>> groupMembers = new HashMap<String, ArrayList<BrokerInfo>>();
	/**
	 * The broker whose info page is showing; the page's listeners read this field when clicked,
	 * not the broker that was current when they were set.
	 */
	private BrokerInfo selectedBroker;

	/**
	 * Pages in the order they were pushed; the back button is visible only when it holds more than
	 * one page.
	 */
	private ArrayList<View> navStack = new ArrayList<View>();

	// Constants //////////////////////////////////////////////////////////////
	private static final int MSG_UPDATE_DATA = 100;
	/**
	 * Codes posted to handler by notifyDataChanged, notifyMailLoaded and showBrokerMails;
	 * MSG_UPDATE_DATA uses arg1 to choose what to do.
	 */
	private static final int MSG_UPDATE_DATA2 = 1774;
	private static final int MSG_UPDATE_CONTENT = 1775;
	private static final int MSG_UPDATE_BROKER_MAILS = 1776;

	// Methods ////////////////////////////////////////////////////////////////
	public void initHandler() {
		// Assigns the handler to which NetRequests results and this class's own messages are
		// posted, so every list and view update from them runs inside handleMessage.
		handler = new MessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Logger.infoWithTag(TAG, "handleMessage--->msg.what = "
						+ msg.what);
				switch (msg.what) {
				// Both cases pass a button position to selectTab, which does nothing if that
				// position is already current.
				case MSG_UPDATE_DATA2:
					selectTab(2);
					break;
				case MSG_UPDATE_CONTENT:
					selectTab(1);
					break;
				case MSG_UPDATE_BROKER_MAILS: {
					// obj carries the ID of the group row that was tapped; it is the key into
					// groupMembers.
					String broker_id = msg.obj.toString();
					brokerSearchList.clear();
					ArrayList<BrokerInfo> ary_member = groupMembers
							.get(broker_id);
					// An unknown group ID leaves brokerSearchList empty and returns without
					// pushing the member page.
					if (ary_member != null) {
						brokerSearchList.addAll(ary_member);
					} else {
						Logger.errorWithTag(TAG,
								"initViewBroker_2--->ary_member==null!");
						return;
					}

					if (brokerSearchAdapter != null) {
						brokerSearchAdapter.notifyDataSetChanged();
					}

					// The member page is pushed on top of the broker page, so the back button
					// becomes visible and returns to the group list.
					pushView(brokerSearchPage);
					closeProgress();
					break;
				}
				case MSG_UPDATE_DATA:
					Logger.infoWithTag(TAG, "handleMessage.MSG_UPDATE_DATA--->msg.arg1 = "+msg.arg1);
					// arg1 picks the step; 100, 101 and 103 need no action, and 102 and 106 are
					// only logged.
					if (msg.arg1 == 100 || msg.arg1 == 101) {
						// 无需处理.
					} else if (msg.arg1 == 102) {
						Logger.errorWithTag("mail", "do Delete!");
					} else if (msg.arg1 == 103) {
						// 无需处理.
					} else if (msg.arg1 == 104) {
						// Clears needRequest so later visits to the broker tab reuse the loaded
						// data, then reloads the current tab, rebuilds the broker list (type 1)
						// and closes the progress indicator.
						needRequest = false;
						refreshTabs();
						refreshList(1);
						closeProgress();
					} else if (msg.arg1 == 29) {
						// obj is the semicolon-joined list of broker IDs, stored in
						// unReceiveBrokers for the toggle listener to edit.
						Logger.errorWithTag(TAG, "MSG_UPDATE_DATA--->29  unReceiveBrokers = "+msg.obj);
						if (msg.obj != null) {
							unReceiveBrokers = msg.obj.toString();
							// The test is a substring test, so the toggle is unchecked whenever
							// the selected broker's ID occurs anywhere in the string. When
							// setChecked changes the state, the toggle's listener runs and uploads
							// the list again.
							if (unReceiveBrokers != null && unReceiveBrokers.contains(selectedBroker.brokerID)) { // 是否接收消息
								if (ifReceiveToggle != null) {
									ifReceiveToggle.setChecked(false);
								}
							} else if (ifReceiveToggle != null) {
								ifReceiveToggle.setChecked(true);
							}
						} else {
							ifReceiveToggle.setChecked(true);
						}
						closeProgress();
					} else if (msg.arg1 == 106) {
						Logger.debugWithTag(TAG, "MSG_UPDATE_DATA--->106 send huizhi ok!");
					} else if (msg.arg1 == 107) {
						// Clears needRequest and starts the next request in the chain; arg1 108
						// continues with requestInbox.
						needRequest = false;
						requestOutbox();
					} else if (msg.arg1 == 108) {
						requestInbox();
					} else if (msg.arg1 == 109) {
						refreshTabs();
						refreshList(1);
						closeProgress();
					} else {
						selectTab(2);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Relabels the first tab by user type, then reloads the list for the current tab's type and
	 * refreshes the mail badge on app.mainActivity.
	 */
	public void refreshTabs() {
		// Any exception while relabelling is only printed, so a missing or non-Button first child
		// does not stop the reload below.
		try {
			if (app.deviceInfo.userType == 0) {
				((Button) titleLayout.getChildAt(0)).setText("我的投顾");
			} else if (app.deviceInfo.userType == 1) {
				((Button) titleLayout.getChildAt(0)).setText("客户列表");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The current button position is mapped to its page type, so the reload follows tabTypes
		// rather than the position.
		loadList(tabTypes[currentTab]);
		app.mainActivity.refreshMailBadge();
	}

	/**
	 * Same reload as refreshTabs but for an explicit page type, and without relabelling.
	 */
	public void refreshList(int tabType) {
		loadList(tabType);
		app.mainActivity.refreshMailBadge();
	}

	/**
	 * Reloads one page type: 1 rebuilds the broker list, and 2, 3 and 4 clear the unread, all or
	 * sent list, refill it from mailDao for app.userCode, notify both the list and the edit
	 * adapter, and rewrite mailCountText. Any other type does nothing.
	 */
	private void loadList(int tabType) {
		switch (tabType) {
		case 1: {
			updateBrokerList();
			break;
		}
		case 2: {
			noReadMails.clear();
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put("hasRead", false);
			List<MailContent> list = mailDao.queryUnreadMails(app.userCode);
			if (list != null) {
				noReadMails.addAll(list);
			}

			if (noReadAdapter != null) {
				noReadAdapter.notifyDataSetChanged();
			}

			if (noReadEditAdapter != null) {
				noReadEditAdapter.notifyDataSetChanged();
			}
			// mailCountText belongs to whichever page was shown last, so the count appears on that
			// page.
			updateNoReadCount(); // 更新未读消息：
			break;
		}
		case 3: {
			allMails.clear();
			List<MailContent> list = mailDao.queryMailsSorted(app.userCode,
					false);
			if (list != null) {
				allMails.addAll(list);
			}

			if (allAdapter != null) {
				allAdapter.notifyDataSetChanged();
			}
			if (allEditAdapter != null) {
				allEditAdapter.notifyDataSetChanged();
			}
			updateAllCount(); // 更新消息.
			break;
		}
		case 4: {
			sentMails.clear();
			List<MailContent> list = mailDao.querySendedMailsSorted(
					app.userCode, false);
			if (list != null) {
				sentMails.addAll(list);
			}
			if (sentAdapter != null) {
				sentAdapter.notifyDataSetChanged();
			}
			if (sentEditAdapter != null) {
				sentEditAdapter.notifyDataSetChanged();
			}
			updateSentCount(); // 更新已发消息：
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Must run before buildTabs, which adds the tab buttons to titleLayout.
	 */
	public void bindViews() {
		parentLayout = (LinearLayout) findViewById(R.id.layout_parent);
		titleLayout = (LinearLayout) findViewById(R.id.layout_title);
		contentFlipper = (ViewFlipper) findViewById(R.id.flipper_content);
		// Get Views.
		searchButton = (Button) findViewById(R.id.btn_search);
		// Bind Listeners.
		searchButton.setOnClickListener(searchClickListener);
	}

	/**
	 * Must run before buildTabs, which reads tabTitles, and before any tab selection, which reads
	 * tabTypes.
	 */
	public void loadData() {
		app.loadMailConfig(10001);
		tabTitles = app.mailTitles;
		tabTypes = app.mailIds;
	}

	/**
	 * Adds one equal-width Button per title; with a 720 px screen and 4 titles each button is 180
	 * px wide, until updateTabsByUserType resizes them.
	 */
	public void buildTabs() {
		int length = tabTitles.length;
		// 取得当前显示宽度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		for (int i = 0; i < length; i++) {
			Button btn = new Button(this);
			int btnHeight = (int) getResources().getDimension(
					R.dimen.sub_title_height);

			LayoutParams btnParams = new LayoutParams(screenWidth / length,
					btnHeight);
			btn.setLayoutParams(btnParams);
			btn.setBackgroundResource(R.drawable.sub_btn_title);

			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(16);
			btn.setText(tabTitles[i]);

			// A final copy of i is captured so each listener selects its own position rather than
			// the loop's last value.
			final int position = i;
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(position);
				}
			});
			titleLayout.addView(btn);
		}
	}

	/**
	 * Slides in from one side or the other depending on whether the new position is left or right
	 * of the current one, moves the highlight to the new button, and opens the page for
	 * tabTypes[position].
	 */
	private void selectTab(int position) {
		if (position != currentTab) {
			// animation.
			if (position < currentTab) {
				contentFlipper.setInAnimation(this, R.anim.anim_in_right);
				contentFlipper.setOutAnimation(this, R.anim.anim_out_left);
			} else {
				contentFlipper.setInAnimation(this, R.anim.anim_in_left);
				contentFlipper.setOutAnimation(this, R.anim.anim_out_right);
			}

			// show tab.
			titleLayout.getChildAt(currentTab).setBackgroundResource(
					R.drawable.sub_btn_title);
			((Button) titleLayout.getChildAt(currentTab))
					.setTextColor(Color.WHITE);
			currentTab = position;
			titleLayout.getChildAt(position).setBackgroundResource(
					R.drawable.sub_btn_title_h);
			// Position and type differ: a position indexes the buttons, and its type (1 to 4)
			// chooses which page to show.
			int type = tabTypes[position];

			switch (type) {
			case 1: // 投顾/客户经理.
				showBrokerTab();
				break;
			case 2: // 未读消息.
				showNoReadTab();
				break;
			case 3: // 所有消息.
				showAllTab();
				break;
			case 4: // 已发消息
				showSentTab();
				break;
			default:
				break;
			}
		}
	}

	// 投顾/客户经理列表.
	private void showBrokerTab() {
		// The progress indicator is closed below when no request is needed; otherwise it stays up
		// until the handler's arg1 104 or 109 branch closes it.
		showProgress();
		// Empties the flipper and stack first, so the broker page becomes the root page with no
		// back button.
		clearNavigation();

		// The page and adapter are created once, and brokerAdapter wraps brokerList for the life
		// of the activity.
		if (brokerPage == null) {
			brokerPage = LayoutInflater.from(this).inflate(R.layout.mail_broker,
					null);
			ListView listView = (ListView) brokerPage
					.findViewById(R.id.mailBrokerList);
			listView.setDivider(null);
			brokerAdapter = new BrokerAdapter(this, brokerList);
			listView.setAdapter(brokerAdapter);
		}

		pushView(brokerPage);

		if (needRequest) {
			Logger.errorWithTag("request", "do Request again");
			requestBrokers();
		} else {
			refreshTabs();
			closeProgress();
		}
	}

	// 查看分组内的投顾.
	private void showBrokerMails(BrokerInfo b) {
		// A null broker returns before the progress indicator is shown.
		if (b == null) {
			Logger.errorWithTag(TAG, "initViewBroker_2--->b==null!");
			return;
		} else {
			showProgress();
			// Like the broker page, this list is inflated once and reuses the mail_broker layout,
			// here backed by brokerSearchList.
			if (brokerSearchPage == null) {
				brokerSearchPage = LayoutInflater.from(this).inflate(
						R.layout.mail_broker, null);
				ListView listView = (ListView) brokerSearchPage
						.findViewById(R.id.mailBrokerList);
				listView.setDivider(null);
				brokerSearchAdapter = new BrokerAdapter(this, brokerSearchList);
				listView.setAdapter(brokerSearchAdapter);
			}
			// The member list is filled and pushed in handleMessage rather than here, after the
			// progress indicator has been shown.
			Message msgMail = handler.obtainMessage(MSG_UPDATE_BROKER_MAILS, 0,
					0, b.brokerID);
			handler.sendMessage(msgMail);
		}
	}

	// 投顾信息.
	private void showBrokerInfo(BrokerInfo b) {
		// Sends the settings request, then stores b; the handler's arg1 29 branch reads
		// selectedBroker and ifReceiveToggle, both assigned in this method.
		showProgress();
		requestBrokerList();
		selectedBroker = b;
		if (brokerInfoPage == null) {
			brokerInfoPage = LayoutInflater.from(this).inflate(
					R.layout.broker_info, null);
		}

		// 发送消息.
		Button sendButton = (Button) brokerInfoPage
				.findViewById(R.id.btn_sendMessage);
		// The listeners are set again on every show, and because they read selectedBroker at click
		// time, the reused page acts on the broker currently displayed.
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.infoWithTag("mail", "sendMail!start");
				sendMail(1, selectedBroker);
			}
		});

		// 查看消息.
		Button seeButton = (Button) brokerInfoPage
				.findViewById(R.id.btn_seeMessage);
		seeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewBrokerMails(selectedBroker);
			}
		});

		// 增加联系人.
		Button addButton = (Button) brokerInfoPage
				.findViewById(R.id.btn_addContact);
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact(selectedBroker);
			}
		});

		TextView txtMobile = (TextView) brokerInfoPage
				.findViewById(R.id.txt_brokerMobile);
		txtMobile.setText(b.mobilePhoneNum);

		TextView txtName = (TextView) brokerInfoPage
				.findViewById(R.id.txt_brokerName);
		txtName.setText(b.brokerName);

		ifReceiveToggle = (ToggleButton) brokerInfoPage
				.findViewById(R.id.btn_ifReceive);
		ifReceiveToggle
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Every state change updates the broker's enabled flag, edits
						// unReceiveBrokers and uploads it, including changes made by setChecked in
						// the handler.
						selectedBroker.enabled = isChecked;
						// A null list starts as empty; otherwise doubled separators are collapsed
						// first, so "A;;B" becomes "A;B" before any removal.
						if (unReceiveBrokers == null) {
							Logger.errorWithTag("mail", "unReceive null");
							unReceiveBrokers = new String();
						} else {
							unReceiveBrokers = unReceiveBrokers.replaceAll(
									";;", ";");
						}

						if (isChecked) {
							if (unReceiveBrokers
									.contains(selectedBroker.brokerID)) {
								// A lone ID has no separator and is removed directly; an ID at the
								// start of the list is removed with the ";" after it, and any other
								// ID with the ";" before it.
								if (unReceiveBrokers.indexOf(";") < 0) {
									unReceiveBrokers = unReceiveBrokers
											.replaceAll(selectedBroker.brokerID,
													"");
								} else if (unReceiveBrokers.startsWith(selectedBroker.brokerID + ";")) {
									// Example: "A;B" with ID A starts with "A;", so substring(2)
									// leaves "B".
									unReceiveBrokers = unReceiveBrokers
											.substring(selectedBroker.brokerID.length() + 1);
								} else {
									// Example: "A;B;C" with ID B is neither lone nor at the start,
									// so removing ";B" leaves "A;C".
									unReceiveBrokers = unReceiveBrokers
											.replaceAll(";"
													+ selectedBroker.brokerID,
													"");
								}

							}
						} else {
							// Unchecking adds the ID only if absent: an empty list "" becomes "A",
							// and "A" becomes "A;B" when B is added.
							if (!unReceiveBrokers
									.contains(selectedBroker.brokerID)) {
								if (unReceiveBrokers.length() == 0) {
									unReceiveBrokers += selectedBroker.brokerID;
								} else {
									unReceiveBrokers += ";"
											+ selectedBroker.brokerID;
								}
							}
						}

						// Registers this handler so the upload's result is posted here; the full
						// list is sent each time, not only the change.
						app.setHandler(handler);
						NetRequests.sendSettingsUpload(app.getNet(),app.deviceInfo, app.userCode, app.sessionId, 
								unReceiveBrokers, 0);
					}

				});
		TextView txtPhone = (TextView) brokerInfoPage
				.findViewById(R.id.txt_brokerPhone);
		txtPhone.setText(b.phoneNum);

		TextView txtAddress = (TextView) brokerInfoPage
				.findViewById(R.id.txt_brokerAddress);
		txtAddress.setText(b.qxAddress);

		pushView(brokerInfoPage);
	}

	// 增加联系人;
	public void addContact(BrokerInfo b) {
		// Opens the system contact insert screen with the broker's name, both phone numbers and
		// occupation passed as extras for its form.
		Intent intent = new Intent(
				Intent.ACTION_INSERT,
				Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
						"contacts"));
		intent.setType("vnd.android.cursor.dir/person");
		intent.putExtra("name", b.brokerName);
		intent.putExtra("phone", b.mobilePhoneNum);
		intent.putExtra("secondary_phone", b.phoneNum);
		intent.putExtra("job_title", b.occupation);
		startActivity(intent);
	}

	// 发送消息.
	private void sendMail(int type, BrokerInfo b) {
		// Type 1 with a broker comes from the info page's send button; type 0 with a null broker
		// comes from the search button.
		Intent intent = new Intent(this, SendMailActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("broker", b);
		startActivity(intent);
	}

	// 查看投顾消息.
	private void viewBrokerMails(BrokerInfo b) {
		// The inbox mails from the broker and the reply mails are added together; only if both are
		// zero is a dialog shown instead of opening BrokerMailsActivity.
		int totalCount = mailDao.countMailsFromSender(app.userCode, b);
		int totalCount2 = brokerMailDao.countReplyMails(app.userCode,
				b.brokerID);

		if ((totalCount + totalCount2) == 0) {
			showMessage("没有任何消息记录！");
		} else {
			Intent intent = new Intent(this, BrokerMailsActivity.class);
			intent.putExtra("broker", b);
			startActivity(intent);
		}
	}

	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 显示已发消息Tab.
	public void showSentTab() {
		// The page, adapter and edit listener are created once; mailCountText is pointed at this
		// page each time because all pages share that one field.
		clearNavigation();
		if (sentPage == null) {
			sentPage = LayoutInflater.from(this).inflate(
					R.layout.mail_sended, null);
			ListView listView = (ListView) sentPage
					.findViewById(R.id.sended_mailList);
			sentAdapter = new MailListAdapter(this, sentMails, 2);
			listView.setAdapter(sentAdapter);
			Button button = (Button) sentPage.findViewById(R.id.btn_edit);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The edit page opens only when the store has at least one sent mail for
					// app.userCode.
					int count = mailDao.countSendedMails(app.userCode);
					if (count > 0) { 
						showSentEdit();
					}
				}
			});
		}

		mailCountText = (TextView) sentPage.findViewById(R.id.txt_mailNum);
		updateSentCount(); // 更新 已发消息
		// Reloads sentMails from the store and notifies the adapter, which re-sorts it newest
		// first.
		refreshList(4);
		pushView(sentPage);

	}

	// 全部消息Tab.
	public void showAllTab() {
		// Same pattern as showSentTab, for allMails and mode 0.
		clearNavigation();
		if (allMailPage == null) {
			allMailPage = LayoutInflater.from(this).inflate(R.layout.mail_all,
					null);
			ListView listView = (ListView) allMailPage
					.findViewById(R.id.all_mailList);
			allAdapter = new MailListAdapter(this, allMails, 0);
			listView.setAdapter(allAdapter);
			Button button = (Button) allMailPage.findViewById(R.id.btn_edit);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the edit page only when the store holds at least one mail for
					// app.userCode.
					int count = mailDao.countMails(app.userCode);
					if (count > 0) {
						showAllEdit();
					}
				}
			});
		}
		mailCountText = (TextView) allMailPage.findViewById(R.id.txt_mailNum);
		updateAllCount(); // 全部消息. 
		refreshList(3);
		pushView(allMailPage);
	}

	// 未读消息.
	public void showNoReadTab() {
		// Unlike the sent and all tabs, the adapter and edit listener are created on every call,
		// and the list is filled here and then again by refreshList(2).
		clearNavigation();
		if (noReadPage == null) {
			noReadPage = LayoutInflater.from(this).inflate(
					R.layout.mail_noread, null);
		}
		pushView(noReadPage);
		ListView listView = (ListView) noReadPage
				.findViewById(R.id.noread_mailList);
		Map<String, Object> conditions = new HashMap<String, Object>();
		conditions.put("hasRead", false);
		noReadMails.clear();
		List<MailContent> list = mailDao.queryUnreadMails(app.userCode);
		if (list != null) {
			noReadMails.addAll(list);
		}
		// Mode 1 marks these rows as unread-tab rows; the mode is passed on to openMail when a row
		// is tapped.
		noReadAdapter = new MailListAdapter(this, noReadMails, 1);
		listView.setAdapter(noReadAdapter);
		Button button = (Button) noReadPage.findViewById(R.id.btn_edit);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = mailDao.countUnreadMails(app.userCode);
				if (count > 0) {
					showNoReadEdit();
				}
			}
		});
		mailCountText = (TextView) noReadPage.findViewById(R.id.txt_mailNum);
		updateNoReadCount(); // 未读消息
		refreshList(2);
	}

	// 编辑 全部消息Tab.
	private void showAllEdit() {
		if (allEditPage == null) {
			allEditPage = LayoutInflater.from(this).inflate(
					R.layout.mail_all_edit, null);
		}
		ListView listView = (ListView) allEditPage
				.findViewById(R.id.all_mailEditList);
		allEditAdapter = new MailEditAdapter(this, allMails, 0);
		listView.setAdapter(allEditAdapter);
		Button finishEdit = (Button) allEditPage
				.findViewById(R.id.btn_complete);
		finishEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the list page, which clears the navigation stack and pushes the list
				// page as the new root.
				showAllTab();
			}
		});
		Button deleteAll = (Button) allEditPage.findViewById(R.id.btn_deleteAll);
		deleteAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MailActivity.this);
				dialog.setMessage("你确定要删除全部邮件？");
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Joins every mail ID with commas: mails 5, 8 and 9 give "5,8,9",
								// and an empty list gives "".
								int size = allMails.size();
								String mailIDs = "";
								for (int i = 0; i < size; i++) {
									mailIDs += allMails.get(i).mailID;
									if (i < size - 1) {
										mailIDs += ",";
									}
								}

								// 给服务器发送删除请求
								NetRequests.sendMailSend(app.getMailRequest(),app.userCode, "" + app.deviceInfo.qsdm, mailIDs);
								// The local delete follows the server request; refreshTabs then
								// reloads the current tab's type, which notifies the edit adapter
								// and clears its selection.
								mailDao.deleteMails(allMails);
								refreshTabs();
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
		});
		Button finishDelete = (Button) allEditPage.findViewById(R.id.btn_delete);
		finishDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The IDs are joined in the order the rows were checked, since selectedMails is
				// appended in that order.
				int size = allEditAdapter.selectedMails.size(); 
				String mailIDs = "";
				for (int i = 0; i < size; i++) {
					mailIDs += allEditAdapter.selectedMails.get(i).mailID;
					if (i < size - 1) {
						mailIDs += ",";
					}
				}
				// 给服务器发送批量删除请求
				NetRequests.sendMailSend(app.getMailRequest(),app.userCode, "" + app.deviceInfo.qsdm, mailIDs);
				mailDao.deleteMails(allEditAdapter.selectedMails);
				refreshTabs(); // 开始更新所有邮件
			}
		});

		// Points the shared count text at this page, so later reloads update the count shown here.
		mailCountText = (TextView) allEditPage.findViewById(R.id.txt_mailNum);
		updateAllCount(); // 更新消息
		pushView(allEditPage);
	}

	// 编辑 已发消息Tab.
	private void showSentEdit() {
		if (sentEditPage == null) {
			sentEditPage = LayoutInflater.from(this).inflate(
					R.layout.mail_sended_edit, null);
		}
		ListView listView = (ListView) sentEditPage
				.findViewById(R.id.sended_mailEditList);
		sentEditAdapter = new MailEditAdapter(this, sentMails, 2);
		listView.setAdapter(sentEditAdapter);
		Button finishEdit = (Button) sentEditPage
				.findViewById(R.id.btn_complete);
		finishEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSentTab();
			}
		});
		Button deleteAll = (Button) sentEditPage.findViewById(R.id.btn_deleteAll);
		deleteAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder( 
						MailActivity.this);
				dialog.setMessage("你确定要删除全部邮件？");
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int size = sentMails.size();
								String mailIDs = "";
								for (int i = 0; i < size; i++) {
									mailIDs += sentMails.get(i).mailID;
									if (i < size - 1) {
										mailIDs += ",";
									}
								}

								// 给服务器发送删除请求
								NetRequests.sendMailSend(app.getMailRequest(),
										app.userCode, ""
												+ app.deviceInfo.qsdm,
										mailIDs);
								mailDao.deleteSendedMails(sentMails);
								refreshTabs();
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
		});
		Button finishDelete = (Button) sentEditPage.findViewById(R.id.btn_delete);
		finishDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int size = sentEditAdapter.selectedMails.size();
				String mailIDs = ""; 
				for (int i = 0; i < size; i++) {
					mailIDs += sentEditAdapter.selectedMails.get(i).mailID;
					if (i < size - 1) {
						mailIDs += ",";
					}
				}

				// 给服务器发送删除请求
				NetRequests.sendMailSend(app.getMailRequest(),
						app.userCode, "" + app.deviceInfo.qsdm, mailIDs);
				mailDao.deleteSendedMails(sentEditAdapter.selectedMails);
				refreshTabs();
			}
		});

		mailCountText = (TextView) sentEditPage.findViewById(R.id.txt_mailNum);
		updateSentCount(); // 更新消息：
		pushView(sentEditPage);
	}

	// 编辑 未读消息Tab.
	private void showNoReadEdit() {
		// Same flow as showAllEdit, over noReadMails, with mode 1.
		if (noReadEditPage == null) {
			noReadEditPage = LayoutInflater.from(this).inflate(
					R.layout.mail_noread_edit, null);
		}
		ListView listView = (ListView) noReadEditPage
				.findViewById(R.id.noread_mailEditList);
		noReadEditAdapter = new MailEditAdapter(this, noReadMails, 1);
		listView.setAdapter(noReadEditAdapter);
		Button finishEdit = (Button) noReadEditPage
				.findViewById(R.id.btn_complete);
		finishEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNoReadTab();
			}
		});
		Button deleteAll = (Button) noReadEditPage
				.findViewById(R.id.btn_deleteAll);
		deleteAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MailActivity.this);
				dialog.setMessage("你确定要删除全部邮件？");
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int size = noReadMails.size();
								String mailIDs = "";
								for (int i = 0; i < size; i++) {
									mailIDs += noReadMails.get(i).mailID;
									if (i < size - 1) {
										mailIDs += ",";
									}
								}

								// 给服务器发送删除请求
								NetRequests.sendMailSend(app.getMailRequest(),
										app.userCode, ""
												+ app.deviceInfo.qsdm,
												mailIDs);
								mailDao.deleteMails(noReadMails);
								refreshTabs(); // 开始更新所有邮件
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
		});

		Button finishDelete = (Button) noReadEditPage.findViewById(R.id.btn_delete);
		finishDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int size = noReadEditAdapter.selectedMails.size();
				String mailIDs = "";
				for (int i = 0; i < size; i++) {
					mailIDs += noReadEditAdapter.selectedMails.get(i).mailID;
					if (i < size - 1) {
						mailIDs += ",";
					}
				}

				// Here the local delete runs before the server request, but both finish before
				// refreshTabs reloads the lists.
				mailDao.deleteMails(noReadEditAdapter.selectedMails);
				// 给服务器发送批量删除请求
				NetRequests.sendMailSend(app.getMailRequest(),
						app.userCode, "" + app.deviceInfo.qsdm, mailIDs);
				refreshTabs(); // 开始更新所有邮件
			}
		});

		mailCountText = (TextView) noReadEditPage
				.findViewById(R.id.txt_mailNum);
		updateNoReadCount(); // 未读消息：
		pushView(noReadEditPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the handler must exist before requests, loadData must fill the tab
		// arrays before buildTabs, bindViews must find titleLayout before buttons are added, and
		// updateTabsByUserType needs the buttons to exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail);
		mailDao = MailDBUtils.getInstance(context);
		brokerMailDao = new ReplyMailDBUtils(this);
		initHandler();
		loadData(); // load tabs data (title list)
		bindViews(); // bind views
		buildTabs(); // build tabs.
		updateTabsByUserType();
		// Prefills allMails so the all-mail page has rows when it is first shown below.
		List<MailContent> list = mailDao.queryMailsSorted(app.userCode, false); // 调取所有消息.
		if (list != null) {
			allMails.addAll(list);
		}
		registerMailReceiver();
		// Show init page.
		titleLayout.getChildAt(currentTab).setBackgroundResource(
				R.drawable.sub_btn_title_h);
		// Shows the all-mail page as the first root page, whatever type tabTypes gives position 2.
		showAllTab();
		// Publishes this instance on app.
		app.mailActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The handlers are registered again on every start, so results of requests made from this
		// screen are posted back here; broker data is requested while needRequest is still true.
		app.setHandler(handler);
		app.setMailHandler(handler);
		if (needRequest) {
			requestBrokers();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current tab, refreshes the badge, and reapplies the tab layout for the
		// current user type.
		refreshTabs();
		app.mainActivity.refreshMailBadge();
		updateTabsByUserType();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Request & Parse ///////////////////////////////////////////////////////
	public void requestBrokers() {
		// With no user code nothing is sent and no progress indicator is shown.
		if (app.userCode == null || app.userCode.length() <= 0) {
			return;
		}

		showProgress();
		app.setMailHandler(handler);
		// The user type decides which NetRequests call is made; the handler's MSG_UPDATE_DATA
		// branches then handle its results.
		if (app.deviceInfo.userType == 0) {
			NetRequests.sendMailDelete(app.getMailRequest(), app.userCode, ""+ app.deviceInfo.qsdm);
		} else if (app.deviceInfo.userType == 1) {
			NetRequests.sendMailMark(app.getMailRequest(), app.userCode, ""+ app.deviceInfo.qsdm);
		}
	}
	
	/**
	 * Sends a request only for userType 0, addressed with the mail's sender; it is called from a
	 * row click the first time a mail is opened.
	 */
	public void sendReceipt(MailContent mailContent) {
		if (mailContent == null) {
			Logger.errorWithTag(TAG, "request_106_huizhi--->mail==null!");
			return;
		} else if (app.deviceInfo.userType == 0) {
			app.setMailHandler(handler);
			NetRequests.sendMailWithXml(app.getMailRequest(),app.userCode,
					mailContent.sender ,"", "", 
					String.valueOf(app.deviceInfo.qsdm), 
					"1", "", "", "", "");
		}
	}

	/**
	 * Sends only when a user code is set; it is started from the handler's arg1 107 branch.
	 */
	public void requestOutbox() {
		if (app.userCode == null || app.userCode.length() <= 0) {
			return;
		}

		app.setMailHandler(handler);
		NetRequests.sendMailMove(app.getMailRequest(), app.userCode, ""+ app.deviceInfo.qsdm);
	}
	
	public void requestInbox() {
		if (app.userCode == null || app.userCode.length() <= 0) {
			return;
		}

		app.setMailHandler(handler);
		NetRequests.sendMailFlag(app.getMailRequest(), app.userCode, ""+ app.deviceInfo.qsdm);
	}

	/**
	 * Uses app.getNet() and registers the general handler, while the mail requests above use
	 * app.getMailRequest() and the mail handler.
	 */
	public void requestBrokerList() {
		app.setHandler(handler);
		NetRequests.sendSettingsSave(app.getNet(), app.deviceInfo, app.userCode, app.sessionId, "21");  
	}

	// 打开邮件内容界面.
	public void openMail(MailContent mail, int type) {
		// type is the list adapter's mode (0 all, 1 unread, 2 sent), passed on under the
		// "noReadTag" key.
		Intent intent = new Intent(this, MailContentActivity.class);
		intent.putExtra("mail", mail);
		intent.putExtra("noReadTag", type);
		startActivity(intent);
	}

	// Data Update ////////////////////////////////////////////////////////////
	// 更新信息数目-全部消息.
	public void updateAllCount() {
		// mailCountText must already point at a page's count text, which each show method sets
		// before calling here.
		int totalCount = mailDao.countMails(app.userCode);
		int noReadCount = mailDao.countUnreadMails(app.userCode);
		mailCountText.setText(String.format("共有%d条消息（%d条未读）",
				totalCount, noReadCount)); 
	}

	// 更新信息数目-已发消息
	public void updateSentCount() {
		// Counts only sent mails for app.userCode, with no unread part.
		int count = mailDao.countSendedMails(app.userCode);
		mailCountText.setText(String.format("共有%d条消息", count));
	}

	// 更新信息数目-未读消息；
	public void updateNoReadCount() {
		int noReadCount = mailDao.countUnreadMails(app.userCode);
		mailCountText.setText(String
				.format("共有%d条消息（%d条未读）", noReadCount, noReadCount));
	}

	// Scroll /////////////////////////////////////////////////////////////////
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// Receiver ///////////////////////////////////////////////////////////////
	private void registerMailReceiver() {
		// The receiver is not exported, so other apps cannot deliver this action to it; each
		// "receiveMail" broadcast reloads the current tab on the main thread.
		IntentFilter intentFilter = new IntentFilter("receiveMail");
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 收到邮件.
				refreshTabs();
			}
		}, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * 列表 Adapters ///////////////////////////////////////////////
	 */
	// 列表Adapter.
	class MailListAdapter extends BaseAdapter {
		/**
		 * The activity's shared list; sortByTime sorts it in place, which also reorders it for any
		 * other adapter wrapping the same list.
		 */
		private List<MailContent> mails;
		private Context context;
		/**
		 * 0 is the all-mail list, 1 the unread list and 2 the sent list; mode 2 shows recipients
		 * instead of the sender.
		 */
		private int mode;

		public MailListAdapter(Context cxt, List<MailContent> content, int m) {
			context = cxt;
			mails = content;
			mode = m;
			// Sorts at construction and again on every notifyDataSetChanged, so rows stay newest
			// first after each refill.
			sortByTime(); // 根据邮件排序
		}

		// 根据邮件的时间倒序排序.
		private void sortByTime() {
			if (mails != null) {
				Collections.sort(mails, new Comparator() {
					@Override
					public int compare(Object arg0, Object arg1) {
						return compareMails((MailContent) arg0,
								(MailContent) arg1);
					}

					public int compareMails(MailContent mail1,
							MailContent mail2) {
						// Compares the time strings in reverse, giving newest first only while the
						// strings share a fixed-width format; for example "10:05" is placed before
						// "09:30".
						return mail2.time.compareTo(mail1.time);
					}
				});
			}
		}

		// overrides.
		@Override
		public int getCount() {
			return mails == null ? 0 : mails.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the ListView supplies one; every field below is
			// rewritten, so no state from the old row is left.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mail_list_item, null);
			}
			final MailContent mail = mails.get(position);
			
			TextView time = (TextView) convertView
					.findViewById(R.id.txt_time);
			// A null time or title leaves the recycled row's previous text in place.
			if (mail.time != null) {
				time.setText(mail.time);
			}
			
			TextView title = (TextView) convertView
					.findViewById(R.id.txt_title);
			String mailTitle = mail.title;
			if (mailTitle != null) {
				title.setText(mailTitle);
			}
 

			ImageView noReadSign = (ImageView) convertView
					.findViewById(R.id.imag_ifHasRead);
 			if (mail.read){
				noReadSign.setBackgroundResource(R.drawable.hasread);
				}else{
					noReadSign.setBackgroundResource(R.drawable.noread);
				}

			TextView sendState = (TextView) convertView
					.findViewById(R.id.txt_info);
			if (mode == 2) {
				sendState.setText("已发");
			} else {
				if (mail.isRead()) {
					sendState.setText("已读");
				} else {
					sendState.setText("未读");
				}
			}

			TextView sender = (TextView) convertView
					.findViewById(R.id.txt_sender);
			// Linear scan of brokerList for the sender ID; if several match, the last match wins.
			BrokerInfo temp_broker = null;
			int count_1 = brokerList.size();
			for (int i = 0; i < count_1; i++) {
				if (brokerList.get(i).brokerID.equals(mail.sender)) {
					temp_broker = brokerList.get(i);
				}
			}
			String temp_str = "";
			if (mode == 2) {
				// Sent mails list their recipients, resolved through brokerMap from the mail's
				// signature field.
				temp_str = "收件人:" + getBrokerNames(mail);
				sender.setTextColor(Color.GRAY);
			} else {
				if (temp_broker != null) {
					temp_str = "发件人:" + temp_broker.brokerName;
					sender.setTextColor(Color.WHITE);
				} else {
					temp_str = "发件人:" + mail.sender;
					sender.setTextColor(Color.GRAY);
				}
			}
			sender.setText(temp_str);

			// A new listener is set on each bind, so the click acts on the mail now bound to this
			// row.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first open marks the mail read and saves it, removes it from
					// noReadMails, notifies the adapters that show read state and sends a receipt;
					// the mail is opened whether or not it was unread.
					if (!mail.read) {
						mail.setRead(true);
						mailDao.updateMail(mail);
						if (allAdapter != null) {
							allAdapter.notifyDataSetChanged();
						}
						if (allEditAdapter != null) {
							allEditAdapter.notifyDataSetChanged();
						}
						noReadMails.remove(mail);
						if (noReadAdapter != null) {
							noReadAdapter.notifyDataSetChanged();
						}
						if (noReadEditAdapter != null) {
							noReadEditAdapter.notifyDataSetChanged();
						}
						sendReceipt(mail);
					}
					
					openMail(mail, mode);
				}
			});

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Re-sorting before the base notify keeps a list that was refilled in place ordered
			// newest first.
			sortByTime();
			super.notifyDataSetChanged();
		}
	}

	// 编辑列表Adapter.
	class MailEditAdapter extends BaseAdapter {
		private List<MailContent> mails;
		private Context context;
		private int mode;
		/**
		 * Flags are sized from mails when the adapter is created or notified; the listener below
		 * keeps them in step with selectedMails, so a recycled row's checkbox shows its state.
		 */
		private boolean[] selectedFlags;
		/**
		 * The mails chosen for deletion, read by the edit page's delete button; it is cleared on
		 * every notify.
		 */
		public List<MailContent> selectedMails = new ArrayList<MailModels.MailContent>();

		public MailEditAdapter(Context cxt, List<MailContent> content, int m) {
			context = cxt;
			mails = content;
			mode = m;
			resetSelection();
		}

		/**
		 * Allocates one flag per mail at the list's current size, all false, so a changed list
		 * length never indexes past the array.
		 */
		private void resetSelection() {
			int len = mails.size();
			selectedFlags = new boolean[len];
			for (int i = 0; i < len; i++) {
				selectedFlags[i] = false;
			}
		}

		// overrides.
		@Override
		public int getCount() {
			return mails == null ? 0 : mails.size();
		}

		@Override
		public Object getItem(int position) {
			return mails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MailContent mail = mails.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mail_edit_list_item, null);
			}

			TextView timeText = (TextView) convertView
					.findViewById(R.id.txt_time);
			// Unlike the list adapter, a null time or title is written here as well, and the title
			// is trimmed.
			timeText.setText(mail.time);
			TextView senderText = (TextView) convertView
					.findViewById(R.id.txt_sender);
			String senderName = "";
			BrokerInfo temp_broker = null;
			int count_1 = brokerList.size();
			for (int i = 0; i < count_1; i++) {
				if (brokerList.get(i).brokerID.equals(mail.sender)) {
					temp_broker = brokerList.get(i);
				}
			}
			if (mode == 2) {
				senderName = "收件人:" + getBrokerNames(mail);
				senderText.setTextColor(Color.GRAY);
			} else {
				if (temp_broker != null) {
					senderName = "发件人:" + temp_broker.brokerName;
					senderText.setTextColor(Color.WHITE);
				} else {
					senderName = "发件人:" + mail.sender;
					senderText.setTextColor(Color.GRAY);
				}
			}
			senderText.setText(senderName);

			ImageView readSign = (ImageView) convertView
					.findViewById(R.id.imag_ifHasRead);
			if (mail.read){
				readSign.setBackgroundResource(R.drawable.hasread);
				}else{
					readSign.setBackgroundResource(R.drawable.noread);
				}

			TextView title = (TextView) convertView
					.findViewById(R.id.txt_title);
			String mailTitle = mail.title;
			title.setText(mailTitle == null ? "" : mailTitle.trim());

			TextView readStatus = (TextView) convertView
					.findViewById(R.id.txt_info);
			if (mode == 2) {
				readStatus.setText("已发");
			} else {
				if (mail.isRead()) {
					readStatus.setText("已读");
				} else {
					readStatus.setText("未读");
				}
			}

			// 消息选择。
			CheckBox check = (CheckBox) convertView
					.findViewById(R.id.check_ifDel);
			check.setOnCheckedChangeListener(null);
			check.setChecked(selectedFlags[position]);
			// The old listener is cleared before setChecked above, so a recycled row does not
			// fire the old row's listener.
			check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// position is captured as final, so the flag goes to this row's index;
					// checking rows 0 and 2 sets flags 0 and 2 and appends both mails, and
					// unchecking row 0 removes the first entry with a matching mailID.
					selectedFlags[position] = isChecked;
					if (!isChecked) {
						int len = selectedMails.size();
						for (int i = 0; i < len; i++) {
							if (selectedMails.get(i).mailID == mail.mailID) {
								selectedMails.remove(i);
								break;
							}
						}
					} else {
						selectedMails.add(mail);
					}
				}
			});
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Any reload resets selection, so after a delete and refresh nothing is left checked.
			selectedMails.clear();
			resetSelection();
			super.notifyDataSetChanged();
		}
	}

	// 投顾/客户列表Adapter.
	class BrokerAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * The same list object the activity refills, sorted in place for userType 0.
		 */
		private List<BrokerInfo> brokers;
		private Context context;

		public BrokerAdapter(Context ctxt, List<BrokerInfo> brokers_ary) {
			context = ctxt;
			brokers = brokers_ary;
			// put overwrites, so each letter ends up mapped to the last position that has it:
			// remarks "Adam", "Amy", "Bob" give letters A, A, B with A at 1 and B at 2.
			sectionIndex = new HashMap<String, Integer>();
			sectionLetters = new String[brokers_ary.size()];

			for (int i = 0; i < brokers_ary.size(); i++) {
				String section = getSection(brokers_ary.get(i).remark);
				sectionIndex.put(section, i);
				sectionLetters[i] = section;
			}
			// Only userType 0 re-sorts by latest mail; userType 1 keeps the order updateBrokerList
			// built.
			if (app.deviceInfo.userType == 0) {
				sortByMailTime();
			}
		}

		private HashMap<String, Integer> sectionIndex;
		private String[] sectionLetters;
		/**
		 * Keyed by broker name rather than ID, so two brokers with the same name share one
		 * latest-time entry.
		 */
		private Map<String, String> nameByBroker = new HashMap<String, String>();

		/**
		 * Looks up each broker's latest mail time from the store before sorting, so the comparator
		 * reads the map instead of querying the store.
		 */
		private void sortByMailTime() {
			nameByBroker.clear();
			for (int i = 0, size = brokers.size(); i < size; i++) {
				BrokerInfo broker = brokers.get(i);
				String time = mailDao.getLatestTimeFromSender(app.userCode,
						broker);
				nameByBroker.put(broker.brokerName, time);
			}
			if (brokers != null) {
				Collections.sort(brokers, new Comparator() {
					@Override
					public int compare(Object arg0, Object arg1) {
						return compareByLatest((BrokerInfo) arg0,
								(BrokerInfo) arg1);
					}

					public int compareByLatest(BrokerInfo broker1,
							BrokerInfo broker2) {
						String time1 = nameByBroker.get(broker1.brokerName);
						String time2 = nameByBroker.get(broker2.brokerName);
						// Brokers with no mail go last, two brokers with no mail compare equal,
						// and the rest sort by time string in reverse, newest first.
						if (time1 == null && time2 != null) {
							return 1;
						} else if (time1 != null && time2 == null) {
							return -1;
						} else if (time1 == null && time2 == null) {
							return 0;
						}
						return time2.compareTo(time1);
					}
				});
			}
		}

		// overrides.
		@Override
		public int getCount() {
			return brokers == null ? 0 : brokers.size();
		}

		@Override
		public Object getItem(int position) {
			return brokers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, final ViewGroup parent) {
			final BrokerInfo broker = brokers.get(position);
			 
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.mail_broker_list_item, null);
			}

			TextView brokerName = (TextView) view
					.findViewById(R.id.item_txt_brokerName);
			brokerName.setText(broker.brokerName);

			TextView brokerInfo = (TextView) view
					.findViewById(R.id.item_txt_brokerMail);
			TextView mailNum = (TextView) view.findViewById(R.id.imag_mailsNum);
			ImageView brokerFlag = (ImageView) view.findViewById(R.id.img_arrow);
			// Locked entries are group headers built in updateBrokerList; only they show the
			// arrow.
			if (broker.locked) { 
				brokerFlag.setVisibility(View.VISIBLE);
			} else { 
				brokerFlag.setVisibility(View.GONE);
			}

			// 设置section
			TextView titleText = (TextView) view
					.findViewById(R.id.alpha);
			final String currentSection = broker.remark;
			String previousSection;
			// The first row compares against a space, so it always differs and shows its title
			// when the section title applies.
			if (position - 1 >= 0) {
				previousSection = getSection(brokers.get(position - 1).remark);
			} else { 
				previousSection = " ";
			}
			
			// Section titles appear only for userType 1, when this row's remark differs from the
			// section of the row above.
			if (app.deviceInfo.userType == 1
					&& !previousSection.equals(currentSection)) {
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(currentSection);
			} else { 
				titleText.setVisibility(View.GONE);
			}
 
			// The row's counts are queried from the store on every bind.
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put("sender", broker.brokerID);
			List<MailContent> mails_1 = mailDao.queryMails(app.userCode,conditions);
			if (mails_1 != null) {  
				// The total adds the sender's inbox mails and the reply mails; unread mails turn
				// the name red and fill the badge, for example 5 mails with 2 unread shows a badge
				// of 2.
				int totalCount = mails_1.size() 
						+ brokerMailDao.countReplyMails(app.userCode,
								broker.brokerID);// 拿到所有消息数目；
				int noReadCount = mailDao.countUnreadFromSender(app.userCode,
						broker);
 				if (totalCount > 0) { 
					brokerInfo.setText(String.format("共有%d条消息（%d条未读）",
							totalCount, noReadCount));
					if (noReadCount > 0) {
						brokerName.setTextColor(Color.RED);
						mailNum.setText(noReadCount + "");
						mailNum.setVisibility(View.VISIBLE);
					} else {  
						brokerName.setTextColor(Color.BLACK);
						mailNum.setVisibility(View.INVISIBLE);
					}
				} else { 
					brokerInfo.setText("");
					brokerInfo.setTextColor(Color.BLACK);
					brokerName.setTextColor(Color.BLACK);
					mailNum.setVisibility(View.INVISIBLE);
				}
			}
			// Locked group rows open the member list through the handler; other rows open the
			// broker info page.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (broker.locked) {
						showBrokerMails(broker);
					} else {
						showBrokerInfo(broker);
					}
				}
			});

			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			// Re-sorts first, then rebuilds both section tables, because the letters are indexed
			// by position and positions change when the list is refilled or sorted.
			if (app.deviceInfo.userType == 0) {
				sortByMailTime();
			}

			sectionIndex = new HashMap<String, Integer>();
			sectionLetters = new String[brokers.size()];
			for (int i = 0; i < brokers.size(); i++) {
				String section = getSection(brokers.get(i).remark);
				sectionIndex.put(section, i);
				sectionLetters[i] = section;
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getPositionForSection(int section) {
			// Returns 0 except for userType 1, where section 0 or 1 reads sectionLetters at that
			// index and section 3 reads sectionLetters[1]; the letter found is then mapped to its
			// last position.
			int position = 0;
			if (app.deviceInfo.userType != 0) {
				if (app.deviceInfo.userType == 1) {
					String l;
					if ((section - 2) >= 0) {
						l = sectionLetters[section - 2];
					} else {
						l = sectionLetters[section];
					}
					position = sectionIndex.get(l);
				}
			}
			return position;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Only userType 1 exposes sections, as one letter per list position.
			if (app.deviceInfo.userType == 0) {
				return null;
			} else if (app.deviceInfo.userType == 1) {
				return sectionLetters;
			} else {
				return null;
			}
		}

		/**
		 * Takes the first non-blank character: " bob" gives "B", while "3x", a blank remark or
		 * null give "#"; only ASCII letters get their own section.
		 */
		private String getSection(String temp_data) {
			String section = null;
			if (temp_data == null) {
				section = "#";
			} else if (temp_data.trim().length() == 0) {
				section = "#";
			} else {
				String initial = temp_data.trim().substring(0, 1);
				char firstChar = initial.charAt(0);
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(firstChar + "").matches()) {
					section = (firstChar + "").toUpperCase();
				} else {
					section = "#";
				}
			}
			return section;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so this activity handles no
		// key.
		return false;
	}

	/**
	 * Both methods only post a message, so the tab switch runs in handleMessage rather than on the
	 * caller's thread.
	 */
	public synchronized void notifyDataChanged() {
		handler.sendEmptyMessage(MSG_UPDATE_DATA2);
	}

	public synchronized void notifyMailLoaded() {
		handler.sendEmptyMessage(MSG_UPDATE_CONTENT);
	}

	// 自定义导航事件 ///////////////////////////////////////////////////////////.
	private OnClickListener searchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens a new mail with type 0 and no preselected broker.
			if (v == searchButton) {
				sendMail(0, null);
			}

		}
	};

	private void setBackVisible(boolean backActive) {
		if (backButton == null) {
			// The back button is looked up once; its listener pops one page from the navigation
			// stack.
			backButton = (Button) findViewById(R.id.btn_back);
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					navBack();
				}
			});
		}

		backButton.setVisibility(backActive ? View.VISIBLE : View.GONE);
	}

	private void pushView(View view) {
		if (view != null && navStack != null) {
			// Removing first lets a page that is already a child be pushed again without an error
			// from addView.
			contentFlipper.removeView(view);
			contentFlipper.addView(view);
			// Moves the display one child forward to the newly added last page.
			contentFlipper.showNext();
			Logger.debugWithTag(TAG, "Nav_add--->current view = "
					+ contentFlipper.getCurrentView().toString());
			navStack.add(view);

			// The back button shows only when a page sits above the root, as on group member or
			// broker info pages.
			setBackVisible(navStack.size() > 1);
		} else {
			Logger.errorWithTag(TAG, "Nav_add--->error!");
		}
	}

	private void popView() {
		if (navStack != null && navStack.size() > 0) {
			// Shows the previous child and then removes the top page, so the flipper and navStack
			// shrink by one together.
			contentFlipper.showPrevious();
			contentFlipper.removeViewAt(navStack.size() - 1);
			Logger.debugWithTag(TAG, "Nav_delete--->current view = "
					+ contentFlipper.getCurrentView().toString());
			navStack.remove(navStack.size() - 1);

			setBackVisible(navStack.size() > 1);
		} else {
			Logger.errorWithTag(TAG, "Nav_delete--->error!");
		}
	}

	private void clearNavigation() {
		if (navStack == null) {
			Logger.errorWithTag(TAG, "Nav_clear--->error!");
		} else {
			// Removes every child by index 0 until none remain, then empties the stack to match.
			while (contentFlipper.getChildCount() > 0) {
				contentFlipper.removeViewAt(0);
			}
			navStack.clear();

			setBackVisible(false);
		}
	}

	/**
	 * Pops one page; popView logs instead when the stack is empty.
	 */
	private void navBack() {
		if (navStack.size() < 0) {
			Logger.errorWithTag(TAG, "procNavBack--->error!");
			return;
		} else {
			popView();
		}
	}

	/**
	 * For userType 0 the list is app.quoteStates sorted by remark; for userType 1 it is the fixed
	 * groups, then app.groupList headers, then every staff member and shareholder, all rebuilt
	 * from scratch. Other user types leave brokerList as it was.
	 */
	private void updateBrokerList() {
		Logger.debugWithTag(TAG, "updateBrokerList---usertype = "+ app.deviceInfo.userType);
		if (app.deviceInfo.userType == 0) { 
			brokerList.clear();
			List<BrokerInfo> list = app.quoteStates;
			sortBrokers(list);

			if (list != null) {
				brokerList.addAll(list);
			}
			if (brokerAdapter != null) {
				brokerAdapter.notifyDataSetChanged();
			}
		} else if (app.deviceInfo.userType == 1) {
			mainBrokers.clear();
			salesBrokers.clear();
			shareholderBrokers.clear();
			allBrokers.clear();
			brokerMap.clear();
			groupedBrokers.clear();
			groupMembers.clear();
			brokerList.clear();

			// Only rank 1 and rank 2 staff are kept, and only they, plus shareholders, are
			// recorded in brokerMap, so later group members must come from these.
			for (BrokerInfo temp_broker : app.staffList) {
				if (temp_broker.rank == 1) {
					mainBrokers.add(temp_broker);
					brokerMap.put(temp_broker.brokerID, temp_broker);
				} else if (temp_broker.rank == 2) {
					salesBrokers.add(temp_broker);
					brokerMap.put(temp_broker.brokerID, temp_broker);
				}
			}
			sortBrokers(mainBrokers);
			sortBrokers(salesBrokers);

			for (BrokerInfo temp_broker : app.shareholderList) {
				shareholderBrokers.add(temp_broker);
				brokerMap.put(temp_broker.brokerID, temp_broker);
			}
			sortBrokers(shareholderBrokers);
			allBrokers.addAll(mainBrokers);
			allBrokers.addAll(salesBrokers);
			allBrokers.addAll(shareholderBrokers);
			sortBrokers(allBrokers); 
			// app.allBrokerList shares this list object, so the next rebuild, which starts by
			// clearing it, changes what app holds too.
			app.allBrokerList = allBrokers; 
			List<BrokerInfo> final_all_brokers = new ArrayList<MailModels.BrokerInfo>(); 
			List<BrokerInfo> temp_list = app.groupList; 
			// 当前分组的标题项.
			BrokerInfo temp_broker_1 = null;
			String temp_group = "";
			ArrayList<BrokerInfo> ary_broker = new ArrayList<MailModels.BrokerInfo>();
			// app.groupList is a flat list where a locked entry starts a group and the unlocked
			// entries after it are that group's members; a group is stored when the next header
			// appears or after the last element.
			int size_3 = temp_list.size();
			if (size_3 > 0) {
				for (int m = 0; m < size_3; m++) {
					BrokerInfo temp_broker_3 = temp_list.get(m);
					// Example: [G1, a, b, G2, c] stores G1 with members a and b when G2 is
					// reached, and G2 with c after the loop.
					if (temp_broker_3.locked) {
						if (temp_group != null && temp_group.length() > 0) { 
							sortBrokers(ary_broker);
							groupMembers.put(temp_group, ary_broker);
							// Headers are given the remark "#", so they sort and section under
							// "#".
							temp_broker_1.remark = "#";
							brokerMap.put(temp_group, temp_broker_1);
							groupedBrokers.add(temp_broker_1);
						}
						temp_group = temp_broker_3.brokerID;
						ary_broker = new ArrayList<MailModels.BrokerInfo>();
						temp_broker_1 = temp_broker_3;
					} else { 
						// Members are resolved through brokerMap, so an ID that is not a rank 1 or
						// 2 staff member or a shareholder is skipped with a log.
						BrokerInfo member = brokerMap.get(temp_broker_3.brokerID); 
						if (member == null) {
							Logger.errorWithTag(TAG,"updateBrokerList--->temp_broker==null!");
							continue;
						}

						ary_broker.add(member);
					}
				}
			}
			// The last group is stored after the loop, whether the list ends on a member or a header.
			if (temp_group != null && temp_group.length() > 0) {
				sortBrokers(ary_broker);
				groupMembers.put(temp_group, ary_broker);
				temp_broker_1.remark = "#";
				brokerMap.put(temp_group, temp_broker_1);
				groupedBrokers.add(temp_broker_1);
			}
			sortBrokers(groupedBrokers);

			// The three fixed groups are inserted at positions 0 to 2 after the sort so they
			// always come first, and their members are the live rank lists.
			BrokerInfo temp_all = new BrokerInfo();
			temp_all.brokerID = "group_sytg";
			temp_all.brokerName = "所有投顾";
			temp_all.locked = true;
			temp_all.remark = "#";
			brokerMap.put(temp_all.brokerID, temp_all);
			groupedBrokers.add(0, temp_all);
			groupMembers.put(temp_all.brokerID, mainBrokers);

			temp_all = new BrokerInfo();
			temp_all.brokerID = "group_syyx";
			temp_all.brokerName = "所有营销";
			temp_all.locked = true;
			temp_all.remark = "#";
			brokerMap.put(temp_all.brokerID, temp_all);
			groupedBrokers.add(1, temp_all);
			groupMembers.put(temp_all.brokerID, salesBrokers);

			temp_all = new BrokerInfo();
			temp_all.brokerID = "group_sygm";
			temp_all.brokerName = "所有股民";
			temp_all.locked = true;
			temp_all.remark = "#";
			brokerMap.put(temp_all.brokerID, temp_all);
			groupedBrokers.add(2, temp_all);
			groupMembers.put(temp_all.brokerID, shareholderBrokers);

			app.groupedBrokerList = groupedBrokers;
			// The final order is all group headers, then every individual broker.
			for (BrokerInfo b : groupedBrokers) {
				final_all_brokers.add(b);
			}
			for (BrokerInfo b2 : allBrokers) {
				final_all_brokers.add(b2);
			}

			if (final_all_brokers != null) {
				brokerList.addAll(final_all_brokers);
			}

			if (brokerAdapter != null) {
				brokerAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sorts by upper-cased remark, then by name, so "b" with "Bob" sorts after "A" and "B" with
	 * "Al" before "Bob"; a pair where either remark is null or empty compares as equal and is
	 * logged.
	 */
	private void sortBrokers(List<BrokerInfo> bl) {
		if (bl != null && bl.size() > 0) {
			Collections.sort(bl, new Comparator() {
				@Override
				public int compare(Object arg0, Object arg1) {
					return compareBrokers((BrokerInfo) arg0, (BrokerInfo) arg1);
				}

				public int compareBrokers(BrokerInfo broker1, BrokerInfo broker2) {
					if (broker1 == null || broker1.remark == null
							|| broker1.remark.length() <= 0 || broker2 == null
							|| broker2.remark == null
							|| broker2.remark.length() <= 0) {
						Logger.errorWithTag(TAG,"sortBrokerByPinYin--->compare!");
						return 0;
					}
					int c = broker1.remark.toUpperCase().compareTo(
							broker2.remark.toUpperCase());
					if (c == 0) {
						c = broker1.brokerName.compareTo(broker2.brokerName);
					}
					return c;
				}
			});
		}
	}

	/**
	 * Splits the signature on ";" and maps each ID to its name through brokerMap, keeping unknown
	 * IDs: "g1;x9" with only g1 known gives its name followed by ";x9". It returns null for a null
	 * mail or signature.
	 */
	public String getBrokerNames(MailContent mail) {
		String temp_str = null;
		if (mail == null) {
			Logger.errorWithTag(TAG, "getBrokerNamesByIDs--->mail==null!");
		} else if (mail.signature == null) {
			Logger.errorWithTag(TAG,
					"getBrokerNamesByIDs--->mail.receiver_withGroupID==null!");
		} else { 
			Logger.debugWithTag(TAG,
					"getBrokerNamesByIDs--->mail.receiver_withGroupID = "
							+ mail.signature);
			temp_str = new String();
			String ary_ids[] = mail.signature.split(";");
			for (int i = 0; i < ary_ids.length; i++) {
				if (i > 0) {
					temp_str += ";";
				}
				temp_str += (brokerMap.get(ary_ids[i]) == null ? ary_ids[i]
						: brokerMap.get(ary_ids[i]).brokerName);
			}
		}
		return temp_str;
	}

	/**
	 * Returns the raw sender ID when brokerMap is still empty or has no entry for it, and null for
	 * a null mail or sender.
	 */
	public String getSenderName(MailContent mail) {
		String temp_str = null;
		if (mail == null) {
			Logger.errorWithTag(TAG, "getSenderNameByID--->mail==null!");
		} else if (mail.sender == null) {
			Logger.errorWithTag(TAG, "getSenderNameByID--->mail.sender==null!");
		} else if (brokerMap.size() <= 0) {
			Logger.errorWithTag(TAG, "getSenderNameByID--->m_map_all.size()<=0!");
			temp_str = mail.sender;
		} else {
			Logger.debugWithTag(TAG, "getSenderNameByID--->mail.sender = "
					+ mail.sender);
			temp_str = new String(); 
			temp_str += (brokerMap.get(mail.sender) == null ? mail.sender
					: brokerMap.get(mail.sender).brokerName);
		}
		return temp_str;
	}

	/**
	 * For userType 0 the button whose text matches the sent-tab title is hidden and every button
	 * takes screenWidth divided by one less than the button count (720 px and 4 buttons give 240);
	 * for userType 1 it is shown and the width is divided by all buttons.
	 */
	public void updateTabsByUserType() {
		Logger.debugWithTag(TAG, "updateTabByUserType---usertype = "+ app.deviceInfo.userType);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		int btnHeight = (int) getResources().getDimension(R.dimen.sub_title_height);
		if (app.deviceInfo.userType == 0) {
			for (int i = 0; i < titleLayout.getChildCount(); i++) {
				Button btn = ((Button) titleLayout.getChildAt(i));
				if (btn.getText().toString().equals("已发消息")) { 
					btn.setVisibility(View.GONE);
					// If position 3 is current when the sent button is hidden, the selection moves
					// to position 2.
					if (currentTab == 3) {
						selectTab(2);
					}
				}
	 			LayoutParams params = btn.getLayoutParams();
				params.width = screenWidth / (titleLayout.getChildCount() - 1);
				btn.setLayoutParams(params); 
			}
		} else if (app.deviceInfo.userType == 1) {
			for (int i = 0; i < titleLayout.getChildCount(); i++) {
				Button btn = ((Button) titleLayout.getChildAt(i));
				if (btn.getText().toString().equals("已发消息")) {
					btn.setVisibility(View.VISIBLE);
				}
	 			LayoutParams params = btn.getLayoutParams();
				params.width = screenWidth / (titleLayout.getChildCount());
				btn.setLayoutParams(params); 
			}
		}
	}
}
