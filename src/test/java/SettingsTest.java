/*
 * Runs in name order against one MIDlet launched when the class loads, because About must return
 * to the main menu before the settings test chooses from it. The settings test switches the
 * language, turns off push and changes the export fields. It then checks the reloaded labels, the
 * push registry and the saved Registry values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
	static start m = Phone.launch();

	@Test
	public void a_aboutShowsAuthorWebAndPhone() {
		Form about = (Form) Phone.choose(m, "About");
		String[] lines = new String[about.size()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = about.get(i).getLabel() + ((StringItem) about.get(i)).getText();
		assertEquals(Arrays.asList("Author Tomas Nov\u00e1k", "Web apps.example", "Phone 555-010-000"), Arrays.asList(lines));
		Phone.press(m, m.backCommand);
	}

	@Test
	public void b_backSavesTheSettingsAndANewLanguageReloadsTheStrings() {
		Phone.choose(m, "Settings");
		assertEquals(Arrays.asList("English", "Sloven\u010dina"), Arrays.asList(m.langChoice.getString(0), m.langChoice.getString(1)));
		assertEquals(0, m.pushChoice.getSelectedIndex()); // registered at start
		m.pushChoice.setSelectedIndex(1, true);
		m.langChoice.setSelectedIndex(1, true);
		m.fields[0].setString("c/exports");
		// With the name field blank, the saved fname is "miesto".
		m.fields[1].setString("");
		List menu = (List) Phone.press(m, m.backCommand);
		assertEquals(Arrays.asList("Data", "Nastavenia", "O aplik\u00e1cii", "Koniec"), Phone.entries(menu));
		assertEquals("Sp\u00e4\u0165", m.backCommand.getLabel());
		// Choice index 1 unregisters the connection and is saved as auto "0".
		assertNull(PushRegistry.getMIDlet("cbs://:50"));
		Registry saved = new Registry(false);
		assertEquals(Arrays.asList("1", "0", "file:///c/exports/", "miesto"),
				Arrays.asList(saved.get("lang"), saved.get("auto"), saved.get("dir"), saved.get("fname")));
		Phone.choose(m, "Nastavenia");
		m.fields[0].setString("");
		Phone.press(m, m.backCommand);
		assertEquals("file:///e:/", new Registry(false).get("dir"));
	}
}
