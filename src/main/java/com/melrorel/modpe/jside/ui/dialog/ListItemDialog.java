/*
 * List picker whose adapter, item-click listener and cancel label are stored by setters and
 * applied in initDialog, so they must be set before the first show. Clicking an item does not
 * close the dialog; the listener must call dismissAppDialog.
 */
package com.melrorel.modpe.jside.ui.dialog;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melrorel.modpe.jside.R;

public class ListItemDialog extends AppDialog
{
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener listener;
	private int resText=R.string.cancel;

	public ListItemDialog(Context context)
	{
		super(context);
	}

	public void setResText(int resText)
	{
		this.resText = resText;
	}

	public void setListener(AdapterView.OnItemClickListener listener)
	{
		this.listener = listener;
	}

	public void setAdapter(ListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	protected void initDialog()
	{
		ListView list = new ListView(getContext());
		list.setAdapter(adapter);
		list.setOnItemClickListener(listener);
		setView(list);
		setCancelButton(resText);
	}
}
