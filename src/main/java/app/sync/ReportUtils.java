package app.sync;

import app.task.BackgroundTask;

public abstract class ReportUtils
{
    /**
     * Passes the class name with the message, then starts BackgroundTask.
     */
    public static void report(String paramString, Class<?> paramClass)
    {
        android.support.v4.media.session.f_2.g(paramClass.getName(), paramString);
        BackgroundTask.start();
    }
}
