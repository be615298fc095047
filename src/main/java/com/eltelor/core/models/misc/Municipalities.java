/*
 * Holds a list of municipalities, each with a code and name, where toString gives the name.
 */
package com.eltelor.core.models.misc;

import java.util.List;

public class Municipalities {

    public List<Municipality> municipalities;

    public static class Municipality {
        public String code, name;

        @Override
        public String toString() {
            return name;
        }
    }
}
