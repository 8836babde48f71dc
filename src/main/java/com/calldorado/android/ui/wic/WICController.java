/*
 * Keeps the caller window's label, number, search and visibility under its own lock, and tracks
 * which WicDialogActivity is attached. Setters change the data; updateWic, hideWic and removeWic
 * post work to the main thread, where the attached window renders or closes. A window attaches in
 * its onCreate and detaches in its onDestroy.
 */
package com.calldorado.android.ui.wic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calldorado.android.CalldoradoLogger;
import com.calldorado.data.Item;
import com.calldorado.data.Search;

/**
 * Holds what the caller window shows during a call (a label, the number, the search result) and
 * keeps the open {@link WicDialogActivity} in step with it.
 */
public class WICController {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private WicDialogActivity window;
	/**
	 * Starts true, so a window renders visible until setVisible(false).
	 */
	private boolean visible = true;
	private String label;
	private String number;
	private Search search;

	public WICController(Context context) {
	}

	/** Starts a caller window's data for a new call. */
	public synchronized void createWic(Context context, boolean incoming, boolean autoRecord, boolean recordingAllowed) {
		label = null;
		search = null;
	}

	public synchronized void setPhoneNumber(String number) {
		this.number = number;
	}

	public synchronized void setSearch(Search search) {
		this.search = search;
		// Clearing the label keeps an old status text from showing beside a new result; this
		// setter does not redraw, so the window changes on the next updateWic.
		this.label = null;
	}

	public synchronized void setLabelAndNumber(String label, String number) {
		this.label = label;
		this.number = number;
		updateWic();
	}

	/** Shows the current data on the open window. */
	public void updateWic() {
		// The window is read when the post runs, so an update made before any window attaches is
		// shown only through that window's own first render.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				WicDialogActivity current = window;
				if (current != null) current.render();
			}
		});
	}

	public void redrawWic() {
		updateWic();
	}

	public synchronized void setVisible(boolean visible) {
		this.visible = visible;
		updateWic();
	}

	/** The aftercall waits for the user's SMS; the caller window stays closed meanwhile. */
	public void haltWic() {
		CalldoradoLogger.info("WICController", "aftercall held for an SMS, number " + getNumber());
	}

	/** Closes the window; its data stays for a window opened again during the call. */
	public void hideWic(boolean animate, String reason) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				WicDialogActivity current = window;
				if (current != null) current.finish();
			}
		});
	}

	/** Ends the call's caller window: its data is dropped and the window closed. */
	public void removeWic() {
		// The data is cleared before the close is posted, so a window rendering in between shows
		// empty fields.
		synchronized (this) {
			label = null;
			number = null;
			search = null;
		}
		hideWic(false, "removeWic");
	}

	synchronized void attach(WicDialogActivity activity) {
		window = activity;
	}

	synchronized void detach(WicDialogActivity activity) {
		// The identity check stops an old window's late onDestroy from detaching a newer window
		// that attached meanwhile.
		if (window == activity) window = null;
	}

	public synchronized boolean isVisible() {
		return visible;
	}

	public synchronized String getLabel() {
		return label;
	}

	/** The number set for the window, else the number of its search. */
	public synchronized String getNumber() {
		// A number set directly wins; with number null and a search present, the search's number
		// is used; with both null the result is null.
		return number != null || search == null ? number : search.getNumber();
	}

	/** The name of the search's first result, or null. */
	public synchronized String getName() {
		Item item = Search.getFirstItem(search);
		return item == null ? null : item.getName();
	}
}
