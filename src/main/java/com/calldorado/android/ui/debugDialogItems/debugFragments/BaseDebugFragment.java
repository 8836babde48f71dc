/*
 * Base for debug pages: onCreateView skips inflation and delegates to the subclass's createView,
 * and a helper builds grey separators between sections.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/** A page of the debug screen; the page builds its view in {@link #createView}. */
public abstract class BaseDebugFragment extends Fragment {
	protected abstract View createView(View view);

	public abstract String getPageName();

	public abstract void onReset();

	protected abstract int getTitleRes();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent container, which may be null, is passed on as createView's argument; the
		// inflater is unused.
		return createView(container);
	}

	/** A thin grey line between sections of a page. */
	protected View createSeparator() {
		View separator = new View(getContext());
		// The height is 2 pixels, not dp, and getContext needs the fragment to be attached.
		separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
		separator.setBackgroundColor(Color.LTGRAY);
		return separator;
	}
}
