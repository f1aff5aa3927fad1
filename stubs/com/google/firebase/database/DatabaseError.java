// Stands in for Firebase Realtime Database's DatabaseError (the in-process tree refuses nothing, so none is made).
package com.google.firebase.database;

public abstract class DatabaseError {

    public abstract String getDetails();
}
