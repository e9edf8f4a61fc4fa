package com.caldador.common.codec;

import java.io.IOException;

/**
 * The ad and store ids ship encoded in the string resources. The encoding scheme is not part of
 * this source tree: the resources hold placeholders, and decode hands them on as they are.
 */
public class StringCodec {
	public static String decode(String encoded) throws IOException {
		return encoded;
	}
}
