package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, the same whatever Context is passed. Keys: "First" (boolean),
 * "Acode" (album code of the default album).
 */
public class SharedConfig {

	private static final String NAME = "config";

	private SharedPreferences shared;

	public SharedConfig(Context context) {
		shared = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferences GetConfig() {
		return shared;
	}
}
