/*
 * Mutable holder for one service entry; every value is a String except the isActive flag.
 */
package com.eltelor.core.models;

public class IProductServicee {

    public boolean isActive;
    public String operatorCode;
    public String cashBack;
    public String cashBackType;
    public String icon;
    public String reward;
    public String name;
    public String instructions;
    public String denotions;
}
