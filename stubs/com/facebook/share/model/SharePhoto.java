// Stand-in for the Facebook SDK's share model (com.facebook.share.model; plain share stand-in): a photo by URL or bitmap.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class SharePhoto extends ShareMedia {

	private final Uri imageUrl;
	private final Bitmap bitmap;

	private SharePhoto(Builder builder) {
		imageUrl = builder.imageUrl;
		bitmap = builder.bitmap;
	}

	public static class Builder {
		private Uri imageUrl;
		private Bitmap bitmap;

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
