/*
 * Shows the main menu without a toolbar. Its buttons open the main screen, the settings or a
 * bundled about page. The back key and the exit button both lead to a confirmation dialog, and
 * only the dialog's positive button leaves the activity.
 */
package com.melrorel.modpe.jside.ui;

import adrt.ADRTLogCatReader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.CommandDialog;

public class NewMainMenuActivity extends AppActivity{

	@Override
	protected void onCreate(){
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate();
		
		setContentView(R.layout.new_main_menu);
		getToolbar().setVisibility(View.GONE);
	}
	
	public void start(View v){
		startActivity(new Intent(this,MainActivity.class));
	}
	
	public void set(View v){
		startActivity(new Intent(this,SettingActivity.class));
	}
	
	public void exit(View v){
		onExit();
	}
	
	public void about(View v){
		Intent intent =new Intent(this,WebActivity.class);
		// Loads the about page from the app's assets through WebActivity.
		intent.setData(Uri.parse("file:///android_asset/about.html"));
		startActivity(intent);
	}
	
	public void onExit(){
		CommandDialog dialog =new CommandDialog(this);
		dialog.setMessage(getString(R.string.exitdialogmsg));
		dialog.setCancelButton();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.runlog),new ExitConfirmListener());
		dialog.show();
	}
	
	@Override
	public void onBackPressed(){
		onExit();
	}
	
	class ExitConfirmListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which){
			// This calls the superclass directly because this class's own onBackPressed reopens
			// the exit dialog.
			NewMainMenuActivity.super.onBackPressed();
		}
		
	}
}
