/*
 * Hooks into Rhino as both debugger and frame handler, pausing the script thread to show a dialog
 * when a script reaches a debugger statement or throws a RhinoException. Each pause sets the
 * volatile debugging flag, posts a dialog runnable to the UI thread, and spins until a dialog
 * button clears the flag. A pause that arrives while the flag is set is dropped. The run_debugger
 * and run_throw preferences decide whether each kind of pause happens, and a dialog's stop button
 * can switch that kind off for this debugger. The stop button appears only when the previous
 * dialog of the same kind was confirmed less than 500 ms before.
 */
package com.melrorel.modpe.jside.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.CommandDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

public class NativeDebugger implements Debugger, DebugFrame {
	public NativeDebugger(Activity activity) {
		this.activity = activity;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Pauses at debugger statements are on unless run_debugger is false; pauses on exceptions
		// are off unless run_throw is true.
		this.debugger =  pref.getBoolean("run_debugger", true);
		this.exception = pref.getBoolean("run_throw", false);
	}
	public void setScript(ScriptableObject script) {
		this.script = script;
	}
	class ExceptionDialogRunnable implements Runnable {
		/**
		 * Holds the outer debugger so the nested button listeners can lock on it and reset its
		 * flags.
		 */
		private final NativeDebugger owner = NativeDebugger.this;
		private final Throwable error;

		@Override
		public void run() {
			CommandDialog dialog = new CommandDialog(activity);
			dialog.setTitle("Exception");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// The full Java stack trace of the exception becomes the dialog text.
			error.printStackTrace(pw);
			dialog.setMessage(sw.toString());
			dialog.setPositiveButton("确定", new ExceptionOkListener(dialog));
			// Example: OK pressed at 10000 ms and the next exception dialog opening at 10300 ms
			// gives 300 < 500, so a stop button is added. Before any OK press, time_exception is 0
			// and the difference is far larger.
			if (System.currentTimeMillis() - time_exception < 500) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.debug_stop), new ExceptionStopListener(dialog));
			}
			dialog.show();
		}
		ExceptionDialogRunnable(Throwable error) {
			this.error = error;
		}
		class ExceptionOkListener implements DialogInterface.OnClickListener {
			private final ExceptionDialogRunnable runnable = ExceptionDialogRunnable.this;
			private final CommandDialog dialog;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				synchronized (runnable.owner) {
					// Clearing debugging releases the script thread spinning in onExceptionThrown.
					// The press time is recorded for the 500 ms check.
					runnable.owner.debugging = false;
					this.dialog.dismissAppDialog();
					runnable.owner.time_exception = System.currentTimeMillis();
				}
			}
			ExceptionOkListener(CommandDialog dialog) {
				this.dialog = dialog;
			}
		}
		class ExceptionStopListener implements DialogInterface.OnClickListener {
			private final ExceptionDialogRunnable runnable = ExceptionDialogRunnable.this;
			private final CommandDialog dialog;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				synchronized (runnable.owner) {
					// Turns exception pauses off for the rest of this debugger's life, then
					// releases the waiting script thread.
					runnable.owner.exception = false;
					this.dialog.dismissAppDialog();
					runnable.owner.debugging = false;
				}
			}
			ExceptionStopListener(CommandDialog dialog) {
				this.dialog = dialog;
			}
		}
	}
	class DebuggerDialogRunnable implements Runnable
	{
		private final NativeDebugger owner = NativeDebugger.this;
		private final String stack;

		@Override
		public void run() {
			CommandDialog dialog = new CommandDialog(activity);
			dialog.setTitle("Debugger");
			dialog.setMessage(stack);
			dialog.setPositiveButton("确定", new DebuggerOkListener(dialog));
			if (System.currentTimeMillis() - time_debug < 500) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.debug_stop), new DebuggerStopListener(dialog));
			}
			dialog.show();
		}
		DebuggerDialogRunnable(String stack) {
			this.stack = stack;
		}
		class DebuggerOkListener implements DialogInterface.OnClickListener {
			private final DebuggerDialogRunnable runnable = DebuggerDialogRunnable.this;
			private final CommandDialog dialog;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				synchronized (runnable.owner) {
					runnable.owner.debugging = false;
					this.dialog.dismissAppDialog();
					runnable.owner.time_debug = System.currentTimeMillis();
				}
			}
			DebuggerOkListener(CommandDialog dialog) {
				this.dialog = dialog;
			}
		}
		class DebuggerStopListener implements DialogInterface.OnClickListener {
			private final DebuggerDialogRunnable runnable = DebuggerDialogRunnable.this;
			private final CommandDialog dialog;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				synchronized (runnable.owner) {
					// Turns debugger-statement pauses off for the rest of this debugger's life,
					// then releases the waiting script thread.
					runnable.owner.debugger = false;
					this.dialog.dismissAppDialog();
					runnable.owner.debugging = false;
				}
			}
			DebuggerStopListener(CommandDialog dialog) {
				this.dialog = dialog;
			}
		}
	}
	@Override
	public DebugFrame getFrame(Context cx, DebuggableScript fnOrScript) {
		// One shared frame serves every function and script, so the frame callbacks hold no
		// per-frame state.
		return this;
	}
	@Override
	public void handleCompilationDone(Context cx, DebuggableScript fnDbg, String source) {

	}
	@Override
	public void onDebuggerStatement(Context cx) {
		if (this.debugger){
			// Testing and setting debugging under the lock lets only one thread open a dialog. A
			// caller that finds the flag already set returns at once without pausing.
			synchronized(this){
				if (this.debugging) {
					return;
				}
				this.debugging = true;
			}
			// An EvaluatorException is created only to read getScriptStackTrace, which captures
			// the script frames active on this thread.
			String stack = new EvaluatorException("").getScriptStackTrace();
			activity.runOnUiThread(new DebuggerDialogRunnable(stack));
			// Block the script thread until the dialog is dismissed
			while (this.debugging) {

			}
		}
	}
	@Override
	public void onEnter(Context cx, Scriptable activation,
			Scriptable thisObj, Object[] args) {

	}
	@Override
	public void onExceptionThrown(Context cx, Throwable ex) {
		if (this.exception) {
			// Only Rhino exceptions pause the script; other Throwables pass without a dialog.
			if (!(ex instanceof RhinoException)) {
				return;
			}
			synchronized (this) {
				if (this.debugging){
					return;
				}
				this.debugging = true;
			}
			activity.runOnUiThread(new ExceptionDialogRunnable(ex));
			// Block the script thread until the dialog is dismissed
			while (this.debugging) {

			}
		}
	}
	@Override
	public void onExit(Context cx, boolean byThrow, Object resultOrException) {

	}
	@Override
	public void onLineChange(Context cx, int lineNumber) {

	}
	private Activity activity;
	private ScriptableObject script;
	/**
	 * volatile so the spinning script thread sees the UI thread clear it.
	 */
	private volatile boolean debugging;
	private boolean exception;
	private boolean debugger;
	/**
	 * Time of the last OK press for each dialog kind, in milliseconds, compared against the 500 ms
	 * window.
	 */
	private long time_debug;
	private long time_exception;
}
