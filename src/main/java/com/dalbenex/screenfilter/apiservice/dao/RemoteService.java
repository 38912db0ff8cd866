/*
 * Declares the API endpoints as form-encoded POSTs whose results arrive asynchronously in a
 * Retrofit callback. It also holds the base URLs and the two language codes that DataService
 * chooses between.
 */
package com.dalbenex.screenfilter.apiservice.dao;

import com.dalbenex.screenfilter.apiservice.PatientConditionsStatus;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RemoteService {
	
	public static final String API_URL = "https://www.vendor.example/";
	public static final String LOCAL_URL = "http://192.168.60.82:3001/";
	
	public static final String LANG_ENGLISH = "en";
	public static final String LANG_RUSSIAN = "ru";
	
	@FormUrlEncoded
	@POST("/feedback")
	void feedback(
    		@Field("device") String device, 
    		@Field("feedback") String feedback,
    		@Field("email") String email,
    		@Field("version") String version, 
    		@Field("appKey") String appKey, 
    		Callback<Boolean> callback);

	/**
	 * Retrofit sends the goals list as a repeated goals field, one for each entry.
	 */
	@FormUrlEncoded
	@POST("/api/user")
	void saveGoals(
    		@Field("deviceId") String deviceId, 
    		@Field("goals") List<String> goals, 
    		@Field("appKey") String appKey, 
    		Callback<PatientConditionsStatus> callback);
	
}
