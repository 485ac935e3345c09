package com.ixnoza.jokes.model;

/**
 * The signed-in user, as stored by ApplicationPreferences.
 */
public class UserData {
    private String id;
    private String name;
    private String email;

    public UserData(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
