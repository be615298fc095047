/*
 * Holds a list of countries, each with a code, name and dial code, and shown by its name.
 */
package com.eltelor.core.models.misc;

import java.util.List;

public class Countries {

    public List<Country> countries;

    public static class Country {
        public String code, name, dial_code;

        @Override
        public String toString() {
            return name;
        }
    }
}
