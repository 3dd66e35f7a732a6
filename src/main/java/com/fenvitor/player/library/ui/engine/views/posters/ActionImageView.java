/*
 * Builds a poster row: an image loaded from background_image_url whose height is set from the
 * screen width by the size attribute, plus an optional button in one of two styles. generateView
 * inflates the layout and sets its heights. It chooses the button style from ctl_type and makes
 * the whole view open the target object when clicked. needExtraBottom uses the same button-text
 * test that decides whether the view gets extra height below the image, and reports it to the
 * hosting pager.
 */
package com.fenvitor.player.library.ui.engine.views.posters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.utils.StringUtil;

/**
 * Takes part in PagerView's extra-bottom protocol, so the hosting pager can ask through
 * needExtraBottom whether this row is taller than its image.
 */
public class ActionImageView extends UIComponent implements PagerView.ExtraBottomView {

    public static final String TYPENAME = "action_image";

    private static final String TYPE_BUTTON_BIG = "button_big";
    private static final String TYPE_BUTTON = "button";

    private ImageView image;

    private ConstraintLayout buttonBig;
    private TextView button;
    private TextView buttonBigTitle;

    /**
     * Read while the object is constructed, so later attribute changes are not seen by this view.
     */
    private String backgroundImageUrl = getUIAttributeStringValue("background_image_url");
    private String buttonText = getUIAttributeStringValue("button_text",null);
    /**
     * Only "button" and "button_big" are handled; with any other value both buttons stay hidden
     * even when button text is set.
     */
    private String ctlType = getUIAttributeStringValue("ctl_type",TYPE_BUTTON_BIG);

    public ActionImageView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                           UIObject uiObject, UIObject privateParams) {
        super(context, parent, fragmentManager, uiObject, privateParams);
    }

    @Override
    protected View generateView() {
        // Without a background image no view is built and null is returned.
        if (backgroundImageUrl == null) {
            return null;
        }
        final View view = getLayoutInflater().inflate(R.layout.an_action_image_view, null);

        final int buttonWidth = getUIAttributePixelValue("button_width", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_width));
        final int imageHeight = computeHeight();
        // Half the poster button height is added only when button text is present, matching
        // needExtraBottom; otherwise the view is exactly as tall as the image.
        final int buttonHeight = needExtraBottom() ?  getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height) /2 : 0 ;

        // The outer view is sized before the image, so with a button the image keeps its computed
        // height and the extra space remains below it.
        Util.setLayoutParamsHeightPixel(view, imageHeight + buttonHeight );

        image = view.findViewById(R.id.image);
        GlideManager.getGlide(getContext(), backgroundImageUrl).into(image);

        Util.setLayoutParamsHeightPixel(image, imageHeight);

        button = view.findViewById(R.id.button);
        button.setMinimumWidth(buttonWidth);
        button.setMinWidth(buttonWidth);
        // Both buttons start hidden and at most one is revealed below, so a missing or unmatched
        // style leaves neither visible.
        button.setVisibility(View.GONE);


        buttonBig = view.findViewById(R.id.button_big);
        buttonBig.setMinimumWidth(buttonWidth);
        buttonBig.setMinWidth(buttonWidth);
        buttonBigTitle = view.findViewById(R.id.big_ctl_title);
        buttonBig.setVisibility(View.GONE);

        if(!StringUtil.isStringEmpty(this.buttonText)){
            if(ctlType.equals(TYPE_BUTTON)){
                button.setVisibility(View.VISIBLE);
                button.setText(getUIAttributeStringValue("button_text",null));

                Util.setPosterButtonColors(button,
                        getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                        getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text))
                );
            }
            if(ctlType.equals(TYPE_BUTTON_BIG)){
                buttonBigTitle.setText(this.buttonText);
                buttonBig.setVisibility(View.VISIBLE);
                Util.setPosterButtonColors(buttonBig,
                        getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                        getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text))
                );

            }
        }

        // The target attribute's value is expected to be a UIObject. The click listener is only
        // attached when that object names a typename, so an incomplete target leaves the view
        // unclickable.
        final UIObject uiObject = (UIObject) getUIAttribute("target").getValue();
        if (uiObject != null && uiObject.getAttribute("typename") != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openView(uiObject);
                }
            });
        }

        return view;
    }

    @Override
    public boolean needExtraBottom() {
        // The same test that adds the half-button height in generateView; keep the two in step.
        return !StringUtil.isStringEmpty(buttonText);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Returns factorHeight/256 of the screen width. The multiplication happens before the integer
     * division to keep precision. With a 1080-pixel width, "big" gives 144*1080/256 = 607,
     * "medium" 405, and "small" 67. An unknown size value falls to the "big" branch.
     */
    private int computeHeight() {
        //change the default attribute value according to your size chart row
        int factorHeight;
        switch (getUIAttributeStringValue("size", "big")) {
            case "small":
                factorHeight = 1 * 16;
                break;
            case "medium":
                factorHeight = 6 * 16;
                break;
            case "big":
            default:
                factorHeight = 9 * 16;
                break;
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        // For "big" the ratio 144/256 is 9/16, a 16:9 image across the full screen width.
        return factorHeight * metrics.widthPixels / 256;
    }

}
