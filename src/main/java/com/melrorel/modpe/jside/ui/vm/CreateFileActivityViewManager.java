/*
 * Lets the user browse folders, starting at external storage, and name a new file to create in the
 * folder currently shown. `file` holds that folder. Each folder click replaces it and calls
 * updateListView, which rebuilds `files` and the adapter. The create button adds the `end`
 * extension to the typed name and passes `new File(file, name)` to the hosting CreateFileActivity,
 * so setEnd must be called before that click.
 */
package com.melrorel.modpe.jside.ui.vm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.CreateFileActivity;
import com.melrorel.modpe.jside.util.ActivityViewManager;
import com.melrorel.modpe.jside.util.FileComparator;
import com.melrorel.modpe.jside.util.ViewHolder;
import com.melrorel.modpe.jside.view.CommandAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreateFileActivityViewManager extends ActivityViewManager {
	
	private TextView textview;
	private TextInputLayout edittext;
	private ListView listview;
	
	private File file;
	private List<File> files;
	private String end;
	/**
	 * Read from the "other_hide" preference with a default of true; when true, FolderFilter also
	 * accepts folders whose names start with a dot.
	 */
	private boolean showHidden;
	
	public CreateFileActivityViewManager(Context cx) {
		super(cx, R.layout.createfile);
		textview = findViewById(R.id.createfileTextView1);
		edittext = findViewById(R.id.cftil);
		listview = findViewById(R.id.createfileListView1);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		showHidden = sp.getBoolean("other_hide", true);
		
	}

	public void setEnd(String end) {
		this.end = end;
		
	}

	@Override
	public void onCreate() {
		file = Environment.getExternalStorageDirectory();
		findViewById(R.id.createfileButton1).setOnClickListener(new CreateClickListener());
		edittext.getEditText().setFilters(new InputFilter[]{new NameInputFilter()});
		this.listview.setOnItemClickListener(new ItemClickListener());
		updateListView();
		
	}
	
	private void updateListView() {
		// listFiles can return null; the folder is then shown with no subfolders, so the list and
		// path label stay with the folder that a file is created in.
		File fl[] = file.listFiles(new FolderFilter());
		if (fl == null) fl = new File[0];
		try {
			Arrays.sort(fl, FileComparator.getInstance());
			files = new ArrayList<File>(Arrays.asList(fl));
			// The null is inserted after sorting, so the comparator never sees it, and only when a
			// parent exists, so the filesystem root gets no "..." row.
			if (file.getParentFile() != null) {
				files.add(0, null);
			}
			
			textview.setText(file.getPath());
			listview.setAdapter(new FileAdapter(getContext(), files, R.layout.simpleitem));
			listview.scrollTo(0, 0);

		} catch (NullPointerException e) {
		}
	}

	
	class FolderFilter implements FileFilter {

		@Override
		public boolean accept(File p1) {
			// Only readable, writable directories are listed, so the user can step into folders
			// where the app may write but never into plain files.
			return (showHidden||!p1.getName().startsWith("."))&&p1.canRead()&&p1.canWrite()&&p1.isDirectory();
		}

	}
	
	class FileAdapter extends CommandAdapter<File> {

		FileAdapter(Context cx, List<File> ls, int layoutresid) {
			super(cx, ls, layoutresid);
		}

		@Override
		protected void convert(ViewHolder holder, File t) {
			holder.setImage(R.id.simpleitemImageView1, R.drawable.ic_folder);
			if (t == null) {
				holder.setText(R.id.simpleitemTextView1, "...");
			} else {
				holder.setText(R.id.simpleitemTextView1, t.getName());
			}
		}

	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
			// The position indexes straight into `files` because the adapter was built from that
			// same list; the leading null moves up one level.
			File f = files.get(p3);
			if (f == null) {
				file = file.getParentFile();
			} else {
				file = f;
			}
			updateListView();
		}

	}
	
	class CreateClickListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {
			String name = edittext.getEditText().getText().toString();
			// The extension check ignores case: with end "js", "Main.JS" is kept as is, while
			// "main" becomes "main.js".
			if (name.equals("") || name.startsWith(".")) {
				edittext.setError("文件名错误");
				return;
			} else if (!name.toLowerCase().endsWith("." + end.toLowerCase())) {
				name += ("." + end.toLowerCase());
			}
			((CreateFileActivity)CreateFileActivityViewManager.this.getContext()).create(new File(file, name));

		}
		
	}
	
	class NameInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence p1, int p2, int p3, Spanned p4, int p5, int p6) {
			// Strips backslash, |, ", <, >, /, :, ? and * from each inserted chunk only, and the
			// returned text replaces the insertion. Pasting "a/b:c" yields "abc".
			return p1.toString().replaceAll("[\\\\\\|\\\"<>/:\\?\\*]+", "");
		}
		
	}
	
}
