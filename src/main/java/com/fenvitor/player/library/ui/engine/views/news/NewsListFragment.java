/*
 * Shows one scrolling list that merges the articles of several sources and is capped at a given
 * count. newInstance packs the sources, cap and text color into the fragment's arguments, so they
 * survive the fragment being recreated. onCreateView builds a RecyclerView whose adapter reads the
 * shared articles list, then subscribes to each source through NewsManager. Every delivery is
 * appended to the list, the whole list is re-sorted and the adapter is refreshed. onDestroyView
 * ends all subscriptions and empties the list, so a recreated view starts from nothing.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

/**
 * A page of the news list: the articles of its sources merged newest first, max_entries of them
 * (0 for all); a click posts the article on NewsListBus.
 */
public class NewsListFragment extends Fragment {
    private static final String SOURCES = "sources";
    private static final String MAX_ENTRIES = "max_entries";
    private static final String TEXT_COLOR = "text_color";

    /**
     * Holds one subscription per source, kept so that onDestroyView can end them.
     */
    private final List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Holds the merged articles of all sources. Only the first getItemCount entries are shown.
     */
    private final List<Article> articles = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * The sources are an ArrayList because putSerializable needs a Serializable value.
     */
    public static Fragment newInstance(ArrayList<Source> sources, int maxEntries, int textColor) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(SOURCES, sources);
        arguments.putInt(MAX_ENTRIES, maxEntries);
        arguments.putInt(TEXT_COLOR, textColor);
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int maxEntries = requireArguments().getInt(MAX_ENTRIES);
        int textColor = requireArguments().getInt(TEXT_COLOR);
        // The list is built in code, not inflated, and fills whatever container it is added to.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The holder is an empty anonymous subclass because ViewHolder is abstract.
                // Binding looks up the child views on each bind.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.an_news_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Article article = articles.get(position);
                View item = holder.itemView;
                ImageView image = item.findViewById(R.id.image);
                if (article.getArticleImage() != null) {
                    GlideManager.getGlide(item.getContext(), article.getArticleImage()).into(image);
                } else {
                    // Without an image, the row shows its source type's icon. Any type other than
                    // FACEBOOK or TWITTER gets rss_icon.
                    image.setImageResource(article.getSource().getType() == Source.SourceType.FACEBOOK ? R.drawable.facebook_icon
                            : article.getSource().getType() == Source.SourceType.TWITTER ? R.drawable.twitter_icon : R.drawable.rss_icon);
                }
                TextView title = item.findViewById(R.id.title);
                title.setText(article.getArticleTitle());
                // Only the title and text take the chosen color; the date keeps the layout's
                // color.
                title.setTextColor(textColor);
                TextView text = item.findViewById(R.id.text);
                text.setText(article.getArticleText());
                text.setTextColor(textColor);
                ((TextView) item.findViewById(R.id.date)).setText(DateUtil.getTimeAgo(article.getDate()));
                // A click only posts the article on NewsListBus. Opening it is left to whoever
                // listens.
                item.setOnClickListener(v -> NewsListBus.getInstance().post(article));
            }

            @Override
            public int getItemCount() {
                // With maxEntries 10 and 25 articles this gives 10, and with 4 articles it gives
                // 4. With maxEntries 0, or any negative value, it gives all 25.
                return maxEntries > 0 ? Math.min(maxEntries, articles.size()) : articles.size();
            }
        };
        list.setAdapter(adapter);
        // The unchecked cast matches the type newInstance stored.
        for (Source source : (ArrayList<Source>) requireArguments().getSerializable(SOURCES)) {
            subscriptions.add(NewsManager.getInstance().subscribe(source, sourceArticles -> {
                articles.addAll(sourceArticles);
                // Sorting after each append interleaves the sources by Article's natural order, so
                // the cap applies to the merged order and not to the first source to answer.
                Collections.sort(articles);
                // A full refresh is used because the sort may have moved every row.
                adapter.notifyDataSetChanged();
            }));
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        // Emptying the list means a recreated view does not show the old articles twice once its
        // new subscriptions deliver.
        articles.clear();
    }
}
