/*
 * Forms a chain of handlers for broadcast intents. Each subclass implements handleIntent, acts on
 * the actions it recognises and otherwise passes the intent to the handler set with setNext. The
 * constructor records its own creation time and compares it with the client configuration date,
 * which lets subclasses skip work when the handler was built before that date. The enabled flag,
 * processLock and the worker list are static, so every handler in the process shares them.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.callerid.WorkerThreadList;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.util.ReceiverUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseIntentHandler {
	//Constants
	private static final String TAG = "";

	//Context
	protected Context context;
	protected CalldoradoApplication application;

	protected final Date startTime;

	protected final Date configDate;

	//Chains
	protected BaseIntentHandler next;

	//Intent
	protected Intent currentIntent;

	//Flags
	public static volatile boolean enabled = false;
	/**
	 * True only when construction time is strictly later than the config date; an equal timestamp
	 * gives false.
	 */
	protected boolean startedAfterConfig;

	//Locks
	public final static ReentrantLock processLock = new ReentrantLock();
	protected static final WorkerThreadList helper = new WorkerThreadList();

	public BaseIntentHandler(Context context) {
		super();
		this.context = context;

		startTime = Calendar.getInstance(TimeZone.getDefault()).getTime();
		application = CalldoradoApplication.getInstance(context.getApplicationContext());
		// Builds a new Date from the millisecond value, so later changes to the config's Date
		// object do not alter this snapshot.
		configDate = new Date(application.getClientConfig().getConfigDate().getTime());
		startedAfterConfig = startTime.after(configDate);
	}

	public abstract void handleIntent(Intent intent);

	/**
	 * next stays null until this is called, and a handler with no next leaves unmatched intents
	 * unhandled, so the chain must be wired before use.
	 */
	public final void setNext(BaseIntentHandler next) {
		this.next = next;

	}

	protected final Bundle getBundle(String filename) {
		return ReceiverUtil.getBundle(context, filename);
	}

	protected final void storeString(String json) {
		ReceiverUtil.storeString(context, json);
	}

	protected final void processIntent() {

		// Sends the intent a subclass stored in currentIntent, so that field must be set before
		// this call.
		ReceiverUtil.processIntent(context, currentIntent, startedAfterConfig);

	}

	protected final void init() {
		ReceiverUtil.init(context);
	}

}
