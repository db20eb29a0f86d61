import org.junit.After;
import org.junit.Before;

/** Each test starts the MIDlet in the emulator and ends it afterwards. */
public abstract class PhoneTest {
	Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
	}

	@After
	public void stop() throws Exception {
		phone.stop();
	}
}
