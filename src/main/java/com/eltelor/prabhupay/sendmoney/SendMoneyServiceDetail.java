/*
 * An empty activity that adds nothing to AppCompatActivity.
 */
package com.eltelor.prabhupay.sendmoney;

import androidx.appcompat.app.AppCompatActivity;

public class SendMoneyServiceDetail extends AppCompatActivity {
}
