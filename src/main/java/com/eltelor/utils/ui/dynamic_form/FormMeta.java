/*
 * Declares an empty class with no fields or methods.
 */
package com.eltelor.utils.ui.dynamic_form;

public class FormMeta {
}
