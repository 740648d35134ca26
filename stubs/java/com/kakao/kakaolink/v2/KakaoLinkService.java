/* Stand-in for the Kakao SDK (not served by any registry here): a plain replacement so that the app runs. */
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.util.Log;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.callback.ResponseCallback;

/** Sends nothing out: keeps and logs the last feed sent, where a run can read it. */
public class KakaoLinkService {
    private static final KakaoLinkService INSTANCE = new KakaoLinkService();
    private FeedTemplate lastSent;

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    public synchronized FeedTemplate getLastSent() {
        return lastSent;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        synchronized (this) {
            lastSent = template;
        }
        Log.i("KakaoLinkService", "sent feed: " + template);
        callback.onSuccess(new KakaoLinkResponse());
    }
}
