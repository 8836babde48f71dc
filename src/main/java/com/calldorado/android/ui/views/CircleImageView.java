/*
 * Clips its drawing to the largest circle centred in the view before the image view draws.
 */
package com.calldorado.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view that shows its image cut to a circle. */
public class CircleImageView extends AppCompatImageView {
	private final Path clip = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the shorter side, so a 100×60 view gets a circle of radius 30 centred
		// at (50, 30).
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore confine the clip to this draw pass.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
