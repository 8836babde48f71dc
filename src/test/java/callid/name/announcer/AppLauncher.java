/*
 * Opens the activity named by the activity system property under Robolectric with native graphics,
 * and lays its window out at 480 by 800. It then prints every visible non-empty text, depth first,
 * and saves a PNG of the drawn screen.
 */
package callid.name.announcer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts one activity of the app in its host (Robolectric), prints the texts on its screen and
 * writes a picture of it to target/. Not a test: the README's start command runs it alone,
 * as -Dtest=AppLauncher -Dactivity=MainActivity (or another activity's class name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		String name = System.getProperty("activity", "MainActivity");
		// A name without a dot gets the app's package, so "MainActivity" loads
		// callid.name.announcer.MainActivity; asSubclass throws if the class is not an Activity.
		Class<? extends Activity> type = Class.forName(name.contains(".") ? name : "callid.name.announcer." + name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		View root = activity.getWindow().getDecorView();
		// An exact measure and layout give the decor view the same size as the bitmap it is drawn
		// into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Screen of " + type.getSimpleName() + ":");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory is missing.
		File out = new File("target", type.getSimpleName() + ".png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Picture: " + out.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Invisible and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
