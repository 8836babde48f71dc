/*
 * Sizes a CircleImageView and fills it with either the contact's photo, looked up by number, or a
 * generated bitmap of one letter on a coloured disc. loadContactImage picks the source and
 * drawInitial paints the fallback.
 */
package com.calldorado.android.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;

import java.util.Locale;

/**
 * The round caller picture: the contact's photo when there is one, else the caller's initial on
 * a coloured disc, red with "!" for a spam caller.
 */
public class CalldoradoCircleImageViewHelper {
	private final Context context;
	private final CircleImageView imageView;

	public CalldoradoCircleImageViewHelper(Context context) {
		this.context = context;
		imageView = new CircleImageView(context);
	}

	public CircleImageView getImageView() {
		return imageView;
	}


	/** Loads the picture; sizeFactor times 16dp is its diameter. */
	public void loadContactImage(boolean spam, boolean hasContactImage, String number, String name, int sizeFactor) {
		// sizeFactor 3 gives 48dp, which on a display of density 2.0 is 96 pixels for both width
		// and height.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16 * sizeFactor,
				context.getResources().getDisplayMetrics());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		if (hasContactImage && !spam) {
			Contact contact = ContactApi.getInstance().getContact(context, number);
			// A missing contact or photo falls through to the drawn letter, as does a spam caller
			// even when a photo exists.
			if (contact != null && contact.getPhotoUri() != null) {
				imageView.setImageURI(Uri.parse(contact.getPhotoUri()));
				return;
			}
		}
		// Spam wins over the name; a null or empty name gives "?", otherwise the first character
		// upper-cased with Locale.ROOT, so "zed" shows "Z".
		String letter = spam ? "!" : TextUtils.isEmpty(name) ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT);
		imageView.setImageBitmap(drawInitial(size, letter, spam ? Color.parseColor("#C62828") : Color.parseColor("#4fadc1")));
	}

	private static Bitmap drawInitial(int size, String letter, int color) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so with ascent -20 and descent 5 the baseline sits 7.5 pixels below
		// the centre and the glyph is centred vertically.
		canvas.drawText(letter, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
		return bitmap;
	}
}
