package com.eltelor.utils;

public class StringUtils {

    /** Trims and collapses every run of white space to one space: " Ram   Bahadur " -> "Ram Bahadur". */
    public static String spaceNormalizer(String text) {
        if (text == null) return null;
        return text.trim().replaceAll("\\s+", " ");
    }
}
