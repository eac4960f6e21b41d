/*
 * Shows the About screen: a title bar whose add and search buttons are hidden and whose back
 * button closes the activity, plus a version line. The version line is built from a string
 * resource and the application's version fields.
 */
package obnonia.qlmobile.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.guangfa.hk.R;

public class AboutActivity extends BaseActivity
{
	private TextView titleView;
	private TextView versionView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
      
		// Removing the title bar has to come before setContentView, which Android requires for
		// window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
        
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("关于");
        
		ImageButton addBtn = (ImageButton)findViewById(R.id.add_btn);
		addBtn.setVisibility(View.INVISIBLE);
                 
		Button refreshBtn = (Button)findViewById(R.id.search_btn);
		refreshBtn.setVisibility(View.INVISIBLE);
        
	    Button backBtn = (Button)findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });

		showVersion();
	}
   
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
     
	@Override 
	protected void onResume() {
		super.onResume();
		// Hands the application this activity's inherited handler field when the activity comes
		// back into view.
		app.setHandler(handler);
	}
 
	private void showVersion() 
    {
		versionView = (TextView)findViewById(R.id.txt_about_version);
		String text = getResources().getText(R.string.version).toString();
		StringBuilder builder = new StringBuilder(text);
		// The resource text has to contain "(": everything from the first "(" onward is cut off,
		// and indexOf would give -1 otherwise, which delete rejects. For example, "V (x)" with
		// major 1, minor 2 and functionType 257 becomes "V  1.2.257".
		StringBuilder builder2 = builder.delete(builder.indexOf("("), builder.length()).
				append(' ').append(app.majorVersion).append('.').append(app.minorVersion).append('.').append(app.functionType);
		versionView.setText(builder2.toString());
	}
}
