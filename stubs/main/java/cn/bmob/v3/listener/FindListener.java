// Small stand-in for the cloud SDK's list-query listener (no registry serves the SDK).
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> extends AbsBaseListener {
	public abstract void onSuccess(List<T> results);

	public abstract void onError(int code, String msg);
}
