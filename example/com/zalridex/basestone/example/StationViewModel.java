/*
 * Holds the screen's text, starting empty; every setText calls notifyChange so the registered
 * binding rebinds.
 */
package com.zalridex.basestone.example;

import com.zalridex.basestone.BaseViewModel;

public class StationViewModel extends BaseViewModel {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        notifyChange();
    }
}
