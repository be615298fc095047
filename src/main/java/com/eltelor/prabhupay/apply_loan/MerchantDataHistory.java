/*
 * Plain holder for one credit request in which every field is a String. ApplyLoanRepayFragment
 * fills some of these fields from each element of the credit detail response and shows them one
 * entry at a time.
 */
package com.eltelor.prabhupay.apply_loan;

public class MerchantDataHistory {
    public String merchantId;
    public String partnerTxnId;
    public String requestId;
    public String merchantName;
    public String requestAmount;
    public String requestDuration;
    public String status;
    public String approvedAmount;
    public String approvedDuration;
    public String interestRate;
    public String interestDue;
    public String principalDue;
    public String requestDate;
    public String approvedDate;
    public String startDate;
    public String endDate;
    public String remarks;
    public String mobile;
    public String accountNo;
    public String memberId;



    public MerchantDataHistory(){

    }

}
