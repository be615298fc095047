/*
 * Shared base for most form field wrappers. It holds a name, label and validators, plus a second
 * and third such set that only the nine-argument constructor fills. It also holds a hidden flag,
 * and a title and pairIndex that come from the deprecated constructors. Subclasses supply getType.
 */
package com.eltelor.ui.devents.dform;

public abstract class DWrappedView implements DFormWrapper {
    public String title;

    public String title2;
    public String title3;

    public String label;
    public String label2;
    public String label3;

    /**
     * Only the first name has a getter, so name2 and name3 can be read only inside this class.
     */
    private String name;
    private String name2;
    private String name3;

    public Validators validators;
    public Validators validators2;
    public Validators validators3;

    /**
     * Stays -1 unless the deprecated four-argument constructor sets it.
     */
    public int pairIndex = -1;
    public boolean isHidden;

    /**
     * @deprecated
     */
    @Deprecated
    public DWrappedView(String name, Validators validators) {
        // The name goes into title, so getName returns null for wrappers built this way.
        this.title = name;
        this.validators = validators;
    }

    public DWrappedView(String name, String label, Validators validators) {
        this.name = name;
        this.label = label;
        this.validators = validators;
    }

    public DWrappedView(String name, String label, Validators validators, String name2, String label2, Validators validators2, String name3, String label3, Validators validators3) {
        this.name = name;
        this.label = label;
        this.validators = validators;
        this.name2 = name2;
        this.label2 = label2;
        this.validators2 = validators2;
        this.name3 = name3;
        this.label3 = label3;
        this.validators3 = validators3;
    }

    /**
     * The only constructor that sets isHidden; the others leave it false.
     */
    public DWrappedView(String name, String label, Validators validators, boolean isHidden) {
        this.name = name;
        this.label = label;
        this.validators = validators;
        this.isHidden = isHidden;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public DWrappedView(String title, String label, Validators validators, int pairIndex) {
        this.title = title;
        this.label = label;
        this.validators = validators;
        this.pairIndex = pairIndex;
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
    public String getName() { return name; }
}
