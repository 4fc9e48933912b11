/*
 * Checks that DeviceLanguage.checkLanguage judges the language from the JVM default locale. The
 * locale is set first, and getIsPolish is read after checkLanguage.
 */
package pl.evdedex.dajlajka.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceLanguageTest {
	@Test
	public void polishDefaultLocaleIsPolish() {
		// Locale.setDefault changes the default for the whole JVM, so each test sets its own
		// before calling checkLanguage.
		Locale.setDefault(new Locale("pl", "PL"));
		DeviceLanguage language = new DeviceLanguage();
		language.checkLanguage();
		assertTrue(language.getIsPolish());
	}

	@Test
	public void otherDefaultLocaleIsNotPolish() {
		Locale.setDefault(Locale.GERMANY);
		DeviceLanguage language = new DeviceLanguage();
		language.checkLanguage();
		assertFalse(language.getIsPolish());
	}
}
