/*
 * Bundles login credentials with device and app details; every field is a String except the
 * boolean rememberMe, which defaults to false.
 */
package com.eltelor.prabhupay.core.models;

public class UserLogin {
    public String username;
    public String password;
    public String uniqueId;
    public String deviceName;
    public String product;
    public String appVersion;
    public String buildNumber;
    public String apiLevel;
    public String manufacturer;
    public String deviceModelName;
    public boolean rememberMe;
}
