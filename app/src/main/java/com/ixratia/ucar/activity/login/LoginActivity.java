package com.ixratia.ucar.activity.login;

import com.lorvalix.base.activity.BaseActivity;

/** An intent target only: an empty screen. */
public class LoginActivity extends BaseActivity {
}
