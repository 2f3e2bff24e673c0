/*
 * Lets the user name a new file and returns it to the caller. onCreate passes the "end" extra to
 * the view manager, create asks before replacing an existing file, postCreate makes the empty
 * file, and finish always sends result and data back.
 */
package com.melrorel.modpe.jside.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.CommandDialog;
import com.melrorel.modpe.jside.ui.vm.CreateFileActivityViewManager;

import java.io.File;
import java.io.IOException;

public class CreateFileActivity extends AppActivity
{
	/**
	 * RESULT_FAIL equals 0, the same as Activity.RESULT_CANCELED, and is what result holds until
	 * postCreate succeeds.
	 */
	final public static int RESULT_FAIL = 0;
	final public static int RESULT_OK = 1;

	final public static String END = "end";
	
	int result;
	Intent data;

	public void create(final File file)
	{
		if (file.exists())
		{
			CommandDialog dialog = new CommandDialog(this);
			dialog.setTitle(R.string.file_exists);
			dialog.setMessage(getString(R.string.warn_file_exists));
			dialog.setCancelButton();
			// Only the positive button goes on; cancelling leaves the activity open with no file
			// made.
			dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface p1, int p2)
					{
						postCreate(file);
					}
				});
			dialog.show();
		}
		else
		{
			postCreate(file);
		}
	}

	private void postCreate(File file)
	{
		try
		{
			// Deleting first makes createNewFile produce an empty file even when one existed,
			// since it does nothing for an existing file.
			file.delete();
			file.createNewFile();
			
			
		}
		catch (IOException e)
		{
			// On failure result stays unchanged and the activity stays open.
			printToast(R.string.dofail);
			return;
		}
		
		result = RESULT_OK;
		
		data.setData(Uri.fromFile(file));
		finish();
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();
		
		data = new Intent();
		
		CreateFileActivityViewManager manager = (CreateFileActivityViewManager) viewManager;
		manager.setEnd(getIntent().getStringExtra(END));
		
	}

	@Override
	protected CreateFileActivityViewManager newViewManager()
	{
		return new CreateFileActivityViewManager(this);
	}

	@Override
	public void finish()
	{
		setResult(result, data);
		super.finish();
	}


}
