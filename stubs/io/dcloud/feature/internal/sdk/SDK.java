package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;

/**
 * Stand-in for the DCloud runtime's SDK entry: lists the pages the runtime has open.
 */
public class SDK {
    private static final ArrayList<IWebview> webviews = new ArrayList<>();

    public static ArrayList<IWebview> obtainAllIWebview() {
        return webviews;
    }
}
