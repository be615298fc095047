package com.eltelor.utils.interfaces;

/**
 * Click on the item at a position.
 */
public interface IndexClickListener {
    void onClick(int index);
}
