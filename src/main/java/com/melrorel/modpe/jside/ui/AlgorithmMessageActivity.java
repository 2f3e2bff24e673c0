/*
 * Shows one algorithm record. The record is either passed whole as a serializable extra under
 * KEY_ALGORITHM or fetched from Bmob by the id under KEY_ID. From the menu, the user can toggle
 * the record in a local AlgorithmCollection, copy its id or content to the clipboard, reload it,
 * or save it. Saving asks CreateFileActivity for a target file, and onActivityResult writes the
 * content there. update replaces algo and rebuilds the menu, so the copy and save states follow
 * the fetched record.
 */
package com.melrorel.modpe.jside.ui;

import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.ProgressBarDialog;
import com.melrorel.modpe.jside.ui.vm.AlgorithmMessageActivityViewManager;
import com.melrorel.modpe.jside.util.algorithm;
import com.melrorel.modpe.jside.util.db.AlgorithmCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlgorithmMessageActivity extends AppActivity<AlgorithmMessageActivityViewManager> {
	/**
	 * AlgorithmActivity's find-by-id dialog fills this extra.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_ALGORITHM = "Algorithm";
	/**
	 * Both constants equal 1 without clashing, since one is a menu item id and the other a request
	 * code.
	 */
	private static final int MENUITEM_COLLECTION = 1;
	private static final int REQUEST_CHOOSEFILE = 1;
	/**
	 * Created in onCreate before the menu is built, so the menu code can query it.
	 */
	AlgorithmCollection ac;
	algorithm algo;
	@Override
	protected void onCreate() {
		super.onCreate();
		ac = new AlgorithmCollection(this);
		Intent i = getIntent();
		algo = (algorithm)i.getSerializableExtra(KEY_ALGORITHM);
		// With a full record in the extra, no network request is made.
		if (algo != null) {
			viewManager.setAlgorithm(algo);
			this.setTitle(algo.getTitle());
		}
		else {
			// A placeholder with the id and empty author and content gives the view non-null text
			// until update fills it in.
			algo = new algorithm();
			algo.setObjectId(i.getStringExtra(KEY_ID));
			algo.setAuthor("");
			algo.setContent("");
			viewManager.setAlgorithm(algo);
			update();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.algomsg, menu);
		MenuItem mi = menu.add(0,MENUITEM_COLLECTION,0,R.string.collection);
		mi.setCheckable(true);
		if (algo != null)
			mi.setChecked(ac.hasAlgorithm(algo.getObjectId()));
		// After update succeeds, invalidateOptionsMenu reruns this method, so both states follow
		// the fetched record.
		menu.findItem(R.id.copyalgo).setEnabled(algo.canCopy());
		menu.findItem(R.id.savealgo).setEnabled(algo.canSave());
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (super.onOptionsItemSelected(item))
			return true;
		switch(item.getItemId()) {
			case MENUITEM_COLLECTION:
				// The item's check state decides the action: the record is removed by object id or
				// inserted whole.
				if (item.isChecked()) {
					ac.deleteAlgorithm(algo.getObjectId());
					printToast(R.string.uncollected);
					item.setChecked(false);
				}
				else {
					ac.insertAlgorithm(algo);
					printToast(R.string.collected);
					item.setChecked(true);
				}
				break;
			case R.id.update:
				update();
				return true;
			case R.id.copyid:
				ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				// HONEYCOMB and later use the ClipData API; the cast holds because
				// android.content.ClipboardManager extends the android.text one used below.
				if (MainApplication.getSDKVersionCode() >= Build.VERSION_CODES.HONEYCOMB) {
					ClipData clipData = ClipData.newPlainText(null, algo.getObjectId());
					((android.content.ClipboardManager)clip).setPrimaryClip(clipData);
				}
				else
					clip.setText(algo.getObjectId());
				printToast(R.string.copied);
				return true;
			case R.id.copyalgo:
				if (algo.canCopy()) {
					clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					if (MainApplication.getSDKVersionCode() >= Build.VERSION_CODES.HONEYCOMB) {
						// The empty-string concatenation turns null content into the text "null"
						// instead of passing null.
						ClipData clipData = ClipData.newPlainText(null, algo.getContent() + "");
						((android.content.ClipboardManager)clip).setPrimaryClip(clipData);
					}
					else
						clip.setText(algo.getContent() + "");
					printToast(R.string.copied);
				}
				else
					printToast(R.string.cannotcopy);
				return true;
			case R.id.savealgo:
				// The file type "js" is passed as CreateFileActivity.END; the chosen path comes
				// back in onActivityResult.
				if (algo.canSave())
					startActivityForResult(new Intent(this, CreateFileActivity.class).putExtra(CreateFileActivity.END, "js"), REQUEST_CHOOSEFILE);
				else
					printToast(R.string.cannotsave);
				return true;
		}
		return false;
	}
	/**
	 * The fetched record replaces algo completely before the view, title and menu refresh. Code
	 * 101 shows the missing-record message and closes the screen; network codes leave the current
	 * content in place.
	 */
	private void update() {
		final ProgressBarDialog dialog = ProgressBarDialog.show(this, null, getString(R.string.loading), false);
		BmobQuery<algorithm> query = new BmobQuery<algorithm>();
		query.getObject(algo.getObjectId(), new QueryListener<algorithm>() {
			@Override
			public void done(algorithm algoo, BmobException e) {
				dialog.dismissAppDialog();
				if(e == null) {
					algo = algoo;
					viewManager.setAlgorithm(algo);
					viewManager.update();
					setTitle(algo.getTitle());
					invalidateOptionsMenu();
				}
				else {
					switch (e.getErrorCode()) {
						case 9010:
						case 9016:
							printToast(R.string.bad_net);
							break;
						case 101:
							printToast(R.string.missing_algo);
							finish();
							break;
						default:
							printToast(R.string.unknown);
					}
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CHOOSEFILE:
				// Only CreateFileActivity.RESULT_OK (1) triggers the write; Activity.RESULT_OK (-1) does not.
				if (resultCode == CreateFileActivity.RESULT_OK) {
					FileOutputStream fos=null;
					try{
						// The file is taken from the path of the result URI. getBytes() encodes
						// with the platform default charset, and any IOException shows the
						// save-failed toast.
						File file=new File(data.getData().getPath() );
						fos = new FileOutputStream(file);
						fos.write(algo.getContent().getBytes());
						printToast(R.string.saved);
					}catch(IOException e){printToast(R.string.savefail);}finally{
						// A failure while closing is ignored, after the success or failure toast
						// has already been shown.
						if(fos!=null){
							try{
								fos.close();
							}catch(IOException e){}
						}
					}
				}
				break;
		}
	}
	@Override
	protected AlgorithmMessageActivityViewManager newViewManager() {
		return new AlgorithmMessageActivityViewManager(this);
	}
}
