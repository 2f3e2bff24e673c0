/*
 * Displays the lesson list. onCreate decodes four lesson manifests with MainBean.decodeXmlResource
 * and hands them to the view manager. It then selects the entry given by the "current" intent
 * extra, which defaults to 0. Item clicks are passed straight to the same view manager.
 */
package com.melrorel.modpe.jside.ui;

import adrt.ADRTLogCatReader;

import android.view.View;
import android.widget.AdapterView;

import com.melrorel.modpe.jside.ui.vm.TeachListActivityViewManager;
import com.melrorel.modpe.jside.util.MainBean;

public class TeachListActivity extends AppActivity implements AdapterView.OnItemClickListener
{
	protected void onCreate()
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate();
		((TeachListActivityViewManager)viewManager).setListDatas(MainBean.decodeXmlResource(this,"lesson/lesson1/Manifest.xml"),MainBean.decodeXmlResource(this,"lesson/lesson2/Manifest.xml"),MainBean.decodeXmlResource(this,"lesson/lesson3/Manifest.xml"),MainBean.decodeXmlResource(this,"lesson/lesson4/Manifest.xml"));
		((TeachListActivityViewManager)viewManager).setPosition(getIntent().getIntExtra("current", 0));
	}

	/**
	 * Supplies the manager that onCreate and onItemClick later cast back to
	 * TeachListActivityViewManager.
	 */
	protected TeachListActivityViewManager newViewManager()
	{
		return new TeachListActivityViewManager(this);
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		((TeachListActivityViewManager)viewManager).onItemClick(adapterView, view, position, id);
	}
}
