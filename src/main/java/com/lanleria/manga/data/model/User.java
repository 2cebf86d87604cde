/*
 * Profile from the API; isAdmin is true only when the role is exactly admin.
 */
package com.lanleria.manga.data.model;

import com.google.gson.annotations.SerializedName;

public class User {
    public int id;
    public String username;
    @SerializedName("display_name") public String displayName;
    public String role;

    public boolean isAdmin() { return "admin".equals(role); }
}
