/*
 * Holds one profile id string and exposes it only through a getter.
 */
package com.dalbenex.screenfilter.apiservice;

/**
 * The answer of POST /api/user: the profile id the server keeps the goals under.
 */
public class PatientConditionsStatus {

	private String profileId;

	public String getProfileId() {
		return profileId;
	}
}
