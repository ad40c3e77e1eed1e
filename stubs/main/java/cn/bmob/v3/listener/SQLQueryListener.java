// Small stand-in for the cloud SDK's SQL-query listener (no registry serves the SDK).
package cn.bmob.v3.listener;

import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;

public abstract class SQLQueryListener<T> extends AbsBaseListener {
	public abstract void done(BmobQueryResult<T> result, BmobException e);
}
