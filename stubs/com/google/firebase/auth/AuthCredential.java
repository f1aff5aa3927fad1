// Stands in for Firebase Authentication's AuthCredential (the local account takes any).
package com.google.firebase.auth;

public class AuthCredential {

    AuthCredential() {
    }
}
