/*
 * Builds the close target that SearchBadge shows at the bottom of the screen while the badge is
 * pressed. It is a full-size FrameLayout holding a 50 dp ImageView with 5 dp padding on every
 * side. The image is not a drawable resource: an SvgFontView glyph on a cross-shaped background is
 * rendered to a bitmap by ConsentUtils.viewToBitmap and set on the image. SearchBadge finds the
 * image by id 1004 to run its scale-in animation.
 */
package com.calldorado.android.search_dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calldorado.android.R;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.ConsentUtils;

public class CloseView extends FrameLayout
{

	public CloseView(Context context)
	{
		super(context);
		initView(context);
	}

	public CloseView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context);
	}


	public void initView(Context context)
	{

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView image = new ImageView(context);
		// Sizes use the same dp-to-pixel conversion, rounded up, with 0 when the context is null.
		// At density 3.0 the 50 dp box becomes 150 px.
		image.setLayoutParams(new ViewGroup.LayoutParams(
				context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 50,
						context.getResources().getDisplayMetrics())) : 0,
				context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 50,
						context.getResources().getDisplayMetrics())) : 0));

		image.setId(1004);

		image.setPadding(
				context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5,
						context.getResources().getDisplayMetrics())) : 0,
				context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5,
						context.getResources().getDisplayMetrics())) : 0,
				context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5,
						context.getResources().getDisplayMetrics())) : 0,
				context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5,
						context.getResources().getDisplayMetrics())) : 0);

		SvgFontView fontView = new SvgFontView(context, "\ue927");
        // The background and 2 dp padding are set before the conversion below, so the bitmap is
        // made from the styled view.
        int closePadding = (context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics())) : 0);

        fontView.setBackgroundResource(R.drawable.cdo_badge_cross_shape);
        fontView.setPadding(closePadding, closePadding, closePadding, closePadding);

        Bitmap bitmap = ConsentUtils.viewToBitmap(fontView);
		image.setImageBitmap(bitmap);
		
		addView(image);
	}
}
