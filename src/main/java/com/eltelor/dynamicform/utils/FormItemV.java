/*
 * One-method contract for anything that can report whether its input is valid.
 */
package com.eltelor.dynamicform.utils;

public interface FormItemV {
    boolean validate();
}
