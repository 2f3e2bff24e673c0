/*
 * Reuses the algorithm list screen for locally collected entries. onCreate removes the next-page
 * button, since all entries come from the collection at once, then fills the count and the list
 * from it. setTotal uses a different label string.
 */
package com.melrorel.modpe.jside.ui.vm;

import android.content.Context;
import android.view.ViewGroup;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.util.db.AlgorithmCollection;

public class AlgorithmCollectionActivityViewManager extends AlgorithmActivityViewManager
{
	AlgorithmCollection ac;

	public AlgorithmCollectionActivityViewManager(Context context) {
		super(context);
		ac = new AlgorithmCollection(context);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		((ViewGroup)mButton.getParent()).removeView(mButton);
		setTotal(ac.getCount());
		showNewData(ac.getAll());
	}
	
	@Override
	public void setTotal(int num)
	{
		mTotal.setText(String.format(getContext().getString(R.string.algo_collection_num), new Integer(num)));
	}
}
