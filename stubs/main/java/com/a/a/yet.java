// Small stand-in for the cloud SDK's JSON parser (no registry serves the SDK): Gson's JsonParser.
package com.a.a;

import com.google.gson.JsonParser;
import java.io.Reader;

public class yet {
	public i Code(Reader reader) { return new i(JsonParser.parseReader(reader)); }
}
