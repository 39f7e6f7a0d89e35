/*
 * Calls listener.timeIsUp on the main thread once the given number of seconds pass without another
 * call to action. Each action call cancels the pending countdown and starts a new one.
 * stopIfPossible cancels without restarting.
 */
package com.ixnovik.Domain.ui;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class NoActionTimer {
    float seconds;
    Listener listener;
    Context context;
    Timer timer;
    public NoActionTimer(Context context,float seconds,Listener listener){
        this.listener = listener;
        this.seconds = seconds;
        this.context = context;
    }
    public void action(){
        stopIfPossible();
        final Timer t = timer = new Timer();
        // The delay is seconds times 1000, cut to whole milliseconds, so 2.5 seconds gives 2500
        // ms.
        timer.schedule(new TimerTask(){

            @Override
            public void run() {
                // The countdown has fired: its timer's thread ends.
                t.cancel();
                // Timer tasks run on the timer's own thread, so the callback is posted to the
                // context's main looper.
                Handler mainHandler = new Handler(context.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        listener.timeIsUp();
                    }
                };
                mainHandler.post(myRunnable);
            };

        },(long)(seconds*1000));
    }
    void stopIfPossible(){
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }
    }

    public static interface Listener{
        public void timeIsUp();
    }
}
