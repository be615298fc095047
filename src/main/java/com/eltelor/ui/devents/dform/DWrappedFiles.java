/*
 * File field that stores an id and a file type string next to the base name, label and validators,
 * and reports FILE. Its public name repeats the value passed to the base.
 */
package com.eltelor.ui.devents.dform;

public class DWrappedFiles extends DWrappedView {
    public final String name;
    public final String id;

    public final String fileType;

    public DWrappedFiles(
            String name,
            String label,
            Validators validators, String id, String fileType) {
        super(name, label, validators);
        this.name = name;
        this.id = id;
        this.fileType = fileType;
    }


    @Override
    public Type getType() {
        return Type.FILE;
    }

}
