/*
 * Builds a flat list of argument bundles, one per article id in order, then inserts ad bundles at
 * the configured page positions. getItem turns each bundle into a post fragment or an ad fragment,
 * depending on which key the bundle holds. A post fragment loads its article through the press
 * manager and unsubscribes when its view is destroyed. An ad fragment asks the ads manager to fill
 * an empty frame. getPagePosition maps an article index back to its page once the ads are in
 * place.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The press article view's pages: a post each, with an ad page at each of ad_positions (page
 * positions, in order), showing the ad units in turn.
 */
public class PressArticleViewPagerAdapter extends FragmentStatePagerAdapter {
    private static final String POST_ID = "post_id";
    private static final String AD_UNIT = "ad_unit";

    /**
     * Each bundle holds exactly one of POST_ID or AD_UNIT, and it becomes the arguments of the
     * fragment made for that page.
     */
    private final List<Bundle> pages = new ArrayList<>();

    public PressArticleViewPagerAdapter(FragmentManager fragmentManager, String pressSource, List<String> articleIds, String stationId,
                                        ArrayList<String> adUnits, ArrayList<String> adPositions, PressArticleView parent) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (String id : articleIds) {
            Bundle page = new Bundle();
            page.putString(POST_ID, id);
            pages.add(page);
        }
        if (adUnits != null && !adUnits.isEmpty() && adPositions != null) {
            // Positions are applied in list order against the growing list, so each insertion
            // shifts the pages after it. For articles A, B, C and positions 1, 3, the pages become
            // A, ad, B, ad, C.
            for (int i = 0; i < adPositions.size(); i++) {
                int position = Integer.parseInt(adPositions.get(i).trim());
                // A position equal to the current size appends the ad at the end. A larger
                // position is skipped.
                if (position <= pages.size()) {
                    Bundle ad = new Bundle();
                    // Ad units are used in turn and wrap around: with two units and three
                    // positions, the third ad gets the first unit again.
                    ad.putString(AD_UNIT, adUnits.get(i % adUnits.size()));
                    pages.add(position, ad);
                }
            }
        }
    }

    /**
     * The page of the article at the index among the articles.
     */
    public int getPagePosition(int articleIndex) {
        // Only post pages advance the article counter, because && skips the increment on ad pages.
        // With pages A, ad, B, article index 1 returns page 2. An index that matches no post falls
        // back to page 0.
        for (int position = 0, article = 0; position < pages.size(); position++) {
            if (pages.get(position).containsKey(POST_ID) && article++ == articleIndex) {
                return position;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The same bundle picks the fragment type and becomes its arguments, so the fragment reads
        // back its own key.
        Fragment page = pages.get(position).containsKey(AD_UNIT) ? new AdFragment() : new PostFragment();
        page.setArguments(pages.get(position));
        return page;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public static class PostFragment extends Fragment {
        private Subscription subscription;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View page = inflater.inflate(R.layout.an_news_article, container, false);
            // The article layout's buttons are hidden inside this pager.
            page.findViewById(R.id.article_buttons).setVisibility(View.GONE);
            // The post is fetched by id and the views are filled on each emission. Errors are only
            // printed, which leaves the page empty.
            subscription = PressManager.getInstance().getNewsPostById(requireArguments().getString(POST_ID)).subscribe(post -> {
                GlideManager.getGlide(page.getContext(), post.getImage()).into((ImageView) page.findViewById(R.id.image));
                ((TextView) page.findViewById(R.id.title)).setText(post.getTitle());
                ((TextView) page.findViewById(R.id.date)).setText(DateUtil.getTimeAgo(post.getDate()));
                ((TextView) page.findViewById(R.id.text)).setText(post.getContent() != null ? Html.fromHtml(post.getContent()) : null);
            }, Throwable::printStackTrace);
            return page;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Unsubscribing here stops a late emission from writing into the views of a destroyed
            // page.
            subscription.unsubscribe();
        }
    }

    public static class AdFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout page = new FrameLayout(inflater.getContext());
            // The banner for this page's ad unit is loaded into the empty frame, and the frame is
            // returned straight away.
            AdsManager.getInstance().loadBanner(requireArguments().getString(AD_UNIT), page);
            return page;
        }
    }
}
