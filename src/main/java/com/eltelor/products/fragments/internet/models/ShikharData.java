/*
 * Describes one customer account record as Gson reads it from JSON: the client's name, the current
 * service and its price, a user name, and the list of offered internet packages. Fields are plain
 * mutable values with getters and setters, and toString prints them all for logging.
 */
package com.eltelor.products.fragments.internet.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShikharData {
    @SerializedName("clientName")
    private String clientName;
    /**
     * The JSON key differs from the field name, so renaming the field is harmless but changing the
     * annotation value breaks parsing of that key.
     */
    @SerializedName("currentService")
    private String service;
    /**
     * The price is kept as the raw string from the response; no numeric parsing happens here.
     */
    @SerializedName("currentServicePrice")
    private String servicePrice;
    @SerializedName("shikharNetUserName")
    private String username;
    @SerializedName("packages")
    private List<InternetPackage> packages;

    public ShikharData(String clientName, String service, String servicePrice, String username, List<InternetPackage> packages) {
        this.clientName = clientName;
        this.service = service;
        this.servicePrice = servicePrice;
        this.username = username;
        this.packages = packages;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<InternetPackage> getPackages() {
        return packages;
    }

    public void setPackages(List<InternetPackage> packages) {
        this.packages = packages;
    }

    @Override
    public String toString() {
        // Includes the packages list through its own toString, so the output grows with the number
        // of packages.
        return "ShikharData{" +
                "clientName='" + clientName + '\'' +
                ", service='" + service + '\'' +
                ", servicePrice='" + servicePrice + '\'' +
                ", username='" + username + '\'' +
                ", packages=" + packages +
                '}';
    }
}
