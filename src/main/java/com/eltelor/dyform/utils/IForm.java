/*
 * Lets a form step receive the FormCoordinator whose shared state it reads and writes.
 */
package com.eltelor.dyform.utils;

public interface IForm {
    public void setCoordinator(FormCoordinator coordinator);
}
