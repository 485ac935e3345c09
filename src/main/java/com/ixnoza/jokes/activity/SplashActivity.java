/*
 * Subscribes the device to the "global" messaging topic, then opens HomeActivity at once and
 * finishes, so going back never returns to the splash.
 */
package com.ixnoza.jokes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnoza.jokes.utils.AndroidHelper;

public class SplashActivity extends AppCompatActivity {

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        try {
            // A subscription failure only shows a toast; startup still goes on to the home screen.
            FirebaseMessaging.getInstance().subscribeToTopic("global");
        } catch (Exception e) {
            e.printStackTrace();
            AndroidHelper.openToast(context, "fcm reg error");

        }
        openHome();
    }


    private void openHome() {
        try {
            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            AndroidHelper.openToast(context, e.getMessage());
        }
    }
}
