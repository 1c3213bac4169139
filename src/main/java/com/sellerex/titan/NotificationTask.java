/*
 * Runs TimeAlarm.handleLocalNotification with the stored context, intent and notification class on
 * an AsyncTask background thread, which keeps that work off the calling thread. The task produces
 * no result.
 */
package com.sellerex.titan;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class NotificationTask extends AsyncTask
{
    public Context context;
    public Intent intent;
    public Class notificationClass;

    public NotificationTask(Context context, Intent intent, Class<?> notificationClass)
    {
        this.context = context;
        this.intent = intent;
        this.notificationClass = notificationClass;
    }

    @Override
    public Object doInBackground(Object[] objectArray)
    {
        TimeAlarm.handleLocalNotification(context, intent, notificationClass);
        return null; // nothing is passed on to onPostExecute()
    }
}
