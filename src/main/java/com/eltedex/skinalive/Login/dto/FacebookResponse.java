/*
 * Profile fields read from a reply: id, email, full name, first and last name and userprofilepic.
 * Only userprofilepic has a setter, so it alone can be set by code here; the other fields come
 * only through reflection.
 */
package com.eltedex.skinalive.Login.dto;

public class FacebookResponse {
    private String id;
    private String email;
    private String name;
    private String first_name;
    private String last_name;
    private String userprofilepic;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getUserprofilepic() {
        return userprofilepic;
    }

    public void setUserprofilepic(String userprofilepic) {
        this.userprofilepic = userprofilepic;
    }
}
