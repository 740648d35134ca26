/* Stand-in for the Kakao SDK (not served by any registry here): a plain replacement so that the app runs. */
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedTemplate {
    private final ContentObject content;
    private final List<ButtonObject> buttons;

    private FeedTemplate(ContentObject content, List<ButtonObject> buttons) {
        this.content = content;
        this.buttons = Collections.unmodifiableList(buttons);
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    public ContentObject getContent() {
        return content;
    }

    public List<ButtonObject> getButtons() {
        return buttons;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(content.toString());
        for (ButtonObject button : buttons) {
            text.append(", button=").append(button.getTitle())
                    .append(" (").append(button.getLink().getAndroidExecutionParams()).append(")");
        }
        return text.toString();
    }

    /**
     * This builder takes only buttons, while the Kakao SDK's FeedTemplate builder can also set a
     * SocialObject.
     */
    public static class Builder {
        private final ContentObject content;
        private final List<ButtonObject> buttons = new ArrayList<>();

        Builder(ContentObject content) {
            this.content = content;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(content, new ArrayList<>(buttons));
        }
    }
}
