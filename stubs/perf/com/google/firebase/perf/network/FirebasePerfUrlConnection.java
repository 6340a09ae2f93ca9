// Stands in for the Firebase Performance Monitoring library (com.google.firebase:firebase-perf),
// of which no version is served here: instrument hands the connection back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
