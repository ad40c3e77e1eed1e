// Small stand-in for the cloud SDK's Gson wrapper (no registry serves the SDK).
package com.a.a;

import com.google.gson.Gson;
import java.lang.reflect.Type;

public class acknowledge {
	private final Gson gson;

	public acknowledge(Gson gson) { this.gson = gson; }

	public <T> T Code(String json, Type type) { return gson.fromJson(json, type); }

	public <T> T V(String json, Class<T> type) { return gson.fromJson(json, type); }

	public String B(Object src) { return gson.toJson(src); }
}
