// SMS billing stand-in: the "sms" connection that MicroEmulator's Connector finds by this class name.
// It is a billing stand-in and answers unpaid: send fails, unless a test's own call sets it to succeed.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	private static boolean sendSucceeds;

	/** The last message sent: address and text. */
	public static String lastAddress, lastText;

	private String address;

	/** For tests only: makes send succeed (true) or fail as unpaid (false). */
	public static void setSendSucceeds(boolean succeeds) {
		sendSucceeds = succeeds;
	}

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		if (!sendSucceeds) {
			throw new IOException("sms not sent: unpaid");
		}
		lastAddress = address;
		lastText = ((Text) msg).text;
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
