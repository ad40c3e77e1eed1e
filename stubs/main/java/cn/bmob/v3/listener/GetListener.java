// Small stand-in for the cloud SDK's single-object listener (no registry serves the SDK).
package cn.bmob.v3.listener;

public abstract class GetListener<T> extends AbsBaseListener {
	public abstract void onSuccess(T result);

	public abstract void onFailure(int code, String msg);
}
