package com.cyritro.meetingplanner.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * Values are URL-encoded, so '&' and '=' inside them survive a round trip.
 */
public class QueryParams {

	/**
	 * Returns a query string from key-value pairs contained in a LinkedHashMap
	 *
	 * @param params A LinkedHashMap containing the query parameters.
	 * @return A query string formed from the input parameters
	 */
	public static String toQueryString(final LinkedHashMap<Integer, String> params) {
		final StringBuilder builder = new StringBuilder();
		// Insertion order is kept; {1:"a b", 2:"x"} gives "1=a+b&2=x", an empty map gives "".
		for (final Integer key : params.keySet()) {
			if (builder.length() > 0) builder.append("&");
			final String value = params.get(key);
			try {
				final String encKey = key != null ? URLEncoder.encode(String.valueOf(key), "UTF-8") : "";
				final String encValue = value != null ? URLEncoder.encode(value, "UTF-8") : "";
				builder.append(encKey).append("=").append(encValue);
			} catch (final UnsupportedEncodingException ex) {
				throw new RuntimeException("This method requires UTF-8 encoding support", ex);
			}
		}
		return builder.toString();
	}

	/**
	 * Returns a LinkedHashMap of key-value pairs based on a query string.
	 *
	 * @param queryString The input query string
	 * @return A LinkedHashMap containing the parsed key-value pairs
	 */
	public static LinkedHashMap<Integer, String> parseQueryString(final String queryString) {
		LinkedHashMap<Integer, String> params = new LinkedHashMap<>();
		// An empty string or a non-numeric key throws NumberFormatException.
		for (String param : queryString.split("&")) {
			final String[] p = param.split("=");
			try {
				final Integer key = Integer.valueOf(URLDecoder.decode(p[0], "UTF-8"));
				// A pair without '=' maps to an empty value.
				final String value = p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "";
				// Duplicate keys: the last value wins but keeps the first key's position.
				params.put(key, value);
			} catch (final UnsupportedEncodingException ex) {
				throw new RuntimeException("This method requires UTF-8 encoding support", ex);
			}
		}
		return params;
	}

}
