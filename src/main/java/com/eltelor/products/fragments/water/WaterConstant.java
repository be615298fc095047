/*
 * Holds three office code strings as shared constants for the water package.
 */
package com.eltelor.products.fragments.water;

public class WaterConstant {

    public static final String NEPAL_WATER_SUPPLY_OFFICE_CODE = "40";
    public static final String KUKL_OFFICE_CODE = "191";
    public static final String UPABHOKTA_OFFICE_CODE  = "41";
}
