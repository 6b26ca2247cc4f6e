/*
 * Stand-in for the phone's cell broadcast network; MicroEmulator has no "cbs" protocol, and its
 * Connector opens "cbs://..." through this class. A broadcast is a UTF-8 text file, one broadcast
 * a file, in the inbox folder that the system property cbs.inbox names (by default
 * .microemulator/cbs-inbox in the user's home). Receiving a broadcast removes its file.
 */
package org.microemu.cldc.cbs;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
	static final long POLL_MILLIS = 200;

	private String address;
	private volatile MessageListener listener;
	private Thread delivery;
	private volatile boolean closed;
	private int notified; // broadcasts the listener was told of and has not received yet

	public static File inbox() {
		File inbox = new File(System.getProperty("cbs.inbox",
				System.getProperty("user.home") + "/.microemulator/cbs-inbox"));
		inbox.mkdirs();
		return inbox;
	}

	/** The broadcasts waiting in the inbox, oldest first. */
	public static File[] waiting() {
		File[] files = inbox().listFiles(File::isFile);
		Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
		return files;
	}

	public javax.microedition.io.Connection open(String name) {
		address = name;
		return this;
	}

	public synchronized Message receive() throws IOException {
		File[] files;
		while ((files = waiting()).length == 0) {
			if (closed)
				throw new InterruptedIOException("connection closed");
			try {
				wait(POLL_MILLIS);
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
		String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		Date time = new Date(files[0].lastModified());
		files[0].delete();
		if (notified > 0)
			notified--;
		return new Broadcast(address, text, time);
	}

	private synchronized boolean notifyNext() {
		if (closed || notified >= waiting().length)
			return false;
		notified++;
		return true;
	}

	/** Tells the listener of each waiting broadcast on a thread of its own, never before this call returns. */
	public synchronized void setMessageListener(MessageListener l) throws IOException {
		if (closed)
			throw new IOException("connection closed");
		listener = l;
		if (delivery != null || l == null)
			return;
		delivery = new Thread("cbs listener") {
			public void run() {
				while (!closed) {
					try {
						Thread.sleep(POLL_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
					MessageListener current;
					while ((current = listener) != null && notifyNext())
						current.notifyIncomingMessage(Connection.this);
				}
			}
		};
		delivery.setDaemon(true);
		delivery.start();
	}

	public void close() {
		closed = true;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String to) {
		return new Broadcast(to, null, new Date());
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public void send(Message message) throws IOException {
		throw new IOException("cell broadcasts are receive only");
	}

	static final class Broadcast implements TextMessage {
		private String address, text;
		private final Date time;

		Broadcast(String address, String text, Date time) {
			this.address = address;
			this.text = text;
			this.time = time;
		}

		public String getAddress() { return address; }
		public void setAddress(String address) { this.address = address; }
		public Date getTimestamp() { return time; }
		public String getPayloadText() { return text; }
		public void setPayloadText(String text) { this.text = text; }
	}
}
