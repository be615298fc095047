/*
 * Declares an empty class with no fields or methods.
 */
package com.eltelor.prabhupay.contracts;

public class Contracts {
}
