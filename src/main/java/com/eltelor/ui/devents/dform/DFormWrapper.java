/*
 * Describes one form field by its name, type, validators and pair index. Type links each kind of
 * field to the parameter name it is known by.
 */
package com.eltelor.ui.devents.dform;

public interface DFormWrapper {

    String getName();

    Type getType();

    Validators getValidators();

    int getPairIndex();


    enum Type {
        TEXT("text"),
        NUMBER("number"),
        CHECKBOX("checkbox"),
        RADIO("radio"),
        DATE("date"),
        MOBILENUMBER("mobilenumber"),
        FULLNAME("fullname"),
        EMAIL("email"),
        PHONENUMBER("phonenumber"),
        PHONE("phone"),
        MOBILE("mobile"),
        FILE("file"),
        COMBO("text"),
        FILEPDF("filepdf"),
        DROPDOWN("text"),
        VIDEOFILE("filevideo"),
        DROPDOWNS("dropdown"),
        HIDDEN("hidden");

        public String paramName;

        Type(String paramName)
        {
            this.paramName = paramName;
        }

        /**
         * Scans the constants in declaration order and returns the first match. So "text" always
         * resolves to TEXT, even though COMBO and DROPDOWN share that name. An unmatched name, or
         * null, returns null.
         */
        public static Type getTypeByParamName(String paramName)
        {
            for (Type type : Type.values())
            {
                if (type.paramName.equals(paramName))
                {
                    return type;
                }
            }
            return null;
        }
    }
}
