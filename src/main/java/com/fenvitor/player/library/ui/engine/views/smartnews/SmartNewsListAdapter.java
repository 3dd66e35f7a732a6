/*
 * Provides the RecyclerView rows for one category page of the smart news list. The constructor
 * works out one image size for every row from the screen width and an aspect ratio string.
 * setArticles replaces the rows, and each row is bound by NewsViewHolder, which fills the date,
 * title, image, description and source icon. Tapping a row posts a SmartNewsEntry with the row's
 * article and this adapter's category to SmartNewsListBus, where SmartNewsList picks it up.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.content.res.Resources;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.Collections;
import java.util.List;

public class SmartNewsListAdapter extends RecyclerView.Adapter<SmartNewsListAdapter.NewsListViewHolder> {
    private static final String TAG = "SmartNewsListAdapter";

    /**
     * The only view type; getItemViewType returns it for every position, so onCreateViewHolder
     * always takes the NewsViewHolder branch.
     */
    private static final int TYPE_NEWS = 1;

    private LayoutInflater layoutInflater;
    /**
     * Starts empty so the item count is 0 until setArticles is called.
     */
    private List<NewsArticle> articles = Collections.emptyList();
    private int textColor;
    private NewsCategory category;
    private int imageWidth;
    private int imageHeight;

    /**
     * The ratio is numerator over denominator in float. "1/1" takes the fixed dimension resource.
     * On a 1080 px wide screen, "2/1" (2.0, above 1.5) gives 432 x 216, and "4/3" (about 1.33)
     * gives 378 x 283, the height being truncated to int.
     */
    SmartNewsListAdapter(LayoutInflater layoutInflater, int textColor, NewsCategory category,
                         String aspectRatio) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
        this.category = category;

        // display width in pixels
        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // calculate aspect ratio - we assume it comes as 4/5 or 16/9 (digits divided by slash)
        float ratio = (float)Integer.parseInt(aspectRatio.substring(0,
                aspectRatio.indexOf('/')))
                / Integer.parseInt(aspectRatio.substring(aspectRatio.indexOf('/') + 1));

        // Only an exactly equal pair such as "1/1" or "5/5" yields exactly 1f.
        if (ratio == 1f) {
            // for images with equal width and height use a fixed size
            int dimension = (int) layoutInflater.getContext().getResources().getDimension(
                    R.dimen.an_smart_news_image_width);

            imageWidth = dimension;
            imageHeight = dimension;
        } else if (ratio > 1.5) {
            // wide images (ratio larger than 1.5) get a larger share of the display width
            imageWidth = (int) (displayWidth * .4f);
            imageHeight = (int) (imageWidth / ratio);
        } else {
            imageWidth = (int) (displayWidth * .35f);
            imageHeight = (int) (imageWidth / ratio);
        }
    }

    public void setArticles(List<NewsArticle> articles) {
        this.articles = articles;
        // The list is kept by reference, and every row is rebound against it.
        notifyDataSetChanged();
    }

    @Override
    public NewsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NEWS) {
            return new NewsViewHolder(layoutInflater.inflate(R.layout.an_smart_news_list_entry, parent, false),
                    imageWidth, imageHeight);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(NewsListViewHolder holder, int position) {
        holder.bind(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NEWS;
    }

    /**
     * The click listener is set once and reads the article field at tap time, so a recycled holder
     * posts whichever article it was last bound to.
     */
    public abstract class NewsListViewHolder extends RecyclerView.ViewHolder {
        protected NewsArticle article;

        public NewsListViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener((view) -> {
                SmartNewsListBus.getInstance().post(new SmartNewsEntry(article, category));
            });
        }

        public void bind(NewsArticle article) {
            this.article = article;
        }
    }

    private class NewsViewHolder extends NewsListViewHolder {
        private int imageHeight;
        private int imageWidth;
        private float imageRatio;
        private TextView date;
        private ImageView image;
        private TextView title;
        private TextView description;
        private ImageView sourceIcon;

        NewsViewHolder(View view, int imageWidth, int imageHeight) {
            super(view);
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            // Recomputed from the pixel sizes and used only to choose the description line count;
            // 432 x 216 gives 2.0, which means two lines.
            this.imageRatio = (float) imageWidth / imageHeight;
            date = view.findViewById(R.id.date);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            sourceIcon = view.findViewById(R.id.source_icon);

            // The title uses the text color unchanged, while the description and the date get it
            // through Util.getColorWithOpacity with 90 and 80.
            title.setTextColor(SmartNewsListAdapter.this.textColor);
            description.setTextColor(Util.getColorWithOpacity(
                    SmartNewsListAdapter.this.textColor, 90));
            date.setTextColor(Util.getColorWithOpacity(SmartNewsListAdapter.this.textColor, 80));


            // Runs on every layout of the title. A title that wraps to exactly 3 lines leaves 2
            // description lines, any other count leaves 3, and wide images always get 2. The
            // description height is then fixed to those lines, for example 3 lines of 40 px giving
            // 120 px.
            title.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                Log.d(TAG, "onLayoutChange " + title.getLineCount() + " " + (right - left) + " " +
                        title.getText() + " - " + article.getTitle());

                int maxLines;
                // using an onLayoutChangeListener so the title's line count is known
                // before the description height is computed
                if (title.getLineCount() == 3) {
                    maxLines = 2;
                } else {
                    maxLines = 3;
                }

                if (imageRatio > 1.5) {
                    maxLines = 2;
                }

                description.setMaxLines(maxLines);

                if (article.getDescription() != null) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(Html.fromHtml(article.getDescription()).toString());
                } else {
                    description.setVisibility(View.GONE);
                }

                // The fixed height reserves the full line count even for short text, so rows stay
                // the same height.
                int height = maxLines * description.getLineHeight();
                description.setHeight(height);
                description.requestLayout();
            });
        }

        @Override
        public void bind(NewsArticle article) {
            super.bind(article);

            // The computed size is written into the layout params before the image loads, so every
            // image is shown at the same size.
            image.getLayoutParams().width = imageWidth;
            image.getLayoutParams().height = imageHeight;

            date.setText(DateUtil.getTimeAgo(article.getDate()));

            String titleString = article.getTitle();
            if (titleString != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(article.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }

            String img = article.getImage();
            if (img != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), img).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            // First guess without the title's line count; the layout listener corrects it once the
            // title has been measured.
            int maxLines;
            if (imageRatio >1.5) {
                maxLines = 2;
            } else {
                maxLines = 3;
            }
            description.setMaxLines(maxLines);
            int height = maxLines * description.getLineHeight();
            description.setHeight(height);
            description.requestLayout();

            // Html.fromHtml strips markup, so the description shows as plain text.
            if (article.getDescription() != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(Html.fromHtml(article.getDescription()).toString());
            } else {
                description.setVisibility(View.GONE);
            }

            // Any other source type shows no icon.
            switch (article.getSourceType()) {
                case "rss":
                    sourceIcon.setImageResource(R.drawable.rss_icon_small);
                    break;

                case "facebook":
                    sourceIcon.setImageResource(R.drawable.facebook_icon_small);
                    break;

                case "twitter":
                    sourceIcon.setImageResource(R.drawable.twitter_icon_small);
                    break;

                default:
                    // Clearing the icon stops a recycled row from keeping the previous article's
                    // icon.
                    sourceIcon.setImageDrawable(null);
            }
        }
    }
}
