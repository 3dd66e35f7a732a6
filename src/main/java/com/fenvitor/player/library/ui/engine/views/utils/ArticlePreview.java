/*
 * A list item component that inflates the news item layout and is then filled by one of the
 * setContent overloads, one per content model: web article, smart news article, press post, stream
 * and channel. Each overload maps its model to an image, title, text and date, plus a click
 * action, and hands them to show, which writes them into the view. A click either opens another
 * screen through openView or starts playback through the player manager. setContent needs the view
 * to exist already, because show reads getView.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * One article in a group's layout: the group hands it its content; a click opens the article.
 */
public class ArticlePreview extends UIComponent {
    public static final String TYPENAME = "article_preview";

    public ArticlePreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        // Inflated without a parent, so the root's layout params are not applied here.
        return getLayoutInflater().inflate(R.layout.an_news_item, null);
    }

    /**
     * Every field is written on each call, so earlier content is fully overwritten; a null date
     * clears the date line.
     */
    private void show(String image, CharSequence title, CharSequence text, CharSequence date, View.OnClickListener onClick) {
        View item = getView();
        GlideManager.getGlide(getContext(), image).into((ImageView) item.findViewById(R.id.image));
        ((TextView) item.findViewById(R.id.title)).setText(title);
        ((TextView) item.findViewById(R.id.text)).setText(text);
        ((TextView) item.findViewById(R.id.date)).setText(date);
        // Setting a new listener replaces the old one, so the latest setContent decides what a
        // click does.
        item.setOnClickListener(onClick);
    }

    public void setContent(Article article) {
        show(article.getArticleImage(), article.getArticleTitle(), article.getArticleText(), DateUtil.getTimeAgo(article.getDate()),
                v -> {
                    // A click on an article without a website does nothing. Otherwise the URL goes
                    // through the analytics manager's appendToUrl before the web view opens.
                    if (article.getWebsite() != null) {
                        openView(WebView.createUIObject(this, AnalyticsManager.getInstance().appendToUrl(article.getWebsite())));
                    }
                });
    }

    public void setContent(NewsArticle article) {
        // Html.fromHtml(...).toString() turns the HTML description into plain text, so markup and
        // formatting are dropped in the preview.
        show(article.getImage(), article.getTitle(), article.getDescription() != null ? Html.fromHtml(article.getDescription()).toString() : null,
                DateUtil.getTimeAgo(article.getDate()), v -> {
                    if (article.getLink() != null) {
                        // A null category means the opened page is titled with the article's own
                        // title.
                        openView(SmartNewsView.createUIObject(this, article, null));
                    }
                });
    }

    public void setContent(NewsPost post) {
        // Press posts are opened by id, and the article screen loads the content itself.
        show(post.getImage(), post.getTitle(), post.getExcerpt(), DateUtil.getTimeAgo(post.getDate()),
                v -> openView(PressArticleView.createUIObject(this, post.getId())));
    }

    public void setContent(Stream stream) {
        // The stream's image comes from the channels manager. The text line shows the channel's
        // name, or nothing when the stream has no channel, and the date stays empty.
        show(ChannelsManager.getInstance().getImageForStream(stream), stream.getName(),
                stream.getChannel() != null ? stream.getChannel().getName() : null, null, v -> PlayerManager.getInstance().triggerPlay(stream));
    }

    public void setContent(Channel channel) {
        // Clicking a channel plays its first stream.
        show(channel.getImage(), channel.getName(), channel.getDescription(), null,
                v -> PlayerManager.getInstance().triggerPlay(channel.getStreams().get(0)));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
