/*
 * Downloads an RSS document over HTTP and turns each item element into a NewsItem. fetch opens the
 * connection and hands the stream to parse, which walks the XML events and keeps only the title,
 * description, link and pubDate found inside an item.
 */
package com.calldorado.android.ui.CardViews;

import android.util.Xml;

import com.calldorado.android.CalldoradoLogger;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Reads the stories (item: title, description, link, pubDate) of an RSS feed. */
public class NewsFetcher {
	private static final String TAG = "NewsFetcher";

	/** The feed's stories, or null when it could not be read. */
	public List<NewsItem> fetch(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Both the connect and the read are capped at 10000 ms, so a stalled server ends in
			// the catch below with a null result.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try (InputStream in = connection.getInputStream()) {
				return parse(in);
			}
		} catch (Exception e) {
			// Any failure, including an HTTP error status or malformed XML, is logged and becomes
			// null, while a feed with no items gives an empty list.
			CalldoradoLogger.warning(TAG, "feed " + url + " unreadable: " + e);
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	static List<NewsItem> parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		List<NewsItem> items = new ArrayList<>();
		NewsItem item = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Child tags count only between an item's start and end, so a channel's own title
				// before the first item is skipped; e.g.
				// <channel><title>F</title><item><title>A</title></item></channel> yields one
				// story titled A.
				if ("item".equals(name)) {
					item = new NewsItem();
				} else if (item != null && "title".equals(name)) {
					// nextText needs text-only content and leaves the parser on the closing tag.
					item.title = parser.nextText();
				} else if (item != null && "description".equals(name)) {
					item.description = parser.nextText();
				} else if (item != null && "link".equals(name)) {
					item.link = parser.nextText();
				} else if (item != null && "pubDate".equals(name)) {
					item.pubDate = parser.nextText();
				}
			} else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
				// A story is kept only when its closing tag arrives, so an item cut off by the end
				// of the document is dropped.
				items.add(item);
				item = null;
			}
		}
		return items;
	}
}
