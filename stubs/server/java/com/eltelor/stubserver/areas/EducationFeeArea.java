// Part of the replacement backend for the wallet app (stubs/server): the entrance-exam fee quote (the fee itself is paid through BillPayment/BillPayment).
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.ApiError;
import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Payments;
import com.eltelor.stubserver.Routes;

public class EducationFeeArea implements Area {

    @Override
    public void register(Routes r) {
        r.post("BillPayment/GetMECEntrancePaymentServiceCharge", req -> {
            req.customer();
            if (TelecomArea.product(req.str("operatorCode")) == null) throw new ApiError("Service not found");
            double amount = req.num("amount", 0);
            if (!(amount > 0)) throw new ApiError("Invalid amount");
            return Env.ok(Env.obj("serviceCharge", Payments.money(TransferArea.charge("EDU", amount))));
        });
    }
}
