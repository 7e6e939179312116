/*
 * Holds the server's sync answer for one group: ids and per-row features to insert and to update,
 * ids to delete, and the parsed row objects. When Jackson reads the "insertes" and "updates"
 * arrays, each element is parsed into the class registered for the group in a static map, and the
 * row at index i gets the feature at index i. allocDataStore followed by addData lets code fill
 * the row lists by id instead. count totals the three kinds of change.
 */
package com.zalridex.basestone.pub.datasync.data;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSync {

    /**
     * Static map from group name to the row class used for parsing, shared by every instance and
     * filled by addType.
     */
    private static Map<String, Class> dataClassMap = new HashMap<>();

    private String group;
    private String feature;

    private List<String> insertIds = new ArrayList<>();
    private List<String> insertFeatures = new ArrayList<>();
    private List<String> updateIds = new ArrayList<>();
    private List<String> updateFeatures = new ArrayList<>();

    private List<ISyncData> insertes;
    private List<ISyncData> updates;
    private List<String> deletes = new ArrayList<>();

    /**
     * Runs when Jackson reaches the property. The group and insertFeatures must already hold their
     * values by then, because the conversion looks up the class by group and the feature by row
     * index.
     */
    @JsonSetter("insertes")
    @JsonDeserialize(contentAs = JsonNode.class)
    private void doSetInserts(List<JsonNode> data) {
        this.insertes = convertData(data, insertFeatures);
    }

    /**
     * Same as the insert setter, pairing each parsed row with updateFeatures at the same index.
     */
    @JsonSetter("updates")
    @JsonDeserialize(contentAs = JsonNode.class)
    private void doSetUpdates(List<JsonNode> data) {
        this.updates = convertData(data, updateFeatures);
    }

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

    public List<String> getInsertIds() {
        return insertIds;
    }

    public void setInsertIds(List<String> ids) {
        this.insertIds = ids;
    }

    public List<String> getInsertFeatures() {
        return insertFeatures;
    }

    public void setInsertFeatures(List<String> insertFeatures) {
        this.insertFeatures = insertFeatures;
    }

    public List<String> getUpdateIds() {
        return updateIds;
    }

    public void setUpdateIds(List<String> updateIds) {
        this.updateIds = updateIds;
    }

    public List<String> getUpdateFeatures() {
        return updateFeatures;
    }

    public void setUpdateFeatures(List<String> updateFeatures) {
        this.updateFeatures = updateFeatures;
    }

    /**
     * Unchecked cast: the caller chooses T. A wrong T shows up as a ClassCastException only when
     * an element is used.
     */
    public <T extends ISyncData> List<T> getInsertes() {
        return (List<T>) insertes;
    }

    public void setInsertes(List<ISyncData> insertes) {
        this.insertes = insertes;
    }

    public <T extends ISyncData> List<T> getUpdates() {
        return (List<T>) updates;
    }

    public void setUpdates(List<ISyncData> updates) {
        this.updates = updates;
    }

    public List<String> getDeletes() {
        return deletes;
    }

    public void setDeletes(List<String> deletes) {
        this.deletes = deletes;
    }

    public void addInsert(String id, String feature) {
        this.insertIds.add(id);
        this.insertFeatures.add(feature);
    }

    public void addUpdate(String id, String feature) {
        this.updateIds.add(id);
        this.updateFeatures.add(feature);
    }

    public void addDelete(String id) {
        this.deletes.add(id);
    }

    /**
     * Looks in the update ids first and then in the insert ids, so an id in both lists fills only
     * the update slot. An unknown id is ignored. allocDataStore must run first, or there is no
     * slot to set.
     */
    public void addData(String id, ISyncData data) {
        int index = updateIds.indexOf(id);
        if (index != -1) {
            updates.set(index, data);
            return;
        }

        index = insertIds.indexOf(id);
        if (index != -1) {
            insertes.set(index, data);
            return;
        }
    }

    /**
     * Replaces any parsed rows with lists of nulls sized to the id lists. For example, 3 insert
     * ids give an insert list of 3 nulls, so addData can call set at index 0 to 2.
     */
    public void allocDataStore() {
        int size = insertIds.size();
        insertes = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            insertes.add(null);
        }
        size = updateIds.size();
        updates = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            updates.add(null);
        }
    }

    /**
     * An empty array returns at once without looking up the row class, so no class needs to be
     * registered for it. A parse error, a missing row class or a feature list shorter than the
     * data is rethrown as a RuntimeException.
     */
    private List<ISyncData> convertData(List<JsonNode> data, List<String> features) {
        List<ISyncData> list = new ArrayList<>(data.size());
        if (data.isEmpty()) {
            return list;
        }

        try {
            ObjectReader reader = (new ObjectMapper()).readerFor(getDataClass());
            ISyncData dataItem;
            for (int i = 0, size = data.size(); i < size; i++) {
                dataItem = reader.readValue(data.get(i));
                dataItem.setFeature(features.get(i));
                list.add(dataItem);
            }
            return list;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Throws when no class is registered for the current group.
     */
    private Class getDataClass() {
        Class clazz = dataClassMap.get(group);
        if (clazz == null) {
            throw new RuntimeException("未找到" + group + "对应的数据解析类");
        }
        return clazz;
    }

    /**
     * Needs insertes and updates to be non-null, meaning set by parsing, by a setter or by
     * allocDataStore. For example, 2 inserts, 1 update and 3 deletes give 6.
     */
    public int count() {
        return insertes.size() + updates.size() + deletes.size();
    }

    /**
     * Registering a key again replaces the class stored for it.
     */
    public synchronized static void addType(String key, Class value) {
        dataClassMap.put(key, value);
    }

    public synchronized static void removeType(String key) {
        dataClassMap.remove(key);
    }

}
