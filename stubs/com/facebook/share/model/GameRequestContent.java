// Stand-in for the Facebook SDK's share model (com.facebook.share.model; plain share stand-in): a game request to friends.
package com.facebook.share.model;

import java.util.List;

public class GameRequestContent {

	public enum Filters {
		APP_USERS, APP_NON_USERS
	}

	private final String title;
	private final String message;
	private final List<String> recipients;
	private final Filters filters;

	private GameRequestContent(Builder builder) {
		title = builder.title;
		message = builder.message;
		recipients = builder.recipients;
		filters = builder.filters;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public static class Builder {
		private String title;
		private String message;
		private List<String> recipients;
		private Filters filters;

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			this.recipients = recipients;
			return this;
		}

		public Builder setFilters(Filters filters) {
			this.filters = filters;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
