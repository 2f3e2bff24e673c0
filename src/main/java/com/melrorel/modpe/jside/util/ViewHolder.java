/*
 * Wraps one inflated list-item layout so an adapter can reuse it. getViewHolder either inflates a
 * new layout or takes the holder back from a recycled view's tag. getView finds each child view
 * once and caches it by id, and the setter helpers cast the cached child to the widget type they
 * need.
 */
package com.melrorel.modpe.jside.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder
{

    private SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;
    private Context mContext;

    /**
     * Inflates without attaching to the parent, so the list attaches the view itself. Tagging the
     * root with this holder is what lets getViewHolder recover it later.
     */
    ViewHolder(Context context, ViewGroup parent, int layoutId, int position)
    {
        this.mContext = context;
        this.mViews = new SparseArray<View>();
        mPosition = position;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 通过viewId获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId)
    {
        // Each id is searched with findViewById only on first use, and later calls read the
        // SparseArray. The unchecked cast means a wrong T fails at the caller with
        // ClassCastException.
        View view = mViews.get(viewId);
        if (view == null)
        {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView()
    {
        return mConvertView;
    }

    /**
     * 设置文本
     */
    public void setText(int viewId, CharSequence text)
    {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setBackgroundColor(int viewId, int color)
    {
        getView(viewId).setBackgroundColor(color);
    }

    public void setBackgroundDrawable(int viewId, Drawable drawable)
    {
        getView(viewId).setBackground(drawable);
    }

    public void setBackgroundResource(int viewId, int drawableRes)
    {
        getView(viewId).setBackgroundResource(drawableRes);
    }

    public void setTextColor(int viewId, int color)
    {
        ((TextView) getView(viewId)).setTextColor(color);
    }

    public void setImage(int viewId, Drawable drawable)
    {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
    }

    public void setImage(int viewId, int drawableRes)
    {
        ((ImageView) getView(viewId)).setImageResource(drawableRes);
    }

    public void setVisible(int viewId, boolean visible)
    {
        // Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

	public void setChecked(int viewId,boolean checked){
		((CompoundButton)getView(viewId)).setChecked(checked);
	}
	
    public static ViewHolder getViewHolder(Context context, View convertView,
                                           ViewGroup parent, int layoutId, int position)
    {
        ViewHolder holder = null;
        // A recycled convertView must come from this class, since its tag is cast to ViewHolder.
        // Only the position is refreshed, and the cached children are kept.
        if (convertView == null)
        {
            holder = new ViewHolder(context, parent, layoutId, position);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
            holder.mPosition = position;
        }
        return holder;
    }

}
