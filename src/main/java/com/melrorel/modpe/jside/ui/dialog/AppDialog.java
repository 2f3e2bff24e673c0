/*
 * Base class for the app's AlertDialogs that close only when explicitly allowed. show() clears
 * mDismissable, dismiss() does nothing while it is false, and either dismissAppDialog() or the
 * cancel button's listener sets it to true. Subclasses build their content in initDialog, which
 * onCreate calls before AlertDialog's own setup, so views and buttons added there are in place
 * when the dialog is built.
 */
package com.melrorel.modpe.jside.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.AppActivity;

public abstract class AppDialog extends AlertDialog
{
	private Context context;
	protected boolean mDismissable;
	protected LayoutInflater inflater;

	/**
	 * Called once from onCreate, before super.onCreate; setters that subclasses read here must run
	 * before the first show.
	 */
	protected abstract void initDialog();

	public AppDialog(Context context)
	{
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		initDialog();
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.dialog);
	}

	public final void setCancelButton(CharSequence text)
	{
		// The negative button only sets the flag, which lets the dismiss that follows the click go
		// through.
		setButton(DialogInterface.BUTTON_NEGATIVE, text, new DismissClickListener());
	}
	public final void setCancelButton(int resId)
	{
		setCancelButton(getContext().getString(resId));
	}
	public final void setCancelButton()
	{
		// Default label is R.string.cancel.
		setCancelButton(R.string.cancel);
	}
	protected View inflateLayout(int layout)
	{
		return inflater.inflate(layout, null);
	}
	// Only closes after dismissAppDialog() or a button allowed it
	@Override
	public void dismiss()
	{
		if (mDismissable)
			super.dismiss();
	}
	@Override
	public void show()
	{
		// Each show locks the dialog again, so a reshown dialog needs a new permission to close.
		mDismissable = false;
		super.show();
	}
	public void dismissAppDialog()
	{
		mDismissable = true;
		dismiss();
	}
	class DismissClickListener implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface p1, int p2)
		{
			mDismissable = true;
		}
	}
	public AppActivity getActivityContext()
	{
		// The cast fails if the dialog was built with a context that is not an AppActivity.
		return (AppActivity)context;
	}
}
