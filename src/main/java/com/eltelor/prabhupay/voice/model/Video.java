/*
 * Declares an empty model class with no fields or methods.
 */
package com.eltelor.prabhupay.voice.model;

public class Video {
}
