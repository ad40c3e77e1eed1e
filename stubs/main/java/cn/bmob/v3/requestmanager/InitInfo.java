// Small stand-in for the cloud SDK's init config (no registry serves the SDK).
package cn.bmob.v3.requestmanager;

public class InitInfo {
	private final String api, file, push, io, other;
	private final long timestamp;
	private final boolean isUp;
	private final int upyunVersion;

	public InitInfo(String api, String file, String push, String io, String other, long timestamp, boolean isUp,
			int upyunVersion) {
		this.api = api;
		this.file = file;
		this.push = push;
		this.io = io;
		this.other = other;
		this.timestamp = timestamp;
		this.isUp = isUp;
		this.upyunVersion = upyunVersion;
	}

	public String getApi() { return api; }

	public String getFile() { return file; }

	public String getPush() { return push; }

	public String getIo() { return io; }

	public long getTimestamp() { return timestamp; }

	public boolean isUp() { return isUp; }

	public int getUpyunVersion() { return upyunVersion; }
}
