/*
 * Bank entry made of three public strings: logo URL, bank name and bank code.
 */
package com.eltelor.core.models;

public class NPSBank {
    public String LogoUrl, BankName, BankCode;

}
