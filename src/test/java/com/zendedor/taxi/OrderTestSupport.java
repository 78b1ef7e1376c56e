package com.zendedor.taxi;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zendedor.taxi.util.ContestBean;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowAlertDialog;

/** Pushes dispatch orders from the stand-in server, as the order tests receive them. */
public abstract class OrderTestSupport extends ServerTestSupport {
	/** From the server's answer to the last push. */
	protected String msgId, orderId, passengerPhone, passengerTel;

	/** Sends the server command ("order …" or "voice …") and returns the screen the app then started. */
	protected Intent push(String command) {
		String answer = server.command(command);
		assertFalse(answer, answer.startsWith("error"));
		// "<msgId> order <orderId> -> <phones> passenger <phone>/<tel>"
		String[] w = answer.split("[ /]");
		msgId = w[0];
		orderId = w[2];
		passengerPhone = w[6];
		passengerTel = w[7];
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** An order with a start point, to the given phones. */
	protected Intent pushOrder(String phones) {
		return push("order " + phones + " 30.27 120.15 预约 西湖到机场");
	}

	/** A voice order (no start point) carrying the bytes as its recording. */
	protected Intent pushVoice(byte[] recording) throws Exception {
		File file = File.createTempFile("voice", ".amr");
		file.deleteOnExit();
		Files.write(file.toPath(), recording);
		return push("voice " + PHONE + " " + file + " 留言 语音单");
	}

	/** Answers the latest dialog with its positive button. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ContestBean stored() {
		return app.getDbtaxi().getMessage(msgId);
	}
}
