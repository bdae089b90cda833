package com.galtenor.assetsonly.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J34: the ForwardActivity / AssistService trampolines start what their "param" names by "method". */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

	@Test
	public void forwardActivityStartsServiceAndAssistServiceStartsActivity() {
		Application app = RuntimeEnvironment.getApplication();
		Intent base = new Intent(app, BaseService.class).putExtra("from", 1);
		Robolectric.buildActivity(ForwardActivity.class,
				new Intent(app, ForwardActivity.class).putExtra("method", 2).putExtra("param", base)).setup();
		assertEquals(BaseService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Intent prompt = new Intent("com.galtenor.open.action.startPromptActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Robolectric.buildService(AssistService.class,
				new Intent(app, AssistService.class).putExtra("method", 1).putExtra("param", prompt)).create().startCommand(0, 1);
		assertEquals(prompt.getAction(), shadowOf(app).getNextStartedActivity().getAction());
	}
}
