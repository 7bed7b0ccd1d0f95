// Stand-in for com.firebase.jobdispatcher.JobService (Firebase JobDispatcher), which no registry
// serves: a started Service whose onStartCommand runs onStartJob with the job's tag (the extra
// GooglePlayDriver puts in); when onStartJob returns false, or jobFinished is called, the
// service stops itself. onStopJob is called when the service is destroyed with the job running.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private JobParameters running;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String tag = intent == null ? null : intent.getStringExtra(EXTRA_TAG);
        JobParameters job = new JobParameters() {
            @Override
            public String getTag() {
                return tag;
            }
        };
        running = job;
        if (!onStartJob(job)) {
            running = null;
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        running = null;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (running != null) {
            JobParameters job = running;
            running = null;
            onStopJob(job);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
