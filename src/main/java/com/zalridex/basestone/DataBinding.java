/*
 * Its bindable presenter and viewModel fields make data binding generate the BR.presenter and
 * BR.viewModel ids that both view bases use.
 */
package com.zalridex.basestone;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

final class DataBinding extends BaseObservable {

    @Bindable
    protected Object presenter;
    @Bindable
    protected Object viewModel;

}
