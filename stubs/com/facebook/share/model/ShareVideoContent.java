// Stand-in for the Facebook SDK's share model (com.facebook.share.model; plain share stand-in): a video.
package com.facebook.share.model;

public class ShareVideoContent extends ShareContent {

	private final ShareVideo video;

	private ShareVideoContent(Builder builder) {
		super(builder);
		video = builder.video;
	}

	public static class Builder extends ShareContent.Builder<ShareVideoContent, Builder> {
		private ShareVideo video;

		public Builder setVideo(ShareVideo video) {
			this.video = video;
			return this;
		}

		@Override
		public ShareVideoContent build() {
			return new ShareVideoContent(this);
		}
	}
}
