/*
 * Holds one menu row's numeric code, title and subtitle in public fields, set by the constructor
 * but writable afterwards.
 */
package com.smarthome.smartlinc;

final class MenuEntry {
		public int code;
		public String title;
		public String subtitle;
		@SuppressWarnings("unused")
		private final HomeActivity activity;
		
		public MenuEntry(HomeActivity activity, int code, String title, String subtitle) {
			this.activity = activity;
			this.code = code;
			this.title = title;
			this.subtitle = subtitle;
		}
	}
