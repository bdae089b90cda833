// Stand-in for the Facebook SDK's share model (com.facebook.share.model; plain share stand-in): a local video.
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo extends ShareMedia {

	private final Uri localUrl;

	private ShareVideo(Builder builder) {
		localUrl = builder.localUrl;
	}

	public static class Builder {
		private Uri localUrl;

		public Builder setLocalUrl(Uri localUrl) {
			this.localUrl = localUrl;
			return this;
		}

		public ShareVideo build() {
			return new ShareVideo(this);
		}
	}
}
