/*
 * Holds one process-wide ImsConnection, created on the first getInstance call under a lock on
 * INSTANCE. It is built from the application context when one exists, and later calls return the
 * same connection and ignore their argument.
 */
package app.manager;

import android.content.Context;

import app.messaging.ImsConnection;

public final class ManagerHolder {

	public static final ManagerHolder INSTANCE;

	static {
		ManagerHolder managerHolder = new ManagerHolder();
		managerHolder.manager = null;
		INSTANCE = managerHolder;
	}

	public ImsConnection manager;

	public static ImsConnection getInstance(Context applicationContext) {
		synchronized (INSTANCE) {
			if (INSTANCE.manager == null) {
				if (applicationContext.getApplicationContext() != null) {
					applicationContext = applicationContext.getApplicationContext();
				}
				INSTANCE.manager = new ImsConnection(applicationContext);
			}
			return INSTANCE.manager;
		}
	}

}
