/*
 * Shows one lesson step at a time and runs the code of run steps in Rhino, where the result
 * decides whether Next is enabled. onCreate loads the step list and shows step 0. showStep, run
 * and tip all read steps.get(current), so next finishes the screen rather than letting current
 * reach steps.size().
 */
package com.melrorel.modpe.jside.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.CommandDialog;
import com.melrorel.modpe.jside.util.LessonBean;
import com.melrorel.modpe.jside.view.CodeView;

import java.util.List;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * One lesson: its steps come from lesson/lesson<tab>/<row>.xml, both 1-based as
 * TeachListActivityViewManager sends them. A run step opens the next one only after its code
 * printed what the step expects.
 */
public class LessonActivity extends AppActivity
{
	List<LessonBean> steps;
	int current;
	TextView text;
	TextView output;
	View codeBox;
	CodeView code;

	@Override
	protected void onCreate()
	{
		super.onCreate();
		setContentView(R.layout.lesson);
		setTitle(getIntent().getStringExtra("name"));
		text = (TextView) findViewById(R.id.lessonTextView1);
		output = (TextView) findViewById(R.id.lessonTextView2);
		codeBox = findViewById(R.id.lessonLinearLayout1);
		code = CodeView.createInstance(this, (ViewGroup) codeBox);
		// With extras 2 and 3 this reads lesson/lesson2/3.xml, and a missing extra counts as 1.
		steps = LessonBean.decodeXmlResource(this, "lesson/lesson" + getIntent().getIntExtra("1", 1)
			+ "/" + getIntent().getIntExtra("2", 1) + ".xml");
		showStep();
	}

	private void showStep()
	{
		LessonBean step = steps.get(current);
		text.setText(step.text);
		output.setText("");
		// The code box and Run button appear only on run steps, and there Next stays disabled
		// until a run passes.
		int runOnly = step.run ? View.VISIBLE : View.GONE;
		codeBox.setVisibility(runOnly);
		findViewById(R.id.lessonButtonRun).setVisibility(runOnly);
		findViewById(R.id.lessonButtonTip).setVisibility(step.tip == null ? View.GONE : View.VISIBLE);
		findViewById(R.id.lessonButtonNext).setEnabled(!step.run);
		if (step.run)
		{
			code.setText(step.source == null ? "" : step.source);
		}
	}

	public void run(View v)
	{
		LessonBean step = steps.get(current);
		final StringBuilder out = new StringBuilder();
		Context cx = Context.enter();
		try
		{
			// Level -1 makes Rhino interpret the script instead of generating classes.
			cx.setOptimizationLevel(-1);
			ScriptableObject scope = cx.initStandardObjects();
			// Each print call appends its first argument and a newline, so print("hi") followed by
			// print() leaves "hi\nundefined\n".
			scope.put("print", scope, new BaseFunction() {
					@Override
					public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args)
					{
						out.append(Context.toString(args.length > 0 ? args[0] : Undefined.instance)).append('\n');
						return Undefined.instance;
					}
				});
			cx.evaluateString(scope, code.getText().toString(), "Lesson.js", 1, null);
		}
		catch (Exception e)
		{
			// Anything printed before the error stays visible, followed by the fail text and the
			// error message.
			output.setText(out + step.fail + "\n" + e.getMessage());
			findViewById(R.id.lessonButtonNext).setEnabled(false);
			return;
		}
		finally
		{
			// This also runs on the early return, so every enter is matched by one exit.
			Context.exit();
		}
		// With no expected value, any run that completes passes. Otherwise outer whitespace is
		// ignored, so "hi\n" matches an expected " hi".
		boolean passed = step.except == null || out.toString().trim().equals(step.except.trim());
		output.setText(out + (passed ? step.success : step.fail));
		findViewById(R.id.lessonButtonNext).setEnabled(passed);
	}

	public void tip(View v)
	{
		CommandDialog dialog = new CommandDialog(this);
		dialog.setTitle(R.string.lesson_tip);
		dialog.setMessage(steps.get(current).tip);
		dialog.setCancelButton(R.string.positive);
		dialog.show();
	}

	public void next(View v)
	{
		// Past the last step the lesson ends with a toast.
		if (++current < steps.size())
		{
			showStep();
		}
		else
		{
			printToast(R.string.lesson_end);
			finish();
		}
	}
}
