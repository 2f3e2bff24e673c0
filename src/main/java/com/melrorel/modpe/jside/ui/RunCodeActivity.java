/*
 * Adds menu actions for working with the scope a script run leaves behind: calling a named script
 * function, evaluating typed code, and showing a stack view. Each call or evaluation starts a new
 * thread under JS_MAIN_THREAD_NAME. That thread enters its own Rhino context, compiles and runs
 * the source in the shared scope, reports failures through reportError, and clears the running
 * flag. The counters call and input give each compiled source a distinct name, such as
 * "CallFunction#3.js". checkRunning refuses to start a new run while the progress bar is visible.
 */
package com.melrorel.modpe.jside.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.CommandDialog;
import com.melrorel.modpe.jside.ui.dialog.InputDialog;
import com.melrorel.modpe.jside.ui.dialog.StackDialog;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Script;

public class RunCodeActivity extends RunJavascriptActivity
{    
    /**
     * Counter for evaluated inputs. It starts at 0, so the first evaluation is compiled as
     * "InputScript#1.js".
     */
    int input;
    @Override
    protected boolean allowDebugger()
    {
        // The debugger is attached unless run_debugger is explicitly false and run_throw is false,
        // because run_debugger defaults to true.
        SharedPreferences mpf = PreferenceManager.getDefaultSharedPreferences(this);
        return mpf.getBoolean("run_debugger", true) ||
            mpf.getBoolean("run_throw", false);
    }
    public boolean onCreateOptionsMenu(Menu m)
    {
        // The base menu is built first, so the run menu's items are added after it.
        super.onCreateOptionsMenu(m);
        MenuInflater mi = new MenuInflater(this);
        mi.inflate(R.menu.run, m);
        return true;
    }
    
	/**
	 * Counter for function calls. It is incremented before use, so ids start at 1.
	 */
	int call;
	
	class CallClickListener implements
	DialogInterface.OnClickListener
	{
		private final RunCodeActivity context = RunCodeActivity.this;
		private final View view;
		private final CommandDialog dialog;

		CallClickListener(View v, CommandDialog d)
		{
			view = v;
			dialog = d;
		}

		public void onClick(DialogInterface d, int code)
		{
			// The parameter text is not parsed here. It is pasted into the source between the
			// parentheses, so "1, 'a'" passes two arguments.
			final String name = ((EditText)view.findViewById(R.id.callEditText1)).getText().toString();
			final String param = ((EditText)view.findViewById(R.id.callEditText2)).getText().toString();
			// Anything that is not a Rhino Function, including a missing name, only produces a
			// toast.
			Object obj = context.scope.get(name, context.scope);
			if(!(obj instanceof Function))
				context.printToast(R.string.func_not_found);
			else
			{
				dialog.dismissAppDialog();
				context.setRunningFlag(true);
				context.call = context.call + 1;
				final int id = context.call;
				context.jsMainThread = new Thread(new CallRunnable(name, param, id), JS_MAIN_THREAD_NAME);
				context.jsMainThread.start();
			}
		}
		
		class CallRunnable implements Runnable
		{
			private final String name, param;
			private final int id;

			CallRunnable(String n, String p, int i)
			{
				name = n;
				param = p;
				id = i;
			}

			public void run()
			{
				try
				{
					// Rhino contexts belong to the thread that entered them, so this new thread
					// enters its own context and stores it in the shared mContext.
					context.mContext = context.initRhinoContext();
				}
				catch(Throwable t)
				{
					context.reportError(t, ERRCODE_INITENV, RUNTIME_DEFAULT);
					context.setRunningFlag(false);
					return;
				}
				Script mScript;
				try
				{
					mScript = context.mContext.compileString(
							name + "(" + param + ");",
							"CallFunction#" + id + ".js",
							1, null);
				}
				catch(Throwable t)
				{
					// This path exits before the try that has the finally, so it must clear the
					// running flag itself.
					context.reportError(t, ERRCODE_COMPILE, RUNTIME_DEFAULT);
					context.setRunningFlag(false);
					return;
				}
				try
				{
					mScript.exec(context.mContext, context.scope);
				}
				catch(Throwable t)
				{
					context.reportError(t, ERRCODE_RUNNING, RUNTIME_DEFAULT);
				}
				finally
				{
					// Clears the flag after exec, whether the call succeeded or threw.
					context.setRunningFlag(false);
				}
			}
		}
	}
	/**
	 * Returns false, after a "please wait" toast, while a script is running. It returns true when
	 * idle.
	 */
	private boolean checkRunning()
	{
		boolean v;
		if(isRunning())
		{
			printToast(R.string.please_wait);
			v = false;
		}
		else v = true;
		return v;
	}
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean v;
		// Items handled by the base class are consumed before this switch runs.
		if(super.onOptionsItemSelected(item))
			return true;
		switch(item.getItemId())
		{
			case R.id.call:
				if(!checkRunning())
					return true;
				CommandDialog callDialog = new CommandDialog(this);
				callDialog.setTitle(R.string.run_call);
				
				View dialogView = LayoutInflater.from(this).inflate(R.layout.call, null);
				callDialog.setView(dialogView);

				// The listener keeps the inflated view so that it can read both text fields when
				// the button is pressed.
				callDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.positive), new CallClickListener(dialogView, callDialog));
				callDialog.setCancelButton();
				callDialog.show();
				v = true;
				break;
			case R.id.eval:
				if(!checkRunning())
					return true;
				InputDialog evalDialog = new InputDialog(this);
				evalDialog.setTitle(R.string.run_eval);
				evalDialog.setHint(getString(R.string.run_to_eval));
				evalDialog.setPositiveButton(R.string.positive, new EvalListener());
				evalDialog.show();
				v = true;
				break;
			case R.id.stack:
				// The stack dialog over the shared scope opens only while no script thread is
				// running.
				if(isRunning())
					printToast(R.string.please_wait);
				else new StackDialog(this, scope).start();
				v = false;
				break;
			default:
				v = false;
				break;
			
		}
		return v;
	}
	class EvalListener implements InputDialog.OnPositiveListener
	{
		private final RunCodeActivity context = RunCodeActivity.this;

		/**
		 * The input dialog hands over the typed text, and the eval thread is started with it.
		 */
		public boolean onPositive(String code)
		{
			setRunningFlag(true);
			context.input = context.input + 1;
			final int id = context.input;
			context.jsMainThread = new Thread(new EvalRunnable(code, id), JS_MAIN_THREAD_NAME);
			context.jsMainThread.start();
			return true;
		}
		class EvalRunnable implements Runnable
		{
			private final String code;
			private final int id;
			EvalRunnable(String c, int i)
			{
				code = c;
				id = i;
			}
			@Override
			public void run()
			{
				try
				{
					context.mContext = context.initRhinoContext();
				}
				catch(Throwable t)
				{
					context.reportError(t, ERRCODE_INITENV, RUNTIME_DEFAULT);
					context.setRunningFlag(false);
					return;
				}
				Script mScript;
				try
				{
					// The typed text is compiled as-is, with no wrapping, under a numbered name.
					mScript = context.mContext.compileString(
						code,
						"InputScript#" + id + ".js", 1, null);
				}
				catch(Throwable t)
				{
					context.reportError(t, ERRCODE_COMPILE, RUNTIME_DEFAULT);
					context.setRunningFlag(false);
					return;
				}
				try
				{
					// Runs in the same scope as the loaded script, so its globals are visible and
					// can be changed.
					mScript.exec(context.mContext, context.scope);
				}
				catch(Throwable t)
				{
					context.reportError(t, ERRCODE_RUNNING, RUNTIME_DEFAULT);
				}
				finally
				{
					// As with calls, both the success and the failure of exec end with the flag
					// cleared.
					context.setRunningFlag(false);
				}
			}
		}
	}
}
