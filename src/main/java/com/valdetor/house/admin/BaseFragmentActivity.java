/*
 * An empty base for support-library FragmentActivity screens.
 */
package com.valdetor.house.admin;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
