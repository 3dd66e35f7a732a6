/*
 * A chat screen for one topic: a bold header with the topic's name, then one line per message, as
 * "author: text", inside a scroll view. createUIObject stores the topic's title, name and id in
 * private params, and generateView reads them back. Messages are requested from StationManager
 * when the view is built. The subscription is kept so clean can release it when the screen is
 * popped.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.ChatMessage;

import rx.Subscription;

/**
 * A topic's chat: the topic's name over its listeners' messages.
 */
public class ChatListView extends UIComponent {
    public static final String TYPENAME = "chat_list";

    private Subscription subscription;

    public ChatListView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /**
     * The attribute keys set here must match the ones generateView reads.
     */
    public static UIObject createUIObject(UIComponent parent, String title, String topicName, String topicId) {
        UIObject node = new UIObject(TYPENAME, parent);
        node.getPrivateParams().addAttribute(new UIAttribute("title", title));
        node.getPrivateParams().addAttribute(new UIAttribute("topic_name", topicName));
        node.getPrivateParams().addAttribute(new UIAttribute("topic_id", topicId));
        return node;
    }

    @Override
    protected View generateView() {
        LinearLayout messages = new LinearLayout(getContext());
        messages.setOrientation(LinearLayout.VERTICAL);
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_standard);
        messages.setPadding(padding, padding, padding, padding);
        // The header is added first, so every message line comes below it.
        TextView topic = line(getUIAttributeStringValue("topic_name"));
        topic.setTypeface(Typeface.DEFAULT_BOLD);
        messages.addView(topic);
        // Each list emitted is appended, not replacing earlier lines. A failure is only logged,
        // which leaves just the header.
        subscription = StationManager.getInstance().getTopicMessages(getUIAttributeStringValue("topic_id")).subscribe(list -> {
            for (ChatMessage message : list) {
                messages.addView(line(message.getAuthor() + ": " + message.getText()));
            }
        }, error -> log("no messages", error));
        // A ScrollView takes one child, so all lines sit in the single vertical LinearLayout.
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(messages);
        return scroll;
    }

    private TextView line(String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextColor(getColor(R.color.an_text_color));
        return line;
    }

    @Override
    public void clean() {
        super.clean();
        // The field is nulled after unsubscribing, so a second clean does nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
