/* Stand-in for the Kakao SDK (not served by any registry here): a plain replacement so that the app runs. */
package com.kakao.message.template;

public class ContentObject {
    private final String title;
    private final String imageUrl;
    private final LinkObject link;
    private final String description;

    private ContentObject(Builder builder) {
        title = builder.title;
        imageUrl = builder.imageUrl;
        link = builder.link;
        description = builder.description;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        Builder builder = new Builder();
        builder.title = title;
        builder.imageUrl = imageUrl;
        builder.link = link;
        return builder;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "title=" + title + ", description=" + description;
    }

    /**
     * This builder sets only the description; the Kakao SDK's ContentObject builder also sets
     * image width and height.
     */
    public static class Builder {
        private String title;
        private String imageUrl;
        private LinkObject link;
        private String description;

        public Builder setDescrption(String description) {
            this.description = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
