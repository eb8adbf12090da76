/*
 * Reads an HTTP response body line by line into one StringBuilder and logs the full text.
 */
package com.torsatec.avgeek.io.rest;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

/**
 * Utility to read data from HTTP response.
 */
public class HttpResponseUtil {

	private final static String LOG_TAG = HttpResponseUtil.class
			.getSimpleName();

	/**
	 * Line breaks are dropped, so a body "a\nb" comes back as "ab". Returns null if an IOException
	 * occurs before the first line is read, or the text gathered so far if it occurs later.
	 */
	public static StringBuilder readResponse(HttpResponse httpResponse) {
		StringBuilder responseStrBuilder = null;

		try {
			InputStream httpResponseStream = httpResponse.getEntity().getContent();
			InputStreamReader inputStreamReader = new InputStreamReader(
					httpResponseStream);
			BufferedReader br = new BufferedReader(inputStreamReader);
			String tempLine = br.readLine();
			responseStrBuilder = new StringBuilder();
			while (tempLine != null) {
				responseStrBuilder.append(tempLine);
				tempLine = br.readLine();
			}

			Log.i(LOG_TAG, responseStrBuilder.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseStrBuilder;
	}
}
