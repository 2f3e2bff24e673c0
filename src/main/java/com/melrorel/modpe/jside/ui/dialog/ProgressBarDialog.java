/*
 * Progress dialog that inflates R.layout.progress in its constructor and keeps its message view
 * and progress bar. The bar keeps its layout-defined mode until setMax makes it determinate. The
 * static show method builds, configures and shows a dialog in one call; like every AppDialog it
 * closes only through dismissAppDialog, as UploadTask does.
 */
package com.melrorel.modpe.jside.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrorel.modpe.jside.R;

public class ProgressBarDialog extends AppDialog
{
	ProgressBar progress;
	TextView  msg, pro1,pro2;

	public ProgressBarDialog(Context context)
	{
		super(context);
		View layout = inflater.inflate(R.layout.progress, null);
		setView(layout);
		msg = layout.findViewById(R.id.progressTextView1);
		this.progress = layout.findViewById(R.id.progressProgressBar1);	
	}

	public void setMax(int max)
	{
		progress.setMax(max);
		progress.setIndeterminate(false);
	}
	public void setProgress(int x)
	{
		progress.setProgress(x);
	}
	public int getMax()
	{
		return progress.getMax();
	}
	public int getProgress()
	{
		return progress.getProgress();
	}
	@Override
	public void setMessage(CharSequence text)
	{
		// Puts the message into the layout's own TextView rather than AlertDialog's built-in
		// message area.
		msg.setText(text);
	}
	public static  ProgressBarDialog show(Context ctx, String title, String message, boolean dismissable)
	{
		ProgressBarDialog dialog = new ProgressBarDialog(ctx);
		dialog.setCancelable(dismissable);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}

	@Override
	protected void initDialog()
	{
	}
}
