/* Stand-in for the Kakao SDK (not served by any registry here): a plain replacement so that the app runs. */
package com.kakao.usermgmt.response;

public class MeV2Response {
    private final long id;
    private final String nickname;
    private final String profileImagePath;
    private final KakaoAccount kakaoAccount;

    public MeV2Response(long id, String nickname, String profileImagePath, String email) {
        this.id = id;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
        this.kakaoAccount = new KakaoAccount(email);
    }

    public Long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public KakaoAccount getKakaoAccount() {
        return kakaoAccount;
    }

    /**
     * Holds only an email here, while the Kakao SDK's KakaoAccount also carries profile, age
     * range, birthday and gender.
     */
    public static class KakaoAccount {
        private final String email;

        KakaoAccount(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }
}
