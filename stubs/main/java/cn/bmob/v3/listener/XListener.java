// Small stand-in for the cloud SDK's raw-answer listener (no registry serves the SDK).
package cn.bmob.v3.listener;

import android.os.Handler;
import android.os.Looper;
import cn.bmob.v3.http.request.ApiRequest;
import com.google.gson.JsonElement;

public abstract class XListener extends AbsBaseListener {
	public abstract void onSuccess(JsonElement data);

	public abstract void onFailure(int code, String msg);

	public void postOnFailure(final int code, final String msg) {
		if (ApiRequest.isMainThread()) {
			onFailure(code, msg);
		} else {
			new Handler(Looper.getMainLooper()).post(() -> onFailure(code, msg));
		}
	}
}
