package com.torsatec.avgeek.util;

/**
 * Remembers that the user was sent to sign in in order to post a report, so that the report
 * screen opens on return.
 */
public class AuthManager {

	private static boolean sAuthToPostReport;

	public static void authToPostReport(boolean authToPostReport) {
		sAuthToPostReport = authToPostReport;
	}

	public static boolean isAuthToPostReport() {
		return sAuthToPostReport;
	}
}
