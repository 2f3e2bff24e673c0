/*
 * Copies a finished DownloadManager download to a saved path and opens the package installer on
 * it. Only the download whose id is stored under "id" in the "download" preferences is handled,
 * and its target path is read from "path" in those preferences. The file is copied through the
 * download's file descriptor, then an ACTION_INSTALL_PACKAGE intent is started with a file URI.
 */
package com.melrorel.modpe.jside.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context ctx, Intent p2)
	{
		long id = p2.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// Broadcasts without a download id are ignored.
		if (id == -1)
		{
			return;
		}
		SharedPreferences sp = ctx.getSharedPreferences("download", Context.MODE_PRIVATE);
		long saveId = sp.getLong("id", -1);
		if (saveId != id)
		{
			return;
		}

		DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		String path = sp.getString("path", null);

		try
		{
			ParcelFileDescriptor descriptor = manager.openDownloadedFile(id);
			InputStream is = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
			OutputStream os = new FileOutputStream(new File(path));
			// Copies in 1 KB chunks until read returns -1, then closes both streams.
			byte[] bs= new byte[1024];
			
			while (true) {
				int len = is.read(bs);
				if (len == -1) {
					is.close();
					os.close();
					break;
				}
				os.write(bs, 0, len);
			}
		}
		catch (IOException e)
		{
			// The download failed or its file is gone: there is nothing to install.
			return;
		}
		
		Intent installtion = new Intent(Intent.ACTION_INSTALL_PACKAGE);
		installtion.setData(Uri.parse("file://" + path));
		// A new task is needed because a receiver has no activity to start from.
		installtion.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(installtion);
	}

}
