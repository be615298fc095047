package com.eltelor.prabhupay.kyc;

import com.eltelor.utils.customviews.DropdownSelectView.NameValue;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed choices of the KYC form (and of the forms that borrow them).
 */
public class KycContracts {

    /** A nationality the KYC form is set up for; Nationality is what the form stores. */
    public static class Country {
        public String Flag;
        public String Nationality;

        public Country() { }

        public Country(String flag, String nationality) {
            Flag = flag;
            Nationality = nationality;
        }
    }

    public static final String[] IdentificationTypesNP = {"Citizenship", "Passport", "Driving License", "Voter ID"};

    public static List<Country> countries() {
        return Arrays.asList(new Country("\uD83C\uDDF3\uD83C\uDDF5", "Nepali"), new Country("\uD83C\uDDEE\uD83C\uDDF3", "Indian"));
    }

    public static String[] dateModes() {
        return new String[]{"AD", "BS"};
    }

    public static List<NameValue> genders() {
        return Arrays.asList(new NameValue("Male", "M"), new NameValue("Female", "F"), new NameValue("Others", "O"));
    }

    /** The second entry is the one with a spouse. */
    public static String[] maritalStatuses() {
        return new String[]{"Single", "Married", "Divorced", "Widowed"};
    }

    public static String[] occupations() {
        return new String[]{"Service", "Business", "Agriculture", "Student", "Housewife", "Foreign Employment", "Retired", "Others"};
    }

    public static List<NameValue> identificationTypesIN() {
        return Arrays.asList(new NameValue("Aadhaar Card", "Aadhaar"), new NameValue("Passport", "Passport"),
                new NameValue("Voter ID", "VoterId"), new NameValue("Driving License", "DrivingLicense"));
    }
}
