package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * TextView measured and drawn turned by 90 degrees: clockwise (reading top to bottom) for the
 * left-docked tab, counter-clockwise for the right one.
 */
final class RotatedTextView extends TextView {

	private boolean clockwise;

	public RotatedTextView(Context context, boolean clockwise) {
		super(context);
		this.clockwise = clockwise;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The text is laid out across the height, then the sizes are swapped back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		canvas.save();
		if (clockwise) {
			// Rotating 90 degrees about the origin swings the text into negative x. Shifting by
			// the width first brings it back inside the view.
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}
		// Padding is applied in the rotated frame, so the left padding runs along the view's
		// height.
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
