/*
 * Shows a card for a station's current topic of the day, with a button that opens the chat list
 * for that topic. The constructor resolves the button, button text and icon colours from UI
 * attributes, falling back to resources. generateView inflates and tints the layout, then
 * subscribes to the station manager's topic-of-day stream. Each emission either hides the whole
 * card, when the topic is null, or fills it through loadCard. clean cancels that subscription.
 */
package com.fenvitor.player.library.ui.engine.views.topicOfDay;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.chat.ChatListView;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.text.SimpleDateFormat;
import java.util.Locale;

import rx.Subscription;

/**
 * View which associates a button to open the Topic Of the Day.
 */

public class TopicOfTheDayPreview extends UIComponent{
    private static final String TAG = "TopicOfTheDayPreview";

    public static final String TYPENAME = "topic_of_the_day_preview";

    private TextView title, subtitle, details;
    private Button chatBtn;
    private FrameLayout iconContainer;
    private FrameLayout chatBtnContainer;

    private SpinKitView loadingIndicator;

    /**
     * Set in generateView and released in clean; it must be cancelled or the callback keeps
     * touching the inflated view after the component is cleaned.
     */
    private Subscription topicSubscription;

    /**
     * Formats the topic's end date as full month name, two-digit day, four-digit year and a
     * 12-hour time with an AM/PM marker, always in English regardless of device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);

    private int buttonColor;
    private int buttonTextColor;
    private int imageColor;

    public TopicOfTheDayPreview(AppCompatActivity parentActivity, UIComponent parentComponent,
                               FragmentManager fragmentManager, UIObject node,
                               UIObject entity){
        super(parentActivity, parentComponent, fragmentManager, node, entity);

        // The button background and the icon background share the same fallback colour, so they
        // match unless either attribute is given.
        buttonColor = getColorUIAttribute("button_color", getColor(R.color.topic_color));
        buttonTextColor = getColorUIAttribute("button_text_color", getColor(R.color.topic_button_text_color));
        imageColor = getColorUIAttribute("image_color", getColor(R.color.topic_color));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected View generateView() {

        View v = getLayoutInflater().inflate(R.layout.an_topic_of_the_day_preview, null);

        loadingIndicator =  v.findViewById(R.id.spin_kit);
        // The fallback here is a resolved colour value, as in the constructor.
        int loaderColor = getColorUIAttribute("loading_indicator_color", getContext().getResources().getColor(R.color.an_loading_indicator_color));
        CubeGrid cubeGrid = new CubeGrid();
        // The colour is set after the CubeGrid is installed, because getIndeterminateDrawable
        // returns the drawable just assigned.
        loadingIndicator.setIndeterminateDrawable((Drawable) cubeGrid);
        loadingIndicator.getIndeterminateDrawable().setColor(loaderColor);

        title = (TextView)v.findViewById(R.id.title);
        title.setText(StringsManager.getInstance().getString(R.string.an_topic_of_the_day_title));

        subtitle= (TextView)v.findViewById(R.id.subtitle);

        details = (TextView)v.findViewById(R.id.details);

        chatBtn = v.findViewById(R.id.chatBtn);
        chatBtn.setText(StringsManager.getInstance().getString(R.string.an_topic_of_the_day_button_text));
        chatBtn.setTextColor(buttonTextColor);

        chatBtnContainer = v.findViewById(R.id.chatBtnContainer);
        // SRC_ATOP tints only the drawable's opaque pixels, so the background keeps its shape and
        // transparency.
        chatBtnContainer.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);

        iconContainer = v.findViewById(R.id.iconContainer);
        iconContainer.getBackground().setColorFilter(imageColor, PorterDuff.Mode.SRC_ATOP);

        // The lambda captures the root view v, so a null topic hides the entire card and a later
        // non-null topic shows it again. The loading indicator is hidden only once a non-null
        // topic arrives.
        topicSubscription = StationManager.getInstance().subscribeToTopicOfDay(getStationId(), topic -> {
            if(topic == null){
                v.setVisibility(View.GONE);
            } else{
                v.setVisibility(View.VISIBLE);
                loadCard(topic);
            }
        });

        return v;
    }

    @Override
    public void clean() {
        super.clean();

        // The null check covers clean running before generateView or running twice; nulling the
        // field makes repeat calls do nothing.
        if(topicSubscription != null){
            topicSubscription.unsubscribe();
            topicSubscription = null;
        }
    }

    private void loadCard(ChatTopic topic){

        loadingIndicator.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);
        details.setVisibility(View.VISIBLE);
        chatBtn.setVisibility(View.VISIBLE);

        // The listener is replaced on every emission, so a click always opens the most recent
        // topic, with the card's title text as the chat list title.
        chatBtn.setOnClickListener(v -> openView(ChatListView.createUIObject(this, title.getText().toString(), topic.getName(), topic.getId())));

        // The subtitle is the localized prefix, one space, then the formatted end date.
        subtitle.setText(StringsManager.getInstance().getString(R.string.an_topic_of_the_day_subTitle)+ " " + dateFormat.format(topic.getEndDate()));

        details.setText(topic.getName());
    }

}
