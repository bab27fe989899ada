// Stand-in for Firebase instance id (com.google.firebase.iid.FirebaseInstanceId), not the real library.
// The id and the push token are made on the device from random bytes the first time they are asked for,
// and kept in the app's private preferences, so they stay the same until the app's data is cleared.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.standin";

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    public String getId() {
        return stored("id", 16);
    }

    public Task<InstanceIdResult> getInstanceId() {
        String id = getId();
        return Tasks.forResult(new InstanceIdResult(id, id + ":" + stored("token", 96)));
    }

    private synchronized String stored(String key, int randomBytes) {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        if (value == null) {
            byte[] bytes = new byte[randomBytes];
            new SecureRandom().nextBytes(bytes);
            value = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
