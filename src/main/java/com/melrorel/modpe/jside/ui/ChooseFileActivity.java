/*
 * Lets the user pick a file and returns it: onCreate makes the result intent and hands the "ends"
 * extensions to the view manager, choose stores the file URI with a success code, and finish
 * always sends result and data back.
 */
package com.melrorel.modpe.jside.ui;

import android.content.Intent;
import android.net.Uri;

import com.melrorel.modpe.jside.ui.vm.ChooseFileActivityViewManager;

import java.io.File;

public class ChooseFileActivity extends AppActivity
{
	/**
	 * Left at 0 if choose never runs.
	 */
	int result;
	Intent data;

	public void choose(File file)
	{
		result = CreateFileActivity.RESULT_OK;
		data.setData(Uri.fromFile(file));
		finish();
		
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();
		
		data = new Intent();
		
		ChooseFileActivityViewManager manager = (ChooseFileActivityViewManager) viewManager;
		manager.setEnds(getIntent().getStringArrayExtra("ends"));
	
	}

	@Override
	protected ChooseFileActivityViewManager newViewManager()
	{
		return new ChooseFileActivityViewManager(this);
	}

	@Override
	public void finish()
	{
		setResult(result, data);
		super.finish();
	}


}
