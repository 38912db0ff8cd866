/*
 * Wraps the remote API behind a process-wide singleton. initialize must run once with a Context
 * before getInstance, which throws until then. Calls go through a Retrofit RemoteService that is
 * built lazily. feedback posts device details with the user's text and discards the reply.
 * saveGoal posts the device's Android ID with the goals and stores the returned profile id in the
 * Settings held by AppService.
 */
package com.dalbenex.screenfilter.apiservice.dao;

import android.content.Context;
import android.os.Build;
import android.provider.Settings.Secure;
import android.util.Log;

import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.PatientConditionsStatus;
import com.dalbenex.screenfilter.apiservice.Settings;

import java.util.List;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DataService {
	
	public interface Callback<T> {
		void success(T result);
		void failure();
	}

	/**
	 * Set by the first initialize call; later calls keep that first instance and its Context.
	 */
	private static DataService INSTANCE = null;	
	private static final String APP_KEY = "screenfilter";
	
	public static void initialize(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new DataService(context);
		}
	}
	
	public static DataService getInstance() {
		if (INSTANCE == null) {
			throw new IllegalStateException("service not initialized");
		}
		return INSTANCE;
	}
	
	private final String languageCode;
	private final Context context;
	private RemoteService remoteService = null;
	
	private DataService(Context context) {
		this.context = context;
		// The language is fixed at construction, so a later change of the default locale does not
		// alter this field.
		this.languageCode = getLanguageCode();
	}
	
	/**
	 * Any language other than Russian maps to English; for example, a locale with language "fr"
	 * yields "en".
	 */
	public static String getLanguageCode() {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		return RemoteService.LANG_RUSSIAN.equals(lang) ? 
				RemoteService.LANG_RUSSIAN : RemoteService.LANG_ENGLISH; 
	}
	
	/**
	 * The Retrofit adapter is built on first use and reused for every later call. The system
	 * property screenfilter.api.url points it at another server than API_URL.
	 */
	private RemoteService getRemoteService() {
		if (remoteService == null) {
			RestAdapter restAdapter = new RestAdapter.Builder()
		      .setEndpoint(System.getProperty("screenfilter.api.url", RemoteService.API_URL))
		      .build();
			remoteService = restAdapter.create(RemoteService.class);
		}
		return remoteService;
	}

	public void feedback(String feedback, String emailAdress, String versionName) {
		// The device field joins the model, device, brand and display build strings with single
		// spaces. Both callbacks are empty, so the caller never learns whether the post succeeded.
		getRemoteService().feedback(Build.MODEL + " " + Build.DEVICE + " " + Build.BRAND + " " + Build.DISPLAY, feedback, emailAdress, versionName, APP_KEY, new retrofit.Callback<Boolean>() {

			@Override
			public void success(Boolean t, Response response) {}

			@Override
			public void failure(RetrofitError retrofitError) {}
		});
	}
	
	public void saveGoal(List<String> list) {
		// The callback runs later, sets the profile id on the Settings object fetched here, and
		// saves that same object.
		final AppService appService = AppService.getInstance();
		final Settings settings = appService.getSettings();
		String androidID = Secure.getString(context.getContentResolver(),
                Secure.ANDROID_ID); 
		getRemoteService().saveGoals(androidID, list, APP_KEY, new retrofit.Callback<PatientConditionsStatus>() {

			@Override
			public void success(PatientConditionsStatus status, Response response) {
				settings.setProfileId(status.getProfileId());
				appService.save(settings);
			}

			@Override
			public void failure(RetrofitError error) {
				// A failed request is only logged, and the stored profile id stays as it was.
				Log.d("failure", error.toString());
			}
		});
		
	}

}
