/*
 * Groups the response shapes for transaction history: a list response of summary rows and several
 * detail responses, each holding a single record. Every response class repeats the same envelope
 * of status, success and message beside a data member. Nearly every value is a String, so amounts,
 * dates and flags arrive as text that callers must parse. Only the nested lists and objects add
 * structure, and any field left unset stays null.
 */
package com.eltelor.prabhupay.core.models.history;

import java.util.ArrayList;

public class HistoryCollection {


       /**
        * Generic detail envelope; success is a String rather than a boolean, so any check on it
        * compares text.
        */
       public static class GetHistoryDetail {

           public String status;
           public String success;
           public String message;
           public HistoryData data;
           public static class HistoryData{

               public String amount;
               /**
                * Here the flight, NEA, movie, recharge and bus models are single Strings, unlike
                * the typed lists and objects in BillpaymentHistoryData, so their content stays
                * unparsed text.
                */
               public String flightModel;
               public String transactionType;
               public String responseData;
               public String planName;
               public String planExpiryDate;
               public String transactionId;
               public String transactionDate;
               public String operatorId;
               public String phoneNumber;
               public String subscriber;
               public String customerName;
               public String neaModel;
               public String meroMovieModel;
               public String rcModel;
               public String busModel;
               public String message;
           }
       }

    /**
     * Detail of a fund load that names the gateway used; data has its own status separate from the
     * envelope's status.
     */
    public static class GetFundLoadHistoryDetail {

        public String status;
        public String success;
        public String message;
        public FundLoadHistoryData data;
        public static class FundLoadHistoryData{


            public String transactionType;
            public String amount;
            public String status;
            public String gatewayName;
            public String remarks;
            public String transactionId;
            public String createdDate;


        }
    }

    /**
     * Detail of a transfer, identified by sender and receiver strings plus a purpose.
     */
    public static class GetFundTransferHistoryDetail {

        public String status;
        public String success;
        public String message;
        public FundTransferHistoryData data;
        public static class FundTransferHistoryData{


            public String receiver;
            public String sender;
            public String transactionType;
            public String amount;
            public String purpose;
            public String remarks;
            public String transactionId;
            public String createdDate;


        }
    }

    /**
     * Detail of a COOP transaction with the receiver's name, address, city and mobile, plus branch
     * and reference number.
     */
    public static class GetCOOPHistoryDetail {

        public String status;
        public String success;
        public String message;
        public CoopHistoryData data;
        public static class CoopHistoryData{


            public String transactionType;
            public String status;
            /**
             * Three status-like values sit together here: status, transactionStatus and txnType,
             * alongside transactionType, and each is read on its own.
             */
            public String txnType;
            public String branch;
            public String receiverMobile;
            public String receiverCity;
            public String receiverAddress;
            public String receiverName;
            public String serviceCharge;
            public String remarks;
            public String transactionStatus;
            public String refNo;
            public String transactionId;
            public String createdDate;
            public String location;
            /**
             * The amount is held in payAmount, not in amount as in the other detail records.
             */
            public String payAmount;


        }
    }

    /**
     * The richest detail record: besides its flat fields, it holds typed nested data for flights,
     * movies, NEA bills and recharge pins.
     */
    public static class GetBillpaymentHistoryDetail {

        public String status;
        public String success;
        public String message;
        public BillpaymentHistoryData data;
        public static class BillpaymentHistoryData{



            public String amount;
            public String transactionDate;
            public String operatorId;
            public String phoneNumber;
            public String message;
            public String status;
            public String planName;
            public String planExpiryDate;
            public String responseData;
            public String transactionType;
            public String customerName;
            public String transactionId;
            public String subscriber;
            /**
             * option1 to option4 are unnamed extra slots, and nothing here says what each one
             * holds.
             */
            public String option1;
            public String option2;
            public String option3;
            public String option4;
            /**
             * These lists stay null when the payload leaves them unset, so check them before
             * iterating.
             */
            public ArrayList<FlightModel>flightModel;
            public MeroMovieModel meroMovieModel;
            public ArrayList<NeaModel>neaModel;
            public ArrayList<RechargeModel>rechargePinModel;

            /**
             * One flight ticket record holding passenger, flight and timing data, with fare, tax,
             * surcharge and comission kept as separate Strings.
             */
            public static class FlightModel{

                public String transactionId;
                public String paxNo;
                public String message;
                public String airlineCode;
                public String flightDate;
                public String flightNo;
                public String paxId;
                public String ticketNo;
                public String title;
                public String paxType;
                public String classCode;
                public String reportingTime;
                public String fare;
                public String tax;
                public String surcharge;
                public String comission;
                public String pnrNo;
                public String firstName;
                public String departure;
                public String refundable;
                public String gender;
                public String arrivalTime;
                public String airlineName;
                public String code;
                public String sector;
                public String lastName;
                public String currency;
                public String flightTime;
                public String arrival;
                public String nationality;
                public String freeBaggage;
                public String issueDate;

            }
            /**
             * Declares no fields, so an instance carries no movie data.
             */
            public static class MeroMovieModel{


            }
            /**
             * One bill account, with its month-by-month breakdown held in a nested list.
             */
            public static class NeaModel{


                public String officeName;
                public String reciptNo;
                public String consumerName;
                public ArrayList<Monthly>monthly;
                public String officeCode;
                public String consumerId;
                public String scNo;

                /**
                 * One month's bill line: the bill, payable, advance and paid amounts, plus a day
                 * count and a status, all as text.
                 */
                public static class Monthly{

                    public String advancePaid;
                    public String dueBillOf;
                    public String billDate;
                    public String payableAmount;
                    public String noOfDays;
                    public String billAmount;
                    public String status;
                    public String paidAmnt;


                }

            }

            /**
             * One recharge pin with its expiry date; pinNumber and rechargePin are both kept, and
             * so are serialNo and sNo.
             */
            public static class RechargeModel{


                public String serialNo;
                public String pinNumber;
                public String expiryDate;
                public String rechargePin;
                public String sNo;


            }



        }
    }

    /**
     * Response of the history list call, where data holds the summary rows as a list.
     */
    public static class GetHistoryResponse {

        public String status;
        public String success;
        public String message;
        public ArrayList<HistoryData> data;


        public static class HistoryData {

            /**
             * Each row pairs display values such as title, img, date and time with txnId and
             * txnType, and adds total and cashBackAmount beside amount.
             */
            public String img;
            public String total;
            public String title;
            public String cashBackAmount;
            public String time;
            public String txnId;
            public String date;
            public String amount;
            public String txnType;
            public String status;
            public String inOut;


        }

    }


    /**
     * Detail envelope whose data describes a visit: patient, consultant, department, room, queue
     * number and bill number.
     */
    public static class GetDetails {

        public String status;
        public String success;
        public String message;
        public DetailData data;

        public static class DetailData {

            public String referenceNumber;
            public String transactionType;
            public String status;
            public String gender;
            public String amount;
            public String departmentName;
            public String roomNumber;
            public String billNumber;
            public String transactionId;
            public String createdDate;
            public String consultantName;
            public String visitId;
            public String patientName;
            public String dob;
            public String queueNo;


        }
    }

}
