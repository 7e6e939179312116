/*
 * Lookups give null or 0 for every layout, and only three BR ids have names.
 */
package android.databinding;

import android.view.View;

import com.zalridex.basestone.BR;

/**
 * Stand-in for the mapper the data-binding compiler generates (the compiler is not used here):
 * no layout has a generated binding, so bindings are written by hand and made by their callers;
 * BR ids map to the names in com.zalridex.basestone.BR.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 19;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return 0;
    }

    String convertBrIdToString(int id) {
        switch (id) {
            case BR._all:
                return "_all";
            case BR.presenter:
                return "presenter";
            case BR.viewModel:
                return "viewModel";
            default:
                return null;
        }
    }
}
