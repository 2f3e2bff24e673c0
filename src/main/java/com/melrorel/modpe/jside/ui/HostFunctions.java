package com.melrorel.modpe.jside.ui;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSFunction;

/**
 * The global object of a run. Its JSFunction methods become global functions of the script.
 */
public class HostFunctions extends ScriptableObject
{
	@Override
	public String getClassName()
	{
		return "global";
	}

	@JSFunction
	public static void print(String text)
	{
		RunJavascriptActivity.instance.print(text);
	}
}
