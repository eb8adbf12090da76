/*
 * Holds the fully qualified name of the app's C2D_MESSAGE permission.
 */
package com.torsatec.avgeek;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.torsatec.avgeek.permission.C2D_MESSAGE";
	}
}
