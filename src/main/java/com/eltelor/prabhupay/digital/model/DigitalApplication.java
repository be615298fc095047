/*
 * Describes one application event and the form a user fills in for it, as public fields with
 * toString methods for logging. Nested types hold the choice lists: TypeData gives label/value
 * pairs, LocationData groups Location label/value pairs under a type, and InputField describes one
 * extra form field. Each toString prints its own fields and reaches the nested types' toString
 * through the lists and, for arrays, Arrays.toString, so one call on DigitalApplication prints the
 * whole tree.
 */
package com.eltelor.prabhupay.digital.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Model class for Digital Application.
 */
public class DigitalApplication {
    public String eventId;
    public String name;
    public String season;
    public String description;
    public String logoImg;
    public String bannerImg;
    public String genre;
    public String startDate;
    public String endDate;
    public String contactNo;
    public String email;
    public String web;
    public String fb;
    public String twitter;
    public String ig;
    public String yt;
    public String tac;
    public String organizer;
    public String eventManager;
    public String typeLabel;
    public List<TypeData> typeData;
    public String locationLabel;
    public List<LocationData> locationData;
    public String amount;
    public String companyLabel;
    /**
     * Requirement flags are kept as strings, not booleans, so any check on them must compare text.
     */
    public String photoRequired;
    public String videoRequired;
    public String videoInstruction;
    public String audioRequired;
    public String audioInstruction;
    public String formType;
    /**
     * An array rather than a list, which is why toString needs Arrays.toString for it.
     */
    public InputField[] inputFields;

    @Override
    public String toString() {
        // Every field is concatenated, so null strings or lists print as null rather than
        // throwing; the inputFields array goes through Arrays.toString, which prints its elements
        // (or null) instead of the array's identity hash.
        return "DigitalApplication{" +
                "eventId='" + eventId + '\'' +
                ", name='" + name + '\'' +
                ", season='" + season + '\'' +
                ", description='" + description + '\'' +
                ", logoImg='" + logoImg + '\'' +
                ", bannerImg='" + bannerImg + '\'' +
                ", genre='" + genre + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", contactNo='" + contactNo + '\'' +
                ", email='" + email + '\'' +
                ", web='" + web + '\'' +
                ", fb='" + fb + '\'' +
                ", twitter='" + twitter + '\'' +
                ", ig='" + ig + '\'' +
                ", yt='" + yt + '\'' +
                ", tac='" + tac + '\'' +
                ", organizer='" + organizer + '\'' +
                ", eventManager='" + eventManager + '\'' +
                ", typeLabel='" + typeLabel + '\'' +
                ", typeData=" + typeData +
                ", locationLabel='" + locationLabel + '\'' +
                ", locationData=" + locationData +
                ", amount='" + amount + '\'' +
                ", companyLabel='" + companyLabel + '\'' +
                ", photoRequired='" + photoRequired + '\'' +
                ", videoRequired='" + videoRequired + '\'' +
                ", videoInstruction='" + videoInstruction + '\'' +
                ", audioRequired='" + audioRequired + '\'' +
                ", audioInstruction='" + audioInstruction + '\'' +
                ", formType='" + formType + '\'' +
                ", inputFields=" + Arrays.toString(inputFields) +
                '}';
    }

    /**
     * Inner (non-static) class: creating one in code needs an enclosing DigitalApplication
     * instance, unlike the static InputField.
     */
    public class TypeData {
        public String label;
        public String value;

        @Override
        public String toString() {
            return "TypeData{" +
                    "label='" + label + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * Also an inner class; its Location is nested one more level, so building a Location in code
     * needs a LocationData instance, which itself needs a DigitalApplication.
     */
    public class LocationData {
        public String type;
        public List<Location> location;

        @Override
        public String toString() {
            return "LocationData{" +
                    "type='" + type + '\'' +
                    ", location=" + location +
                    '}';
        }

        public class Location {
            public String label;
            public String value;

            @Override
            public String toString() {
                return "Location{" +
                        "label='" + label + '\'' +
                        ", value='" + value + '\'' +
                        '}';
            }
        }
    }

    /**
     * Static and Serializable, so a field description can be created on its own and passed through
     * Java serialization; all its fields are strings or a string array, which serialize as well.
     */
    public static class InputField implements Serializable {

        public String fieldId;
        public String fieldType;
        public String fieldLabel;
        public String fieldName;
        public String[] fieldValues;
        public String fieldData;
        /**
         * Mandatory and recursive flags are stored as text, like the requirement flags of the
         * outer class.
         */
        public String isMandatory;
        public String isRecursive;

        @Override
        public String toString() {
            return "InputField{" +
                    "fieldId='" + fieldId + '\'' +
                    ", fieldType='" + fieldType + '\'' +
                    ", fieldLabel='" + fieldLabel + '\'' +
                    ", fieldName='" + fieldName + '\'' +
                    ", fieldValues=" + Arrays.toString(fieldValues) +
                    ", fieldData='" + fieldData + '\'' +
                    ", isMandatory='" + isMandatory + '\'' +
                    ", isRecursive='" + isRecursive + '\'' +
                    '}';
        }
    }
}
