/*
 * Builds a mod package from a user-chosen base .zip and a .js script. Both pickers and the
 * output-file screen are started with request code 1, so onActivityResult tells the results apart
 * by file extension. A .zip path goes to the image field and a .js path to the script field. Any
 * other path is taken as the output file and starts PkgTask. PkgTask copies every entry of the zip
 * into that output file and then appends the script as script/ScriptApplication.js. While the task
 * field is non-null, the back key and the create button do nothing.
 */
package com.melrorel.modpe.jside.ui;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.melrorel.modpe.jside.R;
import com.dd.CircularProgressButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ModpkgCreateActivity extends AppActivity{
	
	TextView image;
	TextView script;
	CircularProgressButton btn;
	
	/**
	 * Set when packaging starts and cleared in onPostExecute.
	 */
	PkgTask task;

	@Override
	protected void onCreate() {
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate();
		
		setContentView(R.layout.modpkg_create);
		
		image =(TextView)findViewById(R.id.modpkg_createButton1);
		script =(TextView)findViewById(R.id.modpkg_createButton2);
		btn =(CircularProgressButton)findViewById(R.id.modpkgCircularProgressButton);
		
		ChooseFileListener chooseListener =new ChooseFileListener();
		
		image.setOnClickListener(chooseListener);
		script.setOnClickListener(chooseListener);
		btn.setOnClickListener(new CreateListener());
		
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		super.onActivityResult(requestCode,resultCode,intent);
		
		// This assumes a non-cancelled result carries a data Uri. For example, "/sdcard/a.ZIP" is
		// lowercased, matches ".zip", and fills the image field.
		if(resultCode!=RESULT_CANCELED){
			String path =intent.getData().getPath();
			
			if(path.toLowerCase().endsWith(".zip")){
				image.setText(path);
				// Resetting the button to 0 clears a success or error state left over from an
				// earlier run.
				btn.setProgress(0);
				
			}else if(path.toLowerCase().endsWith(".js")){
				script.setText(path);
				btn.setProgress(0);
				
			}else{
				task =new PkgTask();
				// The argument order must match doInBackground, which reads files[0] as the zip,
				// files[1] as the script and files[2] as the output.
				task.execute(new File(image.getText().toString()),new File(script.getText().toString()),new File(path));
			}
		}else if(requestCode==1){
			btn.setProgress(0);
		}
		
	}
	
	@Override
	public void onBackPressed(){
		if(task==null){
			super.onBackPressed();
		}
	}
	
	class ChooseFileListener implements View.OnClickListener{

		@Override
		public void onClick(View v){
			Intent intent =new Intent(ModpkgCreateActivity.this,ChooseFileActivity.class);
			
			if(v.getId()==R.id.modpkg_createButton1){
				// The "ends" extra lists the extensions the chooser should offer.
				intent.putExtra("ends",new String[]{"zip"});
				
			}else{
				intent.putExtra("ends",new String[]{"js"});
			}
			
			startActivityForResult(intent,1);
		}
		
	}
	
	class CreateListener implements View.OnClickListener{

		@Override
		public void onClick(View v){
			if(task==null){
				btn.setProgress(0);
				
				// Either field still showing the R.string.nil text puts the button into the -1
				// error state, and that state blocks the output-file step below.
				checkView(image);
				checkView(script);
				
				if(btn.getProgress()!=-1){
					Intent intent =new Intent(ModpkgCreateActivity.this,CreateFileActivity.class);
					intent.putExtra(CreateFileActivity.END,"modpkg");
					startActivityForResult(intent,1);
				}
			}
		}
		
		private void checkView(TextView tv){
			if(tv.getText().toString().equals(getString(R.string.nil))){
				btn.setProgress(-1);
			}
		}
		
	}
	
	private class PkgTask extends AsyncTask<File,Integer,Boolean>{
		
		/**
		 * max is the total step count from the first progress message, and current counts the
		 * entries copied so far.
		 */
		int max;
		int current;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
			image.setEnabled(false);
			script.setEnabled(false);
			// The button spins with no fixed progress until the entry count is known.
			btn.setIndeterminateProgressMode(true);
			btn.setProgress(1);
		}

		@Override
		protected Boolean doInBackground(File[] files){
			File scriptFile,modpkgFile;
			
			scriptFile =files[1];
			modpkgFile =files[2];
			
			try{
				// Waits one second before any file work; an interrupt only ends the wait early.
				Thread.sleep(1000);
			}catch(InterruptedException e){
				
			}
			
			try{
				// An existing output file is replaced by a new, empty file.
				if(modpkgFile.exists()){
					modpkgFile.delete();
				}
				
				modpkgFile.createNewFile();
				
				ZipFile zipFile =new ZipFile(files[0]);

				Enumeration<? extends ZipEntry> entries =zipFile.entries();

				// The count starts at 2 and adds one per entry. A zip with 8 entries gives 10, so
				// copying reaches at most 80 and onPostExecute sets 100.
				int total =2;

				// the base package must not already contain scripts
				while(entries.hasMoreElements()){
					total++;
					ZipEntry e =entries.nextElement();
					// The check is case-insensitive, so "Script/x.js" also rejects the package and
					// removes the output.
					if(e.getName().toLowerCase().startsWith("script/")){
						zipFile.close();
						modpkgFile.delete();
						return false;
					}
				}
				
				// A first value of 1 marks the message that carries the total. Per-entry messages
				// send 2 instead.
				publishProgress(new Integer(1),new Integer(total));
				
				// The first enumeration was used up by the check, so a fresh one is needed for
				// copying.
				entries =zipFile.entries();
				ZipOutputStream zos =new ZipOutputStream(new FileOutputStream(modpkgFile));
				byte[] buf =new byte[4096];
				int read =0;
				
				while(entries.hasMoreElements()){
					ZipEntry e =entries.nextElement();
					// The entry is compressed anew, so its old compressed size doesn't hold.
					e.setCompressedSize(-1);
					zos.putNextEntry(e);
					
					InputStream is =zipFile.getInputStream(e);
					
					while((read=is.read(buf))!=-1){
						zos.write(buf,0,read);
					}
					
					is.close();
					zos.closeEntry();
					publishProgress(new Integer(2));
				}
				
				// The script is always written last, under a fixed name.
				zos.putNextEntry(new ZipEntry("script/ScriptApplication.js"));
				
				InputStream is =new FileInputStream(scriptFile);
				while((read=is.read(buf))!=-1){
					zos.write(buf,0,read);
				}
				
				is.close();
				zos.closeEntry();
				zos.close();
				zipFile.close();
				
				return true;
				
			}catch(IOException e){
				// On any I/O failure the partial output is deleted and the button shows the error
				// state.
				modpkgFile.delete();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer[] values){
			super.onProgressUpdate(values);
			
			if(values[0]==1){
				max =values[1];
				btn.setIndeterminateProgressMode(false);
				
			}else{
				current++;
				
				// Integer division is used: 3 entries of 10 gives 30. The result is clamped so it
				// stays between 1 and 100.
				int progress =current*100/max;
				
				if(progress<1){
					progress=1;
				}
				
				if(progress>100){
					progress=100;
				}

				btn.setProgress(progress);
			}
		}

		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			
			if(result){
				btn.setProgress(100);
			}else{
				btn.setProgress(-1);
			}
			
			image.setEnabled(true);
			script.setEnabled(true);
			// Clearing task lets the back key and the create button work again.
			task=null;
		}
		
		
	}
	
}
