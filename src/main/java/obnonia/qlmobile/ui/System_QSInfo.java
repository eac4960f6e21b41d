/*
 * Screen that shows information for the selected broker. onCreate sets up the handler and views
 * before sending the request, and sendRequest registers that handler with the app. When message
 * 100 arrives with arg1 42, updateView reads app.yybInfo and shows its content in a WebView,
 * either as inline HTML or as a URL to load. Every incoming message closes the progress indicator
 * first, and a page that finishes loading closes it as well.
 */
package obnonia.qlmobile.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.guangfa.hk.R;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;

public class System_QSInfo extends BaseActivity {
	public static final String tag = System_QSInfo.class.getSimpleName();
	
	View contentLayout;
	TextView contentText;
	WebView webView;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.infoWithTag(tag, "onCreate");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_qsinfo);	
		// Shows a fixed title until the reply arrives, after which updateView replaces it with the
		// broker's name.
		TextView textView = (TextView)findViewById(R.id.title);
		textView.setText("券商信息");

		initHandler();
		initData();
		initViews();
		sendRequest();
	}	
	
	@Override
	protected void onDestroy(){		
		super.onDestroy();
	}
	
	public void initHandler() {
		handler = new MessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, so the progress indicator is closed even for replies
				// other than the expected one.
				closeProgress();				
				
				switch (msg.what) {
				case 100:
					if (msg.arg1 == 42) {				
						updateView();
						closeProgress();
					}							
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public void initViews() {
		final Button btn = (Button)findViewById(R.id.btn_back);	
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}				
			}
		);
		
		contentLayout = (View)findViewById(R.id.layout_text_content); 
		contentText = (TextView)findViewById(R.id.txt_content);
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClient(
			new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Logger.infoWithTag(tag, "shouldOverrideUrlLoading--->url = " + url);
					// Links open inside this WebView rather than another app, and about:blank is
					// dropped; returning true stops the WebView's own handling in both cases.
					if(!url.equalsIgnoreCase("about:blank")) {
						view.loadUrl(url);
					}
					return true;
				}
				@Override
				public void onPageFinished(WebView webView, String url) {
					super.onPageFinished(webView, url);
					closeProgress();
					System_QSInfo.this.webView.requestFocus();
				}
			}
		); 
	}

	public void initData() {
	}
	
	public void sendRequest() {
		Logger.debugWithTag(tag, "sendRequest");
		showProgress();
		app.setHandler(handler);
		// The reply comes back through the handler registered just above, which then calls
		// updateView.
		NetRequests.sendPairRequest(app.mainNet, app.broker.code, app.branch.code);
	}	

	protected void updateView() {
		Logger.debugWithTag(tag, "updateView");		
		
		// If yybInfo is missing, the screen keeps the fixed title and shows no content.
		if (app.yybInfo == null) {
			Logger.errorWithTag(tag, "mMyApp.mYYBInfo==null");
			return;
		}

		TextView textView = (TextView)findViewById(R.id.title);			
		textView.setText(app.broker.name);
		
		// 0: HTML content, 1: URL to load
		if (app.yybInfo.contentType == 0) {
			contentLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);	
			webView.loadDataWithBaseURL(null, app.yybInfo.content, "text/html",  "utf-8", null);
		} 
		else if  (app.yybInfo.contentType == 1) {
			contentLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);	
			String url = app.yybInfo.content;
			// An empty URL loads nothing, which leaves a visible but blank WebView; contentType
			// values other than 0 and 1 change no views.
			if (url.length() > 0) {
				webView.loadUrl(url);
			}
		}
	}	
}
