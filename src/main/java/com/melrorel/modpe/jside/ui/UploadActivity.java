/*
 * Runs a two-stage screen for uploading a script. Launched without the private action, it shows an
 * intro layout whose button relaunches the activity with that action and then finishes. The
 * relaunched instance shows the form and the code editor, and only that stage offers the options
 * menu. The upload item checks the fields and hands them to UploadTask. UploadTask compiles the
 * script with Rhino, builds a JSON payload and starts the cloud call on the UI thread. It then
 * waits on a shared synchronized list for the callback and turns the reply into a status string,
 * which onPostExecute maps to a toast or a dialog.
 */
package com.melrorel.modpe.jside.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.CommandDialog;
import com.melrorel.modpe.jside.ui.dialog.ProgressBarDialog;
import com.melrorel.modpe.jside.view.CodeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;

public class UploadActivity extends AppActivity
{

	CodeView mCode;
	EditText title;
	EditText author;
	EditText introduce;
	CheckBox copyable;
	CheckBox saveable;
	/**
	 * Marks the relaunched form stage; onCreate and onCreateOptionsMenu both compare the intent
	 * action against it.
	 */
	private static String ACTION="action haha";

	@Override
	protected void onCreate()
	{
		super.onCreate();
		// initViews runs only in the form branch, so in the intro stage the field references stay
		// null.
		if (!ACTION.equals(getIntent().getAction()))
		{
			setContentView(R.layout.algo_upload);
			findViewById(R.id.algo_uploadButton).setOnClickListener(new UploadButtonListener());
		}
		else
		{
			setContentView(R.layout.algo_upload_content);
			initViews();
		}
	}
	private void initViews()
	{
		title = (EditText) findViewById(R.id.algo_upload_contentEditText1);
		author = (EditText) findViewById(R.id.algo_upload_contentEditText2);
		introduce = (EditText) findViewById(R.id.algo_upload_contentEditText3);
		copyable = (CheckBox) findViewById(R.id.algo_upload_contentCheckBox1);
		saveable = (CheckBox) findViewById(R.id.algo_upload_contentCheckBox2);
		mCode = CodeView.createInstance(this, (ViewGroup) findViewById(R.id.algo_upload_contentLinearLayout));
	}
	class UploadButtonListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			startActivity(new Intent(UploadActivity.this, UploadActivity.class).setAction(ACTION));
			finish();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		new MenuInflater(this).inflate(R.menu.upload, menu);
		// Returning false hides the menu in the intro stage, where onOptionsItemSelected would
		// otherwise read null fields.
		return ACTION.equals(getIntent().getAction());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// If the superclass already handled the item, this returns true without checking for
		// upload.
		boolean er=super.onOptionsItemSelected(item);
		if (!er)
		{
			if (item.getItemId() == R.id.upload)
			{
				String t = title.getText().toString();
				String a = author.getText().toString();
				String i = introduce.getText().toString();
				String c = mCode.getText().toString();
				int p = getPermission(copyable.isChecked(), saveable.isChecked());
				// Empty text fields are reported before the code length. Code shorter than 10
				// characters is rejected, so a 9-character script shows R.string.code_too_short.
				if (t.length() == 0||a.length()==0||i.length()==0)
				{
					printToast(R.string.inputfrom);
					return true;
				}
				else if (c.length() < 10)
				{
					printToast(R.string.code_too_short);
					return true;
				}
				else
				{
					// doInBackground reads these arguments back by index, so their order (title,
					// author, introduction, code, permission) must match.
					new UploadTask().execute(t, a, i, c, String.valueOf(p));
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private int getPermission(boolean copyable, boolean saveable)
	{
		// Maps the two checkboxes to a code: both checked gives 0, copyable only gives 2, saveable
		// only gives 3, and neither gives 1.
		return (copyable && saveable) ?0: copyable? 2: saveable? 3: 1;
	}

	class UploadTask extends AsyncTask<String, Integer, String>
	{
		ProgressBarDialog dialog;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Not cancelable. Because AppDialog ignores plain dismiss calls, onPostExecute closes
			// it through dismissAppDialog.
			dialog = ProgressBarDialog.show(UploadActivity.this, "", getString(R.string.algo_uploading), false);
		}

		@Override
		protected String doInBackground(String[] p1)
		{
			try
			{
				// Waits five seconds before any work; an interrupt during the wait ends the task
				// by throwing ThreadDeath.
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
				throw new ThreadDeath();
			}
			String t = p1[0];
			String a = p1[1];
			String i = p1[2];
			String c = p1[3];
			String pe = p1[4];
			// Compile the script first to reject code with syntax errors
			try
			{
			Context mCtx=Context.enter();
			mCtx.setOptimizationLevel(-1);
			mCtx.compileString(c, t, 1, null);
		    }
			catch (RhinoException e)
			{
				return "103";
			}
			finally
			{
				Context.exit();
			}
			// Any exception while reading the package version, the device ID or filling the JSON
			// makes the task return "-1".
			JSONObject j =new JSONObject();
			try
			{
				PackageManager pm = getPackageManager();
				PackageInfo pi=pm.getPackageInfo(getPackageName(), 0);
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				j.put("clientVersion", pi.versionCode);
				j.put("dalvik", tm.getDeviceId());
				j.put("title", t);
				j.put("author", a);
				j.put("introduce", i);
				j.put("permission", pe);
				j.put("content", c);
			}
			catch (Exception e)
			{
				return "-1";
			}
			// Shared with the listener's callback; the callback adds exactly one element, either
			// the reply or the exception, and this thread waits for it.
			final List<Object> list = java.util.Collections.synchronizedList(new ArrayList<>());
			runOnUiThread(new EndpointRunnable(j, list));
			// Wait until the cloud call has delivered a result or an error
		    while(list.size() == 0);
			Object o = list.get(0);
			String msg = "-1";
			// Exception codes 9016 and 9010 become "-2", shown as R.string.bad_net; other codes
			// become "-1". A normal reply is parsed as JSON and its "status" string is returned;
			// if parsing fails, msg stays "-1".
			if(o instanceof BmobException)
	        {
		        switch(((BmobException) o).getErrorCode()){
			        case 9016:
		            case 9010:
				        msg  = "-2";
				        break;
			        default:
				        msg = "-1";
				        break;
			    }
	        }
	        else
			try
			{
			    JSONObject obj = new JSONObject(o.toString());
			    msg = obj.getString("status");
	        }catch(JSONException e){}
	        return msg;
		    }
		class EndpointRunnable implements Runnable
		{
			JSONObject jo;
			List l;
			@Override
			public void run()
			{
				// Calls the cloud function "uploadAlgo" with the payload built in doInBackground.
				AsyncCustomEndpoints cloud = new AsyncCustomEndpoints();
				cloud.callEndpoint("uploadAlgo", jo, new EndpointListener(l));
			}

			class EndpointListener extends CloudCodeListener
			{
				List l;

				EndpointListener(List list)
				{
					super();
					l = list;
				}
				@Override
				public void done(Object p1, BmobException exp)
				{
					// A null result is treated as failure and the exception is stored. Either
					// branch makes the list non-empty, which ends the wait in doInBackground.
					if(p1 == null)
						l.add(exp);
					else
						l.add(p1);
				}		
			}
		    EndpointRunnable(JSONObject j, List l)
			{
				this.jo = j;
				this.l = l;
			}
	    }
		@Override
		protected void onPostExecute(String result)
		{
			dialog.dismissAppDialog();
			// Status "0" shows success and closes the screen; "-2", "-1" and "103" show their
			// toasts; "501" opens a dialog with only a dismiss button; any other value falls back
			// to R.string.unknown.
			if (result.equals("0"))
			{
				printToast(R.string.upload_success);
				finish();
			}
			else
				if (result.equals("-2"))
				{
					printToast(R.string.bad_net);
				}
				else
					if(result.equals("-1"))
					{
					    printToast(R.string.unknown);
					}
					else
						if(result.equals("103"))
						{
							printToast(R.string.algo_err_103);
						}
						else
							if (result.equals("501"))
							{
								CommandDialog alert= new CommandDialog(UploadActivity.this);
								alert.setMessage(getString(R.string.algo_upload_block));
								alert.setCancelButton(R.string.positive);
								alert.show();
							}
							else
							{
							     printToast(R.string.unknown);
							}
		    }
		   }
	}
