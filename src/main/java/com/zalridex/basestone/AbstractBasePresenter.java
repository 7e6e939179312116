/*
 * Base presenter that registers itself on its view, hands the view its model, and collects Rx
 * subscriptions in one CompositeDisposable so that unsubscribe can release them together.
 */
package com.zalridex.basestone;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;

public abstract class AbstractBasePresenter<T extends BaseView, M> implements BasePresenter<T> {

    protected CompositeDisposable disposable = new CompositeDisposable();
    protected T view;
    protected M viewModel;

    protected AbstractBasePresenter(@NonNull T view, @Nullable M viewModel) {
        // setView must run first because setViewModel forwards the model through this.view.
        setView(view);
        setViewModel(viewModel);
    }

    protected AbstractBasePresenter(@NonNull T view) {
        this(view, null);
    }

    @Override
    public void unsubscribe() {
        // clear disposes the current subscriptions but leaves the container usable, so the
        // presenter can subscribe again later.
        disposable.clear();
    }

    public T getView() {
        return view;
    }

    public void setView(@NonNull T view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    public M getViewModel() {
        return viewModel;
    }

    public void setViewModel(M viewModel) {
        this.viewModel = viewModel;
        this.view.setViewModel(viewModel);
    }

    public Context getContext() {
        // Returns null when no view is set.
        if (this.view != null) {
            return this.view.getContext();
        }
        return null;
    }
}
