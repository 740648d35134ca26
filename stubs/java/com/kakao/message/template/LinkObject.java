/* Stand-in for the Kakao SDK (not served by any registry here): a plain replacement so that the app runs. */
package com.kakao.message.template;

public class LinkObject {
    private final String androidExecutionParams;

    private LinkObject(String androidExecutionParams) {
        this.androidExecutionParams = androidExecutionParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAndroidExecutionParams() {
        return androidExecutionParams;
    }

    public static class Builder {
        private String androidExecutionParams;

        public Builder setAndroidExecutionParams(String params) {
            androidExecutionParams = params;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(androidExecutionParams);
        }
    }
}
