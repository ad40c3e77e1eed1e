// Small stand-in for the cloud SDK's JSON element (no registry serves the SDK): wraps a Gson JsonElement.
package com.a.a;

import com.google.gson.JsonElement;

public class i {
	private final JsonElement e;

	public i(JsonElement e) { this.e = e; }

	public i Q() { return new i(e.getAsJsonObject()); }

	public i s(String key) { return new i(e.getAsJsonObject().get(key)); }

	public i t(String key) { return new i(e.getAsJsonObject().getAsJsonArray(key)); }

	public boolean has(String key) { return e.getAsJsonObject().has(key); }

	public String getAsString() { return e.getAsString(); }

	public int O() { return e.getAsInt(); }

	@Override
	public String toString() { return e.toString(); }
}
