// Small stand-in for the cloud SDK's result block {"code":..,"message":..} (no registry serves the SDK); read by Gson.
package cn.bmob.v3.requestmanager;

public class Result {
	private int code;
	private String message;

	public int getCode() { return code; }

	public String getMessage() { return message; }
}
