/*
 * Shows the properties of a Rhino scriptable object as a list, and lets the user open a nested
 * object or delete a property. start loads the current object on a worker thread while a progress
 * dialog is shown. That thread builds one ScriptItem per property id and posts the list back
 * through mHandler. The handler dismisses the progress dialog, builds the ListView and shows this
 * dialog. Tapping an item whose value is itself a scriptable object opens a small menu. mParent
 * holds a chain of visited objects whose head is the object listed now, and the delete action
 * works on that object.
 */
package com.melrorel.modpe.jside.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.MainApplication;
import com.melrorel.modpe.jside.util.ViewHolder;
import com.melrorel.modpe.jside.view.CommandAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;

public class StackDialog extends AppDialog
implements Handler.Callback
{

	/**
	 * Bound to the looper of the thread that builds the dialog, so the list message from the
	 * loader thread is handled on that thread.
	 */
	private Handler mHandler;
	private ScriptableObject script;
	/**
	 * Head of the chain of visited objects; its thiz is the object whose properties are listed
	 * now.
	 */
	private Parent mParent;
	/**
	 * Holds the property list; it is emptied before a nested object is loaded, so only one list
	 * shows at a time.
	 */
	private LinearLayout layout;
	/**
	 * Progress dialog of the latest load, dismissed when that load's list arrives.
	 */
	private ProgressBarDialog dialog;

	public StackDialog(Context context, ScriptableObject obj)
	{
		super(context);
		script = obj;
		mHandler = new Handler(Looper.myLooper(), this);
		mParent = new Parent(obj);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Enters a Rhino context on the constructing thread; the loader thread enters its own in
		// run.
		org.mozilla.javascript.Context.enter();
	}

	@Override
	protected void initDialog()
	{
		setView(layout);
		setCancelButton();
	}
	
	/**
	 * Call after construction to load the first object; the dialog itself is shown only once its
	 * list is ready.
	 */
	public void start() {
		loadScript(script);
	}

	private void loadScript(ScriptableObject obj)
	{
		// Not cancelable, so the user waits until the loader posts its result.
		dialog = ProgressBarDialog.show(getContext(), null, getContext().getString(R.string.loading), false);
		new Thread(new LoadScriptRunnable(obj)).start();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MESSAGE_SHOW_STACK:
				dialog.dismissAppDialog();
				// msg.obj is the List<ScriptItem> built in LoadScriptRunnable.run.
				showStackView((List<ScriptItem>)msg.obj);
				break;
		}
		return true;
	}

	private void showStackView(List<ScriptItem> stacks)
	{
		ListView listView = new ListView(getContext());
		listView.setAdapter(new ScriptItemAdapter(getContext(), stacks, R.layout.stackitem));
		listView.setOnItemClickListener(new StackItemClickListener(stacks));
		layout.addView(listView);
		// Each load adds a new ListView and calls show again; a nested load clears the layout
		// first.
		show();
	}

	/**
	 * Only object values open the menu; taps on numbers, strings and other primitive values do
	 * nothing.
	 */
	private void dispathClick(ScriptItem item)
	{
		if (item.value instanceof ScriptableObject)
		{
			showScriptableObjectConfig(item);
		}
	}

	private void showScriptableObjectConfig(ScriptItem item)
	{
		ListItemDialog dialog = new ListItemDialog(getContext());
		dialog.setTitle(item.id);
		// Menu entries come from a string array; ConfigClickListener acts on positions 0 and 1
		// only.
		dialog.setAdapter(new StringAdapter(getContext(), 
											Arrays.asList(MainApplication.getStringArray(R.array.stack_scriptableobject_config)), 
											R.layout.simpleitem2));
		dialog.setListener(new ConfigClickListener(item, dialog));
		dialog.show();
	}

	private static final int MESSAGE_SHOW_STACK = 0;



	/**
	 * Linked node of visited objects; the one-argument constructor starts a chain with no parent.
	 */
	private static class Parent
	{

		final Parent parent;
		final ScriptableObject thiz;

		public Parent(ScriptableObject obj)
		{
			this(null, obj);
		}

		public Parent(Parent parent, ScriptableObject thiz)
		{
			this.parent = parent;
			this.thiz = thiz;
		}
	}

	/**
	 * One property row: its id as text, its value, and whether the id is enumerable.
	 */
	private static class ScriptItem
	{
		String id;
		Object value;
		boolean enumable;

		@Override
		public String toString()
		{
			return String.format("%s:{id:%s,enumable:%s,value:%s}", super.toString(), id, new Boolean(enumable), value);
		}



	}

	private class ConfigClickListener implements ListView.OnItemClickListener
	{

		private final StackDialog outer = StackDialog.this;
		private final ScriptItem scriptItem;
		private final ListItemDialog configDialog;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			switch (position)
			{
				//设定当前脚本对象为ScriptableObject
				case 0:
					// Position 0 opens the object: it becomes the new head, its id becomes the
					// title, and its properties replace the current list.
					outer.mParent = new Parent(outer.mParent, (ScriptableObject)scriptItem.value);
					outer.setTitle(scriptItem.id);
					layout.removeAllViews();
					loadScript((ScriptableObject)scriptItem.value);
					configDialog.dismissAppDialog();
					break;
				//删除ScriptableObject项
				case 1:
					CommandDialog confirmDialog = new CommandDialog(getContext());
					confirmDialog.setCancelButton();
					confirmDialog.setTitle(R.string.delete);
					confirmDialog.setMessage(getContext().getString(R.string.stack_delete));
					// Position 1 deletes the property only after the user confirms.
					confirmDialog.setPositiveButton(R.string.positive, new DeleteClickListener(confirmDialog, scriptItem, configDialog));
					confirmDialog.show();
					break;
			}
		}
		
		class DeleteClickListener implements DialogInterface.OnClickListener {
			private final ConfigClickListener outer = ConfigClickListener.this;
			private final CommandDialog confirmDialog;
			private final ScriptItem scriptItem;
			private final ListItemDialog configDialog;
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				confirmDialog.dismissAppDialog();
				// Deletes from the object listed now, the head of mParent, which is the object
				// that holds this item.
				ScriptableObject scriptableObject = outer.outer.mParent.thiz;
				String id = scriptItem.id;
				//必须确保对象的存在性
				if (scriptableObject.has(id, scriptableObject)) {
				    scriptableObject.delete(id);
					// Checked again because Rhino can keep a property it will not delete, such as
					// a permanent one. Only a real removal closes the menu with a success toast.
					if (!scriptableObject.has(id, scriptableObject))
					{
						configDialog.dismissAppDialog();
						outer.outer.getActivityContext().printToast(R.string.deleted);
					}
					else
					{
						outer.outer.getActivityContext().printToast(R.string.delete_fail);
					}
				}
				// Whether or not anything was deleted, the whole stack dialog closes, so the list
				// that showed the property is not left open.
				outer.outer.dismissAppDialog();
			}

			DeleteClickListener(CommandDialog confirmDialog, ScriptItem scriptItem, ListItemDialog configDialog) {
				this.confirmDialog = confirmDialog;
				this.scriptItem = scriptItem;
				this.configDialog = configDialog;
			}
			
		}

		ConfigClickListener(ScriptItem item, ListItemDialog dialog)
		{
			this.scriptItem = item;
			this.configDialog = dialog;
		}
	}

	class StringAdapter extends CommandAdapter<String> 
	{

		@Override
		protected void convert(ViewHolder holder, String item)
		{
			holder.setText(android.R.id.text1, item);
		}

		StringAdapter(Context context, List<String> list, int layoutId)
		{
			super(context, list, layoutId);
		}


	}

	private class StackItemClickListener implements ListView.OnItemClickListener
	{

		private final List stacks;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Positions match the loader's list, because the adapter was built from the same list.
			dispathClick((ScriptItem)stacks.get(position));
		}

		StackItemClickListener(List stacks)
		{
			this.stacks = stacks;
		}


	}

	private class ScriptItemAdapter extends CommandAdapter<ScriptItem>
	{

		@Override
		protected void convert(ViewHolder holder, ScriptItem item)
		{
			// If a null is met while building the summary, the second text view falls back to the
			// item's toString.
			try {
				holder.setText(R.id.stackitemTextView1, item.id);
				final Object value = item.value;
				String type;
				// Objects report their JavaScript typeof; primitives map to the matching name,
				// e.g. a Double value shows as number.
				if (value instanceof ScriptableObject) {
					type = ((ScriptableObject)value).getTypeOf();
				}
				//事实上以下是对字面量类型的情况
				else if (value instanceof Number) {
					type = "number";
				}
				else if (value instanceof String) {
					type = "string";
				}
				else if (value instanceof Boolean) {
					type = "boolean";
				}
				else if (value instanceof Undefined) {
					type = "undefined";
				}
				else if (value instanceof UniqueTag) {
					UniqueTag unique = (UniqueTag)value;
					// readResolve yields the shared tag instance, so the identity comparison with
					// NULL_VALUE holds.
					Object read = unique.readResolve();
					if (read == UniqueTag.NULL_VALUE) {
						type = "null";
					}
					else {
						type = read.toString();
					}
				}
				else if (value == null) {
					type = "null";
				}
				else {
					type = value.getClass().getName();
				}
				String valueStr = null;
				try {
					// Converts the value to a string the way JavaScript would; a Rhino error
					// during conversion is shown in place of the value.
					valueStr = String.valueOf(org.mozilla.javascript.Context.jsToJava(value, String.class));
				}
				catch (RhinoException rhinoException) {
					valueStr = String.valueOf(rhinoException);
				}
				// stackitemmsg is filled with the type, the enumerable flag and the value text, in
				// that order.
				holder.setText(R.id.stackitemTextView2, String.format(getContext().getString(R.string.stackitemmsg), type, item.enumable, valueStr));
			}
			catch (NullPointerException ne) {
				holder.setText(R.id.stackitemTextView2, item.toString());
			}
		}

		ScriptItemAdapter(Context context, List stacks, int layoutId)
		{
			super(context, stacks, layoutId);
		}


	}

	/**
	 * Runs off the UI thread and touches no views; it only hands its result to mHandler.
	 */
	class LoadScriptRunnable implements Runnable
	{

		private final StackDialog outer = StackDialog.this;
		private final ScriptableObject scriptObject;


		@Override
		public void run()
		{
			org.mozilla.javascript.Context.enter();
			// getAllIds also returns non-enumerable ids, while getIds returns only enumerable
			// ones. An id found in the first but not in the second gets enumable false.
			Object[] allIds = scriptObject.getAllIds();
			List<Object> enumIds = new ArrayList<Object>(Arrays.asList(scriptObject.getIds()));
			List<ScriptItem> items = new ArrayList<ScriptItem>();
			for (int i=0;i < allIds.length;i++)
			{
				Object id = allIds[i];
				String sId = id.toString();
				ScriptItem item = new ScriptItem();
				item.id = sId;
				// Index slots, such as an array's, are looked up by number.
				Object value = id instanceof Integer ? scriptObject.get((Integer)id, scriptObject) : scriptObject.get(sId, scriptObject);
				// Ids that resolve to NOT_FOUND have no readable value and get no row.
				if (value instanceof UniqueTag && ((UniqueTag)value).readResolve() == UniqueTag.NOT_FOUND)
					continue;
				item.value = value;
				item.enumable = enumIds.contains(id);
				items.add(item);
			}
			Message msg = Message.obtain();
			msg.what = MESSAGE_SHOW_STACK;
			msg.obj = items;
			outer.mHandler.sendMessage(msg);
		}

		LoadScriptRunnable(ScriptableObject scriptObject)
		{
			this.scriptObject = scriptObject;
		}


	}
}
