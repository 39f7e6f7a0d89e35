/*
 * Lets code hook into the creation and start of the next BaseActivity. A static listener set with
 * setListener gets onCreate and onStart. It is cleared after its first onStart, so later
 * activities are not reported.
 */
package com.ixnovik.Domain.ui;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity{

    private static Listener listener;
    public static interface Listener{
        void onStart(BaseActivity act);
        void onCreate(BaseActivity act);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(listener!=null){
            listener.onStart(this);
            listener = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(listener!=null)
            listener.onCreate(this);
    }

    public static void setListener(Listener listener) {
        BaseActivity.listener = listener;

    }
}
