/*
 * Builds a vertical column of four text views (call state, name, number, label) coloured from the
 * ColorScheme and fills them from the WICController. In normal use it attaches to the controller,
 * listens on the local broadcast manager for phone state changes and "stop_activity", and renders;
 * opened as a badge it only links back to CallerIdActivity and does none of that. onDestroy undoes
 * the attach and the registration.
 */
package com.calldorado.android.ui.wic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ColorScheme;
import com.calldorado.android.PhoneStateHandler;
import com.calldorado.android.R;
import com.calldorado.android.ui.CallerIdActivity;

/**
 * The caller window during a call: the label ("searching", "no result"), the number and the name
 * found, as the {@link WICController} holds them. It closes on the local "stop_activity"
 * broadcast and when the controller hides it. Opened with "isBadge", it offers the way back to
 * the aftercall screen instead.
 */
public class WicDialogActivity extends Activity {
	private WICController controller;
	TextView labelView;
	TextView numberView;
	TextView nameView;
	TextView stateView;

	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Phone state broadcasts update the state line; the only other registered action,
			// "stop_activity", closes the window.
			if (PhoneStateHandler.ACTION.equals(intent.getAction())) {
				// An intent without the extra counts as idle, which blanks the state line.
				showState(intent.getIntExtra("state", TelephonyManager.CALL_STATE_IDLE));
			} else {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = CalldoradoApplication.getInstance(this).getWicController();
		ColorScheme colors = CalldoradoApplication.getInstance(this).getColorScheme();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(32, 24, 32, 24);
		root.setBackgroundColor(colors.getGradientStartColor(false));
		// Views stack in the order added: state on top, then name, number and label.
		stateView = addText(root, 14, colors.getTextColor(false));
		nameView = addText(root, 22, colors.getContactNameColor());
		nameView.setId(R.id.cdo_wic_name);
		numberView = addText(root, 16, colors.getTextColor(false));
		labelView = addText(root, 14, colors.getTextColor(false));
		setContentView(root);
		// The early return leaves a badge window unattached and unregistered, so controller
		// updates and stop broadcasts never reach it.
		if (getIntent().getBooleanExtra("isBadge", false)) {
			labelView.setText("Back to call info");
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(WicDialogActivity.this, CallerIdActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					finish();
				}
			});
			return;
		}
		// Attaching before the first render means updates posted from now on reach this window,
		// while render below shows what was set before it opened.
		controller.attach(this);
		IntentFilter filter = new IntentFilter("stop_activity");
		filter.addAction(PhoneStateHandler.ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, filter);
		showState(CalldoradoApplication.getInstance(this).getPhoneStateData().getState());
		render();
	}

	private TextView addText(LinearLayout root, int sizeSp, int color) {
		TextView view = new TextView(this);
		view.setTextSize(sizeSp);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);
		root.addView(view);
		return view;
	}

	void showState(int state) {
		// OFFHOOK shows "Ongoing call", RINGING "Incoming call", and idle or any other value an
		// empty line.
		stateView.setText(state == TelephonyManager.CALL_STATE_OFFHOOK ? "Ongoing call"
				: state == TelephonyManager.CALL_STATE_RINGING ? "Incoming call" : "");
	}

	/** Shows what the controller holds now. */
	void render() {
		String name = controller.getName();
		nameView.setText(name == null ? "" : name);
		numberView.setText(controller.getNumber() == null ? "" : controller.getNumber());
		labelView.setText(controller.getLabel() == null ? "" : controller.getLabel());
		// INVISIBLE hides the window's content but keeps its layout, so setVisible(true) brings it
		// back without rebuilding.
		getWindow().getDecorView().setVisibility(controller.isVisible() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// detach clears the controller's reference only while it still points at this window.
		if (controller != null) controller.detach(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
	}
}
