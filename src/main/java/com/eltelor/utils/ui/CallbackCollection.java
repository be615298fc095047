/*
 * Keeps callbacks in a map by name. Each callback receives the collection, so it can run others by
 * name.
 */
package com.eltelor.utils.ui;

import java.util.HashMap;

/**
 * Named callbacks; nameCall(name) runs the one added under that name.
 */
public class CallbackCollection {

    public interface Toggler {
        void call(CallbackCollection collection);
    }

    private final HashMap<String, Toggler> togglers = new HashMap<>();

    private CallbackCollection() { }

    public static CallbackCollection newInstance() {
        return new CallbackCollection();
    }

    public void addToggler(String name, Toggler toggler) {
        // Adding under an existing name replaces the earlier callback, and nameCall with an
        // unknown name does nothing.
        togglers.put(name, toggler);
    }

    public void nameCall(String name) {
        Toggler toggler = togglers.get(name);
        if (toggler != null) toggler.call(this);
    }
}
