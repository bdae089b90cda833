// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget; plain share stand-in, no real Facebook).
// The user's answer is what a test set through setPostIdToAnswer: the post is made with that id; with none set,
// the user cancels. The answer reaches the registered callback through its CallbackManager, on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

	static final int SHARE_REQUEST_CODE = 0xfacf;
	private static String postIdToAnswer;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	/** The id of the post the user makes on the stand-in's share screen; null: the user cancels. */
	public static synchronized void setPostIdToAnswer(String postId) {
		postIdToAnswer = postId;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void show(ShareContent content) {
		synchronized (ShareDialog.class) {
			CallbackManagerImpl.deliver(SHARE_REQUEST_CODE, postIdToAnswer != null ? Activity.RESULT_OK
					: Activity.RESULT_CANCELED, new Intent().putExtra("postId", postIdToAnswer));
		}
	}
}
