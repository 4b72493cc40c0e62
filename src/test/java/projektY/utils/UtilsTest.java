/*
 * Tests that YConfigFile keeps key/value entries through a write and reread, and YDayTime parsing,
 * comparing, differences and subtraction.
 */
package projektY.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import projektY.base.YException;

class UtilsTest {

	@Test
	void configFile() throws Throwable {
		File file = File.createTempFile("projektY", ".cfg");
		file.deleteOnExit();
		// The test expects url to keep its second '=' and lose the spaces around the first.
		Files.writeString(file.toPath(), "driver=org.postgresql.Driver\nurl = jdbc:postgresql://localhost/a=b\nungueltig\n");
		YConfigFile config = new YConfigFile(file.getPath());
		assertEquals("jdbc:postgresql://localhost/a=b", config.findValue("url"));
		// A missing key gives an empty string from findValue, but the default from getEntry.
		assertEquals("", config.findValue("user"));
		assertEquals("standard", config.getEntry("user", "standard"));
		config.setEntry("url", "jdbc:postgresql://localhost/c");
		config.setEntry("user", "anna");
		config.write();

		// Rereading shows that write kept driver, replaced url and added user.
		YConfigFile again = new YConfigFile(file.getPath());
		assertEquals("org.postgresql.Driver", again.findValue("driver"));
		assertEquals("jdbc:postgresql://localhost/c", again.findValue("url"));
		assertEquals("anna", again.getEntry("user", "standard"));
	}

	@Test
	void dayTime() throws Throwable {
		YDayTime frueh = new YDayTime("8:30");
		YDayTime spaet = new YDayTime(10, 15, 0);
		assertEquals("08:30", frueh.toString());
		assertThrows(YException.class, () -> new YDayTime("24:01"));
		assertTrue(spaet.isGt(frueh));
		assertTrue(frueh.isGe(new YDayTime("08:30:00")));
		assertEquals(-1, frueh.compare(spaet));

		assertEquals("01:45", frueh.absDiff(spaet).toString());
		// 08:30 to 10:15 is 1 h 45 min, so 1.75 hours in either direction.
		assertEquals(1.75f, spaet.absDiffFloat(frueh));
		YDayTime mittag = new YDayTime("12:00");
		assertEquals("00:00", mittag.absDiff(new YDayTime("12:00")).toString());
		assertEquals(0f, mittag.absDiffFloat(new YDayTime("12:00")));

		YDayTime vier = new YDayTime("16:00");
		// 16:00 minus 17:00:30 wraps to 22:59:30, and toString drops the 30 seconds.
		assertTrue(vier.sub(new YDayTime("17:00:30")));	// vor 0 Uhr
		assertEquals("22:59", vier.toString());
		assertEquals(30, vier.getSec());
	}
}
