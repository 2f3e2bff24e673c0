/*
 * A circular progress view drawn entirely in onDraw, with a 50dp default size. In spinner mode it
 * draws two rings of four 45° arcs that turn in opposite directions. In determinate mode it draws
 * a rotating arc whose sweep is the percentage done, with the percentage as centred text. When
 * progress is zero or full, it draws a blinking circle instead of the arc. Each frame increments a
 * counter that drives the rotation, the blink and a step in progress every 90 frames, then posts
 * another redraw.
 */
package com.melrorel.modpe.jside.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.MainApplication;

public class ProgressBar extends android.widget.ProgressBar
{
	/**
	 * Bit values for style: bit 0 clear means spinner, bit 0 set means percentage arc.
	 */
	public static final int STYLE_UNCERTAIN = 0;
	public static final int STYLE_CERTAIN = 1;
	private Paint mPaint;
	/**
	 * Frame counter incremented at the end of every onDraw.
	 */
	private int mTime;
	private int style;
	public ProgressBar(Context context)
	{
		this(context, null);
	}
	public ProgressBar(Context context, AttributeSet attributeset)
	{
		super(context, attributeset);
		TypedArray typedarray = context.obtainStyledAttributes(attributeset, R.styleable.ProgressBar);
		// The progressStyle attribute picks the starting mode; the spinner is the default.
		style = typedarray.getInt(R.styleable.ProgressBar_progressStyle, STYLE_UNCERTAIN);
		typedarray.recycle();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}
	public void setIndeterminate(boolean indeterminate)
	{
		// Bit 0 of style marks a determinate (STYLE_CERTAIN) bar
		style &= ~STYLE_CERTAIN;
		int bit;
		if (indeterminate)
		{
			bit = STYLE_UNCERTAIN;
		}
		else
		{
			bit = STYLE_CERTAIN;
		}
		style |= bit;
		requestLayout();
		invalidate();
	}
	public boolean isIndeterminate()
	{
		// Only bit 0 is tested, so no other bit of style changes the mode.
		int certain = style & STYLE_CERTAIN;
		boolean indeterminate = false;
		if (certain == STYLE_UNCERTAIN)
		{
			indeterminate = true;
		}
		return indeterminate;
	}
	/**
	 * Mode EXACTLY uses the given size. Mode AT_MOST caps the 50dp default. Any other mode uses
	 * 50dp.
	 */
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
		int width = widthSize;
		int heightSize = android.view.View.MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = android.view.View.MeasureSpec.getMode(heightMeasureSpec);
		int height = heightSize;
		int defaultWidth = getMeasureWidth();
		int defaultHeight = getMeasureHeight();
		switch (widthMode)
		{
			case MeasureSpec.EXACTLY: 
				break;
			case MeasureSpec.AT_MOST: 
				width = Math.min(defaultWidth, widthSize);
				break;
			default: 
				width = defaultWidth;
		}
		switch (heightMode)
		{
			case MeasureSpec.EXACTLY: 
				break;
			case MeasureSpec.AT_MOST: 
				height = Math.min(defaultHeight, heightSize);
				break;
			default: 
				height = defaultHeight;
		}
		setMeasuredDimension(width, height);
	}
	private int getMeasureHeight()
	{
		// 50dp in pixels, for example 100px at density 2; an AT_MOST limit of 80px then measures
		// as min(100, 80) = 80.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50F, getContext().getResources().getDisplayMetrics());
	}
	private int getMeasureWidth()
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50F, getContext().getResources().getDisplayMetrics());
	}
	protected void onDraw(Canvas canvas)
	{
		// Arcs are inset by one stroke width so that the stroke stays inside the view. The paint
		// is reset to STROKE on every frame because the text step below switches it to FILL with
		// zero width.
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, getContext().getResources().getDisplayMetrics());
		mPaint.setStyle(android.graphics.Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		if (isIndeterminate())
		{
			mPaint.setColor(MainApplication.getApplicationTheme().ACCENT);
			// Moves 4° per frame and wraps at 360, so four 45° arcs spaced 90° apart make one
			// clockwise turn every 90 frames.
			int startAngle = mTime % 90 * 4;
			canvas.drawArc(new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke), startAngle, 45, false, mPaint);
			canvas.drawArc(new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke), startAngle + 90, 45, false, mPaint);
			canvas.drawArc(new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke), startAngle + 180, 45, false, mPaint);
			canvas.drawArc(new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke), startAngle + 270, 45, false, mPaint);
			// Inner ring spins the other way
			int innerAngle = -mTime % 180 * 2;
			// In Java, -mTime % 180 lies between -179 and 0, so the angle falls from 0 to -358 in
			// 2° steps, one turn every 180 frames. The rect is the middle third of the view, inset
			// by the stroke.
			canvas.drawArc(new RectF(getWidth() / 3 + stroke, getHeight() / 3 + stroke, getWidth() / 3 * 2 - stroke, getHeight() / 3 * 2 - stroke), innerAngle, 45, false, mPaint);
			canvas.drawArc(new RectF(getWidth() / 3 + stroke, getHeight() / 3 + stroke, getWidth() / 3 * 2 - stroke, getHeight() / 3 * 2 - stroke), innerAngle + 90, 45, false, mPaint);
			canvas.drawArc(new RectF(getWidth() / 3 + stroke, getHeight() / 3 + stroke, getWidth() / 3 * 2 - stroke, getHeight() / 3 * 2 - stroke), innerAngle + 180, 45, false, mPaint);
			canvas.drawArc(new RectF(getWidth() / 3 + stroke, getHeight() / 3 + stroke, getWidth() / 3 * 2 - stroke, getHeight() / 3 * 2 - stroke), innerAngle + 270, 45, false, mPaint);
		}
		else
		{
			// Integer percent: progress 25 of max 100 gives 25, and the sweep below is 25 / 100 ×
			// 360 = 90°.
			int percent = getProgress() * 100 / getMax();
			mPaint.setColor(MainApplication.getApplicationTheme().ACCENT);
			if (getProgress() == 0 || getProgress() >= getMax())
			{
				// Blink a circle when empty or complete
				if (mTime % 100 < 50)
				{
					// The circle is drawn only during the first 50 of every 100 frames, so it
					// blinks; its radius is half the width minus two strokes.
					mPaint.setColor(MainApplication.getApplicationTheme().ACCENT);
					canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 2 * stroke, mPaint);
				}
			}
			else
			{
				// The start angle rotates like the spinner while the sweep shows how much is done.
				canvas.drawArc(new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke), mTime % 90 * 4, (int)(percent * 1.0D / 100D * 360D), false, mPaint);
			}
			String s = String.format("%d%%", percent);
			mPaint.setColor(MainApplication.getApplicationTheme().PRIMARY_TEXT);
			mPaint.setStrokeWidth(0);
			mPaint.setStyle(android.graphics.Paint.Style.FILL);
			mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15F, getContext().getResources().getDisplayMetrics()));
			float textWidth = mPaint.measureText(s);
			float textHeight = mPaint.descent() - mPaint.ascent();
			// The text is centred horizontally, and its baseline sits a quarter of the text height
			// below the middle to roughly centre the digits.
			canvas.drawText(s, (getWidth() - textWidth) / 2.0F, getHeight() / 2 + 0.25F * textHeight, mPaint);
		}
		// In either mode, every 90th frame adds one to progress.
		mTime = 1 + mTime;
		if (mTime % 90 == 0)
		{
			setProgress(1 + getProgress());
		}
		// Schedules the next frame, so the view keeps redrawing for as long as it is drawn.
		postInvalidate();
	}
}
