/*
 * Hosts the app's settings screen. onCreate builds the preference list, colours the toolbar from
 * the app theme and puts the installed version name into the summary of the "update" entry.
 * Clicking an entry is routed by its key. "clear" deletes the cache directory on a worker thread
 * behind a progress dialog. "update" asks PgyUpdateManager for a newer release, and a listener
 * opens UpdateActivity with the raw reply. "feedback" opens a dialog whose draft is kept in the
 * "feedback" preferences and sent through PgyFeedback. Forward and back screen changes get the
 * app's slide animations through the startActivity and finish overrides.
 */
package com.melrorel.modpe.jside.ui;

import adrt.ADRTLogCatReader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import c.b.PListener;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.AppDialog;
import com.melrorel.modpe.jside.ui.dialog.ProgressBarDialog;
import com.pgyersdk.feedback.PgyFeedback;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Kit;

public class SettingActivity extends android.preference.PreferenceActivity
{
	/**
	 * Dialog for sending feedback: the message and contact fields are restored from the last saved
	 * draft, and the positive button saves them and then sends.
	 */
	class FeedbackDialog extends AppDialog
	{
		class SendListener
			implements DialogInterface.OnClickListener
		{
			/**
			 * Both fields are saved before anything is sent, so the draft survives even when
			 * nothing goes out. An empty message sends nothing but still closes the dialog, and
			 * the contact text is appended to the message body after a newline.
			 */
			public void onClick(DialogInterface dialog, int which)
			{
				String msg = et.getText().toString();
				String mail_=mail.getText().toString();
				SharedPreferences.Editor editor=sp.edit();
				editor.putString("msg",msg);
				editor.putString("mail",mail_);
				editor.commit();
				if(msg.length()!=0)PgyFeedback.getInstance().sendFeedback(FeedbackDialog.this.settingActivity, "user@mail.example", msg+"\n"+mail_, null,null, true);
				this.dialog.dismissAppDialog();
			}

			private final EditText mail;
			private final EditText et;
			private final AppDialog dialog;
			private final SharedPreferences sp;

			SendListener(EditText et,EditText et_,SharedPreferences sp,AppDialog dialog)
			{
				this.et=et;
				this.mail=et_;
				this.sp=sp;
				this.dialog = dialog;
				
			}
		}
		/**
		 * Missing preference keys give empty strings, so a first-time user sees blank fields
		 * rather than stale text.
		 */
		@Override
		protected void initDialog()
		{
			setTitle(R.string.feedback);
			View v = inflater.inflate(R.layout.feedback, null);
			setView(v);
			EditText et=v.findViewById(R.id.feedbackEditText);
			EditText et_=v.findViewById(R.id.feedbackEditText_);
			SharedPreferences sp=settingActivity.getSharedPreferences("feedback",Context.MODE_PRIVATE);
			et.setText(sp.getString("msg",""));
			et_.setText(sp.getString("mail",""));
			setCancelButton();
			setButton(DialogInterface.BUTTON_POSITIVE,this.settingActivity.getString(R.string.positive), new SendListener(et,et_,sp,this));
		}
		private final SettingActivity settingActivity = SettingActivity.this;

		FeedbackDialog(Context context)
		{
			super(context);
		}
	}

	/**
	 * Runs off the UI thread: it deletes the cache tree, then hands the dialog dismissal back to
	 * the UI thread, because views may only be touched there.
	 */
	class ClearCacheTask implements Runnable
	{
		class DismissRunnable implements Runnable
		{
			public void run()
			{
				// Closes the progress dialog and confirms completion with a short toast.
				this.dialog.dismissAppDialog();
				Toast.makeText(SettingActivity.ClearCacheTask.this.settingActivity, R.string.abc_action_mode_done, Toast.LENGTH_SHORT).show();
		    }

		    private final ProgressBarDialog dialog;

			DismissRunnable(ProgressBarDialog dialog)
			{
				this.dialog = dialog;
			}
		}

		private final ProgressBarDialog dialog;
		private final SettingActivity settingActivity = SettingActivity.this;

		ClearCacheTask(ProgressBarDialog dialog)
		{
			this.dialog = dialog;
		}

		public void run()
		{
			// Passing the cache directory itself removes its contents and then the directory too.
			deleteFile(getCacheDir());
			try
			{
				// Holds the progress dialog on screen for at least a second. An interrupt only
				// cuts the wait short and the dismissal is still posted.
				Thread.sleep(1000L);
			}
			catch (InterruptedException e)
			{
			}
			runOnUiThread(new DismissRunnable(this.dialog));
		}
	}
	/**
	 * Follows the same delete, wait and post-dismissal steps as ClearCacheTask, using its own
	 * dismiss runnable.
	 */
	class ClearCacheTask2 implements Runnable
	{
		class DismissRunnable2 implements Runnable
		{
			public void run()
			{
				this.dialog.dismissAppDialog();
				Toast.makeText(ClearCacheTask2.this.settingActivity, R.string.abc_action_mode_done, Toast.LENGTH_SHORT).show();
		    }

		    private final ProgressBarDialog dialog;

			DismissRunnable2(ProgressBarDialog dialog)
			{
				this.dialog = dialog;
			}
		}

		private final ProgressBarDialog dialog;
		private final SettingActivity settingActivity = SettingActivity.this;

		ClearCacheTask2(ProgressBarDialog dialog)
		{
			this.dialog = dialog;
		}

		public void run()
		{
			deleteFile(getCacheDir());
			try
			{
				Thread.sleep(1000L);
			}
			catch (InterruptedException e)
			{
			}
			runOnUiThread(new DismissRunnable2(this.dialog));
		}
	}
	/**
	 * Turns each outcome of a PListener operation into a toast: fixed strings for success and the
	 * unknown case, the supplied message p2 for failure. orderId does nothing.
	 */
	class ResultListener
	implements PListener
{
	 private final SettingActivity settingActivity = SettingActivity.this;
	
	@Override
	public void succeed()
	{
		 settingActivity.printToast(R.string.runlog);
		}
	@Override
	public void fail(int p1, String p2)
	{
		Toast.makeText(settingActivity,p2,Toast.LENGTH_SHORT).show();
		}

	@Override
	public void unknow()
	{
		settingActivity.printToast(R.string.line_);
		}

	@Override
	public void orderId(String p1)
	{
		}}
	/**
	 * Handles the update-check result. It reports that no version is available, or passes a
	 * well-formed JSON reply on to UpdateActivity.
	 */
	class UpdateListener extends UpdateManagerListener
	{
		@Override
		public void onNoUpdateAvailable()
		{
			settingActivity.printToast(R.string.noversion);
		}

		@Override
		public void onUpdateAvailable(String result)
		{
			try
			{
				// Validates the result before handing it on
				JSONObject jobj = new JSONObject(result);
				Intent intent = new Intent(settingActivity, UpdateActivity.class);
				// The unparsed string is passed on, and UpdateActivity parses it again to read its
				// "data" fields.
				intent.putExtra("result", result);
				settingActivity.startActivity(intent);
			}
			catch (JSONException e)
			{
				// A reply that isn't valid JSON only produces an "unknown" toast, and no screen
				// opens.
				settingActivity.printToast(R.string.unknown);
			}
		}

		private final SettingActivity settingActivity = SettingActivity.this;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference);
		addPreferencesFromResource(R.xml.settings);
		Toolbar tb=findViewById(R.id.preferenceToolbar1);
		// Opaque white title text (ARGB 0xffffffff) on the theme's primary colour.
		tb.setBackgroundColor(MainApplication.getApplicationTheme().PRIMARY);
		tb.setTitleTextColor(0xffffffff);
		tb.setTitle(getTitle());
		try
		{
			PackageInfo pkg = getPackageManager().getPackageInfo(getPackageName(), 0);

			Preference p = findPreference("update");
			// The version name fills the format string from R.string.version and becomes the
			// "update" entry's summary.
			p.setSummary(String.format(getString(R.string.version), pkg.versionName));
		}
		catch (PackageManager.NameNotFoundException nnfe)
		{
			// Looking up this app's own package should not fail, so the exception is reported as
			// an internal error through Rhino's Kit.codeBug.
			Kit.codeBug();
		}
	}

	/**
	 * Checks the key before passing the click to the superclass. Keys other than the three handled
	 * here only get the default behaviour.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		String key = preference.getKey();
		if (key.equals("clear"))
		{
			clear();
		}
		else if (key.equals("update"))
		{
			PgyUpdateManager.register(this, new UpdateListener());
		}
		else if (key.equals("feedback"))
		{
			new FeedbackDialog(this).show();
		} 
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	private void printToast(int id)
	{
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	private void clear()
	{
		// The dialog is created here on the UI thread and handed to the task, which uses it only
		// to dismiss it later.
		ProgressBarDialog progressBarDialog = ProgressBarDialog.show(this, "", getString(R.string.clearing), false);
		new Thread(new ClearCacheTask(progressBarDialog)).start();
	}

	/**
	 * Every activity started from this screen, UpdateActivity included, gets the forward slide
	 * animation.
	 */
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		overridePendingTransition(R.anim.next_in, R.anim.next_out);
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that still has entries. For
	 * cache/a/b.txt it deletes b.txt, then a, then cache. Results of delete are ignored.
	 */
	public void deleteFile(File file)
	{
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; ++i)
			{
				deleteFile(files[i]);
			}
		}
		file.delete();
	}
	/**
	 * Pairs closing this screen with the backward slide animation.
	 */
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}
}
