package com.albedor.android.girders.core.ui.activity;

/**
 * The basic activity used by the Girders framework.
 */
public class GirdersActivity extends DelegatesSupportActivity {
    // framework default activity
}
