package com.eltelor.products.fragments.internet.models;

/**
 * One entry of the "packages" list of a Shikhar Net lookup (ShikharData).
 */
public class InternetPackage {
}
