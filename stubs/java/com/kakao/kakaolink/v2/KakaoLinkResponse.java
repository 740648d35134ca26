/* Stand-in for the Kakao SDK (not served by any registry here): a plain replacement so that the app runs. */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
