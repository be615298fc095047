package com.eltelor.prabhupay.core;

/**
 * The signed-in customer's session and profile, held in memory for the whole app. Texts start
 * empty (never null), flags false (showKycInExplore true); login, refresh, profile and KYC requests fill them.
 */
public class UserCore {

    // session
    public static String accessToken = "";
    public static String refreshToken = "";
    /** JWT "exp" of the access token: seconds since the epoch, as text. */
    public static String expireTime = "";
    public static String customerId = "";
    public static String uniqueId = "";
    public static String loginStatus = "";
    public static String LoginDataMessage = "";
    public static String dataMessage = "";
    public static String newUser = "";

    // profile
    public static String fullName = "";
    public static String userName = "";
    public static String email = "";
    public static String mobileNumber = "";
    public static String country = "";
    public static String nepDob = "";
    public static String engDob = "";
    public static String customerImgUrl = "";
    public static String qrImageUrl = "";
    public static String termsNCondition = "";
    public static String ReferAFriend = "";
    public static String currency = "NPR ";

    // balance and points
    public static String balance = "";
    public static String topPoints = "";
    public static String bonusPoints = "";
    public static String topupPoints = "";

    // flags
    public static boolean isKycVerified;
    public static boolean isMpinSet;
    public static boolean isTrxnPinSet;
    public static boolean hasRegisterEmail;
    public static boolean forceKycFill;
    public static boolean isMPINTrxnEnable;
    public static boolean pleaseFillKyc;
    public static boolean showKycInExplore = true;
    public static String forceKycMessage = "";

    // KYC
    public static String kycStatus = "";
    public static String gender = "";
    public static String permanentAddress = "";
    public static String permanentStateCode = "";
    public static String permanentDistrictCode = "";
    public static String permanentLocalBodyCode = "";

    /** The MPIN last entered for a payment. */
    public static String pinNumber = "";

    // device
    public static String deviceToken = "";
    public static boolean deviceTokenIsNew;
    public static String latitude = "";
    public static String longitude = "";
}
