/*
 * Binds one TextView to a StationViewModel and a StationPresenter. setVariable stores either
 * object, registers the view model for change events and marks the binding dirty. executeBindings
 * then copies the text and installs a click listener that calls presenter.sync. dirty is the only
 * state behind hasPendingBindings.
 */
package com.zalridex.basestone.example;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.zalridex.basestone.BR;

/**
 * 手写的绑定，即数据绑定编译器为只有一个 TextView 的布局生成的类：显示视图模型的文字，点击交给
 * presenter。
 */
public class StationBinding extends ViewDataBinding {
    public final TextView text;
    private StationPresenter presenter;
    private StationViewModel viewModel;
    private boolean dirty;

    public StationBinding(TextView text) {
        // The field count 1 matches the single registration slot 0 used for the view model.
        super(null, text, 1);
        this.text = text;
        setRootTag(text);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.presenter) {
            presenter = (StationPresenter) value;
        } else if (variableId == BR.viewModel) {
            viewModel = (StationViewModel) value;
            updateRegistration(0, viewModel);
        } else {
            // Unknown variable ids are refused without touching state or requesting a rebind.
            return false;
        }
        invalidateAll();
        return true;
    }

    public StationPresenter getPresenter() {
        return presenter;
    }

    public StationViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Any change of the registered view model marks the binding dirty; returning true makes
     * ViewDataBinding schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // A null view model or presenter clears the text or the click listener instead of failing.
        text.setText(viewModel == null ? null : viewModel.getText());
        text.setOnClickListener(presenter == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter field is read when clicked, not when bound.
                presenter.sync();
            }
        });
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
