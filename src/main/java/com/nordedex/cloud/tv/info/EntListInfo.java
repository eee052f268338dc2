/*
 * Mutable holder for one programme playlist row with id, name and picture address, set and read
 * directly with no validation.
 */
package com.nordedex.cloud.tv.info;

public class EntListInfo {
    /**
     * The playlist id, which EntListDB.insertOrUpdate uses to decide whether to replace a row.
     */
    private String id;
    private String name;
    private String picUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicUrl() {
        return this.picUrl;
    }
}
