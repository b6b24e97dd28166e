/*
 * Stand-in for the AutoLayout library's AutoLayoutActivity, which no registry serves: the base of
 * the app's activities. They only use what a support FragmentActivity gives
 * (getSupportFragmentManager()); their layouts are sized as written, without AutoLayout's scaling.
 */
package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

public class AutoLayoutActivity extends FragmentActivity {
}
