/*
 * Stand-in for the Facebook SDK 3.x Graph user: only the name is read.
 */
package com.facebook.model;

public interface GraphUser {
	String getName();
}
