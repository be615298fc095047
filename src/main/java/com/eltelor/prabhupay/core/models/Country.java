/*
 * Pairs a country code with its display name, both as plain Strings.
 */
package com.eltelor.prabhupay.core.models;

public class Country {
    public String code;
    public String name;
}
