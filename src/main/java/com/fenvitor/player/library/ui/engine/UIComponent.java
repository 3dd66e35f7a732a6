/*
 * Base of every component the layout engine builds from a layout node. A component reads each
 * attribute from its private params first and its params second, and turns its width and height
 * attributes into Size objects. getView builds the view lazily, applying sizes before the
 * onViewCreated hook runs. Widths flow down the tree: a percentage width is measured against the
 * parent's content width, and a component with no parent uses the screen's. openView and
 * openTarget hand new nodes to UIComponentFactory and pass the built component to the BaseActivity
 * as a new screen.
 */
package com.fenvitor.player.library.ui.engine;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.BaseActivity;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of a station's screens, built from a layout node: its params (which screens it opens
 * inherit) and private params (its own). Its view is built once, on first use.
 */
public abstract class UIComponent {
    /**
     * The subclass's simple name, so each subclass logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    protected View view;
    protected UIComponent parent;

    private final AppCompatActivity context;
    private final FragmentManager fragmentManager;
    private final UIObject params;
    private final UIObject privateParams;
    private Size widthSize;
    private Size heightSize;
    /**
     * A width given through setWidth. While it is null, getWidth computes the width from
     * widthSize.
     */
    private Integer width;

    public UIComponent(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        this.context = context;
        this.parent = parent;
        this.fragmentManager = fragmentManager;
        // Missing params become empty objects, so attribute lookups never have to test for null.
        this.params = params != null ? params : new UIObject();
        this.privateParams = privateParams != null ? privateParams : new UIObject();
        // Runs in the constructor, so an override of getDefaultWidth or getDefaultHeight is called
        // before the subclass's own fields are set and must not read them.
        widthSize = new Size(getUIAttributeStringValue("width", getDefaultWidth()));
        heightSize = new Size(getUIAttributeStringValue("height", getDefaultHeight()));
    }

    protected abstract View generateView();

    public abstract String getTYPENAME();

    /**
     * Called once the view is built and kept.
     */
    protected void onViewCreated() {
    }

    public View getView() {
        if (view == null) {
            // Built only while view is null. A null result leaves view null, so the next call
            // tries again; clean also resets it so the view is rebuilt.
            view = generateView();
            if (view != null) {
                // Sizes are applied before onViewCreated, so the hook sees the final layout
                // params.
                applySizes();
                onViewCreated();
            }
        }
        return view;
    }

    private void applySizes() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width percentages are of the parent's content width, height percentages of the screen
        // height. For example, width "50%" in a parent 1080 px wide gives 540 px, and "80" at
        // density 2.75 gives 220 px.
        int widthPx = widthSize.toPixels(metrics, parent != null ? parent.getContentWidth() : metrics.widthPixels);
        int heightPx = heightSize.toPixels(metrics, metrics.heightPixels);
        // With neither size set, the view keeps whatever layout params it already has.
        if (widthPx < 0 && heightPx < 0) {
            return;
        }
        // A view not yet added to a parent may have no layout params, so a default of full width
        // and content height is made. Only the dimension that was set is then changed.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams() != null ? view.getLayoutParams()
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (widthPx >= 0) {
            layoutParams.width = widthPx;
        }
        if (heightPx >= 0) {
            layoutParams.height = heightPx;
        }
        view.setLayoutParams(layoutParams);
    }

    protected String getDefaultWidth() {
        return null;
    }

    protected String getDefaultHeight() {
        return null;
    }

    public Size getWidthSize() {
        return widthSize;
    }

    public void setWidthSize(Size widthSize) {
        this.widthSize = widthSize;
    }

    public void setHeightSize(Size heightSize) {
        this.heightSize = heightSize;
    }

    /**
     * The component's width in pixels: set, or else its parent's content width (the screen's).
     */
    protected int getWidth() {
        if (width != null) {
            return width;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The parent's getContentWidth in turn asks its own parent, climbing to the root, where
        // the screen width is used.
        int parentWidth = parent != null ? parent.getContentWidth() : metrics.widthPixels;
        int own = widthSize.toPixels(metrics, parentWidth);
        // An unset size (-1) falls back to the full parent width.
        return own >= 0 ? own : parentWidth;
    }

    protected void setWidth(int width) {
        this.width = width;
    }

    /**
     * The width its children can take.
     */
    public int getContentWidth() {
        // Subclasses may override this to give their children less than their own width.
        return getWidth();
    }

    public String getTitle() {
        return getUIAttributeStringValue("title", null);
    }

    public void setTitle(String title) {
        // Stored in the private params, which getUIAttribute reads first, so getTitle returns it
        // from now on. The activity is then told, so its toolbar can follow.
        privateParams.addAttribute(new UIAttribute("title", title));
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).onTitleChanged(this);
        }
    }

    /**
     * The view the screen's toolbar shows for this component, or none.
     */
    public View getActionView(int iconColor) {
        return null;
    }

    public List<UIComponent> getChildren() {
        return null;
    }

    public void onChildrenUpdated() {
    }

    public boolean isHidden() {
        return getUIAttributeBooleanValue("hidden", false);
    }

    /**
     * Releases what the component holds: its children, and its view.
     */
    public void clean() {
        // Children are cleaned before this view is dropped. A component whose getChildren returns
        // null only drops its view.
        List<UIComponent> children = getChildren();
        if (children != null) {
            for (UIComponent child : children) {
                child.clean();
            }
        }
        view = null;
    }

    public AppCompatActivity getContext() {
        return context;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    protected LayoutInflater getLayoutInflater() {
        return context.getLayoutInflater();
    }

    public UIObject getParams() {
        return params;
    }

    public UIObject getPrivateParams() {
        return privateParams;
    }

    /**
     * The attribute in the private params, else in the params; null when neither has it.
     */
    public UIAttribute getUIAttribute(String name) {
        UIAttribute attribute = privateParams.getAttribute(name);
        // Private params win: with title "A" in the private params and "B" in the params, the
        // result is "A".
        return attribute != null ? attribute : params.getAttribute(name);
    }

    public String getUIAttributeStringValue(String name, String defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        // An attribute that is present but holds a null value also yields the default.
        return attribute != null ? attribute.getStringValue(defaultValue) : defaultValue;
    }

    public String getUIAttributeStringValue(String name) {
        return getUIAttributeStringValue(name, null);
    }

    public boolean getUIAttributeBooleanValue(String name, boolean defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute != null ? attribute.getBooleanValue() : defaultValue;
    }

    protected double getUIAttributeDoubleValue(String name, double defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute != null ? attribute.getDoubleValue(defaultValue) : defaultValue;
    }

    /**
     * The attribute, in dp, in pixels; the default is in pixels already.
     */
    protected int getUIAttributePixelValue(String name, int defaultPixels) {
        UIAttribute attribute = getUIAttribute(name);
        // A present but non-numeric value converts as 0 dp and gives 0 px, not the default. 16 dp
        // at density 3.0 gives 48 px.
        return attribute != null ? Math.round((float) attribute.getDoubleValue(0) * context.getResources().getDisplayMetrics().density) : defaultPixels;
    }

    @SuppressWarnings("unchecked")
    protected List<UIObject> getUIAttributeUIObjectListValue(String name, List<UIObject> defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        // The list's elements are not checked. A caller reading them as UIObject only fails when
        // it reaches an element of another type.
        return attribute != null && attribute.getValue() instanceof List ? (List<UIObject>) attribute.getValue() : defaultValue;
    }

    public int getUIAttributeIntValue(String name, int defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute != null ? attribute.getIntValue(defaultValue) : defaultValue;
    }

    protected UIObject getUIAttributeUIObjectValue(String name, UIObject defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute != null && attribute.getValue() instanceof UIObject ? (UIObject) attribute.getValue() : defaultValue;
    }

    /**
     * The attribute's colour, else the text colour.
     */
    protected int getUIAttributeColorValue(String name) {
        return getColorUIAttribute(name, getColor(R.color.an_text_color));
    }

    /**
     * The attribute's colour ("#RRGGBB"), or the default colour.
     */
    public int getColorUIAttribute(String name, int defaultColor) {
        UIAttribute attribute = getUIAttribute(name);
        // A null value gives the default. A string in an unknown format throws from getColorValue.
        return attribute != null && attribute.getValue() != null ? attribute.getColorValue() : defaultColor;
    }

    public int getColor(int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    protected List<Integer> getUIAttributeIntegerListValue(String name, List<Integer> defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null || !(attribute.getValue() instanceof List)) {
            return defaultValue;
        }
        List<Integer> values = new ArrayList<>();
        for (Object value : (List<?>) attribute.getValue()) {
            // Each element converts as getIntValue does, with 0 for one that can't be read, so
            // ["4", "x", 7.8] gives [4, 0, 7].
            values.add(new UIAttribute(name, value).getIntValue(0));
        }
        return values;
    }

    protected ArrayList<ArrayList<String>> getUIAttributeStringMatrixValue(String name, ArrayList<ArrayList<String>> defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null || !(attribute.getValue() instanceof List)) {
            return defaultValue;
        }
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        for (Object row : (List<?>) attribute.getValue()) {
            ArrayList<String> values = new ArrayList<>();
            // Each row must itself be a List. Its elements become strings, with null as "null".
            for (Object value : (List<?>) row) {
                values.add(String.valueOf(value));
            }
            rows.add(values);
        }
        return rows;
    }

    public ArrayList<String> getUIAttributeStringListValue(String name, ArrayList<String> defaultValue) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null || !(attribute.getValue() instanceof List)) {
            return defaultValue;
        }
        ArrayList<String> values = new ArrayList<>();
        for (Object value : (List<?>) attribute.getValue()) {
            // A null element becomes the string "null".
            values.add(String.valueOf(value));
        }
        return values;
    }

    /**
     * The station the component shows: its station_id, else its parent's, else the current one.
     */
    public String getStationId() {
        String stationId = getUIAttributeStringValue("station_id", null);
        if (stationId != null) {
            return stationId;
        }
        // Climbs the parents until one has station_id. The root falls back to the last station the
        // application used.
        return parent != null ? parent.getStationId() : ApplicationManager.getLastStationId();
    }

    public Station getStation() {
        return StationManager.getInstance().getStation(getStationId());
    }

    /**
     * Opens the node as a new screen, with this component's target params applied.
     */
    public void openView(UIObject node) {
        // The node is changed in place by applyTarget before it is built.
        node.applyTarget(this);
        UIComponent component = UIComponentFactory.getUIComponent(node.getAttributeStringValue("typename", null),
                node.getParams(), node.getPrivateParams(), context, this, fragmentManager);
        // An unknown or missing typename gives a null component, and nothing opens; nothing opens
        // either when the activity isn't a BaseActivity.
        if (component != null && context instanceof BaseActivity) {
            ((BaseActivity) context).openScreen(component);
        }
    }

    /**
     * Opens the component's target: the node in its "target" attribute.
     */
    protected void openTarget() {
        UIAttribute target = getUIAttribute("target");
        if (target != null && target.getValue() instanceof UIObject) {
            // A target that isn't a UIObject is ignored. The new node is built from the target's
            // typename and this component, not from the target node itself.
            openView(new UIObject(((UIObject) target.getValue()).getAttributeStringValue("typename", null), this));
        }
    }

    protected void log(Object... args) {
        StringBuilder message = new StringBuilder();
        Throwable error = null;
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                // If several Throwables are passed, only the last one is logged.
                error = (Throwable) arg;
            } else {
                // Other arguments are joined with single spaces: log("load", 3, e) logs "load 3"
                // with e's stack trace.
                message.append(message.length() > 0 ? " " : "").append(arg);
            }
        }
        Log.d(TAG, message.toString(), error);
    }
}
