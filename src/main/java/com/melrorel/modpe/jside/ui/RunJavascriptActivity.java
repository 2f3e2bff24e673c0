/*
 * Runs a script with Rhino on a dedicated "js main thread", while a second thread hosts a Looper
 * that scripts see as the main looper. onCreate starts the looper thread, spins until that
 * thread's handler exists, then starts the script thread. Its run builds the scope from host
 * functions, the ModPE class and initJsEnv, then compiles getCode and executes it. Method and
 * constructor intercepts redirect script calls: runOnUiThread and getMainLooper go to the looper
 * thread, and Runnables given to new Thread objects are wrapped so their exceptions are reported.
 * Errors and log text are posted to the UI thread and appended to the CodeView log.
 */
package com.melrorel.modpe.jside.ui;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.util.NativeDebugger;
import com.melrorel.modpe.jside.view.CodeView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.cszt0.ConstructorIntercept;
import org.mozilla.javascript.cszt0.MethodIntercept;
import org.mozilla.javascript.cszt0.ScriptMemberBoxBridge;

public abstract class RunJavascriptActivity extends AppActivity
implements
MethodIntercept,
ConstructorIntercept,
Runnable
{
	/**
	 * One scope is shared by the load thread and every later call or eval thread.
	 */
	ScriptableObject scope;
	/**
	 * Overwritten by each thread that calls initRhinoContext, so it holds the context of the
	 * latest run.
	 */
	Context mContext;
	/**
	 * Volatile because onCreate spins on it from the UI thread while the looper thread assigns it.
	 */
	private volatile Handler mainHandler;
	private Looper mainLooper;
	ProgressBar running;
	CodeView mLog;
	Thread jsMainThread;

	public static RunJavascriptActivity instance;
	
	static final String JS_MAIN_THREAD_NAME = "js main thread";
	
	/**
	 * onError maps ERRCODE_INITENV and ERRCODE_COMPILE to their own messages and treats any other
	 * value as a runtime error. RUNTIME_MAIN and RUNTIME_THREAD add a line naming where the error
	 * happened.
	 */
	static final int ERRCODE_INITENV = 0, ERRCODE_COMPILE = 1, ERRCODE_RUNNING = 2;
	static final int RUNTIME_DEFAULT = 0, RUNTIME_MAIN = 1, RUNTIME_THREAD = 2;

	class FinishLoader implements Runnable
	{
		private final RunJavascriptActivity activity = RunJavascriptActivity.this;
		public void run()
		{
			activity.finishLoadScript();
		}
	}

	class ErrorReporter implements Runnable
	{
		private final RunJavascriptActivity activity = RunJavascriptActivity.this;
		private final Throwable e;
		private final int errCode;
		private final int runtime;

		ErrorReporter(Throwable t, int c, int r)
		{
			e = t;
			errCode = c;
			runtime = r;
		}

		@Override
		public void run()
		{
			activity.onError(e, errCode, runtime);
		}
	}
	
	/**
	 * Wraps the Runnable of each Thread a script constructs. A throw is reported as a thread
	 * runtime error instead of escaping the thread.
	 */
	class ReportingRunnable implements Runnable
	{
		private final RunJavascriptActivity context = RunJavascriptActivity.this;
		private final Runnable r;
		
		ReportingRunnable(Runnable r)
		{
			this.r = r;
		}
		
		public void run()
		{
			try
			{
				r.run();
			}
			catch(Throwable e)
			{
				context.reportError(e, ERRCODE_RUNNING, RUNTIME_THREAD);
			}
		}
	}
	
	class LooperThread implements Runnable
	{
		private final RunJavascriptActivity context = RunJavascriptActivity.this;

		public void run()
		{
			Looper.prepare();
			// mainLooper is written before the volatile handler. Once onCreate sees a non-null
			// handler, the looper is visible to it as well.
			context.mainLooper = Looper.myLooper();
			// The no-argument Handler binds to the looper just prepared on this thread.
			context.mainHandler = new Handler();
			// Looper.loop rethrows what a posted task throws. Restarting it after the report keeps
			// the looper serving scripts. It returns once onDestroy quits the looper, and the
			// thread ends.
			while(true)
			{
				try
				{
					Looper.loop();
					break;
				}
				catch(Throwable e)
				{
					context.reportError(e, ERRCODE_RUNNING, RUNTIME_MAIN);
				}
			}
		}
	}

	@Override
	protected void onCreate()
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate();
		instance = this;
		setContentView(R.layout.run);
		
		getToolbar().setSubtitle("Powered by Mozilla Rhino");
		
		running = (ProgressBar)findViewById(R.id.runProgressBar1);
		mLog = CodeView.createInstance(this, (ViewGroup)findViewById(R.id.runLinearLayout1), false);
	    	
		new Thread(new LooperThread()).start();
		while(mainHandler == null);
		jsMainThread = new Thread(this, JS_MAIN_THREAD_NAME);
		jsMainThread.start();
	}
	
	protected final boolean isRunning()
	{
		// The progress bar's visibility is the running state: any state other than GONE counts as
		// running.
		return running.getVisibility() != View.GONE;
	}

	class RunningFlagSetter implements Runnable
	{
		private final RunJavascriptActivity activity = RunJavascriptActivity.this;
		private final boolean flag;

		RunningFlagSetter(boolean f)
		{
			flag = f;
		}

		public void run()
		{
			activity.running.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
	}

	protected void setRunningFlag(boolean flag)
	{
		// Posted, because script threads call this and views change only on the UI thread. Through
		// the activity, as a view's own post made before it is attached can be lost.
		runOnUiThread(new RunningFlagSetter(flag));
	}

	protected final void reportError(Throwable e, int errCode, int runtime)
	{
		runOnUiThread(new ErrorReporter(e, errCode, runtime));
	}

	protected void onError(Throwable e, int errCode, int runtime)
	{
		// Builds a block containing a blank line, a header, an optional where-line, the error
		// kind, the failing source line and the stack trace, then sends it to the log.
		StringWriter s = new StringWriter();
		PrintWriter p = new PrintWriter(s);
		p.println();
		p.println(getString(R.string.run_err_normal));
		switch(runtime)
		{
			case RUNTIME_MAIN:
				p.println(getString(R.string.run_err_main));
				break;
			case RUNTIME_THREAD:
				p.println(getString(R.string.run_err_thread));
				break;
			default:
				break;
		}
		p.printf(getString(R.string.run_err_type), getString(errCode == ERRCODE_INITENV ? R.string.err_init : errCode == ERRCODE_COMPILE ? R.string.err_compile : R.string.err_runtime));
		p.println();
		// Init errors skip this step. lineSource can be null when Rhino has no source text, and
		// then the line is left out.
		if(errCode != ERRCODE_INITENV && e instanceof RhinoException)
		{
			String v = ((RhinoException)e).lineSource();
			if(v != null)
			{
				p.printf(getString(R.string.run_err_code), v);
				p.println();
			}
		}
		e.printStackTrace(p);
		print(s.toString());
	}

	protected Context initRhinoContext()
	{
		// enter binds the new context to the calling thread, so every script thread calls this for
		// itself.
		Context ctx = new ContextFactory().enter();
		// Level -1 selects Rhino's interpreter. Android cannot load the JVM bytecode that compiled
		// mode generates.
		ctx.setOptimizationLevel(-1);
		ctx.setMethodIntercept(this);
		ctx.setConstructorIntercept(this);
		if(allowDebugger())
		{
			// One debugger is created lazily and reused by every later context.
			if(mDebugger == null)
				mDebugger = new NativeDebugger(this);
			ctx.setDebugger(mDebugger, null);
		}
		return ctx;
	}
	NativeDebugger mDebugger;
	
	class LogAppender implements Runnable
	{
		private final RunJavascriptActivity activity = RunJavascriptActivity.this;
		private final String text;

		LogAppender(String v)
		{
			text = v;
		}

		public void run()
		{
			activity.mLog.append(text + "\n");
		}
	}

	public void print(String text)
	{
		runOnUiThread(new LogAppender(text));
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Quitting lets Looper.loop return, so the LooperThread's loop breaks and the thread ends.
		mainLooper.quit();
		// Only the thread last stored in jsMainThread is interrupted.
		if(jsMainThread != null && jsMainThread.isAlive())
			jsMainThread.interrupt();
	}
	
	protected boolean allowDebugger() { return false; }
	
	protected void initJsEnv()
	{
		// The activity is visible as java_a only while NativeCode1.js runs. It is deleted
		// afterwards, so user scripts cannot see it.
		ScriptableObject.putProperty(scope, "java_a", Context.javaToJS(this, scope));
		mContext.evaluateString(scope, MainApplication.readAssetsFile("running/NativeCode1.js"), "NativeCode1.java", 1, null);
		scope.delete("java_a");
	}
	
	final public void run()
	{
		mContext = initRhinoContext();
		try
		{
			// A HostFunctions instance becomes the global object, and the standard objects are
			// left unsealed.
			scope = mContext.initStandardObjects(new HostFunctions(), false);
			if(mDebugger != null)
				mDebugger.setScript(scope);
			// Exposes each @JSFunction method as a global. DONTENUM keeps them out of for-in
			// loops.
			scope.defineFunctionProperties(getHostFunctionNames(HostFunctions.class), HostFunctions.class, ScriptableObject.DONTENUM);
			ScriptableObject.defineClass(scope, ModPE.class);
			initJsEnv();
		}
		catch(Throwable e)
		{
			reportError(e, ERRCODE_INITENV, RUNTIME_DEFAULT);
			setRunningFlag(false);
			return;
		}
		Script mScript;
		try
		{
			// initJsEnv has already run by this point, so a subclass can open resources and set
			// the "name" extra before getCode and compilation.
			mScript = mContext.compileString(getCode(), getIntent().getStringExtra("name"), 1, null);
		}
		catch(Throwable e)
		{
			reportError(e, ERRCODE_COMPILE, RUNTIME_DEFAULT);
			setRunningFlag(false);
			return;
		}
		try
		{
			mScript.exec(mContext, scope);
		}
		catch(Throwable e)
		{
			reportError(e, ERRCODE_RUNNING, RUNTIME_DEFAULT);
			// A failed run returns without calling finishLoadScript, but the finally still clears
			// the running flag.
			return;
		}
		finally
		{
			setRunningFlag(false);
		}
		runOnUiThread(new FinishLoader());
	}
	
	protected String getCode()
	{
		return getIntent().getStringExtra("code");
	}
	
	@Override
    public void afterInvokeMethod(ScriptMemberBoxBridge bridge)
	{
    }

	@Override
    public void beforeInvokeMethod(ScriptMemberBoxBridge bridge)
	{
		Class<?> cls = bridge.getInvokeClass();
		// The branches below are exclusive: a class that matches the Activity check never reaches
		// the Context check.
		Method m = (Method)bridge.getInvokeMethod();
		if(Activity.class.isAssignableFrom(cls))
		{
			if("runOnUiThread".equals(m.getName()) &&
				m.getParameterTypes().length == 1)
			{
				// abort stops the real call. The Runnable is queued on the looper thread instead
				// of the UI thread.
				bridge.abort();
				mainHandler.post((Runnable)bridge.getParamAt(0));
			}
		}
		else if(Looper.class == cls)
		{
			if("getMainLooper".equals(m.getName()))
			{
				bridge.abort();
				// Scripts asking for the main looper get the looper thread's looper, so handlers
				// they build post there.
				bridge.setResult(mainLooper);
			}
		}
		else if(android.content.Context.class.isAssignableFrom(cls))
		{
			if("getMainLooper".equals(m.getName()))
			{
				bridge.abort();
				bridge.setResult(mainLooper);
			}
		}
	}

	@Override
    public void afterNewInstance(ScriptMemberBoxBridge bridge)
	{
    }

	@Override
    public void beforeNewInstance(ScriptMemberBoxBridge bridge)
	{
		Class<?> cls = bridge.getInvokeClass();
		if(Thread.class.equals(cls))
		{
			// The real construction is stopped and redone here. The same constructor gets the same
			// arguments, with each Runnable wrapped, so new Thread(r) becomes new Thread(new
			// ReportingRunnable(r)).
			bridge.abort();
			int len = bridge.getParamsLength();
			Object[] params = new Object[len];
			for(int i = 0;i < len;i++)
			{
				Object param = bridge.getParamAt(i);
				if(param instanceof Runnable)
					param = new ReportingRunnable((Runnable)param);
				params[i] = param;
			}
			try
			{
				bridge.setResult(((Constructor)bridge.getInvokeMethod()).newInstance(params));
			}
			catch(Exception e)
			{
				// A constructor failure goes back to the script through the bridge instead of
				// being thrown here.
				bridge.setError(e);
			}
		}
	}
	
	protected void finishLoadScript()
	{
		return;
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// With run_exit set, the whole process is ended after the activity finishes.
		if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("run_exit", false))
			System.exit(0);
	}
	
	private String[] getHostFunctionNames(Class<?> cls)
	{
		List<String> methodNames = new ArrayList<String>();
		// getMethods covers public inherited methods too. Overloaded @JSFunction methods add their
		// name more than once.
		Method[] methods = cls.getMethods();
		for(int i = 0;i < methods.length;i++)
		{
			Method m = methods[i];
			if(m.getAnnotation(JSFunction.class) != null)
				methodNames.add(m.getName());
		}
		return methodNames.toArray(new String[0]);
	}
}
