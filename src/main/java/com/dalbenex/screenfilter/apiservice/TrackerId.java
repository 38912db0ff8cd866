/*
 * Maps each tracker key to the property string handed to GoogleAnalytics.newTracker.
 */
package com.dalbenex.screenfilter.apiservice;

public enum TrackerId {

	APP("UA-XXXXXXXX-X");
	
	private final String property;
	
	private TrackerId(final String property) {
		this.property = property;
	}
	
	public String getProperty() {
		return property;
	}
	
}
