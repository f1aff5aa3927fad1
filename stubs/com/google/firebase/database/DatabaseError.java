// Stands in for Firebase Realtime Database's DatabaseError (the in-process tree refuses nothing, so none is made yet).
package com.google.firebase.database;

public class DatabaseError {

    private final String details;

    DatabaseError(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
