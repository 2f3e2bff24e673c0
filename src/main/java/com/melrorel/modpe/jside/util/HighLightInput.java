/*
 * Input filter that re-highlights the whole editor text on a background thread after each edit,
 * with the same colouring rules as HighLight. Each filter call interrupts the pending pass and
 * starts a new one, and each pass first waits 100 ms, so a burst of keystrokes ends in one
 * highlight. A pass builds a coloured copy of the text and posts it to the UI thread, which swaps
 * it in only if the text is unchanged. The callable flag keeps that swap from starting another
 * pass.
 */
package com.melrorel.modpe.jside.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;

import java.util.regex.Matcher;

@Deprecated
public class HighLightInput implements InputFilter {
    private EditText mEditText;
    private boolean callable;
    private Thread mThread;

    public HighLightInput(EditText edit) {
        mEditText = edit;
        callable = true;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (callable)
            restart();
        return null;
    }

    private void restart() {
        // An interrupt stops a pass only while it is still in its sleep; a pass past that point
        // runs to the end.
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
        mThread = new HighLightThread();
        mThread.start();
    }

    private class HighLightThread extends Thread {
        private SpannableStringBuilder code;

        @Override
        public void run() {
            super.run();
            try {
                // Example: keys at 0, 50 and 120 ms; the first two passes are interrupted while
                // asleep, and only the third highlights, at about 220 ms.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // A newer edit has started another pass.
                return;
            }
            Editable text = mEditText.getText();
            int length = text.length();
            Object[] spans = text.getSpans(0, length, Object.class);
            // Skip highlighting while the input method is still composing text
            for (Object span : spans) {
                if (ReflectUtil.forName("android.view.inputmethod.ComposingText").isInstance(span))
                    return;
            }
            String orig = text.toString();
            // A plain copy, so styling never touches the live text until the UI thread applies it.
            code = new SpannableStringBuilder(orig);
            code.clearSpans();
            Matcher mc = Keyword.pattern_all.matcher(code);
            while (mc.find()) {
                String group = orig.substring(mc.start(), mc.end());
                if (group.startsWith("/") && Keyword.pattern_todo.matcher(group).find()) {
                    code.setSpan(new ForegroundColorSpan(0x80808080), mc.start(), mc.end(),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (Keyword.pattern_value.matcher(group).find()) {
                    code.setSpan(new StyleSpan(Typeface.ITALIC),
                            mc.start(), mc.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    code.setSpan(new ForegroundColorSpan(0xFFEE8080),
                            mc.start(), mc.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (Keyword.pattern_keyword.matcher(group).find()) {
                    code.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),
                            mc.start(), mc.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    code.setSpan(new ForegroundColorSpan(Color.parseColor("#03A9F4")),
                            mc.start(), mc.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    code.setSpan(new ForegroundColorSpan(Color.parseColor("#9E9D24")),
                            mc.start(), mc.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }

            code.setFilters(text.getFilters());
            // Read now so the cursor can be put back after the text is swapped.
            int selection = mEditText.getSelectionStart();
            // Posts only when the live text still matches the snapshot; edits made during the pass
            // are left to the newer pass.
            if (code.toString().equals(text.toString()) && !code.equals(text)) {
                mEditText.post(new ApplyHighLightTask(selection));
            }
        }

        class ApplyHighLightTask implements Runnable {
            private final int position;

            ApplyHighLightTask(int i) {
                position = i;
            }

            @Override
            public void run() {
                // Typing since the snapshot makes it stale; the pass of that typing applies.
                if (!code.toString().equals(mEditText.getText().toString()))
                    return;
                // setText runs the filters again, and clearing callable keeps that call from
                // starting a pass on the text this task just set.
                callable = false;
                mEditText.setText(code);
                // Puts the cursor back at the position saved by the pass.
                mEditText.setSelection(position);
                callable = true;
            }

        }
    }
}
