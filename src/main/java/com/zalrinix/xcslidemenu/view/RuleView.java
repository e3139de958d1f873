/*
 * A draggable scale whose value stays in [1000, 50000] on multiples of 100, shown under a fixed
 * centre line. Each 10 pixels of horizontal drag moves the value one step. change clamps, rounds,
 * notifies the listener and redraws. onDraw places every tick relative to value, so the scale
 * appears to slide under the line.
 */
package com.zalrinix.xcslidemenu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal scale from MIN to MAX in steps of STEP; dragging it moves the value under the
 * centre line.
 */
public class RuleView extends View {
	private static final int MIN = 1000, MAX = 50000, STEP = 100;
	/** Pixels between two STEP marks. */
	private static final float GAP = 10;

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float value = 10000;
	private float lastX;
	private OnValueChangeListener listener;

	public RuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(24);
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	public float getValue() {
		return value;
	}

	public void setValue(int newValue) {
		change(newValue);
	}

	private void change(float newValue) {
		// The float is clamped, divided by STEP and rounded to an int. For example, 12345 becomes
		// 123.45, then 123, then 12300. Anything below 1000 becomes 1000.
		value = Math.round(Math.max(MIN, Math.min(MAX, newValue)) / STEP) * STEP;
		if (listener != null) {
			listener.onValueChange(value);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Moving the finger left raises the value. A 25-pixel move gives 2.5 steps, truncated
			// to 2, so the value rises by 200. lastX then jumps to the current x, which drops the
			// leftover 5 pixels.
			float steps = (lastX - event.getX()) / GAP;
			if (Math.abs(steps) >= 1) {
				change(value + (int) steps * STEP);
				lastX = event.getX();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centre = getWidth() / 2f;
		paint.setColor(Color.GRAY);
		// first is the mark at the left edge. With width 400 and value 10000, the centre is 20
		// steps from the edge, so first is 10000 - 2000 = 8000.
		int first = (int) (value - centre / GAP * STEP) / STEP * STEP;
		for (int mark = Math.max(MIN, first); mark <= MAX; mark += STEP) {
			// For mark 8000 in that example, x = 200 + (-2000)/100*10 = 0.
			float x = centre + (mark - value) / STEP * GAP;
			if (x > getWidth()) {
				break;
			}
			// Every 1000 gets a longer tick and a label such as "8k".
			boolean major = mark % 1000 == 0;
			canvas.drawLine(x, 0, x, getHeight() * (major ? 0.5f : 0.3f), paint);
			if (major) {
				canvas.drawText(String.valueOf(mark / 1000) + "k", x - 12, getHeight() * 0.8f, paint);
			}
		}
		paint.setColor(Color.rgb(0, 160, 202));
		canvas.drawRect(centre - 2, 0, centre + 2, getHeight() * 0.6f, paint);
	}
}
