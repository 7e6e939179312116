/*
 * Builds a single TextView as the content and wraps it in a StationBinding. It then creates the
 * presenter and subscribes it to sync events at once.
 */
package com.zalridex.basestone.example;

import android.os.Bundle;
import android.widget.TextView;

import com.zalridex.basestone.BaseActivity;

public class StationActivity extends BaseActivity<StationPresenter, StationViewModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        setContentView(text);
        setBinding(new StationBinding(text));
        new StationPresenter(this, new StationViewModel()).subscribe();
    }
}
