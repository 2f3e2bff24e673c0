/*
 * Builds a code viewer or editor inside a given parent: a horizontal scroll view wraps a vertical
 * one, which holds a frame where the text view and a line-number column share the same origin. The
 * instance is itself an input filter, and each time it runs it posts a task that rewrites the
 * number column and pads the text by the column's width. When editable, the EditText runs
 * CodeViewFormat for braces and indentation, then HighLightInput for colouring, then this filter.
 * Other threads can add text through appendTextOnThread, which batches it into one append on the
 * UI thread.
 */
package com.melrorel.modpe.jside.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;

@Deprecated
public class CodeEditViewUtil implements InputFilter {
	private Context mContext;
	private TextView mLineNumberView;
	private TextView mEditText;
	private ViewGroup parent;
	private StringBuilder builder;

	public CodeEditViewUtil(Context context, ViewGroup parent) {
		this(context, parent, true);
	}

	/**
	 * Builds an EditText when editable is true and a plain TextView otherwise; the methods that
	 * cast to EditText or Editable need the editable form.
	 */
	public CodeEditViewUtil(Context context, final ViewGroup parent, boolean editable) {
		mContext = context;
		this.parent = parent;
		final ViewGroup mLayout = this.initScrollView(parent);
		this.initEditView(editable);
		// The text view is added before the number column, so the frame draws the column on top,
		// inside the text's left padding.
		mLayout.addView(mEditText);
		mLayout.addView(mLineNumberView);
		if (editable) {
			EditText edit = (EditText) mEditText;
			mEditText.setFilters(new InputFilter[] { new CodeViewFormat(edit), new HighLightInput(edit), this });
		}else {
			mEditText.setFilters(new InputFilter[]{this});
		}

	}

	/**
	 * Returns the FrameLayout that later holds both text views; fill-viewport makes each scroll
	 * view stretch its child to at least the visible size.
	 */
	private ViewGroup initScrollView(ViewGroup parent) {
		HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mContext);
		ScrollView verticalScrollView = new ScrollView(mContext);
		horizontalScrollView.setFillViewport(true);
		verticalScrollView.setFillViewport(true);
		horizontalScrollView.addView(verticalScrollView);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		parent.addView(horizontalScrollView);

		ViewGroup mLayout = new FrameLayout(mContext);
		mLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		verticalScrollView.addView(mLayout);
		try {
			// Build the parent's own LayoutParams type (MATCH_PARENT x MATCH_PARENT) via reflection
			horizontalScrollView.setLayoutParams((ViewGroup.LayoutParams) ReflectUtil.newInstance(
					ReflectUtil.getConstructor(
							ReflectUtil.getClass(parent.getClass(), "LayoutParams"), int.class, int.class),
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		return mLayout;
	}

	private void initEditView(boolean editable) {
		mLineNumberView = new TextView(mContext);
		mLineNumberView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLineNumberView.setTypeface(Typeface.MONOSPACE);
		// Right padding in pixels that keeps the numbers clear of the code: 20 for the editor, 40
		// for the read-only view.
		mLineNumberView.setPadding(0, 0, editable ? 20 : 40, 0);
		mEditText = editable ? new EditText(mContext) : new TextView(mContext);
		mEditText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mEditText.setBackgroundColor(Color.TRANSPARENT);
		mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
		mEditText.setText(new SpannableStringBuilder());
		mEditText.setTypeface(Typeface.MONOSPACE);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Same monospace face and 14sp size as the text, so each "n." row lines up with one text
		// line.
		mLineNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Returning null accepts the edit unchanged; the update is posted so that it counts lines
		// after the edit is in the text.
		mEditText.post(new UpdateLineNumbersTask());
		return null;
	}

	class UpdateLineNumbersTask implements Runnable {
		@Override
		public void run() {
			StringBuffer text = new StringBuffer();
			// "\r\n", "\r" and "\n" each end a line, and a trailing empty line counts: "a\n" counts
			// 2 lines, "a\r\nb" counts 2, and empty text counts 1.
			int lines = mEditText.getText().toString().split("\r\n|\r|\n", -1).length;
			for (int i = 0; i < lines; i++) {
				text.append((i + 1) + ".\n");
			}
			mLineNumberView.setText(text.toString());
			mLineNumberView.requestLayout();
			// getWidth reports the size from the last layout pass, so the padding follows the
			// column width from that pass.
			mEditText.setPadding(mLineNumberView.getWidth(), 0, 0, 0);
			mEditText.requestLayout();
		}
	}

	class AppendTask implements Runnable {

		@Override
		public void run() {
			// Under the same lock as appendTextOnThread, so no text is added between the two.
			synchronized (CodeEditViewUtil.this) {
				appendText(builder.toString());
				builder = null;
			}
		}
	}

	public int getSelectionStart() {
		return mEditText.getSelectionStart();
	}

	public int getSelectionEnd() {
		return mEditText.getSelectionEnd();
	}

	/**
	 * Casts to EditText, so it throws ClassCastException on a read-only instance.
	 */
	public void setSelection(int startPos) {
		((EditText) mEditText).setSelection(startPos);
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public void appendText(CharSequence text) {
		mEditText.append(text);
	}

	public String getCode() {
		return mEditText.getText().toString();
	}

	public CharSequence getText() {
		return mEditText.getText();
	}

	/**
	 * Inserts at the selection start and keeps any selected range; the text must be Editable.
	 */
	public void appendOnSelection(CharSequence text) {
		((Editable)mEditText.getText()).insert(mEditText.getSelectionStart(), text);
	}

	/**
	 * The first call after a flush creates the buffer and posts AppendTask, and later calls only
	 * extend the buffer. Example: "a" and then "b", both before the task runs, give a single
	 * append of "ab".
	 */
	public synchronized void appendTextOnThread(CharSequence text) {
		if (builder == null) {
			builder = new StringBuilder(text);
			mEditText.post(new AppendTask());
		} else {
			builder.append(text);
		}
	}
}
