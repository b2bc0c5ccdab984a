/*
 * Loads script.bin in two stages, the header once through loadScripts and one scene block per
 * scene through loadScene, and runs that scene's short-code scripts. Actors come in through
 * register and advancePath. A started script runs on track 0 through update and run; run changes
 * variables inline and hands display commands to show, which switches CGame to the matching state.
 * A second track runs a parallel script that executes only the commands that show nothing. All
 * state is static, so only one main script runs at a time, guarded by currentActor.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The script (event) engine and the global variables. A script runs in CGame state 7. A command
 * that shows something hands the frame to CGame (dialog 8, camera pan 9, trailer 6, option menu
 * 12, hint 3, scene change 11, menu screen 10), and CGame comes back to state 7 when it is done.
 *
 * /bin/script.bin, big-endian, UTF as DataInput.readUTF:
 *   short n; n x (byte type, byte mask)       variableTypes (1 cleared on a new game, 2 on every
 *                                             scene entry), configMask (0 also saved per hero)
 *   short n; n x (UTF title, text, requiredText, maxText, reward)         Task.entries
 *   byte n; int offset[n]                     scene blocks, from the file start; -1 no scripts
 *   scene block:
 *     short n; n x (UTF text; byte k; short sign[3k])  dialogTexts, dialogSigns
 *     short n; n x (UTF title; byte k; UTF option[k])  optionTitles, optionTexts
 *     short n; short code[n]                            scriptData
 *     short n; short start[n]                           scriptIndex
 * Script i is code from start[i]: trigger, condition variable (-1 none), condition value, then
 * commands. It belongs to the actors whose attributes[5] is i. Triggers: 0 once after the actor
 * spawns, 1 when the hero stands in its bounds (attributes[10..13]), 2 the same and fire. Commands
 * (opcode: arguments; "to" is an index into code; actor -1 is the script's own actor):
 *   0 end                        1 dialog: actor, text, style, animation
 *   2 pan: x, y, speed           3 trailer: group, actor hidden after it
 *   4 option menu: menu          5 scene: scene, x, y, direction
 *   6 set: var, value            7 add: var, value
 *   8 if: var, value, to         9 if option: menu, value, to     (go to "to" unless equal)
 *  10 go to: to                 11 mode: flags (1 skippable, 2 auto play, 4 follow speaker), delay
 *  12 walk: actor, x, y, dir    13 wait: frames
 *  14 wait until no one walks   15 parallel: script (runs beside, shows nothing)
 *  16 task: task, state         17 if task: task, state, to
 *  18 hint: actor (a HintScreen)   19 menu: scene, area (ShopScreen.enterScene; its back key
 *                                returns to the script, as the mall's entries return to the mall)
 *  20 key area: area            21 open area: area     (rows of ResourceLoader.itemFields, listed
 *                                by the area picker, ShopScreen scene 4)
 */
public final class GameConfig {
    /**
     * Sized from the header; the file holds no values, so every variable starts at 0 after
     * loadScripts.
     */
    public static short[] variables;
    public static byte[] variableTypes;
    public static byte[] configMask;
    public static String[] dialogTexts;
    public static short[][] dialogSigns;
    public static String[] optionTitles;
    public static String[][] optionTexts;
    /**
     * Chosen value per option menu of the current scene, read by command 9; it is reset to an
     * empty array on every loadScene.
     */
    public static int[] optionResults;
    public static short[] scriptData;
    public static short[] scriptIndex;
    /**
     * Actor whose script runs on track 0. While it is not null, no other script can start; stop
     * sets it back to null.
     */
    public static Actor currentActor;
    public static boolean skipping;
    public static boolean skippable;
    public static boolean autoPlay;
    public static int autoDelay;
    public static boolean followSpeaker;
    public static boolean parallelRunning;

    /**
     * Operand count for each opcode; run adds it to step pc past the command.
     */
    private static final byte[] ARGS = {0, 4, 3, 2, 1, 4, 2, 2, 3, 3, 1, 2, 4, 1, 0, 1, 2, 3, 1, 2, 1, 1};
    /**
     * Byte offset of each scene block from the start of script.bin.
     */
    private static int[] sceneOffsets;
    /**
     * Index 0 is the main script, 1 the parallel one. A wait of -1 lasts until no actor walks.
     */
    private static int[] pc = new int[2];
    private static int[] waits = new int[2];
    /**
     * Actors whose spawn trigger has not fired yet. advancePath removes an actor when its
     * trigger-0 script starts, so that script fires once.
     */
    private static Vector armed = new Vector();

    public static void init() {
        // stop runs first, so a running script's actor loses status 1 before the armed list is
        // emptied.
        stop();
        armed.removeAllElements();
    }

    public static void loadScripts() {
        try {
            DataInputStream in = GraphicsUtil.openBinStream("script.bin");
            int count = in.readShort();
            variables = new short[count];
            variableTypes = new byte[count];
            configMask = new byte[count];
            for (int i = 0; i < count; i++) {
                variableTypes[i] = in.readByte();
                configMask[i] = in.readByte();
            }
            Task.entries = new Task[in.readShort()];
            for (int i = 0; i < Task.entries.length; i++) {
                Task task = new Task();
                task.title = in.readUTF();
                task.text = in.readUTF();
                task.requiredText = in.readUTF();
                task.maxText = in.readUTF();
                task.reward = in.readUTF();
                Task.entries[i] = task;
            }
            sceneOffsets = new int[in.readByte()];
            for (int i = 0; i < sceneOffsets.length; i++) {
                sceneOffsets[i] = in.readInt();
            }
            in.close();
        } catch (Exception e) {
            // Errors are printed and swallowed, so whatever was read before the failure stays
            // loaded.
            e.printStackTrace();
        }
    }

    /**
     * A scene past the table, or with offset -1, has no texts and no scripts.
     */
    public static void loadScene(byte scene) {
        // init ends any running script and empties the armed actors before the previous scene's
        // tables are replaced.
        init();
        // Empty tables are set first, so a scene without scripts has zero-length arrays instead of
        // the previous scene's.
        dialogTexts = new String[0];
        dialogSigns = new short[0][];
        optionTitles = new String[0];
        optionTexts = new String[0][];
        optionResults = new int[0];
        scriptData = new short[0];
        scriptIndex = new short[0];
        if (scene >= sceneOffsets.length || sceneOffsets[scene] < 0) {
            return;
        }
        try {
            DataInputStream in = GraphicsUtil.openBinStream("script.bin");
            // The offsets count from the file start, so a fresh stream is opened and skipped
            // forward for every scene.
            in.skip(sceneOffsets[scene]);
            int count = in.readShort();
            dialogTexts = new String[count];
            dialogSigns = new short[count][];
            for (int i = 0; i < count; i++) {
                dialogTexts[i] = in.readUTF();
                // Each dialog has k sign triples, so k = 2 reads 6 shorts.
                dialogSigns[i] = new short[in.readByte() * 3];
                for (int j = 0; j < dialogSigns[i].length; j++) {
                    dialogSigns[i][j] = in.readShort();
                }
            }
            count = in.readShort();
            optionTitles = new String[count];
            optionTexts = new String[count][];
            optionResults = new int[count];
            for (int i = 0; i < count; i++) {
                optionTitles[i] = in.readUTF();
                optionTexts[i] = new String[in.readByte()];
                for (int j = 0; j < optionTexts[i].length; j++) {
                    optionTexts[i][j] = in.readUTF();
                }
            }
            scriptData = GraphicsUtil.readShortArray(in);
            scriptIndex = GraphicsUtil.readShortArray(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for every actor that is bound to a row. Arms its spawn trigger.
     */
    public static void register(Actor actor) {
        // Actors without a script (attributes[5] < 0) are not armed, and the contains check keeps
        // a registered actor from being armed twice.
        if (actor.attributes[5] >= 0 && !armed.contains(actor)) {
            armed.addElement(actor);
        }
    }

    /**
     * Called from the actor's update while it has a script (attributes[5]) and is not in one.
     * When the trigger and condition hold, the script starts: the actor gets status 1 until it
     * ends, and the game goes to state 7.
     */
    public static void advancePath(Actor actor) {
        int id = actor.attributes[5];
        // Nothing starts while a script already runs, or when this scene's index has no entry for
        // the id.
        if (currentActor != null || scriptIndex == null || id >= scriptIndex.length) {
            return;
        }
        int start = scriptIndex[id];
        short trigger = scriptData[start];
        if (trigger == 0) {
            // removeElement both tests and uses up the arming, so a spawn script runs only once
            // per registration.
            if (!armed.removeElement(actor)) {
                return;
            }
        } else if (!GraphicsUtil.pointInRect(CGame.hero.attributes[8], CGame.hero.attributes[9], actor.getBounds())
                || trigger == 2 && !KeyInput.isNewlyPressed(16384)) {
            return;
        }
        short var = scriptData[start + 1];
        // A condition variable of -1 skips the check; for example, variable 3 with value 1 starts
        // only once variables[3] is 1.
        if (var >= 0 && variables[var] != scriptData[start + 2]) {
            return;
        }
        currentActor = actor;
        actor.setStatusFlag(1);
        // Execution starts after the three header shorts: trigger, variable and value.
        pc[0] = start + 3;
        waits[0] = 0;
        CGame.changeState((byte) 7);
    }

    /**
     * With no script running (CGame.refreshScene) it returns to the state that entered 7, or to
     * play when that was 7 itself.
     */
    public static void update() {
        if (parallelRunning) {
            // The parallel track runs before the main one in every frame, even when no main script
            // is running.
            runParallel();
        }
        if (currentActor == null) {
            CGame.changeState(CGame.previousState != 7 ? CGame.previousState : (byte) 3);
        } else {
            run(0);
        }
    }

    public static void draw(Graphics graphics) {
        CGame.drawScene(graphics);
    }

    public static void runParallel() {
        run(1);
    }

    /**
     * The first task taken and not handed in, else the first not taken, else 0.
     */
    public static int nextTipIndex() {
        int next = -1;
        for (int i = 0; i < Task.entries.length; i++) {
            short state = Task.entries[i].state;
            // State 99 counts the same as state 1.
            if (state == 1 || state == 99) {
                return i;
            }
            if (state == 0 && next < 0) {
                next = i;
            }
        }
        return next < 0 ? 0 : next;
    }

    /**
     * Runs commands of one track until one waits, hands the frame to CGame, or ends the script.
     */
    private static void run(int track) {
        // While a wait is set, the track only moves walkers and counts down. A positive wait drops
        // by one per frame; -1 ends once Actor.activeCount reaches 0.
        if (waits[track] != 0) {
            walk();
            if (waits[track] > 0) {
                waits[track]--;
            } else if (Actor.activeCount <= 0) {
                waits[track] = 0;
            }
            return;
        }
        short[] code = scriptData;
        while (true) {
            int p = pc[track];
            short op = code[p];
            // pc moves past the command before it runs, so jumps simply overwrite it and display
            // commands resume at the next command when the frame comes back.
            pc[track] = p + 1 + ARGS[op];
            switch (op) {
                case 0:
                    // An end on track 0 stops everything, the parallel track included, and returns
                    // to play; on track 1 only the parallel script ends.
                    if (track == 0) {
                        stop();
                        CGame.changeState((byte) 3);
                    } else {
                        parallelRunning = false;
                    }
                    return;
                case 6:
                    variables[code[p + 1]] = code[p + 2];
                    break;
                case 7:
                    variables[code[p + 1]] += code[p + 2];
                    break;
                case 8:
                    if (variables[code[p + 1]] != code[p + 2]) {
                        // Jump targets are absolute indexes into scriptData, not offsets from the
                        // command.
                        pc[track] = code[p + 3];
                    }
                    break;
                case 9:
                    if (optionResults[code[p + 1]] != code[p + 2]) {
                        pc[track] = code[p + 3];
                    }
                    break;
                case 10:
                    pc[track] = code[p + 1];
                    break;
                case 11:
                    skippable = (code[p + 1] & 1) != 0;
                    autoPlay = (code[p + 1] & 2) != 0;
                    followSpeaker = (code[p + 1] & 4) != 0;
                    autoDelay = code[p + 2];
                    break;
                case 12:
                    // The actor, x, y and direction are passed on to spawnAt together with false.
                    actorOf(code[p + 1]).spawnAt(code[p + 2], code[p + 3], code[p + 4], false);
                    break;
                case 13:
                    waits[track] = code[p + 1];
                    // Waits return at once, so the count starts on the next frame.
                    return;
                case 14:
                    waits[track] = -1;
                    return;
                case 15:
                    // Starts the parallel script after its three header shorts, without checking
                    // its trigger or condition, and replaces any parallel script already running.
                    pc[1] = scriptIndex[code[p + 1]] + 3;
                    waits[1] = 0;
                    parallelRunning = true;
                    break;
                case 16:
                    Task.entries[code[p + 1]].state = code[p + 2];
                    break;
                case 17:
                    if (Task.entries[code[p + 1]].state != code[p + 2]) {
                        pc[track] = code[p + 3];
                    }
                    break;
                case 20:
                    CGame.hero.selectedSlot = (byte) code[p + 1];
                    break;
                case 21:
                    // Area ids are stored as strings in the hero's freeAreas; running command 21
                    // twice adds the same id twice.
                    CGame.hero.freeAreas.addElement(String.valueOf(code[p + 1]));
                    break;
                default:
                    // The parallel script shows nothing: these are passed over there.
                    if (track == 0) {
                        // A display command ends this frame's run, and CGame's state for that
                        // command takes over until it comes back to state 7.
                        show(op, code, p);
                        return;
                    }
                    break;
            }
        }
    }

    private static void show(short op, short[] code, int p) {
        switch (op) {
            case 1:
                // The dialog speaker is stored as the actor's attributes[1], not as its index.
                CGame.dialogActorId = actorOf(code[p + 1]).attributes[1];
                CGame.dialogTextId = code[p + 2];
                CGame.dialogStyle = code[p + 3];
                CGame.dialogAnimAction = code[p + 4];
                CGame.changeState((byte) 8);
                break;
            case 2:
                CGame.targetX = code[p + 1];
                CGame.targetY = code[p + 2];
                CGame.moveSpeed = code[p + 3];
                CGame.changeState((byte) 9);
                break;
            case 3:
                CGame.trailerGroup = code[p + 1];
                CGame.trailerActor = actorOf(code[p + 2]);
                CGame.changeState((byte) 6);
                break;
            case 4:
                skipping = false;
                CGame.textIndex = (byte) code[p + 1];
                CGame.changeState((byte) 12);
                break;
            case 5:
                CGame.nextPhase = (byte) code[p + 1];
                CGame.heroTargetX = code[p + 2];
                CGame.heroTargetY = code[p + 3];
                CGame.heroTargetDirection = code[p + 4];
                // stop runs before the state change, so the script and its actor's status 1 end
                // with this scene.
                stop();
                CGame.changeState((byte) 11);
                break;
            case 18:
                ((HintScreen) actorOf(code[p + 1])).start();
                break;
            case 19:
                // The current game state is kept in ShopScreen.helpTopic before the menu scene is
                // entered.
                ShopScreen.helpTopic = CGame.gameState;
                ShopScreen.enterScene((byte) code[p + 1], (byte) code[p + 2]);
                break;
            default:
                break;
        }
    }

    private static Actor actorOf(int id) {
        // Any negative id, not only -1, means the script's own actor.
        return id < 0 ? currentActor : CGame.getActor(id);
    }

    /**
     * Walkers (state 4) take their steps while a script waits.
     */
    private static void walk() {
        Actor[] actors = CGame.actors;
        // Walkers are updated from the back of the array to the front; then all actors are updated
        // through CGame, followed by updateNear with 2.
        for (int i = actors.length - 1; i >= 0; i--) {
            if (actors[i] != null && actors[i].attributes[3] == 4) {
                actors[i].update();
            }
        }
        CGame.updateActors();
        CGame.updateNear((byte) 2);
    }

    private static void stop() {
        if (currentActor != null) {
            // The script's actor loses status 1, which advancePath set when the script started; pc
            // is left as it is because every start sets it again.
            currentActor.clearStatus(1);
        }
        currentActor = null;
        skipping = false;
        skippable = false;
        autoPlay = false;
        followSpeaker = false;
        parallelRunning = false;
        waits[0] = 0;
        waits[1] = 0;
    }
}
