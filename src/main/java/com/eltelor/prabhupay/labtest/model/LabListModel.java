/*
 * Plain holder of one lab's listing details, every field public and a String, including rates,
 * commission and hsc values, so callers must parse numbers and flags themselves.
 */
package com.eltelor.prabhupay.labtest.model;

public class LabListModel {

   public String labId ;
   public String name ;
   public String address ;
   public String district ;
   public String email ;
   public String phone ;
   public String collectionArea;
   /**
    * Kept as a String here, whereas TestListModel holds isHSCAvailable as a Boolean.
    */
   public String isHSCAvailable ;
   public String workingDayTime ;
   public String discountRate ;
   public String hscCharge ;
   public String rate ;
   public String logo ;
   public String commType ;
   public String commission ;
   public String banner ;
   public String description ;
   public String deliveryTime ;
}
