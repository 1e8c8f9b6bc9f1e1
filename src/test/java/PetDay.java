/**
 * The pet's days (PetScene) as a player drives them: the action menu, its options and the system
 * menu. The scene and its Pet are the live ones the game runs.
 */
final class PetDay {

    static final int FITNESS = 0, READING = 1, FOOD = 2, PRAYER = 3, SLEEP = 4, MINI_GAME = 5;

    static Object scene;
    static Object pet;

    /** Waits for a new PetScene to run its loop. */
    static void find() throws Exception {
        Game.waitFor("the pet's day", 15000, () -> Game.live("PetScene") != null
                && Game.get(Game.live("PetScene"), "actionParams") != null && Game.get("PetScene", "petSprite") != null);
        scene = Game.live("PetScene");
        pet = Game.get(scene, "pet");
    }

    static int state() throws Exception {
        return Game.num(scene, "sceneState");
    }

    static void waitState(int state) throws Exception {
        Game.waitFor("pet scene state " + state, 30000, () -> state() == state);
    }

    static int stat(int i) throws Exception {
        return ((Number) Game.call(pet, "getStat", i)).intValue();
    }

    static int level(int i) throws Exception {
        return ((Number) Game.call(pet, "getLevel", i)).intValue();
    }

    static int vigor() throws Exception {
        return ((Number) Game.call(pet, "getVigor")).intValue();
    }

    static int day() throws Exception {
        return Game.num(pet, "day");
    }

    static int[] stats() throws Exception {
        int[] stats = new int[5];
        for (int i = 0; i < 5; i++) {
            stats[i] = stat(i);
        }
        return stats;
    }

    static String label() throws Exception {
        Object sprite = Game.get("PetScene", "petSprite");
        return sprite == null ? null : (String) Game.get(sprite, "label");
    }

    /** Puts off the idle animations, so that the soft keys act at once. */
    static void calm() throws Exception {
        for (String timer : new String[] {"walkTimer", "happyTimer", "yawnTimer", "sleepTimer"}) {
            Game.set(scene, timer, (short) 0);
        }
        Game.waitFor("the pet to stand", 10000, () -> Game.num(pet, "animTick") == 0);
    }

    /** Opens the action menu and waits until its opening animation is over. */
    static void openActions() throws Exception {
        waitState(1);
        calm();
        Game.key(Game.SELECT);
        waitState(2);
        Game.waitFor("the action icons", 5000, () -> Game.num(scene, "menuIndex") == 6);
    }

    /** Chooses an option of the action menu and, for those that have one, its variant. */
    static void choose(int option, boolean strong) throws Exception {
        openActions();
        for (int m; (m = Game.num(scene, "menuIndex")) != option;) {
            Game.key(m == 6 || m / 3 > option / 3 ? Game.UP : m / 3 < option / 3 ? Game.DOWN
                    : m % 3 > option % 3 ? Game.LEFT : Game.RIGHT);
        }
        Game.key(Game.SELECT);
        if (option != READING && option != SLEEP) {
            waitState(10);
            if (strong) {
                Game.key(Game.DOWN);
            }
            Game.key(Game.SELECT);
        }
    }

    /** Opens the system menu and waits until its opening animation is over. */
    static void openSystem() throws Exception {
        waitState(1);
        calm();
        Game.key(Game.RIGHT_SOFT);
        waitState(9);
        Game.waitFor("the system icons", 5000, () -> Game.num(scene, "systemMenuIndex") == 0);
    }
}
