// Small stand-in for the cloud SDK's Gson builder (no registry serves the SDK).
package com.a.a;

import com.google.gson.Gson;

public class mine {
	public acknowledge H() { return new acknowledge(new Gson()); }
}
