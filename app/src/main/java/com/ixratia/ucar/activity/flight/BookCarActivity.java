package com.ixratia.ucar.activity.flight;

import com.lorvalix.base.activity.BaseActivity;

/** An intent target only: an empty screen. */
public class BookCarActivity extends BaseActivity {
}
