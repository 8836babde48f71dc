/*
 * Supplies a news title, body and link for a card, caching fetched items in a local table and
 * rotating through them. The fetch time and current index are kept in the client config. loadNews
 * fetches when no time is stored, clears the table and fetches again once the last fetch is over
 * 180 minutes old, and otherwise shows the stored item at the saved index and advances it.
 * NewsTask reads the feed off the UI thread; onPostExecute takes the first item, stores the time,
 * sets the index to 1 and saves the list. The getters return null until one of these paths sets
 * them.
 */
package com.calldorado.android.ui.CardViews;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ClientConfig;

import java.util.Calendar;
import java.util.List;

public class CardNews extends LinearLayout {

    private static final String logTag = "CardNews";
    private Context context;
    private String newsUrl;
    private List<NewsItem> newsItems;
    private boolean showNews;
    private String sourceName;
    private String title;
    private String body;
    private String link;

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    ClientConfig config;

    public CardNews(Context context, String newsUrl, String sourceName, boolean showNews) {
        super(context);
        this.context = context;
        this.newsUrl = newsUrl;
        this.sourceName = sourceName;
        this.showNews = showNews;
    }

    public void loadNews() {
        CalldoradoLogger.debug(logTag, "Init news");
        config = CalldoradoApplication.getInstance(context).getClientConfig();

        CalldoradoLogger.debug(logTag, "getTimeStamp = " + config.getNewsTimestamp());
        // A timestamp of 0 means no fetch has ever succeeded.
        if (config.getNewsTimestamp() == 0) {
            CalldoradoLogger.debug(logTag, "what what in the butt");
            new NewsTask().execute();
        } else if (!isWithinThreeHours(config.getNewsTimestamp(), Calendar.getInstance().getTimeInMillis())) {
            CalldoradoLogger.debug(logTag, "Refresh news");
            SQLiteOpenHelper sqLiteOpenHelper = NewsStorage.getInstance(context);
            // The timestamp is renewed only once the fetch brings news, so a failed fetch is tried
            // again on the next call.
            SQLiteDatabase sqLiteDatabase = sqLiteOpenHelper.getWritableDatabase();
            sqLiteDatabase.execSQL("delete from tbl_news");
            sqLiteDatabase.close();
            new NewsTask().execute();
        } else {
            NewsItem newsItem;
            newsItems = NewsStorage.getInstance(context).getNews();

            int newsIndex = config.getNewsIndex();
            // Index 20 wraps around: item 0 is shown and 1 is stored. An index at or past the list
            // size but below 20 shows nothing and is not advanced.
            if (newsIndex == 20) {
                newsIndex = 0;
                config.setNewsIndex(1);
            }

            if (newsIndex < newsItems.size()) {
                newsItem = newsItems.get(newsIndex);

                title = newsItem.title;

                // The body is the description, then a newline, then the source name and the
                // publication date.
                body = newsItem.description + "\n" + sourceName + " " + newsItem.pubDate;
                link = newsItem.link;
                newsIndex++;
                config.setNewsIndex(newsIndex);
            }
        }
    }

    private boolean isWithinThreeHours(long lastFetchTimestamp, long newTimestamp) {
        Calendar calendar = Calendar.getInstance();
        long currentTimestamp = calendar.getTimeInMillis();
        // Whole minutes between the two stamps. For example, 3 h 59 minutes is 239 minutes and out of
        // range. A negative difference counts as in range.
        long minutes = (newTimestamp - lastFetchTimestamp) / (1000 * 60);
        CalldoradoLogger.debug(logTag, "checkTime minutes  = " + minutes);
        boolean inRange = minutes <= 180;
        CalldoradoLogger.debug(logTag, "inRange = " + inRange);
        return inRange;
    }

    /**
     * A raw AsyncTask. doInBackground fills the shared newsItems field, and onPostExecute reads it
     * on the UI thread.
     */
    private final class NewsTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {

            if (TextUtils.isEmpty(newsUrl)) {
                return Boolean.FALSE;
            }

            if (!newsUrl.startsWith("http://") &&
                    !newsUrl.startsWith("https://")) {
                newsUrl = "http://" + newsUrl;
            }
            CalldoradoLogger.debug(logTag, "doInBackground");
            NewsFetcher newsFetcher = new NewsFetcher();
            newsItems = newsFetcher.fetch(newsUrl);

            // Returns TRUE even when fetch yields null; onPostExecute checks the list itself.
            return Boolean.TRUE;
        }

        @Override
        protected final void onPostExecute(Object fetched) {
            try {
                int newsNumber;
                NewsStorage newsStorage = NewsStorage.getInstance(context);

                // Runs on the UI thread. A skipped fetch, or a null or empty result, leaves
                // the stored timestamp, index and table untouched.
                if (Boolean.TRUE.equals(fetched) && newsItems != null) {
                    newsNumber = newsItems.size();
                    if (newsNumber <= 0) {
                        return;
                    }

                    CalldoradoLogger.debug(logTag, "news number " + newsNumber);

                    link = newsItems.get(0).link;
                    body = newsItems.get(0).description + "\n" +
                            sourceName + " " +
                            newsItems.get(0).pubDate;
                    title = newsItems.get(0).title;
                    CalldoradoLogger.debug(logTag, "onPostExecute()" +
                            "    title = " + title +
                            ",       body = " + body
                    );

                    CalldoradoLogger.debug(logTag, "time stamp = " + Calendar.getInstance().getTimeInMillis());
                    config.setNewsTimestamp(Calendar.getInstance().getTimeInMillis());
                    config.setNewsIndex(1);
                    newsStorage.saveNews(newsItems);
                }
            } catch (Exception e) {

            }

        }

    }
}
