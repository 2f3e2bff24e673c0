/*
 * Input filter for the code editor that closes braces automatically and carries indentation onto
 * new lines. It rewrites the typed text in filter and posts small tasks that run after the change
 * is applied, to place the cursor and request a relayout.
 */
package com.melrorel.modpe.jside.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

@Deprecated
public class CodeViewFormat implements InputFilter {
	private EditText mEditText;

	public CodeViewFormat(EditText editText) {
		mEditText = editText;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		mEditText.post(new RequestLayoutTask());
		String text = source.toString();
		CharSequence toReturn = null;
		// A typed '{' becomes "{}", and the posted task moves the cursor back one place so it sits
		// between the braces.
		if ("{".equals(text)) {
			mEditText.post(new MoveCursorBackTask());
			toReturn = "{}";
		} else if ("\n".equals(text) && dstart > 0) {
			char previous = dest.charAt(dstart - 1);
			int space = getSpaceLength(dstart);
			String append = "";
			if (previous == '{') {
				space += 2;
				try {
					// A '}' right after the cursor is moved to its own line
					if (dest.charAt(dstart) == '}')
						append = "\n" + getSpace(space - 2);
				} catch (IndexOutOfBoundsException ignore) {
					// At this time,cursor is at the last of the editText
				}
			}
			String retSpace = getSpace(space);
			// Example: Enter after '{' on a line with two leading spaces, with '}' right after the
			// cursor, returns "\n", four spaces, "\n" and two spaces; the cursor lands at
			// dstart+5, after the four spaces.
			mEditText.post(new SetCursorTask(dstart, retSpace));
			toReturn = "\n" + retSpace + append;
		}
		// Null for any other input accepts it unchanged.
		return toReturn;
	}

	private String getSpace(int length) {
		String toReturn = "";
		while (length > 0) {
			toReturn += " ";
			length--;
		}
		return toReturn;
	}

	/**
	 * Picks the first line whose running end offset (each length plus one separator) reaches
	 * dstart, and counts its leading spaces as 1 and its tabs as 2; returns 0 when no line reaches
	 * it.
	 */
	private int getSpaceLength(int dstart) {
		String text = mEditText.getText().toString();
		String[] lines = text.split("[\\\n\\\r]");
		int count = 0;
		int i = 0;
		for (; i < lines.length; i++) {
			String thisLine = lines[i];
			count += thisLine.length() + 1;
			if (count < dstart)
				continue;
			int length = 0;
			for (int b = 0; b < thisLine.length(); b++) {
				char c = thisLine.charAt(b);
				if (c == ' ') {
					length++;
				} else if (c == '\t') {
					length += 2;
				} else
					break;
			}
			return length;
		}
		return 0;
	}

	class SetCursorTask implements Runnable {
		private final int dstart;
		private final String space;

		@Override
		public void run() {
			mEditText.setSelection(dstart + 1 + space.length());
		}

		SetCursorTask(final int dstart, final String space) {
			this.dstart = dstart;
			this.space = space;
		}

	}

	class MoveCursorBackTask implements Runnable {

		@Override
		public void run() {
			mEditText.setSelection(mEditText.getSelectionStart() - 1);
		}
	}

	class RequestLayoutTask implements Runnable {

		@Override
		public void run() {
			mEditText.requestLayout();
		}

	}

}
