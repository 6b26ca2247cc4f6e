/*
 * Registers another midlet under "other" before launch, then checks that the launched midlet's
 * first form item begins with its strings[1] text and an IOException, and that its exit command
 * ends with the midlet destroyed.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class RegistrationFailedTest {
	@Test
	public void connectionHeldByAnotherMidletShowsTheErrorAndExit() throws Exception {
		Phone.register("other");
		start m = Phone.launch();
		Form form = (Form) Phone.screen(m);
		assertTrue(((StringItem) form.get(0)).getText().startsWith(m.strings[1] + " - java.io.IOException"));
		m.commandAction(m.exitCommand, form);
		Phone.awaitDestroyed();
	}
}
