/*
 * Checks that broadcasts received while the MIDlet runs land in today's store as a text plus a
 * "time - ? - count" entry. A repeated text raises the count instead of adding a pair.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class BroadcastTest {
	@Test
	public void broadcastsWhileRunningAreSavedAsPairsAndARepeatCounts() throws Exception {
		Phone.register("start");
		start m = Phone.launch();
		Phone.screen(m);
		Phone.broadcast("first");
		Phone.broadcast("second");
		Phone.broadcast("second");
		// Delivery runs on its own thread, so wait until the repeat has raised the second pair's
		// count to 2.
		Phone.await(() -> Phone.today().size() == 4 && ((String) Phone.today().lastElement()).endsWith(" - 2"));
		Vector saved = Phone.today();
		assertEquals("first", saved.elementAt(0));
		assertTrue(((String) saved.elementAt(1)).matches("\\d\\d:\\d\\d:\\d\\d - \\? - 1"));
		assertEquals("second", saved.elementAt(2));
		assertTrue(((String) saved.elementAt(3)).matches("\\d\\d:\\d\\d:\\d\\d - \\? - 2"));
	}
}
