/*
 * Builds the badge view that SearchBadge places in an overlay window. It is a full-size
 * FrameLayout holding one 75 dp ImageView that shows the badge icon from the resource config. The
 * image carries id 1001, which SearchBadge.create uses to find it and attach the animations and
 * touch listener, so the id must match that lookup.
 */
package com.calldorado.android.search_dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.data.ResourceConfig;

public class BadgeView extends FrameLayout
{
	private static final String TAG = "BadgeView";

	
	
	public BadgeView(Context context)
	{
		super(context);
		setupView(context);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setupView(context);
	}


	/**
	 * Both constructors call this. It sets the frame's own layout params and touch-mode focus
	 * before the image child is added.
	 */
	private void setupView(Context context)
	{
		
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		

		setFocusableInTouchMode(true);
		
		addBadgeImage(context);
	}

	private void addBadgeImage(Context context)
	{
		try {
			// Add Image
			ResourceConfig config = CalldoradoApplication.getInstance(context).getResourceConfig();

			// Each size is converted from dp to pixels and rounded up, with 0 as the fallback when
			// the context is null. For example, 75 dp at density 2.0 gives a 150 px square.
			LayoutParams params = new LayoutParams(
					context != null ? (int) Math.ceil(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75f,
									context.getResources()
											.getDisplayMetrics())) : 0,
					context != null ? (int) Math.ceil(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75f,
									context.getResources()
											.getDisplayMetrics())) : 0);

			ImageView image = new ImageView(context);
			image.setId(1001);
			// Gravity RIGHT holds the icon against the right side of the frame.
			params.gravity = Gravity.RIGHT;
			image.setLayoutParams(params);
			image.setPadding(
					context != null ? (int) Math.ceil(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f,
									context.getResources()
											.getDisplayMetrics())) : 0,
					context != null ? (int) Math.ceil(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f,
									context.getResources()
											.getDisplayMetrics())) : 0,
					context != null ? (int) Math.ceil(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
									context.getResources()
											.getDisplayMetrics())) : 0,
					context != null ? (int) Math.ceil(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f,
									context.getResources()
											.getDisplayMetrics())) : 0);
			image.setImageResource(config.getBadgeIconRes());

			addView(image);
		} catch (Exception e) {
			// Any failure while building the image is logged and leaves the frame empty.
			// SearchBadge's findViewById(1001) then finds nothing.
			CalldoradoLogger.error(TAG, "Failed to add BADGE");
			e.printStackTrace();
		}
	}
}
