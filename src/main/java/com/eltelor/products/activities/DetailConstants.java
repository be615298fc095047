/*
 * Each constant is the name under which DetailActivity looks up one Intent extra. A value stored
 * under a different spelling reads back as null, and a missing op_code or response_type is then
 * treated as "".
 */
package com.eltelor.products.activities;

/**
 * Intent extra keys read by DetailActivity. Senders must use the same strings.
 */
public class DetailConstants {
  public static final String RESPONSE_OPCODE = "op_code";
  public static final String RESPONSE_CASHBACK = "cashback";
  public static final String RESPONSE_TYPE = "response_type";
  public static final String RESPONSE_OBJ = "response_obj";
  public static final String RESPONSE_CASHBACK_TYPE = "cashback_type";
  public static final String RESPONSE_TITLE = "title";
  public static final String DOB = "dob";
  public static final String POLICYNUMBER = "policyNumber";
  public static final String SUBSCRIBER = "subscriber";
}
