/*
 * Declares an interface with no methods, so implementing it adds no behavior.
 */
package com.eltelor.prabhupay.interfaces;

public interface CallBackApi {
}
