/*
 * Runs the whole game from one canvas: the thread in run() polls input, repaints and waits out
 * frameMs, and paint() both updates and draws whichever state gameState names, from the logos and
 * menus through scene loading, play, dialogs, camera moves and transitions. changeState is the one
 * place gameState is assigned; it releases what the outgoing state held, prepares the incoming one
 * and records previousState for states that return. Scenes load step by step through
 * performLoadStep, which reads scenes.bin into tables sized from config.bin, spawns actors into
 * the shared static actors array, and state 2 then places the hero. During play updateActors
 * rebuilds, every frame, the near, draw and secondary id lists that updateNear and drawWorld walk,
 * with the draw lists kept sorted on attributes[9]. Popups, toasts, confirm dialogs, fades and
 * messages are static overlay state drawn after the current state.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import lt.resource.GRAS;
import lt.sms.cm.CMSMS;

import unnamed.Actor;
import unnamed.AniPlayer;
import unnamed.CollectTask;
import unnamed.CombatUnit;
import unnamed.Equipment;
import unnamed.FighterRole;
import unnamed.FlyerLoader;
import unnamed.FlyerUnit;
import unnamed.FontMetrics;
import unnamed.FrameData;
import unnamed.GameConfig;
import unnamed.GameData;
import unnamed.GraphicsUtil;
import unnamed.Hero;
import unnamed.HintScreen;
import unnamed.ItemManager;
import unnamed.Task;
import unnamed.KeyInput;
import unnamed.LabelRenderer;
import unnamed.Log2;
import unnamed.PalettedImage;
import unnamed.RegionRenderer;
import unnamed.ResourceLoader;
import unnamed.ShopScreen;
import unnamed.SkillEffect;
import unnamed.SoundManager;
import unnamed.Summoner;
import unnamed.TextLayout;
import unnamed.TextMetrics;
import unnamed.TileMap;
import unnamed.UiLayout;

/**
 * Canvas and Runnable at once: the game thread calls repaint and serviceRepaints, so paint runs
 * once per frame and carries both the update and the drawing. Almost all state is static; the
 * instance fields only hold the multi-pointer arrays passed to getCurrentPointer.
 */
public class CGame extends Canvas implements Runnable {
    /**
     * Height of logo_1, set on entering state 20; it bounds the row loop that builds the waving
     * logo in introBuffer.
     */
    private static int logoHeight;
    public static boolean showBadge;
    /**
     * Used entries of secondaryIds; updateActors resets it to zero and refills it every frame.
     */
    private static byte secondaryCount;
    private static byte spareCount;
    private static int waveOffset;
    /**
     * Scene-load progress, 0 at the start of state 2; performLoadStep does the work for each value
     * and state 2 finishes the load and enters play once it reaches 100, printing it as a
     * percentage meanwhile.
     */
    private static short loadStep;
    private static byte trailerCount;
    private static int introTimer;
    private static short focusActorId;
    /**
     * Last slot handed out by findFreeActorSlot; spawnSceneActors resets it to actorCapacity, the
     * first runtime slot.
     */
    private static short nextFreeSlot;
    private static int menuSelectFrame;
    /**
     * Number of (position, operation, argument) triples in dialogOps, its length divided by three.
     */
    private static int dialogLineCount;
    private static int dialogColor;
    private static int dialogSavedColor;
    /**
     * First character of the dialog page on screen; paging sets it to the old dialogEnd.
     */
    private static int dialogStart;
    /**
     * End of the current dialog page. drawDialogText lowers it to the position where a third line
     * would start, and raises it to the text length once the last character is drawn, which state
     * 8 reads as the final page.
     */
    private static int dialogEnd;
    private static int moveStepX;
    private static int moveStepY;
    private static int scrollX;
    private static int scrollY;
    /**
     * Frames left in the state-9 camera scroll; the state returns to the script when it reaches 0.
     */
    private static int scrollSteps;
    /**
     * Number of trailer groups in the current scene, read by loadTrailers and bounding
     * findTrailerGroup.
     */
    private static int regionCount;
    protected static final byte WORD_PER_LINE = 9;
    public static Hero hero;
    public static Actor trailerActor;
    private static Graphics offscreenGraphics;
    public static MIDlet midlet;
    public static short tileImageCount;
    public static boolean running;
    /**
     * Per class index flag byte from config.bin. spawnSceneActors reads bit 8 as the scene
     * controller record, 0x20 as the record naming itemActorId and 0x40 as the record naming
     * keyActorId.
     */
    public static byte[] classFlags;
    /**
     * Start of each scene's data in scenes.bin, sceneCount + 1 entries; load step 99 skips to
     * dataOffsets[scene].
     */
    private static int[] dataOffsets;
    /**
     * Actors by id. Ids below actorCapacity are the scene records in sceneData order, ids from
     * actorCapacity up are runtime slots for clones and the companion, and slot 0 receives the
     * hero when state 2 finishes loading.
     */
    public static Actor[] actors;
    public static String[] stringTable;
    /**
     * Maps a class index (attributes[0] or a record's first short) to the class id that
     * createActorByClass and updateActors switch on.
     */
    public static short[] actorClassIds;
    /**
     * Per trailer group and per actor, keyframe bytes in blocks of nine.
     */
    public static byte[][][] trailerData;
    /**
     * State that changeState left last; closeScreen and the end of a trailer return to it. Leaving
     * state 119 restores the value it held before 119 was entered.
     */
    public static byte previousState;
    private static Actor dialogActor;
    private static Image timeoutImage;
    public static short iconFrameId;
    private static byte[] itemFlagsA;
    public static short[] dialogRect;
    /**
     * Per scene, the animation preset ids that load steps 15 to 95 load one by one and that step 0
     * keeps resident.
     */
    private static short[][] animSequences;
    public static byte gameState;
    private static Actor focusActor;
    private static Image musicImage;
    public static short bgAnimId;
    private static byte[] itemFlagsB;
    public static String[] optionLabels;
    /**
     * Five (frame, timer) pairs, one for each inline dialog icon that drawDialogText animates.
     */
    private static short[][] dialogIcons;
    public static byte currentScene;
    private static Image introBuffer;
    public static short heroTargetX;
    /**
     * Actor count of each trailer group.
     */
    private static byte[] trailerCounts;
    public static int camShake;
    private static String dialogText;
    private static Image logo1;
    public static short heroTargetY;
    /**
     * Actor ids of each trailer group, parallel to trailerData.
     */
    private static short[][] trailerActorIds;
    public static int moveSpeed;
    private static String hintText;
    private static Image logo2;
    public static short heroTargetDirection;
    public static byte nextPhase;
    public static int targetX;
    private static Image logo3;
    public static short dialogStyle;
    public static int targetY;
    private static Image splashImage;
    public static short dialogActorId;
    private static short[] itemIds;
    public static int camX;
    private static Image touchImage;
    public static short dialogAnimAction;
    public static int camY;
    private static Image menuBgImage;
    public static short dialogTextId;
    public static int trailerGroup;
    private static Image menuSlidesImage;
    public static int trailerFrame;
    private static Image closeImage;
    public static short nearCount;
    /**
     * Formatting signs of the current dialog text from GameConfig.dialogSigns, as consecutive
     * triples of text position, operation and argument.
     */
    private static short[] dialogOps;
    public static byte activeIdCount;
    public static int trailerTimer;
    private static Image yesImage;
    private static Image noImage;
    public static byte textIndex;
    public static int optionIndex;
    private static Image exitImage;
    /**
     * Count read from config.bin that sizes FrameData.presets and the keep bitsets of
     * unloadUnused, so every animation preset id must stay below it.
     */
    private static short actorCount;
    /**
     * Length in frames of each trailer group; state 6 ends the trailer when trailerFrame reaches
     * it.
     */
    private static short[] trailerLengths;
    private static byte sceneCount;
    private static Image moreGameImage;
    /**
     * Number of suit images; sizes FrameData.suits and the used-suit bitset in unloadUnused.
     */
    private static short paletteCount;
    private static byte savedState;
    /**
     * Flag bits of the current scene, read in load step 99 and tested through hasFlag.
     */
    private static int sceneFlags;
    private static Image helpImage;
    private static short itemTypeTotal;
    private static byte previousScene;
    /**
     * Frames spent in the current state; changeState resets it and paint counts it up once per
     * frame outside suspension and open dialogs.
     */
    private static int stateTimer;
    private static Image selectImage;
    private static short stringBank;
    private static int lastKey;
    /**
     * Number of actor records in the current scene; slots below it belong to those records and
     * findFreeActorSlot only hands out slots from here up.
     */
    private static short actorCapacity;
    private static short dialogAnimId;
    /**
     * How state 2 sets up the hero when loading ends: 0 new game, 1 keep the loaded hero, 2 place
     * it at pendingX/Y after a cover transition, 3 build a new Hero at heroTargetX/Y, 4 move the
     * loaded hero to heroTargetX/Y.
     */
    private static byte enterMode;
    private static int pendingX;
    public static boolean touchLeft;
    private static int pendingY;
    public static boolean touchRight;
    public static int pendingDirection;
    public static boolean touchUp;
    private static int imageWidth;
    public static boolean touchDown;
    /**
     * Frame length in milliseconds that run() waits for; also the amount expBoostTimer drops per
     * play frame.
     */
    public static byte frameMs = 60;
    /**
     * 600000 ms, ten minutes.
     */
    public static int expBoostDuration = 600000;
    public static boolean dialogHold = false;
    public static byte armSlotMode = 0;
    public static boolean extraFlag = false;
    public static boolean auxFlag = false;
    public static boolean spareFlag = false;
    public static boolean reserveFlag = false;
    public static boolean progressFlag = false;
    private static Image skipImage = null;
    public static boolean enabledFlag = true;
    private static short[] animParams = new short[2];
    private static short animId = 65;
    public static boolean optionalFlag = false;
    public static boolean standbyFlag = false;
    public static boolean markerFlag = false;
    private static long lastFrameTime = 0L;
    public static boolean suspended = false;
    public static boolean inputEnabled = true;
    public static int sessionCount = 0;
    public static boolean pauseFlag = false;
    private static boolean idleFlag = false;
    private static int lastPointerX = -1;
    private static int lastPointerY = -1;
    public static boolean sessionFlag = false;
    private static int rotationTick = 0;
    private static int blinkTick = 0;
    private static byte menuCursor = 0;
    /**
     * Text box of the about screen, set to 300 x 200 and centred, giving a top-left corner of (50,
     * 20).
     */
    private static short[] subPanelRect = new short[4];
    private static String[] mainMenuItems = {"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e",
            "\u5173\u4e8e"};
    private static byte mainMenuIndex = 0;
    public static byte menuState = -1;
    /**
     * One (frame, timer) pair per action of menu preset 81, sized when the main menu opens; a pair
     * back at (0, 0) is what the menu reads as an animation that has ended.
     */
    private static short[][] menuIconFrames = null;
    public static boolean confirmDelete = false;
    public static String qqUrl = "http://t.qq.com/examplestudio";
    public static String weiboUrl = "http://weibo.com/examplestudio";
    private static boolean waitForRelease = true;
    /**
     * Label colours for filled save slots, indexed by the slot hero's battleMode: white, red, blue
     * and one more.
     */
    private static int[] colorTable = {16777215, 16711680, 255, 16411146};
    private static int menuSubState = 0;
    private static boolean actionDone = false;
    public static boolean coverActive = false;
    private static boolean coverDone = false;
    private static short coverX = 0;
    private static short coverY = 0;
    private static short coverStepX = 0;
    private static short coverStepY = 0;
    private static short coverSize = 80;
    private static Image coverImage = null;
    private static short[] coverRect = null;
    private static int hintTimer = 0;
    public static boolean waveStartPending = false;
    public static boolean bossWaveFlag = false;
    private static boolean waveEnded = false;
    /**
     * Respawns that count toward ending a rest in wave scenes, and the value
     * CombatUnit.roundCounter gets on each scene load.
     */
    public static byte restLimit = 4;
    public static int restCount = 0;
    public static boolean inBattle = false;
    public static boolean restFlag = false;
    public static boolean battleReady = true;
    private static byte introCounter = 0;
    public static int shakeCounter = 0;
    public static AniPlayer aniPlayer;
    private static FrameData dialogAnim = null;
    private static short[] animOut = new short[2];
    /**
     * Number of inline icons; computeDialogRect recounts it for style-0 bubbles and drawDialogText
     * stops applying signs past it.
     */
    private static byte dialogIconCount = 18;
    private static short autoTimer = 0;
    private static boolean dialogShown = false;
    private static short fadeAlpha = 0;
    private static byte fadeState = 0;
    private static byte bannerPhase = 0;
    private static byte bannerTimer = 0;
    public static short[][] sceneData = null;
    public static byte playerActorId = 0;
    public static byte itemActorId = 0;
    public static short keyActorId = 0;
    public static byte lastSmId = -1;
    public static byte musicId = 0;
    private static byte baseLevel = 0;
    /**
     * Visible rectangle in world coordinates (left, top, right, bottom); actors overlapping it are
     * put in the draw lists.
     */
    public static short[] cameraRectNear = new short[4];
    /**
     * View rectangle grown by half a screen on each side; class 20 and 120 actors inside it keep
     * updating without being drawn.
     */
    private static short[] cameraRectFar = new short[4];
    private static boolean spareToggle = false;
    public static HintScreen hintScreen = null;
    /**
     * The type-102 hint trigger that fired last, the script it found and the line to run next.
     */
    public static HintScreen activeTrigger;
    public static int currentScript = -1;
    public static int scriptLine;
    private static int lastRenderIndex = -1;
    private static short holdTimer = 0;
    /**
     * Serialized actor state per scene number (as a string key), written by saveActors on leaving
     * a scene and read back by restoreActors on return.
     */
    public static Hashtable saveStates = new Hashtable<>();
    public static short[] heroData = null;
    public static int maxPlayTime = 9999;
    /**
     * Ids of actors updated this frame, up to 200; rebuilt by updateActors and walked by
     * updateNear.
     */
    public static short[] nearIds = new short[200];
    /**
     * Ids drawn in the main layer, sorted by descending attributes[9]; at most 100.
     */
    public static short[] activeIds = new short[100];
    /**
     * Ids of class 9 actors drawn over the main layer; at most 30.
     */
    private static short[] secondaryIds = new short[30];
    private static short[] tempIds = new short[10];
    /**
     * Ids of the actors taking part in the running trailer.
     */
    private static short[] trailerIds = new short[200];
    /**
     * Five (duration, value) pairs for screen effects: slot 0 shakes the camera, slot 1 fills the
     * screen with a colour pattern, slot 2 fades the whole screen.
     */
    private static short[][] fadeSlots = (short[][]) Array.newInstance(short.class, new int[]{5, 2});
    private static short fadeDir = 0;
    private static short screenFadeAlpha = 0;
    private static short fadeStep = 0;
    private static byte effectTick = 0;
    private static boolean fadeReady = true;
    private static boolean shakeToggle = false;
    private static short flashTick = 0;
    /**
     * Four-entry ring buffer of popups (type, text, frames left), started at popupHead and holding
     * popupCount entries.
     */
    private static short[] popupType = new short[4];
    private static String[] popupText = new String[4];
    private static short[] popupTimer = new short[4];
    /**
     * Frames a new popup stays up.
     */
    private static byte popupLife = 50;
    private static byte popupCount = 0;
    private static byte popupHead = 0;
    /**
     * Baseline y of the newest popup, reset by drawPopups each frame to 170 in town scenes and 200
     * elsewhere.
     */
    private static short popupY = 170;
    public static String dialogTitle = null;
    public static byte dialogType = -1;
    private static byte dialogResult = -1;
    private static byte dialogTimer = 0;
    /**
     * Shared box for the confirm dialogs, the level title and the toast; each recomputes it before
     * drawing.
     */
    public static short[] dialogBoxRect = new short[4];
    private static byte dialogIndex = -1;
    public static String[] dialogOptions = null;
    public static boolean stunned = false;
    public static boolean stunClear = false;
    private static String toastText = "";
    public static boolean toastShown = false;
    public static boolean toastSmall = true;
    public static boolean messageActive = false;
    public static boolean sceneTitleShown = false;
    private static boolean messageCustom = false;
    private static String messageText = "";
    public static short messageTimer = 0;
    public static short messageIndex = 0;
    private static short[] messageRect = null;
    private static byte messagePhase = 0;
    private static int messageAlpha = 0;
    private static boolean debugMode = true;
    /**
     * Currency spent on revives in the death menu and written with saveKey.
     */
    public static int gold = 999;
    public static String saveKey = "ARMS_DIA";
    /**
     * Stored with gold in the saveKey record.
     */
    public static boolean configFlag;
    /**
     * Milliseconds left of the bought experience boost; the HUD shows it while the boost ratio is
     * not 1.
     */
    public static int expBoostTimer;
    public static byte saveVersion;
    /**
     * Flags kept in the ARMS_PUB record.
     */
    public static boolean hasTutorial, hasBonus, hasPet, hasMap, hasTip, hasQuest, isPaused;
    /**
     * Hero type picked on the hero-select screen; a hero spawned afterwards takes it as its
     * battleMode.
     */
    public static byte selectedClass;
    /**
     * Preset holding the glyphs of floating damage texts (AniPlayer.addText); the second preset id
     * in config.bin.
     */
    public static short entryTag;
    public static int waveKills;
    public static boolean companionEnabled = true;
    public static boolean menuEnabled = true;
    public static boolean targetingEnabled = true;
    public static boolean friendlyFire, hideHero, autoBattle, clipDisabled, useBitmapFont, useBinImages;
    public static boolean eventTriggered, updatingStats, swappingEquipment, menuOpen, softKeysShown = true;
    public static boolean screenReady, titleDone, hopeChapterOpen, truthChapterOpen;
    public static boolean secondHeroUnlocked, thirdHeroUnlocked, secondHeroPrompt, thirdHeroPrompt;
    /**
     * Current multi-touch positions, held by reference from getCurrentPointer.
     */
    private int[] pointerXs;
    private int[] pointerYs;
    private int pointerCount = 0;

    static {
        String[] musicLabels = {"\u97f3\u4e50\u5f00\u542f", "\u97f3\u4e50\u5173\u95ed"};
        AniPlayer player = new AniPlayer();
        // drawWorld walks playData by its length, so a player without tables gets 50 entry slots
        // in each.
        if (player.playData == null) {
            player.playData = new short[50][];
        }
        if (player.playInfo == null) {
            player.playInfo = new short[50][];
        }
        aniPlayer = player;
    }

    /**
     * Builds the game in dependency order: data and config tables first, with loadConfig sizing
     * the preset and suit tables before anything loads an animation, then map, UI and resource
     * loaders, the slot heroes and the COUNT and saveKey records. gameState starts at -1 so the
     * first changeState has no outgoing state to tear down.
     */
    public CGame(MIDlet midlet) {
        gameState = -1;
        previousState = -1;
        GameData.load();
        GameConfig.init();
        GameConfig.loadScripts();
        loadConfig();
        TileMap.createInstance();
        ShopScreen.loadIcons();
        GraphicsUtil.initDigits();
        GraphicsUtil.loadUiImages();
        ResourceLoader.init();
        SaveManager.refreshArmSlots();
        SaveManager.loadRecord("COUNT", 120);
        new ChargeManager();
        SaveManager.loadRecord(saveKey, 1);
        try {
            // The first byte of switch.bin decides debugMode: 57 turns it on, any other value off;
            // a missing or unreadable file leaves the default true.
            DataInputStream switchIn = new DataInputStream(GraphicsUtil.openResource("/bin/switch.bin"));
            debugMode = switchIn.readByte() == 57;
            switchIn.close();
        } catch (Exception e) {
        }
        System.out.println(debugMode);
        changeState((byte) 0);
        setFullScreenMode(true);
        FontMetrics.init();
        SoundManager.init();
        CGame.midlet = midlet;
        // The game loop thread starts here, before the starter goods below are created.
        new Thread(this).start();
        // An empty item map gets two starter goods.
        if (Hero.itemsById.size() == 0) {
            System.out.println("11");
            ItemManager.createGoods((short) 1, (short) 2, (byte) 0, false);
            ItemManager.createGoods((short) 1, (short) 36, (byte) 0, false);
        }
    }

    /**
     * Inserts the actor's id (attributes[1]) into list, which is kept in descending order of
     * attributes[9], the coordinate drawn against camY; only actors with flag 16 go in.
     * binarySearchByX gives the slot and the tail moves right by one. Example: entries with values
     * 200, 150, 100 and a new actor at 120 give slot 2, so the list reads 200, 150, 120, 100. A
     * full list logs a warning and the count comes back unchanged.
     */
    private static byte addToDrawList(Actor actor, short[] list, byte count) {
        if (actor.hasFlag(16)) {
            if (count < list.length) {
                if (count > 0) {
                    short slot = (short) binarySearchByX(actor.attributes[9], list, count);
                    if (slot != count) {
                        // Shifting from the end toward the slot moves each entry before its place
                        // is overwritten.
                        for (int i = count; i > slot; i--) {
                            list[i] = list[i - 1];
                        }
                    }
                    list[slot] = actor.attributes[1];
                    count++;
                } else {
                    list[count] = actor.attributes[1];
                    count++;
                }
            } else {
                Log2.warn("WARNNING >>  actorDrawList is full!");
            }
        }
        return count;
    }

    /**
     * Power figure for the hero. With no hero it is baseLevel, taken from the scene controller
     * record. In flag-2 scenes it is a table base picked by variables[52], plus five per
     * variables[54] and one per variables[53]: variables[52] = 3, variables[54] = 2 and
     * variables[53] = 4 give 100 + 10 + 4 = 114. Elsewhere it is GraphicsUtil.randomIntBelow with
     * bound hero.stats[12] / 8 + 1, which is 6 for stats[12] = 40.
     */
    public static final int getHeroPower() {
        int power;
        if (hero == null) {
            power = baseLevel;
        } else if (hasFlag((byte) 2)) {
            short base = 0;
            switch (GameConfig.variables[52]) {
                case 1:
                    base = 30;
                    break;
                case 2:
                    base = 60;
                    break;
                case 3:
                    base = 100;
                    break;
                case 4:
                    base = 150;
                    break;
                case 5:
                    base = 190;
                    break;
                case 6:
                    base = 230;
                    break;
                case 7:
                    // Table value 7 follows the hero instead, stats[12] plus five; values outside
                    // 1 to 7 leave the base at 0.
                    base = (short) (hero.stats[12] + 5);
                    break;
                default:
                    break;
            }
            // Each sum is cut to a short, so a result past 32767 wraps negative.
            power = (short) ((short) (base + GameConfig.variables[54] * 5) + GameConfig.variables[53]);
        } else {
            power = GraphicsUtil.randomIntBelow((hero.stats[12] >> 3) + 1);
        }
        return power;
    }

    /**
     * Linear search through every trailer group for the first one whose actor list holds actorId;
     * -1 when none does. Depends on loadTrailers having filled the group tables for the current
     * scene.
     */
    public static int findTrailerGroup(int actorId) {
        for (int group = 0; group < regionCount; group++) {
            for (int i = 0; i < trailerCounts[group]; i++) {
                if (trailerActorIds[group][i] == actorId) {
                    return group;
                }
            }
        }
        return -1;
    }

    /**
     * Finds the insertion position for value in a list of actor ids ordered by descending
     * attributes[9]. A value above the middle entry searches left, one below searches right, and
     * the search stops where the neighbours bracket the value; a smaller value with nothing
     * smaller after it gets the position just past mid. Example: values 200, 150, 100 and 120 end
     * at position 2. An empty list returns -1, which is why addToDrawList handles count 0 on its
     * own.
     */
    public static int binarySearchByX(short value, short[] list, byte count) {
        int low = 0;
        int high = count - 1;
        int mid = -1;
        while (low <= high) {
            mid = low + high >> 1;
            if (value > actors[list[mid]].attributes[9]) {
                if (mid != 0 && value >= actors[list[mid - 1]].attributes[9]) {
                    high = mid - 1;
                    continue;
                }
            } else if (value < actors[list[mid]].attributes[9]) {
                if (mid != count - 1 && value <= actors[list[mid + 1]].attributes[9]) {
                    low = mid + 1;
                    continue;
                }
                mid++;
            }
            break;
        }
        return mid;
    }

    /**
     * Resolves a script actor id: 0 always means the hero field, other ids index actors. A
     * negative id returns null without a log; an id past the array, an empty slot or a missing
     * hero logs an error and returns null, so callers such as findScript and the trailer setup
     * check for null.
     */
    public static final Actor getActor(int actorId) {
        Actor actor = null;
        if (actorId >= 0) {
            if (actorId == 0) {
                actor = hero;
            } else if (actorId < actors.length) {
                actor = actors[actorId];
            }
            if (actor == null) {
                Log2.error(new StringBuffer()
                        .append("runScript()->getObject(): \u89d2\u8272\u6ca1\u6709\u521b\u5efa,\u8bf7\u68c0\u6d4b\u662f\u5426\u4e3a\u5168\u5c40\u6fc0\u6d3b\uff01actorID=")
                        .append(actorId).toString());
            }
        }
        return actor;
    }

    /**
     * Spawns a copy of actor in the first free runtime slot: a new instance for the same class
     * index, its own copy of the attributes array, then onSpawn. attributes[1] is set to the new
     * slot after onSpawn, because the copied value still names the source and the draw and near
     * lists use attributes[1] as the actors index. Returns null when no slot is free or when the
     * class id maps to no actor (0 and 8).
     */
    public static final Actor cloneActor(Actor actor) {
        short slot = findFreeActorSlot();
        Actor clone;
        if (slot == -1) {
            clone = null;
        } else {
            actors[slot] = createActorByClass((int) actor.attributes[0]);
            if (actors[slot] != null) {
                actors[slot].attributes = new short[actor.attributes.length];
                System.arraycopy(actor.attributes, 0, actors[slot].attributes, 0, actor.attributes.length);
                actors[slot].onSpawn();
                actors[slot].attributes[1] = (short) slot;
            }
            clone = actors[slot];
        }
        return clone;
    }

    /**
     * Returns the first other actor with global flag 2 whose current hit box overlaps the box
     * actor would have at (x, y), or null. Only draw-list actors within two tile widths of y by
     * attributes[9] are tested: since the list is descending, the search for y plus the margin
     * gives the start and the search for y minus the margin the end. An actor without global flag
     * 2 never finds anything.
     */
    public static Actor findNearbyActor(Actor actor, short x, short y) {
        Actor found = null;
        if (actor.hasGlobalFlag(2)) {
            int from = binarySearchByX((short) ((TileMap.instance.tileWidth << 1) + y), activeIds, activeIdCount);
            int to = binarySearchByX((short) (y - (TileMap.instance.tileWidth << 1)), activeIds, activeIdCount);
            short[] hitBox = actor.getHitBox(x, y);
            for (; from < to; from++) {
                Actor other = actors[activeIds[from]];
                if (actor != other && other.hasGlobalFlag(2) && GraphicsUtil.rectsOverlap(hitBox, other.getHitBoxAtPosition())) {
                    return other;
                }
            }
            return found;
        }
        return found;
    }

    /**
     * Builds an actor from a raw record, as spawnSceneActors does, but in a runtime slot and bound
     * to a private copy, so later changes to the actor's data leave the caller's array untouched.
     * data[0] is the class index and the slot goes into attributes[1] after bindStats. Returns
     * null when slots run out or the class maps to no actor.
     */
    public static final Actor createActorFromData(short[] data) {
        short slot = findFreeActorSlot();
        Actor actor;
        if (slot == -1) {
            actor = null;
        } else {
            actors[slot] = createActorByClass((int) data[0]);
            if (actors[slot] != null) {
                short[] copy = new short[data.length];
                System.arraycopy(data, 0, copy, 0, data.length);
                actors[slot].bindStats(copy);
                actors[slot].attributes[1] = slot;
            }
            actor = actors[slot];
        }
        return actor;
    }

    /**
     * Script i belongs to the actors whose attributes[5] is i; -1 when the actor has none.
     */
    public static int findScript(int actorId) {
        Actor actor = getActor(actorId);
        return actor == null ? -1 : actor.attributes[5];
    }

    static short getLoadStep() {
        return loadStep;
    }

    /**
     * The low byte is masked so its sign bit does not spread over the high byte: high 1 and low -1
     * give 0x01FF = 511, where an unmasked -1 would yield -1.
     */
    public static short packShort(byte high, byte low) {
        return (short) (high << 8 | low & 0xff);
    }

    /**
     * Writes the hero, scene and timer records for the current 1-based slot; the shared ARMS_PUB
     * record always goes to slot 1.
     */
    public static void saveGame() {
        SaveManager.saveRecord("ARMS_ROL", SaveManager.currentSlot);
        SaveManager.saveRecord("ARMS_SEN", SaveManager.currentSlot);
        SaveManager.saveRecord("ARMS_PUB", 1);
        SaveManager.saveRecord("ARM_TIMER", SaveManager.currentSlot);
    }

    /**
     * Called when ARMS_SEN is written, with the version being saved.
     */
    public static void applyVersion(byte version) {
        saveVersion = version;
    }

    /**
     * New game in the 1-based save slot, entering scene nextPhase.
     */
    public static void startGame(byte slot) {
        SaveManager.currentSlot = slot;
        enterMode = 0;
        goToScene(nextPhase);
    }

    /**
     * Writes the current hero back into the 0-based save slot.
     */
    public static void writeArchive(byte index) {
        SaveManager.saveRecord("ARMS_ROL", index + 1);
    }

    /**
     * Leaves the current screen for the state it was opened from.
     */
    public static void closeScreen() {
        changeState(previousState);
    }

    /**
     * Asks whether to buy crystals, as the exchange does on a shortfall (dialog 20 opens the paid
     * item on yes).
     */
    public static void openRecharge() {
        showDialog((byte) 2, (byte) 20);
    }

    public static void setSoftKeys(boolean shown) {
        softKeysShown = shown;
    }

    public static void closeMenu() {
        menuOpen = false;
    }

    /**
     * Continue path for a stored 1-based slot: loads the scene record and then the hero record,
     * takes the loaded hero from armSlots and starts loading with enterMode 3. Under that mode
     * state 2 replaces this hero with a new Hero bound to the scene's hero record, copies stats[1]
     * into stats[0] and stats[3] into stats[2], and places it at heroTargetX/Y.
     */
    public static void selectArm(byte slot) {
        SaveManager.loadRecord("ARMS_SEN", slot);
        SaveManager.loadRecord("ARMS_ROL", slot);
        hero = SaveManager.armSlots[slot - 1];
        enterMode = 3;
        changeState((byte) 2);
    }

    /**
     * Like selectArm, but forces scene 11 and sets variables[86] to 2 before loading; enterMode 4
     * keeps the loaded hero and only moves it to heroTargetX/Y facing pendingDirection.
     */
    public static void selectArmWithMode(byte slot, byte mode) {
        SaveManager.loadRecord("ARMS_SEN", slot);
        SaveManager.loadRecord("ARMS_ROL", slot);
        hero = SaveManager.armSlots[slot - 1];
        currentScene = 11;
        enterMode = 4;
        GameConfig.variables[86] = 2;
        changeState((byte) 2);
    }

    /**
     * Sets up the timed banner (dialogType 0), its height growing with the text: lines = text
     * width / 400 + 2 and height = lines * 12 + 4, centred on y 120 across the full 400 px width.
     * A 500 px title gives 3 lines, a 40 px box and a top of 100. paint draws type 0 only in state
     * 3, where drawDialog closes it after 31 frames.
     */
    public static void showLevelTitle(byte type, String title) {
        CGame.dialogTitle = title;
        dialogType = 0;
        dialogResult = -1;
        dialogTimer = 0;
        int lines = FontMetrics.stringWidth(CGame.dialogTitle) / 400 + 2;
        dialogBoxRect[3] = (short) (lines * 12 + 4);
        dialogBoxRect[2] = 400;
        dialogBoxRect[1] = (short) (120 - dialogBoxRect[3] / 2);
        dialogBoxRect[0] = 0;
    }

    /**
     * Starts a fadeSlots effect. A zero value or zero duration leaves that field as it was, so a
     * slot can be re-armed without changing its value. For slot 2 the alpha step per frame is 255
     * / duration and the direction follows the current alpha: from fully opaque it fades out,
     * otherwise in, and the first step applies at once. Example: duration 10 gives a step of 25,
     * so a fade-in reads 25 now and drawFade clamps it to 255 ten frames later.
     */
    public static void setFadeSlot(byte slot, short duration, short value) {
        if (value != 0) {
            fadeSlots[slot][1] = value;
        }
        if (duration != 0) {
            fadeSlots[slot][0] = duration;
            if (slot == 2) {
                fadeStep = (short) (255 / duration);
                if (screenFadeAlpha == 255) {
                    screenFadeAlpha -= fadeStep;
                    fadeDir = 1;
                } else {
                    screenFadeAlpha += fadeStep;
                    fadeDir = 0;
                }
            }
        }
    }

    /**
     * Snapshots every actor with flag 32 into saveStates under the scene number, so a later visit
     * can restore them. Actors go out from the highest slot down; restoreActors reads in the same
     * order and needs the same flag-32 actors present, because the stream holds no ids. An
     * exception is printed and then no new snapshot is stored, leaving any earlier one for that
     * scene.
     */
    public static final void saveActors(int scene) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            for (int i = actors.length - 1; i >= 0; i--) {
                Actor actor = actors[i];
                if (actor != null && actor.hasFlag(32)) {
                    actor.save(dataStream);
                }
            }
            byte[] bytes = byteStream.toByteArray();
            saveStates.put(String.valueOf(scene), bytes);
            byteStream.close();
            dataStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres a 400 x 240 view on the point, clamped so it stays inside the map; a map no wider
     * than 400 or no taller than 240 is centred on that axis instead. Example: a 1000 px wide map
     * and centre x 950 clamps to 800, giving camX 600. cameraRectNear becomes the visible area and
     * cameraRectFar that area grown by half a screen on every side.
     */
    private static void setCamera(int centerX, int centerY) {
        int y = 120;
        if (centerY >= 120) {
            if (centerY > TileMap.getPixelHeight() - 120) {
                y = TileMap.getPixelHeight() - 120;
            } else {
                y = centerY;
            }
        }
        if (centerX < 200) {
            centerX = 200;
        } else if (centerX > TileMap.getPixelWidth() - 200) {
            centerX = TileMap.getPixelWidth() - 200;
        }
        if (TileMap.getPixelWidth() <= 400) {
            centerX = TileMap.getPixelWidth() >> 1;
        }
        if (TileMap.getPixelHeight() <= 240) {
            y = TileMap.getPixelHeight() >> 1;
        }
        camX = centerX - 200;
        camY = y - 120;
        cameraRectNear[0] = (short) (centerX - 200);
        cameraRectNear[1] = (short) (y - 120);
        cameraRectNear[2] = (short) (centerX + 200);
        cameraRectNear[3] = (short) (y + 120);
        cameraRectFar[0] = (short) (centerX - 400);
        cameraRectFar[1] = (short) (y - 240);
        cameraRectFar[2] = (short) (centerX + 400);
        cameraRectFar[3] = (short) (y + 240);
    }

    /**
     * Switching focus to a different non-null actor marks the tile map dirty, since the next
     * updateCamera may move the view; a null focus makes updateCamera leave the view where it is.
     */
    public static void setFocus(Actor actor) {
        if (actor != null && actor != focusActor) {
            TileMap.markDirty();
        }
        focusActor = actor;
    }

    /**
     * Reads the trailer section that follows the actor records in scenes.bin: a group count, then
     * per group a frame length, an actor count and, for each actor, its id and a keyframe count
     * followed by count * 9 bytes. Playback state is cleared afterwards so no group is running. A
     * failure is rethrown unchanged through sneakyThrow and reaches the catch in load step 99.
     */
    private static void loadTrailers(DataInputStream stream) {
        try {
            trailerLengths = new short[regionCount = stream.readByte()];
            trailerCounts = new byte[regionCount];
            trailerActorIds = new short[regionCount][];
            trailerData = new byte[regionCount][][];
            for (int i = 0; i < regionCount; i++) {
                trailerLengths[i] = stream.readShort();
                byte count = stream.readByte();
                trailerCounts[i] = count;
                trailerActorIds[i] = new short[count];
                trailerData[i] = new byte[count][];
                for (int j = 0; j < count; j++) {
                    trailerActorIds[i][j] = stream.readShort();
                    // A keyframe count of 3 reserves 27 bytes.
                    int size = stream.readByte() * 9;
                    trailerData[i][j] = new byte[size];
                    GRAS.read(stream, trailerData[i][j]);
                }
            }
            trailerGroup = -1;
            trailerFrame = -1;
            trailerActor = null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The toast is drawn by paint after the state's own drawing and stays until the next key or
     * pointer press, which is used up closing it.
     */
    public static void setToast(String text) {
        CGame.toastText = text;
        toastShown = true;
    }

    /**
     * Adds a popup to the four-entry ring; its slot is the last occupied one after the count
     * grows, so while fewer than four are queued it lands after the others, and with four already
     * queued it overwrites the newest. Example: head 0 and count 0 give count 1 and slot 0. Each
     * popup starts with popupLife frames.
     */
    public static void addPopup(String text, byte type) {
        if (popupCount < 4) {
            popupCount++;
        }
        int slot = (popupHead + popupCount - 1) % 4;
        popupType[slot] = (short) type;
        popupText[slot] = null;
        popupText[slot] = text;
        popupTimer[slot] = (short) popupLife;
    }

    /**
     * Draws the play field in layers: shake, tiles, the draw list, the secondary list, full-screen
     * fades, fireflies and the AniPlayer animations last. Both actor lists are walked from their
     * last entry to the first, so with their descending attributes[9] order the actors with larger
     * values are painted later and overlap the others.
     */
    public static void drawWorld(Graphics graphics) {
        // Shake: while slot 0 has frames left, camY is offset by the slot's value, alternating
        // sign every frame. The offset goes into camY itself and lasts until the next setCamera
        // call.
        if (fadeSlots[0][0] > 0) {
            int y = camY;
            camY = (shakeToggle ? -fadeSlots[0][1] : (int) fadeSlots[0][1]) + y;
            shakeToggle = !shakeToggle;
            if (fadeSlots[0][0] > 0) {
                fadeSlots[0][0]--;
            } else {
                resetFade(0);
            }
        }
        TileMap.draw(graphics, camX, camY);
        for (int i = activeIdCount - 1; i >= 0; i--) {
            Actor actor = actors[activeIds[i]];
            actor.paint(graphics, actor.attributes[8] - camX, actor.attributes[9] - camY);
        }
        for (int i = secondaryCount - 1; i >= 0; i--) {
            Actor actor = actors[secondaryIds[i]];
            actor.paint(graphics, actor.attributes[8] - camX, actor.attributes[9] - camY);
        }
        drawFade(graphics);
        FireflyEffect.draw(graphics);
        AniPlayer player = CGame.aniPlayer;
        // A playData entry starts with preset id, action, x, y and flags, and longer entries
        // repeat five-short groups for more parts; playInfo holds the entry's frame and timer. An
        // entry whose preset is not loaded is logged and dropped.
        for (byte entry = 0; entry < player.playData.length; entry++) {
            if (player.playData[entry] != null) {
                short[] data = player.playData[entry];
                FrameData animation = FrameData.presets[data[0]];
                if (animation == null) {
                    Log2.error(new StringBuffer()
                            .append("AniPlayer >> \u52a8\u753b\u6ca1\u6709\u8f7d\u5165\uff01animationID = ")
                            .append(data[0]).toString());
                    player.removeEntry(entry);
                } else {
                    // flag 4: world coordinates, flag 2: mirrored, flag 1: looping
                    if ((data[4] & 4) != 0) {
                        if (data.length > 5) {
                            // Every part is drawn at the shared current frame with its own action
                            // and position, and the shared frame then advances once.
                            for (byte part = 0; part < data.length; part += 5) {
                                short worldX = data[part + 2];
                                short worldY = data[part + 3];
                                short screenX = (short) (worldX - camX);
                                short screenY = (short) (worldY - camY);
                                animation.drawFrame(graphics, data[part + 1], player.playInfo[entry][0], screenX, screenY, (data[4] & 2) != 0);
                            }
                            animation.advanceFrame(data[1], player.playInfo[entry]);
                        } else {
                            short worldX = data[2];
                            short worldY = data[3];
                            short screenX = (short) (worldX - camX);
                            short screenY = (short) (worldY - camY);
                            animation.drawAnimation(graphics, data[1], player.playInfo[entry], screenX, screenY, (data[4] & 2) != 0);
                        }
                    } else {
                        animation.drawAnimation(graphics, data[1], player.playInfo[entry], data[2], data[3], (data[4] & 2) != 0);
                        animation.advanceFrame(data[1], player.playInfo[entry]);
                    }
                    // A non-looping entry is removed when its frame and timer are both back at
                    // zero, which this code takes as the end of the animation.
                    if ((data[4] & 1) == 0 && player.playInfo[entry][0] == 0 && player.playInfo[entry][1] == 0) {
                        player.removeEntry(entry);
                    }
                }
            }
        }
    }

    /**
     * The screen is treated as a fixed 400 x 240 throughout the class; the 200 and 120 centre
     * values used in layouts come from it.
     */
    public static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 400, 240);
    }

    /**
     * Icons are frames of the preset named by iconFrameId, the third preset id in config.bin; a
     * negative id is logged and nothing drawn.
     */
    public static final void drawPublicIcon(Graphics graphics, int iconId, short x, short y) {
        if (iconId < 0) {
            Log2.error("drawPublicIcon() iconId < 0");
        } else {
            FrameData.presets[iconFrameId].drawFrame(graphics, iconId, 0, x, y, false);
        }
    }

    /**
     * Draws the current page of dialogText, dialogStart to dialogEnd, into the box, at most two
     * lines. At each position every matching dialogOps triple applies first: op 0 breaks the line,
     * op 1 places a 20 px inline icon (the first five animated through dialogIcons), op 2 picks a
     * GraphicsUtil.colorPalette colour, op 3 restores white. Characters below 0x7F advance 6 px,
     * others 12. A third line instead cuts dialogEnd to that position, ending the page there.
     */
    private static void drawDialogText(Graphics graphics, int mode, short[] rect) {
        short startX = (short) (rect[0] + 10);
        int y = rect[1] + 3;
        graphics.setColor(dialogColor);
        int pos = dialogStart;
        byte iconIndex = 0;
        int lines = 0;
        int x = startX;
        // The loop runs up to dialogEnd inclusive so a sign placed just after the last character
        // still applies, while characters are only drawn below dialogEnd.
        for (; pos <= dialogEnd; pos++) {
            int signOffset = 0;
            int newLine = 0;
            // signOffset is the start of the triple being checked.
            for (int sign = 0; sign < dialogLineCount && iconIndex <= dialogIconCount; sign++) {
                if (pos == dialogOps[signOffset]) {
                    switch (dialogOps[signOffset + 1]) {
                        case 0:
                            newLine = 1;
                            break;
                        case 1:
                            {
                                byte frame = (byte) (dialogOps[signOffset + 2] - 1);
                                // An icon that would cross the right edge wraps first; a wrap onto
                                // a third line ends the page at this position.
                                if (x + 20 > rect[0] + rect[2] - 2) {
                                    lines++;
                                    x = rect[0] + 12;
                                    y += 16;
                                    if (lines >= 2) {
                                        dialogEnd = pos;
                                        break;
                                    }
                                }
                                int iconX = (short) (x - 7);
                                short iconY = (short) (y - 3);
                                byte nextIcon = (byte) (iconIndex + 1);
                                if (iconIndex < 5) {
                                    iconX += 10;
                                    FrameData.presets[dialogAnimId].drawAnimation(graphics, frame, dialogIcons[iconIndex], (short) iconX, (short) (iconY + 10), false);
                                }
                                x += 20;
                                iconIndex = nextIcon;
                                break;
                            }
                        case 2:
                            {
                                short colorId = dialogOps[signOffset + 2];
                                graphics.setColor(GraphicsUtil.colorPalette[colorId]);
                                break;
                            }
                        case 3:
                            graphics.setColor(16777215);
                            break;
                        default:
                            System.out.println(new StringBuffer()
                                    .append("matchDialogSign():no match the dialog text sign = ").append(dialogOps[signOffset + 1])
                                    .toString());
                            continue;
                    }
                }
                signOffset += 3;
            }
            if (pos < dialogEnd) {
                char ch = dialogText.charAt(pos);
                // Wrap on an op-0 break or when the next glyph would pass the right edge; a wrap
                // that would start a third line ends the page here instead.
                if (newLine != 0 || (ch < '\u007f' ? (byte) (FontMetrics.charWidth >> 1) : FontMetrics.charWidth) + x > rect[0] + rect[2]) {
                    lines++;
                    x = rect[0] + 10;
                    y += 18;
                    if (lines >= 2) {
                        dialogEnd = pos;
                        continue;
                    }
                }
                int color = graphics.getColor();
                // Style 3 draws with fadeAlpha as the alpha byte, so the text fades with its
                // strip.
                if (dialogStyle == 3) {
                    color = fadeAlpha << 24 | 0xffffff & color;
                }
                LabelRenderer.drawText(graphics, String.valueOf(ch), x, y, 17, color);
                x += ch < '\u007f' ? 6 : 12;
                // Drawing the final character marks the page as the last one.
                if (pos == dialogText.length() - 1) {
                    dialogEnd = dialogText.length();
                }
            }
        }
        // Kept so the next page starts in the colour this one ended with; state 8 copies it into
        // dialogColor.
        dialogSavedColor = graphics.getColor();
    }

    /**
     * Draws the option dialog: the title at the box's top left, a rule under it, then each label
     * centred on its own 15 px row, the one at optionIndex red and the rest white. Row i sits at
     * top + 9 + (i + 1) * 15, which fits the height (labels + 1) * 15 + 8 set in changeState(12).
     */
    private static void drawOptionMenu(Graphics graphics, short[] rect) {
        LabelRenderer.drawText(graphics, hintText, rect[0] + 4, rect[1] + 4, 20, 16777215);
        graphics.setColor(7204607);
        graphics.drawLine(rect[0] + 6, rect[1] + 12 + 7, rect[0] + rect[2] - 6, rect[1] + 12 + 7);
        for (int i = 0; i < optionLabels.length; i++) {
            if (optionIndex == i) {
                LabelRenderer.drawText(graphics, optionLabels[i], rect[0] + (rect[2] >> 1) + 4, (i + 1) * 15 + (rect[1] + 9), 17, 16711680);
            } else {
                LabelRenderer.drawText(graphics, optionLabels[i], rect[0] + (rect[2] >> 1) + 4, (i + 1) * 15 + (rect[1] + 9), 17, 16777215);
            }
        }
    }

    /**
     * Loads animation preset id from ani/<id>a.bin once; an already loaded preset is left alone.
     * Each suit image the preset lists is loaded too if absent. A failed read is printed and
     * leaves the preset null, which drawWorld later logs and skips.
     */
    public static void loadAnim(short id) {
        if (FrameData.presets[id] == null) {
            try {
                DataInputStream stream = GraphicsUtil.openBinStream(new StringBuffer().append("ani/").append(id).append("a.bin").toString());
                FrameData.presets[id] = FrameData.read(stream);
                stream.close();
                short[] suitIds = FrameData.presets[id].suitIds;
                for (int i = 0; i < suitIds.length; i = (byte) (i + 1)) {
                    if (FrameData.suits[suitIds[i]] == null) {
                        loadMonsterAnim(suitIds[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        }
    }

    /**
     * Drops the hero, focus, all actors, scripts, strings and trailer tables, and unloads
     * animation presets. With releaseMap false, preset 0 is kept (bit 0 of the keep set) and the
     * map objects stay; with true, everything goes. The main menu calls it with false and run()
     * with true on exit.
     */
    public static void unloadResources(boolean releaseMap) {
        hero = null;
        focusActor = null;
        if (releaseMap) {
            TileMap.instance.unloadObjects();
        }
        long[] keep = new long[actorCount / 64 + 1];
        if (!releaseMap) {
            keep[0] |= 1L;
        }
        unloadUnused(keep);
        if (actors != null) {
            for (int i = actors.length - 1; i >= 0; i--) {
                actors[i] = null;
            }
            actors = null;
        }
        GameConfig.scriptData = null;
        GameConfig.scriptIndex = null;
        GameConfig.dialogTexts = null;
        stringTable = null;
        trailerLengths = null;
        trailerCounts = null;
        trailerActorIds = null;
        trailerData = null;
        trailerActor = null;
    }

    /**
     * keep is a bitset of preset ids, id i at bit i % 64 of word i / 64; id 70 is bit 6 of word 1.
     * Presets outside it are released, and the suits of the kept presets are marked first, so that
     * only suits no kept preset uses are then released.
     */
    private static final void unloadUnused(long[] keep) {
        int suit = 0;
        long[] usedSuits = new long[paletteCount / 64 + 1];
        for (int i = 0; i < actorCount; i++) {
            if ((keep[i / 64] & 1L << i % 64) != 0L) {
                if (FrameData.presets[i] != null) {
                    FrameData.presets[i].markSuits(usedSuits);
                }
            } else if (FrameData.presets[i] != null) {
                FrameData.presets[i].release();
                FrameData.presets[i] = null;
            }
        }
        for (; suit < paletteCount; suit++) {
            if (FrameData.suits[suit] != null && (usedSuits[suit / 64] & 1L << suit % 64) == 0L) {
                FrameData.suits[suit].release();
                FrameData.suits[suit] = null;
            }
        }
    }

    /**
     * Scenes 0 to 13 and 15 to 17 count as town scenes; 14 and anything from 18 up do not.
     * drawPopups uses it for the popup baseline.
     */
    public static boolean isTownScene() {
        return currentScene >= 0 && currentScene <= 13 || currentScene >= 15 && currentScene <= 17;
    }

    /**
     * Tests sceneFlags of the current scene. Flag 2 switches on the wave handling in state 3,
     * updateActors and getHeroPower; flag 1 decides in state 2 whether hero flag 1024 is cleared
     * or set.
     */
    public static boolean hasFlag(byte flag) {
        return (sceneFlags & flag) != 0;
    }

    /**
     * Lays out a style-0 bubble above the speaker. Text without op-0 breaks that fits 200 px gets
     * width length * 12 + icons * 20 + 4; anything else is 204 wide. The box is centred on the
     * actor's screen x and sits 86 px above it, with left clamped to 6..388 - width and top to
     * 6..192. Example: 10 characters, no icons, give width 124, and an actor at screen x 50 gives
     * left -14, clamped to 6. Elements 4 and 5 are the point the bubble refers to.
     */
    private static short[] computeDialogRect(Actor actor, String text) {
        short screenX = (short) (actor.attributes[8] - camX);
        short screenY = (short) (actor.attributes[9] - camY);
        int breaks = 0;
        for (int i = 1; i < dialogLineCount * 3; i += 3) {
            if (dialogOps[i] == 0) {
                breaks++;
            }
        }
        // Also recounts the icons, which bounds how many signs drawDialogText applies.
        dialogIconCount = 0;
        for (int i = 0; i < dialogLineCount; i = (byte) (i + 1)) {
            if (dialogOps[i * 3 + 1] == 1) {
                dialogIconCount++;
            }
        }
        short width;
        if (breaks <= 0 && text.length() * 12 + dialogIconCount * 20 <= 200) {
            width = (short) (text.length() * 12 + dialogIconCount * 20 + 4);
        } else {
            width = 204;
        }
        int left = (short) (screenX - (width >> 1) - 2);
        short top = (short) (screenY - 36 - 50);
        if (left > 6) {
            if (left > 400 - width - 12) {
                left = 400 - width - 12;
            }
        } else {
            left = 6;
        }
        short boxLeft = (short) left;
        if (top > 6) {
            if (top > 192) {
                top = 192;
            }
        } else {
            top = 6;
        }
        short boxTop = (short) top;
        GraphicsUtil.animStep = 1;
        return new short[]{boxLeft, boxTop, width, 36, screenX, (short) (screenY - 50 + 10)};
    }

    /**
     * Advances the scene load by one step and returns the step just done.
     */
    static int nextLoadStep() {
        return performLoadStep();
    }

    /**
     * Maps a class index to an Actor subclass through actorClassIds. Class ids 0 and 8 build
     * nothing, so the hero's own record never yields an actor here; 50, 51 and 60 build a
     * Summoner, 101, 102 and 104 a HintScreen, and unlisted ids a plain Actor. Callers must handle
     * the null.
     */
    private static Actor createActorByClass(int classIndex) {
        Actor actor;
        switch (actorClassIds[classIndex]) {
            case 0:
            case 8:
                actor = null;
                break;
            case 6:
                actor = new CollectTask();
                break;
            case 9:
                actor = new SkillEffect();
                break;
            case 10:
                actor = new FighterRole();
                break;
            case 20:
            case 30:
                actor = new CombatUnit();
                break;
            case 50:
            case 51:
                actor = new Summoner();
                break;
            case 60:
                actor = new Summoner();
                break;
            case 101:
            case 102:
            case 104:
                actor = new HintScreen();
                break;
            case 120:
            case 130:
                actor = new FlyerUnit();
                break;
            default:
                actor = new Actor();
                break;
        }
        return actor;
    }

    /**
     * Returns the first empty slot from actorCapacity up, so scene record ids are never reused;
     * with actors sized actorCapacity + 100 at most 100 runtime actors fit. A full array logs an
     * error and returns -1.
     */
    private static short findFreeActorSlot() {
        for (int slot = CGame.actorCapacity; slot < actors.length; slot++) {
            if (actors[slot] == null) {
                nextFreeSlot = (short) slot;
                return (short) slot;
            }
        }
        Log2.error("CGame():createObject():\u6269\u5c55\u4eba\u6570\u5df2\u5df2\u7ecf\u8d85\u8fc7\uff1a100");
        return -1;
    }

    public static void stopSound() {
        SoundManager.stop();
    }

    /**
     * The only place gameState changes. The outgoing state is torn down first, then the incoming
     * state is set up, then previousState is recorded.
     */
    public static void changeState(byte state) {
        // Each state counts its own frames from zero.
        stateTimer = 0;
        // Release what the outgoing state held.
        switch (CGame.gameState) {
            case 0:
                musicImage = null;
                break;
            case 1:
                clearMenuImages();
                break;
            case 3:
                KeyInput.clear();
                break;
            case 4:
                menuCursor = 0;
                CGame.dialogRect = null;
                break;
            // Ending a trailer clears the trailer counters, marks the actor in trailerActor with
            // flag 128 and clears its flags 8 and 16, and returns the hero to state 0 if it had a
            // trailer row.
            case 6:
                trailerCount = 0;
                trailerGroup = -1;
                trailerFrame = -1;
                trailerActor.setFlag(128);
                trailerActor.clearFlag(8);
                trailerActor.clearFlag(16);
                trailerActor = null;
                if (CGame.hero.spriteRow >= 0) {
                    CGame.hero.setState((short) 0);
                }
                break;
            // Leaving a dialog drops its text and signs so the next dialog starts clean.
            case 8:
                if (dialogActor != null) {
                    dialogActor = null;
                }
                dialogText = null;
                dialogLineCount = 0;
                dialogOps = null;
                GraphicsUtil.animStep = 1;
                dialogShown = false;
                skipImage = null;
                break;
            case 10:
                ShopScreen.updateMenu();
                break;
            case 11:
                coverActive = false;
                coverDone = false;
                coverX = 0;
                coverY = 0;
                coverStepX = 0;
                coverStepY = 0;
                coverImage = null;
                coverRect = null;
                break;
            case 12:
                hintText = null;
                optionLabels = null;
                CGame.dialogRect = null;
                GraphicsUtil.animStep = 0;
                dialogShown = false;
                break;
            case 13:
                musicImage = null;
                break;
            case 14:
                ChargeManager.notice = null;
                break;
            case 16:
                ShopScreen.releaseShopImages();
                break;
            case 20:
                CGame.logo1 = null;
                logo2 = null;
                logo3 = null;
                break;
            default:
                break;
        }
        // Prepare the incoming state.
        switch (state) {
            case 0:
                {
                    GraphicsUtil.loadImage("logo_1");
                    GraphicsUtil.loadImage("logo_2");
                    GraphicsUtil.loadImage("logo_3");
                    splashImage = GraphicsUtil.loadImage("logo");
                    touchImage = GraphicsUtil.loadImage("touch");
                    break;
                }
            // Entering the main menu reloads the shared record and the slot heroes, forgets the
            // current and previous scene and all scene snapshots, and unloads scene resources
            // except preset 0; menu preset 81 is then loaded and its frame count sizes
            // menuIconFrames.
            case 1:
                {
                    if (closeImage == null) {
                        closeImage = GraphicsUtil.loadImage("close");
                    }
                    if (yesImage == null) {
                        yesImage = GraphicsUtil.loadImage("yes");
                    }
                    if (noImage == null) {
                        noImage = GraphicsUtil.loadImage("no");
                    }
                    if (exitImage == null) {
                        exitImage = GraphicsUtil.loadImage("exit");
                    }
                    if (moreGameImage == null) {
                        moreGameImage = GraphicsUtil.loadImage("moregame");
                    }
                    if (menuBgImage == null) {
                        menuBgImage = GraphicsUtil.loadImage("MM_1");
                        menuSlidesImage = GraphicsUtil.loadImage("MM_2");
                    }
                    SaveManager.loadRecord("ARMS_PUB", 1);
                    SaveManager.refreshArmSlots();
                    armSlotMode = 0;
                    ShopScreen.selectedTab = 0;
                    currentScene = -1;
                    previousScene = -1;
                    saveStates.clear();
                    KeyInput.clear();
                    unloadResources(false);
                    boolean hasArmData = SaveManager.hasArmData;
                    mainMenuIndex = 0;
                    musicId = 0;
                    playMusicById((byte) 0);
                    loadAnim((short) 81);
                    System.out.println(FrameData.presets[81].frameCount);
                    int[] dimensions = {FrameData.presets[81].frameCount, 2};
                    menuIconFrames = (short[][]) Array.newInstance(short.class, dimensions);
                    break;
                }
            // menuCursor starts at -1 so the pre-increment in performLoadStep reads animation
            // index 0 first. A PreloadThread is started, and paint in state 2 waits for loadStep
            // to reach 100.
            case 2:
                SoundManager.stop();
                loadStep = 0;
                menuCursor = -1;
                new PreloadThread().start();
                CombatUnit.bonusRound = false;
                break;
            case 3:
                {
                    GraphicsUtil.loadImage("gift1");
                    GraphicsUtil.loadImage("gift2");
                    KeyInput.clear();
                    break;
                }
            // Death menu box: 160 wide, 56 high, plus 18 when Hero.menuState is positive and 18
            // more when the hero is revivable, centred on (200, 120). Revivable with menuState 0
            // gives 74 px and a top of 83.
            case 4:
                {
                    resetMessage();
                    menuCursor = 0;
                    (CGame.dialogRect = new short[4])[2] = 160;
                    short[] rect = CGame.dialogRect;
                    int height;
                    if (Hero.menuState > 0) {
                        height = 18;
                    } else {
                        height = 0;
                    }
                    height += 56;
                    rect[3] = (short) height;
                    if (CGame.hero.revivable) {
                        CGame.dialogRect[3] += 18;
                    }
                    CGame.dialogRect[0] = (short) (200 - (CGame.dialogRect[2] >> 1));
                    CGame.dialogRect[1] = (short) (120 - (CGame.dialogRect[3] >> 1));
                    break;
                }
            // Every actor loses its trailer row; those listed for the group get row i, flags 8 and
            // 16, keyframe 0 and a first followPath, which updateNear keeps calling while the
            // trailer plays. Listed ids with no actor are reported and skipped.
            case 6:
                trailerCount = 0;
                for (int i = 0; i < actors.length; i++) {
                    Actor actor = actors[i];
                    if (actor != null) {
                        actor.spriteRow = -1;
                    }
                }
                CGame.hero.spriteRow = -1;
                trailerFrame = 0;
                trailerTimer = 0;
                for (int i = 0; i < trailerCounts[trailerGroup]; i++) {
                    short actorId = trailerActorIds[trailerGroup][i];
                    Actor actor = getActor(actorId);
                    if (actor == null) {
                        System.out.println(new StringBuffer().append("InitCurrentTrailer():actor=null, actorID=")
                                .append(actorId).toString());
                    } else {
                        trailerIds[trailerCount++] = actorId;
                        actor.setFlag(8);
                        actor.setFlag(16);
                        actor.spriteRow = i;
                        actor.keyframeIndex = 0;
                        actor.followPath();
                    }
                }
                break;
            // Opens a dialog line from dialogActorId and dialogTextId. The layout depends on
            // dialogStyle: 0 a bubble at the speaker, 1 a fixed box, 3 a full-width strip that
            // fades, 4 a centred banner, 5 the speaker-side animation of preset 63; style 2 has no
            // layout of its own here and keeps the previous dialogRect.
            case 8:
                resetMessage();
                dialogActor = getActor(dialogActorId);
                dialogText = GameConfig.dialogTexts[dialogTextId];
                dialogLineCount = (dialogOps = GameConfig.dialogSigns[dialogTextId]).length / 3;
                // A fighter running the script turns to face the hero; the hero is stopped unless
                // it has flag 512 or a parallel script is running with followSpeaker set.
                if (GameConfig.currentActor instanceof FighterRole) {
                    GameConfig.currentActor.setDirection(GameConfig.currentActor.directionTo(CGame.hero));
                }
                if (!CGame.hero.hasFlag(512) && (!GameConfig.parallelRunning || !GameConfig.followSpeaker)) {
                    CGame.hero.setState((short) 0);
                }
                dialogStart = 0;
                dialogEnd = dialogText.length();
                dialogColor = 16777215;
                switch (dialogStyle) {
                    case 0:
                        CGame.dialogRect = null;
                        CGame.dialogRect = computeDialogRect(dialogActor, dialogText);
                        SoundManager.playSound((byte) 10);
                        break;
                    case 1:
                        CGame.dialogRect = null;
                        CGame.dialogRect = new short[]{25, 96, 340, 48};
                        SoundManager.playSound((byte) 10);
                        break;
                    case 3:
                        CGame.dialogRect = null;
                        fadeAlpha = 0;
                        fadeState = 0;
                        CGame.dialogRect = new short[]{10, 96, 380, 48};
                        break;
                    // Twelve pixels per character, centred: 10 characters give a 120 px wide box
                    // starting at x 140, at y 60.
                    case 4:
                        {
                            short halfWidth = (short) (dialogText.length() * 6);
                            GraphicsUtil.animStep = 0;
                            bannerPhase = 0;
                            CGame.dialogRect = new short[]{(short) (200 - halfWidth), 60, (short) (halfWidth << 1), 16};
                            break;
                        }
                    case 5:
                        dialogAnim = FrameData.presets[63];
                        break;
                    default:
                        break;
                }
                break;
            // Scrolls the view centre toward (targetX, targetY) at moveSpeed pixels per frame, 5
            // when unset or not positive; the step count is the approximate distance divided by
            // the speed, so 100 px at 5 gives 20 frames.
            case 9:
                {
                    scrollX = camX + 200;
                    scrollY = camY + 120;
                    int angle = GraphicsUtil.angleOf(targetX - scrollX, targetY - scrollY);
                    if (moveSpeed <= 0) {
                        moveSpeed = 5;
                    }
                    moveStepX = GraphicsUtil.scaledCos(moveSpeed, angle);
                    moveStepY = GraphicsUtil.scaledSin(moveSpeed, angle);
                    scrollSteps = GraphicsUtil.approxDistance(Math.abs(scrollX - targetX), Math.abs(scrollY - targetY)) / moveSpeed;
                    break;
                }
            case 10:
                ShopScreen.initState();
                break;
            // Cover transition: a window starts as the whole screen and closes toward an 80 px
            // square at the centre, 15 px per frame on x ((400 - 160) >> 4) and 5 on y ((240 -
            // 160) >> 4).
            case 11:
                coverImage = GraphicsUtil.loadImage("dialogCover");
                coverActive = true;
                coverDone = false;
                coverX = 0;
                coverY = 0;
                coverSize = 80;
                coverStepX = (short) (400 - (coverSize << 1) >> 4);
                coverStepY = (short) (240 - (coverSize << 1) >> 4);
                stateTimer = 0;
                coverRect = new short[2];
                break;
            // Option menu: height (labels + 1) * 15 + 8, 68 px for three options, width the
            // title's, centred on (200, 120).
            case 12:
                {
                    resetMessage();
                    hintText = GameConfig.optionTitles[textIndex];
                    optionLabels = GameConfig.optionTexts[textIndex];
                    dialogStart = 0;
                    dialogEnd = hintText.length();
                    optionIndex = 0;
                    KeyInput.clear();
                    short height = (short) ((optionLabels.length + 1) * 15 + 8);
                    short width = FontMetrics.stringWidth(hintText);
                    CGame.dialogRect = new short[]{(short) (200 - (width >> 1)), (short) (120 - (height >> 1)), width, height};
                    GraphicsUtil.animStep = 0;
                    dialogShown = false;
                    break;
                }
            // The intro draws the waving logo into introBuffer, created at logo_1's size and
            // filled with the backdrop colour. This case goes on into case 13 to load the music
            // image as well.
            case 20:
                {
                    CGame.logo1 = GraphicsUtil.loadImage("logo_1");
                    logo2 = GraphicsUtil.loadImage("logo_2");
                    logo3 = GraphicsUtil.loadImage("logo_3");
                    Image logo = CGame.logo1;
                    imageWidth = logo.getWidth();
                    logoHeight = logo.getHeight();
                    (offscreenGraphics = (introBuffer = Image.createImage(imageWidth, logoHeight)).getGraphics()).setColor(9303029);
                    offscreenGraphics.fillRect(0, 0, introBuffer.getWidth(), introBuffer.getHeight());
                }
                // continues into case 13
            case 13:
                musicImage = GraphicsUtil.loadImage("music");
                break;
            case 15:
                ShopScreen.reset();
                break;
            case 16:
                ShopScreen.enterScreen();
                break;
            default:
                break;
        }
        // Entering 119 stores the previousState of the moment; leaving 119 restores that value
        // instead of recording 119. Example: in state 3 with previousState 1, entering 119 stores
        // 1 and sets previousState 3; leaving to any state then sets previousState back to 1.
        if (state == 119) {
            savedState = previousState;
        }
        previousState = CGame.gameState;
        if (CGame.gameState == 119) {
            previousState = savedState;
        }
        CGame.gameState = state;
    }

    /**
     * Opens confirm or notice dialog id from the dialogOptions table. Type 2 reserves one more
     * line for its answers: 3 + width / 400 lines, 12 px each, so a 450 px text gives 48 px and a
     * top of 96. paint draws types 1 and 2 in place of the current state until closeDialog runs.
     */
    public static void showDialog(byte type, byte id) {
        dialogIndex = id;
        dialogTitle = dialogOptions[id];
        CGame.dialogType = type;
        dialogResult = -1;
        dialogTimer = 0;
        int lines = (type == 2 ? 3 : 2) + FontMetrics.stringWidth(dialogOptions[id]) / 400;
        dialogBoxRect[3] = (short) (lines * 12);
        dialogBoxRect[2] = 400;
        dialogBoxRect[1] = (short) (120 - dialogBoxRect[3] / 2);
        dialogBoxRect[0] = 0;
    }

    /**
     * string.bin starts with a bank count and count + 1 offsets; each bank is a string count
     * followed by UTF strings. A failure is printed, and a table already created stays partly
     * filled.
     */
    private static void loadStrings(int bank) {
        int index = 0;
        try {
            DataInputStream stream = GraphicsUtil.openBinStream("string.bin");
            int[] offsets = new int[stream.readShort() + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = stream.readInt();
            }
            if (bank >= 0) {
                // skip counts from the current position, just past the offset table, so offsets
                // are relative to the first bank.
                stream.skip(offsets[bank]);
            }
            stringTable = new String[stream.readShort()];
            for (; index < stringTable.length; index++) {
                stringTable[index] = stream.readUTF();
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to nearIds, up to its 200 entries; a full list logs a warning and the actor is not
     * updated this frame.
     */
    private static void addNearActor(Actor actor) {
        if (nearCount < nearIds.length) {
            nearIds[nearCount++] = actor.attributes[1];
        } else {
            Log2.warn("WARNNING >> near screen object list is full!");
        }
    }

    /**
     * Highlighted row is currentSlot + 1 in panel 26. A filled slot's label is coloured by its
     * hero (battleMode, as its name) through colorTable.
     */
    public static void drawSelector(Graphics graphics) {
        short[] selectedRect = UiLayout.getRect(26, SaveManager.currentSlot + 2 - 1);
        UiLayout.drawPanel(graphics, (short) 26);
        if (selectImage == null) {
            selectImage = GraphicsUtil.loadImage("xuanzhong");
        }
        graphics.drawImage(selectImage, selectedRect[0] - 7, selectedRect[1] - 13, 0);
        // Label i sits in row i + 2, so the highlight row currentSlot + 1 lines up with the label
        // of 0-based slot currentSlot - 1.
        for (int i = 0; i < SaveManager.armSlotLabels.length; i++) {
            short[] slotRect = UiLayout.getRect(26, i + 2);
            GraphicsUtil.drawWrappedText(graphics, SaveManager.armSlotLabels[i], (short) 0, slotRect, 17,
                    SaveManager.armSlots[i] != null ? colorTable[SaveManager.armSlots[i].battleMode] : 16777215);
        }
    }

    /**
     * Loads suit id from ani/<id>m.bin once; a failure is swallowed and leaves the suit null.
     */
    public static void loadMonsterAnim(short id) {
        if (FrameData.suits[id] == null) {
            try {
                DataInputStream stream = GraphicsUtil.openBinStream(new StringBuffer().append("ani/").append(id).append("m.bin").toString());
                FrameData.suits[id] = PalettedImage.read(stream);
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * One step of scene loading for currentScene; the returned value is the step performed before
     * loadStep advances.
     */
    private static int performLoadStep() {
        // Step 0 frees what the new scene does not need: only its animation list, preset 0 and the
        // companion's preset stay, and scripts, dialog texts and the shop background are dropped.
        if (loadStep == 0) {
            byte scene = CGame.currentScene;
            long[] keep = new long[actorCount / 64 + 1];
            for (int i = animSequences[scene].length - 1; i >= 0; i--) {
                short id = animSequences[scene][i];
                keep[id / 64] |= 1L << id % 64;
            }
            keep[0] |= 1L;
            if (hero != null && hero.companion != null) {
                short id = hero.companion.attributes[6];
                keep[id / 64] |= 1L << id % 64;
            }
            unloadUnused(keep);
            GameConfig.scriptData = null;
            GameConfig.scriptIndex = null;
            GameConfig.dialogTexts = null;
            lastRenderIndex = -1;
            ShopScreen.backgroundImage = null;
            System.gc();
        } else if (loadStep == 5) {
            TileMap.instance.loadMap(CGame.currentScene);
            System.gc();
        } else if (loadStep == 10) {
            GameConfig.loadScene(CGame.currentScene);
        } else if (loadStep >= 15 && loadStep <= 95) {
            if (++menuCursor < animSequences[CGame.currentScene].length) {
                loadAnim(animSequences[CGame.currentScene][menuCursor]);
                loadStep = loadStep == 95 ? (short) 94 : loadStep;
            } else {
                loadStep = 95;
            }
        } else if (loadStep == 96) {
            if (hero != null && hero.companion != null) {
                loadAnim(hero.companion.attributes[6]);
            }
        } else if (loadStep == 99) {
            byte scene = CGame.currentScene;
            sceneData = null;
            try {
                DataInputStream stream = GraphicsUtil.openBinStream("scenes.bin");
                stream.skip(dataOffsets[scene]);
                stringBank = stream.readShort();
                stream.readShort();
                sceneFlags = stream.readInt();
                stream.readShort();
                // The offset table has one entry more than the record count, so record i spans
                // offsets[i] to offsets[i + 1]; offsets 0 and 40 give a 20-short record.
                int[] offsets = new int[(actorCapacity = stream.readShort()) + 1];
                for (int i = 0; i < offsets.length; i++) {
                    offsets[i] = stream.readInt();
                }
                sceneData = new short[actorCapacity][];
                for (int i = 0; i < sceneData.length; i++) {
                    sceneData[i] = new short[offsets[i + 1] - offsets[i] >> 1];
                    for (int j = 0; j < sceneData[i].length; j++) {
                        sceneData[i][j] = stream.readShort();
                    }
                    if (sceneData[i].length < 16) {
                        Log2.warn(new StringBuffer().append("baseInfo length less than XObject.OBJ_LENGTH,actorID = ")
                                .append(i).append(",classID= ").append(sceneData[i][0]).toString());
                    }
                }
                loadTrailers(stream);
                loadStrings(stringBank);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each scene load resets the round counter to restLimit and the kill count to zero
            // before spawning.
            CombatUnit.roundCounter = restLimit;
            waveKills = 0;
            spawnSceneActors();
        }
        // Steps with no branch, such as 1 to 4 or 97 and 98, only move the percentage.
        return loadStep++;
    }

    public static void resumeSound() {
        SoundManager.resume();
    }

    public static void playMusicById(byte id) {
        SoundManager.playMusic((int) id);
        CGame.musicId = id;
    }

    /**
     * Reads back the snapshot saveActors stored for scene, actor by actor from the highest slot
     * down, into every flag-32 actor; with no snapshot nothing changes. A failing actor is printed
     * and the rest still read from the stream.
     */
    private static final void restoreActors(int scene) {
        byte[] bytes = (byte[]) saveStates.get(String.valueOf(scene));
        if (bytes != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream dataStream = new DataInputStream(byteStream);
            for (int i = actors.length - 1; i >= 0; i--) {
                Actor actor = actors[i];
                if (actor != null && actor.hasFlag(32)) {
                    try {
                        actor.load(dataStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Full play frame: black clear, world, HUD, popups, then the pressed on-screen controls (panel
     * 17 parts 38 to 41) and the badge (part 42).
     */
    public static void drawScene(Graphics graphics) {
        fillScreen(graphics, 0);
        drawWorld(graphics);
        ShopScreen.drawHud(graphics);
        drawPopups(graphics);
        if (touchLeft) {
            UiLayout.drawPanelPart(graphics, (short) 17, 38);
        }
        if (touchRight) {
            UiLayout.drawPanelPart(graphics, (short) 17, 39);
        }
        if (touchUp) {
            UiLayout.drawPanelPart(graphics, (short) 17, 40);
        }
        if (touchDown) {
            UiLayout.drawPanelPart(graphics, (short) 17, 41);
        }
        if (showBadge) {
            UiLayout.drawPanelPart(graphics, (short) 17, 42);
        }
    }

    /**
     * currentSlot stays within slots 1 to 3.
     */
    public static void handleMenuInput() {
        byte slot = 1;
        if (KeyInput.isPressed(1)) {
            if (SaveManager.currentSlot - 1 > 0) {
                slot = (byte) (SaveManager.currentSlot - 1);
            }
            SaveManager.currentSlot = slot;
        }
        if (KeyInput.isPressed(2)) {
            byte next;
            if (SaveManager.currentSlot + 1 > 3) {
                next = 3;
            } else {
                next = (byte) (SaveManager.currentSlot + 1);
            }
            SaveManager.currentSlot = next;
        }
    }

    /**
     * Drops every loaded slot hero except the one at 0-based index keep; run right after a slot is
     * chosen.
     */
    public static void clearArmSelection(byte keep) {
        for (int i = 0; i < SaveManager.armSlots.length; i++) {
            if (SaveManager.armSlots[i] != null && i != keep) {
                SaveManager.armSlots[i] = null;
            }
        }
    }

    private static void resetFade(int slot) {
        fadeSlots[slot][0] = 0;
        fadeSlots[slot][1] = 0;
    }

    /**
     * Draws the queued popups upward from the baseline, 17 px apart. Types 0 to 3 put a panel icon
     * ahead of a right-aligned "+text" in their own colours, type 4 is an item line, type 5 plain
     * right-aligned text, and type 6 stacks centred lines downward from y 50. Each drawn popup
     * loses one frame.
     */
    public static void drawPopups(Graphics graphics) {
        if (isTownScene()) {
            popupY = 170;
        } else {
            popupY = 200;
        }
        int centerLine = 0;
        for (int i = 0; i < popupCount; i++) {
            int slot = (popupHead + i) % 4;
            if (popupTimer[slot] > 0) {
                popupTimer[slot]--;
                switch (popupType[slot]) {
                    case 0:
                        // The icon moves 16 px left per extra character to stay ahead of the text,
                        // right-aligned at x 398; a two-character text puts it at 362.
                        UiLayout.drawPanelPartAt(graphics, 17, 4, (short) (378 - (popupText[slot].length() - 1 << 4)), (short) (popupY - i * 17 + 6));
                        LabelRenderer.drawOutlinedText(graphics, new StringBuffer().append('+').append(popupText[slot]).toString(), 398, popupY - i * 17,
                                24, 0, 15790080);
                        break;
                    case 1:
                        UiLayout.drawPanelPartAt(graphics, 17, 6, (short) (378 - (popupText[slot].length() - 1 << 4)), (short) (popupY - i * 17));
                        LabelRenderer.drawOutlinedText(graphics, new StringBuffer().append('+').append(popupText[slot]).toString(), 398, popupY - i * 17,
                                24, 0, 61440);
                        break;
                    case 2:
                        UiLayout.drawPanelPartAt(graphics, 17, 7, (short) (378 - (popupText[slot].length() - 1 << 4)), (short) (popupY - i * 17));
                        LabelRenderer.drawOutlinedText(graphics, new StringBuffer().append('+').append(popupText[slot]).toString(), 398, popupY - i * 17,
                                24, 255, 6801291);
                        break;
                    case 3:
                        UiLayout.drawPanelPartAt(graphics, 17, 8, (short) (378 - (popupText[slot].length() - 1 << 4)), (short) (popupY - i * 17));
                        LabelRenderer.drawOutlinedText(graphics, new StringBuffer().append('+').append(popupText[slot]).toString(), 398, popupY - i * 17,
                                24, 0, 16750621);
                        break;
                    case 4:
                        {
                            // format: <icon>T<type>N<name>C<color>
                            int iconId = Integer.parseInt(popupText[slot].substring(0, popupText[slot].indexOf("T")));
                            int itemType = Integer.parseInt(popupText[slot]
                                    .substring(popupText[slot].indexOf("T") + 1, popupText[slot].indexOf("N")));
                            String name = popupText[slot].substring(popupText[slot].indexOf("N") + 1, popupText[slot].indexOf("C"));
                            int color = Integer.parseInt(popupText[slot]
                                    .substring(popupText[slot].indexOf("C") + 1, popupText[slot].length()));
                            int y = popupY - i * 17;
                            // The colour field only counts for type 0; other types and colour 0
                            // draw white.
                            if (itemType != 0 || color == 0) {
                                color = 16777215;
                            }
                            LabelRenderer.drawOutlinedText(graphics, name, 375, y, 24, 0, color);
                            drawPublicIcon(graphics, iconId, (short) 385, (short) (popupY - i * 17 + 7));
                            break;
                        }
                    case 5:
                        LabelRenderer.drawOutlinedText(graphics, popupText[slot], 398, popupY - i * 17, 24, 0, 16777215);
                        break;
                    case 6:
                        LabelRenderer.drawOutlinedText(graphics, popupText[slot], 200, centerLine * 17 + 50, 17, 0, 16750621);
                        centerLine++;
                        break;
                    default:
                        break;
                }
            }
            // Only the head is checked, so popups leave in queue order; one behind whose timer
            // ends first stays in its slot undrawn until those ahead of it are gone.
            if (popupTimer[popupHead] == 0 && popupText[popupHead] != null) {
                popupText[popupHead] = null;
                popupCount--;
                popupHead = (byte) ((popupHead + 1) % 4);
            }
        }
    }

    /**
     * Zeroes variables 3 to 12, 53 and 62 and the task counts 12 to 15 and 51 to 53, then removes
     * the hero's item found by findItem(45, 1), passing its level as the amount. The death menu
     * runs it before sending the hero away.
     */
    public static void resetHeroStats() {
        for (int i = 3; i <= 12; i++) {
            GameConfig.variables[i] = 0;
        }
        GameConfig.variables[53] = 0;
        GameConfig.variables[62] = 0;
        for (int i = 12; i <= 15; i++) {
            Task.entries[i].amount = 0;
        }
        for (int i = 51; i <= 53; i++) {
            Task.entries[i].amount = 0;
        }
        Equipment item = hero.findItem(45, (byte) 1);
        if (item != null) {
            hero.removeItems(item, item.level);
        }
    }

    /**
     * Updates every actor in nearIds. Mode bit 2 refreshes animations, bit 1 lets flag-8 actors
     * run their update; CollectTask actors update in every mode and trailer actors follow their
     * path while a trailer plays. While dialogHold is set the pass is skipped for 11 frames and
     * then the hold ends.
     */
    public static void updateNear(byte mode) {
        int start = 0;
        if (dialogHold) {
            if (++holdTimer > 10) {
                holdTimer = 0;
                dialogHold = false;
            }
        } else {
            boolean trailerPlaying = trailerFrame >= 0 && trailerGroup >= 0;
            // After a script interrupted the last pass, this pass starts again from the actor that
            // started it.
            if (lastRenderIndex >= 0) {
                start = lastRenderIndex;
            }
            for (; start < nearCount; start++) {
                Actor actor = actors[nearIds[start]];
                if (actor != null) {
                    if ((mode & 2) != 0) {
                        actor.refreshAnimation();
                    }
                    // While a trailer plays, actors with a trailer row follow their path instead
                    // of their own logic.
                    if (trailerPlaying && actor.spriteRow >= 0) {
                        actor.followPath();
                    } else if (actor instanceof CollectTask) {
                        actor.update();
                    } else if (actor.hasFlag(8) && (mode & 1) != 0) {
                        actor.update();
                        // a script started: resume from this actor next frame
                        if (7 == gameState) {
                            lastRenderIndex = start;
                            return;
                        }
                    }
                }
            }
            lastRenderIndex = -1;
        }
    }

    /**
     * Slot 1 fills the screen by value: 1 black, 2 white, 3 red, 4 red and black and 5 white and
     * black alternating per frame. Slot 2 overlays black (value 1) or white (value 2) at
     * screenFadeAlpha and moves it by fadeStep each frame in fadeDir's direction, clamping at 0 or
     * 255 and ending the slot there.
     */
    private static void drawFade(Graphics graphics) {
        int black = 0;
        if (fadeSlots[1][0] > 0) {
            int color;
            switch (fadeSlots[1][1]) {
                case 5:
                    if ((flashTick & 1) == 0) {
                        color = 16777215;
                        fillScreen(graphics, color);
                        break;
                    }
                    // odd ticks fall through to black
                case 1:
                    color = 0;
                    fillScreen(graphics, color);
                    break;
                case 2:
                    color = 16777215;
                    fillScreen(graphics, color);
                    break;
                case 3:
                    color = 16711680;
                    fillScreen(graphics, color);
                    break;
                case 4:
                    fillScreen(graphics, (flashTick & 1) == 0 ? 16711680 : 0);
                    break;
                default:
                    break;
            }
            if (fadeSlots[1][0] > 0) {
                fadeSlots[1][0]--;
                flashTick++;
            } else {
                resetFade(1);
            }
        }
        // Fully faded in, the screen stays covered, black for value 1 and white otherwise, until a
        // new fade moves alpha away from 255.
        if (screenFadeAlpha == 255) {
            if (fadeReady) {
                fillScreen(graphics, fadeSlots[2][1] != 1 ? 16777215 : black);
            }
        } else if (fadeSlots[2][0] <= 0) {
            fadeReady = true;
        } else {
            switch (fadeSlots[2][1]) {
                case 1:
                    GraphicsUtil.fillCachedRect(graphics, 0, 0, 400, 240, screenFadeAlpha << 24);
                    break;
                case 2:
                    GraphicsUtil.fillCachedRect(graphics, 0, 0, 400, 240, screenFadeAlpha << 24 | 0xffffff);
                    break;
                default:
                    break;
            }
            switch (fadeDir) {
                case 0:
                    if ((screenFadeAlpha += fadeStep) >= 255) {
                        screenFadeAlpha = 255;
                        fadeSlots[2][0] = 0;
                    }
                    break;
                case 1:
                    if ((screenFadeAlpha -= fadeStep) <= 0) {
                        screenFadeAlpha = 0;
                        fadeSlots[2][0] = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Recentres on (targetX, targetY), rebuilds the lists, runs one animation-only update pass and
     * returns to the script state.
     */
    public static void refreshScene() {
        setCamera(targetX, targetY);
        updateActors();
        TileMap.markDirty();
        updateNear((byte) 2);
        changeState((byte) 7);
    }

    /**
     * enterMode 1 keeps the loaded hero as it is and leaves its flag 1024 alone in state 2.
     */
    private static void selectArmAndStart(byte slot) {
        SaveManager.loadRecord("ARMS_SEN", slot);
        SaveManager.loadRecord("ARMS_ROL", slot);
        hero = SaveManager.armSlots[slot - 1];
        enterMode = 1;
        changeState((byte) 2);
    }

    /**
     * Type 0 closes by itself after 31 frames; type 1 closes on any key; type 2 waits for one of
     * two keys and records the answer for closeDialog.
     */
    private static void drawDialog(Graphics graphics) {
        switch (dialogType) {
            case 0:
                {
                    GraphicsUtil.drawFrame(graphics, dialogBoxRect, -2146099638);
                    GraphicsUtil.drawWrappedText(graphics, dialogTitle, (short) 6, dialogBoxRect, 17, 16777215);
                    if (dialogTimer <= 30) {
                        dialogTimer++;
                    }
                    if (dialogTimer > 30) {
                        closeDialog();
                    }
                    break;
                }
            case 1:
                {
                    if (dialogTimer <= 3) {
                        GraphicsUtil.drawFrame(graphics, dialogBoxRect, 269819466);
                    }
                    GraphicsUtil.drawWrappedText(graphics, dialogTitle, (short) 6, dialogBoxRect, 17, 16777215);
                    if (KeyInput.anyPressed()) {
                        closeDialog();
                    }
                    break;
                }
            case 2:
                {
                    if (dialogTimer <= 3) {
                        GraphicsUtil.drawFrame(graphics, dialogBoxRect, Integer.MIN_VALUE);
                    }
                    GraphicsUtil.drawWrappedText(graphics, dialogTitle, (short) 6, dialogBoxRect, 17, 16777215);
                    short left = dialogBoxRect[0];
                    // Answer labels sit at the bottom right and bottom left (anchors RIGHT|BOTTOM
                    // and LEFT|BOTTOM); key 4096 gives result 1 and key 8192 result 0.
                    LabelRenderer.drawText(graphics, "\u53d6\u6d88", dialogBoxRect[2] + left, dialogBoxRect[1] + dialogBoxRect[3] - 2, 40, 16777215);
                    LabelRenderer.drawText(graphics, "\u786e\u5b9a", dialogBoxRect[0], dialogBoxRect[1] + dialogBoxRect[3] - 2, 36, 16777215);
                    if (KeyInput.isPressed(4096)) {
                        dialogResult = 1;
                        closeDialog();
                    }
                    if (KeyInput.isPressed(8192)) {
                        dialogResult = 0;
                        closeDialog();
                    }
                    // Keys are cleared every frame so nothing queued while the dialog is open
                    // reaches the state below.
                    KeyInput.clear();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * A null focus leaves the camera where it is.
     */
    public static void updateCamera() {
        if (focusActor != null) {
            setCamera(focusActor.attributes[8], focusActor.attributes[9]);
        }
    }

    /**
     * Scene changes always go through state 2, so the new scene loads step by step.
     */
    private static void goToScene(byte scene) {
        previousScene = CGame.currentScene;
        CGame.currentScene = scene;
        changeState((byte) 2);
    }

    /**
     * Draws the one active message: a scene title or a custom text (both style 1), or else a row
     * of ResourceLoader.tips picked by messageIndex. The style sets the vertical place and whether
     * it is framed, and each path ends the message itself by clearing messageActive.
     */
    private static void drawMessage(Graphics graphics) {
        // A scene title waits while state 3 shows a hint screen; other messages draw regardless.
        if (!sceneTitleShown || gameState != 3 || hintScreen == null) {
            String text = "";
            int style;
            if (sceneTitleShown) {
                if (currentScene < ResourceLoader.sceneNames.length) {
                    text = ResourceLoader.sceneNames[currentScene];
                    style = 1;
                } else {
                    style = 1;
                }
            } else if (messageCustom) {
                text = messageText;
                style = 1;
            } else {
                // tips table rows: id, style, text
                text = ResourceLoader.tips[messageIndex * 3 + 2];
                style = Integer.parseInt(ResourceLoader.tips[messageIndex * 3 + 1]);
            }
            if (messageRect == null) {
                messageRect = new short[6];
            }
            messageRect[0] = 0;
            messageRect[1] = 0;
            messageRect[2] = 400;
            messageRect[3] = 24;
            messageRect[4] = 200;
            messageRect[5] = 120;
            boolean framed;
            switch (style) {
                case 0:
                    // Styles 0 and 1 sit near the top (y 24), 2 and 3 at y 96 and 4 and 5 at y
                    // 180; odd styles are framed.
                    messageRect[1] = (short) (120 - (messageRect[3] << 2));
                    framed = false;
                    break;
                case 1:
                    messageRect[1] = (short) (120 - (messageRect[3] << 2));
                    if (sceneTitleShown || messageCustom) {
                        messageRect[0] += 20;
                        messageRect[2] -= 40;
                    }
                    framed = true;
                    break;
                case 2:
                    messageRect[1] = (short) (120 - messageRect[3]);
                    framed = false;
                    break;
                case 3:
                    messageRect[1] = (short) (120 - messageRect[3]);
                    framed = true;
                    break;
                case 4:
                    messageRect[1] = 180;
                    framed = false;
                    break;
                case 5:
                    messageRect[1] = 180;
                    framed = true;
                    break;
                default:
                    framed = false;
                    break;
            }
            if (framed) {
                if (style == 1) {
                    messageRect[0] += 30;
                    messageRect[2] -= 60;
                    messageRect[3] -= 10;
                    // Style 1 opens an animated panel and holds it until messageTimer passes 40,
                    // then closes it; the counter is not reset between the phases.
                    if (messagePhase == 0) {
                        if (GraphicsUtil.animatePanel(graphics, text, messageRect, -2013265920, (byte) 0) && ++messageTimer > 40) {
                            messagePhase = 1;
                        }
                    } else if (GraphicsUtil.animatePanel(graphics, text, messageRect, -2013265920, (byte) 1) && ++messageTimer > 41) {
                        messageTimer = 0;
                        messagePhase = 0;
                        messageActive = false;
                        if (sceneTitleShown) {
                            sceneTitleShown = false;
                        }
                    }
                } else {
                    // Other framed styles show a shadowed frame; after it has opened, the text
                    // stays for 101 frames.
                    messageRect[0] += 15;
                    messageRect[2] -= 40;
                    if (GraphicsUtil.drawShadowedFrame(graphics, messageRect, -2146099638)) {
                        if (++messageTimer > 100) {
                            messageTimer = 0;
                            messageActive = false;
                            if (sceneTitleShown) {
                                sceneTitleShown = false;
                            }
                        }
                        GraphicsUtil.drawWrappedText(graphics, text, (short) 6, messageRect, 17, 16777215);
                    }
                }
            } else {
                // Unframed text fades in by 8 alpha per frame, reaching 256 after 32 frames, then
                // fades out and ends at 0.
                if (messagePhase == 0) {
                    if (messageAlpha < 255) {
                        messageAlpha += 8;
                    }
                    if (messageAlpha >= 255) {
                        messagePhase = 1;
                    }
                } else if (messagePhase == 1) {
                    if (messageAlpha >= 0) {
                        messageAlpha -= 8;
                    }
                    if (messageAlpha <= 0) {
                        messageActive = false;
                        if (sceneTitleShown) {
                            sceneTitleShown = false;
                        }
                        messagePhase = 0;
                        return;
                    }
                }
                int color = messageAlpha << 24 | 0xffffff;
                GraphicsUtil.drawFrame(graphics, messageRect, Integer.MIN_VALUE);
                GraphicsUtil.drawWrappedText(graphics, text, (short) 6, messageRect, 17, color);
            }
        }
    }

    /**
     * Rebuilds the near, draw and secondary lists from scratch by walking actors from the highest
     * slot down, and handles dead actors on the way.
     */
    public static void updateActors() {
        nearCount = 0;
        activeIdCount = 0;
        secondaryCount = 0;
        spareCount = 0;
        for (int i = actors.length - 1; i >= 0; i--) {
            Actor actor = actors[i];
            if (actor != null) {
                // Dead actors (flag 128): a runtime slot is freed, while a scene actor with global
                // flag 1 counts down its respawn.
                if (actor.hasFlag(128)) {
                    if (i >= actorCapacity) {
                        actors[i] = null;
                    } else if (actor.hasGlobalFlag(1)) {
                        // In flag-2 scenes the delay is 2 frames, except during a rest, when
                        // respawns are immediate and the rest ends after restLimit of them.
                        if (hasFlag((byte) 2)) {
                            if (!restFlag) {
                                actor.pendingMove = 2;
                            } else {
                                actor.pendingMove = 0;
                                if (++restCount == restLimit) {
                                    restCount = 0;
                                    waveEnded = false;
                                    restFlag = false;
                                }
                            }
                        }
                        // Only actors whose attributes[18] is positive come back. Class 60 only
                        // restarts its animation and flags; others run onSpawn, reset state and
                        // position, with the spawn animation (action 58 of preset bgAnimId, at
                        // world position) shown outside flag-2 scenes.
                        if (actor.attributes[18] > 0 && --actor.pendingMove <= 0) {
                            if (actorClassIds[actor.attributes[0]] == 60) {
                                actor.setFrame((short) 0);
                                actor.setFlag(16);
                                actor.setFlag(8);
                                actor.clearFlag(128);
                                aniPlayer.addEntry(bgAnimId, (short) 58, actor.posX, actor.posY, (short) 4);
                            } else {
                                actor.onSpawn();
                                actor.clearFlag(128);
                                actor.setFlag(16);
                                actor.setFlag(8);
                                actor.setState((short) 0);
                                actor.setPosition(actor.posX, actor.posY);
                                if (!hasFlag((byte) 2)) {
                                    aniPlayer.addEntry(bgAnimId, (short) 58, actor.posX, actor.posY, (short) 4);
                                }
                            }
                        }
                    }
                    if (Actor.tick == i) {
                        Actor.tick = -1;
                    }
                } else {
                    // Live actors by class: 0 is always updated and drawn, 9 joins the secondary
                    // list once its countdown runs out, and the rest are drawn when they overlap
                    // the view, or only updated when flagged 4 or, for 20 and 120, within the
                    // wider rectangle.
                    switch (actorClassIds[actor.attributes[0]]) {
                        case 0:
                            addNearActor(actor);
                            activeIdCount = addToDrawList(actor, activeIds, activeIdCount);
                            break;
                        case 9:
                            // The countdown is tested before it drops: stats[9] = 2 appears on the
                            // third frame.
                            if (actor.stats[9]-- <= 0) {
                                addNearActor(actor);
                                secondaryCount = addToDrawList(actor, secondaryIds, secondaryCount);
                            }
                            break;
                        case 20:
                        case 120:
                            if (GraphicsUtil.rectsOverlap(actor.getHitBoxAtPosition(), cameraRectNear)) {
                                addNearActor(actor);
                                activeIdCount = addToDrawList(actor, activeIds, activeIdCount);
                                break;
                            }
                            if (actor.hasFlag(4) || GraphicsUtil.rectsOverlap(actor.getHitBoxAtPosition(), cameraRectFar)) {
                                addNearActor(actor);
                            }
                            if (Actor.tick == i) {
                                Actor.tick = -1;
                            }
                            break;
                        case 50:
                            if (GraphicsUtil.rectsOverlap(actor.getBounds(), cameraRectNear)) {
                                addNearActor(actor);
                                activeIdCount = addToDrawList(actor, activeIds, activeIdCount);
                                break;
                            }
                            if (actor.hasFlag(4)) {
                                addNearActor(actor);
                            }
                            break;
                        // Classes 101 and 102 are never drawn, only updated.
                        case 101:
                        case 102:
                            if (actor.hasFlag(4)) {
                                addNearActor(actor);
                                break;
                            }
                            if (GraphicsUtil.rectsOverlap(actor.getBounds(), cameraRectNear)) {
                                addNearActor(actor);
                            }
                            break;
                        default:
                            if (GraphicsUtil.rectsOverlap(actor.getHitBoxAtPosition(), cameraRectNear)) {
                                addNearActor(actor);
                                activeIdCount = addToDrawList(actor, activeIds, activeIdCount);
                                break;
                            }
                            if (actor.hasFlag(4)) {
                                addNearActor(actor);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Clears every message field so the next message starts from phase 0 with a new rectangle.
     */
    public static void resetMessage() {
        sceneTitleShown = false;
        messageActive = false;
        messageTimer = 0;
        messageIndex = 0;
        messagePhase = 0;
        messageRect = null;
        GraphicsUtil.animStep = 0;
        messageCustom = false;
        messageText = "";
    }

    public static void resumeFromPause() {
        changeState((byte) 119);
    }

    /**
     * Waits on the first screen for key 16384, then turns music on or off from CMSMS.isMusic();
     * both Error and Exception are caught so a failing call still leads to the main menu.
     */
    private static void handleMusicChoice() {
        if (KeyInput.isPressed(16384)) {
            try {
                if (CMSMS.isMusic()) {
                    SoundManager.musicOn = true;
                    SoundManager.playMusic(0);
                    SoundManager.setMusicVolume((byte) 50);
                } else {
                    SoundManager.musicOn = false;
                    SoundManager.musicVolume = 0;
                }
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            changeState((byte) 1);
            menuState = -1;
        }
    }

    /**
     * menuState -1 puts the main menu back on its item list the next time it opens.
     */
    private static void clearMenuImages() {
        musicImage = null;
        menuIconFrames = null;
        menuState = -1;
    }

    /**
     * config.bin order: scene count, scene offsets, four preset ids, actor count,
     * tile image count, palette count, per-scene animation lists, then per class an item id, class
     * id and three flag bytes. Arrays sized here bound every later lookup by id.
     */
    private static void loadConfig() {
        try {
            DataInputStream stream = GraphicsUtil.openBinStream("config.bin");
            dataOffsets = new int[(sceneCount = stream.readByte()) + 1];
            for (int i = 0; i < dataOffsets.length; i++) {
                dataOffsets[i] = stream.readInt();
            }
            dialogAnimId = stream.readShort();
            entryTag = stream.readShort();
            iconFrameId = stream.readShort();
            bgAnimId = stream.readShort();
            // Five (frame, timer) pairs for the inline icons drawDialogText animates.
            int[] dimensions = {5, 2};
            dialogIcons = (short[][]) Array.newInstance(short.class, dimensions);
            actorCount = stream.readShort();
            System.out.println(actorCount);
            FrameData.presets = new FrameData[actorCount];
            TileMap.objects = new PalettedImage[tileImageCount = stream.readShort()];
            paletteCount = stream.readShort();
            System.out.println(paletteCount);
            FrameData.suits = new PalettedImage[paletteCount];
            animSequences = new short[sceneCount][];
            for (int i = 0; i < sceneCount; i++) {
                animSequences[i] = new short[stream.readShort()];
                for (int j = 0; j < animSequences[i].length; j++) {
                    animSequences[i][j] = stream.readShort();
                }
            }
            // Class table: per class index an item id, a class id and three flag bytes.
            itemIds = new short[itemTypeTotal = (short) stream.readByte()];
            actorClassIds = new short[itemTypeTotal];
            itemFlagsA = new byte[itemTypeTotal];
            classFlags = new byte[itemTypeTotal];
            itemFlagsB = new byte[itemTypeTotal];
            for (int i = 0; i < itemTypeTotal; i++) {
                itemIds[i] = stream.readShort();
                actorClassIds[i] = stream.readShort();
                itemFlagsA[i] = stream.readByte();
                classFlags[i] = stream.readByte();
                itemFlagsB[i] = stream.readByte();
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadStrings(0);
        FlyerLoader.loadFlyerData();
    }

    /**
     * Creates the actors of the scene records in sceneData and reads the controller, item and key
     * records. actors gets 100 runtime slots past the records.
     */
    private static void spawnSceneActors() {
        // More than 300 records only logs; the array is still sized for all of them.
        if (actorCapacity > 300) {
            Log2.debug("\u5bf9\u8c61\u6570\u91cf\u8d85\u51fa:300");
        }
        nextFreeSlot = actorCapacity;
        actors = new Actor[actorCapacity + 100];
        short[] heroInfo = sceneData[0];
        // Record 0 must be the hero's (class id 0); it becomes heroData, and an existing hero
        // takes its preset and class from it, or the whole record if it has no attributes yet.
        if (actorClassIds[heroInfo[0]] != 0) {
            Log2.error("HERO_ACTOR_ID != DEF_HERO_ACTOR_ID");
        } else {
            heroData = null;
            heroData = heroInfo;
            if (hero != null) {
                if (hero.attributes == null) {
                    hero.attributes = heroData;
                } else {
                    hero.attributes[6] = heroInfo[6];
                    hero.attributes[0] = heroInfo[0];
                }
            }
        }
        playerActorId = -1;
        keyActorId = -1;
        itemActorId = -1;
        for (int i = 0; i < actorCapacity; i++) {
            short[] info = sceneData[i];
            // The controller record sets the base level, focus actor, player id, background image
            // sm/<n>, music and the firefly effect, replacing the previous scene's effect.
            if ((classFlags[info[0]] & 8) == 8) {
                // scene controller entry
                baseLevel = (byte) info[18];
                focusActorId = info[17];
                playerActorId = (byte) info[1];
                GraphicsUtil.loadImage(new StringBuffer().append("sm/").append(info[16]).toString());
                musicId = (byte) info[19];
                FireflyEffect.deactivate(lastSmId);
                FireflyEffect.activate(lastSmId = (byte) info[15]);
            } else if ((classFlags[info[0]] & 0x20) == 32) {
                itemActorId = (byte) info[6];
            } else if ((classFlags[info[0]] & 0x40) == 64) {
                keyActorId = info[1];
            } else if ((info[2] & 2) != 2) {
                Log2.debug(new StringBuffer().append("produceActor():actorID=").append(i)
                        .append(" \u662f\u4e0d\u521b\u5efa\u7684\u5bf9\u8c61\uff01'\u521b\u5efa'\u6807\u8bb0\u4e3a\u7a7a")
                        .toString());
            } else {
                actors[i] = createActorByClass((int) info[0]);
                if (actors[i] != null) {
                    // Scene actors bind their sceneData row itself, not a copy.
                    actors[i].bindStats(sceneData[i]);
                    Log2.debug(new StringBuffer().append("produceActor():actorID=").append(i).toString());
                } else {
                    Log2.debug(new StringBuffer().append("produceActor():\u5bf9\u8c61\u521b\u5efa\u5931\u8d25!actorID=")
                            .append(i).append(",classID=").append(info[0]).toString());
                }
            }
        }
    }

    /**
     * Adds every trailer actor that updateActors left out to the near and draw lists, so actors
     * off screen still move and draw during a trailer.
     */
    private static final void updateTrailers() {
        for (int i = trailerCount - 1; i >= 0; i--) {
            boolean visible = false;
            int near = CGame.nearCount;
            while (--near >= 0) {
                if (trailerIds[i] == nearIds[near]) {
                    visible = true;
                    break;
                }
            }
            if (!visible) {
                addNearActor(actors[trailerIds[i]]);
                activeIdCount = addToDrawList(actors[trailerIds[i]], activeIds, activeIdCount);
            }
        }
    }

    private static void resetFades() {
        for (int i = 0; i < fadeSlots.length; i++) {
            resetFade(i);
        }
        screenFadeAlpha = 0;
        fadeStep = 0;
        fadeDir = 0;
        flashTick = 0;
        fadeReady = true;
    }

    /**
     * Runs the chosen dialog's action: dialogs 3 and 20 open ChargeManager items 2 and 4 on a yes,
     * and 28 and 29 stop the game loop. The dialog is then cleared and keys consumed in every
     * case.
     */
    private static void closeDialog() {
        switch (dialogIndex) {
            case 3:
                if (dialogResult == 1) {
                    ChargeManager.selectItem((byte) 2, false);
                }
                break;
            case 20:
                if (dialogResult == 1) {
                    ChargeManager.selectItem((byte) 4, false);
                }
                break;
            case 28:
            case 29:
                running = false;
                break;
            default:
                break;
        }
        dialogTitle = null;
        dialogType = -1;
        dialogIndex = -1;
        KeyInput.clear();
    }

    protected void current2Point(int pointer, int[] xs, int[] ys) {}

    /**
     * Keeps references to the arrays; pointer2Released reads the first entry to press a pointer
     * still down again.
     */
    protected void getCurrentPointer(int pointerCount, int[] pointerXs, int[] pointerYs) {
        this.pointerCount = pointerCount;
        this.pointerXs = pointerXs;
        this.pointerYs = pointerYs;
    }

    protected void getPointerCount(int count) {}

    /**
     * Hidden outside state 119, the game suspends and stops sound; paint then shows the timeout
     * screen until key 8192.
     */
    @Override
    protected void hideNotify() {
        if (gameState != 119) {
            suspended = true;
            SoundManager.stop();
        }
        KeyInput.clear();
    }

    /**
     * A press while a toast shows only closes it. Otherwise the code's absolute value becomes a
     * key flag, sent to an open hint screen when not suspended, or added to the held state and
     * queued. State 14 also gets the raw code.
     */
    @Override
    protected void keyPressed(int keyCode) {
        if (toastShown) {
            toastShown = false;
            toastText = "";
            toastSmall = true;
        } else {
            int code = Math.abs(keyCode);
            int flag = KeyInput.toFlag(code);
            lastKey = code;
            if (hintScreen != null && !suspended) {
                hintScreen.consumeFlags(flag);
            } else {
                KeyInput.enqueue(KeyInput.currentState = flag | KeyInput.currentState);
            }
            if (gameState == 14) {
                ChargeManager.setLastKey(code);
            }
        }
    }

    /**
     * Removes the released key's bit from the held state and queues the result; lastKey -1 makes
     * the next touch-area press count as a new key.
     */
    @Override
    protected void keyReleased(int keyCode) {
        int code = Math.abs(keyCode);
        int state = KeyInput.currentState;
        KeyInput.enqueue(KeyInput.currentState = ~KeyInput.keyToBit(code) & state);
        lastKey = -1;
    }

    /**
     * One frame: the suspended screen, or an open type 1 or 2 dialog, or the current state,
     * followed by overlays.
     */
    @Override
    public void paint(Graphics graphics) {
        // Before anything else, every frame, an item found by findItem(36, 1) is removed with its
        // level as the amount.
        if (hero != null && hero.findItem(36, (byte) 1) != null) {
            hero.removeItems(hero.findItem(36, (byte) 1), hero.findItem(36, (byte) 1).level);
        }
        if (suspended) {
            if (gameState != 14) {
                fillScreen(graphics, 0);
                if (timeoutImage == null) {
                    timeoutImage = GraphicsUtil.loadImage("timeout");
                }
                graphics.drawImage(timeoutImage, 0, 110, 0);
                if (touchImage == null) {
                    touchImage = GraphicsUtil.loadImage("touch");
                }
                // The prompt is hidden on every eighth frame to blink.
                if (++blinkTick % 8 != 0) {
                    graphics.drawImage(touchImage, 200, 220, 33);
                }
            }
            // State 14 cannot stay suspended: the flag is lifted at once, with pauseFlag set and
            // inputEnabled cleared.
            if (gameState == 14) {
                suspended = false;
                pauseFlag = true;
                inputEnabled = false;
            }
            if (KeyInput.isPressed(8192)) {
                SoundManager.resume();
                suspended = false;
                KeyInput.clear();
            }
        } else if (dialogType > 0) {
            drawDialog(graphics);
        } else {
            // Each case updates first and draws only if gameState is unchanged, so a state change
            // during the update skips drawing the old state for that frame.
            stateTimer++;
            stateSwitch: switch (gameState) {
                case 0:
                    handleMusicChoice();
                    if (gameState == 0) {
                        graphics.drawImage(splashImage, 0, 0, 20);
                        if (++blinkTick > 10 && blinkTick % 8 != 0) {
                            graphics.drawImage(touchImage, 200, 235, 33);
                        }
                        FireflyEffect.drawFireflies(graphics);
                    }
                    break;
                case 1:
                    // While the delete prompt is up, key 20480 clears the current slot if it holds
                    // a hero and key 8192 cancels.
                    if (confirmDelete) {
                        if (KeyInput.isPressed(20480)) {
                            if (SaveManager.armSlots[SaveManager.currentSlot - 1] != null) {
                                SaveManager.clearArmSlot(SaveManager.currentSlot);
                            }
                            confirmDelete = false;
                        }
                        if (KeyInput.isPressed(8192)) {
                            confirmDelete = false;
                        }
                    } else {
                        switch (menuState) {
                            case -2:
                                if (!waitForRelease && KeyInput.anyPressed()) {
                                    menuState = -1;
                                }
                                break;
                            case -1:
                                // Confirm starts the selection animation; the item is acted on
                                // only when that animation ends, further down.
                                if (KeyInput.isPressed(20480)) {
                                    menuSubState = 1;
                                    actionDone = true;
                                    menuSelectFrame = 1;
                                    break;
                                }
                                // Down moves to the next item and up to the previous, item 1 being
                                // passed over both ways (down lands on 2, up on 0); the slide
                                // animation, action 2 or 3, restarts from frame 0.
                                if (!KeyInput.isPressed(1) && !KeyInput.isPressed(4)) {
                                    if (!KeyInput.isPressed(2) && !KeyInput.isPressed(8)) {
                                        break;
                                    }
                                    mainMenuIndex = (byte) ((mainMenuIndex + 1) % mainMenuItems.length);
                                    while (mainMenuItems[mainMenuIndex] == null) {
                                        mainMenuIndex = (byte) ((mainMenuIndex + 1) % mainMenuItems.length);
                                    }
                                    if (mainMenuIndex == 1) {
                                        mainMenuIndex = 2;
                                    }
                                    menuIconFrames[3][0] = 0;
                                    menuIconFrames[3][1] = 0;
                                    menuSubState = 2;
                                    break;
                                }
                                mainMenuIndex = (byte) ((byte) (mainMenuIndex - 1 + mainMenuItems.length) % mainMenuItems.length);
                                while (mainMenuItems[mainMenuIndex] == null) {
                                    mainMenuIndex = (byte) ((mainMenuIndex - 1) % mainMenuItems.length);
                                }
                                menuIconFrames[2][0] = 0;
                                menuIconFrames[2][1] = 0;
                                menuSubState = 3;
                                if (mainMenuIndex == 1) {
                                    mainMenuIndex = 0;
                                }
                                break;
                            // Save slot screen: key 16 asks before deleting a filled slot; confirm
                            // starts a new game in scene 0 on an empty slot or continues a filled
                            // one, then drops the other slots' heroes.
                            case 0:
                                handleMenuInput();
                                if (KeyInput.isPressed(16)) {
                                    if (SaveManager.armSlots[SaveManager.currentSlot - 1] != null) {
                                        confirmDelete = true;
                                    }
                                    break;
                                }
                                if (KeyInput.isPressed(20480)) {
                                    if (SaveManager.armSlots[SaveManager.currentSlot - 1] == null) {
                                        enterMode = 0;
                                        goToScene((byte) 0);
                                    } else {
                                        selectArmAndStart(SaveManager.currentSlot);
                                    }
                                    clearArmSelection((byte) (SaveManager.currentSlot - 1));
                                    break;
                                }
                                if (KeyInput.isPressed(8192)) {
                                    menuState = -1;
                                }
                                break;
                            // Settings: on confirm, ShopScreen.levelIndex 0 sets both volumes to
                            // 50, 1 music to 100, 2 both to 0, 3 music to 0, 4 opens the help page
                            // and 5 shows the confirmation that closes the screen after its
                            // countdown.
                            case 2:
                                if (KeyInput.isPressed(8192)) {
                                    menuState = -1;
                                    break;
                                }
                                if (KeyInput.isPressed(16384)) {
                                    if (ShopScreen.levelIndex == 0) {
                                        SoundManager.setSoundVolume((byte) 50);
                                        SoundManager.setMusicVolume((byte) 50);
                                        break;
                                    }
                                    if (ShopScreen.levelIndex == 1) {
                                        SoundManager.setMusicVolume((byte) 100);
                                        break;
                                    }
                                    if (ShopScreen.levelIndex == 2) {
                                        SoundManager.setSoundVolume((byte) 0);
                                        SoundManager.setMusicVolume((byte) 0);
                                        break;
                                    }
                                    if (ShopScreen.levelIndex == 3) {
                                        SoundManager.setMusicVolume((byte) 0);
                                        break;
                                    }
                                    if (ShopScreen.levelIndex == 4) {
                                        ShopScreen.showHelp = true;
                                        break;
                                    }
                                    if (ShopScreen.levelIndex == 5) {
                                        ShopScreen.confirmed = true;
                                    }
                                }
                                break;
                            case 3:
                                if (KeyInput.isPressed(8192)) {
                                    menuState = -1;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (1 == gameState) {
                        fillScreen(graphics, 0);
                        switch (menuState) {
                            case -1:
                                if (menuSubState != 0) {
                                    // A running transition animation plays alone; once its frame
                                    // and timer are back at zero the item list returns.
                                    FrameData.presets[81].drawAnimation(graphics, menuSubState, menuIconFrames[menuSubState], 200, 120, false);
                                    if (menuIconFrames[menuSubState][0] == 0 && menuIconFrames[menuSubState][1] == 0) {
                                        menuSubState = 0;
                                    }
                                } else {
                                    FrameData.presets[81].drawAnimation(graphics, menuSelectFrame, menuIconFrames[0], 200, 120, false);
                                    // MM_1 holds four stacked item images; the row for
                                    // mainMenuIndex is drawn at (160, 172).
                                    graphics.drawRegion(menuBgImage, 0, mainMenuIndex * menuBgImage.getHeight() / 4, menuBgImage.getWidth(),
                                            menuBgImage.getHeight() / 4, 0, 160, 172, 0);
                                    // MM_2 is also four stacked rows; each item shows two of them,
                                    // at y 144 and 200.
                                    switch (mainMenuIndex) {
                                        case 0:
                                            graphics.drawRegion(menuSlidesImage, 0, menuSlidesImage.getHeight() * 3 / 4, menuSlidesImage.getWidth(),
                                                    menuSlidesImage.getHeight() / 4, 0, 170, 144, 0);
                                            graphics.drawRegion(menuSlidesImage, 0, menuSlidesImage.getHeight() * 2 / 4, menuSlidesImage.getWidth(),
                                                    menuSlidesImage.getHeight() / 4, 0, 170, 200, 0);
                                            break;
                                        case 2:
                                            graphics.drawRegion(menuSlidesImage, 0, 0, menuSlidesImage.getWidth(), menuSlidesImage.getHeight() / 4, 0, 170,
                                                    144, 0);
                                            graphics.drawRegion(menuSlidesImage, 0, menuSlidesImage.getHeight() * 3 / 4, menuSlidesImage.getWidth(),
                                                    menuSlidesImage.getHeight() / 4, 0, 170, 200, 0);
                                            break;
                                        case 3:
                                            graphics.drawRegion(menuSlidesImage, 0, menuSlidesImage.getHeight() * 2 / 4, menuSlidesImage.getWidth(),
                                                    menuSlidesImage.getHeight() / 4, 0, 170, 144, 0);
                                            graphics.drawRegion(menuSlidesImage, 0, menuSlidesImage.getHeight() * 0 / 4, menuSlidesImage.getWidth(),
                                                    menuSlidesImage.getHeight() / 4, 0, 170, 200, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                    // The selected item acts once the selection animation has
                                    // ended.
                                    if (actionDone && menuIconFrames[menuSubState][0] == 0 && menuIconFrames[menuSubState][1] == 0) {
                                        menuSubState = 0;
                                        switch (mainMenuIndex) {
                                            case 0:
                                                {
                                                    ResourceLoader.checkMemory();
                                                    menuState = 0;
                                                    break;
                                                }
                                            case 1:
                                                // Continue works only when saved data exists and the
                                                // slot named by lastSlot holds a hero. Otherwise it
                                                // shows notice dialog 0.
                                                if (SaveManager.hasArmData && SaveManager.armSlots[SaveManager.lastSlot - 1] != null) {
                                                    SaveManager.currentSlot = SaveManager.lastSlot;
                                                    selectArmAndStart(SaveManager.lastSlot);
                                                    clearArmSelection((byte) (SaveManager.lastSlot - 1));
                                                    break;
                                                }
                                                showDialog((byte) 1, (byte) 0);
                                                break;
                                            case 2:
                                                menuCursor = SoundManager.musicOn ? (byte) 0 : (byte) 1;
                                                menuState = 2;
                                                break;
                                            case 3:
                                                subPanelRect[2] = 300;
                                                subPanelRect[3] = 200;
                                                subPanelRect[0] = (short) (400 - subPanelRect[2] >> 1);
                                                subPanelRect[1] = (short) (240 - subPanelRect[3] >> 1);
                                                menuState = 3;
                                                break;
                                            default:
                                                break;
                                        }
                                        actionDone = false;
                                        menuSelectFrame = 0;
                                    }
                                }
                                UiLayout.drawPanel(graphics, (short) 51);
                                graphics.drawImage(moreGameImage, 0, 240, 36);
                                graphics.drawImage(closeImage, 0, 0, 20);
                                break;
                            case 0:
                                FrameData.presets[81].drawAnimation(graphics, 0, menuIconFrames[0], 200, 120, false);
                                FrameData.presets[81].drawAnimation(graphics, 3, menuIconFrames[3], 200, 120, false);
                                drawSelector(graphics);
                                break;
                            case 2:
                                fillScreen(graphics, 0);
                                UiLayout.drawPanel(graphics, (short) 50);
                                UiLayout.drawElement(graphics, (short) 50, ShopScreen.levelIndex + 2);
                                if (ShopScreen.showHelp) {
                                    if (helpImage == null) {
                                        helpImage = GraphicsUtil.loadImage("help");
                                    }
                                    if (touchImage == null) {
                                        touchImage = GraphicsUtil.loadImage("touch");
                                    }
                                    graphics.drawImage(helpImage, 0, 0, 0);
                                    if (++blinkTick % 8 != 0) {
                                        graphics.drawImage(touchImage, 200, 140, 33);
                                    }
                                    break stateSwitch;
                                }
                                // The confirmation stays for ShopScreen.fadeCounter frames, then
                                // the counter is reset to 4 and the menu returns to its list.
                                if (ShopScreen.confirmed) {
                                    UiLayout.drawPanelPart(graphics, (short) 50, 7);
                                    if (--ShopScreen.fadeCounter <= 0) {
                                        ShopScreen.confirmed = false;
                                        ShopScreen.fadeCounter = 4;
                                        menuState = -1;
                                    }
                                }
                                break;
                            case 3:
                                {
                                    ShopScreen.drawBackground(graphics);
                                    GraphicsUtil.drawWrappedText(graphics, ResourceLoader.aboutText, (short) 0, subPanelRect, 17, 16777215);
                                    if (touchImage == null) {
                                        touchImage = GraphicsUtil.loadImage("touch");
                                    }
                                    if (++blinkTick % 8 != 0) {
                                        graphics.drawImage(touchImage, 200, 210, 33);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        // The delete prompt is drawn over whichever menu screen is showing, its
                        // two answers in the bottom corners.
                        if (confirmDelete) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 90, 400, 80);
                            GraphicsUtil.drawWrappedText(graphics,
                                    "\u5220\u9664\u5b58\u6863\u53ef\u80fd\u4f1a\u5f71\u54cd\u540e\u7eed\u6d41\u7a0b\uff0c\u662f\u5426\u5220\u9664\uff1f",
                                    (short) 0, new short[]{5, 95, 390, 50}, 17, 16777215);
                            LabelRenderer.drawText(graphics, "\u662f", 5, 165, 36, 16777215);
                            LabelRenderer.drawText(graphics, "\u5426", 395, 165, 40, 16777215);
                        }
                    }
                    break;
                case 2:
                    // Loading is done (step 99 has run): set up the hero by enterMode and enter
                    // play.
                    if (loadStep >= 100) {
                        // Flag-2 scenes start in the waiting phase with the rest and wave flags
                        // cleared.
                        if (hasFlag((byte) 2)) {
                            waveStartPending = true;
                            waveEnded = false;
                            restCount = 0;
                            hintTimer = 0;
                            inBattle = false;
                            restFlag = false;
                            battleReady = true;
                            CombatUnit.bonusRound = false;
                        }
                        // Snapshot restore comes before the hero setup, so saved actor state
                        // replaces what the scene records gave.
                        restoreActors((int) CGame.currentScene);
                        resetFades();
                        GameConfig.skipping = false;
                        // 0 builds a new Hero from the scene's hero record and clears play time,
                        // typed variables and task counts; 2 places the hero at the pending
                        // position and facing; 3 builds a new Hero at heroTarget with stats[0] and
                        // stats[2] taken from stats[1] and stats[3]; 4 moves the loaded hero to
                        // heroTarget; 1 leaves it as it is.
                        switch (enterMode) {
                            case 0:
                                CGame.hero = null;
                                (CGame.hero = new Hero()).bindStats(heroData);
                                CGame.hero.initInventory();
                                Hero.turn = 0;
                                for (int i = 0; i < GameConfig.variables.length; i++) {
                                    if (GameConfig.variableTypes[i] != 0) {
                                        GameConfig.variables[i] = 0;
                                    }
                                }
                                for (int i = 0; i < Task.entries.length; i++) {
                                    if (Task.entries[i] != null) {
                                        Task.entries[i].amount = 0;
                                    }
                                }
                                progressFlag = false;
                                break;
                            case 2:
                                CGame.hero.setPosition((short) pendingX, (short) pendingY);
                                CGame.hero.setDirection((short) pendingDirection);
                                break;
                            case 3:
                                (CGame.hero = new Hero()).autoMode = false;
                                CGame.hero.bindStats(heroData);
                                CGame.hero.onReset();
                                CGame.hero.stats[0] = CGame.hero.stats[1];
                                CGame.hero.stats[2] = CGame.hero.stats[3];
                                CGame.hero.setPosition(CGame.heroTargetX, CGame.heroTargetY);
                                CGame.hero.setDirection((short) pendingDirection);
                                CGame.hero.autoMode = false;
                                break;
                            case 4:
                                CGame.hero.setPosition(CGame.heroTargetX, CGame.heroTargetY);
                                CGame.hero.setDirection((short) pendingDirection);
                                break;
                            default:
                                break;
                        }
                        // State 3 is set before the hero goes into slot 0; the rest of this frame
                        // still runs, but nothing of state 2 is drawn.
                        changeState((byte) 3);
                        actors[0] = CGame.hero;
                        CGame.hero.setState((short) 0);
                        CGame.hero.refreshEquipped();
                        if (enterMode != 1) {
                            if (hasFlag((byte) 1)) {
                                CGame.hero.clearFlag(1024);
                            } else {
                                CGame.hero.setFlag(1024);
                            }
                        }
                        // Type-2 variables reset on every scene entry, while other non-zero types
                        // reset only for a new game.
                        for (int i = 0; i < GameConfig.variables.length; i++) {
                            if (GameConfig.variableTypes[i] == 2) {
                                GameConfig.variables[i] = 0;
                            }
                        }
                        resetFades();
                        KeyInput.clear();
                        // The camera follows the controller's focus actor if it exists and is not
                        // flagged 128; otherwise the hero.
                        short focusId = focusActorId;
                        if (focusId != -1 && actors[focusId] != null && !actors[focusId].hasFlag(128)) {
                            setFocus(actors[focusId]);
                        } else {
                            setFocus(CGame.hero);
                        }
                        updateCamera();
                        popupCount = 0;
                        resetFades();
                        Actor.tick = -1;
                        updateActors();
                        // The companion has no scene record, so it gets a runtime slot beside the
                        // hero with its target cleared; with no free slot it stays out of actors.
                        if (CGame.hero.companion != null) {
                            CGame.hero.companion.targetUnit = null;
                            CGame.hero.companion.searching = false;
                            CGame.hero.companion.setPosition(CGame.hero.attributes[8], CGame.hero.attributes[9]);
                            CGame.hero.companion.setState((short) 0);
                            Actor pet = CGame.hero.companion;
                            short slot = findFreeActorSlot();
                            if (slot != -1) {
                                actors[slot] = pet;
                                pet.attributes[1] = slot;
                            }
                            CGame.hero.companion.clearPending();
                        }
                        SoundManager.resume();
                        CGame.hero.refreshSkills();
                        CGame.hero.updateBuffs();
                        GameConfig.variables[129] = ChargeManager.purchased[0] ? (short) 1 : (short) 0;
                        introCounter = 0;
                    }
                    // Loading screen: percentage in the centre and at the bottom right, with
                    // loadStep % 4 dots after the label.
                    if (2 == gameState) {
                        fillScreen(graphics, 0);
                        graphics.drawString(new StringBuffer().append(loadStep).append("%").toString(), 200, 120, 33);
                        LabelRenderer.drawText(graphics, "\u8f7d\u5165\u4e2d", 358, 240, 40, 16777215);
                        for (int i = 0; i < loadStep % 4; i++) {
                            LabelRenderer.drawText(graphics, ".", i * 6 + 358, 240, 36, 16777215);
                        }
                        LabelRenderer.drawText(graphics, new StringBuffer().append(loadStep).append("%").toString(), 400, 240, 40, 16777215);
                    }
                    break;
                case 3:
                    // While shakeCounter is above 40 it drops by 40 per frame into camShake and
                    // the boost timer does not tick; with the timer run out, the experience ratio
                    // returns to 1.
                    if (shakeCounter - 40 > 0) {
                        camShake = shakeCounter -= 40;
                    } else if (expBoostTimer > 0) {
                        // a bought exp boost counts down its milliseconds, one frame each play frame
                        expBoostTimer -= frameMs;
                    } else {
                        ShopScreen.expRatio = 1.0;
                    }
                    // A wave start waits 100 frames, or 333 when variables[53] is 10 or for a boss
                    // wave, then shows a message built from round variables[54] + 1 and wave
                    // variables[53] + 1: variables[54] = 0 and variables[53] = 2 show 1 and 3.
                    if (hasFlag((byte) 2) && (waveStartPending || bossWaveFlag)) {
                        int duration = 100;
                        if (GameConfig.variables[53] == 10) {
                            duration = 333;
                        }
                        if (bossWaveFlag) {
                            duration = 333;
                            GameConfig.variables[53] = 0;
                        }
                        waveStartPending = hintTimer++ < duration;
                        waveEnded = !waveStartPending;
                        if (waveEnded) {
                            bossWaveFlag = false;
                            resetMessage();
                            messageActive = true;
                            messageCustom = true;
                            inBattle = true;
                            messageText = new StringBuffer().append("\u7b2c").append(GameConfig.variables[54] + 1).append("\u8f6e-")
                                    .append("\u7b2c").append(GameConfig.variables[53] + 1).append("\u6ce2").toString();
                            hintTimer = 0;
                        }
                    }
                    // The scene title appears once, on the fifth play frame with no hint screen
                    // up; introCounter then stays at 5.
                    if (introCounter < 5 && hintScreen == null && ++introCounter == 5) {
                        messageActive = true;
                        sceneTitleShown = true;
                        messageTimer = 0;
                    }
                    // The lists are rebuilt before updating and the camera moves last, so drawing
                    // sees this frame's positions.
                    updateActors();
                    updateTrailers();
                    updateNear((byte) 3);
                    updateCamera();
                    // A stun lasts while variables[57] counts down to 0.
                    if (stunned && --GameConfig.variables[57] <= 0) {
                        stunned = false;
                        stunClear = false;
                    }
                    if (CGame.hero != null && CGame.hero.hasFlag(128)) {}
                    if (3 == gameState) {
                        drawScene(graphics);
                        if (dialogType == 0) {
                            drawDialog(graphics);
                        }
                    }
                    break;
                case 4:
                    // A revivable hero's cursor moves over 0 to 2, otherwise it only takes 0 or 1.
                    if (KeyInput.isPressed(1)) {
                        if (CGame.hero.revivable) {
                            if (menuCursor - 1 < 0) {
                                menuCursor = 0;
                            } else {
                                menuCursor = (byte) (menuCursor - 1);
                            }
                        } else {
                            menuCursor = 0;
                        }
                    } else if (KeyInput.isPressed(2)) {
                        if (CGame.hero.revivable) {
                            if (menuCursor + 1 > 2) {
                                menuCursor = 2;
                            } else {
                                menuCursor = (byte) (menuCursor + 1);
                            }
                        } else {
                            menuCursor = 1;
                        }
                    }
                    if (KeyInput.isPressed(20480)) {
                        if (CGame.hero.revivable) {
                            switch (menuCursor) {
                                case 0:
                                    // Reviving costs 4 gold and saves it at once.
                                    // With less than 4 left the purchase prompt opens instead.
                                    if (gold - 4 >= 0) {
                                        CGame.hero.revive();
                                        gold -= 4;
                                        SaveManager.saveRecord(saveKey, 1);
                                        changeState((byte) 3);
                                        break;
                                    }
                                    ShopScreen.revivePrompt = true;
                                    break;
                                // Returning alive sets stats[0] to 50 and halves exp progress and
                                // level, rounding the loss down (level 7 becomes 4), then sends
                                // the hero through the cover transition to scene 15 at the centre
                                // of tile (15, 13); 16 px tiles give x 248.
                                case 1:
                                    CGame.hero.stats[0] = 50;
                                    CGame.hero.expProgress -= CGame.hero.expProgress / 2;
                                    CGame.hero.level -= CGame.hero.level / 2;
                                    CGame.hero.deathPending = false;
                                    CGame.hero.setFlag(16);
                                    CGame.hero.setFlag(64);
                                    CGame.hero.setFlag(8);
                                    CGame.nextPhase = 15;
                                    CGame.heroTargetX = (short) (TileMap.getTileWidth() * 15 + (TileMap.getTileWidth() >> 1));
                                    CGame.heroTargetY = (short) (TileMap.getTileHeight() * 13 + (TileMap.getTileHeight() >> 1));
                                    CGame.heroTargetDirection = 3;
                                    resetHeroStats();
                                    changeState((byte) 11);
                                    break;
                                case 2:
                                    changeState((byte) 1);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (menuCursor) {
                                case 0:
                                    changeState((byte) 1);
                                    break;
                                case 1:
                                    changeState((byte) 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // The death panel draws once its frame has finished opening; the buy prompt
                    // sits over it while ShopScreen.revivePrompt is set.
                    if (4 == gameState) {
                        TileMap.draw(graphics, camX, camY);
                        if (GraphicsUtil.animateFrame(graphics, CGame.dialogRect, -2146099638)) {
                            if (CGame.hero.revivable) {
                                UiLayout.drawPanel(graphics, (short) 45);
                                UiLayout.drawPanelPart(graphics, (short) 45, 5);
                            } else {
                                UiLayout.drawPanel(graphics, (short) 52);
                                UiLayout.drawPanelPart(graphics, (short) 52, 4);
                                graphics.setColor(16777215);
                                graphics.drawString("\u5f88\u9057\u61be\uff0c\u4f60\u5df2\u6b7b\u4ea1\uff01", 200, 120,
                                        17);
                            }
                            if (ShopScreen.revivePrompt) {
                                UiLayout.drawPanel(graphics, (short) 48);
                                ShopScreen.drawStatusPanel(graphics, "\u8d2d\u4e70\u590d\u6d3b", 4);
                            }
                            graphics.setColor(16777215);
                            dialogShown = true;
                        }
                    }
                    break;
                case 5:
                    changeState((byte) 1);
                    if (5 == gameState) {}
                    break;
                case 6:
                    updateActors();
                    updateTrailers();
                    updateNear((byte) 2);
                    trailerTimer += 3;
                    // The trailer ends after trailerLengths[trailerGroup] frames and returns to
                    // the state that started it; a length of 40 draws frames 1 to 39.
                    if (++trailerFrame >= trailerLengths[trailerGroup]) {
                        changeState(previousState);
                    } else {
                        updateCamera();
                    }
                    TileMap.markDirty();
                    TileMap.markDirty();
                    if (6 == gameState) {
                        drawWorld(graphics);
                    }
                    break;
                case 7:
                    GameConfig.update();
                    // GameConfig.update runs the current script, and the script's drawing runs
                    // only if it stayed in state 7.
                    if (7 == gameState) {
                        GameConfig.draw(graphics);
                    }
                    break;
                case 8:
                    if (GameConfig.parallelRunning) {
                        GameConfig.runParallel();
                    }
                    dialogInput: {
                        // While skipping, each dialog line ends at once and control goes straight
                        // back to the script.
                        if (GameConfig.skipping) {
                            dialogStart = dialogEnd;
                            changeState((byte) 7);
                        } else {
                            if (GameConfig.skippable) {
                                if (skipImage == null) {
                                    skipImage = GraphicsUtil.loadImage("skip");
                                }
                                if (KeyInput.isPressed(8192)) {
                                    GameConfig.skipping = true;
                                    break dialogInput;
                                }
                            }
                            updateNear((byte) 2);
                            if (dialogStyle == 5) {
                                dialogShown = true;
                            }
                            // Input counts only once the box has appeared.
                            if (dialogShown) {
                                switch (dialogStyle) {
                                    case 2:
                                        // Style 2 pages on key 16392 and closes at once on key
                                        // 8192.
                                        if (KeyInput.isPressed(16392)) {
                                            if (dialogEnd == dialogText.length()) {
                                                changeState((byte) 7);
                                            } else {
                                                dialogStart = dialogEnd;
                                                dialogEnd = dialogText.length();
                                                dialogColor = dialogSavedColor;
                                            }
                                            KeyInput.clear();
                                            break dialogInput;
                                        }
                                        if (KeyInput.isPressed(8192)) {
                                            changeState((byte) 7);
                                        }
                                        break dialogInput;
                                    case 3:
                                        // Key 16384 during the fade-in jumps to full alpha and
                                        // starts the fade-out.
                                        if (KeyInput.isPressed(16384) && fadeState == 0) {
                                            fadeAlpha = 255;
                                            fadeState = 1;
                                        }
                                        break dialogInput;
                                    case 4:
                                        break dialogInput;
                                    case 5:
                                        // Style 5 ends when the speaker animation's frame and
                                        // timer are back at zero.
                                        dialogAnim.advanceFrame(dialogAnimAction, animOut);
                                        if (animOut[0] == 0 && animOut[1] == 0) {
                                            changeState((byte) 7);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Other styles page on the confirm key, or by themselves after
                                // autoDelay frames when auto play is on: a full page returns to
                                // the script, otherwise the next page starts where this one ended,
                                // in its last colour.
                                if (dialogStyle != 5) {
                                    if (GameConfig.autoPlay) {
                                        if (++autoTimer > GameConfig.autoDelay) {
                                            if (dialogEnd == dialogText.length()) {
                                                changeState((byte) 7);
                                            } else {
                                                dialogStart = dialogEnd;
                                                dialogEnd = dialogText.length();
                                                dialogColor = dialogSavedColor;
                                            }
                                            autoTimer = 0;
                                        }
                                    } else if (KeyInput.isPressed(16384)) {
                                        if (dialogEnd == dialogText.length()) {
                                            changeState((byte) 7);
                                        } else {
                                            dialogStart = dialogEnd;
                                            dialogEnd = dialogText.length();
                                            dialogColor = dialogSavedColor;
                                        }
                                        KeyInput.clear();
                                    }
                                }
                            }
                        }
                    }
                    if (8 == gameState) {
                        drawScene(graphics);
                        switch (dialogStyle) {
                            case 0:
                                if (GraphicsUtil.drawShadowedFrame(graphics, CGame.dialogRect, -2146099638)) {
                                    // While a parallel script has the bubble follow the speaker,
                                    // it is laid out again every frame.
                                    if (GameConfig.parallelRunning && GameConfig.followSpeaker) {
                                        CGame.dialogRect = computeDialogRect(CGame.dialogActor, dialogText);
                                    }
                                    drawDialogText(graphics, 2, CGame.dialogRect);
                                    dialogShown = true;
                                }
                                break;
                            case 1:
                                if (GraphicsUtil.animateFrame(graphics, CGame.dialogRect, -2146099638)) {
                                    drawDialogText(graphics, 2, CGame.dialogRect);
                                    dialogShown = true;
                                }
                                break;
                            case 3:
                                {
                                    dialogShown = true;
                                    // Style 3 fades in by 8 per frame, then straight out again,
                                    // and returns to the script at zero alpha.
                                    if (fadeState == 0) {
                                        if ((fadeAlpha += 8) >= 255) {
                                            fadeAlpha = 255;
                                            fadeState = 1;
                                        }
                                    } else if (fadeState == 1 && (fadeAlpha -= 8) <= 0) {
                                        fadeAlpha = 0;
                                        changeState((byte) 7);
                                        break stateSwitch;
                                    }
                                    GraphicsUtil.fillCachedRect(graphics, 0, CGame.dialogRect[1], 400, 16, fadeAlpha / 2 << 24);
                                    short[] rect = CGame.dialogRect;
                                    int color = fadeAlpha << 24 | 0xffffff;
                                    GraphicsUtil.drawFormattedText(graphics, dialogText, (short) 0, rect, color, 17, true);
                                    break;
                                }
                            case 4:
                                ShopScreen.drawHud(graphics);
                                // The banner opens, stays 21 frames once open, then closes and
                                // returns to the script when the closing animation ends.
                                if (bannerPhase == 0) {
                                    if (GraphicsUtil.animatePanel(graphics, dialogText, CGame.dialogRect, -2013265920, bannerPhase)) {
                                        dialogShown = true;
                                        bannerTimer++;
                                    }
                                    if (bannerTimer > 20) {
                                        bannerTimer = 0;
                                        bannerPhase = 1;
                                    }
                                    break;
                                }
                                if (GraphicsUtil.animatePanel(graphics, dialogText, CGame.dialogRect, -2013265920, bannerPhase)) {
                                    changeState((byte) 7);
                                    break stateSwitch;
                                }
                                break;
                            case 5:
                                dialogAnim.drawFrame(graphics, dialogAnimAction, animOut[0], CGame.dialogActor.attributes[8] - camX, CGame.dialogActor.attributes[9] - camY, false);
                                break;
                            default:
                                break;
                        }
                        if (GameConfig.skippable && skipImage != null) {
                            graphics.drawImage(skipImage, 400, 240, 40);
                        }
                    }
                    break;
                case 9:
                    // Each frame moves the view centre one step, rebuilds the lists and runs an
                    // animation-only update.
                    if (scrollSteps == 0) {
                        changeState((byte) 7);
                    } else {
                        scrollSteps--;
                        scrollX += moveStepX;
                        scrollY += moveStepY;
                        setCamera(scrollX, scrollY);
                        updateActors();
                        TileMap.markDirty();
                        updateNear((byte) 2);
                    }
                    if (9 == gameState) {
                        drawWorld(graphics);
                    }
                    break;
                case 10:
                    ShopScreen.update();
                    if (10 == gameState) {
                        fillScreen(graphics, 0);
                        drawWorld(graphics);
                        ShopScreen.paintScreen(graphics);
                    }
                    break;
                case 11:
                    // First phase: the edges close in 15 and 5 px per frame until the window is 80
                    // px square at (160, 80), after 16 frames; the steps then become 30 and 20,
                    // and the square slides toward the lower right losing 4 px per frame, never
                    // below 1.
                    if (!coverDone) {
                        coverX += coverStepX;
                        coverY += coverStepY;
                        int maxX = 400 - CGame.coverSize >> 1;
                        int maxY = 240 - CGame.coverSize >> 1;
                        if (coverX > maxX) {
                            coverX = (short) maxX;
                        }
                        if (coverY > maxY) {
                            coverY = (short) maxY;
                        }
                        coverDone = coverX == maxX && coverY == maxY;
                        if (coverDone) {
                            coverStepX = (short) (400 - maxX >> 3);
                            coverStepY = (short) (240 - maxY >> 3);
                        }
                    } else {
                        coverX += coverStepX;
                        coverY += coverStepY;
                        CGame.coverSize = CGame.coverSize - 4 > 0 ? (short) (CGame.coverSize - 4) : (short) 1;
                    }
                    if (11 == gameState) {
                        fillScreen(graphics, 0);
                        int height;
                        int width;
                        if (!coverDone) {
                            width = 400 - (coverX << 1);
                            height = 240 - (coverY << 1);
                        } else if (coverDone) {
                            short size = CGame.coverSize;
                            height = CGame.coverSize;
                            width = size;
                        } else {
                            height = 0;
                            width = 0;
                        }
                        // Only the window shows the world; coverImage is drawn four times, with
                        // different transforms, along its edges.
                        graphics.setClip(coverX, coverY, width, height);
                        drawWorld(graphics);
                        RegionRenderer.drawRegion(graphics, coverImage, 0, 0, coverImage.getWidth(), coverImage.getHeight(), coverX, coverY, 20, 0);
                        RegionRenderer.drawRegion(graphics, coverImage, 0, 0, coverImage.getWidth(), coverImage.getHeight(), coverX, coverY + height, 36, 2);
                        RegionRenderer.drawRegion(graphics, coverImage, 0, 0, coverImage.getWidth(), coverImage.getHeight(), coverX, coverY, 20, 1);
                        RegionRenderer.drawRegion(graphics, coverImage, 0, 0, coverImage.getWidth(), coverImage.getHeight(), coverX + width, coverY, 24, 3);
                        graphics.setClip(0, 0, 400, 240);
                        // Action 66 of preset bgAnimId draws at the lower right and advances only
                        // once the window's right edge is at 390 or beyond, its bottom at 230 or
                        // beyond, and its width under 200.
                        FrameData.presets[bgAnimId].drawFrame(graphics, 66, coverRect[0], 380, 220, false);
                        if (coverX + width >= 390 && coverY + height >= 230 && width < 200) {
                            FrameData.presets[bgAnimId].advanceFrame((short) 66, coverRect);
                        }
                        drawFade(graphics);
                        // Once the window has left the screen, the hero's target becomes the
                        // pending position, this scene's actors are snapshot and the next scene
                        // loads with enterMode 2.
                        if (coverX >= 400) {
                            byte scene = CGame.nextPhase;
                            short x = CGame.heroTargetX;
                            short y = CGame.heroTargetY;
                            short direction = CGame.heroTargetDirection;
                            pendingX = x;
                            pendingY = y;
                            pendingDirection = direction;
                            saveActors(CGame.currentScene);
                            enterMode = 2;
                            goToScene(scene);
                        }
                    }
                    break;
                case 12:
                    // Options react once the box has appeared: up and down move the selection
                    // within the list, key 8 pages the title, and key 16384 stores the choice in
                    // optionResults[textIndex] for the script.
                    if (dialogShown) {
                        if (KeyInput.isPressed(1)) {
                            if (--optionIndex < 0) {
                                optionIndex = 0;
                            }
                        } else if (KeyInput.isPressed(2) && ++optionIndex >= optionLabels.length) {
                            optionIndex = optionLabels.length - 1;
                        }
                        if (KeyInput.isPressed(8)) {
                            if (dialogEnd == hintText.length()) {
                                dialogStart = 0;
                                dialogEnd = hintText.length();
                            } else {
                                dialogStart = dialogEnd;
                                dialogEnd = hintText.length();
                            }
                        }
                        if (KeyInput.isPressed(16384)) {
                            GameConfig.optionResults[textIndex] = optionIndex;
                            changeState((byte) 7);
                            KeyInput.clear();
                        }
                    }
                    if (12 == gameState) {
                        fillScreen(graphics, 0);
                        drawWorld(graphics);
                        if (GraphicsUtil.animateFrame(graphics, CGame.dialogRect, -1793778102)) {
                            drawOptionMenu(graphics, CGame.dialogRect);
                            dialogShown = true;
                        }
                    }
                    break;
                case 13:
                    // Key 4096 turns music on, key 8192 off; both go to the main menu.
                    if (KeyInput.isPressed(4096)) {
                        SoundManager.musicOn = true;
                        SoundManager.playMusic(0);
                        changeState((byte) 1);
                    } else if (KeyInput.isPressed(8192)) {
                        SoundManager.musicOn = false;
                        SoundManager.musicVolume = 0;
                        changeState((byte) 1);
                    }
                    if (13 == gameState) {
                        fillScreen(graphics, 0);
                        if (musicImage != null) {
                            graphics.drawRegion(musicImage, 0, 0, 43, 43, 0, 200, 120, 3);
                            graphics.drawRegion(musicImage, 0, 43, 85, 15, 0, 200, 150, 3);
                            graphics.drawRegion(musicImage, 43, 27, 15, 15, 0, 0, 240, 36);
                            graphics.drawRegion(musicImage, 58, 27, 15, 15, 0, 400, 240, 40);
                        }
                    }
                    break;
                case 14:
                    ChargeManager.update();
                    if (gameState == 14) {
                        TileMap.draw(graphics, camX, camY);
                        ShopScreen.drawHud(graphics);
                        ChargeManager.paint(graphics);
                    }
                    break;
                case 15:
                    ShopScreen.updateSaveDialog();
                    if (15 == gameState) {
                        drawScene(graphics);
                        ShopScreen.drawSaveDialog(graphics);
                    }
                    break;
                case 16:
                    ShopScreen.updateHeroSelect();
                    if (16 == gameState) {
                        ShopScreen.drawMenu(graphics);
                    }
                    break;
                case 18:
                    break;
                case 20:
                    // Frame timeline: 0 to 29 show logo_3, 30 to 60 logo_2 with the waving logo_1
                    // above it, and after 60 the game moves to state 0.
                    if (++introTimer > 60) {
                        changeState((byte) 0);
                    }
                    if (gameState == 20) {
                        fillScreen(graphics, 16777215);
                        if (introTimer >= 0 && logo3 != null && introTimer < 30) {
                            graphics.drawImage(logo3, 200, 120, 3);
                            break;
                        }
                        if (introTimer >= 0 && logo2 != null) {
                            graphics.drawImage(logo2, 200, 140, 33);
                            Image source = CGame.logo1;
                            double phase = rotationTick * 3.141592653589793 / 6.0;
                            // redraw the logo row by row with a sine offset to make it wave
                            for (int row = 0; row < logoHeight - 3; row += 3) {
                                // Each 3-pixel row is shifted by up to row / 28 + 1 pixels, so
                                // lower rows swing more; rotationTick moves the phase by pi / 6
                                // and repeats every 12 frames.
                                waveOffset = (int) ((row / 28.0 + 1.0) * Math.sin(logoHeight / 28.0 * (logoHeight - row) / (row + 1) + phase));
                                offscreenGraphics.drawRegion(source, 0, row, imageWidth, 3, 0, 0, waveOffset + row, 0);
                            }
                            rotationTick = (rotationTick + 1) % 12;
                            graphics.drawRegion(introBuffer, 0, 0, imageWidth, logoHeight, 0, 200, 140, 17);
                        }
                        // A missing logo pushes introTimer on by 30 per frame within its part of
                        // the timeline, so the intro passes it quickly.
                        if (CGame.logo1 == null && introTimer >= 0) {
                            introTimer += 30;
                        }
                        if (logo2 == null && introTimer >= 30) {
                            introTimer += 30;
                        }
                        if (logo3 == null && introTimer >= 60) {
                            introTimer += 30;
                        }
                    }
                    break;
                case 119:
                    TextMetrics.update();
                    break;
                default:
                    Log2.error(new StringBuffer().append("undefined game state: gameState=").append(gameState).toString());
                    break;
            }
            if (hintScreen != null) {
                hintScreen.render(graphics);
            }
            // Toast box: lines = text width / 395 + 1, 12 px per line plus 10 for the small form,
            // or TextLayout.lineHeight per line plus 40 otherwise, centred on y 120; a 500 px text
            // gives 2 lines and a 34 px small box.
            if (toastShown) {
                int lines = FontMetrics.stringWidth(toastText) / 395 + 1;
                if (toastSmall) {
                    dialogBoxRect[3] = (short) (lines * 12 + 10);
                } else {
                    dialogBoxRect[3] = (short) (lines * TextLayout.lineHeight + 40);
                }
                dialogBoxRect[2] = 400;
                dialogBoxRect[1] = (short) (120 - dialogBoxRect[3] / 2);
                dialogBoxRect[0] = 0;
                GraphicsUtil.drawFrame(graphics, dialogBoxRect, Integer.MIN_VALUE);
                dialogBoxRect[0] = 2;
                dialogBoxRect[2] = 396;
                if (!toastSmall) {
                    dialogBoxRect[0] = 5;
                    dialogBoxRect[2] -= 10;
                }
                GraphicsUtil.drawWrappedText(graphics, toastText, (short) (toastSmall ? 6 : 2), dialogBoxRect, 17, 16777215);
            }
            // While auto play is on, action animId of preset bgAnimId plays at the screen centre.
            if (GameConfig.autoPlay) {
                FrameData.presets[bgAnimId].advanceFrame(animId, animParams);
                FrameData.presets[bgAnimId].drawFrame(graphics, animId, animParams[0], 200, 120, false);
            }
            if (messageActive) {
                drawMessage(graphics);
            }
            // While a script skip runs, the frame is blanked after everything else.
            if (GameConfig.skipping) {
                fillScreen(graphics, 0);
            }
        }
    }

    /**
     * A second finger first clears held keys, then acts as a normal press.
     */
    protected void pointer2Pressed(int x, int y) {
        KeyInput.clear();
        pointerPressed(x, y);
    }

    /**
     * Releasing one of several fingers releases everything, then presses again at the first
     * pointer still down.
     */
    protected void pointer2Released(int x, int y) {
        pointerReleased(x, y);
        if (pointerCount != 0) {
            pointerPressed(pointerXs[0], pointerYs[0]);
            KeyInput.update();
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
        int deltaY;
        int deltaX;
        // The first drag event after a release only records the start point; later deltas are
        // measured from that start, not from the previous event.
        if (CGame.lastPointerX == -1 && CGame.lastPointerY == -1) {
            CGame.lastPointerX = x;
            CGame.lastPointerY = y;
            deltaY = 0;
            deltaX = 0;
        } else {
            deltaX = x - CGame.lastPointerX;
            deltaY = y - CGame.lastPointerY;
        }
        // In dragging screens a mostly vertical drag sends key code 2 when moving down and 1 when
        // moving up, on every drag event.
        if (ShopScreen.isDragging) {
            KeyInput.clear();
            if (Math.abs(deltaX) < 10) {
                if (deltaY > 0) {
                    keyPressed(2);
                } else if (deltaY < 0) {
                    keyPressed(1);
                }
            }
        }
        if (CGame.lastPointerX == -1 && CGame.lastPointerY == -1) {
            CGame.lastPointerX = x;
            CGame.lastPointerY = y;
        }
        if (gameState == 3) {
            // on-screen control areas
            if (x > 161 && x < 271 && y > 182 && y < 200) {
                keyPressed(48);
            }
            // Only one of the four areas below applies: they send key codes 3, 4, 50 (KEY_NUM2)
            // and 56 (KEY_NUM8) and set the touch flag drawScene highlights. Codes 3 and 4 clear
            // the queue only when another key was last pressed, so staying in the area keeps one
            // key held.
            if (x > 0 && x < 49 && y > 169 && y < 208) {
                if (lastKey != 3) {
                    KeyInput.clear();
                }
                keyPressed(3);
                KeyInput.update();
                touchUp = true;
            } else {
                touchUp = false;
                if (x > 50 && x < 111 && y > 172 && y < 208) {
                    if (lastKey != 4) {
                        KeyInput.clear();
                    }
                    keyPressed(4);
                    KeyInput.update();
                    touchDown = true;
                } else {
                    touchDown = false;
                    if (x > 28 && x < 70 && y > 130 && y < 169) {
                        KeyInput.clear();
                        keyPressed(50);
                        touchLeft = true;
                    } else {
                        touchLeft = false;
                        if (x > 25 && x < 79 && y > 209 && y < 240) {
                            KeyInput.clear();
                            keyPressed(56);
                            touchRight = true;
                        } else {
                            touchRight = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * A pointer leaving the tracked area counts as a release.
     */
    protected void pointerNotInRect(int x, int y) {
        pointerReleased(-1, -1);
    }

    @Override
    public void pointerPressed(int x, int y) {
        int index = 0;
        if (toastShown) {
            toastShown = false;
            toastText = "";
            toastSmall = true;
        } else {
            switch (gameState) {
                // Any tap on the first screen acts as key 16384.
                case 0:
                    KeyInput.press(16384);
                    break;
                case 4:
                    // While the buy prompt is up, panel 48 area 5 opens state 119 and area 4
                    // dismisses it; other taps are ignored.
                    if (ShopScreen.revivePrompt) {
                        if (TouchController.inRect(x, y, UiLayout.getRect(48, 5))) {
                            changeState((byte) 119);
                            ShopScreen.revivePrompt = false;
                        }
                        if (TouchController.inRect(x, y, UiLayout.getRect(48, 4))) {
                            ShopScreen.revivePrompt = false;
                        }
                        return;
                    }
                    // The first tap on an option moves the cursor to it; a tap on the option
                    // already selected confirms it with key 16384.
                    if (hero.revivable) {
                        for (; index < 2; index++) {
                            if (TouchController.inRect(x, y, UiLayout.getRect(45, index + 4))) {
                                if (menuCursor != index) {
                                    menuCursor = (byte) index;
                                } else {
                                    KeyInput.press(16384);
                                }
                            }
                        }
                    } else {
                        for (; index < 2; index++) {
                            if (TouchController.inRect(x, y, UiLayout.getRect(52, index + 3))) {
                                if (menuCursor != index) {
                                    menuCursor = (byte) index;
                                } else {
                                    KeyInput.press(16384);
                                }
                            }
                        }
                    }
                    // Panel 45 area 2 opens state 119 from either death menu.
                    if (TouchController.inRect(x, y, UiLayout.getRect(45, 2))) {
                        changeState((byte) 119);
                    }
                    break;
                default:
                    break;
            }
            // Every tap not taken by a toast or the buy prompt also goes to
            // TouchController.handleClick.
            TouchController.handleClick(x, y);
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        lastPointerX = -1;
        lastPointerY = -1;
        touchLeft = false;
        touchRight = false;
        touchUp = false;
        touchDown = false;
        showBadge = false;
        ShopScreen.isDragging = false;
        KeyInput.clear();
    }

    /**
     * One frame per frameMs, 60 ms by default, about 16 frames a second. The thread yields until
     * the time is up, and elapsed time goes to achievement 0 and to the hero's play time.
     */
    @Override
    public void run() {
        running = true;
        lastFrameTime = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // Elapsed time since the previous frame's start, wait included, is credited before
            // this frame runs.
            Achievements.addProgress((byte) 0, (int) (now - lastFrameTime));
            Hero.turn += (int) (now - lastFrameTime);
            KeyInput.update();
            repaint();
            serviceRepaints();
            // Yields until frameMs have passed since this frame began; a frame that already took
            // longer is not waited for.
            while (frameMs + now > System.currentTimeMillis()) {
                Thread.yield();
            }
            lastFrameTime = now;
        }
        // After the loop ends, which closeDialog does for dialogs 28 and 29, menu images and scene
        // resources are released and the MIDlet is destroyed.
        if (!running) {
            clearMenuImages();
            unloadResources(true);
            TileMap.release();
            midlet.notifyDestroyed();
        }
    }

    /**
     * Rethrows any Throwable without declaring it: the cast to T is unchecked, so the original
     * object propagates as it is. The RuntimeException return type only lets callers write throw
     * sneakyThrow(t) so the statement ends the path.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Callers' other names for members above.
    public static void showToast(String text) { setToast(text); }
    public static void showMessage(String text) { setToast(text); }
    public static void showTip(String text) { setToast(text); }
    public static void saveData() { saveGame(); }
    public static void drawSprite(Graphics graphics, int iconId, short x, short y) { drawPublicIcon(graphics, iconId, x, y); }
    public static void startEffect(byte slot, short duration, short value) { setFadeSlot(slot, duration, value); }
    /**
     * setScene changes the game state, not the scene; goToScene is the path that loads a scene.
     */
    public static void setScene(byte state) { changeState(state); }
    public static void setState(byte state) { changeState(state); }
    public static void drawBackground(Graphics graphics, int color) { fillScreen(graphics, color); }
}
