/*
 * A base list adapter holding a list and one item layout. getView gets a new or recycled
 * ViewHolder for the row and calls the subclass's convert to fill it from the item, so subclasses
 * only write binding code.
 */
package com.melrorel.modpe.jside.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrorel.modpe.jside.util.ViewHolder;

import java.util.List;

public abstract class CommandAdapter<T> extends BaseAdapter
{
    private Context mContext;
    private List<T> mDatas;
    private int layoutId;

    public CommandAdapter(Context context, List<T> datas, int layoutId)
    {

        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public T getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids follow positions rather than items, so they change when the list changes.
        return position;
    }
    
    public Context getContext(){
    	return mContext;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = ViewHolder.getViewHolder(mContext, convertView,
			parent, layoutId, position);
		// convert runs on every call, recycled rows included, so it must set every view it uses or
		// values from an earlier item remain.
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
    }

	public void resetDatas(List<T> datas)
	{
		// The list is held by reference, not copied, and both notifications follow the swap.
		mDatas=datas;
		// 更新适配器
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}
    
    protected abstract void convert(ViewHolder viewHolder, T item);
}
