// Stand-in for the Facebook SDK's share model (com.facebook.share.model; plain share stand-in): photos and videos together.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class ShareMediaContent extends ShareContent {

	private final List<ShareMedia> media;

	private ShareMediaContent(Builder builder) {
		super(builder);
		media = new ArrayList<ShareMedia>(builder.media);
	}

	public static class Builder extends ShareContent.Builder<ShareMediaContent, Builder> {
		private final List<ShareMedia> media = new ArrayList<ShareMedia>();

		public Builder addMedium(ShareMedia medium) {
			if (medium != null) {
				media.add(medium);
			}
			return this;
		}

		@Override
		public ShareMediaContent build() {
			return new ShareMediaContent(this);
		}
	}
}
