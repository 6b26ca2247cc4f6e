/*
 * Checks in name order, on a single launch, that the first screen is the four-entry main menu with
 * an icon loaded, and that its Exit entry destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	static start m;

	@Test
	public void a_startShowsTheMainMenu() {
		m = Phone.launch();
		assertEquals(Arrays.asList("Data", "Settings", "About", "Exit"), Phone.entries((List) Phone.screen(m)));
		assertNotNull(m.icons[0]);
	}

	@Test
	public void b_exitEntryDestroysTheMidlet() {
		List menu = (List) Phone.screen(m);
		// Entry 3 is Exit.
		menu.setSelectedIndex(3, true);
		m.commandAction(List.SELECT_COMMAND, menu);
		Phone.awaitDestroyed();
	}
}
