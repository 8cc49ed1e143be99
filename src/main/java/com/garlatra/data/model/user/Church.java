package com.garlatra.data.model.user;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Index;

/**
 * Church Object for Gideon's data model.
 */
public class Church extends RealmObject {

    public static final String ADDED_VALUE = "[ADDED]";
    public static final String DELETED_VALUE = "[DELETED]";

    @SerializedName("id")
    @Index
    private Integer     mId;


    public Church() {}

    public Church(Integer id) {
        this.mId = id;
    }

    public void setId(Integer id)                                  {
        this.mId = id;
    }

    public Integer getId() {
        return mId;
    }

}
