/*
 * Keeps the data of a KycDetails form in one app-private SharedPreferences file so it can be read
 * back later, including after the app restarts. setKycDetails writes each field under a fixed
 * string key. getKycDetails (into a new object) and getDiffKycDetails (into the caller's object)
 * read those keys back, so a key renamed in one place must be renamed in all of them. Image Uris
 * are stored as their string form and parsed again on read. saveImage, clearImage and getImage
 * handle one Uri entry under a key the caller picks, and clearDatas empties the text and flag
 * entries.
 */
package com.eltelor.prabhupay.kyc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.eltelor.prabhupay.kyc.models.KycDetails;

public class KycPref {
    /**
     * Name of the preferences file that every method here opens through sharedPrefs.
     */
    public final static String NAME = "KYC_PREFERENCE";
    public final static String PREF_DETAILS = "KYC_DETAILS";

    /**
     * Each method calls this rather than keeping a field, so the class needs no instance or setup;
     * Android hands back the same SharedPreferences object for the same file name within a
     * process. MODE_PRIVATE limits the file to this app.
     */
    public static SharedPreferences sharedPrefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * All fields go through one Editor, so the whole form becomes visible to readers in one step
     * at apply. details must not be null. A null String field passed to putString removes that
     * key, so the readers then fall back to their defaults ("" for most fields, "Nepali" for
     * Nationality in getDiffKycDetails).
     */
    public static void setKycDetails(Context context, KycDetails details){
        SharedPreferences sharedPrefs = sharedPrefs(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString("Nationality", details.Nationality);
        editor.putString("FirstName", details.FirstName);
        editor.putString("MiddleName", details.MiddleName);
        editor.putString("LastName", details.LastName);
        editor.putString("DobEng", details.DobEng);
        editor.putString("DobNep", details.DobNep);
        editor.putString("Gender", details.Gender);
        editor.putString("Occupation", details.Occupation);
        editor.putString("FatherName", details.FatherName);
        editor.putString("MotherName", details.MotherName);
        editor.putString("GrandFatherName", details.GrandFatherName);
        editor.putString("GrandMotherName", details.GrandMotherName);
        editor.putString("MaritalStatus", details.MaritalStatus);
        editor.putString("Spouse", details.Spouse);

        editor.putString("PContactState", details.PContactState);
        editor.putString("PContactDistrict", details.PContactDistrict);
        editor.putString("PLocalBody", details.PLocalBody);
        editor.putString("PWardNo", details.PWardNo);
        editor.putString("PAddress", details.PAddress);
        editor.putString("TContactState", details.TContactState);
        editor.putString("TContactDistrict", details.TContactDistrict);
        editor.putString("TLocalBody", details.TLocalBody);
        editor.putString("TWardNo", details.TWardNo);
        editor.putString("TAddress", details.TAddress);
        // Booleans are stored with putBoolean, so they must be read with getBoolean under the same
        // key.
        editor.putBoolean("IsTempSameAsPerm", details.isTempSameAsPerm);

        editor.putString("Email", details.Email);
        editor.putString("IdentificationType", details.IdentificationType);
        editor.putString("IdentificationNo", details.IdentificationNo);
        editor.putString("IdIssuedFrom", details.IdIssuedFrom);
        editor.putString("IdIssuedDateEng", details.IdIssuedDateEng);
        editor.putString("IdIssuedDateNep", details.IdIssuedDateNep);
        // The three Blob fields are stored as plain strings. getKycDetails reads them back but
        // getDiffKycDetails does not.
        editor.putString("IdFrontImgBlob", details.IdFrontImgBlob);
        editor.putString("IdBackImgBlob", details.IdBackImgBlob);
        editor.putString("CustomerImgBlob", details.CustomerImgBlob);

        editor.putBoolean("IsDisabled", details.IsDisabled);
        editor.putString("DisabilityType", details.DisabilityType);

        // Each Uri is written only when it is non-null. A null Uri leaves any earlier stored entry
        // in place, so a later read still returns the older image.
        if (details.IdFrontImg != null){
            editor.putString("IdFrontImg", details.IdFrontImg.toString());
        }
        if (details.IdBackImg != null){
            editor.putString("IdBackImg", details.IdBackImg.toString());
        }
        if (details.CustomerImg != null){
            editor.putString("CustomerImg", details.CustomerImg.toString());
        }

        // apply updates the in-memory preferences at once and writes to disk in the background. It
        // reports no failure to the caller.
        editor.apply();
    }

    /**
     * Fills the given object in place and returns that same reference. Unlike getKycDetails, it
     * also reads Nationality, IsDisabled and DisabilityType, but it skips the three Blob entries,
     * so the caller's Blob fields are left as they were.
     */
    public static KycDetails getDiffKycDetails(Context context, KycDetails details){
        SharedPreferences sharedPrefs = sharedPrefs(context);

        // Nationality is the only string with a non-empty default. Once clearDatas has removed the
        // key, this yields "Nepali" rather than "".
        details.Nationality = sharedPrefs.getString("Nationality","Nepali");
        details.FirstName = sharedPrefs.getString("FirstName","");
        details.MiddleName = sharedPrefs.getString("MiddleName","");
        details.LastName = sharedPrefs.getString("LastName","");
        details.DobEng = sharedPrefs.getString("DobEng","");
        details.DobNep = sharedPrefs.getString("DobNep","");
        details.Gender = sharedPrefs.getString("Gender","");
        details.Occupation = sharedPrefs.getString("Occupation","");
        details.FatherName = sharedPrefs.getString("FatherName","");
        details.MotherName = sharedPrefs.getString("MotherName","");
        details.GrandFatherName = sharedPrefs.getString("GrandFatherName","");
        details.GrandMotherName = sharedPrefs.getString("GrandMotherName","");
        details.MaritalStatus = sharedPrefs.getString("MaritalStatus","");
        details.Spouse = sharedPrefs.getString("Spouse","");

        details.PContactState = sharedPrefs.getString("PContactState", "");
        details.PContactDistrict = sharedPrefs.getString("PContactDistrict", "");
        details.PLocalBody = sharedPrefs.getString("PLocalBody", "");
        details.PWardNo = sharedPrefs.getString("PWardNo", "");
        details.PAddress = sharedPrefs.getString("PAddress", "");
        details.TContactState = sharedPrefs.getString("TContactState", "");
        details.TContactDistrict = sharedPrefs.getString("TContactDistrict", "");
        details.TLocalBody = sharedPrefs.getString("TLocalBody", "");
        details.TWardNo = sharedPrefs.getString("TWardNo", "");
        details.TAddress = sharedPrefs.getString("TAddress", "");
        // A missing boolean entry reads as false, which matches what clearDatas writes.
        details.isTempSameAsPerm = sharedPrefs.getBoolean("IsTempSameAsPerm", false);

        details.Email = sharedPrefs.getString("Email", "");
        details.IdentificationType = sharedPrefs.getString("IdentificationType", "");
        details.IdentificationNo = sharedPrefs.getString("IdentificationNo", "");
        details.IdIssuedFrom= sharedPrefs.getString("IdIssuedFrom", "");
        details.IdIssuedDateEng = sharedPrefs.getString("IdIssuedDateEng", "");
        details.IdIssuedDateNep = sharedPrefs.getString("IdIssuedDateNep", "");

        details.IsDisabled = sharedPrefs.getBoolean("IsDisabled", false);
        details.DisabilityType = sharedPrefs.getString("DisabilityType", "");

        // A null default tells a missing entry apart from a stored one. When the entry is absent,
        // the object's existing Uri is kept rather than cleared.
        String idfImg = sharedPrefs.getString("IdFrontImg",null);
        if (idfImg != null){
            details.IdFrontImg = Uri.parse(idfImg);
        }
        String idBackImg = sharedPrefs.getString("IdBackImg",null);
        if (idBackImg != null){
            details.IdBackImg = Uri.parse(idBackImg);
        }
        String custImg = sharedPrefs.getString("CustomerImg",null);
        if (custImg != null){
            details.CustomerImg = Uri.parse(custImg);
        }

        return details;
    }

    /**
     * path must not be null, because toString is called on it. Passing "IdFrontImg", "IdBackImg"
     * or "CustomerImg" as key replaces the same entries that setKycDetails writes and the bulk
     * readers parse.
     */
    public static void saveImage(Context context, String key, Uri path){
        SharedPreferences sharedPrefs = sharedPrefs(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key,path.toString());
        editor.apply();
    }
    /**
     * putString with null removes the key. After that, getImage returns null and the bulk readers
     * leave the matching Uri field untouched.
     */
    public static void clearImage(Context context, String key){
        SharedPreferences sharedPrefs = sharedPrefs(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key,null);
        editor.apply();
    }
    /**
     * Returns null when nothing is stored under key; otherwise it returns the stored string parsed
     * back into a Uri.
     */
    public static Uri getImage(Context context, String key){
        SharedPreferences sharedPrefs = sharedPrefs(context);
        String imgPath = sharedPrefs.getString(key,null);
        if (imgPath == null){
            return null;
        }
        return Uri.parse(imgPath);
    }

    /**
     * Removes every text entry by writing null and sets both booleans to false. The IdFrontImg,
     * IdBackImg and CustomerImg Uri entries are not touched here, so they stay until clearImage is
     * called for each key.
     */
    public static void clearDatas(Context context){
        SharedPreferences sharedPrefs = sharedPrefs(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString("Nationality", null);
        editor.putString("FirstName", null);
        editor.putString("MiddleName", null);
        editor.putString("LastName", null);
        editor.putString("DobEng", null);
        editor.putString("DobNep", null);
        editor.putString("Gender", null);
        editor.putString("Occupation", null);
        editor.putString("FatherName", null);
        editor.putString("MotherName", null);
        editor.putString("GrandFatherName", null);
        editor.putString("GrandMotherName", null);
        editor.putString("MaritalStatus", null);
        editor.putString("Spouse", null);
        editor.putString("PContactState", null);
        editor.putString("PContactDistrict", null);
        editor.putString("PLocalBody", null);
        editor.putString("PWardNo", null);
        editor.putString("PAddress", null);
        editor.putString("TContactState", null);
        editor.putString("TContactDistrict", null);
        editor.putString("TLocalBody", null);
        editor.putString("TWardNo", null);
        editor.putString("TAddress", null);
        editor.putBoolean("IsTempSameAsPerm", false);
        editor.putString("Email", null);
        editor.putString("IdentificationType", null);
        editor.putString("IdentificationNo", null);
        editor.putString("IdIssuedFrom", null);
        editor.putString("IdIssuedDateEng", null);
        editor.putString("IdIssuedDateNep", null);
        editor.putString("IdFrontImgBlob", null);
        editor.putString("IdBackImgBlob", null);
        editor.putString("CustomerImgBlob", null);
        editor.putBoolean("IsDisabled", false);
        editor.putString("DisabilityType", null);

        KycDetails details = new KycDetails();
        details.FirstName = null;
        details.MiddleName = null;
        details.LastName = null;
        details.DobEng = null;
        details.DobNep = null;
        details.Gender = null;
        details.Occupation = null;
        details.FatherName = null;
        details.MotherName = null;
        details.GrandFatherName = null;
        details.GrandMotherName = null;
        details.MaritalStatus = null;
        details.Spouse = null;

        details.PContactState = null;
        details.PContactDistrict = null;
        details.PLocalBody = null;
        details.PWardNo = null;
        details.PAddress = null;
        details.TContactState = null;
        details.TContactDistrict = null;
        details.TLocalBody = null;
        details.TWardNo = null;
        details.TAddress = null;
        details.isTempSameAsPerm = false;

        details.Email = null;
        details.IdentificationType = null;
        details.IdentificationNo = null;
        details.IdIssuedFrom= null;
        details.IdIssuedDateEng = null;
        details.IdIssuedDateNep = null;
        details.IdFrontImgBlob = null;
        details.IdBackImgBlob = null;
        details.CustomerImgBlob = null;

        // Nothing reaches the preferences until this apply, so every removal above takes effect
        // together.
        editor.apply();
    }

    /**
     * Builds a new KycDetails from the stored entries. Missing strings come back as "" and missing
     * Uris stay unset. Nationality, IsDisabled and DisabilityType are not read here, so they keep
     * whatever a new KycDetails starts with.
     */
    public static KycDetails getKycDetails(Context context){
        SharedPreferences sharedPrefs = sharedPrefs(context);
        KycDetails details= new KycDetails();

        details.FirstName = sharedPrefs.getString("FirstName","");
        details.MiddleName = sharedPrefs.getString("MiddleName","");
        details.LastName = sharedPrefs.getString("LastName","");
        details.DobEng = sharedPrefs.getString("DobEng","");
        details.DobNep = sharedPrefs.getString("DobNep","");
        details.Gender = sharedPrefs.getString("Gender","");
        details.Occupation = sharedPrefs.getString("Occupation","");
        details.FatherName = sharedPrefs.getString("FatherName","");
        details.MotherName = sharedPrefs.getString("MotherName","");
        details.GrandFatherName = sharedPrefs.getString("GrandFatherName","");
        details.GrandMotherName = sharedPrefs.getString("GrandMotherName","");
        details.MaritalStatus = sharedPrefs.getString("MaritalStatus","");
        details.Spouse = sharedPrefs.getString("Spouse","");

        details.PContactState = sharedPrefs.getString("PContactState", "");
        details.PContactDistrict = sharedPrefs.getString("PContactDistrict", "");
        details.PLocalBody = sharedPrefs.getString("PLocalBody", "");
        details.PWardNo = sharedPrefs.getString("PWardNo", "");
        details.PAddress = sharedPrefs.getString("PAddress", "");
        details.TContactState = sharedPrefs.getString("TContactState", "");
        details.TContactDistrict = sharedPrefs.getString("TContactDistrict", "");
        details.TLocalBody = sharedPrefs.getString("TLocalBody", "");
        details.TWardNo = sharedPrefs.getString("TWardNo", "");
        details.TAddress = sharedPrefs.getString("TAddress", "");
        details.isTempSameAsPerm = sharedPrefs.getBoolean("IsTempSameAsPerm", false);

        details.Email = sharedPrefs.getString("Email", "");
        details.IdentificationType = sharedPrefs.getString("IdentificationType", "");
        details.IdentificationNo = sharedPrefs.getString("IdentificationNo", "");
        details.IdIssuedFrom= sharedPrefs.getString("IdIssuedFrom", "");
        details.IdIssuedDateEng = sharedPrefs.getString("IdIssuedDateEng", "");
        details.IdIssuedDateNep = sharedPrefs.getString("IdIssuedDateNep", "");
        // Missing Blob entries read as "" here, whereas missing Uri entries below leave the field
        // unset.
        details.IdFrontImgBlob = sharedPrefs.getString("IdFrontImgBlob", "");
        details.IdBackImgBlob = sharedPrefs.getString("IdBackImgBlob", "");
        details.CustomerImgBlob = sharedPrefs.getString("CustomerImgBlob", "");
        // The Uri is parsed only when an entry exists. After clearImage, or when no image has been
        // saved, the field keeps its initial value.
        String idfImg = sharedPrefs.getString("IdFrontImg",null);
        if (idfImg != null){
            details.IdFrontImg = Uri.parse(idfImg);
        }
        String idBackImg = sharedPrefs.getString("IdBackImg",null);
        if (idBackImg != null){
            details.IdBackImg = Uri.parse(idBackImg);
        }
        String custImg = sharedPrefs.getString("CustomerImg",null);
        if (custImg != null){
            details.CustomerImg = Uri.parse(custImg);
        }

        return details;
    }
}
