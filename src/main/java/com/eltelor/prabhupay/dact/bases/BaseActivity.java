/*
 * An empty AppCompatActivity subclass with no behavior of its own.
 */
package com.eltelor.prabhupay.dact.bases;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
