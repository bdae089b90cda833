// Stand-in for the Facebook SDK's share model (com.facebook.share.model; plain share stand-in): photos.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {

	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder builder) {
		super(builder);
		photos = new ArrayList<SharePhoto>(builder.photos);
	}

	public static class Builder extends ShareContent.Builder<SharePhotoContent, Builder> {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			if (photo != null) {
				photos.add(photo);
			}
			return this;
		}

		@Override
		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
