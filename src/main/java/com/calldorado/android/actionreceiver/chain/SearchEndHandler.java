/*
 * Completes a search round. A search-end broadcast whose senderClidInit matches this client's
 * clidInit stores any Search it carries, clears the shared enabled flag and wakes threads waiting
 * on the processLock monitor. Other actions go on to the next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoLogger;
import com.calldorado.data.Search;

public class SearchEndHandler extends BaseIntentHandler {
	//Constants
	private static final String TAG = "";

	// Constructors *****************************************************
	public SearchEndHandler(Context context) {
		super(context);
	}

	@Override
	public final void handleIntent(android.content.Intent intent) {

		if (intent.getAction().equals("com.calldorado.android.intent.SCRAPPING_COMM_END")) {
			CalldoradoLogger.debug(TAG, " processing intent ...");
			currentIntent = intent;
			String senderClidInit = null;
			try {
				senderClidInit = intent.getStringExtra("senderClidInit");
			} catch (Exception e) {
				CalldoradoLogger.debug(TAG, "No senderClidInit - old client");
			}

			// Broadcasts with a missing or different clidInit are dropped here, not forwarded.
			if (senderClidInit == null || !senderClidInit.equals(application.getClientConfig().getClidInit())) {
				return;
			}
			String errorString = intent.getStringExtra("errorString");
			Search search = (Search) intent.getSerializableExtra("search");
			CalldoradoLogger.debug(TAG, "search = " + search + ": errors = " + errorString);
			// Uses the ReentrantLock object's built-in monitor, not its lock(); notifyAll needs
			// that monitor held, and the isHeldByCurrentThread log reports the separate
			// ReentrantLock state.
			synchronized (processLock) {
				CalldoradoLogger.debug(TAG, "Lock held by processSearch: " + processLock.isHeldByCurrentThread());

				// A null search keeps the stored one, but enabled is still cleared and waiters are
				// still woken.
				if (search != null) {
					application.getClientConfig().setServerSearch(search);
				}
				// The search has ended: threads waiting on processLock may now run.
				enabled = false;
				processLock.notifyAll();
			}

		} else if (next != null) {
			next.handleIntent(intent);
		}

	}
}
