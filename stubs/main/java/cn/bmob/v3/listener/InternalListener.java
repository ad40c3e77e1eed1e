// Small stand-in for the cloud SDK's internal step listener (no registry serves the SDK).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class InternalListener extends AbsBaseListener {
	public abstract void done(Object object, BmobException e);

	public void internalDone(Object object, BmobException e) { done(object, e); }

	public void internalDone(BmobException e) { done(null, e); }
}
