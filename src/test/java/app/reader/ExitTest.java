package app.reader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletTestBase {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		start();
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		command("Exit");
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
