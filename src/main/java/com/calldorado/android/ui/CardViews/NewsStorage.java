/*
 * Stores NewsItem rows in a SQLite database and reads them back in the order they were inserted.
 * getInstance hands out one helper per application context, saveNews adds a row per story and
 * getNews rebuilds the stories from the table.
 */
package com.calldorado.android.ui.CardViews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The news stories last fetched, in the table tbl_news, in feed order. */
public class NewsStorage extends SQLiteOpenHelper {
	private static NewsStorage instance;
	/** The application the instance belongs to; another one gets its own instance. */
	private Context appContext;

	private NewsStorage(Context context) {
		super(context, "cdo_news.db", null, 1);
	}

	public static synchronized NewsStorage getInstance(Context context) {
		// The identity check means a different application context replaces the shared helper;
		// only the application context is kept, never the caller's own context.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new NewsStorage(context.getApplicationContext());
			instance.appContext = context.getApplicationContext();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tbl_news (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, "
				+ "link TEXT, pub_date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any schema version change discards the stored stories and recreates the table empty.
		db.execSQL("DROP TABLE IF EXISTS tbl_news");
		onCreate(db);
	}

	public void saveNews(List<NewsItem> items) {
		SQLiteDatabase db = getWritableDatabase();
		// Each item gets a new row with the next autoincrement id; rows already in the table are
		// left as they are.
		for (NewsItem item : items) {
			ContentValues values = new ContentValues();
			values.put("title", item.title);
			values.put("description", item.description);
			values.put("link", item.link);
			values.put("pub_date", item.pubDate);
			db.insert("tbl_news", null, values);
		}
	}

	public List<NewsItem> getNews() {
		List<NewsItem> items = new ArrayList<>();
		try (Cursor cursor = getReadableDatabase().query("tbl_news", new String[]{"title", "description", "link", "pub_date"},
				null, null, null, null, "id")) {
			// Ordering by id returns stories in insertion order, which is feed order when a feed's
			// items are saved together; column indexes 0 to 3 follow the projection array above.
			while (cursor.moveToNext()) {
				NewsItem item = new NewsItem();
				item.title = cursor.getString(0);
				item.description = cursor.getString(1);
				item.link = cursor.getString(2);
				item.pubDate = cursor.getString(3);
				items.add(item);
			}
		}
		return items;
	}
}
