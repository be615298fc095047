/*
 * Holds one label and value pair, shown as a row of the broker payment summary.
 */
package com.eltelor.prabhupay.share.broker;

public class BrokerDetail {
    public String label;
    public String value;

    public BrokerDetail(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
