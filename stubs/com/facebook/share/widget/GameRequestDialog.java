// Stand-in for the Facebook SDK's GameRequestDialog (com.facebook.share.widget; plain stand-in, no real Facebook).
// The user's answer is what a test set through setUserAnswer: the request is sent with that id, to the content's
// recipients or, when it names none, to the friends the user picks; with no id set, the user cancels. The answer
// reaches the callback registered for game requests through its CallbackManager, on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

	static final int GAME_REQUEST_CODE = 0xfad0;
	private static String requestIdToAnswer;
	private static List<String> pickedFriends = new ArrayList<String>();

	public GameRequestDialog(Activity activity) {
	}

	/** The request id the user's request gets and the friends picked when the content names none; null id: cancel. */
	public static synchronized void setUserAnswer(String requestId, List<String> friends) {
		requestIdToAnswer = requestId;
		pickedFriends = friends != null ? friends : new ArrayList<String>();
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(GAME_REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public static synchronized void show(Activity activity, GameRequestContent content) {
		List<String> to = content.getRecipients() != null && !content.getRecipients().isEmpty()
				? content.getRecipients() : pickedFriends;
		CallbackManagerImpl.deliver(GAME_REQUEST_CODE, requestIdToAnswer != null ? Activity.RESULT_OK
				: Activity.RESULT_CANCELED, new Intent().putExtra("request", requestIdToAnswer)
				.putStringArrayListExtra("to", new ArrayList<String>(to)));
	}

	public static class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}
}
