/*
 * Supplies one page fragment per category. Each fragment's arguments come from the owning news
 * list: the station id, the category, the text colour and the image aspect ratio. Each
 * CategoryFragment subscribes to the station's news through the smart news manager, keeps only its
 * category's articles (all of them for the null category) and passes them to its own list adapter.
 * clean empties the categories, so the pager then reports no pages.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The smart news list's pages: one per category, the null category being "All".
 */
public class SmartNewsListPagerAdapter extends FragmentStatePagerAdapter {
    private final SmartNewsList newsList;
    private List<NewsCategory> categories;
    private final String aspectRatio;

    public SmartNewsListPagerAdapter(FragmentManager fragmentManager, SmartNewsList newsList, List<NewsCategory> categories, String aspectRatio) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.newsList = newsList;
        this.categories = categories;
        this.aspectRatio = aspectRatio;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        arguments.putString(CategoryFragment.STATION_ID, newsList.getStationId());
        // A null category, the All page, is stored as a null serializable and read back as null in
        // the fragment.
        arguments.putSerializable(CategoryFragment.CATEGORY, categories.get(position));
        // The text colour comes from the list's text_color attribute, falling back to the default
        // news title colour.
        arguments.putInt(CategoryFragment.TEXT_COLOR, newsList.getColorUIAttribute("text_color", newsList.getColor(R.color.an_news_all_text_title)));
        arguments.putString(CategoryFragment.ASPECT_RATIO, aspectRatio);
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        NewsCategory category = categories.get(position);
        // The null category is labelled with the localized All string.
        return category == null ? StringsManager.getInstance().getString(R.string.an_all) : category.getName();
    }

    public void clean() {
        // Assigns a new empty list instead of clearing the current one, so getCount returns 0 from
        // then on.
        categories = new ArrayList<>();
    }

    /**
     * One category's articles, newest first.
     */
    public static class CategoryFragment extends Fragment {
        static final String STATION_ID = "station_id";
        static final String CATEGORY = "category";
        static final String TEXT_COLOR = "text_color";
        static final String ASPECT_RATIO = "aspect_ratio";

        private Subscription subscription;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            NewsCategory category = (NewsCategory) requireArguments().getSerializable(CATEGORY);
            SmartNewsListAdapter adapter = new SmartNewsListAdapter(inflater, requireArguments().getInt(TEXT_COLOR),
                    category, requireArguments().getString(ASPECT_RATIO));
            RecyclerView list = new RecyclerView(inflater.getContext());
            list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            list.setAdapter(adapter);
            // The callback runs for each article list the manager delivers, and the shown list is
            // rebuilt every time. An article missing from a later delivery therefore disappears.
            subscription = SmartNewsManager.getInstance().subscribeToNews(requireArguments().getString(STATION_ID), articles -> {
                List<NewsArticle> shown = new ArrayList<>();
                for (NewsArticle article : articles) {
                    // The null category keeps every article. Any other category keeps only the
                    // articles whose category id equals its own id.
                    if (category == null || category.getId().equals(article.getCategoryId())) {
                        shown.add(article);
                    }
                }
                adapter.setArticles(shown);
            });
            return list;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Ending the subscription along with the view stops deliveries to an adapter whose
            // list is gone.
            subscription.unsubscribe();
        }
    }
}
