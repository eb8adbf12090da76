/*
 * Creates the single Guava EventBus when the class loads and hands that same instance to every
 * caller.
 */
package com.torsatec.avgeek.io.bus;

import com.google.common.eventbus.EventBus;

/**
 * The app's one event bus.
 */
public final class BusProvider {

	private static final EventBus BUS = new EventBus();

	private BusProvider() {
	}

	public static EventBus getInstance() {
		return BUS;
	}
}
