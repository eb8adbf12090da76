/*
 * Carries an int status through the event bus; FEED_SETTINGS_CHANGED, value 0, is the one status
 * code defined here, and the field stays mutable.
 */
package com.torsatec.avgeek.io.bus;

/**
 * Event used for notification of feed settings changing.
 */
public class FeedEvent {
	
	public static final int FEED_SETTINGS_CHANGED = 0;
    
    int feedStatus;
	
    public FeedEvent(int feedStatus) {
        this.feedStatus = feedStatus;
    }
    
    public int getFeedStatus() {
    	return feedStatus;
    }
    
    public void setFeedStatus(int feedStatus) {
    	this.feedStatus = feedStatus;
    }
}
