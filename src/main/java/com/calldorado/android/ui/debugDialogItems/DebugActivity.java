/*
 * Shows a row of tab buttons above a container that fills the rest of the screen, and swaps the
 * chosen debug page fragment into that container. Each button keeps its own page instance and
 * hands it to showPage.
 */
package com.calldorado.android.ui.debugDialogItems;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.calldorado.android.R;
import com.calldorado.android.ui.debugDialogItems.debugFragments.BaseDebugFragment;
import com.calldorado.android.ui.debugDialogItems.debugFragments.ServerFragment;

/** The caller ID's debug screen: a button for each page, and the page chosen below them. */
public class DebugActivity extends FragmentActivity {
	/** True while a debug page is bound to the ad loading service. */
	public static boolean adServiceBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout tabs = new LinearLayout(this);
		root.addView(tabs);
		FrameLayout pageContainer = new FrameLayout(this);
		// showPage's replace looks the container up by this id, so it must be set before any page
		// is shown.
		pageContainer.setId(R.id.cdo_debug_page);
		// Height 0 with weight 1 lets the container take all the space below the tab row.
		root.addView(pageContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		for (final BaseDebugFragment page : new BaseDebugFragment[]{ServerFragment.newInstance()}) {
			Button tab = new Button(this);
			tab.setText(page.getPageName());
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(page);
				}
			});
			tabs.addView(tab);
		}
		// After recreation the fragment manager restores the page already shown, so a first page
		// is added only on a fresh start.
		if (savedInstanceState == null) {
			showPage(ServerFragment.newInstance());
		}
	}

	void showPage(BaseDebugFragment page) {
		// commitNow applies the swap at once instead of queuing it; replace removes whatever page
		// the container held.
		getSupportFragmentManager().beginTransaction().replace(R.id.cdo_debug_page, page).commitNow();
	}
}
