/*
 * Lets a parsed row carry the per-row feature string it came with.
 */
package com.zalridex.basestone.pub.datasync.data;

public interface ISyncData {

    String getFeature();

    void setFeature(String feature);

}
