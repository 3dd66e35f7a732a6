package com.fenvitor.player.library.ui.engine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

/**
 * Class that holds attributes
 */
public class UIObject {
    private HashMap<String, UIAttribute> attributes = new HashMap<String, UIAttribute>();

    public UIObject(Collection<UIAttribute> attributes){
        for(UIAttribute attr : attributes){
            // Duplicate names keep the last attribute seen.
            this.attributes.put(attr.getName(), attr);
        }
    }

    public void applyParentParams(UIComponent parent){
        UIObject params = this.getParams();
        // Parent params are copied into this object's params, overwriting same-named entries.
        // Private params are not inherited here.
        if(parent != null && params != null && parent.getParams() != null) {
            params.addAttributes(parent.getParams().getAttributes());
        }
    }

    /**
     * Apply target component to params, based on target type
     */
    public void applyTarget(UIComponent parent){
        String targetType = this.getAttributeStringValue("typename", null);

        // get general params and target common
        addTargetParams(this.getParams(), this.getPrivateParams(),
                parent.getParams().getAttribute("target"));
        addTargetParams(this.getParams(), this.getPrivateParams(),
                parent.getPrivateParams().getAttribute("target"));

        if(targetType != null) {
            // get target specific params
            addTargetParams(this.getParams(), this.getPrivateParams(),
                    parent.getParams().getAttribute("target_" + targetType));
            addTargetParams(this.getParams(), this.getPrivateParams(),
                    parent.getPrivateParams().getAttribute("target_" + targetType));
        }
    }

    private void addTargetParams(UIObject params, UIObject privateParams, UIAttribute source){

        if(source != null){
            // The value of a target attribute is expected to be a UIObject; any other type throws
            // ClassCastException.
            UIObject target = (UIObject) source.getValue();
            if(target.getParams() != null){
                params.addAttributes(target.getParams().getAttributes());
            }
            if(target.getPrivateParams() != null){
                privateParams.addAttributes(target.getPrivateParams().getAttributes());
            }
        }
    }

    public UIAttribute getAttribute(String name){
        return this.attributes.get(name);
    }

    public int getAttributeIntValue(String attr, int defaultReturn){
        UIAttribute a = this.getAttribute(attr);
        if(a == null){
            return defaultReturn;
        }
        return a.getIntValue(defaultReturn);
    }

    public boolean getAttributeBooleanValue(String attr, boolean defaultReturn){
        UIAttribute a = this.getAttribute(attr);
        if(a == null){
            return defaultReturn;
        }
        return a.getBooleanValue();
    }

    /**
     * Shallow copy: the new map holds the same UIAttribute instances, so changing a nested params
     * object through the clone also changes this one.
     */
    public UIObject clone(){
        return new UIObject(this.attributes.values());
    }

    public void addAttribute(UIAttribute atr){
        this.attributes.put(atr.getName(), atr);
    }

    public String getAttributeStringValue(String attr,  String defaultReturn){
        UIAttribute a = this.getAttribute(attr);
        if(a == null){
            return defaultReturn;
        }
        return a.getStringValue(defaultReturn);
    }

    public Collection<UIAttribute> getAttributes(){
        return this.attributes.values();
    }

    /**
     * TARGET needs to be overriden, at first level params, not nested
     */
    public void addAttributes(Collection<UIAttribute> attributes){

        // Attributes are applied in order and later names replace earlier ones, except "target",
        // whose params and private params are merged into the existing target rather than
        // replaced.
        for(UIAttribute entry : attributes){
            if(entry.getName().equals("target")){
                UIObject target = null;
                if(getAttribute("target") != null)
                    target = (UIObject) getAttribute("target").getValue();
                if(target == null){
                    // no target yet, set brand new target
                    UIObject other = new UIObject();
                    // A "target" entry whose value is null adds nothing when no target exists yet.
                    UIObject v = (UIObject)entry.getValue();
                    if(v != null){
                        // add typename if exists
                        if(v.getAttribute("typename") != null) {
                            other.addAttribute(new UIAttribute("typename",
                                    v.getAttribute("typename").getValue()));
                        }


                        // add all params
                        other.getParams().addAttributes(v.getParams().getAttributes());
                        other.getPrivateParams().addAttributes(v.getPrivateParams().getAttributes());

                        // set target
                        this.addAttribute(new UIAttribute("target", other));
                    }
                } else {
                    // exists, copy all attributes from new target into old target
                    UIObject v = (UIObject) entry.getValue();

                    // update typename if exists
                    if(v.getAttribute("typename") != null) {
                        // The incoming typename attribute instance is stored as it is, so the old
                        // and new targets share it.
                        target.addAttribute(v.getAttribute("typename"));
                    }

                    // add all params to existing target
                    target.getPrivateParams().addAttributes(v.getPrivateParams().getAttributes());
                    target.getParams().addAttributes(v.getParams().getAttributes());
                }


            } else {
                // treat all other attributes as simple
                this.addAttribute(entry);
            }
        }
    }

    /**
     * gets a UIObject with general params for a component,
     * creating an empty one if missing
     */
    public UIObject getParams(){
        UIAttribute a = this.getAttribute("params");
        if(a!=null){
            // getParams and getPrivateParams never return null for a missing key: they create an
            // empty object, store it, and return it, so each read may add an attribute.
            return (UIObject) a.getValue();
        }
        // create new params
        a = new UIAttribute("params", new UIObject());
        this.addAttribute(a);
        return (UIObject) a.getValue();
    }

    public UIObject getPrivateParams(){
        UIAttribute a = this.getAttribute("private_params");
        if(a!=null){
            return (UIObject) a.getValue();
        }
        // create new params
        a = new UIAttribute("private_params", new UIObject());
        this.addAttribute(a);
        return (UIObject) a.getValue();
    }

    public UIObject(String typeName, UIComponent parent){
        this.addAttribute(new UIAttribute("typename", typeName));

        // add new empty params, as param and private
        UIObject params = new UIObject();
        UIObject privateParams = new UIObject();
        UIAttribute a = new UIAttribute("params", params);
        this.addAttribute(a);
        a = new UIAttribute("private_params", privateParams);
        this.addAttribute(a);

        // now apply
        this.applyParentParams(parent);
    }

    public UIObject(UIAttribute ...attributes){
        for(UIAttribute at : attributes)
            this.addAttribute(at);
    }

    /**
     * Utility method, for direct attribute acces; private params take precedence
     */
    public UIAttribute getParamAttribute(String key){
        // Private params win. For example, if both hold "color", the private value is returned.
        UIAttribute a = this.getPrivateParams().getAttribute(key);
        if(a == null){
            a = this.getParams().getAttribute(key);
        }
        return a;
    }

    @Override
    public boolean equals(Object o){
        if (o instanceof UIObject){
            UIObject other = (UIObject)o;
            // Equality compares attributes by name and by value equals; a null value equals only a
            // null value. hashCode is not overridden, so equal objects can still hash differently.
            if(other.getAttributes().size() == this.getAttributes().size()){
                for(UIAttribute atr : this.getAttributes()){
                    UIAttribute atrOther = other.getAttribute(atr.getName());
                    if(atrOther == null){
                        return false;
                    }
                    if (!Objects.equals(atrOther.getValue(), atr.getValue())){
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
