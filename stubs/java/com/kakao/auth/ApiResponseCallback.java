/* Stand-in for the Kakao SDK (not served by any registry here): a plain replacement so that the app runs. */
package com.kakao.auth;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public abstract class ApiResponseCallback<T> extends ResponseCallback<T> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public void onNotSignedUp() {
    }

    @Override
    public void onFailure(ErrorResult errorResult) {
    }
}
