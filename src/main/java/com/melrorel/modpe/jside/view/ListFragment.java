/*
 * Shows a list of MainBean items as rows of the teachitem layout, with title, description and an
 * optional demo text. newInstance copies the list into the fragment arguments, and onCreateView
 * reads it back to fill a divider-less ListView. Row clicks are handed to the hosting activity.
 */
package com.melrorel.modpe.jside.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.util.MainBean;
import com.melrorel.modpe.jside.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends Fragment
{
	private List<MainBean> mBeans;
	public static ListFragment newInstance(List<MainBean> beans)
	{
		ListFragment fragment = new ListFragment();
		Bundle args = new Bundle();
		// The list is copied into an ArrayList because the Bundle needs one, which also requires
		// MainBean to be Parcelable; the framework keeps the arguments when the fragment is
		// recreated.
		args.putParcelableArrayList("beans", new ArrayList<MainBean>(beans));
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		// The list is read back from the arguments each time the view is built, not kept from
		// newInstance.
		mBeans = getArguments().getParcelableArrayList("beans");
		ListView view = new ListView(getActivity());
		view.setDividerHeight(0);
		view.setAdapter(new CommandAdapter<MainBean>(getActivity(), mBeans, R.layout.teachitem)
		{
			@Override
			protected void convert(ViewHolder holder, MainBean info)
			{
				holder.setBackgroundResource(R.id.teachitemLinearLayout1, R.drawable.teachitem);
				holder.setText(R.id.teachitemTextView1, info.title);
				holder.setText(R.id.teachitemTextView2, info.desc);
				String demo = info.demo;
				if (demo == null)
				{
					holder.setVisible(R.id.teachitemTextView3, false);
				}
				else
				{
					// Shown again, as a reused row may have been hidden for another item.
					holder.setVisible(R.id.teachitemTextView3, true);
					holder.setText(R.id.teachitemTextView3, demo);
				}
			}
		});
		// The hosting activity must implement AdapterView.OnItemClickListener, or this cast throws
		// ClassCastException.
		view.setOnItemClickListener((AdapterView.OnItemClickListener)getActivity());
		return view;
	}
}
