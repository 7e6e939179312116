/*
 * Describes the local state of one table for comparison with the server: a group name, one
 * aggregate feature string, and parallel lists of row ids and per-row feature strings. genFeature
 * reduces the per-row features to the aggregate as an MD5 hex string. removeItemInfo strips the
 * per-row lists while keeping that aggregate. clone gives an independent copy whose lists can be
 * changed without touching the original.
 */
package com.zalridex.basestone.pub.datasync.data;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DataFeature {

    private String group;
    private String feature;

    // whether sync is needed
    private boolean needSync;
    /**
     * Parallel to itemFeatures: index i of both lists describes the same row, which addItemFeature
     * keeps aligned. The setters replace either list without checking sizes.
     */
    private List<String> itemIds = new ArrayList<>();
    private List<String> itemFeatures = new ArrayList<>();

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public boolean isNeedSync() {
        return needSync;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    public List<String> getItemIds() {
        return itemIds;
    }

    public void setItemIds(List<String> ids) {
        this.itemIds = ids;
    }

    public List<String> getItemFeatures() {
        return itemFeatures;
    }

    public void setItemFeatures(List<String> itemFeatures) {
        this.itemFeatures = itemFeatures;
    }

    public void addItemFeature(String itemId, String itemFeature) {
        this.itemIds.add(itemId);
        this.itemFeatures.add(itemFeature);
    }

    /**
     * Concatenates the per-row features in list order and hashes the result, so the same features
     * in another order give a different value. A null or empty list yields an empty string instead
     * of a hash.
     */
    public void genFeature() {
        if (itemFeatures == null || itemFeatures.isEmpty()) {
            this.feature = "";
            return;
        }
        StringBuilder bul = new StringBuilder();
        for (String feature : itemFeatures) {
            bul.append(feature);
        }
        HashCode code = Hashing.md5().hashString(bul.toString(), Charset.forName("UTF-8"));
        this.feature = code.toString();
    }

    /**
     * Clears only the per-row lists. The group, needSync and the already computed aggregate
     * feature stay as they are.
     */
    public void removeItemInfo() {
        this.itemIds.clear();
        this.itemFeatures.clear();
    }

    /**
     * Uses the first matching id. Returns null when the id is absent.
     */
    public String getItemFeature(String id) {
        int index = itemIds.indexOf(id);
        if (index != -1) {
            return itemFeatures.get(index);
        }
        return null;
    }

    @Override
    public DataFeature clone() {
        DataFeature feature = new DataFeature();
        feature.group = this.group;
        feature.feature = this.feature;
        feature.needSync = this.needSync;
        feature.itemIds = new ArrayList<>(this.itemIds);
        feature.itemFeatures = new ArrayList<>(this.itemFeatures);
        return feature;
    }

}
