/*
 * View contract that receives its presenter and a nullable model, and exposes a Context for
 * presenters to use.
 */
package com.zalridex.basestone;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface BaseView<T extends BasePresenter, M> {

    void setPresenter(@NonNull T presenter);

    void setViewModel(@Nullable M viewModel);

    Context getContext();

}
