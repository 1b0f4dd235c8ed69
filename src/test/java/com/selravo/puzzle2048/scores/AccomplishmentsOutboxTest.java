/*
 * Robolectric tests cover AccomplishmentsOutbox, which saves pending accomplishments to a file
 * under the app's files folder and loads them back. A load reads the file only when it carries the
 * outbox's own code. It deletes the file in every case tested, whether the file was read, foreign
 * or broken. Loaded values are merged into the outbox without clearing a flag it already set or
 * replacing a value it already holds.
 */
package com.selravo.puzzle2048.scores;

import static com.selravo.puzzle2048.activities.Driver.app;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The outbox file that keeps accomplishments until they can be pushed. */
@RunWith(RobolectricTestRunner.class)
public class AccomplishmentsOutboxTest {

	private static File file() {
		// The path must match the one the outbox itself writes, so the tests can check that the
		// file exists.
		return new File(new File(app().getFilesDir(), AccomplishmentsOutbox.DIR), AccomplishmentsOutbox.FILENAME);
	}

	private static AccomplishmentsOutbox load(String code) {
		AccomplishmentsOutbox outbox = new AccomplishmentsOutbox(code);
		outbox.loadLocal(app());
		return outbox;
	}

	@Test
	public void everythingSavedIsLoadedOnce() throws Exception {
		AccomplishmentsOutbox saved = new AccomplishmentsOutbox("code");
		// Reflection sets every public boolean flag, so a flag added later is covered without
		// changing the test.
		for (Field flag : AccomplishmentsOutbox.class.getFields())
			if (flag.getType() == boolean.class)
				flag.setBoolean(saved, true);
		saved.score = 1;
		saved.score4096 = 2;
		saved.scoreEndless = 3;
		saved.tile = 4;
		saved.time = 5;
		saved.time4096 = 6;
		// Two achievement ids with their step counts must come back as an equal map.
		saved.incAchievement(7, 8);
		saved.incAchievement(9, 10);
		saved.saveLocal(app());

		AccomplishmentsOutbox loaded = load("code");
		for (Field flag : AccomplishmentsOutbox.class.getFields())
			if (flag.getType() == boolean.class)
				assertTrue(flag.getName(), flag.getBoolean(loaded));
		assertArrayEquals(new long[] { 1, 2, 3, 4, 5, 6 },
				new long[] { loaded.score, loaded.score4096, loaded.scoreEndless, loaded.tile, loaded.time, loaded.time4096 });
		assertEquals(saved.mapAchievements, loaded.mapAchievements);
		assertFalse(file().exists());
		// The first load deleted the file, so a second load finds nothing.
		assertTrue(load("code").isEmpty());
	}

	@Test
	public void anotherCodesFileIsDeletedUnread() {
		AccomplishmentsOutbox other = new AccomplishmentsOutbox("other");
		other.kingAchvt = true;
		other.saveLocal(app());
		assertTrue(load("code").isEmpty());
		assertFalse(file().exists());
	}

	@Test
	public void aShortOrCorruptFileKeepsWhatWasReadBeforeTheFaultAndIsDeleted() throws Exception {
		// The first text stops after one flag. The second has a non-numeric value where a number
		// is due. In both, the first flag read is kept, the score stays at its default of 0, and
		// the file is deleted.
		for (String text : new String[] { "code;true", "code;true;false;false;false;false;many" }) {
			file().getParentFile().mkdirs();
			Files.write(file().toPath(), text.getBytes());
			AccomplishmentsOutbox loaded = load("code");
			assertTrue(text, loaded.happymanAchvt);
			assertEquals(text, 0, loaded.score);
			assertFalse(text, file().exists());
		}
	}

	@Test
	public void loadingNeverClearsAFlagOrReplacesAHeldValue() {
		AccomplishmentsOutbox saved = new AccomplishmentsOutbox("code");
		saved.score = 100;
		saved.time = 5;
		saved.incAchievement(7, 1);
		saved.saveLocal(app());

		AccomplishmentsOutbox held = new AccomplishmentsOutbox("code");
		// The held score of 50 stays even though the file holds the larger 100, and the held time
		// of 10 stays over the file's 5. The achievement step missing from the held outbox is
		// added from the file.
		held.kingAchvt = true;
		held.score = 50;
		held.time = 10;
		held.loadLocal(app());
		assertTrue(held.kingAchvt);
		assertEquals(50, held.score);
		assertEquals(10, held.time);
		assertEquals(1, held.achievementValue(7));
	}
}
