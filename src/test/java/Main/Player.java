package Main;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BubblingOctopus in MicroEmulator, headless, and plays it as a player does: keys,
 * taps, and a look at the running game's fields (its classes are MicroEmulator's to load).
 */
final class Player {

	/**
	 * Codes for the arrows, fire and soft keys. The positive codes the tests send are the MIDP
	 * keypad digits, 50 to 56.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static void start() {
		start("memory");
	}

	/** Starts the game with its records kept in memory, or in files in the user's home. */
	static void start(String records) {
		// A 360 by 640 screen, on which the tests' tap and drag coordinates fall.
		Headless.main(new String[] { "--rms", records, "--resizableDevice", "360", "640", "Main.GameMID" });
	}

	/** Starts the game and answers the sound prompt with this soft key: on to the main menu. */
	static void startToMenu(String records, int sound) {
		start(records);
		waitFor("the sound prompt", () -> state() == 23);
		key(sound);
		waitFor("the main menu", () -> state() == 0);
	}

	/** Back to the main menu: the left soft key goes back, or pauses a level and then leaves it. */
	static void backToMenu() {
		if (state() != 0) {
			key(SOFT_LEFT);
			key(SOFT_LEFT);
			waitFor("the main menu", () -> state() == 0);
		}
	}

	/** Waits until the level chosen has loaded and takes the keys. */
	static void waitForLevel(String what) {
		waitFor(what, () -> (Integer) get(manager(), "pendingState") == 11);
	}

	static int record(String store, int id) {
		return (Integer) call(get(screen(), store), "readIntRecord", id);
	}

	static Object midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static Object manager() {
		return get(midlet(), "manager");
	}

	static Object screen() {
		return get(manager(), "screen");
	}

	static Object level() {
		return get(manager(), "game");
	}

	static int state() {
		return (Integer) get(screen(), "screenState");
	}

	static Class<?> type(String name) {
		try {
			// The game's classes come from the MIDlet's loader. The same name loaded from the test
			// class path would be another class, whose statics are not the running game's.
			return Class.forName("Main." + name, true, midlet().getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// Declared fields only, so the field must belong to that exact class, not a superclass.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A field of target, or a static field of the game's class named by target. */
	static Object get(Object target, String name) {
		try {
			// A String target names a class, whose field is read as a static.
			return target instanceof String ? field(type((String) target), name).get(null)
					: field(target.getClass(), name).get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value) {
		// Writes hold the manager's lock, the one shoot takes to wait out a tick.
		synchronized (manager()) {
			try {
				if (target instanceof String) {
					field(type((String) target), name).set(null, value);
				} else {
					field(target.getClass(), name).set(target, value);
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Calls a method of the game's object, or a static one of the game's class named by target. */
	static Object call(Object target, String name, Object... args) {
		Class<?> type = target instanceof String ? type((String) target) : target.getClass();
		synchronized (manager()) {
			// Matched by name and argument count only, among the methods the class itself
			// declares. Boxed arguments are unboxed for primitive parameters.
			for (java.lang.reflect.Method m : type.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					try {
						m.setAccessible(true);
						// For a static method invoke ignores the target, so the class name string
						// passed in does no harm.
						return m.invoke(target, args);
					} catch (ReflectiveOperationException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	static boolean playing() {
		Object player = get(get("GameConfig", "music"), "player");
		return ((javax.microedition.media.Player) player).getState() == javax.microedition.media.Player.STARTED;
	}

	/** The slider level that the menus play the music at, 0 when it is stopped. */
	static int music() {
		// musicLevel counts only while the player is STARTED.
		return playing() ? (Integer) get(manager(), "musicLevel") : 0;
	}

	/** A board of the running game's kind, laid out from these rows. */
	static Object newBoard(int[][] rows) {
		try {
			java.lang.reflect.Constructor<?> c = type("BubbleBoard").getDeclaredConstructor(int[][].class);
			c.setAccessible(true);
			// Cast to Object so that rows is the one argument and is not spread as varargs.
			return c.newInstance((Object) rows);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void key(int code) {
		DisplayAccess display = display();
		// Released at once. Tests that need a held key call the display themselves.
		display.keyPressed(code);
		display.keyReleased(code);
	}

	static void tap(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
	}

	interface Condition {
		boolean holds();
	}

	/** Waits, at most 20 s, until the condition holds. */
	static void waitFor(String what, Condition condition) {
		// The condition is tried first at once, then every 20 ms, so one that already holds
		// returns without sleeping.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
