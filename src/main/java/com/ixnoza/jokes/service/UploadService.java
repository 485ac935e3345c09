/*
 * Works through the task queue each time the service runs, then reschedules itself. With a
 * connection, it reads the current task ids and loads each entry. It builds the task through
 * TaskFactory and runs it, and deletes the entry only when doTask returns true. Failed and unknown
 * tasks stay queued for a later pass. The finally block arms a 30-second wake-up alarm even after
 * an error, so once started the service keeps coming back.
 */
package com.ixnoza.jokes.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.db.ApplicationDBHelper;
import com.ixnoza.jokes.model.TaskEntry;

import java.util.ArrayList;
import java.util.Calendar;

public class UploadService extends IntentService {
    private static final int SECONDS = 30;
    private ApplicationDBHelper dbHelper;

    private ArrayList<String> taskIdList;

    public UploadService() {
        super("UploadService");
        dbHelper = new ApplicationDBHelper(this, "");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            if (isNetworkAvailable()) {
               // Ids are read once up front, and each entry is then reloaded by id; a null result
               // means the row is gone and it is skipped.
               taskIdList= ApplicationDB.get().getTaskIds();
                for (int i = 0; i < taskIdList.size(); i++) {
                    TaskEntry taskEntry = ApplicationDB.get().getTaskToUpload(taskIdList.get(i));
                    if (taskEntry != null) {
                        Task uploadTask = TaskFactory.getTask(taskEntry);
                        // An unrecognised type gives null and is skipped, not removed, so it stays
                        // in the queue.
                        if (uploadTask != null) {
                            if (uploadTask.doTask(UploadService.this)) {
                                uploadTask.complete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logged; the alarm below retries later
            e.printStackTrace();
        } finally {
            setUploadServiceAlarm(SECONDS);
        }
    }

    private void setUploadServiceAlarm(long secs) {
        // secs is a long, so 1000 * secs is computed in long; for 30 the target is the current
        // time plus 30000 ms.
        long targetTime = Calendar.getInstance().getTimeInMillis() + 1000 * secs;
        Intent intent = new Intent(getApplicationContext(), UploadService.class);
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // AlarmManager.set first cancels any earlier alarm for the same intent, so at most one
        // wake-up is pending. RTC_WAKEUP uses wall-clock time and wakes the device; from API 19
        // the delivery may be inexact.
        alarm.set(AlarmManager.RTC_WAKEUP, targetTime, pintent);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Being connected is required, not only that a network exists, so a network that is still
        // connecting counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
