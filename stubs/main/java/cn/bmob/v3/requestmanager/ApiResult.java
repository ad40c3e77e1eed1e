// Small stand-in for the cloud SDK's answer envelope {"result":{..},"data":..} (no registry serves the SDK); read by Gson.
package cn.bmob.v3.requestmanager;

import com.google.gson.JsonElement;

public class ApiResult {
	private Result result;
	private JsonElement data;

	public Result getResult() { return result; }

	public JsonElement getData() { return data; }
}
