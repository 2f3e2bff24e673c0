/*
 * Tests a JavaScript regular expression. The pattern, the sample text and a flag string built from
 * three checkboxes are put into a fresh Rhino scope. The bundled script javascript/regexp.js then
 * runs, and its result is shown as text in a dialog. Each click builds a new context and scope, so
 * no state carries over between runs.
 */
package com.melrorel.modpe.jside.ui;

import adrt.ADRTLogCatReader;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.CommandDialog;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class RegExpDebugActivity extends AppActivity implements View.OnClickListener{
	
	EditText regexp;
	EditText text;
	CheckBox full;
	CheckBox noBigCase;
	CheckBox doubleLine;

	@Override
	protected void onCreate(){
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate();
		
		setContentView(R.layout.regexp_debug);
		
		regexp=(EditText)findViewById(R.id.regexp_debugEditText1);
		text=(EditText)findViewById(R.id.regexp_debugEditText2);
		
		full=(CheckBox)findViewById(R.id.regexp_debugCheckBox1);
		noBigCase=(CheckBox)findViewById(R.id.regexp_debugCheckBox2);
		doubleLine=(CheckBox)findViewById(R.id.regexp_debugCheckBox3);
		
		findViewById(R.id.regexp_debugButton).setOnClickListener(this);
	}



	@Override
	public void onClick(View view){
		// Context.enter binds a Rhino context to this thread and must be paired with the
		// Context.exit below.
		Context jsContext =Context.enter();
		// Level -1 makes Rhino interpret the script instead of generating JVM bytecode, which
		// Android cannot load.
		jsContext.setOptimizationLevel(-1);
		ScriptableObject jsScope =jsContext.initStandardObjects();

		// The script reads the globals reg, text and tag.
		ScriptableObject.putProperty(jsScope,"reg",regexp.getText().toString());
		ScriptableObject.putProperty(jsScope,"text",text.getText().toString());
		
		StringBuilder tag=new StringBuilder();
		
		// The flags are appended in the order g, i, m; checking the first and third boxes gives
		// "gm".
		if(full.isChecked()){
			tag.append("g");
		}
		
		if(noBigCase.isChecked()){
			tag.append("i");
		}
		
		if(doubleLine.isChecked()){
			tag.append("m");
		}
		
		ScriptableObject.putProperty(jsScope,"tag",tag.toString());

		// The script's final value is turned into the string the dialog shows.
		String res=jsContext.evaluateString(jsScope,MainApplication.readAssetsFile("javascript/regexp.js"),"RegExp.js",1,null).toString();
		Context.exit();
		
		CommandDialog dialog=new CommandDialog(this);
		dialog.setMessage(res);
		dialog.setCancelButton();
		dialog.show();
	}
	
}
