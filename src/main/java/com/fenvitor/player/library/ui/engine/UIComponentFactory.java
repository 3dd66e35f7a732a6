/*
 * Maps a layout node's typename to a new component instance, passing the node's params and private
 * params, the activity, the parent and the fragment manager straight to its constructor. Each call
 * builds a fresh component whose view is not yet made; nothing is cached or reused between calls.
 * UIComponent.openView relies on the null result for an unknown typename to skip opening a screen.
 */
package com.fenvitor.player.library.ui.engine;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.views.chat.ChatListView;
import com.fenvitor.player.library.ui.engine.views.music.MusicPreview;
import com.fenvitor.player.library.ui.engine.views.news.NewsArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsList;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsSettingsView;
import com.fenvitor.player.library.ui.engine.views.news.NewsList;
import com.fenvitor.player.library.ui.engine.views.news.NewsPreview;
import com.fenvitor.player.library.ui.engine.views.news.NewsView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerView;
import com.fenvitor.player.library.ui.engine.views.posters.ActionImageView;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.press.PressArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryView;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsList;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsList;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsPreview;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.ui.engine.views.topicOfDay.TopicOfTheDayPreview;
import com.fenvitor.player.library.ui.engine.views.utils.ActionView;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.CarouselView;
import com.fenvitor.player.library.ui.engine.views.utils.ContainerWithTitle;
import com.fenvitor.player.library.ui.engine.views.utils.FrameView;
import com.fenvitor.player.library.ui.engine.views.utils.IconView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

/**
 * Builds the component of a layout node's typename; null for a typename it doesn't know.
 */
public final class UIComponentFactory {
    /**
     * Used only through its static method; it can't be instantiated.
     */
    private UIComponentFactory() {
    }

    public static UIComponent getUIComponent(String typeName, UIObject params, UIObject privateParams,
                                             AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager) {
        // This guard is needed because a switch on a null String throws NullPointerException.
        if (typeName == null) {
            return null;
        }
        // Matching uses String.equals, so it is exact and case-sensitive. Each case label is a
        // component's TYPENAME constant, which must be a compile-time constant and differ from
        // every other label, or the switch won't compile.
        switch (typeName) {
            case ActionImageView.TYPENAME:
                // Every constructor takes its arguments in the order context, parent,
                // fragmentManager, params, privateParams, which differs from this method's
                // parameter order. A new case must reorder them the same way.
                return new ActionImageView(context, parent, fragmentManager, params, privateParams);
            case ActionView.TYPENAME:
                return new ActionView(context, parent, fragmentManager, params, privateParams);
            case ArticlePreview.TYPENAME:
                return new ArticlePreview(context, parent, fragmentManager, params, privateParams);
            case CarouselView.TYPENAME:
                return new CarouselView(context, parent, fragmentManager, params, privateParams);
            case ContainerWithTitle.TYPENAME:
                return new ContainerWithTitle(context, parent, fragmentManager, params, privateParams);
            case ChatListView.TYPENAME:
                return new ChatListView(context, parent, fragmentManager, params, privateParams);
            case FrameView.TYPENAME:
                return new FrameView(context, parent, fragmentManager, params, privateParams);
            case IconView.TYPENAME:
                return new IconView(context, parent, fragmentManager, params, privateParams);
            case MusicPreview.TYPENAME:
                return new MusicPreview(context, parent, fragmentManager, params, privateParams);
            case NewsArticlesGroup.TYPENAME:
                return new NewsArticlesGroup(context, parent, fragmentManager, params, privateParams);
            case NewsList.TYPENAME:
                return new NewsList(context, parent, fragmentManager, params, privateParams);
            case NewsPreview.TYPENAME:
                return new NewsPreview(context, parent, fragmentManager, params, privateParams);
            case NewsView.TYPENAME:
                return new NewsView(context, parent, fragmentManager, params, privateParams);
            case NotificationsList.TYPENAME:
                return new NotificationsList(context, parent, fragmentManager, params, privateParams);
            case NotificationsSettingsView.TYPENAME:
                return new NotificationsSettingsView(context, parent, fragmentManager, params, privateParams);
            case PlayerView.TYPENAME:
                return new PlayerView(context, parent, fragmentManager, params, privateParams);
            case PressArticleView.TYPENAME:
                return new PressArticleView(context, parent, fragmentManager, params, privateParams);
            case PressArticlesGroup.TYPENAME:
                return new PressArticlesGroup(context, parent, fragmentManager, params, privateParams);
            case PressCategoryView.TYPENAME:
                return new PressCategoryView(context, parent, fragmentManager, params, privateParams);
            case SettingsList.TYPENAME:
                return new SettingsList(context, parent, fragmentManager, params, privateParams);
            case SmartNewsArticlesGroup.TYPENAME:
                return new SmartNewsArticlesGroup(context, parent, fragmentManager, params, privateParams);
            case SmartNewsList.TYPENAME:
                return new SmartNewsList(context, parent, fragmentManager, params, privateParams);
            case SmartNewsPreview.TYPENAME:
                return new SmartNewsPreview(context, parent, fragmentManager, params, privateParams);
            case SmartNewsView.TYPENAME:
                return new SmartNewsView(context, parent, fragmentManager, params, privateParams);
            case TopicOfTheDayPreview.TYPENAME:
                return new TopicOfTheDayPreview(context, parent, fragmentManager, params, privateParams);
            case WebView.TYPENAME:
                return new WebView(context, parent, fragmentManager, params, privateParams);
            default:
                // A typename not listed here, including one that differs only in case or spacing,
                // yields null. A new component type can be reached from layouts only once it has a
                // case above.
                return null;
        }
    }
}
