/*
 * Shows the URI from the intent's data in a full-screen WebView with JavaScript and zoom turned
 * on. Links open inside the same view, and Back walks the WebView history before leaving the
 * activity. The options menu opens the current page in an external app, reloads it, or closes the
 * screen. onDestroy destroys the WebView after the activity is torn down.
 */
package com.melrorel.modpe.jside.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrorel.modpe.jside.R;

public class WebActivity extends AppActivity
{

	WebView mView;

	@Override
	protected void onCreate()
	{
		super.onCreate();
		mView = new WebView(this);
		setContentView(mView);
		WebSettings settings = mView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		mView.setWebViewClient(new LinkWebViewClient());
		mView.setWebChromeClient(new WebChromeClient());
		// The activity is exposed to page scripts under the name "ctx" only on API 17 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			mView.addJavascriptInterface(this, "ctx");
		}
		mView.setId(1);
		// The intent must carry data; a null URI fails here before anything loads.
		String url=getIntent().getData().toString();
		mView.loadUrl(url);
	}

	class LinkWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading the URL here and returning true keeps every clicked link inside this WebView
			// instead of handing it to another app.
			mView.loadUrl(url);
			return true;
		}
	}
	@Override
	public void onBackPressed()
	{
		if (mView.canGoBack())
		{
			mView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		new MenuInflater(this).inflate(R.menu.web, menu);
		return true;
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mView.destroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean er=super.onOptionsItemSelected(item);
		if (!er)
		{
			switch (item.getItemId())
			{
				case R.id.browser:
					// Sends the current page to whatever app handles ACTION_VIEW; if none is
					// installed, a toast is shown instead.
					Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(mView.getUrl())); 
					try{
					startActivity(intent);}catch(ActivityNotFoundException noapp)
					{
						printToast(R.string.nobrowser);
						return true;
					}  
					return true;  
				case R.id.close:
					finish();
					return true;
				case R.id.update:
					mView.reload();
					return true;
			}
			return false;
		}
		return true;
	}

}
