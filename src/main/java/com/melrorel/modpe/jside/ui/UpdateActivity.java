/*
 * Presents an available update from the JSON reply that SettingActivity passes in the "result"
 * extra. A dialog titled with the new version name shows the release note. Cancel finishes the
 * activity. Download removes any earlier JsIDE.apk in the external files directory and queues
 * downloadURL with DownloadManager. It then stores the download id and that path in the "download"
 * preferences, shows a toast and finishes. Any missing or malformed JSON field also just finishes.
 */
package com.melrorel.modpe.jside.ui;

import adrt.ADRTLogCatReader;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.CommandDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends AppActivity
{
	class CancelListener
		implements DialogInterface.OnClickListener
	{
	    public void onClick(DialogInterface dialogInterface, int i)
	    {
	    	this.updateActivity.finish();
	    }

	    private final UpdateActivity updateActivity = UpdateActivity.this;
	}

	class DownloadListener
		implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialogInterface, int i)
		{
			this.dialog.dismissAppDialog();
			try
			{
				// Clears an old file at the path that is recorded in the preferences below.
				File file = new File(updateActivity.getExternalFilesDir(""), "JsIDE.apk");
				if (file.exists()) {
					file.delete();
				}
				String url = this.json.getString("downloadURL");
				DownloadManager downloadManager = (DownloadManager)this.updateActivity.getSystemService(DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				long id = downloadManager.enqueue(request);
	
				// The id and path are committed to preferences so they outlive this activity,
				// which finishes right after.
				SharedPreferences sp = this.updateActivity.getSharedPreferences("download", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
	
				editor.putLong("id", id);
				editor.putString("path", file.getPath());
				editor.commit();
				updateActivity.printToast(R.string.downloading);
				this.updateActivity.finish();
			}
			catch (JSONException e)
			{
				this.updateActivity.finish();
			}
		}
	
		private final CommandDialog dialog;
		private final JSONObject json;
		
		DownloadListener(CommandDialog dialog, JSONObject json)
		{
			this.dialog=dialog;
			this.json = json;
		}

		private final UpdateActivity updateActivity=UpdateActivity.this;
	}

	protected void onCreate()
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate();
		try
		{
			// Every field used below lives in the nested "data" object, not at the top level of
			// the reply.
			JSONObject json = new JSONObject(getIntent().getStringExtra("result"));
	
			JSONObject data = json.getJSONObject("data");
	
			CommandDialog dialog = new CommandDialog(this);
			dialog.setTitle(getString(R.string.update_to) + data.getString("versionName"));
			dialog.setMessage(data.getString("releaseNote"));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new CancelListener());
			// The listener gets the dialog so it can close it, and the data object so it can read
			// downloadURL.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.download), new DownloadListener(dialog, data));
			dialog.show();
		}
		catch (JSONException e)
		{
			// A reply missing "data", "versionName" or "releaseNote", or one that fails to parse,
			// closes the screen without showing a dialog.
			finish();
		}
	}

}
