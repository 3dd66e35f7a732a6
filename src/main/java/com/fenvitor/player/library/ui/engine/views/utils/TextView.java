/*
 * A text component that builds an Android TextView from its attributes: text, text_color,
 * text_size in sp with a default of 18, and bold, with half padding on every side. createInstance
 * builds one in code by putting the styling into the private params. setText records the text
 * there and also sets it on the view once that view exists.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * The engine's text: its text in text_color, at text_size (sp), bold if asked.
 */
public class TextView extends UIComponent {
    public static final String TYPENAME = "text";

    public TextView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /**
     * A null textColor or textSize leaves that attribute out, while bold is always recorded. The
     * new component takes its context and fragment manager from the parent.
     */
    public static TextView createInstance(UIComponent parent, String textColor, String textSize, boolean bold) {
        UIObject privateParams = new UIObject(new UIAttribute("bold", bold));
        if (textColor != null) {
            privateParams.addAttribute(new UIAttribute("text_color", textColor));
        }
        if (textSize != null) {
            privateParams.addAttribute(new UIAttribute("text_size", textSize));
        }
        return new TextView(parent.getContext(), parent, parent.getFragmentManager(), new UIObject(), privateParams);
    }

    @Override
    protected View generateView() {
        android.widget.TextView text = new android.widget.TextView(getContext());
        text.setText(getUIAttributeStringValue("text", null));
        text.setTextColor(getColorUIAttribute("text_color", getColor(R.color.an_text_color)));
        // The size is read as a double and applied in sp, so "14" gives 14 sp, scaled by the
        // user's font setting.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) getUIAttributeDoubleValue("text_size", 18));
        if (getUIAttributeBooleanValue("bold", false)) {
            text.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // The same half padding on all four sides, resolved to pixels for this device.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half);
        text.setPadding(padding, padding, padding, padding);
        return text;
    }

    public void setText(String text) {
        // The text goes into the private params as well as onto the view.
        getPrivateParams().addAttribute(new UIAttribute("text", text));
        // No view exists before generateView, so until then the attribute alone holds the text.
        if (view != null) {
            ((android.widget.TextView) view).setText(text);
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
