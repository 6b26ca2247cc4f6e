/*
 * Test helper that runs the MIDlet in MicroEmulator's headless mode with a temporary home folder.
 * It feeds the MIDlet broadcasts through the stub inbox, reads and seeds its record stores, and
 * drives its screens by calling commandAction directly. The MIDlet and the broadcast thread run
 * apart from the test, so every helper that expects a change polls through await, which fails the
 * test after ten seconds.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.cldc.cbs.Connection;
import org.microemu.microedition.io.FilePushRegistry;

/** The real MIDlet in MicroEmulator's headless mode, once a test class, with a home folder of its own. */
final class Phone {
	static final File HOME;
	static int broadcasts;

	static {
		// These properties are set when the class first loads, before launch starts the emulator,
		// so the registry, the inbox and the file system all live in the fresh temporary home.
		try {
			HOME = Files.createTempDirectory("phone").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("user.home", HOME.getPath());
		System.setProperty("java.awt.headless", "true");
		System.setProperty("fileconn.dir.photos", "file:///e/");
	}

	/** Starts the MIDlet as the README's run command does. */
	static start launch() {
		Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem",
				"--impl", "org.microemu.microedition.io.FilePushRegistry", "--appclassloader", "system", "start"});
		await(() -> MIDletBridge.getCurrentMIDlet() instanceof start);
		return (start) MIDletBridge.getCurrentMIDlet();
	}

	/** Registers cbs://:50 for the MIDlet class, as an earlier run would have. */
	static void register(String midlet) throws Exception {
		new FilePushRegistry().registerConnection("cbs://:50", midlet, "*");
	}

	/** Drops a broadcast into the inbox. */
	static void broadcast(String text) throws IOException {
		File draft = new File(HOME, "draft");
		Files.write(draft.toPath(), text.getBytes("UTF-8"));
		// Writing to a draft and moving it atomically keeps the listener from reading a
		// half-written file. The three-digit counter gives distinct names that sort in send order.
		Files.move(draft.toPath(), new File(Connection.inbox(), String.format("%03d", ++broadcasts)).toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	static Vector today() {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which matches store names such as 1_0_2001 for 1 January.
		return RecordStorage.loadStrings(c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.MONTH) + "_" + c.get(Calendar.YEAR));
	}

	static void store(String name, String... strings) {
		Vector v = new Vector();
		for (String s : strings)
			v.addElement(s);
		RecordStorage.saveStrings(name, v);
	}

	static Displayable screen(start m) {
		await(() -> m.display.getCurrent() != null);
		return m.display.getCurrent();
	}

	/** Marks the entry on the current list and presses select, as a user does; gives the next screen. */
	static Displayable choose(start m, String entry) {
		List list = (List) screen(m);
		list.setSelectedIndex(entries(list).indexOf(entry), true);
		return press(m, List.SELECT_COMMAND);
	}

	static Displayable press(start m, Command command) {
		Displayable before = screen(m);
		m.commandAction(command, before);
		// A command that leaves the current screen in place makes this wait time out.
		await(() -> m.display.getCurrent() != before);
		return m.display.getCurrent();
	}

	static ArrayList<String> entries(List list) {
		ArrayList<String> entries = new ArrayList<>();
		for (int i = 0; i < list.size(); i++)
			entries.add(list.getString(i));
		return entries;
	}

	static void awaitDestroyed() {
		// After the MIDlet is destroyed, the emulator's Launcher becomes the current MIDlet.
		await(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
