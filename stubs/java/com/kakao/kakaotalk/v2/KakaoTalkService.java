/* Stand-in for the Kakao SDK (not served by any registry here): a plain replacement so that the app runs. */
package com.kakao.kakaotalk.v2;

import com.kakao.auth.Session;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;

/** The KakaoTalk profile is the account's settings: kakao.nickname and kakao.profile. */
public class KakaoTalkService {
    private static final KakaoTalkService INSTANCE = new KakaoTalkService();

    public static KakaoTalkService getInstance() {
        return INSTANCE;
    }

    public void requestProfile(TalkResponseCallback<KakaoTalkProfile> callback) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(new ErrorResult("session closed"));
            return;
        }
        callback.onSuccess(new KakaoTalkProfile(
                System.getProperty("kakao.nickname", "user" + UserManagement.accountId()),
                System.getProperty("kakao.profile", "")));
    }
}
