/*
 * Declares an abstract class with no fields, methods or constructors of its own.
 */
package com.eltelor.prabhupay.core.prefs;

public abstract class PrefMaker {
}
