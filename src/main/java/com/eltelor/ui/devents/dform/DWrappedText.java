/*
 * Text field wrapper that implements DFormWrapper directly and reports TEXT. Which fields are set
 * depends on the constructor. Only the three-argument one sets name, so getName returns null for
 * objects built with either deprecated constructor.
 */
package com.eltelor.ui.devents.dform;

public class DWrappedText implements DFormWrapper {

    public String title;
    public String label;
    public Validators validators;
    /**
     * Stays -1 unless the deprecated four-argument constructor sets it.
     */
    public int pairIndex = -1;
    private String name;


    /**
     * @deprecated
     */
    @Deprecated
    public DWrappedText(String name, Validators validators) {
        // The given name goes into title and leaves name null.
        this.title = name;
        this.validators = validators;
    }

    public DWrappedText(
            String name,
            String label,
            Validators validators
                       ) {
        this.name = name;
        this.label = label;
        this.validators = validators;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public DWrappedText(
            String title,
            String label,
            Validators validators,
            int pairIndex) {
        this.title = title;
        this.label = label;
        this.validators = validators;
        this.pairIndex = pairIndex;
    }

    @Override
    public Type getType() {
        return Type.TEXT;
    }

    @Override
    public Validators getValidators() {
        return validators;
    }

    @Override
    public int getPairIndex() {
        return pairIndex;
    }

    @Override
    public String getName() {
        return name;
    }
}
