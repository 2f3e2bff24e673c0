/*
 * A base activity generic over its view manager. The final onCreate builds the manager with
 * newViewManager, sets its view as content and initializes Bmob. It then installs the manager's
 * toolbar as the action bar, calls the no-argument onCreate hook, and finally calls
 * viewManager.onCreate. The framework callbacks are final, so subclasses work through hooks:
 * onCreate(), and onSaveInstanceState/onRestoreInstanceState with a Parcelable. setContentView is
 * sent to the view manager, one Toast is shared, and every start or finish uses custom
 * transitions.
 */
package com.melrorel.modpe.jside.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.bmob.v3.Bmob;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.util.ActivityViewManager;

public class AppActivity<M extends ActivityViewManager> extends AppCompatActivity {
	/**
	 * Separate keys keep the view manager's state apart from the subclass's state in the same
	 * Bundle.
	 */
	private static final String BUNDLE_KEY_VM = "viewManager",BUNDLE_KEY_INSTANCE = "instance";
	protected static final String KEY_SUPER = "super";
	protected M viewManager;
	/**
	 * A single reused Toast makes each printToast replace the current text instead of queueing
	 * another toast.
	 */
	private Toast toast;
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		//初始化ViewManager
		viewManager = newViewManager();
		// Calls the super version directly, because this class's own setContentView forwards to
		// the view manager.
		super.setContentView(viewManager.getView());
		//初始化Bmob
		Bmob.initialize(this, "YOUR_BMOB_APP_ID");
		//初始化标题栏
		Toolbar t=viewManager.getToolbar();
		setSupportActionBar(t);
		t.setTitleTextColor(0xFFFFFFFF);
		//调用AppCreate
		onCreate();
		viewManager.onCreate();
	}
	public boolean isAndroid11() {
		return MainApplication.isAndroid11();
	}

	public boolean isAndroid21() {
		return MainApplication.isAndroid21();
	}
	
	protected void onCreate() {}
	@Override
	protected final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Each part is restored only if saved as non-null; the default save hook returns null, so
		// subclasses that save nothing get no restore call.
		Parcelable p = savedInstanceState.getParcelable(BUNDLE_KEY_VM);
		if (p != null)
			viewManager.onRestoreInstanceState(p);
		Parcelable p2 = savedInstanceState.getParcelable(BUNDLE_KEY_INSTANCE);
		if (p2 != null)
			onRestoreInstanceState(p2);
	}
	protected void onRestoreInstanceState(Parcelable instance) {}
	@Override
	public void setContentView(int layoutResID) {
		viewManager.setContextView(layoutResID);
	}
	@Override
	public void setContentView(View view) {
		viewManager.setContextView(view);
	}
	public void printToast(int resId) {
		toast.setText(resId);
		toast.show();
	}
	public void printToast(CharSequence text) {
		toast.setText(text);
		toast.show();
	}
	@SuppressWarnings("unchecked")
	protected M newViewManager() {
		return (M)(new ActivityViewManager(this));
	}
	public Toolbar getToolbar() {
		return viewManager.getToolbar();
	}
	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(BUNDLE_KEY_VM, viewManager.onSaveInstanceState());
		outState.putParcelable(BUNDLE_KEY_INSTANCE, onSaveInstanceState());
	}
	protected Parcelable onSaveInstanceState() {
		return null;
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.next_in, R.anim.next_out);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.next_in, R.anim.next_out);
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}
	public void startWeb(String url) {
		SharedPreferences perf=PreferenceManager.getDefaultSharedPreferences(this);
		// The "other_browser" preference defaults to true, which opens the in-app WebActivity;
		// false hands the URL to an external ACTION_VIEW handler.
		if (perf.getBoolean("other_browser", true)) startWebActivity(url);
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				printToast(R.string.nobrowser);
			}
		}
	}
	public void startWebActivity(String url) {
		Intent i = new Intent(this, WebActivity.class);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the toolbar's overflow menu when it has one; otherwise
		// default handling applies.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Toolbar t=viewManager.getToolbar();
			if (t.canShowOverflowMenu()) {
				if (t.isOverflowMenuShowing()) t.hideOverflowMenu();
				else t.showOverflowMenu();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
