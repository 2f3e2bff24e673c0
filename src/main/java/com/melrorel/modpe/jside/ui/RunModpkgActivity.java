/*
 * Runs a script taken from the zip package at the path in the intent data. initJsEnv opens the
 * zip, exposes it as java_mp to NativeCode2.js, removes it again, and sets the "name" extra to the
 * file name. run calls initJsEnv before getCode, so mPkg is open by then.
 */
package com.melrorel.modpe.jside.ui;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class RunModpkgActivity extends RunCodeActivity
{	
	ZipFile mPkg;
	
	@Override
	protected void initJsEnv()
	{
		super.initJsEnv();

		String modpkgPath = getIntent().getData().getPath();
		try
		{
			mPkg = new ZipFile(modpkgPath);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Unable to load this Modpkg: " + modpkgPath);
		}
		ScriptableObject.putProperty(scope, "java_mp", Context.javaToJS(mPkg, scope));
		mContext.evaluateString(scope, MainApplication.readAssetsFile("running/NativeCode2.js"), "NativeCode2.java", 1, null);
		scope.delete("java_mp");
		getIntent().putExtra("name", new File(modpkgPath).getName());
	}
	
	@Override
	protected String getCode()
	{
		String script = "";
		for(Enumeration<? extends ZipEntry> e = mPkg.entries();e.hasMoreElements();)
		{
			ZipEntry ze = e.nextElement();
			// The entry must sit directly under script/: "script/main.js" matches, but
			// "script/lib/a.js" does not. The first readable match is used, and "" is returned if
			// none is readable.
			if(!ze.getName().matches("script\\/[^\\/]+"))
				continue;
			try
			{
				script = MainApplication.readStream(mPkg.getInputStream(ze));
			}
			catch(IOException ioe)
			{
				continue;
			}
			break;
		}
		return script;
	}
}
