// Stand-in for the Facebook SDK's share model (com.facebook.share.model; plain share stand-in): a link.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {

	private final Uri contentUrl;
	private final String contentTitle;
	private final String contentDescription;

	private ShareLinkContent(Builder builder) {
		super(builder);
		contentUrl = builder.contentUrl;
		contentTitle = builder.contentTitle;
		contentDescription = builder.contentDescription;
	}

	public static class Builder extends ShareContent.Builder<ShareLinkContent, Builder> {
		private Uri contentUrl;
		private String contentTitle;
		private String contentDescription;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		@Override
		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
