/*
 * A horizontally scrolling tab bar: a strip of single-line TextView tabs that share the display
 * width, with the selected tab drawn in larger text and marked by a small filled triangle under
 * it. A tab click, changePosition or setPosition all go through the strip's changePosition, which
 * stores mPosition, restyles every tab, scrolls the selection toward the middle and tells the
 * listener. The outer view and the inner strip share mPosition, the triangle size and offset,
 * mPath and mPaint. updateAllTabs rebuilds the triangle whenever tabs are added, removed or
 * redrawn.
 */
package com.melrorel.modpe.jside.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.MainApplication;

public class Indication extends HorizontalScrollView {
	public interface OnTabChangeListener {
		void onTabChange(int index, String tabText);
	}
	/**
	 * The triangle base is a sixth of one tab's share of the width: 1080px over 3 tabs gives 360px
	 * per tab and a 60px base.
	 */
	private static final float RADIO_TRIANGLE_WIDTH = 1 / 6f;
	/**
	 * Number of tabs that share the width when the tabCount attribute is absent; tabs beyond this
	 * count run off screen and are reached by scrolling.
	 */
	private static final int COUNT_DEFAULT_TAB = 3;
	private Paint mPaint;
	private Path mPath;
	private Indication.TabStrip mTabStrip;
	private int mTriangleWidth;
	private int mTriangleHeight;
	/**
	 * Index of the selected tab; the strip reads it to pick the text size and to place the
	 * triangle.
	 */
	private int mPosition;
	/**
	 * Offset that centres the triangle under tab 0; dispatchDraw adds one tab width for each step
	 * of the selected index.
	 */
	private int mTranslationX;
	private int tabCount;
	private Indication.OnTabChangeListener mListener;
	public Indication(Context context){
		this(context, null);
	}
	public Indication(Context context, AttributeSet attributeset){
		super(context, attributeset);
		mTabStrip = new Indication.TabStrip();
		mTabStrip.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		addView(mTabStrip);
		setBackgroundColor(MainApplication.getApplicationTheme().PRIMARY);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		TypedArray typedarray = context.obtainStyledAttributes(attributeset, R.styleable.TopIndication);
		tabCount = typedarray.getInteger(R.styleable.TopIndication_tabCount, COUNT_DEFAULT_TAB);
		int resourceId = typedarray.getResourceId(R.styleable.TopIndication_tabTitles, -1);
		typedarray.recycle();
		// Titles come from the styleable array in order; without it the bar starts empty and tabs
		// are added later through addTab.
		if (resourceId != -1){
			String titles[] = MainApplication.getStringArray(resourceId);
			for (int j = 0; j < titles.length; j++){
				addTab(titles[j]);
			}
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(MainApplication.getApplicationTheme().ICON);
		mPaint.setStyle(android.graphics.Paint.Style.FILL);
		mPaint.setPathEffect(new CornerPathEffect(3));
	}
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilds the triangle for the view's own new width, while updateAllTabs rebuilds it from
		// the display width; whichever runs last decides the size.
		initTriangle(w);
	}
	public void changePosition(int position){
		mTabStrip.changePosition(position);
	}
	private void initTriangle(int width){
		// Example: width 1080 and tabCount 3 give 1080 / 3 = 360, times 1/6 = 60px.
		mTriangleWidth = (int)(width / tabCount * RADIO_TRIANGLE_WIDTH);
		// With 1080px, 3 visible tabs and a 60px base: 1080 / 3 / 2 - 30 = 150, the left edge that
		// centres the base under tab 0; max keeps the divisor at least 1 when no tab exists.
		mTranslationX = width / Math.max(getVisibleTabCount(), 1) / 2 - mTriangleWidth / 2;
		initTriangle();
		invalidate();
	}
	private void initTriangle(){
		// Height is a third of the base; the apex sits at negative y, so after dispatchDraw moves
		// the origin to the strip's bottom edge the triangle points up into the tab.
		mTriangleHeight = mTriangleWidth / 3;
		mPath = new Path();
		mPath.moveTo(0, 0);
		mPath.lineTo(mTriangleWidth, 0);
		mPath.lineTo(mTriangleWidth / 2, -mTriangleHeight);
		mPath.close();
	}
	public void addTab(String s){
		mTabStrip.addTab(s);
	}
	public int getVisibleTabCount(){
		return Math.min(tabCount, mTabStrip.getChildCount());
	}
	public void setOnTabChangeListener(Indication.OnTabChangeListener ontabchangelistener){
		mListener = ontabchangelistener;
	}
	public int getPosition(){
		return mPosition;
	}
	public void setPosition(int position){
		mTabStrip.changePosition(position);
	}
	public String getPositionTag(){
		// mPosition must index an existing tab here.
		return ((TextView)mTabStrip.getChildAt(mPosition)).getText().toString();
	}
	public void removeTag(int index){
		mTabStrip.removeViewAt(index);
		// Renumbers the tags of the tabs after the removed one.
		mTabStrip.updateAllTabs();
		int count = mTabStrip.getChildCount();
		// If the removed tab was the last one, the new last tab is selected and the listener is
		// told; otherwise mPosition keeps its value and only the scroll is recentred.
		if (index >= count){
			index = count - 1;
			mTabStrip.changePosition(index);
		}
		mTabStrip.moveToCenter(index);
	}
	public void removeAllTags(){
		mTabStrip.removeAllViews();
	}
	/**
	 * Keeps each tab's tag equal to its index and draws the triangle behind the tabs.
	 */
	private class TabStrip extends LinearLayout implements android.view.View.OnClickListener{
		public TabStrip(){
			super(Indication.this.getContext());
		}
		public void addTab(String s){
			TextView textview;
			if (MainApplication.isAndroid11()){
				textview = new TextView(getContext(), null, android.R.attr.buttonBarButtonStyle);
			}
			else{
				textview = new TextView(getContext(), null, android.R.attr.buttonStyle);
			}
			android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			textview.setLayoutParams(layoutparams);
			textview.setText(s);
			textview.setGravity(Gravity.CENTER);
			textview.setSingleLine(true);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
			textview.setOnClickListener(this);
			textview.setTextColor(MainApplication.getApplicationTheme().TEXT);
			addView(textview);
			// Each add renumbers and resizes every tab, so tab widths shrink as tabs are added
			// until tabCount is reached.
			updateAllTabs();
		}
		private void updateAllTabs(){
			for (int i = 0; i < getChildCount(); i++){
				TextView textview = (TextView)getChildAt(i);
				// onClick reads this tag back as the index, so it is reset each time tabs change.
				textview.setTag(new Integer(i));
				float textSize;
				if (mPosition == i){
					textSize = 20F;
				}
				else{
					textSize = 16F;
				}
				textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				textview.getLayoutParams().width = getTabWidth();
			}
			// This calls the outer view's plain invalidate, not the strip's override below, so it
			// does not loop.
			initTriangle(getScreenWidth());
		}
		private int getScreenWidth(){
			WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			return wm.getDefaultDisplay().getWidth();
		}
		protected void dispatchDraw(Canvas canvas){
			// Draw the indicator triangle under the selected tab
			canvas.save();
			// Example: offset 150, tab width 360 and position 2 give x = 870, under tab 2. Drawing
			// before super.dispatchDraw puts the tabs on top of the triangle.
			canvas.translate((float)mTranslationX + (float)mPosition * (float)getTabWidth(), getHeight());
			canvas.drawPath(mPath, mPaint);
			canvas.restore();
			super.dispatchDraw(canvas);
		}
		public void invalidate(){
			// Each redraw request reapplies tags, text sizes and widths before invalidating.
			updateAllTabs();
			super.invalidate();
		}
		public void onClick(View view){
			int i = ((Integer)view.getTag()).intValue();
			changePosition(i);
		}
		public void changePosition(int position){
			// position must name an existing tab when a listener is set, because the listener is
			// passed that tab's label.
			mPosition = position;
			updateAllTabs();
			moveToCenter(position);
			if (mListener != null){
				mListener.onTabChange(position, ((TextView)getChildAt(position)).getText().toString());
			}
		}
		private void moveToCenter(int position){
			// With tabCount 3 and position 4, ceil(4 - 1.5) = 3 tab widths, which shows tabs 3 to
			// 5 with 4 in the middle; position 0 gives ceil(-1.5) = -1.
			Indication.this.scrollTo((int)Math.ceil(position - tabCount / 2D) * getTabWidth(), 0);
		}
		private int getTabWidth(){
			// Splits the display width, not this view's width, among the visible tabs.
			return getScreenWidth() / Math.max(getVisibleTabCount(), 1);
		}
	}
	
}
