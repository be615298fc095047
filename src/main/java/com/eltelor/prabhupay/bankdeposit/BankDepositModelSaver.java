/*
 * Declares how the bank deposit transaction request model is stored and read back.
 */
package com.eltelor.prabhupay.bankdeposit;

import com.eltelor.prabhupay.core.models.BankDeposit;

public interface BankDepositModelSaver {

    void saveModalforInitateTransaction(BankDeposit.InitiateTransactionRequest depositRequest);
    BankDeposit.InitiateTransactionRequest getDepositModel();
}
