package com.torsatec.avgeek;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests that run the app: the backend replacement runs, and what a test launched
 * through TestHelper is closed after it.
 */
public abstract class AppTest {

	@Before
	public void startBackend() {
		TestHelper.startBackend();
	}

	@After
	public void closeActivities() {
		TestHelper.closeAll();
	}
}
