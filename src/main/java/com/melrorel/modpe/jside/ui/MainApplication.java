/*
 * Keeps a static reference to the running application so that static helpers can reach its assets
 * and resources, and provides fixed ARGB theme colours and SDK checks. readFile and readAssetsFile
 * both go through readStream, which buffers the whole stream and decodes it as UTF-8.
 */
package com.melrorel.modpe.jside.ui;

import android.app.Application;
import android.os.Build;

import com.melrorel.modpe.jside.util.NativeMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the app's colours and the shared file and resource helpers the screens call statically.
 */
public class MainApplication extends Application
{
	/**
	 * Set in onCreate. readAssetsFile and getStringArray dereference it, so they work only after
	 * the application has been created.
	 */
	private static MainApplication instance;
	private static final Theme THEME = new Theme();

	public static class Theme
	{
		public final int PRIMARY = 0xFF3F51B5;
		public final int ICON = 0xFFF5F5F5;
		public final int TEXT = 0xFFFFFFFF;
		public final int PRIMARY_TEXT = 0xFF212121;
		public final int SECONDARY_TEXT = 0xFF9E9E9E;
		public final int ACCENT = 0xFFFF4081;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		NativeMethod.initApplication(this);
	}

	public static Theme getApplicationTheme()
	{
		return THEME;
	}

	public static int getSDKVersionCode()
	{
		return Build.VERSION.SDK_INT;
	}

	public static boolean isAndroid11()
	{
		return getSDKVersionCode() >= 11;
	}

	public static boolean isAndroid21()
	{
		return getSDKVersionCode() >= 21;
	}

	public static String readFile(File file) throws IOException
	{
		return readStream(new FileInputStream(file));
	}

	public static String readStream(InputStream stream) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			byte[] buf = new byte[4096];
			for (int len; (len = stream.read(buf)) != -1;)
				out.write(buf, 0, len);
		}
		finally
		{
			// The stream is closed even when a read throws, so callers never close it themselves.
			stream.close();
		}
		// Decoding only after every byte is collected keeps a multi-byte character that is split
		// across two 4096-byte chunks intact.
		return out.toString("UTF-8");
	}

	public static String readAssetsFile(String name)
	{
		try
		{
			return readStream(instance.getAssets().open(name));
		}
		catch (IOException e)
		{
			// A missing or unreadable asset surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	public static String[] getStringArray(int id)
	{
		return instance.getResources().getStringArray(id);
	}
}
