package com.eltelor.prabhupay.offer;

import android.view.animation.Interpolator;

import com.flaviofaria.kenburnsview.RandomTransitionGenerator;

/**
 * The offer pages' Ken Burns pan and zoom: KenBurnsView's random transitions of the given length.
 */
public class TransitionGenerator extends RandomTransitionGenerator {

    public TransitionGenerator(long duration, Interpolator interpolator) {
        super(duration, interpolator);
    }
}
