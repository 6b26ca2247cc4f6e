/*
 * Stand-in for the phone's push registry, part of its application manager; MicroEmulator 2.0.4's
 * own one keeps nothing. Registrations (connection=MIDlet,filter) live in a properties file that
 * outlives the app, named by the system property push.registry (by default
 * .microemulator/push-registry.properties in the user's home). Loaded with
 * --impl org.microemu.microedition.io.FilePushRegistry.
 */
package org.microemu.microedition.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;

public class FilePushRegistry implements PushRegistryDelegate, Implementation, ImplementationInitialization {
	public void registerImplementation(Map parameters) {
		ImplFactory.register(PushRegistryDelegate.class, this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	private static File file() {
		return new File(System.getProperty("push.registry",
				System.getProperty("user.home") + "/.microemulator/push-registry.properties"));
	}

	private static Properties load() {
		Properties registrations = new Properties();
		try (InputStream in = new FileInputStream(file())) {
			registrations.load(in);
		} catch (IOException e) {
			// nothing registered yet
		}
		return registrations;
	}

	private static void save(Properties registrations) throws IOException {
		file().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file())) {
			registrations.store(out, "connection=MIDlet,filter");
		}
	}

	/**
	 * MIDP's PushRegistry throws ClassNotFoundException for a MIDlet class that is not in the
	 * suite, but this stub stores any MIDlet name. It only checks that a Connection class exists
	 * for the scheme.
	 */
	public synchronized void registerConnection(String connection, String midlet, String filter) throws IOException {
		String scheme = connection.substring(0, connection.indexOf(':'));
		try {
			Class.forName("org.microemu.cldc." + scheme + ".Connection");
		} catch (ClassNotFoundException e) {
			throw new ConnectionNotFoundException("no push for " + scheme);
		}
		Properties registrations = load();
		String entry = registrations.getProperty(connection);
		if (entry != null && !entry.startsWith(midlet + ","))
			throw new IOException(connection + " is registered to " + entry.split(",", 2)[0]);
		registrations.setProperty(connection, midlet + "," + filter);
		save(registrations);
	}

	public synchronized boolean unregisterConnection(String connection) {
		Properties registrations = load();
		try {
			if (registrations.remove(connection) == null)
				return false;
			save(registrations);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** All registered connections, or with available only those with input waiting. */
	public String[] listConnections(boolean available) {
		return load().stringPropertyNames().stream()
				.filter(c -> !available || c.startsWith("cbs:") && org.microemu.cldc.cbs.Connection.waiting().length > 0)
				.toArray(String[]::new);
	}

	private static String part(String connection, int index) {
		String entry = load().getProperty(connection);
		return entry == null ? null : entry.split(",", 2)[index];
	}

	public String getMIDlet(String connection) {
		return part(connection, 0);
	}

	public String getFilter(String connection) {
		return part(connection, 1);
	}

	public long registerAlarm(String midlet, long time) throws ConnectionNotFoundException {
		throw new ConnectionNotFoundException("alarms are not supported");
	}
}
