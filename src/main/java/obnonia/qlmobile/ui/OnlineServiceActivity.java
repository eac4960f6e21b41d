/*
 * Opens a fixed web page in a full-screen WebView built in code, with JavaScript, wide viewport
 * and zoom controls turned on.
 */
package obnonia.qlmobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class OnlineServiceActivity extends Activity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override                                
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		
		webView=new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.requestFocus(View.FOCUS_DOWN);
		webView.getSettings().setUseWideViewPort(true);
		// 设置可以支持缩放
		webView.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl("http://store.broker.example/jys_mobile/index.html#/app/messages?channel=hk");
		// Only passes progress on to the default client.
		WebChromeClient wvcc = new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		};
		webView.setWebChromeClient(wvcc);
		// 覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
		webView.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
					return true;
				}
			}
		);
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT));
		this.setContentView(layout);
	}
}
