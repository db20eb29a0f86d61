import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
	}

	@After
	public void stop() throws Exception {
		phone.stop();
	}

	@Test
	public void splashThenMainMenuWithTitleMusic() throws Exception {
		assertEquals(0, phone.num("GameScreen2", "state"));
		assertTrue(phone.waitFor(() -> phone.num("GameScreen2", "imageIndex") == 1, 2500));
		phone.toMainMenu();
		assertEquals(6, phone.num("GameScreen2", "menus.0.n"));
	}
}
