/*
 * Plain message dialog with no custom content; the caller's listener is passed straight to the
 * positive button, so that button leaves the dialog open unless the listener calls
 * dismissAppDialog.
 */
package com.melrorel.modpe.jside.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class CommandDialog extends AppDialog
{
	@Override
	protected void initDialog()
	{
	}
	public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
	{
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}
	public void setPositiveButton(int resId, DialogInterface.OnClickListener listener)
	{
		setPositiveButton(getContext().getString(resId), listener);
	}

	public CommandDialog(Context context)
	{
		super(context);
	}


}
