/*
 * Manages open source files as tabs, each a ProjectBean with its own CodeView, and keeps only the
 * selected one attached to mRoot. Spinner selection, close, setDefault and state restore all go
 * through moveTo, which sets mCurrentCodeView and currentBeanIndex. The text and edit helpers act
 * on that view, so a tab must be shown before they are called. Preferences read once in the
 * constructor set the text size, highlighting and line numbers of every CodeView built by
 * createProjectBean. When the always-check preference is on, a background thread compiles the
 * current text with Rhino every 200 ms and shows or hides the error view.
 */
package com.melrorel.modpe.jside.ui.vm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.EditorActivity;
import com.melrorel.modpe.jside.ui.MainApplication;
import com.melrorel.modpe.jside.util.ActivityViewManager;
import com.melrorel.modpe.jside.util.ProjectBean;
import com.melrorel.modpe.jside.util.ViewHolder;
import com.melrorel.modpe.jside.view.CodeView;
import com.melrorel.modpe.jside.view.CommandAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditorActivityViewManager extends ActivityViewManager {

	//根节点是每次切换标签都要重新填充的地方
	private ViewGroup mRoot;
	//spinner是用来切换编辑页面的
	private Spinner mSpinner;
	//所有ProjectBean 都在这
	//每个BEAN相当于一个编辑区，包括所需要的资源
	private ArrayList<ProjectBean> mBeans;
	//当前选择的bean
	private int currentBeanIndex;
	//spinner的adapter
	private CommandAdapter<ProjectBean> mAdapter;
	//当前selected的CodeView
	private CodeView mCurrentCodeView;
	//编辑器文字大小
	private int mSize;
	//是否允许highlight
	private boolean highLightEnable;
	//是否启用行号
	private boolean lineNumber;
	//显示错误的视图
	private TextView errShow;
	
	public EditorActivityViewManager(Context cx) {
		super(cx, R.layout.editor);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		try {
			// The size is stored as a string preference; a value that is not an integer, such as
			// "big", falls back to 18 sp.
			mSize = Integer.parseInt(sp.getString("editor_text_size", "18"));
		} catch (NumberFormatException e) {
			mSize = 18;
		}
		highLightEnable = sp.getBoolean("editor_highLight", true);
		lineNumber = sp.getBoolean("editor_line_number", true);
		// errShow stays null unless this preference is on, and onCreate relies on that null to
		// decide whether to start the checker thread.
		if (sp.getBoolean("editor_always_check", false)) {
			errShow = findViewById(R.id.editorTextView1);
		}
		mRoot = findViewById(R.id.editorLinearLayout1);
		// The spinner is built in code and placed on the toolbar; its selection callback drives
		// tab switching.
		mSpinner = new Spinner(cx);
		
		this.getToolbar().addView(mSpinner);
		mBeans = new ArrayList<>();
		mAdapter = new BeanAdapter(cx, mBeans, android.R.layout.simple_list_item_1);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setOnItemSelectedListener(new SpinnerSelectionListener());
	}

	// The check starts once the activity has opened its first tab: before that there is no code to check
	@Override
	public void onCreate() {
		if (errShow != null) new Thread(new CheckRunnable()).start();
	}

	private static final String KEY_BEAN = "beans";
	private static final String KEY_CURRENT = "current";

	class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4) {
			moveTo(p3);
		}

		@Override
		public void onNothingSelected(AdapterView<?> p1) {}
	}

	class BeanAdapter extends CommandAdapter<ProjectBean> {

		BeanAdapter(Context cx, List<ProjectBean> ls, int layout) {
			super(cx, ls, layout);
		}

		@Override
		protected void convert(ViewHolder holder, ProjectBean t) {
			holder.setText(android.R.id.text1, t.getFile().getName());
		}

	}

	//创建一个新的ProjectBean
	public ProjectBean createProjectBean(File file) {
		ProjectBean bean = new ProjectBean(getContext(), mRoot, file);
		CodeView view = bean.getCodeView();
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSize);
		view.setHighLightEnable(highLightEnable);
		view.setLineNumberEnable(lineNumber);
		return bean;
	}

	public void addNew(ProjectBean bean) {
		// A bean without a file is never added. If no tab is open yet, the activity finishes,
		// because there would be nothing to edit.
		if (bean.getFile() == null) {
			if (mBeans.size() == 0) {
				getContext().finish();
			}
			return;
		}
		int index;
		// indexOf uses ProjectBean equality; when it matches an existing entry, that tab is
		// selected and no second copy is added.
		if ((index = mBeans.indexOf(bean)) ==- 1) {
			mBeans.add(bean);
			index = mBeans.size()- 1;
		}
		mAdapter.notifyDataSetChanged();
		mSpinner.setSelection(index);
	}

	//就是把想显示的编辑区给show出来
	//具体方法是把RootLayout的视图修改
	//先删除当前的CodeView的root然后再把需要的bean给填充上
	//上面没有删除视图，只删除了RootLayout中的视图
	private void moveTo(int index) {
		ProjectBean bean = mBeans.get(index);
		if (mCurrentCodeView != null) mRoot.removeView(mCurrentCodeView.getRoot());
		mCurrentCodeView = bean.getCodeView();
		mRoot.addView(mCurrentCodeView.getRoot());
		currentBeanIndex = index;
	}

	public List<ProjectBean> getProjects() {
		return mBeans;
	}

	//获取CodeView#getSelectionStart的调用
	public int getSelectionStart() {
		return mCurrentCodeView.getSelectionStart();
	}

	//同上
	public int getSelectionEnd() {
		return mCurrentCodeView.getSelectionEnd();
	}

	//同上
	public Editable getText() {
		return mCurrentCodeView.getText();
	}

	//同上
	public void postTodo(String text, int selection) {
		mCurrentCodeView.setText(text);
		mCurrentCodeView.setSelection(selection);
	}

	//同上
	public void appendFunction(String text) {
		mCurrentCodeView.append(text);
	}

	public void appendCode(String text) {
		mCurrentCodeView.appendOnSelection(text);
	}

	//获取CodeView中的内容
	public String getCode() {
		return mCurrentCodeView.getText().toString();
	}

	//重新载入内容
	public void reload(File file) throws IOException {
		for (ProjectBean f : mBeans) {
			// Paths are compared as strings, so each open tab with the same path text is refilled
			// from disk.
			if (f.getFile().toString().equals(file.toString())) {
				CodeView view = f.getCodeView();
				view.setText(MainApplication.readFile(file));
			}
		}
	}

	//保存修改
	public void saveCode(ProjectBean bean) throws IOException {
		File f = bean.getFile();
		// Opening the stream truncates the file, then the whole text is written in the platform
		// default charset; finally closes the stream even if the write throws.
		FileOutputStream fos = new FileOutputStream(f);
		try {
			fos.write(bean.getCodeView().getText().toString().getBytes());
		} finally {
			fos.close();
		}
	}

	public File currentFile() {
		return mBeans.get(currentBeanIndex).getFile();
	}

	public String getName() {
		return mBeans.get(currentBeanIndex).getFile().getName();
	}

	//关闭标签
	public void close() throws IOException {
		ProjectBean bean = mBeans.get(currentBeanIndex);
		saveCode(bean);
		mBeans.remove(bean);
		// After removal the same index points at the following tab; if the closed tab was last, it
		// steps back. For example, closing index 2 of 3 tabs shows index 1.
		int index = currentBeanIndex;
		if (index >= mBeans.size()) index--;
		moveTo(index);
		mAdapter.notifyDataSetChanged();
	}

	//设置一个默认的标签
	public void setDefault(File file) throws IOException {
		if (file != null) {
			ProjectBean bean = createProjectBean(file);
			CodeView view = bean.getCodeView();
			view.setText(MainApplication.readFile(file));
			view.updateHighLight();
			mBeans.add(bean);
			moveTo(mBeans.indexOf(bean));
			mAdapter.notifyDataSetChanged();
		}
	}

	//保存信息状态
	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_SUPER, super.onSaveInstanceState());
		bundle.putParcelableArrayList(KEY_BEAN, mBeans);
		bundle.putInt(KEY_CURRENT, currentBeanIndex);
		return bundle;
	}

	//复原信息状态
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle)state;
		super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER));
		ArrayList<ProjectBean> ls = bundle.getParcelableArrayList(KEY_BEAN);
		mBeans.clear();
		for (ProjectBean bean : ls) {
			File file = bean.getFile();
			// The parcelled bean is used only for its file: a fresh bean and CodeView are made for
			// the current mRoot and refilled from disk, so the text shown is what was last saved.
			// A read failure is rethrown unchecked.
			bean = createProjectBean(file);
			CodeView codeview = bean.getCodeView();
			try {
				codeview.setText(MainApplication.readFile(file));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			codeview.updateHighLight();
			mBeans.add(bean);
		}
		mAdapter.notifyDataSetChanged();
		int index = bundle.getInt(KEY_CURRENT);
		// moveTo is also called directly, so the saved tab is attached without waiting on the
		// spinner callback.
		mSpinner.setSelection(index);
		moveTo(index);
	}

	//给CodeView插入文本
	public void callAdd(TextView tv) {
		if (!EditorActivity.editMode) return;
		String r = tv.getText().toString();
		// The tab-symbol button inserts two spaces instead of its glyph; other buttons insert
		// their label at the cursor, and nothing is inserted outside edit mode.
		if ("↹".equals(r)) {
			r = "  ";
		}
		mCurrentCodeView.appendOnSelection(r);
	}

	//设置是否可以编辑
	public void setEnable(boolean b) {
		mCurrentCodeView.setEnabled(b);
		mCurrentCodeView.setTextColor(Color.BLACK);
	}

	class CheckRunnable implements Runnable {

		@Override
		public void run() {
			do {
				org.mozilla.javascript.Context con = org.mozilla.javascript.Context.enter();
				// Level -1 runs Rhino in interpreted mode, so compileString parses and checks the
				// script without generating Java classes.
				con.setOptimizationLevel(-1);
				try {
					String s;
					String n;
					// The text and name are copied under this object's lock, and the slower
					// compile then runs outside it.
					synchronized (EditorActivityViewManager.this) {
						s = mCurrentCodeView.getText().toString();
						n = currentFile().getName();
					}
					con.compileString(s, n, 1, null);
					errShow.post(new ClearError());
				} catch (Throwable e) {
					String msg = e.getMessage();
					if (msg == null)msg = e.toString();
					errShow.post(new ShowError(msg));
				}
				org.mozilla.javascript.Context.exit();
				// The loop repeats every 200 ms until the activity is destroyed; an interrupt
				// skips the rest of the pause and goes straight to that check.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					continue;
				}
			} while (!getContext().isDestroyed());
		}

		class ClearError implements Runnable {
			@Override
			public void run() {
				errShow.setVisibility(View.GONE);
			}

		}

		class ShowError implements Runnable {

			String s;

			ShowError(String msg) {
				s = msg;
			}

			@Override
			public void run() {
				errShow.setText(s);
				errShow.setVisibility(View.VISIBLE);
			}

		}
	}
}
