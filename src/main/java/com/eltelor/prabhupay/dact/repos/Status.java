/*
 * The three states a request reports through ApiResponse.
 */
package com.eltelor.prabhupay.dact.repos;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
