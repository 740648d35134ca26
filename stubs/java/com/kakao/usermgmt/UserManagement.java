/* Stand-in for the Kakao SDK (not served by any registry here): a plain replacement so that the app runs. */
package com.kakao.usermgmt;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.List;
import java.util.Map;

/**
 * The signed-in account comes from the settings (system properties) kakao.id, kakao.nickname,
 * kakao.email and kakao.profile; a profile update is kept in the UserProfile cache.
 */
public class UserManagement {
    private static final UserManagement INSTANCE = new UserManagement();

    public static UserManagement getInstance() {
        return INSTANCE;
    }

    public static long accountId() {
        return Long.parseLong(System.getProperty("kakao.id", "1"));
    }

    public void me(List<String> propertyKeys, MeV2ResponseCallback callback) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(new ErrorResult("session closed"));
            return;
        }
        String nickname = UserProfile.getCachedProperty("nickname");
        String profile = UserProfile.getCachedProperty("profile_image");
        callback.onSuccess(new MeV2Response(accountId(),
                nickname != null ? nickname : System.getProperty("kakao.nickname", "user" + accountId()),
                profile != null ? profile : System.getProperty("kakao.profile", ""),
                System.getProperty("kakao.email")));
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        UserProfile.clearCache();
        callback.onCompleteLogout();
    }

    public void requestUpdateProfile(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(new ErrorResult("session closed"));
            return;
        }
        UserProfile profile = UserProfile.loadFromCache();
        profile.updateUserProfile(properties);
        profile.saveUserToCache();
        callback.onSuccess(accountId());
    }
}
