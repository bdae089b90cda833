// Stand-in for the Facebook SDK's share model (com.facebook.share.model; plain share stand-in): content shown by ShareDialog.
package com.facebook.share.model;

public abstract class ShareContent {

	private final ShareHashtag shareHashtag;

	protected ShareContent(Builder<?, ?> builder) {
		shareHashtag = builder.shareHashtag;
	}

	public abstract static class Builder<P extends ShareContent, E extends Builder<P, E>> {
		private ShareHashtag shareHashtag;

		@SuppressWarnings("unchecked")
		public E setShareHashtag(ShareHashtag shareHashtag) {
			this.shareHashtag = shareHashtag;
			return (E) this;
		}

		public abstract P build();
	}
}
