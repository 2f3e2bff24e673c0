/*
 * File picker that starts at the external storage root and lists one directory at a time.
 * updateListView filters and sorts the current directory, puts a null entry at the top for going
 * up when a parent exists, and rebuilds the adapter. A click on that entry or on a directory
 * changes the current directory and reloads; a click on a file hands it to the hosting
 * ChooseFileActivity. setEnds must be called before onCreate, because the filter reads the
 * extension list.
 */
package com.melrorel.modpe.jside.ui.vm;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.ChooseFileActivity;
import com.melrorel.modpe.jside.util.ActivityViewManager;
import com.melrorel.modpe.jside.util.FileComparator;
import com.melrorel.modpe.jside.util.ViewHolder;
import com.melrorel.modpe.jside.view.CommandAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseFileActivityViewManager extends ActivityViewManager {
	private TextView textview;
	private ListView listview;
	private File file;
	private List<File> files;
	/**
	 * Read from the other_hide preference, default true; when true, names starting with a dot are
	 * listed too.
	 */
	private boolean showHidden;
	private String[] ends;

	public void setEnds(String[] ends) {
		this.ends = ends;
	}

	public ChooseFileActivityViewManager(Context context) {
		super(context, R.layout.choosefile);
		textview = findViewById(R.id.choosefileTextView1);
		listview = findViewById(R.id.choosefileListView1);
		showHidden = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("other_hide", true);
	}

	@Override
	public void onCreate() {
		file = Environment.getExternalStorageDirectory();
		listview.setOnItemClickListener(new FileItemClickListener());
		updateListView();
	}

	private void updateListView() {
		// listFiles returns null for an unreadable directory. It is then shown with no entries, so
		// the list and path label stay with the current directory.
		File[] array = file.listFiles(new ShowFileFilter());
		if (array == null) array = new File[0];
		try {
			Arrays.sort(array, FileComparator.getInstance());
			files = new ArrayList<File>(Arrays.asList(array));
			// The root has no parent, so it gets no up entry; in any other directory row 0 is the
			// up entry and the first real entry is row 1.
			if (file.getParentFile() != null) {
				files.add(0, null);
			}
			textview.setText(file.getPath());
			listview.setAdapter(new FileAdapter(getContext(), files, R.layout.simpleitem));
			listview.scrollTo(0, 0);
		}
		catch (NullPointerException ne) {
			return;
		}
	}

	private class FileItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// files is the same list the adapter shows, so a position maps straight to an entry,
			// including the null up entry.
			File f = files.get(position);
			//空项目只有可能是返回键
			if (f == null) {
				file = file.getParentFile();
			}
			//代表已经选中
			else if (!f.isDirectory()) {
				((ChooseFileActivity)getContext()).choose(f);
				return;
			}
			else {
				file = f;
			}
			updateListView();
		}

	}

	class ShowFileFilter implements FileFilter {

		@Override
		public boolean accept(File candidate) {
			//必须满足如下条件
			if ((showHidden || !candidate.getName().startsWith(".")) && //显示隐藏或者不为隐藏文件
				candidate.canRead() && candidate.canWrite()) { //具有读写权限
				//为目录
				if (candidate.isDirectory()) {
					// Directories pass whatever their name, so the user can navigate into them.
					return true;
				}
				//后缀为指定的后缀
				String name = candidate.getName().toLowerCase();
				// Extensions match case-insensitively after a dot: with ends {"js"}, Main.JS
				// passes but Mainjs does not.
				for (String end : ends) {
					if (name.endsWith("." + end.toLowerCase())) {
						return true;
					}
				}
			}
			return false;
		}


	}

	class FileAdapter extends CommandAdapter<File> {

		@Override
		protected void convert(ViewHolder holder, File item) {
			//表示上一层
			if (item == null) {
				holder.setText(R.id.simpleitemTextView1, "...");
				holder.setImage(R.id.simpleitemImageView1, R.drawable.ic_folder);
			}
			else {
				holder.setText(R.id.simpleitemTextView1, item.getName());
				if (item.isDirectory()) {
					holder.setImage(R.id.simpleitemImageView1, R.drawable.ic_folder);
				}
				else {
					holder.setImage(R.id.simpleitemImageView1, R.drawable.ic_file);
				}
			}
		}


		FileAdapter(Context context, List<File> list, int layoutId) {
			super(context, list, layoutId);
		}

	}
}
