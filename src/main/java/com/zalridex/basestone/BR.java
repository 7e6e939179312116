/*
 * _all is 0; presenter and viewModel are the ids StationBinding.setVariable compares against.
 */
package com.zalridex.basestone;

/**
 * Ids of the bindable variables, as the data-binding compiler would generate them from
 * DataBinding's @Bindable fields.
 */
public class BR {
    public static final int _all = 0;
    public static final int presenter = 1;
    public static final int viewModel = 2;
}
