/*
 * Checks that launching with a broadcast already waiting saves it to today's store and destroys
 * the MIDlet without building the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PushLaunchTest {
	@Test
	public void launchedByAWaitingBroadcastSavesItAndQuitsWithoutMenu() throws Exception {
		Phone.register("start");
		Phone.broadcast("pushed");
		start m = Phone.launch();
		Phone.awaitDestroyed();
		assertEquals("pushed", Phone.today().elementAt(0));
		assertNull(m.mainList);
	}
}
