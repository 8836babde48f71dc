/*
 * Public fields of one story, set by the parser or read back from storage.
 */
package com.calldorado.android.ui.CardViews;

/** One news story of the feed. */
public class NewsItem {
	public String title;
	public String description;
	public String link;
	public String pubDate;
}
