/*
 * Records a trace exit under the class's name and message, then calls BackgroundTask.start().
 */
package app.sync;

import app.task.BackgroundTask;
import app.log.Trace;

public abstract class ReportUtils
{
    public static void report(String paramString, Class<?> paramClass)
    {
        Trace.exit(paramClass.getName(), paramString);
        BackgroundTask.start();
    }
}
