package com.melrorel.modpe.jside.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.AppActivity;
import com.melrorel.modpe.jside.ui.MainApplication;

/**
 * Wraps a shared root layout holding a toolbar and a content area. Content is swapped in with
 * setContextView, and findViewById results are cached per id.
 */
public class ActivityViewManager implements Handler.Callback
{
    /** The Constant KEY_SUPER. */
    protected static final String KEY_SUPER = "super";

    /** The m inflater. */
    private LayoutInflater mInflater;

    /** The m views. */
    private SparseArray<View> mViews;

    /** The m content view. */
    private View mContentView;

    /** The m layout. */
    private ViewGroup mLayout;
    
    private Context mContext;
    
    private Handler mHandler;
    
    private Toolbar mToolbar;

    public ActivityViewManager(Context context, int layoutResId)
    {
    	this(context);
    	setContextView(layoutResId);
    }
    
    public ActivityViewManager(Context context)
    {
    	// getContext casts mContext to AppActivity, so any other Context is rejected here rather
    	// than failing later.
    	if(!(context instanceof AppActivity)) {
    		throw new IllegalArgumentException();
    	}
    	mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mViews = new SparseArray<View>();
        this.mHandler = new Handler(this);
        this.mContentView = mInflater.inflate(R.layout.rootview, null);
        // This lookup runs before any content is set, so it can only find views from the root
        // layout.
        this.mLayout = findViewById(R.id.rootLayout);
        this.mToolbar = findViewById(R.id.rootToolbar);
        mToolbar.setBackgroundColor(MainApplication.getApplicationTheme().PRIMARY);
        mLayout.setBackgroundColor(MainApplication.getApplicationTheme().ICON);
    }

    /**
     * Sets the backgound color of the view.
     * @param color The color.
     */
    public void setBackgroundColor(int color) 
    {
        this.mContentView.setBackgroundColor(color);
    }

    public void onRestoreInstanceState(Parcelable savedInstanceState)
    {

    }

    public Parcelable onSaveInstanceState()
    {
        return null;
    }

    /**
     * Gets the view.
     * @return the view
     */
    public final View getView()
    {
        return mContentView;
    }

    /**
     * Sets the content view.
     * @param layoutResID the new content view
     */
    public final View setContextView(int layoutResID)
    {
    	// Inflating against mLayout with attachToRoot false gives the view mLayout's layout
    	// params. It is then added exactly once, in setContextView.
    	View mView = mInflater.inflate(layoutResID, mLayout, false);	
        this.setContextView(mView);
        return mView;
    }

    /**
     * Sets the content view.
     * @param view the new content view
     */
    public final void setContextView(View view)
    {
        mLayout.removeAllViews();
        mLayout.addView(view);
        // Every cached entry is dropped, including the root layout and toolbar, because the old
        // content views are gone. Each is found again on its next lookup.
        mViews.clear();
    }


    /**
     * Finds a view by id.
     * @param id the id
     * @param <V> the type of view
     * @return the view
     */
    @SuppressWarnings("unchecked")
	public final <V extends View> V findViewById(int id)
    {
    	View mView = mViews.get(id);
        // An id that is not found is stored as null, so it is searched again on every later call.
        if(mView == null)
        {
        	mView = mContentView.findViewById(id);
            this.mViews.put(id, mView);
        }
        return (V)mView;
    }

	public final Handler getHandler() {
		return mHandler;
	}
	
	public final Toolbar getToolbar() {
		return mToolbar;
	}
	
	public void onCreate() {
		
	}
	
	public final AppActivity getContext() {
		return (AppActivity) mContext;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
