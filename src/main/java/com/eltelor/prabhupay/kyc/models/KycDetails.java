/*
 * Carries the KYC form as public fields and builds one from the GetKycDetail JSON. mapJsonToModel
 * copies each String field through s and the two boolean fields through b. Each key is the field
 * name with its first letter lowered, for example PAddress is read from pAddress. The four Uri
 * fields are never read from JSON and stay null in a mapped record, so a fetched record carries
 * only the stored Url and Blob pictures.
 */
package com.eltelor.prabhupay.kyc.models;

import android.net.Uri;

import com.eltelor.utils.JsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The KYC form: what the three pages fill in and Kyc/REGISTER sends (field names as sent), and
 * what Kyc/GetKycDetail answers (the same names starting in lower case). The Uri fields are
 * pictures picked on this device; the *Url and *Blob fields are the stored ones.
 */
public class KycDetails {
    public String FirstName, MiddleName, LastName, Gender, DobEng, DobNep, Email, Nationality,
            MaritalStatus, Spouse, FatherName, MotherName, GrandFatherName, GrandMotherName, Occupation;
    public String IdentificationType, IdentificationNo, IdIssuedFrom, IdIssuedDateEng, IdIssuedDateNep;
    public String PAddress, PContactState, PContactDistrict, PLocalBody, PWardNo;
    public String TAddress, TContactState, TContactDistrict, TLocalBody, TWardNo;
    /**
     * Its JSON key equals the field name as written, because the name already starts in lower
     * case.
     */
    public boolean isTempSameAsPerm;
    public boolean IsDisabled;
    public String DisabilityType;

    public Uri CustomerImg, IdFrontImg, IdBackImg, DisabilityVerificationDoc;
    public String CustomerImgUrl, IdFrontImgUrl, IdBackImgUrl, DisabilityVerificationDocUrl;
    public String CustomerImgBlob, IdFrontImgBlob, IdBackImgBlob;

    /**
     * Always returns a new object; keys the response lacks are handled per field by s or b rather
     * than skipped.
     */
    public static KycDetails mapJsonToModel(JsonObject o) {
        KycDetails d = new KycDetails();
        d.FirstName = s(o, "firstName");
        d.MiddleName = s(o, "middleName");
        d.LastName = s(o, "lastName");
        d.Gender = s(o, "gender");
        d.DobEng = s(o, "dobEng");
        d.DobNep = s(o, "dobNep");
        d.Email = s(o, "email");
        d.Nationality = s(o, "nationality");
        d.MaritalStatus = s(o, "maritalStatus");
        d.Spouse = s(o, "spouse");
        d.FatherName = s(o, "fatherName");
        d.MotherName = s(o, "motherName");
        d.GrandFatherName = s(o, "grandFatherName");
        d.GrandMotherName = s(o, "grandMotherName");
        d.Occupation = s(o, "occupation");
        d.IdentificationType = s(o, "identificationType");
        d.IdentificationNo = s(o, "identificationNo");
        d.IdIssuedFrom = s(o, "idIssuedFrom");
        d.IdIssuedDateEng = s(o, "idIssuedDateEng");
        d.IdIssuedDateNep = s(o, "idIssuedDateNep");
        d.PAddress = s(o, "pAddress");
        d.PContactState = s(o, "pContactState");
        d.PContactDistrict = s(o, "pContactDistrict");
        d.PLocalBody = s(o, "pLocalBody");
        d.PWardNo = s(o, "pWardNo");
        d.TAddress = s(o, "tAddress");
        d.TContactState = s(o, "tContactState");
        d.TContactDistrict = s(o, "tContactDistrict");
        d.TLocalBody = s(o, "tLocalBody");
        d.TWardNo = s(o, "tWardNo");
        d.isTempSameAsPerm = b(o, "isTempSameAsPerm");
        d.IsDisabled = b(o, "isDisabled");
        d.DisabilityType = s(o, "disabilityType");
        d.CustomerImgUrl = s(o, "customerImgUrl");
        d.IdFrontImgUrl = s(o, "idFrontImgUrl");
        d.IdBackImgUrl = s(o, "idBackImgUrl");
        d.DisabilityVerificationDocUrl = s(o, "disabilityVerificationDocUrl");
        d.CustomerImgBlob = s(o, "customerImgBlob");
        d.IdFrontImgBlob = s(o, "idFrontImgBlob");
        d.IdBackImgBlob = s(o, "idBackImgBlob");
        return d;
    }

    /**
     * Gson's get returns null for an absent key. That null, or a JsonNull, is passed on to
     * JsonUtils.safeString together with an empty fallback, so the value stored for a missing key
     * is decided there.
     */
    private static String s(JsonObject o, String key) {
        return JsonUtils.safeString(o.get(key), "");
    }

    /**
     * Yields true only for a JSON primitive whose text parses as true, ignoring case. For example
     * "TRUE" gives true, while a missing key, JSON null, an object, the text "yes" or the number 1
     * (text "1") all give false.
     */
    private static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && Boolean.parseBoolean(e.getAsString());
    }
}
