package com.eltelor.contracts;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline requests sent as SMS: a service code followed by its fields, separated by spaces,
 * e.g. "BL 1234" (balance), "WT 98XXXXXXXX 500 1234" (wallet transfer),
 * "RC NT 100 1234" (recharge card).
 */
public class SmsContracts {

    public static class SMSSyntaxObject {
        public String Code;
        public String Type;
        public String CardCodeType;
        public String OperatorCode;
        public String MobileNumber;
        public String UserName;
        public String PrabhuPAYUser;
        public String Amount;
        public String CurrentMPIN;
        public String NewMPIN;
        public String MPIN;
    }

    /**
     * The SMS text for the object: its code, then every field that is set in the order type,
     * card type, operator, mobile number, user name, wallet user, amount, current MPIN, new MPIN,
     * MPIN. The category is the service's display name and is not part of the text.
     */
    public static String generateWithSMSSyntax(String category, SMSSyntaxObject o) {
        if (o.Code == null || o.Code.isEmpty()) {
            throw new IllegalArgumentException("No SMS code for " + category);
        }
        List<String> parts = new ArrayList<>();
        for (String s : new String[]{o.Code, o.Type, o.CardCodeType, o.OperatorCode, o.MobileNumber, o.UserName,
                o.PrabhuPAYUser, o.Amount, o.CurrentMPIN, o.NewMPIN, o.MPIN}) {
            if (s != null && !s.trim().isEmpty()) parts.add(s.trim());
        }
        return String.join(" ", parts);
    }
}
