/*
 * Fills the main screen's three lists from XML assets and passes list clicks to its view manager.
 * A successful result from a create request or a choose-file request opens the returned file in
 * EditorActivity as a view action.
 */
package com.melrorel.modpe.jside.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melrorel.modpe.jside.ui.vm.MainActivityViewManager;
import com.melrorel.modpe.jside.util.MainBean;

/**
 * The main screen: lessons, write and more tabs, read from the lists in assets/main.
 */
public class MainActivity extends AppActivity<MainActivityViewManager> implements AdapterView.OnItemClickListener
{
	@Override
	protected void onCreate()
	{
		super.onCreate();
		viewManager.requestSetTeachAdapter(MainBean.decodeXmlResource(this, "main/teach.xml"));
		viewManager.requestSetEditAdapter(MainBean.decodeXmlResource(this, "main/edit.xml"));
		viewManager.requestSetMoreAdapter(MainBean.decodeXmlResource(this, "main/more.xml"));
	}

	@Override
	protected MainActivityViewManager newViewManager()
	{
		return new MainActivityViewManager(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		viewManager.onItemClick(parent, view, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes must come back with CreateFileActivity.RESULT_OK. Any other result
		// code opens nothing.
		if ((requestCode == MainActivityViewManager.REQUEST_CREATE || requestCode == MainActivityViewManager.REQUEST_CHOOSEFILE)
			&& resultCode == CreateFileActivity.RESULT_OK)
		{
			startActivity(new Intent(this, EditorActivity.class).setAction(Intent.ACTION_VIEW).setData(data.getData()));
		}
	}
}
