/*
 * Shows a menu of lookup categories, and for the chosen category loads a bundled XML asset into a
 * list dialog whose rows can be copied to the clipboard. start() fills the first dialog from a
 * string array whose entries have the form "id@label". FuncClickListener maps that numeric id to
 * an asset name and calls showDialog, which turns item elements into Data records and runs any
 * source element through a Rhino scope. That scope goes to DataAdapter, which calls a script
 * function named onView for each row it binds, so the XML can restyle rows. Id 200 runs a bundled
 * JavaScript file instead of opening a list.
 */
package com.melrorel.modpe.jside.util;

import android.text.ClipboardManager;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.AppActivity;
import com.melrorel.modpe.jside.ui.dialog.ListItemDialog;
import com.melrorel.modpe.jside.view.CommandAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Kit;
import org.mozilla.javascript.ScriptableObject;
import org.xmlpull.v1.XmlPullParser;

public class ModPESearch {
	public static void start(AppActivity ctx) {
		ListItemDialog dialog = new ListItemDialog(ctx);
		dialog.setTitle(R.string.modpe_search);
		// Each array entry must contain "@": the part before it becomes the item id and the part
		// after it the label, so "3@Entity" would give id 3 shown as "Entity".
		dialog.setAdapter(new SearchFuncAdapter(ctx, Arrays.asList(ctx.getResources().getStringArray(R.array.search_func)), android.R.layout.simple_list_item_1));
		dialog.setListener(new FuncClickListener(ctx));
		dialog.setResText(R.string.positive);
		dialog.show();
	}
	/**
	 * Parses assets/modpe/<searchFile>.xml in one pass. A missing asset, a parse error or a script
	 * error all end in the generic "unknown" toast, and no dialog is shown.
	 */
	public static void showDialog(AppActivity ctx, String title, String searchFile) {
		try {
			XmlPullParser pull = Xml.newPullParser();
			// For example, searchFile "color" opens "modpe/color.xml".
			InputStream in = ctx.getAssets().open("modpe/" + searchFile + ".xml");
			pull.setInput(in, "utf-8");
			int type = pull.getEventType();
			List<Data> mList = new ArrayList<Data>();
			Context rhino = Context.enter();
			// Optimization level -1 makes Rhino interpret scripts instead of compiling them to JVM
			// bytecode.
			rhino.setOptimizationLevel(-1);
			ScriptableObject scope = rhino.initStandardObjects();
			while(type != XmlPullParser.END_DOCUMENT) {
				switch(type) {
					case XmlPullParser.START_TAG:
						String name = pull.getName();
						// The text of a source element is evaluated in the shared scope, so
						// functions it defines, such as onView, are visible to DataAdapter later.
						// A later definition with the same name replaces an earlier one.
						if(SCRIPT.equals(name)) {
							rhino.evaluateString(scope,pull.nextText(),"Search",1,null);
						} else if(ITEM.equals(name)) {
							Data data = new Data();
							// Missing attributes are stored as null. arg1 is the row text, desc is
							// the optional subtitle, and arg2 is the value copied when the row is
							// tapped.
							data.arg1 = pull.getAttributeValue(null, "arg1");
							data.arg2 = pull.getAttributeValue(null, "arg2");
							data.arg3 = pull.getAttributeValue(null, "arg3");
							data.desc = pull.getAttributeValue(null, "desc");
							mList.add(data);
						}
						break;
				}
				type = pull.next();
			}
			in.close();
			Context.exit();
			showDialog(ctx, title, mList, scope);
		} catch(Exception e) {
			ctx.printToast(R.string.unknown);
		}
	}
	/**
	 * The same list object backs both the adapter and the copy listener, so a click position
	 * indexes the Data shown in that row.
	 */
	private static void showDialog(AppActivity ctx, String title, List datas, ScriptableObject scope) {
		ListItemDialog dialog = new ListItemDialog(ctx);
		dialog.setTitle(title);
		dialog.setAdapter(new DataAdapter(ctx, datas, R.layout.search, scope));
		dialog.setListener(new DataCopyListener(ctx, datas));
		dialog.setResText(R.string.positive);
		dialog.show();
	}
	/**
	 * Runs assets/javascript/<filename>.js in a fresh scope that exposes the activity to the
	 * script as the constant "ctx". An IOException goes to Kit.codeBug, which throws.
	 */
	private static void runScript(AppActivity ctx, String filename) {
		Context rhino = Context.enter();
		rhino.setOptimizationLevel(-1);
		ScriptableObject scope = rhino.initStandardObjects();
		ScriptableObject.putConstProperty(scope, "ctx", ctx);
		try {
			Reader reader = new InputStreamReader(ctx.getAssets().open("javascript/" + filename + ".js"));
			rhino.evaluateReader(scope, reader, filename, 1, null);
			reader.close();
		} catch (IOException ioe) {
			Kit.codeBug(ioe.toString());
		}
		Context.exit();
	}
	private static final String SCRIPT = "source";
	private static final String ITEM = "item";
	public static class Data {
		public String desc;
		public String arg1;
		public String arg2;
		public String arg3;
	}
	static class SearchFuncAdapter extends CommandAdapter<String> {

		@Override
		public long getItemId(int pos) {
			// Parses the text before the first "@" as a base-10 id. An entry without a numeric
			// prefix throws NumberFormatException.
			return Long.parseLong(getItem(pos).split("@", 2)[0], 10);
		}

		@Override
		protected void convert(ViewHolder holder, String item) {
			// With limit 2, only the first "@" splits the entry, so a label may itself contain
			// "@".
			holder.setText(android.R.id.text1, item.split("@", 2)[1]);
		}

		SearchFuncAdapter(android.content.Context ctx, List l, int resid) {
			super(ctx, l, resid);
		}
	}
	private static class FuncClickListener implements AdapterView.OnItemClickListener {
		private final AppActivity ctx;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// The dialog title is the label part of the clicked entry, and the id from getItemId
			// selects the asset. Ids without a case do nothing.
			String name = ((String) parent.getItemAtPosition(pos)).split("@", 2)[1];
			switch ((int) id) {
				case 0:
					showDialog(ctx, name, "color");
					break;
				case 1:
					showDialog(ctx, name, "category");
					break;
				case 2:
					showDialog(ctx, name, "particle");
					break;
				case 3:
					showDialog(ctx, name, "entity_type");
					break;
				case 4:
					showDialog(ctx, name, "renderer");
					break;
				case 5:
					showDialog(ctx, name, "armor");
					break;
				case 6:
					showDialog(ctx, name, "effect");
					break;
				case 7:
					showDialog(ctx, name, "dimension");
					break;
				case 8:
					showDialog(ctx, name, "face");
					break;
				case 9:
					showDialog(ctx, name, "animation");
					break;
				case 10:
					showDialog(ctx, name, "enchantment");
					break;
				case 11:
					showDialog(ctx, name, "enchant");
					break;
				case 200:
					runScript(ctx, "java_class");
					break;
			}
		}
		FuncClickListener(AppActivity ctx) {
			this.ctx = ctx;
		}
	}
	private static class DataCopyListener implements AdapterView.OnItemClickListener {
		private final AppActivity ctx;
		private final List datas;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			ClipboardManager cm = (ClipboardManager) ctx.getSystemService(AppActivity.CLIPBOARD_SERVICE);
			// Copies only the arg2 of the tapped row, taken from the same list the adapter shows.
			cm.setText(((Data) datas.get(pos)).arg2);
			ctx.printToast(R.string.copied);
		}
		DataCopyListener(AppActivity ctx, List datas) {
			this.ctx = ctx;
			this.datas = datas;
		}
	}
	static class DataAdapter extends CommandAdapter<Data> {
		private final ScriptableObject scope;

		@Override
		protected void convert(ViewHolder holder, Data data) {
			holder.setText(R.id.searchTextView1, data.arg1);
			holder.setText(R.id.searchTextView2, data.desc);
			// Hides the subtitle view when desc is missing or empty.
			holder.setVisible(R.id.searchTextView2, data.desc != null && !"".equals(data.desc));
			// The context entered during parsing has already been exited, so each bound row enters
			// one to call onView and exits afterwards.
			Context rhino = Context.enter();
			Object onView = scope.get("onView");
			// onView receives the row holder and its Data, so a script can change the row after
			// the default text is set. With no function named onView, the row keeps the values set
			// above.
			if (onView instanceof Function) {
				((Function) onView).call(rhino, scope, scope, new Object[] {holder, data});
			}
			Context.exit();
		}
		DataAdapter(android.content.Context ctx, List list, int resId, ScriptableObject scope) {
			super(ctx, list, resId);
			this.scope = scope;
		}
	}
}
