package com.garlatra.data.model.user;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Index;

/**
 * Role Object for Gideon's data model.
 */
public class Role extends RealmObject {

    @SerializedName("role")
    @Index
    private String      mRole;

    public Role() {}

    public Role(String role) {
        this.mRole = role;
    }

    public void setRole(String role)                                  {
        this.mRole = role;
    }

    public String getRole() {
        return mRole;
    }
}
