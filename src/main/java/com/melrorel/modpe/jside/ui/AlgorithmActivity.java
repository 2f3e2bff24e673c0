/*
 * Shows a paged list of algorithm records from Bmob, 20 per page and newest first, optionally
 * filtered by a title keyword and by the recommend flag. The fields page, keyword and recommend
 * hold the list state, and loadAlgos reads all three to run two queries: a count for the total,
 * and the page itself. Menu items change that state and reload, or open the detail, collection or
 * upload screens. nextPage passes a Callback so it can step back when the page it moved to turns
 * out empty.
 */
package com.melrorel.modpe.jside.ui;

import android.content.Intent;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.dialog.InputDialog;
import com.melrorel.modpe.jside.ui.dialog.ProgressBarDialog;
import com.melrorel.modpe.jside.ui.vm.AlgorithmActivityViewManager;
import com.melrorel.modpe.jside.util.algorithm;

import java.util.List;

public class AlgorithmActivity extends AppActivity<AlgorithmActivityViewManager> {
	/**
	 * count holds the total from the latest successful count query and stays 0 until one answers;
	 * page is 1-based.
	 */
	int count, page;
	/**
	 * Last successfully loaded page, read by nextPage's callback to detect an empty page.
	 */
	List<algorithm> mAlgos;
	String keyword;
	boolean recommend;
	@Override
	protected void onCreate() {
		super.onCreate();
		page = 1;
		// keyword must not be null, because loadAlgos calls length() on it.
		keyword = "";
		loadAlgos(null);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.algolist, menu);
		return true;
	}
	private void loadAlgos(final Callback callback) {
		// The dialog is dismissed only by the page query's callback; the count query answers on
		// its own and may finish before or after it.
		final ProgressBarDialog dialog = ProgressBarDialog.show(this, null, getString(R.string.loading), false);
		//查找总数
		BmobQuery<algorithm> q = new BmobQuery<algorithm>();
		// The count takes the same filters as the page, as the jump limit rests on it.
		if (keyword.length() != 0)
			q.addWhereContains("title", keyword);
		if (recommend)
			q.addWhereEqualTo("recommend", new Boolean(true));
		// A failed count is ignored, so count and the shown total keep their previous values.
		q.count(algorithm.class, new CountListener() {
			@Override
			public void done(Integer i, BmobException e) {
				if (e == null) {
					count = i;
					viewManager.setTotal(i);
				}
			}
		});
		BmobQuery<algorithm> query = new BmobQuery<algorithm>();
		query.setLimit(20);
		// The skip is (page - 1) * 20, so page 3 skips 40 records and returns records 41 to 60.
		query.setSkip(page * 20 - 20);
		query.order("-createdAt");
		if (keyword.length() != 0)
			query.addWhereContains("title", keyword);
		if (recommend)
			query.addWhereEqualTo("recommend", new Boolean(true));
		query.findObjects(new FindListener<algorithm>() {
			@Override
			public void done(List<algorithm> algos, BmobException e) {
				dialog.dismissAppDialog();
				if(e == null) {
					// mAlgos is replaced only on success, so after a failure it still holds the
					// previous page.
					mAlgos = algos;
					viewManager.showNewData(algos);
					if (callback != null)
						callback.onSuccess();
				}
				else {
					// Codes 9010 and 9016 both show the network message; every other code shows
					// the generic one.
					switch (e.getErrorCode()) {
						case 9010:
						case 9016:
							printToast(R.string.bad_net);
							break;
						default:
							printToast(R.string.unknown);
					}
					if (callback != null)
						callback.onFail();
				}
			}
		});
	}
	/**
	 * The page number is raised before loading; if that page comes back empty, it drops back one
	 * and reloads. For example, an empty page 4 resets to 3, reloads 3 and shows the last-page
	 * toast. On failure, only the number is restored, with no reload.
	 */
	public void nextPage() {
		page++;
		loadAlgos(new Callback() {
			@Override
			public void onSuccess() {
				if (mAlgos.size() == 0) {
					page--;
					loadAlgos(null);
					printToast(R.string.last);
				}
			}
			@Override
			public void onFail() {
				page--;
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items the base class handles are consumed before this switch.
		if (super.onOptionsItemSelected(item))
			return true;
		switch(item.getItemId()) {
			case R.id.update:
				loadAlgos(null);
				return true;
			case R.id.recommend:
				// Toggles the filter and its check mark together, then restarts at page 1 of the
				// newly filtered results.
				item.setChecked(recommend = !recommend);
				page = 1;
				loadAlgos(null);
				break;
			case R.id.pageup:
				// Page 1 has no previous page, so only a toast is shown.
				if (page == 1)
					printToast(R.string.pageone);
				else {
					page--;
					loadAlgos(null);
				}
				return true;
			case R.id.pagejump:
				InputDialog idInput = new InputDialog(this);
				idInput.setText(String.valueOf(page));
				idInput.setTitle(R.string.jumppage);
				idInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				idInput.setPositiveButton(R.string.jumppage, new InputDialog.OnPositiveListener(){
					@Override
					public boolean onPositive(String text) {
						if ("".equals(text)) {
							printToast(R.string.inputpage);
							return false;
						}
						int i;
						try {
							i = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							// Only digits can be typed, so this is a number too large for an int.
							i = Integer.MAX_VALUE;
						}
						// Highest page for the known count; for example, 41 items gives ceil(2.05)
						// = 3. Larger inputs are clamped to it, and page 1 is the lowest, also
						// while the count is still 0.
						int max = (int)Math.ceil(count / 20.);
						i = i > max ? max : i;
						i = i < 1 ? 1 : i;
						page = i;
						loadAlgos(null);
						return true;
					}
				});
				idInput.show();
				return true;
			case R.id.discover:
				// Reuses the idInput variable declared in the pagejump case, which shares this
				// switch's scope.
				idInput = new InputDialog(this);
				idInput.setTitle(R.string.findbyid);
				idInput.setPositiveButton(R.string.find, new InputDialog.OnPositiveListener(){
					@Override
					public boolean onPositive(String text) {
						if ("".equals(text)) {
							printToast(R.string.inputpage);
							return false;
						}
						// The typed text is passed unchecked as an object id; the detail screen
						// fetches it by KEY_ID.
						Intent i = new Intent(AlgorithmActivity.this, AlgorithmMessageActivity.class);
						i.putExtra(AlgorithmMessageActivity.KEY_ID, text);
						startActivity(i);
						return true;
					}
				});
				idInput.show();
				return true;
			case R.id.search:
				InputDialog input = new InputDialog(this);
				input.setTitle(R.string.search);
				input.setText(keyword);
				input.setHint(getString(R.string.inputkeyword));
				input.setPositiveButton(R.string.search_w, new InputDialog.OnPositiveListener(){
					@Override
					public boolean onPositive(String text) {
						// An empty text clears the title filter, since loadAlgos adds the contains
						// filter only for a non-empty keyword.
						keyword = text;
						page = 1;
						loadAlgos(null);
						return true;
					}
				});
				input.show();
				return true;
			case R.id.collection:
				startActivity(new Intent(this, AlgorithmCollectionActivity.class));
				return true;
			case R.id.comment:
				startActivity(new Intent(this, UploadActivity.class));
				return true;
		}
		return false;
	}
	@Override
	protected AlgorithmActivityViewManager newViewManager() {
		return new AlgorithmActivityViewManager(this);
	}
	/**
	 * Only the page query's callback in loadAlgos calls these, never the count query's.
	 */
	private interface Callback {
		public void onSuccess();
		public void onFail();
	}
}
