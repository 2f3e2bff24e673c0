/*
 * Shows a reflection inspector for one class. `doMain` opens a list dialog of options titled with
 * the class name and registers a `JavaClass` as the click listener. A click starts an `AsyncTask`
 * subclass. `Task` shows a progress dialog on the UI thread, the subclass collects reflection data
 * in the background, and `onPostExecute` dismisses the progress dialog and calls `onShowDialog`
 * with the result. `ClassInfoTask` formats supertypes and member classes into a message.
 * `ConstructorTask` lists the public constructors instead.
 */
package com.melrorel.modpe.jside.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.AppActivity;
import com.melrorel.modpe.jside.ui.dialog.CommandDialog;
import com.melrorel.modpe.jside.ui.dialog.ListItemDialog;
import com.melrorel.modpe.jside.ui.dialog.ProgressBarDialog;
import com.melrorel.modpe.jside.view.CommandAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for the option list in `doMain`: each string is put into the `text1` view of the row
 * layout.
 */
class StringAdapter extends CommandAdapter<String> {

	StringAdapter(Context context, List<String> dataSet, int defLayoutRes) {
		super(context, dataSet, defLayoutRes);
	}

	@Override
	protected void convert(ViewHolder holder, String data) {
		holder.setText(android.R.id.text1, data);
	}

}

class ClassUtil {
	/**
	 * Strips one array level per loop pass, then appends one "[]" per level, e.g. `int[][].class`
	 * gives count 2, base name "int" and result "int[][]".
	 */
	static String formatName(Class cls) {
		int count = 0;
		while (cls.isArray()) {
			++count;
			cls = cls.getComponentType();
		}

		String name = cls.getName();
		// 加入中括号部分
		for (; count > 0; --count) {
			name += "[]";
		}

		return name;
	}
}

public class JavaClass implements AdapterView.OnItemClickListener {

	/**
	 * Each call builds a fresh `JavaClass` bound to this activity and class, so every dialog
	 * reports on its own class.
	 */
	public static void doMain(AppActivity context, Class cls) {
		JavaClass javaclass = new JavaClass(context, cls);
		ListItemDialog itemdialog = new ListItemDialog(context);
		itemdialog.setAdapter(new StringAdapter(context, Arrays.asList(context
				.getResources().getStringArray(R.array.java_class)),
				android.R.layout.simple_list_item_1));
		itemdialog.setTitle(cls.getName());
		itemdialog.setListener(javaclass);
		itemdialog.setResText(R.string.positive);
		itemdialog.show();
	}

	private AppActivity mCtx;

	private Class mCls;

	JavaClass(AppActivity context, Class cls) {
		mCtx = context;
		mCls = cls;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int pos, long id) {
		// Positions follow the order of the `java_class` string array; any position other than 0
		// or 1 does nothing.
		switch (pos) {
		case 0:
			new ClassInfoTask().execute();
			break;
		case 1:
			new ConstructorTask().execute();
			break;
		}
	}

	
	//遍历 搜索 加载类文件
	public static Class forName(String s) throws ClassNotFoundException {
		ClassLoader classloader = ClassLoader.getSystemClassLoader();
		try {
			return classloader.loadClass(s);
		} catch (ClassNotFoundException clnfe) {
			// Each failed lookup turns the last remaining dot into "$", so "a.b.C.D" tries
			// "a.b.C$D", then "a.b$C$D", and so on until no dot is left. The call after the loop
			// retries the last name and lets its `ClassNotFoundException` reach the caller.
			while (true) {
				int i = s.lastIndexOf('.');
				if (i == -1)
					break;

				s = s.substring(0, i) + "$" + s.substring(i + 1);

				try {
					return classloader.loadClass(s);

				} catch (ClassNotFoundException e) {
					
				}
			}
		}
		return classloader.loadClass(s);
	}

	/**
	 * `dialog` is assigned in `onPreExecute` and dismissed in `onPostExecute`, both on the UI
	 * thread, so a `Task` instance must run through `execute` exactly once.
	 */
	private abstract class Task<Re> extends AsyncTask<Void, Void, Re> {

		ProgressBarDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressBarDialog.show(mCtx, mCls.getName(),
					mCtx.getString(R.string.loading), false);
		}

		@Override
		protected void onPostExecute(Re re) {
			super.onPostExecute(re);
			dialog.dismissAppDialog();
			onShowDialog(re);
		}

		/**
		 * Default result view: a message dialog showing `re.toString()`, so a null result would
		 * fail here.
		 */
		protected void onShowDialog(Re re) {
			CommandDialog itemdialog = new CommandDialog(mCtx);
			itemdialog.setTitle(mCls.getName());
			itemdialog.setMessage(re.toString());
			itemdialog.setCancelButton(R.string.positive);
			itemdialog.show();
		}
	}

	class ClassInfoTask extends Task<String> {

		@Override
		protected String doInBackground(Void[] p1) {
			Class cls = mCls;
			int mod = cls.getModifiers();
			// `getClasses` returns public member classes, inherited ones included; an empty result
			// becomes a single "nil" line so the format slot is never blank.
			Class[] classes = cls.getClasses();
			
			//内部类
			StringBuilder icb = new StringBuilder();
			for (int i = 0; i < classes.length; ++i) {
				Class ic = classes[i];
				icb.append("\n");
				icb.append(ic.getName());
			}
			if (icb.length() == 0) {
				icb.append("\n");
				icb.append(mCtx.getString(R.string.nil));
			}
			Class[] infaces = cls.getInterfaces();
			
			//接口
			StringBuilder ib = new StringBuilder();
			for (int i = 0; i < infaces.length; ++i) {
				Class inface = infaces[i];
				ib.append("\n");
				ib.append(inface.getName());
			}
			if (ib.length() == 0) {
				ib.append("\n");
				ib.append(mCtx.getString(R.string.nil));
			}
			
			//是接口不继承类
			if (Modifier.isInterface(mod)) {
				// Interfaces have no superclass, so this format string takes only the interface
				// and member-class lists.
				return String.format(
						mCtx.getString(R.string.class_info_interface), ib.toString(),
						icb.toString());
			}
			
			//没有父类时显示 nil
			Class super_class = cls.getSuperclass();
			String superName = super_class == null ? mCtx.getString(R.string.nil) : super_class.getName();
			
			//继承链
			StringBuilder hsb = new StringBuilder();
			hsb.append("\n").append(cls.getName());
			// Walks up to the root, e.g. for `String` this yields "\njava.lang.String
			// <\njava.lang.Object".
			while (super_class != null) {
				hsb.append(" <\n").append(super_class.getName());
				super_class = super_class.getSuperclass();
			}
			
			// Abstract classes and concrete classes use different format strings with the same
			// four arguments in the same order.
			return Modifier.isAbstract(mod) ? String.format(
					mCtx.getString(R.string.class_info_abstract), superName,
					ib.toString(), hsb.toString(), icb.toString()) : String
					.format(mCtx.getString(R.string.class_info_class), superName,
							ib.toString(), hsb.toString(), icb.toString());
		}

	}

	class ConstructorTask extends Task<List<Constructor>> {

		class ConstructorAdapter extends CommandAdapter<Constructor> {

			ConstructorAdapter(Context context, List<Constructor> dataSet, int defLayoutRes) {
				super(context, dataSet, defLayoutRes);
			}

			@Override
			protected void convert(ViewHolder holder, Constructor data) {
				holder.setText(android.R.id.text1, data.toString());
			}

		}

		@Override
		protected List<Constructor> doInBackground(Void[] p1) {
			// `getConstructors` returns only public constructors; a class with none yields an
			// empty list.
			Constructor[] construtors = mCls.getConstructors();

			return construtors == null ? null : Arrays.asList(construtors);
		}

		@Override
		protected void onShowDialog(List<Constructor> constructors) {
			ListItemDialog itemdialog = new ListItemDialog(mCtx);
			itemdialog.setTitle(mCls.getName());
			itemdialog.setAdapter(new ConstructorAdapter(mCtx, constructors,
					android.R.layout.simple_list_item_1));
			itemdialog.setResText(R.string.positive);
			itemdialog.show();
		}
	}
}
