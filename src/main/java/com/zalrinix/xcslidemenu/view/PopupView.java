/*
 * Draws a rounded bubble holding value, centred above the point (startX, startY). setValue
 * redraws, but the position setters do not, so a new position shows on the next redraw.
 */
package com.zalrinix.xcslidemenu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A bubble with a value, drawn above the point of a chart that was touched.
 */
public class PopupView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float startX, startY;
	private String value = "";

	public PopupView(Context context) {
		super(context);
		paint.setTextSize(28);
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public void setStartY(float startY) {
		this.startY = startY;
	}

	public void setValue(String value) {
		this.value = value;
		invalidate();
	}

	public String getValue() {
		return value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = paint.measureText(value) + 20, h = 44;
		// left is clamped to [0, width - w] and top never goes above 0. For example, with startX 5
		// and w 60, startX - w/2 is -25, so left becomes 0. The bubble's bottom sits 10 pixels
		// above the point.
		float left = Math.max(0, Math.min(getWidth() - w, startX - w / 2)), top = Math.max(0, startY - h - 10);
		paint.setColor(Color.rgb(0, 160, 202));
		canvas.drawRoundRect(new RectF(left, top, left + w, top + h), 8, 8, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(value, left + 10, top + 32, paint);
	}
}
