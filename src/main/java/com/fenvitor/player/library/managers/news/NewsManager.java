/*
 * Fetches a station's news sources and each source's articles through a Retrofit service, choosing
 * by source type between the API's article list and the source's RSS feed. Feeds are parsed here
 * with a pull parser into Article objects; both paths attach the source and sort newest first.
 * Read errors become an empty list before they reach the caller's action. The singleton must be
 * set up with initialize() before getInstance() returns anything but null.
 */
package com.fenvitor.player.library.managers.news;

import android.text.Html;
import android.util.Log;
import android.util.Xml;

import com.fenvitor.player.library.managers.RetrofitUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The articles of news sources: an RSS source's from its feed, the others' from the API. A source
 * that can't be read has no articles.
 */
public class NewsManager {
    private static final String TAG = "NewsManager";
    /**
     * Null until initialize(); the null check there makes repeated calls keep the first instance.
     */
    private static NewsManager instance;

    private final NewsApi newsApi;

    private NewsManager() {
        newsApi = RetrofitUtils.getInstance().createService(NewsApi.class);
    }

    public static void initialize() {
        if (instance == null) {
            instance = new NewsManager();
        }
    }

    public static NewsManager getInstance() {
        return instance;
    }

    /**
     * Only the request is put on the io scheduler; callers choose the thread they observe on.
     */
    Observable<ArrayList<Source>> getStationSources(String stationId) {
        return newsApi.getNewsSources(stationId).subscribeOn(Schedulers.io());
    }

    /**
     * Hands the source's articles, newest first, to the action on the main thread.
     */
    public Subscription subscribe(Source source, Action1<List<Article>> action) {
        return getArticles(source)
                .onErrorReturn(error -> {
                    Log.w(TAG, "can't read " + source, error);
                    return new ArrayList<>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, error -> Log.e(TAG, "articles of " + source, error));
    }

    private Observable<List<Article>> getArticles(Source source) {
        // For RSS the source id is the feed's full url, passed as a Retrofit @Url.
        if (source.getType() == Source.SourceType.RSS) {
            return newsApi.getFeed(source.getId()).map(body -> readFeed(source, body));
        }
        // Other types name the path segment by the enum name in lower case, e.g. TWITTER gives
        // news/twitter/{id}; Locale.US keeps the lowering independent of the device language.
        return newsApi.getArticles(source.getType().name().toLowerCase(Locale.US), source.getId()).map(articles -> {
            for (Article article : articles) {
                article.setSource(source);
            }
            Collections.sort(articles);
            return articles;
        });
    }

    /**
     * The items of an RSS feed: title, link, date, text and the image of its enclosure or media.
     */
    static List<Article> readFeed(Source source, ResponseBody body) {
        List<Article> articles = new ArrayList<>();
        try (Reader reader = body.charStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, prefixed tags keep their raw names such as
            // "media:content", which the switch below matches.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(reader);
            String title = null, link = null, guid = null, text = null, image = null;
            Date date = null;
            // Only tags inside an item are read, so the channel's own title, link and description
            // are skipped.
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(name)) {
                        inItem = true;
                        // Each new item starts with cleared fields so no value carries over from
                        // the previous item.
                        title = link = guid = text = image = null;
                        date = null;
                    } else if (inItem) {
                        switch (name) {
                            case "title":
                                title = parser.nextText().trim();
                                break;
                            case "link":
                                link = parser.nextText().trim();
                                break;
                            case "guid":
                                guid = parser.nextText().trim();
                                break;
                            case "description":
                                text = Html.fromHtml(parser.nextText(), Html.FROM_HTML_MODE_LEGACY).toString().trim();
                                break;
                            case "pubDate":
                                date = readDate(parser.nextText().trim());
                                break;
                            case "enclosure":
                            case "media:content":
                            case "media:thumbnail":
                                // The first image tag of an item wins; later enclosure or media
                                // tags are ignored.
                                if (image == null) {
                                    image = parser.getAttributeValue(null, "url");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                    inItem = false;
                    // The guid serves as id when present, else the link; an item with neither gets
                    // a null id.
                    articles.add(new Article(source, guid != null ? guid : link, title, text, image, link, date));
                }
            }
        } catch (Exception e) {
            // A failure anywhere drops the whole feed, including items already read, rather than
            // returning a partial list.
            Log.w(TAG, "broken feed " + source, e);
            return new ArrayList<>();
        }
        Collections.sort(articles);
        return articles;
    }

    /**
     * Parses a pubDate of day name, day, month name, year, time and zone in English; any other
     * form yields null, which sorts last. A new formatter per call avoids sharing a
     * SimpleDateFormat, which is not thread-safe.
     */
    private static Date readDate(String value) {
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
