/*
 * Handles push broadcasts by their "action" code. Code 10001 carries a JSON payload whose "type"
 * picks a screen to open: 1 opens a message by id, and 2 opens an address. Code 10002 hands the
 * push client id to the feedback SDK. All other codes are ignored.
 */
package com.melrorel.modpe.jside.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.melrorel.modpe.jside.R;
import com.pgyersdk.feedback.PgyFeedback;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context,Intent intent){
		Bundle bundle =intent.getExtras();
		// This assumes the broadcast has extras; a missing "action" reads as 0 and falls to
		// default.
		switch(bundle.getInt("action")){
			// push message payload
			case 10001:
				byte[] payload =bundle.getByteArray("payload");
				if(payload!=null){
					try{
						// The bytes are decoded with the platform's default charset.
						String data =new String(payload);
						JSONObject json =new JSONObject(data);
						Intent target = null;
						// Types other than 1 and 2 leave target null, so nothing is opened.
						switch(json.getInt("type")){
							case 1:
								target=new Intent(context,AlgorithmMessageActivity.class);
								target.putExtra(AlgorithmMessageActivity.KEY_ID,json.getString("id"));
								break;
							case 2:
								Uri address =Uri.parse(json.getString("address"));
								String scheme =address.getScheme();
								boolean web ="http".equalsIgnoreCase(scheme)||"https".equalsIgnoreCase(scheme);
								// Only http and https addresses open in WebActivity, and only when
								// the "other_browser" preference is true, which is the default.
								// Any other case goes to the system ACTION_VIEW.
								if(web&&PreferenceManager.getDefaultSharedPreferences(context).getBoolean("other_browser",true)){
									target=new Intent(context,WebActivity.class);
								}else{
									target=new Intent(Intent.ACTION_VIEW);
								}
								target.setData(address);
								break;
						}
						if(target!=null){
							// This flag is required when starting an activity from a receiver's
							// non-activity context.
							target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try{
								context.startActivity(target);
							}catch(ActivityNotFoundException e){
								// A toast is shown when no app can handle the address.
								Toast.makeText(context,R.string.unknown,Toast.LENGTH_SHORT).show();
							}
						}
					}catch(JSONException e){}
				}
				break;
			// push client id
			case 10002:
				PgyFeedback.getInstance().setMoreParam("Push CID",bundle.getString("clientid"));
				break;
			default:
				break;
		}
	}
}
