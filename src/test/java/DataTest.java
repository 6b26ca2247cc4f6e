/*
 * Exercises the Data submenu against record stores seeded directly: viewing a day, exporting
 * marked days to HTML, the marking commands and deleting. One launch is shared by all tests, and
 * each one reaches its list through open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataTest {
	static start m;

	@BeforeClass
	public static void launch() {
		// Launched once for all tests; the Settings visit puts the settings store in place before
		// any day list is counted.
		m = Phone.launch();
		Phone.choose(m, "Settings");
		Phone.press(m, m.backCommand); // saves the settings' store "reg_data"
	}

	/**
	 * Returns the list that the Data entry leads to. Waiting for mainList after showMenu(0) keeps
	 * choose from reading the screen an earlier test left current.
	 */
	static List open(String entry) {
		m.showMenu(0);
		Phone.await(() -> m.display.getCurrent() == m.mainList);
		Phone.choose(m, "Data");
		return (List) Phone.choose(m, entry);
	}

	static String text(Form form, int index) {
		return ((StringItem) form.get(index)).getText();
	}

	@Test
	public void viewListsEveryDayAndShowsItsPairsNewestFirst() {
		// Store names are day_month_year with a zero-based month, so 1_0_2001 is listed as
		// 1-1-2001.
		Phone.store("1_0_2001", "one", "08:00:00 - ? - 1");
		Phone.store("3_2_2001", "older", "08:00:00 - ? - 1", "newer", "09:00:00 - ? - 2");
		Phone.store("31_11_2001", "last", "23:00:00 - ? - 1");
		List days = open("View");
		assertTrue(Phone.entries(days).containsAll(Arrays.asList("1-1-2001", "3-3-2001", "31-12-2001")));
		assertEquals(Arrays.asList(RecordStorage.listStores()).size() - 1, days.size()); // all but "reg_data"
		Form day = (Form) Phone.choose(m, "3-3-2001");
		// The pairs come back newest first: each time string is an item label, and its text
		// follows in the next item with a leading space.
		assertEquals("09:00:00 - ? - 2", day.get(1).getLabel());
		assertEquals(" newer", text(day, 2));
		assertEquals("08:00:00 - ? - 1", day.get(3).getLabel());
		assertEquals(" older", text(day, 4));
	}

	@Test
	public void exportWritesMarkedDaysEscapedUnderAFreeName() throws Exception {
		Phone.store("4_3_2002", "a<b & \"c\" > d \u20ac", "10:00:00 - ? - 1");
		Phone.store("5_4_2002", "not marked", "11:00:00 - ? - 1");
		List days = open("Export");
		days.setSelectedIndex(Phone.entries(days).indexOf("4-4-2002"), true);
		assertEquals(m.strings[21], text((Form) Phone.press(m, m.okCommand), 0));
		File file = new File(Phone.HOME, ".microemulator/filesystem/e/miesta.htm").getCanonicalFile();
		for (File fd : new File("/proc/self/fd").listFiles()) // written and closed
			assertFalse(fd.getCanonicalFile().equals(file));
		String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(html.startsWith("<!DOCTYPE html"));
		assertTrue(html.contains("\n4-4-2002\n"));
		// The text is escaped for HTML, with the euro sign written as the numeric entity &#8364;.
		assertTrue(html.contains("a&lt;b &amp; &quot;c&quot; &gt; d &#8364;<br/>"));
		assertFalse(html.contains("not marked"));

		// Exporting again while miesta.htm exists writes miesta(2).htm instead of overwriting it.
		m.commandAction(m.okCommand, days);
		assertTrue(new File(Phone.HOME, ".microemulator/filesystem/e/miesta(2).htm").exists());

		// A directory that does not exist makes the export show strings[22].
		m.settings.put("dir", "file:///e/missing/");
		m.commandAction(m.okCommand, days);
		assertEquals(m.strings[22], text(m.form, 0));
	}

	@Test
	public void selectAllUnselectAllAndInvertMarkTheList() {
		Phone.store("6_5_2003", "a", "12:00:00 - ? - 1");
		Phone.store("7_6_2003", "b", "12:00:00 - ? - 1");
		List days = open("Delete");
		boolean[] marks = new boolean[days.size()];
		// menuCommands 0, 1 and 2 are select all, unselect all and invert. After marking all
		// entries and unmarking entry 0, inverting leaves only entry 0 marked.
		m.commandAction(m.menuCommands[0], days);
		Arrays.fill(marks, true);
		assertEquals(marks.length, days.getSelectedFlags(new boolean[marks.length]));
		days.setSelectedIndex(0, false);
		m.commandAction(m.menuCommands[2], days);
		assertEquals(1, days.getSelectedFlags(marks));
		assertTrue(marks[0]);
		m.commandAction(m.menuCommands[1], days);
		assertEquals(0, days.getSelectedFlags(marks));
	}

	@Test
	public void deleteRemovesTheMarkedDaysOnly() {
		Phone.store("8_7_2004", "gone", "12:00:00 - ? - 1");
		Phone.store("9_8_2004", "kept", "12:00:00 - ? - 1");
		List days = open("Delete");
		days.setSelectedIndex(Phone.entries(days).indexOf("8-8-2004"), true);
		// Deleting shows strings[27] and removes only the marked store.
		assertEquals(m.strings[27], text((Form) Phone.press(m, m.okCommand), 0));
		HashSet stores = new HashSet(Arrays.asList(RecordStorage.listStores()));
		assertFalse(stores.contains("8_7_2004"));
		assertTrue(stores.contains("9_8_2004"));
	}
}
