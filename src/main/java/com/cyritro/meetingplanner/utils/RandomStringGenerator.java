/*
 * Generates random strings of a fixed length from 36 characters, digits then lowercase letters,
 * refilling one buffer on each call.
 */
package com.cyritro.meetingplanner.utils;

import java.util.Random;

public class RandomStringGenerator {

	/**
	 * Digits 0-9 followed by lowercase letters a-z.
	 */
	private static final char[] ALPHABET;

	static {
		ALPHABET = new char[36];

		for (int i = 0; i < 10; ++i) {
			ALPHABET[i] = (char) ('0' + i);
		}

		for (int i = 10; i < 36; ++i) {
			// 'a' + i - 10 maps index 10 to 'a' and index 35 to 'z'.
			ALPHABET[i] = (char) ('a' + i - 10);
		}
	}

	private final Random random = new Random();

	private final char[] buffer;

	public RandomStringGenerator(final int length) {
		if (length < 1) {
			throw new IllegalArgumentException("length < 1: " + length);
		}
		buffer = new char[length];
	}

	public String nextString() {
		for (int i = 0; i < buffer.length; ++i) {
			buffer[i] = ALPHABET[random.nextInt(ALPHABET.length)];
		}
		// new String copies the buffer, so returned strings do not change on later calls.
		return new String(buffer);
	}
}
