/*
 * Turns a Jackson JSON tree into the engine's UIObject model. read makes each field of an object
 * node into a UIAttribute, and value converts that field's node. value recurses into nested
 * objects and arrays, so any depth of nesting becomes UIObjects and Lists. Scalars become a
 * Boolean, the node's Number, null for JSON null, or text.
 */
package com.fenvitor.player.library.ui.engine;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a layout's JSON into UIObjects: an object becomes a UIObject, an array a list.
 */
public final class UIObjectReader {
    private UIObjectReader() {
    }

    /**
     * Fields are added in the order the node yields them; a node with no fields, such as a
     * non-object node in Jackson, gives an empty UIObject.
     */
    public static UIObject read(JsonNode node) {
        UIObject object = new UIObject();
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            object.addAttribute(new UIAttribute(field.getKey(), value(field.getValue())));
        }
        return object;
    }

    private static Object value(JsonNode node) {
        if (node.isObject()) {
            return read(node);
        } else if (node.isArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonNode item : node) {
                list.add(value(item));
            }
            return list;
        } else if (node.isBoolean()) {
            return node.booleanValue();
        } else if (node.isNumber()) {
            return node.numberValue();
        }
        // Strings land here, and so does any other scalar kind, as its text form.
        return node.isNull() ? null : node.asText();
    }
}
