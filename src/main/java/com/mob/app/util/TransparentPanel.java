/*
 * Paints a rounded, mostly opaque grey panel with a white 2 pixel border behind a LinearLayout's
 * children.
 */
package com.mob.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout on a semi-transparent dark panel with rounded corners and a light border (the
 * "More" popup of SearchListActivity).
 */
public class TransparentPanel extends LinearLayout {

	private Paint innerPaint, borderPaint;

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		innerPaint = new Paint();
		// An alpha of 225 out of 255 lets a little of what lies beneath show through.
		innerPaint.setARGB(225, 75, 75, 75);
		innerPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setARGB(255, 255, 255, 255);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		RectF drawRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());

		canvas.drawRoundRect(drawRect, 5, 5, innerPaint);
		canvas.drawRoundRect(drawRect, 5, 5, borderPaint);

		// Painting the panel before super.dispatchDraw keeps it under the children. Each draw uses
		// the measured size, so the panel fills the whole view.
		super.dispatchDraw(canvas);
	}
}
