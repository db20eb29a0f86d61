/*
 * Calls Game's static pack and record functions on the game's own obj.pak and lev.pak, and on
 * streams built in the test. It also decodes sprite sets through GameCanvas. Each test first
 * reaches the main menu, so the game is started and its packs are available. thrown unwraps the
 * InvocationTargetException from the reflective call, so a test can check the exception the method
 * itself raised.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationTargetException;

import org.junit.Before;
import org.junit.Test;

/** Job 15: the pack and record reading that Game offers its callers, on the game's own packs. */
public class PackTest extends PhoneTest {
	@Before
	public void toMainMenu() throws Exception {
		phone.toMainMenu();
	}

	Throwable thrown(Object target, String method, Object... args) throws Exception {
		try {
			phone.call(target, method, args);
		} catch (InvocationTargetException e) {
			return e.getCause();
		}
		// null means the call returned normally.
		return null;
	}

	static DataInputStream stream(byte[] bytes) {
		return new DataInputStream(new ByteArrayInputStream(bytes));
	}

	@Test
	public void entriesOfALoadedPack() throws Exception {
		// The pack is loaded before entries are opened or sized.
		phone.call("Game", "loadResource", "obj.pak");
		DataInputStream in = (DataInputStream) phone.call("Game", "openEntry", "obj.pak", 20);
		assertEquals(320, in.readShort());
		in = (DataInputStream) phone.call("Game", "openEntry", "obj.pak", 1000);
		in.readShort();
		in.skip(2 * 25);
		assertEquals(100, in.readInt());
		assertEquals(240000, in.readInt());
		// The size is the 60 bytes read: one short, 25 shorts and two ints.
		assertEquals(2 + 2 * 25 + 8, phone.call("Game", "getEntrySize", "obj.pak", 1000));
		// Both calls throw ArrayIndexOutOfBoundsException for key 7, which is not in the pack.
		assertTrue(thrown("Game", "openEntry", "obj.pak", 7) instanceof ArrayIndexOutOfBoundsException);
		assertTrue(thrown("Game", "getEntrySize", "obj.pak", 7) instanceof ArrayIndexOutOfBoundsException);
	}

	@Test
	public void streamingThroughAPack() throws Exception {
		phone.call("Game", "loadResource", "lev.pak");
		phone.call("Game", "openResource", "lev.pak");
		// Opening the pack leaves entryKey at 0 until nextEntry moves it to entry 1 and sets
		// currentStream.
		assertEquals(0, phone.num("Game", "entryKey"));
		phone.call("Game", "nextEntry");
		assertEquals(1, phone.num("Game", "entryKey"));
		DataInputStream in = (DataInputStream) phone.get("Game", "currentStream");
		assertEquals(384, in.readShort());
		// Skipping the rest of entry 1 leaves the stream at its end. advanceStream then returns
		// the same stream object, positioned at entry 2.
		in.skip((Integer) phone.call("Game", "getEntrySize", "lev.pak", 1) - 2);
		assertSame(in, phone.call("Game", "advanceStream"));
		assertEquals(2, phone.num("Game", "entryKey"));
		assertEquals(384, in.readShort());
		phone.call("Game", "nextEntry");
		phone.call("Game", "advanceStream");
		assertEquals(3, phone.num("Game", "entryKey"));
		// nextEntry after entry 3 throws.
		assertTrue(thrown("Game", "nextEntry") instanceof ArrayIndexOutOfBoundsException);
		phone.call("Game", "closeResource");
		// Closing drops the shared stream.
		assertNull(phone.get("Game", "currentStream"));
	}

	@Test
	public void arraysAndTables() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each array is a short count followed by its items. A count of 0 makes readIntArray
		// return null, not an empty array.
		out.writeShort(2); out.writeInt(7); out.writeInt(-1);
		out.writeShort(0);
		out.writeShort(2); out.writeUTF("a"); out.writeUTF("字");
		out.writeShort(2); out.writeShort(1); out.write(new byte[] {1, 2}); out.writeShort(-1);
		out.writeShort(0);
		DataInputStream in = stream(bytes.toByteArray());
		assertArrayEquals(new int[] {7, -1}, (int[]) phone.call("Game", "readIntArray", in));
		assertNull(phone.call("Game", "readIntArray", in));
		assertArrayEquals(new String[] {"a", "字"}, (String[]) phone.call("Game", "readStringArray", in));
		byte[][][] table = (byte[][][]) phone.call("Game", "readByteTable3", in);
		assertArrayEquals(new byte[] {1, 2}, table[0][0]);
		// In the byte table, a negative count makes that element null, and a count of 0 makes the
		// whole table null.
		assertNull(table[1]);
		assertNull(phone.call("Game", "readByteTable3", in));
		// A count of −1 makes readStringArray throw NegativeArraySizeException.
		assertTrue(thrown("Game", "readStringArray", stream(new byte[] {-1, -1})) instanceof NegativeArraySizeException);
	}

	@Test
	public void oneRecordAStore() throws Exception {
		for (int value = 1; value <= 2; value++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(value);
			// Each save to the same store replaces the record rather than adding one, so the
			// reader gets 2.
			phone.call("Game", "saveRecord", "test", out);
		}
		assertEquals(2, ((DataInputStream) phone.call("Game", "openRecordStream", "test")).read());
		// Opening a store that was never saved throws RecordStoreNotFoundException.
		assertTrue(thrown("Game", "openRecordStream", "none") instanceof javax.microedition.rms.RecordStoreNotFoundException);
	}

	@Test
	public void spritePacks() throws Exception {
		Object levels = phone.call("GameCanvas", "findSpriteSet", (short) 100);
		// Set 100 decodes to four frames with a combined width of 320.
		assertEquals(4, ((Object[]) phone.get(levels, "frames")).length);
		assertEquals(320, phone.num(levels, "fullWidth"));
		assertEquals(8, ((Object[]) phone.get(phone.call("GameCanvas", "findSpriteSet", (short) 1100), "frames")).length);
		// two frames of 2x1 pixels: red then green, then blue then white; palette in ARGB4444
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(4); out.writeShort(1); out.writeShort(2); out.writeShort(1);
		out.writeShort(4);
		for (int c : new int[] {0xff00, 0xf0f0, 0xf00f, 0xffff}) out.writeShort(c);
		out.write(new byte[] {0, 1, 2, 3});
		// The same bytes are read under id 1025 and id 1. Id 1025 yields two extra frames: the
		// first two with their pixels swapped left to right.
		for (short id : new short[] {1025, 1}) {
			Object set = phone.call("GameCanvas", "readSpriteSet", id, stream(bytes.toByteArray()));
			Object[] frames = (Object[]) phone.get(set, "frames");
			assertEquals(id == 1 ? 2 : 4, frames.length);
			assertArrayEquals(new int[] {0xff0000, 0x00ff00}, pixels(frames[0]));
			assertArrayEquals(new int[] {0x0000ff, 0xffffff}, pixels(frames[1]));
			if (id == 1025) {
				assertArrayEquals(new int[] {0x00ff00, 0xff0000}, pixels(frames[2]));
				assertArrayEquals(new int[] {0xffffff, 0x0000ff}, pixels(frames[3]));
			}
		}
	}

	static int[] pixels(Object image) {
		// Both pixels of a 2×1 frame's only row are read, with alpha masked.
		int[] rgb = new int[2];
		((javax.microedition.lcdui.Image) image).getRGB(rgb, 0, 2, 0, 0, 2, 1);
		for (int i = 0; i < 2; i++) rgb[i] &= 0xffffff;
		return rgb;
	}
}
