/*
 * Drives a screen that lists algorithm entries from the algolist layout. onCreate binds the list,
 * the total label and the floating button, and attaches an adapter that starts empty. Callers then
 * push pages through showNewData and counts through setTotal. Tapping a row opens
 * AlgorithmMessageActivity with that entry, and the button asks the hosting AlgorithmActivity for
 * the next page.
 */
package com.melrorel.modpe.jside.ui.vm;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.AlgorithmActivity;
import com.melrorel.modpe.jside.ui.AlgorithmMessageActivity;
import com.melrorel.modpe.jside.ui.AppActivity;
import com.melrorel.modpe.jside.util.ActivityViewManager;
import com.melrorel.modpe.jside.util.ViewHolder;
import com.melrorel.modpe.jside.util.algorithm;
import com.melrorel.modpe.jside.view.CommandAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmActivityViewManager extends ActivityViewManager
{


	private CommandAdapter<algorithm> mAdapter;
	private ListView mListView;
	protected FloatingActionButton mButton;
	protected TextView mTotal;

	public AlgorithmActivityViewManager(Context context) {
		super(context, R.layout.algolist);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// showNewData and setTotal use these fields and the adapter, so they must be called after
		// onCreate.
		mListView = findViewById(R.id.algolistListView1);
		mButton = findViewById(R.id.algolistFloatingActionButton1);
		mTotal = findViewById(R.id.algolistTextView);
		mListView.setDividerHeight(0);
		mButton.setOnClickListener(new NextPageClickListener());
		mAdapter = new AlgorithmAdapter(getContext(), new ArrayList(), R.layout.algo_item);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OpenMessageClickListener());
	}
	
	public void showNewData(List<algorithm> data) {
		// Replaces the whole list rather than appending to it, then returns to the top so each new
		// page starts at its first row.
		mAdapter.resetDatas(data);
		if (mListView != null) {
			mListView.scrollTo(0, 0);
		}
	}

	public void setTotal(int num)
	{
		mTotal.setText(String.format(getContext().getString(R.string.algo_num), new Integer(num)));
	}
	

	private class OpenMessageClickListener implements ListView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			AppActivity context = getContext();
			Intent intent = new Intent(context, AlgorithmMessageActivity.class);
			// The row's whole entry is passed as an extra under KEY_ALGORITHM for the message
			// screen to read.
			intent.putExtra(AlgorithmMessageActivity.KEY_ALGORITHM, mAdapter.getItem(position));
			getContext().startActivity(intent);
		}
		
		

	}

	class AlgorithmAdapter extends CommandAdapter<algorithm>
	{

		@Override
		protected void convert(ViewHolder holder, algorithm item)
		{
			holder.setBackgroundResource(R.id.algoitemRelativeLayout1, R.drawable.teachitem);
			// Non-recommended items have their image cleared. Recommended ones get it back, as the
			// row view may have been cleared for another item.
			if (!item.isRecommend())
			{
				holder.setImage(R.id.algoitemImageView1, null);
			}
			else
			{
				holder.setImage(R.id.algoitemImageView1, R.drawable.ic_hot);
			}
			holder.setText(R.id.algoitemTextView1, item.getTitle());
			holder.setText(R.id.algoitemTextView2, item.getSubCode());
		}

		AlgorithmAdapter(Context context, List list, int layoutId)
		{
			super(context, list, layoutId);
		}


	}

	private class NextPageClickListener implements View.OnClickListener
	{

		/**
		 * Assumes the host context is an AlgorithmActivity; the collection subclass removes this
		 * button, so the cast is not reached there.
		 */
		@Override
		public void onClick(View view)
		{
			((AlgorithmActivity)getContext()).nextPage();
		}
		

	}

}
