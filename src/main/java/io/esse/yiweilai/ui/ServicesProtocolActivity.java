/*
 * Shows the service agreement page from a fixed URL in a WebView, keeping a loading view up and
 * the WebView hidden until the page finishes loading. The back icon closes the screen.
 */
package io.esse.yiweilai.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;

public class ServicesProtocolActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout serviceprotocol_load;
	private WebView serviceprotocol;
	private TextView name_none;
	private ImageView back_none;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicesprotocol);
		initView();
	}
	private void initView() {
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("服务协议");
		back_none.setOnClickListener(this);
		
		serviceprotocol = (WebView) findViewById(R.id.serviceprotocol);
		serviceprotocol.setVisibility(View.GONE);
		serviceprotocol_load = (LinearLayout) findViewById(R.id.serviceprotocol_load);
		serviceprotocol_load.setVisibility(View.VISIBLE);
		serviceprotocol.loadUrl(Constants.SERVICEPROTOCOL);
		// Setting a WebViewClient keeps link navigation inside this WebView. onPageFinished swaps
		// the loading view for the page.
		serviceprotocol.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				serviceprotocol_load.setVisibility(View.GONE);
				serviceprotocol.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v == back_none) {
			finish();
		}
	}
}
