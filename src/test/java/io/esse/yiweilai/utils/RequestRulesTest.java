/*
 * Exercises the request rules under Robolectric. A login body is built while no session exists,
 * and its signature is stripped and recomputed from the remaining text. The shared Family is then
 * put in a logged-in state to see the sid appear. Separately, three replies are fed to
 * ErrorCode.judge, and the messages its handler receives are checked in order.
 */
package io.esse.yiweilai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.Family;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The rules every request rests on: the signed body DataSplice builds, and ErrorCode's mapping. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

	@Test
	public void theBodyIsSignedAndCarriesTheSidOnlyWhileLoggedIn() throws Exception {
		JSONObject body = DataSplice.loginSplice("13800000001", "123456");
		assertEquals("session_create", body.getString("action"));
		// The params object is compared as exact text, so key order counts as well as the values.
		assertEquals("{\"passwd\":\"123456\",\"phone\":\"13800000001\"}", body.getJSONObject("params").toString());
		assertFalse(body.has("sid"));
		String signature = (String) body.remove("signature");
		// the signature covers the text before it was added
		assertEquals(Utils.hashMac(body.toString()), signature);

		// Family is a shared singleton, so the login is undone in finally to keep later tests from
		// seeing it.
		Family.getInstance().setLogin(true);
		Family.getInstance().setSid("abc");
		try {
			assertEquals("abc", DataSplice.getFamilyDetailSplice().getString("sid"));
		} finally {
			Family.getInstance().setLogin(false);
			Family.getInstance().setSid(null);
		}
	}

	@Test
	public void errorCodeTurnsRepliesIntoMessages() throws Exception {
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the message once handleMessage
				// returns.
				got.add(Message.obtain(msg));
			}
		};
		ErrorCode.judge(handler, null);
		ErrorCode.judge(handler, new JSONObject("{\"retcode\":1005,\"retbody\":\"会话无效\"}"));
		ErrorCode.judge(handler, new JSONObject("{\"retcode\":1213,\"retbody\":\"万币不足\"}"));
		// Runs whatever judge queued on the main looper, in the order sent, so the three replies
		// land in got as indexes 0, 1 and 2.
		ShadowLooper.idleMainLooper();
		assertEquals(-1, got.get(0).what);
		assertEquals("网络连接失败", got.get(0).obj);
		assertEquals(1005, got.get(1).what);
		assertNull(got.get(1).obj);
		assertEquals(-1, got.get(2).what);
		assertEquals("万币不足", got.get(2).obj);
	}
}
