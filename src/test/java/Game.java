import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * GameMidlet as it starts on a phone: MicroEmulator headless, RMS in memory, a 240x320 screen and
 * the emulator's own MIDlet class loader. Surefire forks a JVM per test class, so each class has
 * one game. The game's classes are the class loader's, not the test's, so they are reached by
 * name. Its screens live only on the game thread's stack; live() finds them through JDI, the
 * test JVM being started with a JDWP agent (see the surefire argLine).
 */
final class Game {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;

    /** Everything the game and the emulator printed or logged. */
    static final StringBuffer log = new StringBuffer();
    static ClassLoader loader;
    static Object midlet;
    static volatile Object grabbed;
    private static Object vm;

    static void start() throws Exception {
        PrintStream capture = new PrintStream(new OutputStream() {
            public void write(int b) {
                if (log.length() > 1 << 20) {
                    log.delete(0, 1 << 19);
                }
                log.append((char) b);
            }
        }, true);
        System.setOut(capture);
        System.setErr(capture);
        Logger.removeAllAppenders();
        Logger.addAppender(e -> log.append(e.getMessage()).append('\n'));
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "GameMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        waitFor("the sound prompt", 5000, () -> display().getCurrent() != null
                && display().getCurrent().getClass() == type("AudioController"));
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess();
    }

    /** Answers the sound prompt and waits for the main menu; returns the title's controller. */
    static Object startToMenu(boolean sound) throws Exception {
        start();
        key(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitFor("title", 10000, () -> scene() == 3 && live("GameController") != null
                && get(live("GameController"), "logoScreen") != null);
        Object title = live("GameController");
        // Keys are swallowed until the logo shows "press any key"; the key that opens the menu is
        // not passed on to it.
        long end = System.currentTimeMillis() + 10000;
        while (num(title, "state") == 1 && System.currentTimeMillis() < end) {
            key(UP);
            Thread.sleep(100);
        }
        waitFor("main menu", 1000, () -> get(title, "listScreen") != null);
        return title;
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    static int scene() throws Exception {
        return ((Number) get("SceneManager", "scene")).intValue();
    }

    /** A field of an object, or a static field when target is a class name. */
    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof String ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof String ? null : target, value);
    }

    static int num(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    private static Field field(Object target, String name) throws Exception {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a public method by name and argument count. */
    static Object call(Object target, String name, Object... args) throws Exception {
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            types.add(c);
            addInterfaces(c, types);
        }
        for (Class<?> c : types) {
            for (Method m : c.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        return m.invoke(target, args);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        // another overload, or a class of a package not exported: try its interfaces
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void addInterfaces(Class<?> c, List<Class<?>> into) {
        for (Class<?> i : c.getInterfaces()) {
            into.add(i);
            addInterfaces(i, into);
        }
    }

    static Object canvas() throws Exception {
        return get(midlet, "canvas");
    }

    /**
     * Presses and releases a key on the current screen. On the game canvas it waits until the game
     * read the key and then for its next read, so the key's frame has been handled.
     */
    static void key(int code) throws Exception {
        DisplayAccess display = display();
        Object canvas = canvas();
        boolean onCanvas = display.getCurrent() == canvas;
        display.keyPressed(code);
        long start = System.currentTimeMillis();
        boolean seen = false;
        while (onCanvas && (num(canvas, "pendingKey") == code || !seen)) {
            seen |= num(canvas, "pendingKey") == code;
            if (!seen && System.currentTimeMillis() - start > 300) {
                break;
            }
            if (System.currentTimeMillis() - start > 10000) {
                fail("key " + code + " not read" + tail());
            }
            checkAlive();
            Thread.sleep(1);
        }
        int polls = onCanvas ? num(canvas, "keyPollCounter") : 0;
        while (onCanvas && num(canvas, "keyPollCounter") == polls && System.currentTimeMillis() - start < 1000) {
            Thread.sleep(1);
        }
        display.keyReleased(code);
        if (!onCanvas) {
            Thread.sleep(100);
        }
    }

    /** Holds a key down for a while. */
    static void hold(int code, long millis) throws Exception {
        display().keyPressed(code);
        Thread.sleep(millis);
        display().keyReleased(code);
    }

    /** Hides the game, as an incoming call would, and shows it again. */
    static void interrupt() throws Exception {
        Display display = Display.getDisplay((javax.microedition.midlet.MIDlet) midlet);
        Object canvas = canvas();
        display.setCurrent(new Form("call"));
        waitFor("hidden", 3000, () -> !(Boolean) get("MainCanvas", "isForeground"));
        display.setCurrent((javax.microedition.lcdui.Displayable) canvas);
        waitFor("shown again", 3000, () -> (Boolean) get("MainCanvas", "pendingResume"));
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            checkAlive();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + tail());
            }
            Thread.sleep(10);
        }
    }

    private static long lastLook;
    private static int spins;

    /** Fails when the scene thread caught an exception: it then spins in SceneManager.run. */
    static void checkAlive() {
        long now = System.currentTimeMillis();
        if (now - lastLook < 100) {
            return;
        }
        lastLook = now;
        boolean spinning = false;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = t.getValue();
            spinning |= t.getKey().getName().startsWith("MIDletThread-") && stack.length > 0
                    && stack[0].getClassName().equals("SceneManager") && stack[0].getMethodName().equals("run");
        }
        spins = spinning ? spins + 1 : 0;
        if (spins > 2) {
            fail("the scene thread caught an exception and spins" + tail());
        }
    }

    /** The end of the game's log, and where the game thread is. */
    static String tail() {
        int n = log.length();
        StringBuilder where = new StringBuilder("\n--- game log ---\n").append(log.substring(Math.max(0, n - 2000)));
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey().getName().startsWith("MIDletThread-")) {
                where.append("\n--- ").append(t.getKey().getName()).append(" ---");
                for (StackTraceElement e : t.getValue()) {
                    where.append("\n  ").append(e);
                }
            }
        }
        return where.toString();
    }

    /**
     * The one reachable instance of a game class, other than those given, or null. JDI lists the
     * instances; each is stored in {@link #grabbed} to hand it over to the test.
     */
    static Object live(String className, Object... not) throws Exception {
        List<Object> all = lives(className);
        all.removeAll(java.util.Arrays.asList(not));
        if (all.size() > 1) {
            fail(all.size() + " live " + className);
        }
        return all.isEmpty() ? null : all.get(0);
    }

    static synchronized List<Object> lives(String className) throws Exception {
        if (vm == null) {
            Properties agent = (Properties) Class.forName("jdk.internal.vm.VMSupport")
                    .getMethod("getAgentProperties").invoke(null);
            String address = agent.getProperty("sun.jdwp.listenerAddress");
            Object manager = Class.forName("com.sun.jdi.Bootstrap").getMethod("virtualMachineManager")
                    .invoke(null);
            for (Object connector : (List<?>) call(manager, "attachingConnectors")) {
                if ("com.sun.jdi.SocketAttach".equals(call(connector, "name"))) {
                    Map<?, ?> args = (Map<?, ?>) call(connector, "defaultArguments");
                    call(args.get("hostname"), "setValue", "127.0.0.1");
                    call(args.get("port"), "setValue", address.substring(address.lastIndexOf(':') + 1));
                    vm = call(connector, "attach", args);
                }
            }
        }
        Object holder = ((List<?>) call(vm, "classesByName", "Game")).get(0);
        Object slot = call(holder, "fieldByName", "grabbed");
        List<Object> found = new ArrayList<>();
        for (Object type : (List<?>) call(vm, "classesByName", className)) {
            for (Object instance : (List<?>) call(type, "instances", 0L)) {
                call(holder, "setValue", slot, instance);
                if (grabbed.getClass().getClassLoader() == loader) {
                    found.add(grabbed);
                }
            }
        }
        grabbed = null;
        return found;
    }

    /** Writes a save through the game's own GameSaveData, as the end of a day does. */
    static void save(byte[] stats, byte[] levels, short[] order, boolean[] learned, int readIndex, int file,
            int day) throws Exception {
        Object data = get("MainCanvas", "gameData");
        call(data, "saveSkillExp", stats);
        call(data, "saveSkillLevel", levels);
        call(data, "saveAssignQA", order);
        call(data, "saveQuKnow", learned);
        call(data, "saveOther", (short) readIndex, (short) file, (short) day);
    }

    /** Record 1 of a record store, or null when the store is missing. */
    static byte[] record(String store) throws Exception {
        String[] names = RecordStore.listRecordStores();
        if (names == null || !java.util.Arrays.asList(names).contains(store)) {
            return null;
        }
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Stops what the game runs; surefire ends the JVM after the class anyway. */
    @SuppressWarnings("deprecation")
    static void stop() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("MIDletThread")) {
                t.stop();
            }
        }
    }
}
