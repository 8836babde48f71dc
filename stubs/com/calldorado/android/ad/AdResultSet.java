package com.calldorado.android.ad;

/** Stand-in for the outcome of one ad load; no ad network is reached, so it carries nothing. */
public class AdResultSet {
}
