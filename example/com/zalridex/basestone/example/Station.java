/*
 * A synced Station row with public id and name fields; the feature string is reached only through
 * the ISyncData accessors.
 */
package com.zalridex.basestone.example;

import com.zalridex.basestone.pub.datasync.data.ISyncData;

/**
 * 站点：同步表的一行，第一列 id 为主键。
 */
public class Station implements ISyncData {
    public String id;
    public String name;
    private String feature;

    @Override
    public String getFeature() {
        return feature;
    }

    @Override
    public void setFeature(String feature) {
        this.feature = feature;
    }
}
