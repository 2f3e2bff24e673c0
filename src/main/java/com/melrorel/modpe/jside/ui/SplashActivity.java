/*
 * Shows a splash screen with a randomly picked line of text over the theme's icon colour, then
 * replaces itself with MainActivity. The switch happens either 5 seconds after each onResume
 * through the Handler, or as soon as a touch is lifted. onPause removes the pending callback, so a
 * backgrounded splash does not launch anything. The back key is ignored so the splash cannot be
 * left early.
 */
package com.melrorel.modpe.jside.ui;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorel.modpe.jside.R;

public class SplashActivity extends Activity implements Runnable{

    
    Handler mHandler;
    String[] arr;
    TextView tv;
    
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		arr=getResources().getStringArray(R.array.random_text);
		tv=findViewById(R.id.splashTextView);
		getWindow().setBackgroundDrawable(new ColorDrawable(MainApplication.getApplicationTheme().ICON));
	}
	protected void onStart(){
		super.onStart();
		// The current time in milliseconds modulo the array length picks the line. With 4 entries
		// and a time ending in 1003, 1003 % 4 = 3 selects the last entry.
		tv.setText(arr[(int)(System.currentTimeMillis()%arr.length)]);
	}
	public void run()
	{
		try
		{
			Intent intent = new Intent(this, MainActivity.class);
			// NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task with an empty
			// back stack, so back never returns to the splash.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.next_in, R.anim.next_out);
		}
		catch (Error e)
		{
			// Only Errors are caught here. Their text is shown as a long toast posted to the UI
			// thread.
			runOnUiThread(new ShowErrorRunnable(e));
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Each resume posts a new 5000 ms delay. Together with the removal in onPause, at most one
        // pending launch is active.
        mHandler.postDelayed(this,5000);
    }
    public boolean onTouchEvent(MotionEvent me){
    	// Lifting a finger launches at once. Finishing then pauses the activity, and that removes
    	// the still-pending delayed post.
    	if(me.getAction()==MotionEvent.ACTION_UP)run();
    	return super.onTouchEvent(me);
    }
	public void onBackPressed()
	{}

	class ShowErrorRunnable implements Runnable
	{
		public void run()
		{
			Toast.makeText(splashActivity, this.error.toString(), Toast.LENGTH_LONG).show();
		}

		private final Error error;
		private final SplashActivity splashActivity = SplashActivity.this;
		
		ShowErrorRunnable(Error error)
		{
			this.error = error;
		}
	}
}
