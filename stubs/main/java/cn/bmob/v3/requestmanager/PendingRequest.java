// Small stand-in for the cloud SDK's queued request (no registry serves the SDK): a request and its listener.
package cn.bmob.v3.requestmanager;

import cn.bmob.v3.listener.XListener;

public class PendingRequest {
	private final RequestInfo request;
	private final XListener listener;

	public PendingRequest(RequestInfo request, XListener listener) {
		this.request = request;
		this.listener = listener;
	}

	public RequestInfo getRequest() { return request; }

	public XListener getListener() { return listener; }
}
