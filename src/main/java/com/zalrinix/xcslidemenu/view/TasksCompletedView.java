/*
 * Draws a filled circle with a grey full ring over its edge. A coloured arc runs clockwise from
 * the top for the share progress / allProgress, and the progress number sits in the middle.
 * Radius, stroke width and both colours come from XML attributes, with defaults when unset. The
 * setters repaint through postInvalidate, which Android allows from any thread.
 */
package com.zalrinix.xcslidemenu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalrinix.saiband.R;

/**
 * A ring that fills as progress nears the whole, with the progress written inside.
 */
public class TasksCompletedView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius, strokeWidth;
	private final int circleColor, ringColor;
	private int progress, allProgress = 100;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TasksCompletedView);
		// getDimension returns pixels, so the fallbacks of 80 and 10 are pixels as well.
		radius = a.getDimension(R.styleable.TasksCompletedView_radius, 80);
		strokeWidth = a.getDimension(R.styleable.TasksCompletedView_strokeWidth, 10);
		circleColor = a.getColor(R.styleable.TasksCompletedView_circleColor, Color.WHITE);
		ringColor = a.getColor(R.styleable.TasksCompletedView_ringColor, Color.rgb(0, 160, 202));
		a.recycle();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void setAllProgress(int allProgress) {
		this.allProgress = allProgress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(circleColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.rgb(220, 220, 220));
		RectF ring = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		// Canvas angles run clockwise from three o'clock, so -90 starts at the top.
		canvas.drawArc(ring, -90, 360, false, paint);
		paint.setColor(ringColor);
		// The share is capped at 1, and an allProgress of zero or less draws no arc. For example,
		// progress 30 of 120 gives a 90-degree arc.
		float share = allProgress > 0 ? Math.min(1f, (float) progress / allProgress) : 0;
		canvas.drawArc(ring, -90, 360 * share, false, paint);
		paint.setStyle(Paint.Style.FILL);
		// The text scales with the ring: its size is half the radius, and its baseline sits
		// radius/6 below the centre.
		paint.setTextSize(radius / 2);
		String text = String.valueOf(progress);
		canvas.drawText(text, cx - paint.measureText(text) / 2, cy + radius / 6, paint);
	}
}
