/*
 * Unit tests for how UIObject resolves params. They cover what a screen opened from a component
 * inherits, how a parent's general "target" and its "target_<typename>" entries are applied, and
 * that private params take priority over shared ones on lookup. ActionView is built with null for
 * its first three arguments and serves only to hold params and private params.
 */
package com.fenvitor.player.library.ui.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvitor.player.library.ui.engine.views.utils.ActionView;

import org.junit.Test;

public class UIObjectTest {
    /**
     * Builds a UIObject from attributes, so nested objects can be written as one expression.
     */
    private static UIObject object(UIAttribute... attributes) {
        return new UIObject(attributes);
    }

    @Test
    public void openedScreensInheritParamsButNotPrivateParams() {
        UIComponent parent = new ActionView(null, null, null,
                object(new UIAttribute("station_id", "radio1")), object(new UIAttribute("content", "own")));
        // The second argument is the parent; its params are copied to the new node but its private
        // params are not.
        UIObject node = new UIObject("web_view", parent);
        assertEquals("radio1", node.getParams().getAttributeStringValue("station_id", null));
        assertNull(node.getPrivateParams().getAttribute("content"));
    }

    @Test
    public void targetAndTypenameTargetParamsAreApplied() {
        UIObject target = object(new UIAttribute("params", object(new UIAttribute("color", "#FF0000"))),
                new UIAttribute("private_params", object(new UIAttribute("title", "All news"))));
        UIObject newsTarget = object(new UIAttribute("private_params", object(new UIAttribute("title", "News"))));
        UIComponent parent = new ActionView(null, null, null, object(new UIAttribute("target", target)),
                object(new UIAttribute("target_news_list", newsTarget)));

        UIObject news = new UIObject("news_list", null);
        // news_list takes its color from the general target's params, and its title from
        // target_news_list, which overrides "All news"; web_view has no target of its own and
        // keeps the general title.
        news.applyTarget(parent);
        assertEquals("#FF0000", news.getParams().getAttributeStringValue("color", null));
        assertEquals("News", news.getPrivateParams().getAttributeStringValue("title", null));
        UIObject other = new UIObject("web_view", null);
        other.applyTarget(parent);
        assertEquals("All news", other.getPrivateParams().getAttributeStringValue("title", null));
    }

    @Test
    public void privateParamsComeBeforeParams() {
        UIObject node = object(new UIAttribute("params", object(new UIAttribute("title", "shared"), new UIAttribute("color", "#000000"))),
                new UIAttribute("private_params", object(new UIAttribute("title", "own"))));
        // title is in both maps and resolves to the private value; color is only in params, so
        // lookup falls back to that.
        assertEquals("own", node.getParamAttribute("title").getValue());
        assertEquals("#000000", node.getParamAttribute("color").getValue());
        UIComponent component = new ActionView(null, null, null, node.getParams(), node.getPrivateParams());
        // A component built from the same maps resolves in the same order.
        assertEquals("own", component.getUIAttributeStringValue("title"));
    }
}
