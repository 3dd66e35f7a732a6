/*
 * Pages through a list of articles, one ArticleFragment per page. getItem puts the article and the
 * text color into a fresh fragment's arguments, and the fragment builds its page from them. Each
 * page's previous, next and open buttons post an ArticleEvent on NewsBrowserBus, so moving between
 * pages and opening a site are left to its listener. The adapter keeps the list reference it is
 * given, so getCount follows later changes to that list.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.List;

/**
 * The news view's pages: one article each, with buttons for the previous and next article and
 * for its website.
 */
public class NewsViewAdapter extends FragmentStatePagerAdapter {
    private final List<Article> articles;
    private final int textColor;

    public NewsViewAdapter(FragmentManager fragmentManager, List<Article> articles, int textColor) {
        // With this behavior only the visible page reaches the resumed state; the pages beside it
        // stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.articles = articles;
        this.textColor = textColor;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        // Article must be Serializable to go into the bundle.
        arguments.putSerializable(ArticleFragment.ARTICLE, articles.get(position));
        arguments.putInt(ArticleFragment.TEXT_COLOR, textColor);
        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    public static class ArticleFragment extends Fragment {
        static final String ARTICLE = "article";
        static final String TEXT_COLOR = "text_color";

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reading everything from the arguments lets a page rebuild itself after the state
            // pager restores it.
            Article article = (Article) requireArguments().getSerializable(ARTICLE);
            int textColor = requireArguments().getInt(TEXT_COLOR);
            View page = inflater.inflate(R.layout.an_news_article, container, false);
            ImageView image = page.findViewById(R.id.image);
            if (article.getArticleImage() != null) {
                GlideManager.getGlide(inflater.getContext(), article.getArticleImage()).into(image);
            } else {
                // GONE rather than INVISIBLE, so a page without an image leaves no empty gap.
                image.setVisibility(View.GONE);
            }
            // The title, date and text all take the chosen color.
            for (int id : new int[]{R.id.title, R.id.date, R.id.text}) {
                ((TextView) page.findViewById(id)).setTextColor(textColor);
            }
            ((TextView) page.findViewById(R.id.title)).setText(article.getArticleTitle());
            ((TextView) page.findViewById(R.id.date)).setText(DateUtil.getTimeAgo(article.getDate()));
            ((TextView) page.findViewById(R.id.text)).setText(article.getArticleText());
            // Each button sends the page's own article, so the listener knows which page the press
            // came from.
            page.findViewById(R.id.previous).setOnClickListener(v -> post(NewsBrowserBus.ArticleEvent.Type.PREV_ARTICLE, article));
            page.findViewById(R.id.next).setOnClickListener(v -> post(NewsBrowserBus.ArticleEvent.Type.NEXT_ARTICLE, article));
            page.findViewById(R.id.open).setOnClickListener(v -> post(NewsBrowserBus.ArticleEvent.Type.OPEN_ARTICLE, article));
            return page;
        }

        private void post(NewsBrowserBus.ArticleEvent.Type type, Article article) {
            NewsBrowserBus.getInstance().post(new NewsBrowserBus.ArticleEvent(type, article));
        }
    }
}
