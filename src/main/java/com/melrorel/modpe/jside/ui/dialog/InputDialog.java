/*
 * Text prompt built from values stored by its setters. initDialog creates the EditText from the
 * stored input type, hint and text, wraps it with side margins in a FrameLayout and adds the
 * default cancel button. Setters called after the dialog is created do not change the existing
 * field. The positive button wraps an OnPositiveListener whose boolean result decides whether the
 * dialog may close.
 */
package com.melrorel.modpe.jside.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatEditText;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

public class InputDialog extends AppDialog
{
	private EditText et;
	private int inputType = EditorInfo.TYPE_CLASS_TEXT;
	private String hint;
	private String text;

	public InputDialog(Context context)
	{
		super(context);
	}

	@Override
	protected void initDialog()
	{
		et = new AppCompatEditText(getContext());
		// The default text type is left alone, so setInputType only takes effect for other values.
		if (inputType != EditorInfo.TYPE_CLASS_TEXT)
			et.setInputType(inputType);
		et.setHint(hint);
		et.setText(text);
		FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Converts 10dp to pixels for the side margins; at a display density of 2.0 this gives 20
		// px.
		int p = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
		params.setMargins(p, 0, p, 0);
		et.setLayoutParams(params);
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(et);
		setView(frame);
		setCancelButton();
	}

	public void setInputType(int inputType)
	{
		this.inputType = inputType;
	}

	public void setHint(String hint)
	{
		this.hint = hint;
	}

	public void setText(String text)
	{
		this.text = text;
	}
	public void setPositiveButton(CharSequence text, OnPositiveListener listener)
	{
		setButton(DialogInterface.BUTTON_POSITIVE, text, new PositiveClickListener(listener));
	}
	public void setPositiveButton(int resId, OnPositiveListener listener)
	{
		setPositiveButton(getContext().getString(resId), listener);
	}
	class PositiveClickListener implements DialogInterface.OnClickListener
	{
		OnPositiveListener listener;

		PositiveClickListener(OnPositiveListener listener)
		{
			this.listener = listener;
		}

		// The listener decides whether the dialog may close
		@Override
		public void onClick(DialogInterface p1, int p2)
		{
			// Receives the field's current text. Returning false keeps the dialog open, for
			// example so the user can correct invalid input.
			mDismissable = listener.onPositive(et.getText().toString());
		}

	}
	public interface OnPositiveListener
	{
		public boolean onPositive(String text);
	}
}
