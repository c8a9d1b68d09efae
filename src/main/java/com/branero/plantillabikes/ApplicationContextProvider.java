package com.branero.plantillabikes;

import android.app.Application;
import android.content.Context;

import com.branero.plantillabikes.util.AddManager;
import com.branero.plantillabikes.util.UsageStatisticsManager;

/**
 * Gives the application context to the classes that have none of their own, and starts the
 * statistics and the ads once per process.
 */
public class ApplicationContextProvider extends Application {

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		UsageStatisticsManager.init(sContext);
		AddManager.init(sContext);
	}

	public static Context getContext() {
		return sContext;
	}
}
