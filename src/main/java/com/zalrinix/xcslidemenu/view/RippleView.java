/*
 * A Button that draws a translucent, growing circle from the touch point while it is pressed. The
 * constructor reads colour, alpha factor and hover from XML attributes. onTouchEvent records the
 * point and resets radius. onDraw grows radius by a tenth of the longer side per frame, reposting
 * itself every 16 ms until the press ends or radius reaches that side.
 */
package com.zalrinix.xcslidemenu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.zalrinix.saiband.R;

/**
 * A button that spreads a ripple from the point it is touched; its word is its text.
 */
public class RippleView extends Button {
	private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX, touchY, radius;
	private boolean hover;

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
		int color = a.getColor(R.styleable.RippleView_rippleColor, Color.WHITE);
		float alphaFactor = a.getFloat(R.styleable.RippleView_alphaFactor, 0.3f);
		hover = a.getBoolean(R.styleable.RippleView_hover, true);
		a.recycle();
		ripplePaint.setColor(color);
		// With the default factor of 0.3, alpha is (int) 76.5 = 76 out of 255.
		ripplePaint.setAlpha((int) (255 * alphaFactor));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When hover is on, each move restarts the ripple at the finger's new point.
		if (event.getAction() == MotionEvent.ACTION_DOWN || (hover && event.getAction() == MotionEvent.ACTION_MOVE)) {
			touchX = event.getX();
			touchY = event.getY();
			radius = 0;
			invalidate();
		}
		// The Button's own handling still runs; it keeps the pressed state that onDraw checks and
		// delivers clicks.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float max = Math.max(getWidth(), getHeight());
		if (isPressed() && radius < max) {
			canvas.drawCircle(touchX, touchY, radius, ripplePaint);
			// Steps go 0, max/10, 2*max/10 and so on, so a held press draws at most ten frames of
			// ripple.
			radius += max / 10;
			postInvalidateDelayed(16);
		}
	}
}
