package com.caldador.common.stamps.js;

import java.util.List;

/**
 * One entry of res/raw/stamps: a named collection of stickers, one list of urls per colour.
 */
public class JsStampData {
	public String name;
	public List<JsStampCollection> collections;

	public static class JsStampCollection {
		public StampType color;
		public String folder;
		public List<String> stamps;
	}

	public enum StampType {
		LIGHT_GREEN, BLUE, YELLOW, GRAYS, ORANGE, BROWN, BLACK, GREEN, RED, WHITE_BLUE, WHITE_YELLOW
	}
}
