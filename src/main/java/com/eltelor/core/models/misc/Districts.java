/*
 * Holds a list of districts, each with a code and name, shown by its name.
 */
package com.eltelor.core.models.misc;

import java.util.List;

public class Districts {

    public List<District> districts;

    public static class District {
        public String code, name;

        @Override
        public String toString() {
            return name;
        }
    }
}
