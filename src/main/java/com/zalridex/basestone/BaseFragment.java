/*
 * Fragment base for the view side of the presenter and model pair. It holds a presenter, a model
 * and an optional data-binding object. Whenever both sides are present it writes them into the
 * binding's presenter and viewModel variables, whichever arrives first. Dialog calls go through a
 * DialogHelper made in onCreate, and onDestroy unsubscribes the presenter.
 */
package com.zalridex.basestone;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.zalridex.basestone.dialog.DialogHelper;

public abstract class BaseFragment<T extends BasePresenter, M> extends Fragment implements BaseView<T, M> {

    private DialogHelper dialogHelper;
    private ViewDataBinding binding;
    protected T presenter;
    protected M viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is made here rather than at field setup because getContext is null before the
        // fragment is attached. Any dialog method called before onCreate finds a null helper.
        this.dialogHelper = new DialogHelper(getContext());
    }

    @Override
    public void setPresenter(@NonNull T presenter) {
        this.presenter = presenter;
        bindPresenter();
    }

    @Override
    public void setViewModel(@Nullable M viewModel) {
        this.viewModel = viewModel;
        bindViewModel();
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewDataBinding> T getBinding() {
        return (T)this.binding;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewDataBinding> void setBinding(@Nullable T binding) {
        // Both variables are bound again so that a presenter or model set earlier reaches the new
        // binding. A null binding only clears the field.
        this.binding = binding;
        bindPresenter();
        bindViewModel();
    }

    private void bindPresenter() {
        // This skips silently while either side is missing; the later setter repeats the binding.
        if (this.binding != null && this.presenter != null) {
            this.binding.setVariable(BR.presenter, this.presenter);
        }
    }

    private void bindViewModel() {
        if (this.binding != null && this.viewModel != null) {
            this.binding.setVariable(BR.viewModel, this.viewModel);
        }
    }

    public void showLoading(@NonNull String content) {
        this.dialogHelper.showLoading(content);
    }

    public void hideLoading() {
        this.dialogHelper.hideLoading();
    }

    public MaterialDialog showMessageDialog(@NonNull String content, @NonNull SingleButtonCallback callback) {
        return this.dialogHelper.showMessageDialog(content, callback);
    }

    public MaterialDialog showQuestionDialog(@NonNull String content, @NonNull SingleButtonCallback callback) {
        return this.dialogHelper.showQuestionDialog(content, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A presenter must have been set by now, or this throws NullPointerException.
        this.presenter.unsubscribe();
    }
}
