/*
 * Single callback that receives one int index and returns nothing.
 */
package com.eltelor.utils.callbacks;

public interface IndexCallback {
    void call(int index);
}
