/*
 * Runs the MIDlet: the constructor builds the screen, loads sounds, shows the screen and starts
 * rendering, and startApp starts loading on a LoaderThread. loadResource reads each resource pack
 * once into four tables keyed by the slash-prefixed name. openEntry and getEntrySize look entries
 * up by id, while openResource, nextEntry, advanceStream and closeResource walk a pack in order
 * through shared static cursor fields. saveRecord and openRecordStream write and read a store's
 * first record, and releaseAll drops every asset before exiting.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Game extends MIDlet {
	
	static Game instance;
	static GameScreen2 canvas;
	static short[] entryIds;
	static int loadedEntryIndex;
	static int loadedEntryOffset;
	/**
	 * For each pack these hold the entry ids as short[], the offsets from the start of the data
	 * block as int[], the entry sizes as int[] and the data block itself as byte[].
	 */
	static Hashtable resourceIndexes = new Hashtable();
	static Hashtable resourcePositions = new Hashtable();
	static Hashtable resourceSizes = new Hashtable();
	static Hashtable resourceData = new Hashtable();
	static DataInputStream currentStream;
	static int entryKey;
	static int fileIndex;
	static short[] keys;
	static int[] entrySizes;
	static String currentResource;
	static Hashtable pendingRecords = null;
	static boolean started;
	
	public Game() throws Exception {
		instance = this;
		canvas = new GameScreen2();
		GameCanvas.loadSounds();
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startRenderLoop();
	}
	
	/**
	 * startGame sets the loading state and starts the thread, then the next line replaces that
	 * state with the splash state while loading goes on. Exceptions are swallowed.
	 */
	public void startApp() {
		try {
			if (started) return;
			startGame(true);
			canvas.state = GameScreen2.STATE_SPLASH;
		} catch (Exception e) {}
	}
	
	public void pauseApp() {}
	
	/**
	 * Saves the configuration whether or not the exit is unconditional.
	 */
	public void destroyApp(boolean unconditional) {
		GameScreen2.saveConfig();
	}
	
	/**
	 * All the clearing sits in one try, so an exception, for example from a null pauseMenu, skips
	 * the rest of the clearing. The steps after the try still stop sound, save and exit.
	 */
	static void releaseAll() {
		try {
			for (int i = 0; i < GameCanvas.spriteSets.length; i++) {
				GameCanvas.spriteSets[i].clear();
				GameCanvas.spriteSets[i] = null;
			}
			if (canvas.images != null) {
				for (int i = 0; i < canvas.images.length; i++) {
					if (canvas.images[i] != null) {
						canvas.images[i] = null;
					}
				}
			}
			canvas.images = null;
			if (canvas.menus != null) {
				for (int i = 0; i < canvas.menus.length; i++) {
					canvas.menus[i].clear();
					canvas.menus[i] = null;
				}
			}
			canvas.menus = null;
			canvas.currentImage = null;
			canvas.pauseMenu.clear();
			canvas.pauseMenu = null;
			canvas.gameOverMenu.clear();
			canvas.gameOverMenu = null;
			if (canvas.player != null) canvas.player.release();
			canvas.player = null;
			if (canvas.renderQueue != null) canvas.renderQueue.clear();
			canvas.renderQueue = null;
			if (canvas.paratroopers != null) {
				for (int i = 0; i < canvas.paratroopers.length; i++) {
					canvas.paratroopers[i].release();
					canvas.paratroopers[i] = null;
				}
				canvas.paratroopers = null;
			}
			if (canvas.cars != null) {
				for (int i = 0; i < canvas.cars.length; i++) {
					canvas.cars[i].release();
					canvas.cars[i] = null;
				}
				canvas.cars = null;
			}
			if (canvas.popUps != null) {
				for (int i = 0; i < canvas.popUps.length; i++) {
					canvas.popUps[i].release();
					canvas.popUps[i] = null;
				}
				canvas.popUps = null;
			}
			if (canvas.walkers != null) {
				for (int i = 0; i < canvas.walkers.length; i++) {
					canvas.walkers[i].release();
					canvas.walkers[i] = null;
				}
				canvas.walkers = null;
			}
			if (canvas.walkerEffect != null) {
				canvas.walkerEffect.release();
				canvas.walkerEffect = null;
			}
			if (canvas.popUpEffect != null) {
				canvas.popUpEffect.release();
				canvas.popUpEffect = null;
			}
			if (canvas.paratrooperEffect != null) {
				canvas.paratrooperEffect.release();
				canvas.paratrooperEffect = null;
			}
			if (canvas.carEffect != null) {
				canvas.carEffect.release();
				canvas.carEffect = null;
			}
			if (canvas.carShotEffect != null) {
				canvas.carShotEffect.release();
				canvas.carShotEffect = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameCanvas.spriteSets = null;
		GameCanvas.stopSound(0);
		// Called here directly because MIDP's notifyDestroyed does not call destroyApp itself.
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	
	/**
	 * Both branches enter state 1; toMenu only sets loadLevel, which is true when the level is to
	 * be loaded instead of the menus. Loading runs on a LoaderThread, so this method returns at
	 * once.
	 */
	static void startGame(boolean toMenu) {
		try {
			if (toMenu) {
				canvas.state = GameScreen2.STATE_LOADING;
				canvas.loadLevel = false;
			} else {
				canvas.state = GameScreen2.STATE_LOADING;
				canvas.loadLevel = true;
			}
			new LoaderThread().start();
		} catch (Exception e) {}
	}
	
	/**
	 * A negative count throws NegativeArraySizeException; zero gives an empty array.
	 */
	static String[] readStringArray(DataInputStream in) throws Exception {
		short count = in.readShort();
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = in.readUTF();
		}
		return result;
	}
	
	/**
	 * Results are cached by name, so a second call returns at once. File offsets count from the
	 * file start, and subtracting the header of 4 + 12 bytes per entry makes them count from the
	 * data block. With 3 entries the header is 40 bytes, so file offset 52 becomes 12.
	 */
	public static void loadResource(String name) throws Exception {
		name = "/" + name;
		if (resourceIndexes.get(name) != null) return;
		DataInputStream in = new DataInputStream("F".getClass().getResourceAsStream(name));
		// header: entry count, then id, size and offset for each entry
		int count = in.readInt();
		int totalSize = 0;
		short[] ids = new short[count];
		int[] offsets = new int[count];
		int[] sizes = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = (short) in.readInt();
			sizes[i] = in.readInt();
			totalSize += sizes[i];
			offsets[i] = in.readInt();
		}
		byte[] data = new byte[totalSize];
		// Reads exactly the summed entry sizes; a shorter file throws EOFException.
		in.readFully(data);
		int headerSize = 4 + count * 12;
		for (int i = 0; i < count; i++) {
			offsets[i] -= headerSize;
		}
		resourceIndexes.put(name, ids);
		resourcePositions.put(name, offsets);
		resourceSizes.put(name, sizes);
		resourceData.put(name, data);
		in.close();
	}
	
	/**
	 * Requires loadResource(name) first. An unknown id leaves the index at -1 and throws
	 * ArrayIndexOutOfBoundsException. The stream covers the whole data block, so reading past the
	 * entry runs into the following entries. As a side effect it sets the static entryIds,
	 * loadedEntryIndex and loadedEntryOffset.
	 */
	public static DataInputStream openEntry(String name, int id) throws Exception {
		name = "/" + name;
		entryIds = (short[]) resourceIndexes.get(name);
		loadedEntryIndex = -1;
		for (loadedEntryOffset = 0; loadedEntryOffset < entryIds.length; loadedEntryOffset++) {
			if (id == entryIds[loadedEntryOffset]) {
				loadedEntryIndex = loadedEntryOffset;
				break;
			}
		}
		loadedEntryOffset = ((int[]) resourcePositions.get(name))[loadedEntryIndex];
		DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) resourceData.get(name)));
		in.skip(loadedEntryOffset);
		return in;
	}
	
	/**
	 * Uses the same id search as openEntry; an unknown id throws ArrayIndexOutOfBoundsException on
	 * index -1.
	 */
	public static int getEntrySize(String name, int id) {
		name = "/" + name;
		short[] keys = (short[]) resourceIndexes.get(name);
		int index = -1;
		for (int i = 0; i < keys.length; i++) {
			if (id == keys[i]) {
				index = i;
				break;
			}
		}
		return ((int[]) resourceSizes.get(name))[index];
	}
	
	public static void unloadResource(String name) {}
	
	/**
	 * Reads a short outer count, then for each row a short pair count and that many two-byte
	 * pairs. A count of zero or less leaves null: counts 2, 1, 0 give one row with one pair and a
	 * null second row.
	 */
	public static byte[][][] readByteTable3(DataInputStream in) throws Exception {
		byte[][][] result = null;
		short count1 = in.readShort();
		if (count1 > 0) {
			result = new byte[count1][][];
			for (int i = 0; i < count1; i++) {
				short count2 = in.readShort();
				if (count2 > 0) {
					result[i] = new byte[count2][2];
					for (int j = 0; j < count2; j++) {
						for (int k = 0; k < 2; k++) {
							result[i][j][k] = in.readByte();
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns null, not an empty array, when the count is zero or negative.
	 */
	public static int[] readIntArray(DataInputStream in) throws Exception {
		int[] result = null;
		short n = in.readShort();
		if (n > 0) {
			result = new int[n];
			for (int i = 0; i < n; i++) {
				result[i] = in.readInt();
			}
		}
		return result;
	}
	
	/**
	 * Overwrites the first enumerated record. On an empty store nextRecordId throws and the catch
	 * adds a record instead; any other failure in the try also ends in addRecord. The store is
	 * closed in every case.
	 */
	static void saveRecord(String name, ByteArrayOutputStream out) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		RecordEnumeration records = null;
		try {
			records = rs.enumerateRecords(null, null, false);
			rs.setRecord(records.nextRecordId(), out.toByteArray(), 0, out.size());
		} catch (Exception e) {
			rs.addRecord(out.toByteArray(), 0, out.size());
		} finally {
			rs.closeRecordStore();
		}
	}
	
	/**
	 * The store must already exist, since the create flag is false. nextRecord returns a copy of
	 * the bytes, so the stream stays readable after the store closes.
	 */
	static DataInputStream openRecordStream(String name) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, false);
		try {
			RecordEnumeration records = rs.enumerateRecords(null, null, false);
			return new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
		} finally {
			rs.closeRecordStore();
		}
	}
	
	// edges are given as left, top, right, bottom for each rectangle
	public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		return bx < aw && by < ah && bw > ax && bh > ay;
	}
	
	/**
	 * Needs loadResource first for its tables, yet reads the pack file afresh as a stream.
	 * Skipping the header and then the first entry's data-relative offset leaves the stream at the
	 * first entry's start.
	 */
	static void openResource(String name) throws Exception {
		currentResource = name;
		name = "/" + name;
		keys = (short[]) resourceIndexes.get(name);
		entrySizes = (int[]) resourceSizes.get(name);
		fileIndex = 0;
		entryKey = keys[fileIndex];
		loadedEntryOffset = ((int[]) resourcePositions.get(name))[fileIndex];
		currentStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(name));
		currentStream.skipBytes(4 + keys.length * 12);
		currentStream.skipBytes(((int[]) resourcePositions.get(name))[fileIndex]);
	}
	
	static void closeResource() throws Exception {
		currentStream.close();
		currentStream = null;
		keys = null;
		entrySizes = null;
	}
	
	/**
	 * Skips the current entry's full size, so the stream must still be at that entry's start.
	 * Moving past the last entry throws ArrayIndexOutOfBoundsException.
	 */
	static void nextEntry() throws Exception {
		currentStream.skipBytes(entrySizes[fileIndex]);
		fileIndex++;
		entryKey = keys[fileIndex];
	}
	
	/**
	 * Moves the cursor without skipping any bytes, for when the caller has already read the whole
	 * entry. Past the last entry, entryKey keeps its old value.
	 */
	static DataInputStream advanceStream() throws Exception {
		fileIndex++;
		if (fileIndex < keys.length) {
			entryKey = keys[fileIndex];
		}
		return currentStream;
	}
}
