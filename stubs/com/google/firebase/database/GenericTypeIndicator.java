// Stands in for Firebase Realtime Database's GenericTypeIndicator: an anonymous subclass names the type to read.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
