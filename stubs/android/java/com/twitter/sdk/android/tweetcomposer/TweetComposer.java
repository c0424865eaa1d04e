// Stand-in for Twitter's TweetComposer: show() opens the web tweet-intent page with the text and
// URL filled in, as there is no Twitter app here. Written for this project.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public final class TweetComposer {
    private TweetComposer() {
    }

    public static final class Builder {
        private final Context context;
        private String text = "";
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        /** Starts ACTION_VIEW on https://twitter.com/intent/tweet?text=...&url=... */
        public void show() {
            String link = "https://twitter.com/intent/tweet?text=" + Uri.encode(text);
            if (url != null) {
                link += "&url=" + Uri.encode(url.toString());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
