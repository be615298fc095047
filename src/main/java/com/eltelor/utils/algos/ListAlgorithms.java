/*
 * Declares the public class ListAlgorithms, which holds no fields or methods.
 */
package com.eltelor.utils.algos;

public class ListAlgorithms
{
}
