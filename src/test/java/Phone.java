import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way MicroEmulator starts it (its MIDlet class loader, records in memory),
 * presses keys on the current Displayable and reads the MIDlet's own fields.
 */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6,
			RIGHT_SOFT = -7, CLEAR = -8, STAR = 42, POUND = 35;

	MIDlet midlet;

	Phone() throws Exception {
		MIDlet old = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "Game"});
		waitForMIDlet(old);
	}

	/** Starts the MIDlet again in the same emulator, so its record stores are kept. */
	void restart() throws Exception {
		MIDlet old = midlet;
		Method init = Common.class.getMethod("initMIDlet", boolean.class);
		init.invoke(field(Common.class, "instance").get(null), Boolean.TRUE);
		waitForMIDlet(old);
	}

	private void waitForMIDlet(MIDlet old) throws Exception {
		for (int i = 0; i < 500 && (midlet == null || midlet == old); i++) {
			Thread.sleep(20);
			midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null && !midlet.getClass().getName().equals("Game")) midlet = null;
		}
		if (midlet == null || midlet == old) throw new AssertionError("the MIDlet did not start");
	}

	/** Ends the render loop, which releases everything and ends the MIDlet, and waits for it. */
	void stop() throws Exception {
		Object canvas = get("Game", "canvas");
		if (canvas != null) field(canvas.getClass(), "renderThread").set(canvas, null);
		waitFor(() -> get("Game", "instance") == null, 5000);
	}

	Class<?> type(String name) throws Exception {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	static Field field(Class<?> c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A field along a path such as "menus.0.count", from a class named by a String, or an object. */
	Object get(Object root, String path) throws Exception {
		Object o = root instanceof String ? null : root;
		Class<?> c = root instanceof String ? type((String) root) : root.getClass();
		for (String name : path.split("\\.")) {
			o = c.isArray() ? java.lang.reflect.Array.get(o, Integer.parseInt(name)) : field(c, name).get(o);
			if (o == null) return null;
			c = o.getClass();
		}
		return o;
	}

	long num(Object root, String path) throws Exception {
		return ((Number) get(root, path)).longValue();
	}

	void set(Object target, String name, Object value) throws Exception {
		if (target instanceof String) field(type((String) target), name).set(null, value);
		else field(target.getClass(), name).set(target, value);
	}

	/** Calls a method, found by its name and number of arguments, on a class or an object. */
	Object call(Object target, String method, Object... args) throws Exception {
		Class<?> c = target instanceof String ? type((String) target) : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target instanceof String ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Makes an object of one of the MIDlet's classes, found by its number of arguments. */
	Object make(String cls, Object... args) throws Exception {
		for (java.lang.reflect.Constructor<?> k : type(cls).getDeclaredConstructors()) {
			if (k.getParameterTypes().length == args.length) {
				k.setAccessible(true);
				return k.newInstance(args);
			}
		}
		throw new NoSuchMethodException(cls);
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** A key goes down or up; returns when the MIDlet has handled it. */
	void key(int code, boolean down) throws Exception {
		if (down) display().keyPressed(code);
		else display().keyReleased(code);
		CountDownLatch handled = new CountDownLatch(1);
		display().getDisplay().callSerially(handled::countDown);
		handled.await(2, TimeUnit.SECONDS);
	}

	void press(int... keys) throws Exception {
		for (int key : keys) {
			key(key, true);
			key(key, false);
			Thread.sleep(10);
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	boolean waitFor(Check check, long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (check.ok()) return true;
		}
		return check.ok();
	}

	/** Waits for the splash and the loader to finish, on the main menu. */
	void toMainMenu() throws Exception {
		if (!waitFor(() -> num("GameScreen2", "state") == 2 && num("GameScreen2", "loadProgress") == 100, 10000))
			throw new AssertionError("no main menu");
	}

	/** New game from the main menu: a level of the 2x2 grid, then mode 0 (time) or 1 (battle). */
	void play(int level, int mode) throws Exception {
		toMainMenu();
		press(SELECT);
		if ((level & 1) != 0) press(RIGHT);
		if ((level & 2) != 0) press(DOWN);
		press(SELECT);
		if (mode == 1) press(RIGHT);
		press(SELECT);
		if (!waitFor(() -> num("GameScreen2", "state") == 3 && get("GameScreen2", "needsRedraw").equals(false), 10000))
			throw new AssertionError("no level");
	}
}
