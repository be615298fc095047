/*
 * Plain holder of one test's listing details with public fields, all Strings except
 * isHSCAvailable, which is a boxed Boolean.
 */
package com.eltelor.prabhupay.labtest.model;

public class TestListModel {

   public String id ;
   public String name ;
   public String category ;
   public String sample ;
   public String service ;
   public String tagLine;
   public String collectionArea ;
   public String rate ;
   public String discountRate;
   public String commType ;
   public String commission ;
   public String logo ;
   public String banner ;
   public String workingDayTime ;
   public String description ;
   public String deliveryTime ;
   public String hscCharge ;
   /**
    * Being boxed, this defaults to null when unset, and unboxing a null into a boolean throws.
    */
   public Boolean isHSCAvailable ;

}
