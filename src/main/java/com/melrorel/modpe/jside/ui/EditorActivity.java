/*
 * Hosts the script editor. It opens .js files, unpacking a .modpkg into a .js first, keeps several
 * open projects through EditorActivityViewManager, and offers menu actions to create, open, save,
 * close, run, syntax-check and comment out code. Files from the create and choose screens come
 * back through onActivityResult and are relaunched to this class as ACTION_VIEW intents, so each
 * opened file passes through parserIntent in onCreate or onNewIntent. Projects are saved on pause
 * when auto-save is on. The static editMode flag, reset in onCreate and flipped by the editing
 * item, gates debugger insertion.
 */
package com.melrorel.modpe.jside.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.CommandDialog;
import com.melrorel.modpe.jside.ui.vm.EditorActivityViewManager;
import com.melrorel.modpe.jside.util.ModPESearch;
import com.melrorel.modpe.jside.util.ProjectBean;
import com.melrorel.modpe.jside.view.CodeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;

public class EditorActivity extends AppActivity
{
	/**
	 * Request codes for the create and choose screens, told apart in onActivityResult.
	 */
	final private static int REQUEST_CREATEFILE = 1;
	final private static int REQUEST_CHOOSEFILE = 2;

	/**
	 * Static, so it is shared by every instance of this activity; onCreate resets it.
	 */
	public static boolean editMode = true;

	SharedPreferences setting;
	
	@Override
	protected void onCreate()
	{
		super.onCreate();
		this.setting = PreferenceManager.getDefaultSharedPreferences(this);
		// A new editor starts editable (pen icon, enabled views), so the flag starts so too
		editMode = true;
		try
		{
			// A null file means parserIntent already showed a toast, so the editor just closes.
			File file = parserIntent(getIntent());
			if (file == null)
			{
				finish();
			}
			else
			{
				((EditorActivityViewManager) viewManager).setDefault(file);
			}
		}
		catch (IOException e)
		{
			// Only setDefault can throw here, since parserIntent handles its own IOException.
			printToast(R.string.loadfail);
			finish();
		}

	}

	// A .modpkg is unpacked: its first script is written to a .js file beside it
	private File parserIntent(Intent i) 
	{
		// Only the URI's path is used; names not ending in .modpkg, in any case, return this file
		// unchanged.
		File file = new File(i.getData().getPath());

		if (file.getPath().toLowerCase().endsWith(".modpkg"))
		{
			try 
			{
				ZipFile zip = new ZipFile(file);
				ZipEntry entry = null;
				Enumeration<? extends ZipEntry> enumeration = zip.entries();

				while (enumeration.hasMoreElements())
				{
					ZipEntry next = enumeration.nextElement();
					// Takes the first entry lying directly in script/ (no further slash) whose
					// lower-cased name fits the pattern; without one, the IOException below shows
					// the bad-package toast.
					if (next.getName().toLowerCase().matches("script/[^/]*.js"))
					{
						entry = next;
						break;
					}
				}
				if (entry == null)
				{
					throw new IOException();
				}

				InputStream stream = zip.getInputStream(entry);
				String name = file.getName();
				// Swaps the extension in the same folder: /sdcard/a.modpkg becomes /sdcard/a.js.
				file = new File(file.getParent(), name.substring(0, name.lastIndexOf(".")) + ".js");

				// An existing script of that name is never overwritten; the toast is shown and
				// null makes the caller stop.
				if (file.exists())
				{
					zip.close();
					printToast(R.string.md);
					return null;
				}
				file.createNewFile();

				OutputStream os = new FileOutputStream(file);
				byte[] bs=new byte[4096];
				while (true)
				{
					int len = stream.read(bs);
					if (len <= 0)
					{
						break;
					}
					os.write(bs, 0, len);
				}

				stream.close();
				os.close();
				zip.close();
			}
			catch (IOException e) 
			{
				printToast(R.string.badmodpkg);
				return null;
			}
		}
		return file;
	}

	/**
	 * Click handler: the clicked view must be a TextView, which is passed to callAdd.
	 */
	public void add(View v) 
	{
		((EditorActivityViewManager) viewManager).callAdd((TextView) v);
	}

	@Override
	protected EditorActivityViewManager newViewManager() 
	{
		return new EditorActivityViewManager(this);
	}

	@Override
	protected void onPause()
	{
		// Auto-save counts as on when the preference was never set.
		if (setting.getBoolean("editor_auto_save", true))
		{
			saveCode();
		}
		super.onPause();
	}

	/**
	 * Saves every open project, continuing past failures; each failure shows a toast with its file
	 * path and makes the result false.
	 */
	private boolean saveCode()
	{
		boolean stat = true;
		for (ProjectBean bean : ((EditorActivityViewManager) viewManager).getProjects())
		{
			try
			{
				((EditorActivityViewManager) viewManager).saveCode(bean);
			}
			catch (IOException e)
			{
				printToast(String.format(getString(R.string.savefail_), bean.getFile().getPath()));
				stat = false;
			}
		}
		return stat;
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Unlike onCreate, a null file here keeps the editor open with its current projects.
		File file = parserIntent(intent);
		if (file == null)
		{
			return;
		}
		
		// The file becomes an extra project whose text is loaded and highlighted before addNew
		// adds it; a read failure drops it with a toast.
		ProjectBean bean = ((EditorActivityViewManager) viewManager).createProjectBean(file);
		
		CodeView cd = bean.getCodeView();
		try
		{
			cd.setText(MainApplication.readFile(file));
		}
		catch (IOException e)
		{
			printToast(R.string.loadfail);
			return;
		}
		cd.updateHighLight();

		((EditorActivityViewManager) viewManager).addNew(bean);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		new MenuInflater(this).inflate(R.menu.editor, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The base activity gets first chance at each item; if it handles it, nothing else runs.
		if (super.onOptionsItemSelected(item))
		{
			return true;
		}
		
		switch(item.getItemId())
		{
			case R.id.create:
			{
				// The create screen is told to use the js extension; its answer comes back as
				// REQUEST_CREATEFILE.
				startActivityForResult(new Intent(this, CreateFileActivity.class).putExtra(CreateFileActivity.END, "js"), REQUEST_CREATEFILE);
				break;
			}
			case R.id.open:
			{
				// Both plain scripts and packages can be picked; a package is unpacked later by
				// parserIntent.
				startActivityForResult(new Intent(this, ChooseFileActivity.class).putExtra("ends", new String[]{"js","modpkg"}), REQUEST_CHOOSEFILE);
				break;
			}
			case R.id.save:
			{
				if (saveCode())
				{
					printToast(R.string.saved_);
				}
				break;
			}
			
			case R.id.close:
				// Closing the last project closes the editor itself; otherwise only the current
				// project closes, and on failure the toast names currentFile's path.
				if (((EditorActivityViewManager) viewManager).getProjects().size() == 1)
				{
					finish();
				}
				else
				{
					try
					{
						((EditorActivityViewManager) viewManager).close();
					}
					catch (IOException e)
					{
						printToast(String.format(getString(R.string.savefail_), ((EditorActivityViewManager) viewManager).currentFile().getPath()));
					}
				}
				break;
			case R.id.debugger:
				// The run_debugger preference counts as on when unset; in view mode the item is
				// consumed but nothing is inserted.
				if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("run_debugger", true))
				{
					printToast(R.string.debugger_not_enabled);
					return true;
				}
				if (!editMode)
				{
					return true;
				}
				((EditorActivityViewManager) viewManager).appendCode("debugger;");
				break;
			case R.id.run:
			{
				// The current project's code and name go to RunCodeActivity as extras.
				Intent intent = new Intent(this, RunCodeActivity.class);
				intent.putExtra("code", ((EditorActivityViewManager) viewManager).getCode());
				intent.putExtra("name", ((EditorActivityViewManager) viewManager).getName());
				startActivity(intent);
				break;
			}
			case R.id.editing:
			{
				// Toggles between editing and view mode: the views are disabled or enabled and the
				// icon switches between eye and pen to match.
				if (editMode)
				{
					((EditorActivityViewManager) viewManager).setEnable(false);
					editMode = false;
					item.setIcon(R.drawable.ic_eye);
				}
				else
				{
					((EditorActivityViewManager) viewManager).setEnable(true);
					editMode = true;
					item.setIcon(R.drawable.ic_pen);
				}
				break;
			}
			case R.id.check:
				checkCode();
				break;
			case R.id.todo:
				doTodo();
				break;
			case R.id.untodo:
				doUnTodo();
				break;
			case R.id.modpe_search:
				ModPESearch.start(this);
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * Compiles the current code with Rhino without running it; optimization level -1 selects
	 * interpreted mode. Success, a syntax error, or any other failure is each shown through
	 * runOnUiThread.
	 */
	class CheckCodeThread extends Thread
	{
		public void run()
		{
			Context ctx = Context.enter();
			ctx.setOptimizationLevel(-1);
			try
			{
				ctx.compileString(((EditorActivityViewManager) viewManager).getCode(), ((EditorActivityViewManager) viewManager).getName(), 1, null);
				runOnUiThread(new Runnable(){
						public void run()
						{
							printToast(R.string.compile_success);
						}
					});

			}
			catch (final RhinoException e)
			{
				runOnUiThread(new Runnable(){
						@Override
						public void run()
						{
							CommandDialog dialog = new CommandDialog(EditorActivity.this);
							// The message, then the line label with the line number, then the
							// offending source line, each on its own line.
							dialog.setMessage(String.format("%s%n%s%d%n%s", e.getMessage(), getString(R.string.line_), e.lineNumber(), e.lineSource()));
							dialog.setCancelButton();
							dialog.show();
						}
					});
			}
			catch (Throwable t)
			{
				runOnUiThread(new Runnable(){
						@Override
						public void run()
						{
							printToast(R.string.unknown);
						}
					});
			}
		}
	}
	/**
	 * The UI thread waits in join until compiling ends; the toast or dialog the thread posts runs
	 * only afterwards, since it is queued to this same blocked thread. An interrupt just ends the
	 * wait.
	 */
	private void checkCode()
	{
		Thread t = new CheckCodeThread();
		t.start();
		try
		{
			t.join();
		}
		catch (InterruptedException e)
		{}

	}

	// Removes the leading "//" from every line touched by the selection
	private void doUnTodo()
	{
		char cs = '\n';
		int togs = 0;
		int selStart = ((EditorActivityViewManager) viewManager).getSelectionStart(),selEnd = ((EditorActivityViewManager) viewManager).getSelectionEnd();
		int[] tss = new int[2];
		if (selEnd < selStart)
		{
			tss[0] = selEnd;
			tss[1] = selStart;
		}
		else
		{
			tss[0] = selStart;
			tss[1] = selEnd;
		}

		String text = ((EditorActivityViewManager) viewManager).getText().toString();

		int o = 0;
		boolean stat = false;
		// The -1 limit keeps trailing empty lines, so rejoining gives back text with the same line
		// count.
		String[] ss = text.split(new String(new char[]{cs}), -1);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0;i < ss.length;i++)
		{
			String s = ss[i];
			try
			{
				if (!stat)
				{
					// o is the start offset of line i and the line spans o to o+length inclusive,
					// so a caret right after a line's last character still counts as on that line;
					// togs keeps the start of the first touched line.
					if (tss[0] >= o && tss[0] <= o + s.length())
					{
						stat = true;
						togs = o;
					}
					else
					{
						continue;
					}
				}
				if (tss[1] >= o && tss[1] <= o + s.length())
				{
					break;
				}
				else
				{
					continue;
				}
			}
			finally
			{
				// The finally block also runs on continue and break, so o always moves past the
				// line and its newline, and the line holding the selection end is edited before
				// the loop stops.
				o += s.length() + 1;
				if (stat)
				{
					if (s.matches("\\s*//.*"))
					{
						// Only the first "//" goes, which for a line matching the pattern is the
						// one after the leading whitespace.
						ss[i] = s.replaceFirst("//", "");
					}
				}
			}
		}
		for (String s:ss)
		{
			buffer.append(s).append(new String(new char[]{cs}));
		}
		// Drops the newline appended after the last line.
		buffer.setLength(buffer.length() - 1);

		((EditorActivityViewManager) viewManager).postTodo(buffer.toString(), togs);

	}
	// Prefixes "//" to every line touched by the selection
	private void doTodo()
	{
		char cs = '\n';
		int togs =0;
		int selStart = ((EditorActivityViewManager) viewManager).getSelectionStart(),selEnd = ((EditorActivityViewManager) viewManager).getSelectionEnd();
		int[] tss = new int[2];
		if (selEnd < selStart)
		{
			tss[0] = selEnd;
			tss[1] = selStart;
		}
		else
		{
			tss[0] = selStart;
			tss[1] = selEnd;
		}

		String text = ((EditorActivityViewManager) viewManager).getText().toString();

		int o = 0;
		boolean stat = false;
		String[] ss = text.split(new String(new char[]{cs}), -1);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0;i < ss.length;i++)
		{
			String s = ss[i];
			try
			{
				if (!stat)
				{
					if (tss[0] >= o && tss[0] <= o + s.length())
					{
						stat = true;
						togs = o;
					}
					else
					{
						continue;
					}
				}
				if (tss[1] >= o && tss[1] <= o + s.length())
				{
					break;
				}
				else
				{
					continue;
				}
			}
			finally
			{
				// Example: in "a\nb\nc" with selection 2 to 3, line "a" spans 0 to 1 and is
				// skipped, "b" spans 2 to 3 and holds both ends, so togs is 2 and the text becomes
				// "a\n//b\nc".
				o += s.length() + 1;
				if (stat)
				{
					// Lines already starting with // after whitespace are left as they are, so
					// repeated use adds no second prefix.
					if (!s.matches("\\s*//.*"))
					{
						ss[i] = "//" + s;
					}
				}
			}
		}
		for (String s:ss)
		{
			buffer.append(s).append(new String(new char[]{cs}));
		}
		buffer.setLength(buffer.length() - 1);
		((EditorActivityViewManager) viewManager).postTodo(buffer.toString(), togs);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// ChooseFileActivity leaves its result at 0 when nothing is chosen and
		// CreateFileActivity's RESULT_FAIL is 0, both equal to RESULT_CANCELED, so nothing is
		// opened then.
		if (requestCode == RESULT_CANCELED || resultCode == RESULT_CANCELED)
		{
			return;
		}
		switch (requestCode)
		{
			case REQUEST_CREATEFILE:
			{
				// The create screen already made the file; it is replaced with a starter script
				// and passed to reload before being reopened below.
				File file = new File(data.getData().getPath());
				if (file.exists())
				{
					file.delete();
				}

				try
				{
					file.createNewFile();
					FileWriter fw = new FileWriter(file);
					fw.write("const ctx = com.mojang.minecraftpe.MainActivity.currentMainActivity.get();\n");
					fw.write("\n");
					fw.write("function newLevel() {\n");
					fw.write("  print(\"Hello world\");\n");
					fw.write("}\n");
					fw.close();
					((EditorActivityViewManager) viewManager).reload(file);
				}
				catch (IOException e)
				{
					printToast(R.string.loadfail);
					return;
				}
				break;
			}
			case REQUEST_CHOOSEFILE:
				break;
			default:
				return;
		}
		// Both request kinds end here: the file goes back to this class as an ACTION_VIEW intent,
		// so onCreate or onNewIntent runs it through parserIntent like any opened file.
		Intent intent = new Intent(this, getClass());
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(data.getData());
		startActivity(intent);
	}


	/**
	 * Time of the last back press that showed the toast; starting at 0, the first press always
	 * shows it.
	 */
	long time;
	@Override
	public void onBackPressed()
	{
		long ct = System.currentTimeMillis();
		// Example: presses at 5000 and 6500 ms are 1500 apart, so the second leaves; a second
		// press at 7500 would only show the toast again.
		if (ct - time > 2000)
		{
			printToast(R.string.press_again);
			time = ct;
		}
		else
		{
			super.onBackPressed();
		}
	}

}
