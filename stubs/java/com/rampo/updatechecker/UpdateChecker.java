// Stand-in for the app-store update checker library: finds no update.
package com.rampo.updatechecker;

import android.app.Activity;

public class UpdateChecker {

    public UpdateChecker(Activity activity) {
    }

    public void start() {
    }
}
