package com.torsatec.avgeek.io.rest;

/**
 * Interface callback for manual HTTP error handling.
 */
public interface HttpErrorListener {
	
	/**
	 * Receives the exception message and a short cause such as "No Internet" or "Server error".
	 */
	public abstract void onHttpErrorReceived(String reason, String description);
}
