/*
 * Callback for the link-sharing SDK request.
 */
package com.bean.note

import android.util.Log

import com.kakao.kakaolink.v2.KakaoLinkResponse
import com.kakao.network.ErrorResult
import com.kakao.network.callback.ResponseCallback

class SendLinkCallback : ResponseCallback<KakaoLinkResponse>() {
    override fun onFailure(errorResult: ErrorResult) {
        // Failures are only logged under this tag.
        Log.e("kakao link error", errorResult.toString())
    }

    /**
     * A successful send needs no further action.
     */
    override fun onSuccess(result: KakaoLinkResponse?) {
    }
}
