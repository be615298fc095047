/*
 * Public-field holder for one lab test booking: customer, lab, contact details, hsc request and
 * charge, appointment date and booked tests, with amounts kept as strings.
 */
package com.eltelor.prabhupay.labtest.model;

import com.google.gson.JsonArray;

public class FinalLabTestModel {

  public   String customerId;
  public   String labId;
  public   String address;
  public   String totalAmount;
  public   String name;
  public   String mobile;
  public   String email;
  public   Boolean hscRequest;
  public   String hscCharge;
  public   String operatorId;
  public   int requestFromFlag;
  public   String appointmentDate;
  /**
   * Booked tests stay an untyped Gson array, so their element shape is not checked here.
   */
  public JsonArray bookedTestList;
}
