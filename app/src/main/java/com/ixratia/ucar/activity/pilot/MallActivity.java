package com.ixratia.ucar.activity.pilot;

import com.lorvalix.base.activity.BaseActivity;

/** An intent target only: an empty screen. */
public class MallActivity extends BaseActivity {
}
