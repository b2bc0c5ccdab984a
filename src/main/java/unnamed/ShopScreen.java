/*
 * Runs many menu screens from one set of static fields: the status, equipment, skill and settings
 * tabs, the region picker, crafting, gem inlay, reinforcement, item shop, exchange, gem mall and
 * gacha, hero select, the in-game HUD and a save prompt. Each frame, update() recomputes the
 * cursor target basePos and then dispatches on areaUnlockIds[layoutIndex] to that screen's update
 * method. paintScreen dispatches on the same id to the matching draw method. enterScene or
 * setStage must run first to set layoutIndex and load lists. Most screens share state, tabIndex,
 * selectedIndex, cursor and pageIndex, which adjustValue and setupPaging move.
 */
package unnamed;

import game.ChargeManager;
import game.GameStrings;
import game.SaveManager;
import game.CGame;
import javax.microedition.lcdui.Image;
import game.Achievements;
import game.FireflyEffect;
import game.GameSettingsHolder;
import game.TouchController;
import java.lang.reflect.Array;
import javax.microedition.lcdui.Graphics;

/**
 * 装备/背包、区域选择与扭蛋界面。
 *
 * Shop screen: touch input, price calculation, and drawing of the save dialog and background.
 *
 * Static-only screen state shared by the shop and inventory touch handler, the in-game HUD, the
 * title and chapter-unlock menu, and the save prompt. All fields are static, so every caller sees
 * one shared copy.
 *
 * All screen state is static, so every field keeps its value between visits and is shared by every
 * draw method below; the `state` byte picks which overlay each method draws.
 *
 * All state is static, so only one shop screen exists at a time. The single `state` byte is read
 * differently by each update/draw pair, so the same number means a different step in each
 * sub-screen.
 *
 * One static screen whose fields are shared by several menus: a buy/sell shop, an area picker, a
 * companion list, a lottery and an exchange. Each update method pairs with a draw method of the
 * same name, and `state` selects the step inside whichever menu is running.
 *
 * Shop screen whose state lives entirely in static fields, so each paint redraws from them. State
 * 1 shows a detail popup for the current tab, and state 2 shows the equipment grid.
 */
public final class ShopScreen extends BaseScreen {

    private static byte animStep;
    private static boolean hasFocus;
    /**
     * The hero the menus act on. enterScene and initState set it to CGame.hero, and most update
     * and draw paths dereference it, so one of them must run before the screen is used.
     */
    private static Hero player;
    /**
     * Cleared to 0 by resetShopState along with the other cursors.
     */
    public static short scrollOffset;
    public static boolean showDetail;
    public static String[][] tableTexts;
    /**
     * HP bar image, loaded by loadIcons from "HP". drawBarSegment type 0 and the companion HP bar
     * in drawHud draw slices of it, and its width scales the hero's HP bar.
     */
    private static Image frameImage;
    /**
     * Set by row 5 of the settings list. While it is set, paintScreen draws the full-screen help
     * image with a blinking pointer in place of the tab panels.
     */
    public static boolean showHelp;
    /**
     * EXP bar image, loaded by loadIcons; drawBarSegment type 2 draws it 8 px above the given y.
     */
    public static Image panelImage;
    /**
     * Element ids of layout 19 where drawCatalog places each material icon and amount, indexed by
     * itemCache position, so a recipe can show at most seven materials.
     */
    public static short[] slotPositions = {19, 20, 21, 22, 23, 24, 25};
    private static Image titleImage;
    private static Image iconImage;
    private static Image cursorImage;
    private static Image arrowImage;
    /**
     * MP bar image, loaded by loadIcons. releaseShopImages nulls it, so loadIcons must run again
     * before drawHud uses its width.
     */
    private static Image buttonImage;
    private static Image starImage;
    /** 男性角色头像 */
    private static Image maleAvatar;
    /** 女性角色头像 */
    private static Image femaleAvatar;
    private static Image shadowImage;
    // --- User interaction ---
    public static boolean confirmed;
    private static Image tabImage;
    /**
     * Crafting state 1 shows the recipe's detail popup while this is set; cancel and back clear
     * it.
     */
    public static boolean confirmOpen;
    /**
     * Hero select has already shown the password prompt once, so the next confirm continues.
     * drawMenu also reads it to pick the lock button sprites.
     */
    public static boolean activated;
    /** The death menu shows the buy-revive panel (CGame). */
    public static boolean revivePrompt;

    /** 当前界面状态 */
    /** 当前状态 */
    public static byte state = 2;
    /**
     * Current tab or list index, read differently by each screen. For example, it is the tab of
     * the main strip, the shop tab, the gacha pool or the crafting recipe, and in the mall it
     * mirrors mallCursor.
     */
    public static byte tabIndex = 0;
    /**
     * 选中的物品的序号
     */
    /** 已选项目的索引。 */
    public static byte selectedIndex = 0;
    /** 物品列表/库存光标 */
    public static byte cursor = 0;
    /**
     * Row of the action bubble in equipment state 3. It also picks the task list used by
     * buildTaskRows.
     */
    public static byte subIndex = 0;
    /**
     * Equipment slot picked in equipment state 4 through nextTab. In the settings task list it is
     * the visible row from 0 to 5.
     */
    public static byte offset = 0;
    public static byte rowIndex = 0;
    /**
     * Equipment slot that the item in state 7 will go to, moved by nextTab within what the item's
     * rank allows.
     */
    public static byte equipIndex = 0;
    /**
     * Page of ten or twelve cells that the grids draw, derived from the selected index by
     * drawPageGrid, drawCatalog and drawForgeMenu.
     */
    public static byte curPage = 0;
    /**
     * Selects the goods and treasure groups for shop scene 6 and the quest target row that the gem
     * inlay screen lists.
     */
    public static byte catalogTab = 0;
    /** 列表当前页 */
    public static byte pageIndex = 0;
    private static byte delay = 0;
    private static short[] touchRect = null;
    public static short[] buttonRect = null;
    private static short scrollX = 0;
    private static short scrollY = 0;
    private static short marginX = 0;
    private static String descriptionText = null;
    /**
     * Scratch value that holds adjustValue's proposal so callers can compare it with the current
     * value before committing. Draw loops also use it as an index, so its value does not carry
     * between calls.
     */
    public static byte tempIndex = 0;
    private static short counter = 0;

    /**
     * Thirteen entries, the same count as the rows of menuLayout.
     */
    // Mapping from scene (layoutIndex) to some internal activity/ID
    /**
     * Looked up by layoutIndex. It has 13 entries, one for each row of menuLayout. For example,
     * layoutIndex 10 gives area id 9, which is the value used by the help entry in updateMallMenu.
     */
    public static final short[] areaUnlockIds = {
        0, 19, 27, 6, 21, 18, 32, 20, 30, 31, 9, 36, 38
    };
    /**
     * Panel ids per scene row. Row 0 is the main tab strip, and update's cursor placement keys on
     * menuLayout[layoutIndex][tabIndex]. Row 2 has seven 5s, one per mall entry.
     */
    public static final byte[][] menuLayout = {
        {1, 2, 13, 27, 16},
        {19},
        {5, 5, 5, 5, 5, 5, 5},
        {6, 6, 6},
        {23, 23, 23, 23},
        {18, 18, 18, 18},
        {32, 32},
        {20},
        {30},
        {31},
        {9},
        {36},
        {39, 40, 41, 42, 43, 44},
    };
    private static short[] cursorPos = new short[2];
    /**
     * This has one entry per tab in menuLayout[0]. The entries are read in paintScreen to mark tab
     * buttons.
     */
    /**
     * Sized from the first menuLayout row, which holds 5 entries. updateMallMenu fills it from
     * GameConfig.variables starting at index 39.
     */
    public static boolean[] flags = new boolean[menuLayout[0].length];
    private static boolean subMenuOpen = false;
    /**
     * Frames the pressed highlight stays on screen. Each draw counts it down and resets it to 4
     * when it reaches 0.
     */
    public static byte fadeCounter = 4;
    private static int elapsedTicks = 0;
    /**
     * List of the current category or gacha pool. setStage, loadItemList and updateGacha replace
     * it, and closePanel sets it to null.
     */
    public static Equipment[] items = null;
    public static final byte[] typeCodes = {1, 8, 12, 9};
    public static boolean isBusy = false;
    /** The bag's detail view was just closed; not the gem mall's isBusy overlay. */
    private static boolean detailClosed = false;
    /**
     * The item that equipment actions, detail views and crafting act on. Detail drawing
     * dereferences it while detailOpen is set.
     */
    public static Equipment selectedItem = null;
    /**
     * First confirm of a discard in equipment state 3. The discard dialog is drawn while this is
     * set.
     */
    public static boolean confirmDiscard = false;
    /**
     * Page count computed by setupPaging. It bounds paging in adjustValue, and the slider markers
     * are drawn only when it is 2 or more.
     */
    public static byte listPageCount = 0;
    /**
     * Set when the mall was entered from the main tab strip, so the first back press returns to
     * tab 3 instead of leaving.
     */
    private static boolean openedFromTabs = false;
    public static byte prevSelectedIndex = 0;
    /**
     * Second step of shortcut assignment, in which levelIndex picks the HUD slot. drawTravelPanel
     * draws nothing while it is set.
     */
    private static boolean choosingSlot = false;
    /**
     * On hero select, set together with the password prompt. On the chapter page it shows the
     * opened-chapter popup, and tapping rect 49,4 clears it.
     */
    public static boolean confirmPending = false;
    /**
     * Hero select has moved on to choosing a save slot. Taps then pick slots, and drawMenu draws
     * the selector.
     */
    private static boolean isConfirmed = false;
    /**
     * Set by enterScreen when any save slot has waitTurns 3. It lets a slot that has not reached
     * waitTurns 1 be chosen for the third hero.
     */
    private static boolean hasMainHero = false;
    public static byte defaultTab = 4;
    /**
     * Settings page flag for the plain settings list. When set, update places the cursor on panel
     * 16's rows.
     */
    public static boolean canBuy = false;
    public static boolean evolveSuccess = false;
    public static boolean showResult = false;
    public static boolean listDirty = false;
    public static boolean isCancelled = false;
    public static boolean showTip = false;
    public static byte swapCooldown = 0;
    /**
     * Option chosen in the save prompt: 0 saves and 1 skips. Taps and up/down toggle it.
     */
    private static byte dialogChoice = 0;
    /** 对话框区域：x, y, 宽, 高 */
    private static short[] dialogRect = null;
    private static Equipment[] sortTempList = null;
    private static Equipment[] rewardItems = new Equipment[3];
    /**
     * Three timers that update resets to 0 on every new key press.
     */
    private static short[] cooldowns = new short[3];
    private static short[] rewardIds = new short[]{25, 27, 28};
    /**
     * Money price of the current recipe, taken from the last entry of costs. It is compared with
     * hero.level and paid as a negative addLevel.
     */
    public static short bonusPoints = 0;
    public static boolean refreshPending = false;
    public static boolean isDragging = false;
    private static short[] dragStart = new short[2];
    private static Actor currentActor = null;
    private static short frameStart = 63;
    private static short frameEnd = 64;
    private static boolean isMoving = false;
    public static byte activeSlot = 0;
    /**
     * Gacha pool names. Their count sets the selectable rows of the gacha dialog and the tap rows
     * in onTouchPressed.
     */
    private static String[] menuLabels = GameStrings.gachaPools;
    public static final byte menuCount = (byte) menuLabels.length;
    public static byte menuIndex = 0;
    public static boolean evolvePending = false;
    public static byte rewardTier = 0;
    public static Equipment[][] itemPages = null;
    public static short pageCount = 1;
    /**
     * Names of the three exchange currencies, indexed by currencyType, so currencyType must stay
     * in 0..2.
     */
    private static final String[] currencyNames = new String[]{"天空晶石", "竞技点数", "时空连接点数"};
    public static byte currencyIndex = 0;
    private static byte scrollStep = 1;
    private static int frameCounter = 0;
    private static byte pressedKey = -1;
    private static short[] leftArrowPos = new short[2];
    private static short[] rightArrowPos = new short[2];
    private static short[] centerPos = new short[2];
    /**
     * Gates both the basePos update in update and the cursor drawing in drawCursor. Screens clear
     * it while a popup is open so the cursor disappears.
     */
    public static boolean redrawNeeded = true;
    /**
     * Scroll offset for each text slot of one frame, indexed by quantityIndex. There are 15 slots,
     * so one paint can scroll at most 15 texts.
     */
    private static short[] rowOffsets = new short[15];
    private static byte animFrame = 0;
    /**
     * Gem selected in the detail view while hasFocus is set. adjustValue keeps it inside the
     * item's gems array.
     */
    private static byte gemCursor = 0;
    /**
     * Shared background image, loaded on first use by drawBackground.
     */
    public static Image backgroundImage = null;
    public static short totalCount = 0;
    public static boolean isPaused = false;
    private static short evolveCountdown = 0;
    private static boolean canScroll = true;
    private static boolean showArrows = false;
    /**
     * Quality names drawn as the gacha tier legend. Each name uses the rewardColors entry with the
     * same index, so there can be at most four.
     */
    private static String[] itemDescriptions = GameStrings.qualityNames;
    private static int startTime = 0;
    public static byte selectedTab = 0;
    /**
     * Lucky crystal (type 19) found when the reinforcement mode is confirmed. It is null when the
     * hero has none or declines to use it.
     */
    private static Equipment hoverItem = null;
    private static Equipment previewPlain = null;
    /**
     * Reinforcement crystal of type 20, needed by mode 0.
     */
    private static Equipment equippedItem = null;
    private static short listIndex = 0;
    /** 0=已装备页，其余=背包页 */
    public static byte page = 0;
    /**
     * Second item list of a category, loaded with a null owner by loadItemList. Screen 31 and the
     * warehouse move entries between it and the hero's list.
     */
    private static Equipment[] bagItems = null;
    /** 是否处于物品列表浏览模式 */
    private static boolean isSelecting = false;
    /**
     * Page names of screen 31. Their count sets how the page choice cycles.
     */
    private static String[] pageNames = GameStrings.bagTabs;
    /**
     * Shortcut placement in progress. drawTravelTab hides itself and drawHud draws the held icon
     * over slot levelIndex.
     */
    private static boolean loaded = false;
    private static boolean isOpening = false;
    private static Image[] tierImages = new Image[3];
    private static byte dialogSelection = 0;
    /** 头像选中时的缩放幅度 */
    private static byte borderWidth = 5;
    private static boolean confirmStartTime = false;
    private static boolean isWaiting = false;
    private static String[][] randomSelectNames = GameStrings.randomSelectPools;
    public static byte levelIndex = 0;
    /** 区域传送确认框是否打开 */
    private static boolean altLayout = false;
    /**
     * Activation dialog on the chapter page. While it is open, onTouchClicked handles only taps
     * that close it.
     */
    private static boolean dialogOpen = false;
    /** 返回时要切回的场景 */
    public static byte helpTopic = -1;
    /**
     * Three artifact entries built with slotCount 3. The purchase page and the gem mall's artifact
     * tab describe them.
     */
    private static Equipment[] shopItems = null;
    /**
     * Gacha choice strings. Only their count is used here, to size the dialog in openPanel.
     */
    private static String[] dialogChoices = GameStrings.gachaChoices;
    private static String[] descTexts = GameStrings.friendTabs;
    /** 各扭蛋池的消耗 */
    private static byte[] buyCosts = new byte[]{2, 4, 7, 10};
    /**
     * Colours of the four gacha tiers, shared by the legend text and the progress bars.
     */
    private static int[] rewardColors = new int[]{0xFFFFFF, 0x00FF00, 0x14A0E2, 0xFF0000};
    /**
     * Gacha progress of each of four tiers. drawGacha adds to one tier per frame, and the first
     * tier to reach 200 wins.
     */
    private static short[] queueTimes = null;
    /**
     * Stack of item 36 that gacha state 1 pays with.
     */
    private static Equipment targetItem = null;
    /**
     * Top prize rolled when a pool is chosen. Tier 3 of the draw hands it out.
     */
    private static Equipment activeItem = null;
    private static byte roll = 0;
    private static byte bonus = 0;
    private static byte resultIndex = 0;
    /** 本次扭蛋的额外品阶，-1=无 */
    private static byte lastTier = -1;
    /**
     * Prize finally awarded by drawGacha and shown in state 4.
     */
    private static Equipment pendingItem = null;
    private static byte dialogSelection2 = 0;
    /**
     * Frames the gacha prize screen stays before it closes itself. It is restored to 50 after each
     * close.
     */
    private static byte refreshCost = 50;
    /**
     * Gem mall purchase succeeded. drawGemMall shows the success panel and hides the cursor while
     * it is set.
     */
    public static boolean isLoading;
    public static double scale = 1.0;
    /**
     * Text offsets of the gem mall popup for options 0, 1 and 2, used through offsetX and offsetY.
     */
    private static short[] effectOffsetsX = new short[]{10, -110, 0};
    private static short[] effectOffsetsY = new short[]{-30, -30, -30};

    // --- State tracking for current scene/item ---
    public static short layoutIndex;
    /**
     * Gem mall purchase lacked gold. drawGemMall shows the shortfall panel and hides the cursor
     * while it is set.
     */
    public static boolean buyEnabled;

    public static String[][] menuTexts;
    public static boolean pending;
    /**
     * SP image, drawn by drawBarSegment type 3 from its bottom edge upward.
     */
    private static Image bottomImage;

    // --- For scenes that use arrays ---
    public static short[] counts = null; // e.g., for questRewards
    /**
     * Recipe data decoded by loadItemCache. From index 1 it holds pairs of material id and amount,
     * and its last entry is the money price.
     */
    public static short[] costs;

    /**
     * Category type codes passed to listGoodsByType, indexed by the equipment tab's selectedIndex
     * 0 to 3.
     */
    public static final byte[] equipTypes = {1, 8, 12, 9};
    /**
     * Row scroll of the equipment grid in rows of four. It also scrolls the settings, achievement
     * and task lists.
     */
    public static byte lastTab;
    /** 当前装备列表。 */
    public static Equipment[] equipList;
    /**
     * Animation preset for forging and reinforcement, fetched from
     * FrameData.presets[CGame.bgAnimId] when it is null.
     */
    private static FrameData animator;
    /**
     * Item tables shared by the shop, exchange and gem mall. In the gem mall, [0] is the equipment
     * page and [1][16] is the bundle.
     */
    public static Equipment[][] catalog; 
    /** 基准位置信息。 */
    private static short[] basePos = new short[2];           // Base position
    private static short[] curPos = new short[2];            // Cached/current position
    /**
     * Cursor position at the last snap. drawCursor writes it, and enterScene copies basePos into
     * it.
     */
    private static short[] settledPos = new short[2];

    /**
     * Reset to 0 by any new key press.
     */
    private static byte idleTimer;
    /**
     * Three title images ("start_1" to "start_3"), loaded by enterScreen before screenReady.
     */
    private static Image[] backgroundImages = new Image[3];
    /**
     * Hero candidate on hero select. It is moved by keys or taps and copied to tabIndex when it
     * changes.
     */
    private static byte fadeStep;
    /**
     * The warehouse has been bought in the gem mall. Until then the settings warehouse page shows
     * a prompt.
     */
    public static boolean isActive;
    /**
     * Exp multiplier of the running boost, 1 when none is running. The gem mall refuses a new
     * boost and drawHud shows the timer while it differs from 1.
     */
    public static double expRatio;
    public static String[][] textTable;
    private static Image barFontImage;
    private static Image barOverlayImage;
    private static Image barBorderImage;
    private static Image greenArrow;
    private static Image gridBg;
    private static Image pointer;
    private static Image rowBg;
    private static Image bagCellImg;
    public static boolean showReset;
    private static Image cardBg;
    public static boolean showQuantityMenu;
    public static boolean quantityListVisible;
    public static byte menuState = 2;
    public static byte titleIndex = 0;
    public static byte titleOffset = 0;
    public static byte markerPage = 0;
    private static byte pageTotal = 0;
    private static short[] currentRect = null;
    private static short targetX = 0;
    private static short targetY = 0;
    private static String text = null;
    public static byte itemCount = 0;
    /**
     * Holds the same values as areaUnlockIds.
     */
    public static final short[] HEROPROPERTIE = {0, 19, 27, 6, 21, 18, 32, 20, 30, 31, 9, 36, 38};
    /**
     * Holds the same rows as menuLayout.
     */
    public static final byte[][] HEROSHOP = {{1, 2, 13, 27, 16}, {19}, {5, 5, 5, 5, 5, 5, 5}, {6, 6, 6}, {23, 23, 23, 23},
            {18, 18, 18, 18}, {32, 32}, {20}, {30}, {31}, {9}, {36}, {39, 40, 41, 42, 43, 44}};
    /**
     * Frame state of the hero animation on the status tab. clearCounters zeroes it so the
     * animation restarts.
     */
    private static short[] frameState = new short[2];
    private static boolean pendingRefresh = false;
    public static final byte[] equipmentTypeIds = {1, 8, 12, 9};
    /**
     * Shortcut assignment is open for the selected item. Update then handles only the page and
     * slot choice.
     */
    public static boolean actionPending = false;
    private static boolean hidePanel = false;
    private static byte skillCursor = 0;
    private static boolean listFlag = false;
    /**
     * Number of titles, set from player.titles on the titles tab.
     */
    public static byte titleCount = 4;
    public static byte quantityValue;
    private static Equipment[] pageItems;
    private static String[] messageLines;
    private static short[] quantities;
    /**
     * Text slot counter, reset by paintScreen and advanced by every scrolling text draw. It pairs
     * each text with its rowOffsets entry.
     */
    private static byte quantityIndex;
    /**
     * Frames counted before any scrolling text starts to move; scrolling begins at 20.
     */
    private static byte hoverTimer;
    public static short barValue;
    /**
     * Set when the hero loses HP. drawBarSegment then computes a new drain speed once and clears
     * it.
     */
    public static boolean barReset;
    private static short barSpeed;
    private static byte frameStep;
    /**
     * Draws the HUD after the menu panels instead of before them.
     */
    private static boolean hudOnTop;
    private static Equipment[] tempItems;
    private static short cursorX = 0;
   
    /**
     * Outcome index of the last gem inlay attempt, or -1 when none is pending. State 3 uses it to
     * choose where back leads.
     */
    private static byte lastChoice;
    /**
     * An equipment pick is waiting for confirm, in crafting state 5 or from a tap on the
     * reinforcement grid.
     */
    public static boolean confirmingPick;
   
    /**
     * Switches the reinforcement grid's taps to the layout 9 buttons.
     */
    public static boolean dirty;


 private static byte subMode;
 public static String[][] labels;
 private static Image itemImage;
 /**
  * Slot index in the equipped-slot browse, the warehouse tab and the crafting pick list.
  */
 public static byte detailIndex = 0;
 /**
  * Row of the equipped-slot menu, or the cell in the warehouse grids.
  */
 public static byte detailIndex2 = 0;
 private static int frameCount = 0;
 /**
  * Item detail popup open. It takes all input until it is closed.
  */
 public static boolean detailOpen = false;
 /**
  * Second confirm of a discard. It is set in the same frame that the removal runs.
  */
 private static boolean isFirstOpen = false;
 /**
  * Skill info popup open.
  */
 public static boolean inSubMenu = false;
 /**
  * Settings page flag for achievements. drawSkillEditMode sets it and update reads it.
  */
 public static boolean hasArmor = false;
 public static boolean hasMagic = false;
 public static boolean hasShield = false;
 /**
  * Gem inlay level, kept in 1..5.
  */
 private static byte bonusLevel = 0;
 /**
  * Gem inlay cost: the gem's entry value times bonusLevel.
  */
 private static int bonusValue = 0;
 private static byte clickState = 0;
 private static byte focusIndex = 0;

    /**
     * Title screen frame counter for the blinking prompt.
     */
    private static byte frameTick;
    private static Hero skillOwner;
    private static Image levelIcon;
    private static Image gemImage;
    private static short drawX = 0;
    private static short drawY = 0;
    public static Image bossHpImage;
    /**
     * HP value shown by the draining white strip. It moves down to current HP over several frames.
     */
    public static short barWidth;
    /**
     * Chapter texts; drawMenu shows entry 1 of the row for tabIndex.
     */
    private static String[][] descriptions = GameStrings.chapterInfo;
    private static boolean popupShown;
	public static short pendingId;
	public static boolean pendingFlag;
	/**
	 * Recipe materials as items, one per id and amount pair in costs.
	 */
	private static Equipment[] itemCache;
	/**
	 * Owned amount of each material: pieces for equipment and stack level for goods.
	 */
	private static short[] ownedCounts;
	public static boolean panelActive;
	public static String[][] taskDetailText;
	public static boolean itemsLoaded;
	private static Image sliderImage;
	public static byte gemBoxState = 2;
	public static byte selectedTaskIndex = 0;
	public static byte detailCursor = 0;
	public static byte optionCursor = 0;
	public static byte taskListPage = 0;
	/**
	 * Copy of listPageCount that drawCatalog divides the slider rect by.
	 */
	private static byte scrollSteps = 0;
	private static short[] areaRect = null;
	private static short vx = 0;
	private static short vy = 0;
	private static String tempStr = null;
	/**
	 * One row per screen, giving the layout panel id for each mallCursor index. Row 2 holds seven
	 * 5s.
	 */
	public static final byte[][] subScreenPanels = {{1, 2, 13, 27, 16}, {19}, {5, 5, 5, 5, 5, 5, 5}, {6, 6, 6}, {23, 23, 23, 23},
			{18, 18, 18, 18}, {32, 32}, {20}, {30}, {31}, {9}, {36}, {39, 40, 41, 42, 43, 44}};
	private static short[] materialOwned = new short[2];
	public static byte menuCursor = 0;
	public static boolean confirmDialogActive;
	/**
	 * A forge or reinforcement animation is running. Input waits and the draw method applies the
	 * result when the animation ends.
	 */
	private static boolean forgeActive;
	/**
	 * Offsets returned by the animation. Both reach 0 when it is finished.
	 */
	private static short[] forgeOffset = new short[2];
	private static FrameData forgeAnimation;
	private static short forgeFrameIndex;
	public static byte gridPage;
	public static byte subScreen;
	public static Equipment[][] shopStock;
	private static short purchaseCount;
	private static byte pendingAction;
	public static boolean needsRefresh;
	private static boolean mainHeroSelected;
	private static byte cursorTab;
	private static boolean showPasswordInput;
	private static boolean mainHeroActivated;
    /**
     * Frame id passed to the animator for forging.
     */
    private static short forgeTimer;
    /**
     * Number of mall entries, the length of menuLayout row 2, which is 7.
     */
    public static final byte mallEntryCount = (byte) menuLayout[2].length;
    /**
     * Selected mall entry, cycled by update and mirrored into tabIndex.
     */
    public static byte mallCursor;
    /**
     * Exchange currency: 0 gold, 1 hpBonus, 2 goldBonus. It also offsets the catalog group loaded
     * by reloadShopItems.
     */
    public static byte currencyType;
    /**
     * Reinforcement mode 0 was chosen; mode 1 clears it.
     */
    private static boolean isEnabled;
    /** 是否已添加物品？ */
    private static boolean crystalAdded;
    private static String[] actionLabels = GameStrings.equipActions;
    /**
     * Reinforcement crystal of type 18, needed by mode 1.
     */
    private static Equipment plainItem;
    private static String[] subMenuLabels;
    public static short scrollValue;
    public static String[][] textPages;
    private static Image bgImage;
    public static boolean shown;
    public static short[] valueTable;
    /**
     * Quantity in the shop trade dialog.
     */
    private static short buyCount;
    /**
     * Tier won in the gacha, used to name the prize quality.
     */
    private static byte baseCost;
    /**
     * Absolute catalog index computed per cell while the gem mall draws its grid.
     */
    public static byte itemIndex = 0;
/**
 * Aliases of effectOffsetsX and effectOffsetsY, assigned in the static block, holding the gem mall
 * popup's text offsets per option.
 */
private static short[] offsetX;
private static short[] offsetY;
    // the gem mall popups' offsets per option are the effectOffsets tables
    static { offsetX = effectOffsetsX; offsetY = effectOffsetsY; }

  /** 新所选索引。 */
  private static short newSelIndex = 0;

  private static Image[] iconImages;

  private static Equipment[] otherEquipList;

    static {
        byte[] keyCodes = {5, -6, 7, 8, 9, 12, 13};
        byte[] arrowCodes = {5, 6, 7, 8};
        String[] priceTexts = {"10000", "30000", "50000"};
    }

    /**
     * Input for screen 31, which moves entries between the hero's list and a second list loaded
     * with a null owner. State 0 picks a page, state 1 shows the hero's list and state 2 the other
     * list. Inside either list, isSelecting switches between choosing a category with
     * selectedIndex and moving a cell cursor over a page of 12.
     */
    private static void updateSelection() {
        switch (state) {
            case 0:
                // 切换已装备/背包页
                if (KeyInput.isNewlyPressed(1) || KeyInput.isNewlyPressed(2)) {
                    // Pre-increment then modulo cycles through the page names; with two names it
                    // alternates 0, 1, 0.
                    page = (byte) (++page % pageNames.length);
                    selectedIndex = 0;
                }
                // Key 20480 opens state 1 for page 0 and state 2 for any other page. loadItems
                // fills both lists for category 0 first.
                if (KeyInput.isNewlyPressed(20480)) {
                    if (page == 0) {
                        state = 1;
                    }
                    else {
                        state = 2;
                    }
                    loadItems((byte) 0);
                }
                // Back returns to the game state stored in helpTopic, except that a helpTopic of
                // 10 re-enters scene 0 on tab 4.
                if (KeyInput.isNewlyPressed(8192)) {
                    if (helpTopic == 10) {
                        enterScene((byte) 0, (byte) 4);
                    }
                    else {
                        CGame.changeState(helpTopic);
                    }
                }
                break;
            case 1:
                if (isSelecting) {
                    // The entry index is cursor + pageIndex * 12, so cursor 3 on page 1 is entry
                    // 15. The entry must exist and be non-null before it is moved.
                    if (KeyInput.isNewlyPressed(20480) && cursor < items.length
                            && cursor + pageIndex * 12 < items.length
                            && items[cursor + pageIndex * 12] != null) {
                        // The entry goes to Hero.equipItem with its level as count and is then
                        // removed from player.bag under its packedData string key. Entries whose
                        // readField(0xf0000000) is 0 also call addPendingItem. loadItems rebuilds
                        // both lists so the grid shows the move.
                        Hero.equipItem(items[cursor + pageIndex * 12], items[cursor + pageIndex * 12].level);
                        player.bag.remove(String.valueOf(items[cursor + pageIndex * 12].packedData));
                        if (items[cursor + pageIndex * 12].readField(0xf0000000) == 0) {
                            player.addPendingItem();
                        }
                        loadItems(selectedIndex);
                    }
                    else if (KeyInput.isNewlyPressed(8192)) {
                        isSelecting = false;
                        cursor = 0;
                    }
                    else {
                        // Limit 12, step 4, direction 2, flags 12: left and right move one cell,
                        // up and down move a row of four, bit 8 pages and bit 4 clamps. For
                        // example, cursor 10 plus 4 is 14, which moves to the next page at 14 % 4
                        // = 2 when one exists and otherwise is pulled back to 10.
                        cursor = (byte) adjustValue((short) 12, (byte) 4, (short) cursor, (byte) 2, (byte) 12);
                    }
                }
                else {
                    // Up and down choose among three categories. With flags 6, going above the
                    // first category or pressing 8192 makes adjustValue decrement state, and bit 4
                    // clamps the value. A changed category reloads both lists at once.
                    tempIndex = (byte) adjustValue((short) 3, (byte) 3, (short) selectedIndex, (byte) 1, (byte) 6);
                    if (selectedIndex != tempIndex) {
                        selectedIndex = tempIndex;
                        loadItems(selectedIndex);
                    }
                    else if (KeyInput.isNewlyPressed(20480) || KeyInput.isNewlyPressed(2)) {
                        isSelecting = true;
                        cursor = 0;
                    }
                    else if (KeyInput.isNewlyPressed(8192)) {
                        state = 0;
                        selectedIndex = 0;
                        cursor = 0;
                    }
                }
                break;
            case 2:
                if (isSelecting) {
                    if (KeyInput.isNewlyPressed(20480) && cursor + pageIndex * 12 < bagItems.length
                            && bagItems[cursor + pageIndex * 12] != null) {
                        // The reverse of state 1: the entry is taken out of Hero.itemsById by its
                        // packedData key and added to the player's bag with its level as count.
                        Hero.itemsById.remove(String.valueOf(bagItems[cursor + pageIndex * 12].packedData));
                        player.addItemToBag(bagItems[cursor + pageIndex * 12], (byte) bagItems[cursor + pageIndex * 12].level);
                        loadItems(selectedIndex);
                    }
                    else if (KeyInput.isNewlyPressed(8192)) {
                        isSelecting = false;
                        cursor = 0;
                    }
                    else {
                        cursor = (byte) adjustValue((short) 12, (byte) 4, (short) cursor, (byte) 2, (byte) 12);
                    }
                }
                else {
                    tempIndex = (byte) adjustValue((short) 3, (byte) 3, (short) selectedIndex, (byte) 1, (byte) 6);
                    if (selectedIndex != tempIndex) {
                        selectedIndex = tempIndex;
                        loadItems(selectedIndex);
                    }
                    else if (KeyInput.isNewlyPressed(20480) || KeyInput.isNewlyPressed(2)) {
                        isSelecting = true;
                        cursor = 0;
                    }
                    else if (KeyInput.isNewlyPressed(8192)) {
                        state = 0;
                        selectedIndex = 0;
                        cursor = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads both avatars from their source on every call, from ".bin" streams when
     * CGame.useBinImages is set, so earlier scaling never builds up. The avatar for tabIndex grows
     * by borderWidth and the other shrinks by twice borderWidth; with borderWidth 5, an 80 px
     * avatar is 85 px when chosen and 70 px when not. tabIndex 2 grows both avatars.
     */
    private static void loadAvatars() {
        if (CGame.useBinImages) {
            maleAvatar = GraphicsUtil.loadStreamImage("male.bin");
            femaleAvatar = GraphicsUtil.loadStreamImage("famale.bin");
        }
        else {
            maleAvatar = GraphicsUtil.loadImage("male");
            femaleAvatar = GraphicsUtil.loadImage("famale");
        }
        if (tabIndex == 0) {
            maleAvatar = GraphicsUtil.scaleImage(maleAvatar, maleAvatar.getWidth() + borderWidth, maleAvatar.getHeight() + borderWidth);
            femaleAvatar = GraphicsUtil.scaleImage(femaleAvatar, femaleAvatar.getWidth() -
                                                  (borderWidth << 1),
                                                  femaleAvatar.getHeight() -
                                                  (borderWidth << 1));
        }
        else if (tabIndex == 1) {
            femaleAvatar = GraphicsUtil.scaleImage(femaleAvatar, femaleAvatar.getWidth() + borderWidth,
                                                  femaleAvatar.getHeight() + borderWidth);
            maleAvatar = GraphicsUtil.scaleImage(maleAvatar, maleAvatar.getWidth() -
                                               (borderWidth << 1),
                                               maleAvatar.getHeight() -
                                               (borderWidth << 1));
        }
        else {
            femaleAvatar = GraphicsUtil.scaleImage(femaleAvatar, femaleAvatar.getWidth() + borderWidth,
                                                  femaleAvatar.getHeight() + borderWidth);
            maleAvatar = GraphicsUtil.scaleImage(maleAvatar, maleAvatar.getWidth() + borderWidth,
                                               maleAvatar.getHeight() + borderWidth);
        }

    }

    /** 区域选择：0=选择类型, 1=重要区域, 2=自由区域 */
    private static void updateRegionSelect() {
        // Confirming either kind of area reads a scene and a spawn tile from a seven-field row of
        // ResourceLoader.itemFields, stores them in CGame's next-phase and hero target fields, and
        // switches the game to state 11. altLayout is the confirm box in states 1 and 2.
        switch (state) {
            case 0:
                tabIndex = (byte) adjustValue((short) 2, (byte) 2, (short) tabIndex, (byte) 1, (byte) 4);
                if (KeyInput.isNewlyPressed(20480)) {
                    // tabIndex 0 needs a selected slot of 0 or more, and tabIndex 1 needs at least
                    // one free area. Otherwise a toast explains and the state stays 0.
                    if (tabIndex == 0) {

                        if (CGame.hero.selectedSlot >= 0) {
                            state = 1;
                        }
                        else {
                            CGame.showToast("当前没有重要区域");
                        }
                    }
                    else if (tabIndex == 1) {
                        if (CGame.hero.freeAreas.size() == 0) {
                            CGame.showToast("当前没有自由区域");
                        }
                        else {
                            state = 2;
                        }
                    }
                }
                if (KeyInput.isNewlyPressed(8192)) {
                    CGame.changeState(CGame.previousState);
                }
                break;
            case 1:
                if (altLayout) {
                    if (KeyInput.isNewlyPressed(20480)) {
                        // Fields 4, 5 and 6 of the slot's row hold the scene and two tile
                        // coordinates. Each coordinate is multiplied by a tile size and offset by
                        // half a tile to reach the tile's centre: field 5 of 3 with tile height 16
                        // gives 3 * 16 + 8 = 56.
                        byte index = CGame.hero.selectedSlot;
                        short scene = (short) Integer.parseInt(ResourceLoader.itemFields
                                [index * 7 + 4]);
                        short spawnX = (short) ((Integer.parseInt(ResourceLoader.
                                                                  itemFields[index * 7 +
                                                                  5]) *
                                                 TileMap.getTileHeight()) +
                                                (TileMap.getTileHeight() >> 1));
                        short spawnY = (short) ((Integer.parseInt(ResourceLoader.
                                                                  itemFields[index * 7 +
                                                                  6]) *
                                                 TileMap.getTileWidth()) +
                                                (TileMap.getTileWidth() >> 1));
                        CGame.nextPhase = (byte) scene;
                        CGame.heroTargetX = spawnX;
                        CGame.heroTargetY = spawnY;
                        CGame.heroTargetDirection = (byte) 1;
                        CGame.changeState((byte) 11);
                    }
                    if (KeyInput.isNewlyPressed(8192)) {
                        altLayout = false;
                    }
                }
                else {
                    if (KeyInput.isNewlyPressed(20480)) {
                        altLayout = true;
                    }
                    if (KeyInput.isNewlyPressed(8192)) {
                        state = 0;
                    }
                }

                break;
            case 2:
                if (altLayout) {
                    if (KeyInput.isNewlyPressed(20480)) {
                        // cursor indexes hero.freeAreas. The element's string form is parsed as
                        // the area row, so the same seven-field layout applies.
                        int areaIndex = Integer.parseInt(String.valueOf(CGame.hero.freeAreas.
                                elementAt(cursor)));

                        short scene = (short) Integer.parseInt(ResourceLoader.itemFields
                                [areaIndex * 7 + 4]);
                        short spawnX = (short) ((Integer.parseInt(ResourceLoader.
                                                                  itemFields[areaIndex * 7 +
                                                                  5]) *
                                                 TileMap.getTileHeight()) +
                                                (TileMap.getTileHeight() >> 1));
                        short spawnY = (short) ((Integer.parseInt(ResourceLoader.
                                                                  itemFields[areaIndex * 7 +
                                                                  6]) *
                                                 TileMap.getTileWidth()) +
                                                (TileMap.getTileWidth() >> 1));
                        CGame.nextPhase = (byte) scene;
                        CGame.heroTargetX = spawnX;
                        CGame.heroTargetY = spawnY;
                        CGame.heroTargetDirection = (byte) 1;
                        CGame.changeState((byte) 11);

                        // A free-area jump also marks the hero as resting, with restCount set to
                        // the levelIndex chosen here. It closes the confirm box so a later visit
                        // starts without it.
                        CGame.hero.resting = true;
                        CGame.hero.restCount = ShopScreen.levelIndex;
                        altLayout = false;
                    }
                    if (KeyInput.isNewlyPressed(8192)) {
                        altLayout = false;
                    }
                }
                else {
                    if (CGame.hero.freeAreas.size() > 0) {
                        // Direction 3 with flags 4: up and down change levelIndex by one, left and
                        // right by three, and the clamp keeps it in 0..2. Because limit equals
                        // step, a sideways step past the end is undone by the clamp.
                        levelIndex = (byte) adjustValue((short) 3, (byte) 3, (short) levelIndex, (byte) 0, (byte) 4);
                        if (KeyInput.isNewlyPressed(1)) {
                            // Up and down also move cursor one free area at a time, held inside
                            // 0..size-1. pageIndex follows as cursor / 4, so cursor 9 shows page
                            // 2.
                            if (cursor - 1 < 0) {
                                cursor = 0;
                            }
                            else {
                                cursor = (byte) (cursor - 1);
                            }
                            setupPaging(CGame.hero.freeAreas.size(), (byte) 4, true);
                            pageIndex = (byte) (cursor / 4);
                        }
                        else if (KeyInput.isNewlyPressed(2)) {
                            if (cursor + 1 > CGame.hero.freeAreas.size() - 1) {
                                cursor = (byte) (CGame.hero.freeAreas.size() - 1);
                            }
                            else {
                                cursor = (byte) (cursor + 1);
                            }
                            setupPaging(CGame.hero.freeAreas.size(), (byte) 4, false);
                            pageIndex = (byte) (cursor / 4);
                        }
                    }

                    if (KeyInput.isNewlyPressed(20480)) {
                        altLayout = true;
                    }
                    if (KeyInput.isNewlyPressed(8192)) {
                        state = 0;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds the three purchase entries from goods ids 70, 71 and 80, each with slotCount 3, which
     * itemColor draws in the high-tier colours. The same ids are part of isSpecialItem's set.
     */
    private static void initTeamSlots() {
        tabIndex = 0;
        shopItems = new Equipment[3];
        Equipment defaultItem = ItemManager.createGoods((short) 0, (short) 70, (byte) 0, false);
        defaultItem.slotCount = 3;
        shopItems[0] = defaultItem;
        defaultItem = ItemManager.createGoods((short) 0, (short) 71, (byte) 0, false);
        defaultItem.slotCount = 3;
        shopItems[1] = defaultItem;
        defaultItem = ItemManager.createGoods((short) 0, (short) 80, (byte) 0, false);
        defaultItem.slotCount = 3;
        shopItems[2] = defaultItem;

    }

    /**
     * tabIndex moves over three entries with direction 2 and flags 4. Confirm needs three free bag
     * cells, checked with Hero.isBagFull(3), before purchase 6 is handed to ChargeManager.
     */
    private static void updatePurchase() {
        tabIndex = (byte) adjustValue((short) 3, (byte) 3, (short) tabIndex, (byte) 2, (byte) 4);
        if (KeyInput.isNewlyPressed(20480)) {
            if (Hero.isBagFull((short) 3)) {
                CGame.showToast("包裹空间不足");
            }
            else {
                ChargeManager.selectItem((byte) 6, false);
            }
        }
        if (KeyInput.isNewlyPressed(8192)) {
            if (10 == helpTopic) {
                enterScene((byte) 2, (byte) -1);
            }
            else {
                CGame.changeState(helpTopic);
            }
        }
    }

    /** 打开扭蛋界面 */
    private static void openPanel() {
        // Opens the gacha: clears the previous prize and pending result, starts on pool 0 in state
        // 0 and allocates four empty progress bars. The dialog height fits its rows as
        // (dialogChoices.length + 4) * 12 + 15, so four choices give 111 px.
        redrawNeeded = false;
        activeItem = null;
        pendingItem = null;
        lastTier = (byte) -1;
        tabIndex = 0;
        cursor = 0;
        state = 0;
        queueTimes = new short[4];

        CGame.resetMessage();

        dialogChoice = 0;
        dialogRect = new short[]{30, 80, 340, (short) ((dialogChoices.length + 4) * 12 + 15)};
    }

    /**
     * Drops the gacha lists and prizes so the next openPanel starts clean. redrawNeeded is set
     * again for the screen returned to.
     */
    private static void closePanel() {
        redrawNeeded = true;
        activeItem = null;
        queueTimes = null;
        pendingItem = null;
        items = null;
    }

    /**
     * Gacha input. State 0 picks a pool and pays, state 2 is the draw run by drawGacha, state 3
     * offers a recharge when gold is short, and state 4 shows the prize.
     */
    private static void updateGacha() {
        switch (state) {
            case 0: {
                // Pools wrap with flag 1 as (value + 4) % 4, so moving up from pool 0 lands on
                // pool 3.
                tabIndex = (byte) adjustValue((short) 4, (byte) 4, (short) tabIndex, (byte) 1, (byte) 1);
                if (KeyInput.isNewlyPressed(8192)) {
                    // back to where the script opened it (previousState is 14 after a recharge)
                    CGame.changeState(helpTopic);
                    closePanel();
                    // refreshCost is also the number of frames drawGacha waits on the prize
                    // screen, so it is restored here for the next visit.
                    refreshCost = 50;
                    KeyInput.reset();
                }
                if (KeyInput.isNewlyPressed(20480)) {
                    items = ItemManager.loadGoodsGroup((byte) (tabIndex + 46));
                    // The group must hold at least one entry, since the index is drawn from 0 to
                    // length-1. The item is drawn and rolled before the bag and gold checks, so
                    // activeItem is replaced even when the attempt is turned down. It is a copy, so
                    // its roll stays off the pool that the lower tiers give from.
                    activeItem = ItemManager.copyGoods(items[GraphicsUtil.randomIntBelow(items.length)]);
                    activeItem.randomize((byte) (GraphicsUtil.randomIntBelow(6) + 10), (byte) 3,
                                         (byte) (GraphicsUtil.randomIntBelow(3) + 1));
                    if (Hero.isBagFull((short) 1)) {
                        CGame.showToast("包裹空间不足");
                        break;
                    }
                    if (buyCosts[tabIndex] > 0 && CGame.gold < buyCosts[tabIndex]) {
                        state = 3;
                        break;
                    }
                    if (Hero.isBagFull((short) 1)) {
                        CGame.showToast("包裹空间不足");
                        break;
                    }
                    queueTimes = new short[4];
                    bonus = 0;
                    roll = 0;
                    resultIndex = 0;
                    state = 2;
                    lastTier = -1;
                    // 额外品阶：20% / 7% / 3%
                    int q = GraphicsUtil.randomIntBelow(100);
                    if (q < 20) {
                        lastTier = 1;
                    }
                    else if (q < 27) {
                        lastTier = 2;
                    }
                    else if (q < 30) {
                        lastTier = 3;
                    }
                    // Gold is taken only after every check has passed, and the record is then
                    // written with SaveManager.saveRecord.
                    CGame.gold -= buyCosts[tabIndex];
                    SaveManager.saveRecord(CGame.saveKey, 1);
                }
                break;
            }
            case 1:
                System.out.println("调了这里肯定是幻觉。");
                if (KeyInput.isNewlyPressed(8192)) {
                    state = 0;
                }
                if (KeyInput.isNewlyPressed(20480)) {
                    if (Hero.isBagFull((short) 1)) {
                        CGame.showToast("包裹空间不足");
                        break;
                    }
                    // State 1 pays with the hero's stack of item 36 instead of gold; the stack's
                    // level is compared with the pool's cost.
                    targetItem = CGame.hero.findItem(36, (byte) 1);
                    if (buyCosts[tabIndex] > 0 && (targetItem == null || targetItem.level < buyCosts[tabIndex])) {
                        state = 3;
                    }
                    else if (Hero.isBagFull((short) 1)) {
                        CGame.showToast("包裹空间不足");
                    }
                    else {
                        queueTimes = new short[4];
                        bonus = 0;
                        roll = 0;
                        resultIndex = 0;
                        state = 2;
                        lastTier = (byte) -1;
                        int q = GraphicsUtil.randomIntBelow(100);
                        if (q < 20) {
                            lastTier = 1;
                        }
                        else if (q < 27) {
                            lastTier = 2;
                        }
                        else if (q < 30) {
                            lastTier = 3;
                        }
                    }
                    CGame.hero.removeItems(targetItem, (short) buyCosts[tabIndex]);
                }
                break;
            case 3:
                // Recharge prompt: 20480 opens CGame's recharge screen, and either key returns to
                // pool choice.
                if (KeyInput.isNewlyPressed(8192)) {
                    state = 0;
                }
                if (KeyInput.isNewlyPressed(20480)) {
                    CGame.openRecharge();
                    state = 0;
                }
                break;
            case 4:
                if (KeyInput.isNewlyPressed(8192)) {
                    state = 0;
                }
                break;
            default:
                break;
        }
    }

    // --- Input Handling ---
    private static final void updateGemMall() {
        // Gem mall input. Key 4096 closes the screen, and 8192 sets confirmed, which drawGemMall
        // turns into leaving after a short highlight. In state 1 each tab sells fixed offers on
        // key 16384, and state 2 buys from catalog. A purchase checks CGame.gold, deducts the
        // price, saves the game and the record and sets isLoading; a shortfall sets buyEnabled
        // instead.
        if (KeyInput.isNewlyPressed(4096)) {
            CGame.closeScreen();
        }
        if (KeyInput.isNewlyPressed(8192)) {
            confirmed = true;
        }
        switch (state) {
            case 1: // Shopping panel
                switch (tabIndex) {
                    case 0:
                        // A new exp boost is refused while one is running, because a running boost
                        // keeps expRatio away from 1.
                        if (expRatio != 1)
                        {
                            CGame.showMessage("\u6682\u65f6\u4e0d\u80fd\u8d2d\u4e70");
                            break;
                        }
                        if (selectedIndex == 0) {
                            if (KeyInput.isNewlyPressed(16384)) {
                                // The three exp offers cost 6, 9 and 20 gold for ratios 1.5, 2 and
                                // 4, each lasting 600000 ms (ten minutes). expBoostTimer starts at
                                // the full duration, and drawHud shows it as minutes and seconds.
                                short requiredGold = 6;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    CGame.expBoostDuration = 600000;
                                    isLoading = true;
                                    expRatio = 1.5;
                                    CGame.expBoostTimer = CGame.expBoostDuration;
                                CGame.saveData();
                                SaveManager.saveRecord(CGame.saveKey, 1);
                                } else {
                                    ShopScreen.buyEnabled = true;
                                }
                               
                            }
                        }
                        if (selectedIndex == 1) {
                            if (KeyInput.isNewlyPressed(16384)) {
                                short requiredGold = 9;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    CGame.expBoostDuration = 600000;
                                    isLoading = true;
                                    expRatio = 2.0;
                                    CGame.expBoostTimer = CGame.expBoostDuration;
                                    CGame.saveData();
                                    SaveManager.saveRecord(CGame.saveKey, 1);
                                } else {
                                    ShopScreen.buyEnabled = true;
                                }
                            }
                        }
                        if (selectedIndex == 2) {
                            if (KeyInput.isNewlyPressed(16384)) {
                                short requiredGold = 20;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    CGame.expBoostDuration = 600000;
                                    isLoading = true;
                                    expRatio = 4;
                                    CGame.expBoostTimer = CGame.expBoostDuration;
                                    CGame.saveData();
                                    SaveManager.saveRecord(CGame.saveKey, 1);
                                } else {
                                    ShopScreen.buyEnabled = true;
                                }
                               
                            }
                        }
                        break;
                    case 1:
                        if (selectedIndex == 0) {
                            if (KeyInput.isNewlyPressed(16384)) {
                                // The money offers cost 5, 6 and 7 gold for 10000, 30000 and 50000
                                // added through hero.addLevel, the same call that crafting uses
                                // with a negative amount to spend money.
                                short requiredGold = 5;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    CGame.hero.addLevel(10000);
                                    CGame.saveData();
                                    SaveManager.saveRecord(CGame.saveKey, 1);
                                    isLoading = true;
                                } else {
                                    ShopScreen.buyEnabled = true;                                  
                                } 
                            }
                        }
                        if (selectedIndex == 1) {
                            if (KeyInput.isNewlyPressed(16384)) {
                                short requiredGold = 6;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    CGame.hero.addLevel(30000);
                                    CGame.saveData();
                                    SaveManager.saveRecord(CGame.saveKey, 1);
                                    isLoading = true;
                                } else {
                                    ShopScreen.buyEnabled = true;
                                }
                               
                            }
                        }
                        if (selectedIndex == 2) {
                            if (KeyInput.isNewlyPressed(16384)) {
                                short requiredGold = 7;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    CGame.hero.addLevel(50000);
                                    CGame.saveData();
                                    SaveManager.saveRecord(CGame.saveKey, 1);
                                    isLoading = true;
                                } else {
                                    ShopScreen.buyEnabled = true;
                                }                                
                            }
                        }
                        break;
                    case 2:
                        if (selectedIndex == 0) {
                            if (KeyInput.isNewlyPressed(16384)) {
                                // Gift packs add goods 18, 19 and 20 in growing counts: 5 and 1
                                // for 3 gold; 10, 3 and 1 for 4 gold; 15, 6 and 3 for 9 gold.
                                short requiredGold = 3;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    ItemManager.createGoods((short) 1, (short) 2, (byte) 0, false);
                                    Equipment expandPotion = ItemManager.createGoods((short) 1, (short) 18, (byte) 0, false);
                                    CGame.hero.addItemToBag(expandPotion, (short) 5);
                                    Equipment dyePotion = ItemManager.createGoods((short) 1, (short) 19, (byte) 0, false);
                                    CGame.hero.addItemToBag(dyePotion, (short) 1);
                                    CGame.saveData();
                                    SaveManager.saveRecord(CGame.saveKey, 1);
                                    isLoading = true;
                                } else {
                                    ShopScreen.buyEnabled = true;
                                }

                            }
                        }
                        if (selectedIndex == 1) {
                            if (KeyInput.isNewlyPressed(16384)) {
                                short requiredGold = 4;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    ItemManager.createGoods((short) 1, (short) 2, (byte) 0, false);
                                    Equipment expandPotion = ItemManager.createGoods((short) 1, (short) 18, (byte) 0, false);
                                    CGame.hero.addItemToBag(expandPotion, (short) 10);
                                    Equipment dyePotion = ItemManager.createGoods((short) 1, (short) 19, (byte) 0, false);
                                    CGame.hero.addItemToBag(dyePotion, (short) 3);
                                    Equipment injuryDye = ItemManager.createGoods((short) 1, (short) 20, (byte) 0, false);
                                    CGame.hero.addItemToBag(injuryDye, (short) 1);
                                    CGame.saveData();
                                    SaveManager.saveRecord(CGame.saveKey, 1);
                                    isLoading = true; 
                                } else {
                                   ShopScreen.buyEnabled = true;
                                }

                                
                            }
                        }
                        if (selectedIndex == 2) {
                            if (KeyInput.isNewlyPressed(16384)) {
                                short requiredGold = 9;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    ItemManager.createGoods((short) 1, (short) 2, (byte) 0, false);
                                    Equipment expandPotion = ItemManager.createGoods((short) 1, (short) 18, (byte) 0, false);
                                    CGame.hero.addItemToBag(expandPotion, (short) 15);
                                    Equipment dyePotion = ItemManager.createGoods((short) 1, (short) 19, (byte) 0, false);
                                    CGame.hero.addItemToBag(dyePotion, (short) 6);
                                    Equipment injuryDye = ItemManager.createGoods((short) 1, (short) 20, (byte) 0, false);
                                    CGame.hero.addItemToBag(injuryDye, (short) 3);
                                    CGame.saveData();
                                    SaveManager.saveRecord(CGame.saveKey, 1);
                                    isLoading = true;
                                    
                                } else {
                                    ShopScreen.buyEnabled = true;
                                    
                                }
                                
                                                               
                            }
                        }
                        break;
                    case 3:
                    if (selectedIndex == 0) {
                        if (KeyInput.isNewlyPressed(16384)) {
                            // Artifacts 71, 70 and 80 cost 6 gold each and get slotCount 3 before
                            // going to the bag. The order matches drawGemMall, which describes
                            // shopItems[1], [0] and [2] for selectedIndex 0, 1 and 2.
                            short requiredGold = 6;
                            if (CGame.gold - requiredGold >= 0) {
                                CGame.gold -= requiredGold;
                                ItemManager.createGoods((short) 1, (short) 2, (byte) 0, false);
                                Equipment item = ItemManager.createGoods((short) 0, (short) 71, (byte) 0, false);
                                item.slotCount = 3;
                                CGame.hero.addItemToBag(item, (short) 1);
                                CGame.saveData();
                                SaveManager.saveRecord(CGame.saveKey, 1);
                                isLoading = true;
                            } else {
                                ShopScreen.buyEnabled = true;                            
                            }	
                        }
                    }
                    if (selectedIndex == 1) {
                        if (KeyInput.isNewlyPressed(16384)) {
                            short requiredGold = 6;
                            if (CGame.gold - requiredGold >= 0) {
                                CGame.gold -= requiredGold;
                                ItemManager.createGoods((short) 1, (short) 2, (byte) 0, false);
                                Equipment item = ItemManager.createGoods((short) 0, (short) 70, (byte) 0, false);
                                item.slotCount = 3;
                                CGame.hero.addItemToBag(item, (short) 1);
                                CGame.saveData();
                                SaveManager.saveRecord(CGame.saveKey, 1);
                                isLoading = true;
                            } else {
                                ShopScreen.buyEnabled = true;
                            }
                           
                        }
                    }
                    if (selectedIndex == 2) {
                        if (KeyInput.isNewlyPressed(16384)) {
                            short requiredGold = 6;
                            if (CGame.gold - requiredGold >= 0) {
                                CGame.gold -= requiredGold;
                                ItemManager.createGoods((short) 1, (short) 2, (byte) 0, false);
                                Equipment item = ItemManager.createGoods((short) 0, (short) 80, (byte) 0, false);
                                item.slotCount = 3;
                                CGame.hero.addItemToBag(item, (short) 1);
                                CGame.saveData();
                                SaveManager.saveRecord(CGame.saveKey, 1);
                                isLoading = true;
                            } else {
                                ShopScreen.buyEnabled = true;

                            }
                           
                        }
                    }
                    break;
                    case 4: // 仓库
                        if (KeyInput.isNewlyPressed(16384)) {
                            // The warehouse is bought once. isActive stays set afterwards, and a
                            // second attempt only shows a message. drawSkillEditMode reads
                            // isActive to open the warehouse page.
                            if (isActive != true)
                            {
                                short requiredGold = 10;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    isActive = true;
                                    isLoading = true;  
                                    CGame.saveData();
                                    SaveManager.saveRecord(CGame.saveKey, 1);
                                } else 
                                ShopScreen.buyEnabled = true;
                            } else 
                            {
                                CGame.showMessage("你已购买了仓库");
                            }
                                
                            
                        }

                        break;
                    default:
                        break;
                }
                break;

            case 2:
                if (KeyInput.isNewlyPressed(16384)) {
                    // Accepts the cells that hold a catalog entry, and cursor 13, which is a
                    // fixed-price bundle, not a catalog slot.
                    if (cursor != 13 && cursor + pageIndex * 12 >= catalog[0].length) break;
                    // The bundle at cursor 13 adds 20 of catalog[1][16] for 11 gold.
                    // reloadShopItems then rebuilds both catalog tables.
                    if (cursor == 13) 
                    {
                        short requiredGold = 11;
                        if (CGame.gold - requiredGold >= 0) {
                            CGame.gold -= requiredGold;
                            ShopScreen.player.addItemToBag(catalog[1][16], (short) 20);    
                            reloadShopItems();
                            SaveManager.saveRecord(CGame.saveKey, 1);                    
                            CGame.saveData();
                            isLoading = true;
                        } else {
                            ShopScreen.buyEnabled = true;
                            
                        }
                    } 

                    else {
                        // Any other cell buys one entry, at cursor + pageIndex * 12, for its
                        // getCost price.
                        int requiredGold = catalog[0][cursor + pageIndex * 12].getCost();
                        if (CGame.gold - requiredGold >= 0) {
                            CGame.gold -= requiredGold;
                            ShopScreen.player.addItemToBag(catalog[0][cursor + pageIndex * 12], (short) 1);
                            reloadShopItems();
                            CGame.saveData();
                            SaveManager.saveRecord(CGame.saveKey, 1);
                            isLoading = true;
                        } else {
                           ShopScreen.buyEnabled = true;                            
                        }
                    
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * pickByKeys - select a new mode or tab based on which button is pressed
     */
    private static final byte pickByKeys(byte value, byte matchUp, byte matchDown, byte matchLeft, byte matchRight) {
        // Returns the target for whichever of keys 1, 2, 4 and 8 (up, down, left, right by the
        // parameter names) is newly pressed, tested in that order so only one applies. A target of
        // -1 means there is no neighbour in that direction. value comes back unchanged when
        // nothing matches.
        if (matchUp != -1 && KeyInput.isNewlyPressed(1)) {
            value = matchUp;
        } else if (matchDown != -1 && KeyInput.isNewlyPressed(2)) {
            value = matchDown;
        } else if (matchLeft != -1 && KeyInput.isNewlyPressed(4)) {
            value = matchLeft;
        } else if (matchRight != -1 && KeyInput.isNewlyPressed(8)) {
            value = matchRight;
        }
        return value;
    }

    /**
     * nextTab - Flow for navigating between various states/tabs
     */
    private static byte nextTab(byte tab, byte mode, boolean direction) {
        // Moves among the five equipment slots: slot 0 sits between 1 on its left and 2 on its
        // right, with 3 above it and 4 below it. When direction is true, the rank in mode limits
        // the result: rank 0 always gives slot 0 and rank 2 always gives slot 3. Any other rank
        // that lands on 0 or 3 is sent to the first empty slot of 2 and 4, or to slot 1.
        byte target = 0;
        switch (tab) {
            case 0:
                tab = pickByKeys(tab, (byte) 3, (byte) 4, (byte) 1, (byte) 2);
                break;
            case 1:
                if (direction) {
                    // With direction true, left and right from slot 1 both lead to 2, and from
                    // slot 2 both lead to 1, so such an item only toggles between those two slots.
                    tab = pickByKeys(tab, (byte) 3, (byte) 4, (byte) 2, (byte) 2);
                } else {
                    tab = pickByKeys(tab, (byte) 3, (byte) 4, (byte) 2, (byte) 0);
                }
                break;
            case 2:
                if (direction) {
                    tab = pickByKeys(tab, (byte) 3, (byte) 4, (byte) 1, (byte) 1);
                } else {
                    tab = pickByKeys(tab, (byte) 3, (byte) 4, (byte) 0, (byte) 1);
                }
                break;
            case 3:
                tab = pickByKeys(tab, (byte) -1, (byte) 0, (byte) 1, (byte) 2);
                break;
            case 4:
                tab = pickByKeys(tab, (byte) 0, (byte) -1, (byte) 1, (byte) 2);
                break;
            default:
                break;
        }
        if (direction) {
            if (mode == 0) return target;
            if (mode == 2) return (byte) 3;

            if (tab == 0 || tab == 3) {
                // The same default that the equip action uses on entering state 7, so the preview
                // and the first choice agree.
                if (CGame.hero.equippedIds[2] == -1) {
                    target = (byte) 2;
                } else if (CGame.hero.equippedIds[4] == -1) {
                    target = (byte) 4;
                } else {
                    target = (byte) 1;
                }
                return target;
            }
        }
        target = tab;
        return target;
    }

    /**
     * itemColor - given item, picks a color for display unless special
     */
    public static int itemColor(Equipment item) {
        // Text colour for an item name. Special items are orange at level 11 or above and gold
        // below it. Other items go by slotCount: 3 at level 11 or above is red, 3 below that is
        // magenta, 2 is blue, 1 is green, and anything else is white.
        int color = 0xFFFFFF;

        if (isSpecialItem(item)) {
            color = (item.getLevel() >= 11) ? 0xFA6A0A : 0xFAD50A;
        } else if (item.slotCount == 3 && item.getLevel() >= 11) {
            color = 0xFF0000;
        } else if (item.slotCount == 3) {
            color = 0xFF00FF;
        } else if (item.slotCount == 2) {
            color = 0x14A0E2;
        } else if (item.slotCount == 1) {
            color = 0x00FF00;
        }

        return color;
    }

    // --- Generic adjust function (for paging etc) ---
    private static final short adjustValue(short limit, byte step, short value, byte direction, byte edgeFlags) {
        // Moves value by the newly pressed key, then applies edge rules. Direction 0 reads
        // left/right by 1, 1 reads up/down by 1, 2 adds up/down by step, and 3 adds left/right by
        // step. In edgeFlags, bit 1 wraps and skips the rest, bit 2 lets leaving below 0 or key
        // 8192 decrement state, bit 8 pages through listPageCount pages, and bits 4 and 16 clamp.
        // change remembers the size of the move so a clamp can undo it.
        byte change = 1;
        switch (direction) {
            case 0:
                if (KeyInput.isNewlyPressed(4)) {
                    value--;
                } else if (KeyInput.isNewlyPressed(8)) {
                    value++;
                }
                break;
            case 1:
                if (KeyInput.isNewlyPressed(1)) {
                    value--;
                } else if (KeyInput.isNewlyPressed(2)) {
                    value++;
                }
                break;
            case 2:
                if (KeyInput.isNewlyPressed(4)) {
                    value--;
                } else if (KeyInput.isNewlyPressed(8)) {
                    value++;
                } else if (KeyInput.isNewlyPressed(1)) {
                    value -= step;
                    change = step;
                } else if (KeyInput.isNewlyPressed(2)) {
                    value += step;
                    change = step;
                }
                break;
            case 3:
                if (KeyInput.isNewlyPressed(1)) {
                    value--;
                } else if (KeyInput.isNewlyPressed(2)) {
                    value++;
                } else if (KeyInput.isNewlyPressed(4)) {
                    value -= step;
                    change = step;
                } else if (KeyInput.isNewlyPressed(8)) {
                    value += step;
                    change = step;
                }
                break;
            default:
                break;
        }
        // Wrap-around or boundary logic per flags
        if ((edgeFlags & 1) != 0) {
            // Wrapping uses step, not limit, so callers that wrap pass the count as both. With
            // step 5, -1 becomes 4 and 5 becomes 0.
            value = (short) ((short) (value + step) % step);
        } else {
            // Bit 2 decrements the shared state byte, which is how many lists return to their
            // parent step. When bit 8 is also set, going below 0 on a later page pages back
            // instead.
            if ((edgeFlags & 2) != 0) {
                if (value < 0 && ((edgeFlags & 8) == 0 || pageIndex <= 0)) {
                    state--;
                } else if (KeyInput.isNewlyPressed(8192)) {
                    state--;
                }
            }
            if ((edgeFlags & 8) != 0) {
                // Bit 8 pages. Going below 0 on page > 0 moves back a page and re-enters from the
                // end: limit 12, value -1 gives 11. Going to limit or past it moves forward only
                // while a later page exists, as counted by listPageCount.
                if (value < 0 && pageIndex > 0) {
                    pageIndex--;
                    value = (byte) (value + limit);
                } else if (value >= limit && pageIndex < listPageCount - 1) {
                    pageIndex++;
                    value = (byte) (value % step);
                }
            }
            // A move past limit is undone by its own size rather than clamped to limit - 1: with
            // limit 12 and step 6, value 8 moved down gives 14 and then 8 again. Values below 0
            // become 0. Bit 16 applies the same rule.
            if ((edgeFlags & 4) != 0) {
                if (value < 0) value = 0;
                if (value >= limit) value = (byte) (value - change);
            }
            if ((edgeFlags & 16) != 0) {
                if (value < 0) value = 0;
                if (value >= limit) value = (byte) (value - change);
            }
        }
        return value;
    }

    /**
     * Must run before drawHud. It loads the layout data and the four bar images (HP, MP, EXP, SP)
     * that drawBarSegment types 0, 1, 2 and 3 draw.
     */
    public static void loadIcons() {
        UiLayout.load("/bin/uiform.bin");
        frameImage = GraphicsUtil.loadImage("HP");
        buttonImage = GraphicsUtil.loadImage("MP");
        panelImage = GraphicsUtil.loadImage("EXP");
        bottomImage = GraphicsUtil.loadImage("SP");
    }

    // --- Takes off the item in the given slot and subtracts its bonus values from the stats ---
    public static void equipItem(byte slot) {
        // Takes off the item in the slot while keeping stats consistent. Rank 0 items first go
        // through applyItemStats, and then a snapshot is taken. unequipSlot's own stat changes are
        // discarded by restoring the snapshot, and the bonuses recorded by useItem in extraValues
        // are subtracted, so attack 50 with a bonus of 12 becomes 38. updatingStats is set for the
        // duration.
        CGame.updatingStats = true;
        Equipment equipped = CGame.hero.getItemById(CGame.hero.equippedIds[slot]);
        if (equipped.getRank() == 0) {
            CGame.hero.applyItemStats(equipped);
        }
        short[] attrCopy = new short[CGame.hero.stats.length];
        System.arraycopy(CGame.hero.stats, 0, attrCopy, 0, attrCopy.length);
        CGame.hero.unequipSlot(slot);
        System.arraycopy(attrCopy, 0, CGame.hero.stats, 0, CGame.hero.stats.length);
        for (int i = equipped.extraValues.length - 1; i >= 0; i--) {
            CGame.hero.stats[i] = (short) (attrCopy[i] - equipped.extraValues[i]);
        }
        // Current HP and MP (stats 0 and 2) are capped by their maxima (stats 1 and 3), which may
        // just have dropped.
        if (CGame.hero.stats[0] > CGame.hero.stats[1]) {
            CGame.hero.stats[0] = CGame.hero.stats[1];
        }
        if (CGame.hero.stats[2] > CGame.hero.stats[3]) {
            CGame.hero.stats[2] = CGame.hero.stats[3];
        }
        CGame.updatingStats = false;
    }

    /**
     * enterScene - set activity and scene/area, initialize proper UI/data
     */
    public static final void enterScene(byte scene, byte area) {
        // Entry point of the screen: closes any open CGame menu, switches the game to state 10,
        // records the hero and the scene, and resets state before loading the data of the screen
        // that areaUnlockIds gives for that scene.
        if (CGame.menuOpen) {
            CGame.closeMenu();
        }
        CGame.setState((byte) 10);
        player = CGame.hero;
        layoutIndex = (short) scene;
        state = 0;
        // Runs before basePos is read. settledPos, curPos and basePos must already be allocated,
        // because this method only copies into them.
        updateIconPosition();
        settledPos[0] = basePos[0];
        curPos[0] = settledPos[0];
        settledPos[1] = basePos[1];
        curPos[1] = settledPos[1];
        // scene picks a row of areaUnlockIds, and each case below prepares that screen. For id 0
        // the area argument becomes the opening tab.
        switch (areaUnlockIds[layoutIndex]) {
            case 0:
                tabIndex = area;
                setStage((short) menuLayout[0][tabIndex]);
                for (byte mode = 0; mode < flags.length; mode++) {
                    // The five flags mirror GameConfig.variables[39] through [43]; a setting counts
                    // as on only when it equals 1.
                    flags[mode] = GameConfig.variables[mode + 39] == 1;
                }
                break;
            // Case 5 runs resetTab and then falls through into case 38, so it also builds the
            // artifact entries and the currency catalog.
            case 5:
                resetTab();
            case 38:
                // The gem mall needs shopItems for its artifact tab and catalog[0] and [1] for its
                // equipment page, where catalog[1][16] is the bundle. The catalog group follows
                // currencyType.
                shopItems = new Equipment[3];
                Equipment item = ItemManager.createGoods((short) 0, (short) 70, (byte) 0, false);
                item.slotCount = 3;
                shopItems[0] = item;
                Equipment item1 = ItemManager.createGoods((short) 0, (short) 71, (byte) 0, false);
                item1.slotCount = 3;
                shopItems[1] = item1;
                Equipment item2 = ItemManager.createGoods((short) 0, (short) 80, (byte) 0, false);
                item2.slotCount = 3;
                shopItems[2] = item2;
                catalog = new Equipment[2][];
                reloadShopItems();
                setupPaging(catalog[0].length, (byte) 12, true);
                
                break;
            case 6:
                tabIndex = 0;
                selectedIndex = 0;
                // The shop has three tabs. Tabs 0 and 1 come from the goods and treasure groups of
                // catalogTab, and updateShop fills tab 2 with the hero's items when that tab is
                // chosen.
                catalog = new Equipment[3][];
                catalog[0] = ItemManager.loadGoodsGroup(catalogTab);
                catalog[1] = ItemManager.loadTreasureGroup(catalogTab);
                setupPaging(catalog[tabIndex].length, (byte) 12, true);
                break;
            case 9:
                initTeamSlots();
                break;
            case 18:
                setupPaging(GameData.questTargets[catalogTab].length, (byte) 12, true);
                tabIndex = 0;
                curPage = 0;
                break;
            case 19:
                tabIndex = 0;
                curPage = 0;
                counts = null;
                costs = null;
                // Crafting reads quest reward row 2 into counts, ten entries per page, and
                // loadItemCache prepares the first recipe before anything is drawn.
                counts = GameData.questRewards[tabIndex + 2];
                setupPaging(counts.length, (byte) 10, true);
                loadItemCache();
                redrawNeeded = true;
                break;
            case 20:
                // Reinforcement needs equipment; with none, it shows a message and returns to the
                // previous state.
                equipList = ItemManager.listGoodsByType((byte) 1, player);
                if (equipList.length == 0) {
                    CGame.showMessage("没有装备");
                    CGame.setState(CGame.previousState);
                }
                break;
            case 21:
                selectedTab = 0;
                altLayout = false;
                break;
            case 23:
                tabIndex = 0;
                selectedIndex = 0;
                break;
            case 27:
                resetMallMenu();
                break;
            case 30:
                enterScreen();
                break;
            case 31:
                page = 0;
                state = 0;
                break;
            case 32:
                // layoutIndex is rewritten as 6, the row whose id is 32, so later dispatch finds
                // the exchange screen.
                catalog = new Equipment[2][];
                reloadShopItems();
                setupPaging(catalog[0].length, (byte) 12, true);
                layoutIndex = 6;
                tabIndex = 0;
                selectedIndex = 0;
                state = 0;
                break;
            case 36:
                openPanel();
                break;
        }
        // Cleared for every scene so no shortcut placement is left held.
        tempIndex = 0;
        loaded = false;
    }

    /**
     * setupPaging - initialize paging values for UI
     */
    public static final void setupPaging(int count, byte perPage, boolean reset) {
        // listPageCount is count divided by perPage, rounded up, so 25 entries at 12 per page give
        // 3 pages. On an exact multiple with pageIndex 2 or more, pageIndex steps back one; reset
        // then sets it to 0. A count of 0 gives 0 pages.
        listPageCount = (byte) (count / perPage);
        if (count % perPage != 0) {
            listPageCount++;
        } else if (pageIndex - 1 > 0 && count % perPage == 0) {
            pageIndex--;
        }
        if (reset)
            pageIndex = 0;
        scrollSteps = listPageCount; // the crafting draw's name for the page count
    }

    // --- Touch/pointer handler ---
    public static void handlePointer(int mx, int my) {
        // Taps on the save prompt's two options. The first tap on an option selects it, and a tap
        // on the option already selected posts 16384 and 4096 together.
        short[] region = {176, 94, 230, 125};
        short px = (short) mx;
        short py = (short) my;
        if (GraphicsUtil.pointInRect(px, py, region)) {
            if (dialogChoice == 0) {
                KeyInput.pressKeys(16384 | 4096);
            } else {
                dialogChoice = 0;
            }
        }
        region = new short[]{176, 127, 223, 155};
        if (GraphicsUtil.pointInRect(px, py, region)) {
            if (dialogChoice == 1) {
                KeyInput.pressKeys(16384 | 4096);
            } else {
                dialogChoice = 1;
            }
        }
    }

    /**
     * Draws the current screen. quantityIndex is reset first so each scrolling text finds its own
     * offset in rowOffsets, and hudOnTop decides whether the HUD is drawn under or over the menu
     * panels.
     */
    public static void paintScreen(Graphics g){
        quantityIndex = 0;

        if (!hudOnTop) {
            drawHud(g);
        }
        // layoutIndex selects a screen id from areaUnlockIds, and the screen id picks the panel to
        // draw.
        switch (areaUnlockIds[layoutIndex]) {
            case 0:
                if (showHelp) {
                    if (gridBg == null) {
                        gridBg = GraphicsUtil.loadImage("help");
                    }

                    if (pointer == null) {
                        pointer = GraphicsUtil.loadImage("touch");
                    }

                    g.drawImage(gridBg, 0, 0, 0);
                    // The pointer blinks by being hidden on every eighth value of animFrame.
                    if (++animFrame % 8 != 0) {
                        g.drawImage(pointer, 200, 140, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    redrawNeeded = false;
                } else if (!hidePanel) {
                    if (27 != menuLayout[0][tabIndex]) {
                        switch (menuLayout[0][tabIndex]) {
                            case 1:
                                UiLayout.drawLayout(g, (short) 1);
                                currentRect = UiLayout.getRect(1, 2);
                                // Status tab: the hero's animation stands in rect 2 of layout 1,
                                // stats 17 to 21 fill rows 38 to 42, and stat 22 and the level
                                // (stat 12) follow.
                                FrameData fd = player.getAnimation();
                                fd.drawAnimation(g, BattleTables.jobTable[0][3], frameState, (currentRect[2] >> 1) + currentRect[0], currentRect[1] + currentRect[3] - 10, true);
                                for (byte i = 0; i < 5; i++) {
                                    GraphicsUtil.drawNumber(g, String.valueOf(player.stats[i + 17]), UiLayout.getRect(1, i + 38), 6, (byte) 3);
                                }
                                UiLayout.drawSprite(g, 7, CGame.hero.battleMode == 0 ? 9 : 10, UiLayout.getRect(1, 31));
                                UiLayout.drawSprite(g, 7, CGame.hero.battleMode == 0 ? 11 : 12, UiLayout.getRect(1, 32));
                                GraphicsUtil.drawNumber(g, String.valueOf(player.stats[22]), UiLayout.getRect(1, 37), 17, (byte) 3);
                                GraphicsUtil.drawLevelDigits(g, UiLayout.getRect(1, 33), player.stats[12]);
                                text = null;
                                switch (state) {
                                    case 0:
                                        // counts holds pairs of stat id and layout row. The first
                                        // 12 entries form three groups of (max id, row, current
                                        // id, row), drawn as "current/max". A current id of 15
                                        // instead shows stats[23] as a percentage of stats[24], so
                                        // 40 of 160 prints "25%". Later pairs are single stat ids.
                                        for (byte i = 0; i < counts.length; i += 2) {
                                            if (i < 12) {
                                                if (counts[i + 2] == 15) {
                                                    text = (player.stats[23] * 100 / player.stats[24]) + "%";
                                                } else {
                                                    text = player.stats[counts[i + 2]] + "/" + player.stats[counts[i]];
                                                }
                                                i += 2;
                                                GraphicsUtil.drawNumber(g, text, UiLayout.getRect(1, counts[i + 1]), 6, (byte) 3);
                                            } else {
                                                text = String.valueOf(CGame.hero.stats[counts[i]]);
                                                GraphicsUtil.drawNumber(g, text, UiLayout.getRect(1, counts[i + 1]), 6, (byte) 3);
                                            }
                                        }
                                        break;
                                    case 1:
                                        // 玩家面板数值绘制色
                                        short[] travelAttrPairs = Hero.getDropTable((byte) (selectedIndex + 17));
                                        for (byte i = 0; i < counts.length; i += 2) {
                                            byte color = 3;
                                            for (byte j = 0; j < travelAttrPairs.length; j += 2) {
                                                if (counts[i] == travelAttrPairs[j]) {
                                                    color = 1;
                                                    break;
                                                }
                                            }
                                            if (i < 12) {
                                                if (counts[i + 2] == 15) {
                                                    text = (player.stats[23] * 100 / player.stats[24]) + "%";
                                                } else {
                                                    text = player.stats[counts[i + 2]] + "/" + player.stats[counts[i]];
                                                }
                                                GraphicsUtil.drawNumber(g, text, UiLayout.getRect(1, counts[i + 1]), 6, color);
                                                i += 2;
                                            } else {
                                                text = String.valueOf(player.stats[counts[i]]);
                                                GraphicsUtil.drawNumber(g, text, UiLayout.getRect(1, counts[i + 1]), 6, color);
                                            }
                                        }
                                        // The selection box for row selectedIndex + 24 is shown
                                        // only while stat 22 is above zero.
                                        if (player.stats[22] > 0) {
                                            UiLayout.drawLayoutItem(g, (short) 1, selectedIndex + 24);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                text = null;
                                currentRect = null;
                                redrawNeeded = true;
                                break;
                            case 2:
                                drawTravelPanel(g);
                                break;
                            case 13:
                                drawTravelTab(g);
                                break;
                            case 16:
                                drawSkillEditMode(g);
                                break;
                            case 27:
                                drawMallMenu(g);
                                redrawNeeded = true;
                                break;
                            default:
                                break;
                        }
                    }
                    // 绘制底部按钮
                    UiLayout.drawLayout(g, (short) 0);
                    // 绘制底部选中切页按钮
                    if (tabIndex != 2) {
                        // Highlights the current tab button, except for tab 2.
                        UiLayout.drawLayoutItem(g, (short) 0, tabIndex + 2);
                    }
                    // Each set flag marks the matching tab button. flags is sized to menuLayout[0],
                    // so it has one entry per tab.
                    for (byte i = (byte) (flags.length - 1); i >= 0; i--) {
                        if (flags[i]) {
                            UiLayout.drawFrameInRect(g, 7, 7, UiLayout.getRect(0, i + 2));
                        }
                    }
                    // The pressed highlight stays for fadeCounter frames, four by default, and
                    // then confirmed clears.
                    if (confirmed) {
                        UiLayout.drawLayoutItem(g, (short) 0, 7);
                        if (--fadeCounter <= 0) {
                            confirmed = false;
                            fadeCounter = 4;
                        }
                    }
                }
                if (hudOnTop) {
                    drawHud(g);
                }
                drawCursor(g);
                break;
            case 6:
                drawShop(g);
                // The shop hides the cursor while its trade dialog (state 2) is open.
                if (2 != state) {
                    drawCursor(g);
                }
                break;
            case 9:
                drawPurchase(g);
                break;
            case 18:
                drawForgeMenu(g);
                drawCursor(g);
                break;
            case 19:
                drawCatalog(g);
                drawCursor(g);
                break;
            case 20:
                drawReinforceMenu(g);
                drawCursor(g);
                break;
            case 21:
                drawRegionSelect(g);
                break;
            case 23:
                drawCompanions(g);
                drawCursor(g);
                break;
            case 27:
                drawMallMenu(g);
                drawCursor(g);
                break;
            case 30:
                drawMenu(g);
                break;
            case 31:
                drawTravelComposePanel(g);
                break;
            case 32:
                drawExchange(g);
                drawCursor(g);
                break;
            case 36:
                drawGacha(g);
                break;
            case 38:
                drawGemMall(g);
                // The gem mall hides the cursor while a success or shortfall panel is shown.
                if (!isLoading && !buyEnabled) {
                    drawCursor(g);
                }
                break;
            default:
                break;
        }
        FireflyEffect.drawFireflies(g);
    }

    /**
     * Draws one HUD bar regionWidth pixels wide from the image for type. Type 0 also shows lost HP
     * draining: while barWidth is above current HP, a white strip as wide as barWidth is drawn
     * under the bar and shrinks each frame. Type 3 draws the bottom part of the SP image, anchored
     * at the given bottom-right corner, so it fills upward.
     */
    private static void drawBarSegment(Graphics g, byte type, int dstX, short dstY, int regionWidth) {
        try {
            switch (type) {
                case 0:
                    if (barWidth > CGame.hero.stats[0]) {
                        // The drain speed is set once per hit, when barReset is set: a seventh of
                        // the gap, at least 5. A loss of 70 drains 10 per frame, and barWidth
                        // snaps to current HP once it is within 3.
                        if (barReset) {
                            barSpeed = (short) ((barWidth - CGame.hero.stats[0]) / 7);
                            if (barSpeed < 5) {
                                barSpeed = 5;
                            }
                            barReset = false;
                        }
                        g.setColor(0xffffff);
                        // The white strip shows the lost value still draining. Its width scales
                        // barWidth against attrs[1].
                        g.fillRect(dstX, dstY, frameImage.getWidth() * barWidth / CGame.hero.stats[1], frameImage.getHeight());
                        barWidth -= barSpeed;
                        if (barWidth <= CGame.hero.stats[0] + 3) {
                            barWidth = CGame.hero.stats[0];
                        }
                    }
                    g.drawRegion(frameImage, 0, 0, regionWidth, frameImage.getHeight(), 0, dstX, dstY, 0);
                    break;
                case 1:
                    g.drawRegion(buttonImage, 0, 0, regionWidth, buttonImage.getHeight(), 0, dstX, dstY, 0);
                    break;
                case 2:
                    g.drawRegion(panelImage, 0, 0, regionWidth, panelImage.getHeight(), 0, dstX, dstY - 8, 0);
                    break;
                case 3:
                    g.drawRegion(bottomImage, 0, bottomImage.getHeight() - regionWidth, bottomImage.getWidth(), regionWidth, 0, dstX, dstY - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // 绘制失败时忽略
        }
    }

    /**
     * Draws the decoration image at row 3 of layout 47, moved left by dx and down by dy. cardBg
     * must already be loaded.
     */
    private static void drawGemAt(Graphics g, int dx, int dy) {
        targetX = UiLayout.getX(47, 3);
        targetY = UiLayout.getY(47, 3);
        g.drawImage(cardBg, targetX - dx, targetY + dy, 0);
    }

    /**
     * Shortfall panel: the item name, the price needed and the gold owned on rows 2 and 3 of
     * layout 48, with line breaks spacing the three texts.
     */
    public static void drawStatusPanel(Graphics g, String name, int score) {
        if (cardBg == null) {
            cardBg = GraphicsUtil.loadImage("zuangshi");
        }
        drawLayoutText(g, " " + name, 48, 2, 0, 0xffffff);
        drawLayoutText(g, "[/N] " + GameStrings.purchaseRequirementPrefix + score, 48, 3, 0, 0xffffff);
        String text = "[/N][/N] " + GameStrings.ownedItemsPrefix + CGame.gold;
        drawLayoutText(g, text, 48, 3, 0, 0xffffff);
        // 装饰宝石
        drawGemAt(g, 2, 6);
        drawGemAt(g, 18, 22);
    }

    /**
     * The layout row's text mode decides how text that does not fit is shown: 0 scrolls sideways,
     * 1 scrolls upward, and other modes draw plainly. Both scrolling modes use one rowOffsets
     * slot.
     */
    public static final void drawLayoutText(Graphics g, String text, int areaIndex, int rowIndex, int anchor, int color) {
        short[] rect = UiLayout.getRect(areaIndex, rowIndex);
        switch (UiLayout.getTextMode(areaIndex, rowIndex)) {
            case 0: // 水平滚动
                drawClippedText(g, text, rect, anchor, color);
                break;
            case 1: // 垂直滚动
                drawScrollingLine(g, text, rect, color);
                break;
            default:
                GraphicsUtil.drawText(g, text, rect, anchor, color, false);
                break;
        }
    }

    /**
     * Popup text on rows of layout 47. The row's rect is moved left by xOffset and up by yOffset
     * so the text follows a popup placed elsewhere with drawLayoutAt.
     */
    private static void drawTextOffset(Graphics g, String text, int areaIndex, int rowIndex, short xOffset, short yOffset, int anchor, int color) {
        short[] rect = UiLayout.getRect(47, rowIndex);
        rect[0] -= xOffset;
        rect[1] -= yOffset;
        switch (UiLayout.getTextMode(47, rowIndex)) {
            case 0: // 水平滚动
                drawClippedText(g, text, rect, 20, color);
                break;
            case 1: // 垂直滚动
                drawScrollingLine(g, text, rect, color);
                break;
            default:
                GraphicsUtil.drawText(g, text, rect, 20, color, false);
                break;
        }
    }

    /**
     * Success panel on layout 49, with the title on row 2 and the message on row 3.
     */
    private static void drawTitledText(Graphics g, String name, String desc) {
        UiLayout.drawLayout(g, (short) 49);
        // 绘制顶部文本
        drawLayoutText(g, name, 49, 2, 0, 0xffffff);
        // 绘制底部介绍文本
        drawLayoutText(g, desc, 49, 3, 0, 0xffffff);
    }

    /**
     * Three popup rows: name, price and description, each in its own palette colour.
     */
    private static void drawItemTexts(Graphics g, String first, String second, String third, short xOffset, short yOffset) {
        drawTextOffset(g, first, 47, 2, xOffset, yOffset, 20, GraphicsUtil.colorPalette[10]);
        drawTextOffset(g, second, 47, 3, xOffset, yOffset, 20, GraphicsUtil.colorPalette[8]);
        drawTextOffset(g, third, 47, 4, xOffset, yOffset, 20, GraphicsUtil.colorPalette[1]);
    }

    /**
     * Speech bubble over a point. The width is the text width plus 8, less the width of the colour
     * tags when "[C=2]" appears. There is one 12 px line per 110 px plus a 10 px margin, and the
     * width is then capped at 110. A 250 px text gives 3 lines and a box 110 wide and 46 high,
     * centred on cx with its bottom 7 px above cy.
     */
    private static void drawBubble(Graphics g, String text, short cx, short cy, int fColor, int bColor, int alpha) {
        short width = (short) (FontMetrics.stringWidth(text) + 8);
        if (text.indexOf("[C=2]") != -1) {
            width -= FontMetrics.stringWidth("[C=2][/C]");
        }
        short lines = (short) (width / 110 + 1);
        int height = (short) ((lines * 12) + 10);
        if (width > 110) {
            width = 110;
        }
        // 计算面板绘制最终坐标位置
        short left = (short) (cx - width / 2);
        short top = (short) (cy - height - 7);
        short[] rect = { left, top, width, (short) height };
        GraphicsUtil.animStep = 4;
        GraphicsUtil.animateFrame(g, rect, 0x99000000);
        g.drawImage(GraphicsUtil.noteImage, cx, cy + 5, Graphics.HCENTER | Graphics.BOTTOM);
        short[] textRect = new short[4];
        textRect[0] = (short) (left + 8);
        textRect[1] = (short) (top + 6);
        textRect[2] = width;
        height += 3;
        textRect[3] = (short) height;
        GraphicsUtil.drawFormattedText(g, text, (short) 0, textRect, fColor, 20, false);
    }

    private static void drawScrollingLine(Graphics g, String text, short[] rect, int color) {
        // The box is moved down by textTopOffset so the text clears icons above it;
        // drawEquipDetail sets that offset.
        rect[1] += GraphicsUtil.textTopOffset;
        rect[3] -= GraphicsUtil.textTopOffset;
        // Each text slot keeps its own scroll offset in rowOffsets. The slot is picked by
        // quantityIndex, which paintScreen resets every frame. The order of text calls must
        // therefore stay the same from frame to frame, or offsets land on the wrong text.
        int textHeight = GraphicsUtil.drawFormattedText(g, text, rowOffsets[quantityIndex], rect, color, 20, false);
        // 控制文本滚动是否静止
        if (hoverTimer < 20) {//非移动帧
            hoverTimer++;
        } else {
            // Text taller than the box scrolls up one pixel per frame and restarts at the box's
            // bottom edge once it has moved its full height. Shorter text stays at offset 0.
            // Scrolling starts only after hoverTimer has counted 20 frames.
            if (rect[3] < textHeight) {//移动帧
                if (rowOffsets[quantityIndex] > -textHeight) {
                    rowOffsets[quantityIndex]--;
                } else {
                    rowOffsets[quantityIndex] = rect[3];
                }
            } else {//停止帧
                rowOffsets[quantityIndex] = 0;
            }
        }
        quantityIndex++;
    }

    /**
     * Marquee for one line, clipped to rect. Text wider than the box is drawn at its offset plus
     * half the box width and moves left one pixel per frame, restarting at the box width once it
     * has fully left. Text that fits is drawn at offset 0. The slot index advances in both cases.
     */
    private static void drawClippedText(Graphics g, String text, short[] rect, int anchor, int color) {
        GraphicsUtil.setClipRect(g, rect[0], rect[1], rect[2], rect[3]);
        short textWidth = FontMetrics.stringWidth(text);
        // 跑马灯
        if (rect[2] < textWidth) {
            GraphicsUtil.drawAlignedText(g, text, (short) (rowOffsets[quantityIndex] + (rect[2] >> 1)), rect, anchor, color);
            if (rowOffsets[quantityIndex] > -textWidth) {
                rowOffsets[quantityIndex]--;
            } else {
                rowOffsets[quantityIndex] = rect[2];
            }
            quantityIndex++;
        } else {
            rowOffsets[quantityIndex] = 0;
            GraphicsUtil.drawAlignedText(g, text, rowOffsets[quantityIndex], rect, anchor, color);
            quantityIndex++;
        }
    }

    /**
     * Item detail popup on layout 30: the icon, the coloured name, gem slots beside the icon, and
     * one text built in sb from the description, the bonus lines and the gems. hasFocus adds a
     * green box and a bubble on gem gemCursor.
     */
    private static void drawEquipDetail(Graphics g, Equipment item) {
        int fontColor = itemColor(item);
        redrawNeeded = false;

        UiLayout.drawLayout(g, (short) 30);

        StringBuffer sb = new StringBuffer();
        sb.append(item.getDescription());

        //绘制附加属性
        if (item.readField(0xf0000000) == 0) {
            for (byte j = 0; item.extraValues != null && j < item.extraValues.length; j++) {
                if (item.extraValues[j] > 0) {
                    sb.append("[/N]" + GameData.labels[j] + " + " + item.extraValues[j]);
                } else if (item.extraValues[j] < 0) {
                    sb.append("[/N]" + GameData.labels[j] + " " + item.extraValues[j]);
                }
            }
        }

        //绘制道具名称
        String name = item.getName();
        targetX = UiLayout.getX(30, 2);
        targetY = UiLayout.getY(30, 2);
        UiLayout.drawFrameAt(g, 7, 13, targetX, targetY);
        CGame.drawPublicIcon(g, item.getIcon(), targetX, targetY);
        GraphicsUtil.textTopOffset = 0;
        drawLayoutText(g, name, 30, 3, 17, fontColor);

        // One empty frame per slot, 40 px apart, down the left of the icon. textTopOffset pushes
        // the text below them.
        if (item.slotCount > 0) {
            for (int i = 0; i < item.slotCount; i++) {
                UiLayout.drawFrameAt(g, 7, 13, (short) (targetX - 30), (short) (targetY + (i * 40)));
            }
            GraphicsUtil.textTopOffset = 30;
        }
        //绘制附加状态
        if (item.gems != null && item.gems.length != 0) {
            sb.append("[C=2][/N]\u9644\u52a0\u72b6\u6001");
            for (int j = 0; j < item.gems.length; j++) {
                if (item.gems[j] != null && item.gems[j].state[2] != 0) {
                    String skillLv = item.gems[j].getName();
                    // The first "L" in the template is replaced with the link text. That text is
                    // indexed by state[1] and by state[2] - 1, so a level of 0 is skipped above and
                    // levels count from 1.
                    String line = skillLv.substring(0, skillLv.indexOf("L")) + GameData.skillLinks[item.gems[j].state[1]][item.gems[j].state[2] - 1] + skillLv.substring(skillLv.indexOf("L") + 1, skillLv.length());
                    CGame.drawPublicIcon(g, item.gems[j].getIcon(), (short) (targetX - 30), (short) (targetY + (j * 40)));
                    sb.append("[/N]" + line);
                    GraphicsUtil.textTopOffset = 20;
                }
            }
            sb.append("[/N][/C]");
        }

        // hasFocus is set only in update while selectedItem.gems is non-null, and adjustValue
        // keeps gemCursor inside gems.length.
        if (hasFocus) {
            g.setColor(0x00ff00);
            g.drawRect(targetX + (gemCursor * 40) - 9, targetY + 11, 17, 17);
            drawBubble(g, item.gems[gemCursor].getDescription(false), (short) (targetX + gemCursor * 40), (short) (targetY + 10), 0x14a0e2, 0x99000000, 20);
        }
        // textTopOffset is reset to 0 so texts drawn later are not shifted.
        drawLayoutText(g, sb.toString(), 30, 4, 17, 0xffffff);
        GraphicsUtil.textTopOffset = 0;
    }

    /**
     * Grid of ten icons from equipList on layout 29. The parameter is a selected index, not a
     * page: the page is index / 10 and the highlight is on cell index % 10. Index 23 highlights
     * cell 3 on page 2.
     */
    private static void drawPageGrid(Graphics g, short pageIndex) {
        drawBackground(g);
        UiLayout.drawLayout(g, (short) 29);
        UiLayout.drawLayoutItem(g, (short) 29, pageIndex % 10 + 3);
        // When the pressed highlight ends, this posts 8192 so the screen's own back handling runs
        // next frame, and tabIndex is reset.
        if (confirmed) {
            UiLayout.drawLayoutItem(g, (short) 29, 18);
            if (--fadeCounter <= 0) {
                confirmed = false;
                fadeCounter = 4;
                KeyInput.pressKeys(8192);
                tabIndex = 0;
            }
        }
        markerPage = curPage = (byte) (pageIndex / 10);
        drawSlideMarks(g, UiLayout.getRect(29, 17));
        for (int i = curPage * 10; i < (curPage + 1) * 10 && i < equipList.length && tabIndex <= (curPage + 1) * 10; i++) {
            targetX = UiLayout.getX(29, i + 3 - curPage * 10);
            targetY = UiLayout.getY(29, i + 3 - curPage * 10);
            CGame.drawPublicIcon(g, equipList[i].getIcon(), targetX, targetY);
        }
    }

    /**
     * Shows a pressed highlight while b is set, counting fadeCounter down and clearing confirmed
     * after four frames.
     */
    private static void drawIfActive(Graphics g, boolean b, short area, int id) {
        if (b) {
            fadeCounter--;
            UiLayout.drawLayoutItem(g, area, id);
            if (fadeCounter <= 0) {
                confirmed = false;
                fadeCounter = 4;
            }
        }
    }

    /**
     * Slider marker for lists of two or more pages. The rect height is split evenly, so 120 px
     * over 3 pages puts page 1 at 40 px down.
     */
    private static final void drawSlideMarks(Graphics g, short[] rect) {
        if (listPageCount >= 2) {
            if (greenArrow == null) {
                greenArrow = GraphicsUtil.loadImage("huadong");
            }
            byte step = (byte) (rect[3] / listPageCount);
            g.drawImage(greenArrow, rect[0], step * markerPage + rect[1], 0);
        }
    }

    private static final void drawSlideMarksStep(Graphics g, short[] rect, short rows, int offset) {
        if (listPageCount >= 2) {
            if (greenArrow == null) {
                greenArrow = GraphicsUtil.loadImage("huadong");
            }
            byte step = (byte) (rect[3] / rows);
            // The marker row here follows lastTab plus offset, spread over rows, instead of
            // following pages.
            g.drawImage(greenArrow, rect[0], step * (lastTab + offset) + rect[1], 0);
        }
    }

    /**
     * Equips item into slot index and records what it added. Any item already in the slot is taken
     * off through equipItem. Stats are copied before hero.equip and subtracted afterwards, so
     * extraValues holds each stat's gain for equipItem to remove later; the current HP and MP
     * gains (entries 0 and 2) are zeroed. A hero at full HP or MP stays full: max HP rising from
     * 100 to 120 gives 120 of 120.
     */
    public static final void useItem(Equipment item, byte index) {
        CGame.swappingEquipment = true;
        boolean initHp = (CGame.hero.stats[0] == CGame.hero.stats[1]);
        boolean initMp = (CGame.hero.stats[2] == CGame.hero.stats[3]);
        if (CGame.hero.getEquipped(CGame.hero.equipSlots[index]) != null) {
            CGame.hero.unequip(item);
            equipItem(index);
        }

        // 记录装备前后的属性差值
        item.extraValues = new short[12];
        for (int v = item.extraValues.length - 1; v >= 0; v--) {
            item.extraValues[v] = CGame.hero.stats[v];
        }
        CGame.hero.equip(item, index);

        for (int h = item.extraValues.length - 1; h >= 0; h--) {
            item.extraValues[h] = (short) (CGame.hero.stats[h] - item.extraValues[h]);
        }
        item.extraValues[0] = 0;
        item.extraValues[2] = 0;
        CGame.hero.applyChange(item);

        if (initHp) {
            CGame.hero.stats[0] = CGame.hero.stats[1];
        }
        if (initMp) {
            CGame.hero.stats[2] = CGame.hero.stats[3];
        }
        CGame.swappingEquipment = false;
    }

    /**
     * Prepares one tab panel by its panel id. The cursor is cleared first, then the data that
     * panel reads is loaded.
     */
    public static void setStage(short stageIndex) {
        selectedIndex = 0;
        cursor = 0;
        switch (stageIndex) {
            case 1:
                counts = null;
                // Stat id and layout row pairs for the status tab, read by paintScreen as
                // described there. clearCounters restarts the hero animation.
                counts = new short[]{1, 34, 0, 34, 3, 36, 2, 36, 11, 35, 15, 35, 22, 43, 4, 44, 5, 48, 6, 45, 7, 49, 8, 46,
                        9, 50, 10, 47, 14, 51};
                clearCounters();
                break;
            case 2:
                // Equipment tab: items becomes the hero's goods of category equipTypes[0], since
                // selectedIndex was just cleared, paged 16 at a time. counts gets 12 zero entries
                // so the stat column shows no change.
                setupPaging((byte) (items = ItemManager.listGoodsByType(equipTypes[selectedIndex], player)).length, (byte) 16, true);
                counts = new short[12];
                itemCount = 0;
                actionPending = false;
                subIndex = 0;
                break;
            case 5:
                resetTab();
                break;
            case 9:
                initTeamSlots();
                break;
            case 13:
                // Titles tab: the list starts on the hero's current title.
                titleCount = (byte) player.titles.length;
                titleIndex = player.currentTitle;
                titleOffset = 0;
                break;
            case 27:
                resetMallMenu();
                break;
            case 36:
                openPanel();
                break;
            default:
                break;
        }
    }

    /**
     * Touch dispatch for a press event; routes by the current state.
     */
    public static void onTouchPressed(short x, short y) {
        // Taps during the gacha. In state 0, the bottom corners of dialogRect post 20480 and 8192,
        // and the pool rows are 17 px apart starting 27 px below the dialog top, the same
        // positions drawGacha uses for the labels. A first tap picks a pool and a second tap on it
        // confirms.
        switch (state) {
            case 0:
                if (GraphicsUtil.pointInRect(x, y, new short[]{
                    (short) (dialogRect[0] - 10),
                    (short) (dialogRect[1] + dialogRect[3] - 10),
                    (short) (dialogRect[0] + 20),
                    (short) (dialogRect[1] + dialogRect[3])
                })) {
                    KeyInput.pressKeys(20480);
                } else if (GraphicsUtil.pointInRect(x, y, new short[]{
                    (short) (dialogRect[0] + dialogRect[2] - 10),
                    (short) (dialogRect[1] + dialogRect[3] - 10),
                    (short) (dialogRect[0] + dialogRect[2]),
                    (short) (dialogRect[1] + dialogRect[3])
                })) {
                    KeyInput.pressKeys(8192);
                } else {
                    byte i=0;
                    while (i < menuLabels.length) {
                        if (GraphicsUtil.pointInRect(x, y, new short[]{0, (short) (dialogRect[1] + 10 + (i + 1) * 17), 400, (short) (dialogRect[1] + 10 + (i + 2) * 17)})) {
                            if (tabIndex == i) {
                                KeyInput.pressKeys(20480);
                            } else {
                                tabIndex = i;
                            }
                        }
                        i=(byte) (i + 1);
                    }
                }
                return;
            case 3:
                // The recharge prompt of state 3 reacts to the buttons of both layout 27 and
                // layout 48.
                if (TouchController.inRect(x, y, UiLayout.getRect(27, 3))) {
                    KeyInput.pressKeys(20480);
                } else if (TouchController.inRect(x, y, UiLayout.getRect(27, 4))) {
                    KeyInput.pressKeys(8192);
                }
                UiLayout.getRect(48, 5);
                if (TouchController.inRect(x, y, UiLayout.getRect(48, 4))) {
                    KeyInput.pressKeys(8192);
                }
                if (TouchController.inRect(x, y, UiLayout.getRect(48, 5))) {
                    KeyInput.pressKeys(20480);
                }
                return;
            default:
                if (TouchController.inRect(x, y, UiLayout.getRect(9, 8))) {
                    KeyInput.pressKeys(20480);
                } else if (TouchController.inRect(x, y, UiLayout.getRect(9, 4))) {
                    KeyInput.pressKeys(8192);
                }
                return;
        }
    }

    /**
     * Items whose readField(267386880) value is 70, 71, 80 or 110 to 114. itemColor gives them
     * their own colours, and they may be worn only once across the five slots.
     */
    private static boolean isSpecialItem(Equipment item) {
        return item.readField(267386880) == 70
            || item.readField(267386880) == 71
            || item.readField(267386880) == 80
            || (item.readField(267386880) >= 110 && item.readField(267386880) <= 114);
    }

    /**
     * Sell price: an eighth of the shop price, then 10% more per slot, 5% per level and 5% per
     * gem, with integer division at each step. A price of 800 gives 100, then 120 with 2 slots,
     * 138 at level 3 and 151 with 2 gems.
     */
    private static int calcPrice(Equipment item) {
        int basePrice = item.getPrice();
        int qty = basePrice >> 3;
        basePrice = qty + item.slotCount * qty * 10 / 100;
        basePrice += item.getLevel() * basePrice * 5 / 100;
        if (item.gems != null) {
            basePrice += item.gems.length * basePrice * 5 / 100;
        }
        return basePrice;
    }

    /**
     * Resets the shared cursors and pages, except on the gacha (36), reinforcement (20) and
     * exchange (32) screens, which keep theirs.
     */
    public static final void updateMenu() {
        if (areaUnlockIds[layoutIndex] == 36
            || areaUnlockIds[layoutIndex] == 20
            || areaUnlockIds[layoutIndex] == 32) {
        } else {
            resetState();
        }
    }

   
    /**
     * Loads both lists of a category: items owned by the player and bagItems listed with a null
     * owner. Pages of 16 are set for whichever list the state shows (5 for items, 2 for bagItems);
     * other states leave paging alone.
     */
    public static void loadItemList(byte type) {
        listIndex = 0;
        tempIndex = 0;
        items = ItemManager.listGoodsByType(equipTypes[type], player);
        bagItems = ItemManager.listGoodsByType(equipTypes[type], null);
        if (state == 5) {
            setupPaging((byte) items.length, (byte) 16, true);
        } else if (state == 2) {
            setupPaging((byte) bagItems.length, (byte) 16, true);
        }
    }

    /**
     * Touch dispatch for a release event; routes by the current state.
     */
    public static void onTouchReleased(int x, int y) {
        // Taps on the reinforcement grid and related screens. In state 0, rects 15, 18 and 17 of
        // layout 29 post 4096, set the pressed highlight and set confirmingPick; cells are matched
        // by their position on the page.
        switch (state) {
            case 0:
                if (dirty) {
                    if (TouchController.inRect(x, y, UiLayout.getRect(9, 8))) {
                        KeyInput.pressKeys(4096);
                    } else if (TouchController.inRect(x, y, UiLayout.getRect(9, 4))) {
                        KeyInput.pressKeys(8192);
                    }
                } else if (TouchController.inRect(x, y, UiLayout.getRect(29, 15))) {
                    KeyInput.pressKeys(4096);
                } else if (TouchController.inRect(x, y, UiLayout.getRect(29, 18))) {
                    confirmed = true;
                } else if (TouchController.inRect(x, y, UiLayout.getRect(29, 17))) {
                    confirmingPick = true;
                } else {
                    byte i=0;
                    while (i < 10) {
                        if (!TouchController.inRect(x, y, UiLayout.getRect(29, i % 10 + 3))) {
                            i=(byte) (i + 1);
                        } else {
                            // cursorX holds an absolute index. A tap compares it first with the
                            // cell number and then with the page-adjusted index, so tapping the
                            // selected cell posts 16384 on page 0 and on later pages. A different
                            // cell only moves cursorX there.
                            if (cursorX != i) {
                                if (cursorX == pageIndex * 10 + i && cursorX < equipList.length) {
                                    KeyInput.pressKeys(16384);
                                }
                                cursorX = (short) (i + pageIndex * 10);
                                return;
                            } else {
                                KeyInput.pressKeys(16384);
                                return;
                            }
                        }
                    }
                }
                return;
            case 1:
                if (TouchController.inRect(x, y, UiLayout.getRect(27, 9))) {
                    KeyInput.pressKeys(4096);
                }
                if (TouchController.inRect(x, y, UiLayout.getRect(27, 8))) {
                    KeyInput.pressKeys(8192);
                } else if (TouchController.inRect(x, y, new short[]{111, 157, 50, 20})) {
                    confirmed = true;
                }
                byte i=0;
                while (i < 2) {
                    // Two option boxes, 20 px tall, starting at y 100. The first tap selects one
                    // and a second tap posts 4096.
                    if (TouchController.inRect(x, y, new short[]{175, (short) (i * 20 + 100), 52, 20})) {
                        if (selectedIndex != i) {
                            selectedIndex = i;
                        } else {
                            KeyInput.pressKeys(4096);
                        }
                    }
                    i=(byte) (i + 1);
                }
                return;
            case 2:
            case 3:
                if (TouchController.inRect(x, y, UiLayout.getRect(27, 9))) {
                    KeyInput.pressKeys(4096);
                } else if (TouchController.inRect(x, y, UiLayout.getRect(27, 8))) {
                    KeyInput.pressKeys(8192);
                }
                return;
            default:
                return;
        }
    }

   
    /**
     * Save prompt: animateFrame grows the box and returns true once it is ready, and only then are
     * the question and the two options drawn. The option matching dialogChoice is red.
     */
    public static void drawSaveDialog(final Graphics graphics) {
        int white=0xFFFFFF;
        if (GraphicsUtil.animateFrame(graphics, dialogRect, -1793778102)) {
            LabelRenderer.drawText(graphics, "是否存档？", 200, dialogRect[1] + 3, 17, white);
            LabelRenderer.drawText(graphics, "是", 200, dialogRect[1] + 12 + 5, 17, (dialogChoice == 0) ? 0xFF0000 : white);
            LabelRenderer.drawText(graphics, "否", 200, dialogRect[1] + 24 + 10, 17, (dialogChoice == 1) ? 0xFF0000: white);
        }
    }

   
    /**
     * Minimal setup for screens that do not go through enterScene: records the hero and returns
     * state to 0.
     */
    public static final void initState() {
        loaded = false;
        player = CGame.hero;
        tempIndex = 0;
        state = 0;
    }

   
    /**
     * Taps on the title and hero select screens. Rect 46,6 closes the screen at any time. An open
     * activation dialog takes taps first. Before screenReady, the lower-right corner switches to
     * game state 1 and any other tap closes the screen.
     */
    public static void onTouchClicked(int x, int y) {
        if (TouchController.inRect(x, y, UiLayout.getRect(46, 6))) {
            CGame.closeScreen();
        }
        if (dialogOpen) {
            if (x > 142 && y > 152 && x < 259 && y < 190) {
                dialogOpen = false;
            }
        } else if (!CGame.screenReady) {
            if (x > 344 && y > 187) {
                CGame.changeState((byte) 1);
            } else {
                CGame.closeScreen();
            }
        } else {
            if (isConfirmed) {
                // The three save slots store currentSlot as 1 to 3. Tapping the slot that is
                // already chosen confirms it.
                byte i=0;
                while (i < 3) {
                    if (!TouchController.inRect(x, y, UiLayout.getRect(26, i + 2))) {
                        i = (byte) (i + 1);
                    } else {
                        if (game.SaveManager.currentSlot == i + 1) {
                            KeyInput.pressKeys(20480);
                        } else {
                            game.SaveManager.currentSlot = (byte) (i + 1);
                        }
                        return;
                    }
                }
            }
            if (confirmPending) {
                if (TouchController.inRect(x, y, UiLayout.getRect(49, 4))) {
                    confirmPending = false;
                }
            } else if (TouchController.inRect(x, y, new short[]{28, 54, 100, 140})) {
                // Three avatar boxes of 100 by 140 px. A tap on an unselected hero selects it,
                // keeping fadeStep equal so the key handler agrees, and rescales the avatars. A
                // tap on the selected hero posts 20480.
                if (tabIndex == 0) {
                    KeyInput.pressKeys(20480);
                } else {
                    fadeStep = 0;
                    tabIndex = 0;
                    loadAvatars();
                }
            } else if (TouchController.inRect(x, y, new short[]{151, 50, 100, 140})) {
                if (1 == tabIndex) {
                    KeyInput.pressKeys(20480);
                } else {
                    fadeStep = 1;
                    tabIndex = 1;
                    loadAvatars();
                }
            } else if (TouchController.inRect(x, y, new short[]{276, 53, 100, 140})) {
                if (2 == tabIndex) {
                    KeyInput.pressKeys(20480);
                } else {
                    fadeStep = 2;
                    tabIndex = 2;
                    loadAvatars();
                }
            }
        }
    }

   
    /**
     * The background is loaded on first use and kept.
     */
    public static final void drawBackground(final Graphics graphics) {
        if (backgroundImage == null) {
            backgroundImage = GraphicsUtil.loadImage("beijing");
        }
        graphics.drawImage(backgroundImage, 0, 0, 0);
    }

 // Moves the highlight to the current entry, then handles key input for the active screen.
 public static void update()
 {
	 // Scratch for the settings task list's up move in panel 16 state 4, which falls back to 0
	 // when no move is possible.
	 byte nextClickState = 0;

	// While redrawNeeded is set, basePos is recomputed each frame from the layout element the
	// current step highlights, so drawCursor can ease toward it. Each case keys on the panel id in
	// menuLayout[layoutIndex][tabIndex] and the index that step moves.
	if (redrawNeeded)
	{
	switch (state)
	{
		case 0:
	updateIconPosition();
	break;

	case 1:
	// State 1 places the cursor over the list entry at selectedIndex, on the element row where
	// that panel's list starts.
	if (layoutIndex < menuLayout.length)
	switch (menuLayout[layoutIndex][tabIndex])
	{
		case 1:
	basePos[0] = UiLayout.getX(1, selectedIndex + 24);
	basePos[1] = UiLayout.getY(1, selectedIndex + 24);
		break;
		case 2:
	basePos[0] = UiLayout.getX(2, selectedIndex + 19);
	basePos[1] = UiLayout.getY(2, selectedIndex + 19);
		break;
		case 5:
	basePos[0] = UiLayout.getX(5, selectedIndex + 12);
	basePos[1] = UiLayout.getY(5, selectedIndex + 12);
		break;
		case 6:
	basePos[0] = UiLayout.getX(6, selectedIndex + 14);
	basePos[1] = UiLayout.getY(6, selectedIndex + 14);
		break;
		case 13:
	basePos[0] = UiLayout.getX(13, selectedIndex + 24);
	basePos[1] = UiLayout.getY(13, selectedIndex + 24);
		break;
		case 16:
	basePos[0] = UiLayout.getX(37, selectedIndex + 1);
	basePos[1] = UiLayout.getY(37, selectedIndex + 1);
		break;
		case 19:
	basePos[0] = UiLayout.getX(19, selectedIndex + 9);
	basePos[1] = UiLayout.getY(19, selectedIndex + 9);
		break;
		case 23:
	basePos[0] = UiLayout.getX(23, selectedIndex + 19);
	basePos[1] = UiLayout.getY(23, selectedIndex + 19);
		break;
		case 32:
	basePos[0] = UiLayout.getX(32, selectedIndex + 14);
	basePos[1] = UiLayout.getY(32, selectedIndex + 14);
		break;
		case 39:
	basePos[0] = UiLayout.getX(39, selectedIndex + 2);
	basePos[1] = UiLayout.getY(39, selectedIndex + 2);
		break;
		case 40:
	basePos[0] = UiLayout.getX(40, selectedIndex + 2);
	basePos[1] = UiLayout.getY(40, selectedIndex + 2);
		break;
		case 41:
	basePos[0] = UiLayout.getX(41, selectedIndex + 2);
	basePos[1] = UiLayout.getY(41, selectedIndex + 2);
		break;
		case 42:
	basePos[0] = UiLayout.getX(42, selectedIndex + 2);
	basePos[1] = UiLayout.getY(42, selectedIndex + 2);
		break;
		case 43:
	basePos[0] = UiLayout.getX(43,2);
	basePos[1] = UiLayout.getY(43,2);
		break;
	}
	break;

	case 2:
	if (layoutIndex < menuLayout.length)
	{
	// tabIndex is clamped into the row first, because rows other than 0 have fewer entries; row 1
	// has only one.
	if (tabIndex >= menuLayout[layoutIndex].length)
		{
	tabIndex = (byte) (menuLayout[layoutIndex].length - 1);
		}
	switch (menuLayout[layoutIndex][tabIndex])
	{
		case 2:
		{
	basePos[0] = UiLayout.getX(2, cursor + 23);
	basePos[1] = UiLayout.getY(2, cursor + 23);
	break;
		}
		case 5:
	basePos[0] = UiLayout.getX(5, cursor + 22);
	basePos[1] = UiLayout.getY(5, cursor + 22);
		break;
		case 13:
	// The skill menu's rows on layout 14 are placed relative to the selected skill's cell, so both
	// positions are added.
	basePos[0] = (short) (UiLayout.getX(14, cursor + 2) + UiLayout.getX(13, selectedIndex + 24));
	basePos[1] = (short) (UiLayout.getY(14, cursor + 2) + UiLayout.getY(13, selectedIndex + 24));
		break;
		case 16:
		// Panel 16's cursor depends on the open settings page: canBuy uses its own rows, hasShield
		// the task rows of layout 5, and hasArmor the achievement rows of layout 3.
		if (canBuy)
	{
	basePos[0] = UiLayout.getX(16, cursor + 13);
	basePos[1] = UiLayout.getY(16, cursor + 13);
		break;
	}
		if (hasShield)
	{
	basePos[0] = UiLayout.getX(5, cursor + 22);
	basePos[1] = UiLayout.getY(5, cursor + 22);
		break;
	}
		if (hasArmor)
	{
	basePos[0] = UiLayout.getX(3, cursor + 13);
	basePos[1] = UiLayout.getY(3, cursor + 13);
		break;
	}
		break;
		case 44:
	basePos[0] = UiLayout.getX(44, cursor + 3);
	basePos[1] = UiLayout.getY(44, cursor + 3);
		break;
	}
	}
	break;

	case 3:
	// State 3 keys on menuLayout[layoutIndex][selectedIndex] instead of tabIndex.
	switch (menuLayout[layoutIndex][selectedIndex])
	{
		case 2:
	{
		if (choosingSlot)
	{
	// While a shortcut slot is being chosen, the cursor moves to HUD slot offset + 24 on layout
	// 17.
	basePos[0] = UiLayout.getX(17, offset + 24);
	basePos[1] = UiLayout.getY(17, offset + 24);
		break;
	}
		int iconId;
		if (selectedIndex == 0)
	{
	iconId = 10;
		}
		else
	{
	iconId = 12;
		}
	basePos[0] = (short) (UiLayout.getX(iconId, subIndex + 2) + UiLayout.getX(2, cursor + 23));
	basePos[1] = (short) (UiLayout.getY(iconId, subIndex + 2) + UiLayout.getY(2, cursor + 23));
		break;
	}
		case 13:
	basePos[0] = (short) (UiLayout.getX(25, subIndex + 2) + UiLayout.getX(13, selectedIndex + 24));
	basePos[1] = (short) (UiLayout.getY(25, subIndex + 2) + UiLayout.getY(13, selectedIndex + 24));
		break;
		case 16:
	basePos[0] = UiLayout.getX(5, subIndex + 12);
	basePos[1] = UiLayout.getY(5, subIndex + 12);
		break;
	}
	break;

	case 4:
	switch (menuLayout[layoutIndex][tabIndex])
	{
		case 2:
	basePos[0] = UiLayout.getX(2, offset + 15);
	basePos[1] = UiLayout.getY(2, offset + 15);
		break;
		case 13:
	basePos[0] = UiLayout.getX(17, offset + 24);
	basePos[1] = UiLayout.getY(17, offset + 24);
		break;
		case 16:
	basePos[0] = UiLayout.getX(5, offset + 22);
	basePos[1] = UiLayout.getY(5, offset + 22);
		break;
	}
	break;

	case 5:
	// In crafting (id 19), state 5 places the cursor on the picked equipment cell of layout 29,
	// relative to the current page of ten.
	if (areaUnlockIds[layoutIndex] == 19)
	{
	basePos[0] = UiLayout.getX(29, (detailIndex + 3) - (curPage * 10));
	basePos[1] = UiLayout.getY(29, (detailIndex + 3) - (curPage * 10));
	break;
	}
	switch (menuLayout[layoutIndex][tabIndex])
	{
		case 2:
	basePos[0] = UiLayout.getX(2, detailIndex + 14);
	basePos[1] = UiLayout.getY(2, detailIndex + 14);
		break;
		case 16:
		// In the warehouse, TouchController.toggled chooses which of the two grids holds the
		// cursor.
		if (TouchController.toggled)
	{
	basePos[0] = UiLayout.getX(31, detailIndex + 6);
	basePos[1] = UiLayout.getY(31, detailIndex + 6);
		break;
	}
	basePos[0] = UiLayout.getX(31, detailIndex + 29);
	basePos[1] = UiLayout.getY(31, detailIndex + 29);
		break;
	}
	break;

	case 6:
	switch (menuLayout[layoutIndex][tabIndex])
	{
		case 2:
	basePos[0] = (short) (UiLayout.getX(11, detailIndex2 + 2) + UiLayout.getX(2, detailIndex + 14));
	basePos[1] = (short) (UiLayout.getY(11, detailIndex2 + 2) + UiLayout.getY(2, detailIndex + 14));
		break;
		case 16:
		if (TouchController.toggled)
	{
	basePos[0] = UiLayout.getX(31, detailIndex2 + 9);
	basePos[1] = UiLayout.getY(31, detailIndex2 + 9);
		break;
	}
	basePos[0] = UiLayout.getX(31, detailIndex2 + 32);
	basePos[1] = UiLayout.getY(31, detailIndex2 + 32);
		break;
	}
	break;

	case 7:
	switch (menuLayout[layoutIndex][tabIndex])
	{
		case 2:
	basePos[0] = UiLayout.getX(2, equipIndex + 14);
	basePos[1] = UiLayout.getY(2, equipIndex + 14);
		break;
	}
	break;

	case 8:
	switch (menuLayout[layoutIndex][tabIndex])
	{
		case 2:
		case 13:
	basePos[0] = UiLayout.getX(17, levelIndex + 24);
	basePos[1] = UiLayout.getY(17, levelIndex + 24);
		break;
	}
	break;
	default:
	break;
	}
	}
	// Any new key press resets the idle timer and the three cooldowns.
	if (KeyInput.hasNewPresses())
		{
	idleTimer = 0;
	for (byte idx = 0; idx < cooldowns.length; idx++)
			{
	cooldowns[idx] = 0;
			}
	}
	if (KeyInput.isNewlyPressed(0))
		{
		return;
	}
	// Key handling by screen id; id 0 is the main tab strip with its panels.
	switch (areaUnlockIds[layoutIndex])
		{
		case 0:
		if (state == 0)
			{
		// On the tab strip, 8192 resets the shared cursors and leaves to game state 3.
		if (KeyInput.isNewlyPressed(8192))
				{
	resetState();
	CGame.changeState((byte) 3);
	confirmed = false;
	return;
				}
		if (KeyInput.isNewlyPressed(20480) || KeyInput.isNewlyPressed(8))
				{
		// The mall tab switches the screen to layout row 2 instead of entering a list, and records
		// that it came from the tab strip so that back can return there.
		if (menuLayout[0][tabIndex] == 27)
					{
	state = 0;
	openedFromTabs = true;
	layoutIndex = 2;
	return;
				}
	state = 1;
	return;
				}
	// Tabs wrap over five entries. Flagged tabs are skipped by applying adjustValue again to the
	// candidate until it lands on a tab whose flag is clear.
	tempIndex = (byte) adjustValue((short) 5, (byte) 5, (short) tabIndex, (byte) 1, (byte) 1);
			if (tabIndex != tempIndex)
				{
			while (flags[tempIndex])
					{
	tempIndex = (byte) adjustValue((short) 5, (byte) 5, (short) tempIndex, (byte) 1, (byte) 1);
					}
				// menuId is read before tabIndex changes, so the switch clears what the tab being
				// left had loaded. setStage then loads the new tab.
				short menuId = (short) menuLayout[0][tabIndex];
	selectedIndex = 0;
	cursor = 0;
				switch (menuId)
					{
				case 1:
	counts = null;
	clearCounters();
					break;
				case 2:
	items = null;
	counts = null;
					break;
				case 9:
	shopItems = null;
	tabIndex = 0;
					break;
				case 13:
	descriptionText = null;
					break;
				case 27:
	resetMallMenu();
					break;
				case 31:
	page = 0;
	state = 0;
					break;
				case 36:
	closePanel();
					break;
				}
	tabIndex = tempIndex;
	setStage((short) menuLayout[0][tabIndex]);
				}
	break;
			}
		switch (menuLayout[0][tabIndex])
			{
			case 1:
	// The stat id passed to addStatPoint is selectedIndex + 17. A refusal shows hint 25.
	selectedIndex = (byte) adjustValue((short) 5, (byte) 2, (short) selectedIndex, (byte) 2, (byte) 6);
			// Left and right move by one and up and down by two over the five stat entries. With
			// flags 6, going above the first entry or pressing 8192 returns to state 0.
			if (KeyInput.isNewlyPressed(20480) && !player.addStatPoint((byte) (selectedIndex + 17)))
				{
	CGame.showDialog((byte) 1, (byte) 25);
			}
				break;
			case 2:
			// While the detail view is open it takes all input. The first 8192 press only drops
			// focus, and the second closes the view. Closing sets detailClosed so that the next move
			// in state 6 reloads the negative stats.
			if (detailOpen)
				{
			if (selectedItem.gems != null)
					{
			if (KeyInput.isNewlyPressed(20480))
						{
	hasFocus = true;
					}
	gemCursor = (byte) adjustValue((byte) selectedItem.gems.length, (byte) selectedItem.gems.length, (short) gemCursor, (byte) 0, (byte) 4);
				}
			if (KeyInput.isNewlyPressed(8192))
					{
				if (hasFocus)
						{
	hasFocus = false;
			}
				else
						{
	GraphicsUtil.animStep = 0;
	detailOpen = false;
	redrawNeeded = true;
	hasFocus = false;
	gemCursor = 0;
	detailClosed = true;
			}
				}
			return;
			}
			// Shortcut assignment has two steps. First itemCount picks a page: values 0 and 1 are
			// copied to player.menuPage, and 2 cancels. Then, with choosingSlot set, levelIndex picks
			// the slot passed to setGridCell. Key 8192 at either step clears all three
			// flags.
			if (actionPending)
				{
			if (choosingSlot)
					{
	levelIndex = (byte) adjustValue((short) 6, (byte) 6, (short) levelIndex, (byte) 0, (byte) 4);
				if (KeyInput.isNewlyPressed(20480))
						{
	CGame.hero.setGridCell(itemCount, levelIndex, selectedItem.packedData);
	choosingSlot = false;
	loaded = false;
	actionPending = false;
			}
				else if (KeyInput.isNewlyPressed(8192))
						{
	actionPending = false;
	loaded = false;
	choosingSlot = false;
			}
		return;
		}
	// Page choice: itemCount moves by one with up and down and by three with left and right,
	// clamped to 0..2.
	itemCount = (byte) adjustValue((short) 3, (byte) 3, (short) itemCount, (byte) 3, (byte) 4);
			if (itemCount < 2)
					{
	player.menuPage = itemCount;
				}
			if (KeyInput.isNewlyPressed(20480))
					{
			if (itemCount == 2)
						{
	itemCount = 0;
	actionPending = false;
	return;
			}
	loaded = true;
	choosingSlot = true;
		return;
					}
			if (KeyInput.isNewlyPressed(8192))
					{
	actionPending = false;
	loaded = false;
	choosingSlot = false;
			}
		return;
			}
	redrawNeeded = true;
			switch (state)
				{
				case 1:
	// Up and down choose among four categories. Down on the last category leaves the value
	// unchanged after the clamp, which lets that press open the grid below.
	tempIndex = (byte) adjustValue((short) 4, (byte) 4, (short) selectedIndex, (byte) 1, (byte) 6);
			if (selectedIndex != tempIndex)
					{
	selectedIndex = tempIndex;
	setupPaging((items = ItemManager.listGoodsByType(equipTypes[selectedIndex], player)).length, (byte) 16, true);
	return;
		}
			if (KeyInput.isNewlyPressed(20480) || KeyInput.isNewlyPressed(2))
					{
	state = 2;
	cursor = 0;
			}
		return;

				case 2:
				{
				// The grid shows four columns by four rows, and lastTab scrolls by rows, so the
				// entry is cursor + lastTab * 4. Only categories 0 and 1 open the action bubble;
				// categories 2 and 3 open the detail view directly.
				int length = items.length;
				int limit = pageIndex > 0 ? items.length + 1 : length;
				if (KeyInput.isNewlyPressed(20480) && cursor < items.length && cursor + (lastTab << 2) < limit
						&& items[cursor + (lastTab << 2)] != null && selectedIndex < 2)
						{
	selectedItem = items[cursor + (lastTab << 2)];
	state = 3;
	subIndex = 0;
		}
				else if (KeyInput.isNewlyPressed(1))
						{
					// Up moves a row while cursor is 4 or more, and otherwise scrolls up a row if
					// it can. Down moves a row until the fourth row and then scrolls, as long as
					// the current entry is inside items.
					if (cursor - 3 > 0)
							{
	cursor -= 4;
					}
					else if (lastTab > 0)
							{
	lastTab--;
					}
				}
				else if (KeyInput.isNewlyPressed(8192))
						{
	state = 1;
				}
				else if (KeyInput.isNewlyPressed(2) && cursor + (lastTab * 4) < items.length)
						{
					if (cursor / 4 > 2)
							{
	lastTab++;
					}
					else
							{
	cursor += 4;
					}
				}
			if (selectedIndex > 1 && KeyInput.isNewlyPressed(20480) && cursor + (lastTab << 2) < items.length
						&& items[cursor + (lastTab << 2)] != null)
						{
	selectedItem = items[cursor + (lastTab << 2)];
	detailOpen = true;
				}
			return;
				}
				case 3:
	// Equipment has three actions and other items four; subIndex is clamped to them.
	subIndex = (byte) adjustValue((selectedIndex == 0) ? (short) 3 : (short) 4, (selectedIndex == 0) ? (byte) 3 : (byte) 4, (short) subIndex, (byte) 1, (byte) 4);

			// Discard takes two confirms. The first sets confirmDiscard. On the next 20480, this
			// block sets isFirstOpen before the action switch below runs, so that same press
			// performs the removal. Back here cancels and returns to the grid.
			if (confirmDiscard)
					{
				if (KeyInput.isNewlyPressed(20480))
						{
	isFirstOpen = true;
				}
				else if (KeyInput.isNewlyPressed(8192))
						{
	isFirstOpen = false;
	confirmDiscard = false;
	state = 2;
	return;
				}
			}
			if (KeyInput.isNewlyPressed(20480))
					{
	redrawNeeded = true;
				switch (subIndex)
						{
				case 0:
					// Equip is refused during an abnormal status, or when checkEquipRequirement
					// returns a failure index, whose message is shown. Otherwise state 7 previews
					// the item in a default slot by rank: rank 0 uses slot 0, rank 2 slot 3, and
					// others the first empty slot of 2 and 4, or else slot 1.
					if (selectedIndex == 0)
							{
						if (CGame.hero.hasAbnormalStatus())
									{
	CGame.showMessage("异常状态不能切换装备");
							return;
				}
						byte equipFailIndex = CGame.hero.checkEquipRequirement(items[cursor + (lastTab << 2)]);
						if (equipFailIndex != -1)
									{
	CGame.setToast(CGame.hero.equipFailMessages[equipFailIndex]);
								return;
			}
	state = 7;
	selectedItem = null;
							selectedItem = items[cursor + (lastTab << 2)];
					switch (selectedItem.getRank())
									{
								case 0:
	equipIndex = 0;
								break;
								case 2:
	equipIndex = 3;
							break;
							default:
								if (CGame.hero.equippedIds[2] == -1)
									{
	equipIndex = 2;
							}
							else if (CGame.hero.equippedIds[4] == -1)
									{
	equipIndex = 4;
						}
						else
									{
	equipIndex = 1;
						}
							break;
						}
	counts = CGame.hero.previewEquipStats(selectedItem, equipIndex);
						}
					else if (selectedIndex == 1)
							{
	// Using an item passes it to player.useItem; the list is then rebuilt and the grid shown
	// again.
	player.useItem(items[cursor + (lastTab << 2)]);
	setupPaging((items = ItemManager.listGoodsByType(equipTypes[selectedIndex], player)).length, (byte) 16, true);
	state = 2;
				}
				break;

				case 1:
					if (selectedIndex == 0)
							{
	selectedItem = items[cursor + (lastTab << 2)];
	detailOpen = true;
		}
					else if (selectedIndex == 1)
							{
	// Shortcut assignment starts here. redrawNeeded is cleared so the cursor is hidden behind the
	// action menu.
	redrawNeeded = false;
	selectedItem = items[cursor + (lastTab << 2)];
	actionPending = true;
	}
					break;

				case 2:
					if (selectedIndex == 0)
							{
					if (!confirmDiscard)
								{
	confirmDiscard = true;
							}
					if (isFirstOpen)
								{
	// Discarded equipment also calls addPendingItem. The list is rebuilt with paging kept (reset
	// false).
	player.removeItems(items[cursor + (lastTab << 2)], items[cursor + (lastTab << 2)].level);
	player.addPendingItem();
	setupPaging((items = ItemManager.listGoodsByType(equipTypes[selectedIndex], player)).length, (byte) 16, false);
	state = 2;
	isFirstOpen = false;
	confirmDiscard = false;
							}
		}
					else if (selectedIndex == 1)
							{
	selectedItem = items[cursor + (lastTab << 2)];
	detailOpen = true;
							}
	break;

				case 3:
					if (selectedIndex == 1)
							{
					if (!confirmDiscard)
								{
	confirmDiscard = true;
							}
					if (isFirstOpen)
								{
	player.removeItems(items[cursor + (lastTab << 2)], items[cursor + (lastTab << 2)].level);
	setupPaging((items = ItemManager.listGoodsByType(equipTypes[selectedIndex], player)).length, (byte) 16, false);
	state = 2;
	isFirstOpen = false;
	confirmDiscard = false;
							}
						}
					break;
						}
			return;
				}
			if (KeyInput.isNewlyPressed(8192))
				{
	state = 2;
		}
	return;

				case 4:
				{
	// Slot choice for the entry at cursor + (pageIndex << 4). Each move refreshes counts with the
	// preview stats for that slot.
	tempIndex = nextTab(offset, (byte) 4, false);
			if (offset != tempIndex)
					{
	offset = tempIndex;
	counts = player.previewEquipStats(items[cursor + (pageIndex << 4)], offset);
		return;
		}
			if (KeyInput.isNewlyPressed(20480))
					{
	player.equipItem(items[cursor + (pageIndex << 4)], offset);
	setupPaging((items = ItemManager.listGoodsByType(equipTypes[selectedIndex], player)).length, (byte) 16, true);
	state = 2;
	cursor = 0;
		}
				else if (KeyInput.isNewlyPressed(8192))
					{
	state = 3;
			}
			return;
				}
				case 5:
	// Browsing equipped slots: a slot that holds an item opens its menu in state 6, previewing the
	// stats lost by removing it.
	detailIndex = nextTab(detailIndex, (byte) 4, false);
			if (KeyInput.isNewlyPressed(20480) && player.getEquipped(detailIndex) != null)
					{
	state = 6;
	detailIndex2 = 0;
	counts = player.getNegativeStats(detailIndex);
		return;
		}
			if (KeyInput.isNewlyPressed(8192))
				{
	state = 1;
		}
	return;

				case 6:
			if (KeyInput.isNewlyPressed(20480))
					{
				// Menu row 0 takes the item off (refused during an abnormal status), row 1 opens
				// the detail of the equipped item looked up in player.bag by its id, and row 2
				// goes back.
				if (detailIndex2 == 0)
							{
					if (CGame.hero.hasAbnormalStatus())
								{
	CGame.showMessage("异常状态不能切换装备");
						return;
			}
					equipItem(detailIndex);
					setupPaging((items = ItemManager.listGoodsByType(equipTypes[selectedIndex], player)).length, (byte) 16, true);
					state = 5;
					return;
		}
				if (detailIndex2 == 1)
							{
					detailOpen = true;
					selectedItem = (Equipment) player.bag.get(String.valueOf(player.equippedIds[detailIndex]));
	return;
			}
				if (detailIndex2 == 2)
							{
	state = 5;
	return;
			}
	return;
		}
			if (KeyInput.isNewlyPressed(8192))
					{
	state = 5;
		return;
		}
	tempIndex = (byte) adjustValue((short) 3, (byte) 3, (short) detailIndex2, (byte) 1, (byte) 4);
			// Moving in the menu refreshes the preview. Right after a detail view closes, the
			// removal preview is reloaded; otherwise previewEquipStats(null, slot) supplies it.
			if (tempIndex != detailIndex2)
					{
	detailIndex2 = tempIndex;
				if (detailClosed)
						{
	counts = player.getNegativeStats(detailIndex);
	detailClosed = false;
			}
					else
						{
	counts = player.previewEquipStats(null, detailIndex);
				}
				}
	return;
				case 7:
			if (KeyInput.isNewlyPressed(8192))
					{
	state = 3;
		return;
		}
			if (KeyInput.isNewlyPressed(20480))
					{
				// A special item may be worn once: if another slot already holds one with the same
				// readField(267386880) value, the equip is refused.
				if (isSpecialItem(selectedItem))
						{
					for (int idx = 0; idx < 5; idx++)
							{
	Equipment item = CGame.hero.findItem(CGame.hero.equippedIds[idx]);
					if (item != null)
								{
							if (item.readField(267386880) == selectedItem.readField(267386880) && idx != equipIndex)
									{
	CGame.showMessage("该装备只能装备一件");
							return;
						}
					}
					}
	useItem(selectedItem, equipIndex);
	items = ItemManager.listGoodsByType(equipTypes[selectedIndex], player);
	state = 2;
		}
					else
						{
		useItem(selectedItem, equipIndex);
		items = ItemManager.listGoodsByType(equipTypes[selectedIndex], player);
		state = 2;
	}
				return;
			}
	// Key moves change the target slot within what the item's rank allows, and counts follows with
	// the preview.
	equipIndex = nextTab(equipIndex, selectedItem.getRank(), true);

	counts = CGame.hero.previewEquipStats(selectedItem, equipIndex);
	return;
				case 8:
			// Either key leaves this step for the previous one; loaded is cleared so the HUD stops
			// drawing a held icon.
			if (KeyInput.isNewlyPressed(8192))
					{
	state = 7;
	loaded = false;
	return;
			}
			if (KeyInput.isNewlyPressed(20480))
					{
	state = 3;
	loaded = false;
		return;
			}
	levelIndex = (byte) adjustValue((short) 6, (byte) 2, (short) levelIndex, (byte) 2, (byte) 4);
	return;
			}
		break;
			case 13:
			// While the skill info popup is open, only 8192 is handled, and it closes the popup.
			if (inSubMenu)
				{
			if (KeyInput.isNewlyPressed(8192))
					{
	inSubMenu = false;
	return;
				}
			return;
			}
			byte current;
			switch (state)
				{
				// Skill grid navigation: each index lists its up, down, left and right neighbours.
				// In battleMode 0, indices 18 to 20 can be reached; in other modes those links
				// point to other cells. A target at or beyond actions.length is ignored and the
				// selection stays.
				case 1:
	redrawNeeded = true;
				current = selectedIndex;
	byte nextIndex;
				switch (current)
					{
				default:
	nextIndex = current;
					break;
				case 0:
					if (CGame.hero.battleMode == 0)
							{
	nextIndex = pickByKeys(current, (byte) 15, (byte) 1, (byte) 6, (byte) 18);
			}
					else
							{
	nextIndex = pickByKeys(current, (byte) 15, (byte) 1, (byte) 6, (byte) 6);
			}
					break;
				case 1:
	nextIndex = pickByKeys(current, (byte) 0, (byte) 2, (byte) 7, (byte) 7);
					break;
				case 2:
	nextIndex = pickByKeys(current, (byte) 1, (byte) 13, (byte) 11, (byte) 3);
					break;

				case 3:
					if (CGame.hero.battleMode == 0)
							{
	nextIndex = pickByKeys(current, (byte) 5, (byte) 4, (byte) 2, (byte) 19);
			}
					else
							{
	nextIndex = pickByKeys(current, (byte) 5, (byte) 4, (byte) 2, (byte) 8);
			}
					break;
				case 4:
	nextIndex = pickByKeys(current, (byte) 3, (byte) 5, (byte) 13, (byte) 12);
					break;

				case 5:
					if (CGame.hero.battleMode == 0)
							{
	nextIndex = pickByKeys(current, (byte) 4, (byte) 3, (byte) 14, (byte) 20);
							}
						else
							{
						nextIndex = pickByKeys(current, (byte) 4, (byte) 3, (byte) 14, (byte) 9);
			}
					break;
				case 6:
					if (CGame.hero.battleMode == 0)
							{
	nextIndex = pickByKeys(current, (byte) 9, (byte) 7, (byte) 18, (byte) 0);
			}
					else
							{
	nextIndex = pickByKeys(current, (byte) 9, (byte) 7, (byte) 0, (byte) 0);
						}
					break;
				case 7:
	nextIndex = pickByKeys(current, (byte) 6, (byte) 8, (byte) 1, (byte) 1);
					break;
				case 8:
					if (CGame.hero.battleMode == 0)
							{
	nextIndex = pickByKeys(current, (byte) 7, (byte) 9, (byte) 19, (byte) 10);
			}
					else
							{
	nextIndex = pickByKeys(current, (byte) 7, (byte) 9, (byte) 3, (byte) 10);
			}
					break;

				case 9:
					if (CGame.hero.battleMode == 0)
							{
	nextIndex = pickByKeys(current, (byte) 8, (byte) 6, (byte) 20, (byte) 14);
			}
					else
							{
	nextIndex = pickByKeys(current, (byte) 8, (byte) 6, (byte) 5, (byte) 14);

						}
					break;
				case 10:
	nextIndex = pickByKeys(current, (byte) -1, (byte) -1, (byte) 8, (byte) 11);
					break;
				case 11:
	nextIndex = pickByKeys(current, (byte) 17, (byte) 12, (byte) 10, (byte) 2);
					break;
				case 12:
	nextIndex = pickByKeys(current, (byte) 11, (byte) 17, (byte) 4, (byte) 13);
					break;
				case 13:
	nextIndex = pickByKeys(current, (byte) 2, (byte) 14, (byte) 12, (byte) 4);
					break;
				case 14:
	nextIndex = pickByKeys(current, (byte) 13, (byte) 15, (byte) 9, (byte) 5);
					break;
				case 15:
	nextIndex = pickByKeys(current, (byte) 14, (byte) 0, (byte) 17, (byte) 16);
					break;
				case 16:
					if (CGame.hero.battleMode == 0)
							{
	nextIndex = pickByKeys(current, (byte) 20, (byte) 18, (byte) 15, (byte) 17);
			}
					else
							{
	nextIndex = pickByKeys(current, (byte) 16, (byte) 16, (byte) 15, (byte) 17);

					}
					break;
				case 17:
	nextIndex = pickByKeys(current, (byte) 12, (byte) 11, (byte) 16, (byte) 15);
					break;
				case 18:
	nextIndex = pickByKeys(current, (byte) 16, (byte) 19, (byte) 0, (byte) 6);
					break;
				case 19:
	nextIndex = pickByKeys(current, (byte) 18, (byte) 20, (byte) 3, (byte) 8);
					break;
				case 20:
	nextIndex = pickByKeys(current, (byte) 19, (byte) 16, (byte) 5, (byte) 9);
					break;
						}
	selectedIndex = (nextIndex < CGame.hero.actions.length) ? nextIndex : current;

			if (KeyInput.isNewlyPressed(20480))
					{
	redrawNeeded = false;
	state = 2;
	cursor = 0;
				}
			if (KeyInput.isNewlyPressed(8192))
					{
	state = 0;
	selectedIndex = 0;
				}
			return;

				case 2:
	redrawNeeded = false;
			cursor = (byte) adjustValue((short) 4, (byte) 4, (short) cursor, (byte) 1, (byte) 4);

			if (KeyInput.isNewlyPressed(20480))
					{
			switch (cursor)
						{
				case 0:
					// Upgrade: the skill's upgrade call returns which of its labels to show as a
					// toast.
					byte descriptionIndex = CGame.hero.actions[selectedIndex].upgrade(selectedIndex);
	CGame.setToast(CGame.hero.actions[selectedIndex].labels[descriptionIndex]);
					break;

				case 1:
					// Placing a skill on the shortcut bar needs a learned skill (state[2] above 0)
					// outside group 2. subIndex starts on the current shortcut page.
					if (CGame.hero.actions[selectedIndex].state[2] <= 0)
							{
	CGame.showMessage("技能未开启，不能配置");
			}
					else if (CGame.hero.actions[selectedIndex].getGroup() == 2)
							{
	CGame.showMessage("不能配置该技能");
			}
					else
							{
	state = 3;
	subIndex = player.menuPage;
			}
					break;
				case 2:
	inSubMenu = true;
					break;
				case 3:
	state = 1;
					break;
						}
				}
			if (KeyInput.isNewlyPressed(8192))
					{
	redrawNeeded = true;
	state = 1;
	cursor = 0;
			}
		return;

				case 3:
	redrawNeeded = false;
			if (KeyInput.isNewlyPressed(8192))
					{
	state = 2;
		return;
		}
			if (KeyInput.isNewlyPressed(20480))
					{
			// Row 2 is back. Rows 0 and 1 have already been copied to menuPage, so confirming goes
			// to slot choice in state 8, with loaded set so the HUD shows the held icon.
			if (subIndex == 2)
						{
	state = 2;
	redrawNeeded = false;
		return;
		}
				else
						{
	redrawNeeded = true;
	state = 8;
	loaded = true;
		return;
		}
			}
	subIndex = (byte) adjustValue((short) 3, (byte) 3, (short) subIndex, (byte) 1, (byte) 4);
			if (subIndex < 2)
					{
	player.menuPage = subIndex;
				}
	return;
				case 4:
	redrawNeeded = true;
			if (KeyInput.isNewlyPressed(8192) || KeyInput.isNewlyPressed(1))
					{
	redrawNeeded = false;
	state = 2;
	loaded = false;
			}
				else if (KeyInput.isNewlyPressed(20480))
					{
	redrawNeeded = false;
	// placeAction stores the skill on page menuPage at slot offset.
	player.placeAction(player.menuPage, offset, (int) selectedIndex, CGame.hero.actions[selectedIndex]);
	state = 1;
	loaded = false;
			}
				else
					{
	offset = (byte) adjustValue((short) 6, (byte) 6, (short) offset, (byte) 0, (byte) 4);
				}
			return;
				case 8:
	redrawNeeded = true;
			if (KeyInput.isNewlyPressed(8192) || KeyInput.isNewlyPressed(1))
					{
	redrawNeeded = false;
	state = 2;
	loaded = false;
			}
				else if (KeyInput.isNewlyPressed(20480))
					{
	redrawNeeded = false;
	// The same placement, with the slot in levelIndex, which left and right move over six HUD
	// slots.
	player.placeAction(player.menuPage, levelIndex, (int) selectedIndex, CGame.hero.actions[selectedIndex]);
	state = 1;
	loaded = false;
			}
				else
					{
	levelIndex = (byte) adjustValue((short) 6, (byte) 6, (short) levelIndex, (byte) 0, (byte) 4);
				}
			return;
				}
		return;
			case 16:
			switch (state)
				{
				case 1:
			// Leaving a settings page restores the plain page flags: canBuy on and the others off.
			if (KeyInput.isNewlyPressed(8192))
						{
	hasArmor = false;
	canBuy = true;
	hasShield = false;
	hasMagic = false;
	state = 0;
	selectedIndex = 0;
			}
					switch (selectedIndex)
						{
					default:
						break;
					case 3:
	// Page 3 is the task list; helpTopic records the current game state for the way back.
	helpTopic = CGame.gameState;
							updateSubMenu();
						break;
					}
	break;
				case 2:
			if (KeyInput.isNewlyPressed(8192))
						{
	state = 1;
		}
			if (KeyInput.isNewlyPressed(1))
						{
				if (cursor == 0 && lastTab > 0)
							{
	lastTab--;
						}
						else
							{
						byte nextCursor;
						if (cursor - 1 < 0)
								{
	nextCursor = 0;
							}
						else
								{
	nextCursor = (byte) (cursor - 1);
									cursor = nextCursor;
						}
							cursor = nextCursor;
					}
	}
			if (KeyInput.isNewlyPressed(2))
						{
				// Seven settings rows are visible. lastTab scrolls while the cursor is on the last
				// row, bounded by GameSettingsHolder.optionCount.
				if (lastTab < GameSettingsHolder.optionCount - 7 && cursor == 6)
							{
	lastTab++;
					}
					if (cursor < 6)
							{
	cursor++;
					}
	}
			if (KeyInput.isNewlyPressed(20480))
						{
					// Row 0 switches to game state 1, rows 1 to 4 set the music and effect volumes
					// to 50 or 0, and row 5 shows the help image.
					switch (cursor)
							{
					case 0:
	CGame.changeState((byte) 1);
		break;
					case 1:
	SoundManager.setMusicVolume((byte) 50);
						SoundManager.setSfxVolume((byte) 50);
							break;
					case 2:
	SoundManager.setSfxVolume((byte) 50);
						break;
					case 3:
	SoundManager.setMusicVolume((byte) 0);
						SoundManager.setSfxVolume((byte) 0);
							break;
					case 4:
	SoundManager.setSfxVolume((byte) 0);
						break;
					case 5:
	showHelp = true;
						break;
					}
				}
			break;
				case 3:
			if (KeyInput.isNewlyPressed(8192))
						{
	state = 1;
			}
		return;
				case 4:
			if (KeyInput.isNewlyPressed(8192))
						{
	state = 3;
			}
			if (KeyInput.isNewlyPressed(1))
						{
				// Six task rows are visible. offset moves within them, and lastTab scrolls at the
				// ends, bounded by labels.length.
				if (offset == 0 && lastTab > 0)
							{
	lastTab--;
						}
						else
							{
						if (offset - 1 >= 0)
								{
	nextClickState = (byte) (offset - 1);
									offset = nextClickState;
							}
						offset = nextClickState;
					}
	}
			if (KeyInput.isNewlyPressed(2))
						{
				if (lastTab < labels.length - 6 && offset == 5)
							{
	lastTab++;
					}
					if (offset < 5)
							{
	offset++;
					}
	}
			break;
				case 5:
			if (KeyInput.isNewlyPressed(8192))
						{
	state = 1;
			}
		return;
				case 6:
			if (KeyInput.isNewlyPressed(8192))
						{
	state = 5;
			}
			// Warehouse: with TouchController.toggled set, the selected cell of the second list
			// moves into the hero's bag; otherwise the cell of the hero's list moves to the other
			// side.
			if (TouchController.toggled)
						{
				if (KeyInput.isNewlyPressed(20480) && detailIndex2 + (pageIndex * 12) < bagItems.length
						&& bagItems[detailIndex2 + (pageIndex * 12)] != null)
							{
	Hero.itemsById.remove(String.valueOf(bagItems[detailIndex2 + (pageIndex * 12)].packedData));
	player.addItemToBag(bagItems[detailIndex2 + (pageIndex * 12)], (byte) bagItems[detailIndex2 + (pageIndex * 12)].level);
	loadItems(detailIndex);
				}
	return;
				}
			if (KeyInput.isNewlyPressed(20480)
				&& detailIndex2 < items.length
				&& (detailIndex2 + (pageIndex * 12)) < items.length
				&& items[detailIndex2 + (pageIndex * 12)] != null)
					{
	Hero.addItem(items[detailIndex2 + (pageIndex * 12)], items[detailIndex2 + (pageIndex * 12)].level);
	player.bag.remove(String.valueOf(items[detailIndex2 + (pageIndex * 12)].packedData));

		if (items[detailIndex2 + (pageIndex * 12)].readField(-268435456) == 0)
						{
	player.addPendingItem();
				}
	loadItems(detailIndex);
		return;
	}
		break;
			default:
		break;
			}
		break;
			case 27:
		updateMallMenu();
		break;
			default:
		break;
		}
		break;
	case 6:
		updateShop();
		break;
	case 9:
		updatePurchase();
		break;
	case 18:
		updateForgeMenu();
		break;
	case 19:
		updateCatalog();
		break;
	case 20:
		updateReinforceMenu();
		break;
	case 21:
		updateRegionSelect();
		break;
	case 23:
		updateCompanions();
		break;
	case 27:
		updateMallMenu();
		break;
	case 30:
		updateHeroSelect();
		break;
	case 31:
		updateSelection();
		break;
	case 32:
		updateExchange();
		break;
	case 36:
		updateGacha();
		break;
	case 38:
		updateGemMall();
		break;
	default:
		break;
		}
 }

    /**
     * Turns a tap at (x, y) into key presses or field changes according to state. Rect (21, 7)
     * sets confirmed before the switch, so it counts in every state, even while a popup is open.
     */
    public static void handleTouch(final int x, final int y) {
        if (TouchController.inRect(x, y, UiLayout.getRect(21, 7))) {
            ShopScreen.confirmed = true;
        }
        switch (ShopScreen.state) {
            case 0: {
                // Two type buttons: a tap on an unselected one selects it, and a tap on the
                // selected one confirms.
                for (byte b = 0; b < 2; ++b) {
                    if (TouchController.inRect(x, y, UiLayout.getRect(21, b + 5))) {
                        if (b == ShopScreen.tabIndex) {
                            KeyInput.pressKeys(20480);
                        }
                        else {
                            ShopScreen.tabIndex = b;
                        }
                    }
                }
                if (TouchController.inRect(x, y, UiLayout.getRect(21, 3))) {
                    KeyInput.pressKeys(20480);
                    break;
                }
                if (TouchController.inRect(x, y, UiLayout.getRect(21, 4))) {
                    KeyInput.pressKeys(8192);
                }
                break;
            }
            case 1: {
                if (ShopScreen.altLayout) {
                    if (TouchController.inRect(x, y, UiLayout.getRect(27, 9))) {
                        KeyInput.pressKeys(20480);
                        break;
                    }
                    if (TouchController.inRect(x, y, UiLayout.getRect(27, 8))) {
                        KeyInput.pressKeys(8192);
                    }
                    break;
                }
                if (TouchController.inRect(x, y, UiLayout.getRect(22, 12))) {
                    KeyInput.pressKeys(20480);
                    break;
                }
                if (TouchController.inRect(x, y, UiLayout.getRect(22, 11))) {
                    KeyInput.pressKeys(8192);
                }
                break;
            }
            case 2: {
                if (ShopScreen.altLayout) {
                    if (TouchController.inRect(x, y, UiLayout.getRect(27, 9))) {
                        KeyInput.pressKeys(20480);
                        break;
                    }
                    if (TouchController.inRect(x, y, UiLayout.getRect(27, 8))) {
                        KeyInput.pressKeys(8192);
                    }
                    break;
                }
                for (byte b = 0; b < 3; ++b) {
                    if (TouchController.inRect(x, y, UiLayout.getRect(23, b + 7))) {
                        ShopScreen.selectedTab = b;
                        return;
                    }
                }
                // the first tap on a cell moves the cursor there, a further tap confirms it
                for (byte b = 0; b < 4; ++b) {
                    if (TouchController.inRect(x, y, UiLayout.getRect(23, b + 14))) {
                        // Cells hold absolute free-area indexes, four per page. For example,
                        // page 2 cell 1 gives (2 << 2) + 1 = 9.
                        if (ShopScreen.cursor != (byte)((ShopScreen.pageIndex << 2) + b)) {
                            ShopScreen.cursor = (byte)((ShopScreen.pageIndex << 2) + b);
                            continue;
                        }
                        // A second tap on a selected index past the end of the free areas is
                        // ignored, so no key is posted for an empty cell.
                        if ((ShopScreen.pageIndex << 2) + b >= CGame.hero.freeAreas.size()) {
                            continue;
                        }
                        KeyInput.pressKeys(16384);
                    }
                }
                if (TouchController.inRect(x, y, UiLayout.getRect(23, 19))) {
                    ShopScreen.dirty = true;
                }
                if (TouchController.inRect(x, y, UiLayout.getRect(23, 20))) {
                    ShopScreen.confirmed = true;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    
    /**
     * Draws the HUD unless hero attribute 3 is 8 or the game is in state 8: the exp timer, the
     * shortcut page, the hero and companion bars, the shortcut grid with cooldown shading, running
     * effects, the level and the current target's bar.
     */
    public static void drawHud(final Graphics graphics) {
        if (CGame.hero.attributes[3] != 8 && 8 != CGame.gameState) {
            if (expRatio != 1.0) {
                // expBoostTimer is in milliseconds. For example, 125000 gives 2 minutes and 5
                // seconds, shown as "2:05". The ":0" branch pads seconds below 10.
                final int minutes = CGame.expBoostTimer / 1000 / 60;
                final int seconds = CGame.expBoostTimer / 1000 - minutes * 60;
                if (seconds / 10 == 0) {
                    graphics.setColor(GraphicsUtil.colorPalette[2]);
                    graphics.drawString(expRatio + "EXP: " + minutes + ":0" + seconds, 186, 28, 0);
                }
                else {
                    graphics.setColor(GraphicsUtil.colorPalette[2]);
                    graphics.drawString(expRatio + "EXP: " + minutes + ":" + seconds, 186, 28, 0);
                }
            }
            if (CGame.hero != null) {
                // The shortcut page is shown as 1/2 or 2/2.
                LabelRenderer.drawText(graphics, String.valueOf(CGame.hero.menuPage + 1) + "/2", 204, 188, 0, 0);
            }
            ShopScreen.clickState = 0;
            UiLayout.drawSprite(graphics, 7, (CGame.hero.battleMode == 0) ? 7 : 8, UiLayout.getRect(17, 22));
            UiLayout.drawPanel(graphics, 17, 1);
            // The companion's HP and MP bars scale their rect width by current over max, and its
            // exp bar by exp over expToNext.
            if (CGame.companionEnabled && CGame.hero.companion != null) {
                UiLayout.drawSprite(graphics, 7, (CGame.hero.battleMode == 0) ? 19 : 18, UiLayout.getRect(17, 23));
                UiLayout.drawPanel(graphics, 17, 2);
                GraphicsUtil.drawNumber(graphics, String.valueOf(CGame.hero.companion.stats[0]) + "/" + CGame.hero.companion.stats[1], UiLayout.getRect(17, 20), 17, (byte)4);
                ShopScreen.currentRect = UiLayout.getRect(17, 16);
                graphics.drawRegion(ShopScreen.frameImage, 0, 0, ShopScreen.currentRect[2] * CGame.hero.companion.stats[0] / CGame.hero.companion.stats[1], ShopScreen.frameImage.getHeight(), 0, ShopScreen.currentRect[0], ShopScreen.currentRect[1], 0);
                GraphicsUtil.drawNumber(graphics, String.valueOf(CGame.hero.companion.stats[2]) + "/" + CGame.hero.companion.stats[3], UiLayout.getRect(17, 21), 17, (byte)4);
                ShopScreen.currentRect = UiLayout.getRect(17, 17);
                drawBarSegment(graphics, (byte)1, ShopScreen.currentRect[0], ShopScreen.currentRect[1], ShopScreen.currentRect[2] * CGame.hero.companion.stats[2] / CGame.hero.companion.stats[3]);
                ShopScreen.currentRect = UiLayout.getRect(17, 18);
                drawBarSegment(graphics, (byte)2, ShopScreen.currentRect[0], ShopScreen.currentRect[1], ShopScreen.currentRect[2] * CGame.hero.companion.exp / CGame.hero.companion.expToNext);
                GraphicsUtil.drawNumber(graphics, String.valueOf(CGame.hero.companion.stats[12]), UiLayout.getRect(17, 19), 17, (byte)4);
            }
            final short[] sceneRect = UiLayout.getRect(17, 30);
            graphics.setColor(0);
            graphics.fillRect(sceneRect[0], sceneRect[1], sceneRect[2], sceneRect[3]);
            drawLayoutText(graphics, ResourceLoader.sceneNames[CGame.currentScene], 17, 30, 17, 16777215);
            UiLayout.drawPanel(graphics, 17, 3);
            UiLayout.drawPanel(graphics, 17, 3);
            // Walks the shortcut slots of the current page from last to first; -1 marks an empty
            // slot.
            for (int slot = CGame.hero.gridSlots[CGame.hero.menuPage].length - 1; slot >= 0; --slot) {
                if (CGame.hero.gridSlots[CGame.hero.menuPage][slot] != -1) {
                    // ids above the skill count refer to items
                    if (CGame.hero.gridSlots[CGame.hero.menuPage][slot] > CGame.hero.actions.length) {
                        final Equipment equipment = (Equipment)CGame.hero.bag.get(String.valueOf(CGame.hero.gridSlots[CGame.hero.menuPage][slot]));
                        if (equipment != null) {
                            ShopScreen.drawX = UiLayout.getX(17, slot + 24);
                            ShopScreen.drawY = UiLayout.getY(17, slot + 24);
                            CGame.drawPublicIcon(graphics, equipment.getIcon(), ShopScreen.drawX, ShopScreen.drawY);
                            GraphicsUtil.drawNumber(graphics, String.valueOf(equipment.level), UiLayout.getRect(17, slot + 24), 40, (byte)3);
                        }
                    }
                    else if (CGame.hero.actions[CGame.hero.gridSlots[CGame.hero.menuPage][slot]].getValue((byte)4) != 0) {
                        CGame.drawPublicIcon(graphics, CGame.hero.actions[CGame.hero.gridSlots[CGame.hero.menuPage][slot]].getIcon(), UiLayout.getX(17, slot + 24), UiLayout.getY(17, slot + 24));
                        graphics.setColor(0);
                        final short[] slotRect = UiLayout.getRect(17, slot + 24);
                        --slotRect[3];
                        // The black fill covers the bottom state[5]/getValue(4) part of the slot.
                        // For example, with a height of 31 after the decrement, 10 of 20 fills 15
                        // px, starting 15 px above the bottom edge.
                        graphics.fillRect(slotRect[0] + 1, slotRect[1] + slotRect[3] - CGame.hero.actions[CGame.hero.gridSlots[CGame.hero.menuPage][slot]].state[5] * slotRect[3] / CGame.hero.actions[CGame.hero.gridSlots[CGame.hero.menuPage][slot]].getValue((byte)4), slotRect[2] - 2, slotRect[3] * CGame.hero.actions[CGame.hero.gridSlots[CGame.hero.menuPage][slot]].state[5] / CGame.hero.actions[CGame.hero.gridSlots[CGame.hero.menuPage][slot]].getValue((byte)4));
                    }
                }
            }
            // While loaded is set, the held icon is drawn over shortcut slot levelIndex. With
            // altLayout it is selectedItem; otherwise it is skill selectedIndex of player.
            if (ShopScreen.loaded) {
                if (ShopScreen.altLayout) {
                    CGame.drawPublicIcon(graphics, ShopScreen.selectedItem.getIcon(), UiLayout.getX(17, ShopScreen.levelIndex + 24), UiLayout.getY(17, ShopScreen.levelIndex + 24));
                }
                else {
                    CGame.drawPublicIcon(graphics, ShopScreen.player.actions[ShopScreen.selectedIndex].getIcon(), UiLayout.getX(17, ShopScreen.levelIndex + 24), UiLayout.getY(17, ShopScreen.levelIndex + 24));
                }
            }
            final String s = String.valueOf(CGame.hero.stats[0]) + "/" + CGame.hero.stats[1];
            // While the drain runs, the HP text shows the draining value instead of current HP.
            GraphicsUtil.drawNumber(graphics, (ShopScreen.barWidth > CGame.hero.stats[0]) ? (String.valueOf(ShopScreen.barWidth) + "/" + CGame.hero.stats[1]) : s, UiLayout.getRect(17, 14), 3, (byte)4);
            ShopScreen.currentRect = UiLayout.getRect(17, 9);
            drawBar(graphics, (byte)0, ShopScreen.currentRect[0], ShopScreen.currentRect[1], ShopScreen.frameImage.getWidth() * CGame.hero.stats[0] / CGame.hero.stats[1]);
            GraphicsUtil.drawNumber(graphics, String.valueOf(CGame.hero.stats[2]) + "/" + CGame.hero.stats[3], UiLayout.getRect(17, 15), 3, (byte)4);
            ShopScreen.currentRect = UiLayout.getRect(17, 10);
            drawBar(graphics, (byte)1, ShopScreen.currentRect[0], ShopScreen.currentRect[1], ShopScreen.buttonImage.getWidth() * CGame.hero.stats[2] / CGame.hero.stats[3]);
            ShopScreen.currentRect = UiLayout.getRect(17, 12);
            // SP fills upward from the bottom-right corner of rect 12 as stats[23] over stats[24]
            // of the image height.
            drawBar(graphics, (byte)3, (short)(ShopScreen.currentRect[0] + ShopScreen.currentRect[2]), (short)(ShopScreen.currentRect[1] + ShopScreen.currentRect[3]), ShopScreen.bottomImage.getHeight() * CGame.hero.stats[23] / CGame.hero.stats[24]);
            ShopScreen.currentRect = UiLayout.getRect(17, 11);
            drawBarSegment(graphics, (byte)2, ShopScreen.currentRect[0], (short)(ShopScreen.currentRect[1] + 8), ShopScreen.panelImage.getWidth() * CGame.hero.expProgress / CGame.hero.expToNext);
            ShopScreen.drawX = (short)(UiLayout.getLeft(17, 33) + 35);
            ShopScreen.drawY = UiLayout.getY(17, 33);
            // Effect icons are drawn 16 px apart starting 35 px into rect 33, and wrap to a new
            // row 17 px lower when they pass its right edge.
            int column = 0;
            // active effects blink while their timer is below 100
            for (int i = (byte)(CGame.hero.actions.length - 1); i >= 0; --i) {
                if (CGame.hero.actions[i].duration > 0) {
                    if (CGame.hero.actions[i].duration < 100 && CGame.hero.actions[i].duration % 2 == 0) {
                        CGame.drawPublicIcon(graphics, CGame.hero.actions[i].getIcon(), (short)(ShopScreen.drawX + (column << 4)), ShopScreen.drawY);
                    }
                    else if (CGame.hero.actions[i].duration >= 100) {
                        CGame.drawPublicIcon(graphics, CGame.hero.actions[i].getIcon(), (short)(ShopScreen.drawX + (column << 4)), ShopScreen.drawY);
                    }
                    ++column;
                    if (ShopScreen.drawX + (column << 4) > UiLayout.getRight(17, 33)) {
                        column = 0;
                        ShopScreen.drawX = (short)(UiLayout.getLeft(17, 33) + 35);
                        ShopScreen.drawY += 17;
                    }
                }
            }
            // Partner abilities continue the same row and column as the hero's effects. Only kind
            // 1 abilities with a running timer are shown, and none while there is no partner.
            for (int i = (CGame.hero.companion == null) ? -1 : (byte)(CGame.hero.companion.skills.length - 1); i >= 0; --i) {
                if (CGame.hero.companion.skills[i].getCategory() == 1 && CGame.hero.companion.skills[i].duration > 0) {
                    if (CGame.hero.companion.skills[i].duration < 100 && CGame.hero.companion.skills[i].duration % 2 == 0) {
                        CGame.drawPublicIcon(graphics, CGame.hero.companion.skills[i].getIcon(), (short)(ShopScreen.drawX + (column << 4)), ShopScreen.drawY);
                    }
                    else if (CGame.hero.companion.skills[i].duration >= 100) {
                        CGame.drawPublicIcon(graphics, CGame.hero.companion.skills[i].getIcon(), (short)(ShopScreen.drawX + (column << 4)), ShopScreen.drawY);
                    }
                    ++column;
                    if (ShopScreen.drawX + (column << 4) > UiLayout.getRight(17, 33)) {
                        column = 0;
                        ShopScreen.drawX = (short)(UiLayout.getLeft(17, 33) + 35);
                        ShopScreen.drawY += 17;
                    }
                }
            }
            if (ShopScreen.levelIcon == null) {
                ShopScreen.levelIcon = GraphicsUtil.loadImage("lv1");
            }
            graphics.drawImage(ShopScreen.levelIcon, 172, 234, 0);
            // A shown banner (CGame.drawMessage) counts the shared animStep down to close; this frame
            // must not step it back up, or the banner never closes.
            final int bannerStep = GraphicsUtil.animStep;
            GraphicsUtil.drawShadowedFrame(graphics, UiLayout.getRect(17, 13), CGame.hero.stats[12]);
            if (CGame.messageActive) {
                GraphicsUtil.animStep = bannerStep;
            }
            UiLayout.drawPanel(graphics, 17, 4);
            UiLayout.drawPanel(graphics, 17);
            GraphicsUtil.drawNumber(graphics, String.valueOf(CGame.hero.level), UiLayout.getRect(17, 32), 6, (byte)3);
            // Actor.tick, when above 0, indexes the current target in CGame.actors. A target whose
            // attribute 42 is 3 gets the wide bar with the bossHp frame drawn plain and with
            // transform 2; other targets get a name, a level and a plain bar.
            if (Actor.tick > 0) {
                final CombatUnit combatUnit = (CombatUnit)CGame.actors[Actor.tick];
                if (combatUnit.attributes[42] == 3) {
                    ShopScreen.currentRect = UiLayout.getRect(17, 31);
                    final int fillWidth = (ShopScreen.currentRect[2] - 100) * combatUnit.stats[0] / combatUnit.stats[1];
                    graphics.setColor(16711680);
                    graphics.fillRect(ShopScreen.currentRect[0] + 38, ShopScreen.currentRect[1], fillWidth, ShopScreen.currentRect[3] - 5);
                    if (ShopScreen.bossHpImage == null) {
                        ShopScreen.bossHpImage = GraphicsUtil.loadImage("bossHp");
                    }
                    ShopScreen.currentRect = UiLayout.getRect(17, 5);
                    ShopScreen.drawX = UiLayout.getX(17, 5);
                    ShopScreen.drawY = UiLayout.getBottom(17, 5);
                    graphics.drawImage(ShopScreen.bossHpImage, ShopScreen.drawX, ShopScreen.drawY - 10, Graphics.TOP | Graphics.RIGHT);
                    graphics.drawRegion(ShopScreen.bossHpImage, 0, 0, 75, 24, 2, ShopScreen.drawX, ShopScreen.drawY - 10, 0);
                }
                else {
                    ShopScreen.currentRect = UiLayout.getRect(17, 35);
                    UiLayout.drawRowBackground(graphics, (short)17, (short)35);
                    ShopScreen.currentRect = UiLayout.getRect(17, 8);
                    GraphicsUtil.drawNumber(graphics, String.valueOf(combatUnit.stats[12]), UiLayout.getRect(17, 6), 6, (byte)3);
                    drawLayoutText(graphics, GameData.skillNames[combatUnit.stats[13]][0], 17, 7, 17, combatUnit.hasWeapon ? 16711680 : (CGame.hasFlag((byte)2) ? 13473017 : 16777215));
                    // Guarded against a zero maximum, so a target with no max HP draws an empty
                    // bar.
                    final int fillWidth = (combatUnit.stats[1] != 0) ? (ShopScreen.currentRect[2] * combatUnit.stats[0] / combatUnit.stats[1]) : 0;
                    graphics.setColor(16711680);
                    graphics.fillRect(ShopScreen.currentRect[0], ShopScreen.currentRect[1], fillWidth, ShopScreen.currentRect[3]);
                }
            }
        }
    }

    
    /**
     * Resets the keys and puts the save prompt on option 0 in a fixed box 340 wide and 48 high,
     * which drawSaveDialog draws inside.
     */
    public static void reset() {
        KeyInput.reset();
        ShopScreen.dialogChoice = 0;
        ShopScreen.dialogRect = new short[] { 30, 96, 340, 48 };
    }

    
    /**
     * Taps on layout 9: rows 8 and 4 post 20480 and 8192, and rows 10 to 12 select tabIndex 0 to
     * 2.
     */
    public static void handleMenuTouch(final int x, final int y) {
        if (TouchController.inRect(x, y, UiLayout.getRect(9, 8))) {
            KeyInput.pressKeys(20480);
        }
        else if (TouchController.inRect(x, y, UiLayout.getRect(9, 4))) {
            KeyInput.pressKeys(8192);
        }
        byte b = 0;
        while (b < 3) {
            if (TouchController.inRect(x, y, UiLayout.getRect(9, b + 10))) {
                ShopScreen.tabIndex = b;
            }
            ++b;
        }
    }

    
    /**
     * Title screen. Before titleDone it shows three start images with a prompt hidden every eighth
     * frame. After that it shows the chapter page for tabIndex with its description, the
     * opened-chapter popups, the lock buttons and the activation dialog.
     */
    public static void drawMenu(final Graphics graphics) {
        CGame.fillScreen(graphics, 0);
        if (!CGame.titleDone) {
            graphics.drawImage(ShopScreen.backgroundImages[0], 0, 0, 0);
            // frameTick runs from 0 to 101 and restarts, so the blink keeps its rhythm.
            if (ShopScreen.frameTick > 100) {
                ShopScreen.frameTick = 0;
            }
            else {
                ++ShopScreen.frameTick;
            }
            // blinking prompt
            if (ShopScreen.frameTick % 8 != 0) {
                graphics.drawImage(ShopScreen.backgroundImages[1], 200, 200, 3);
            }
            graphics.drawImage(ShopScreen.backgroundImages[2], 350, 190, 20);
        }
        else {
            ShopScreen.clickState = 0;
            UiLayout.drawTitle(graphics, (short)46);
            drawTextInBox(graphics, ShopScreen.descriptions[ShopScreen.tabIndex][1], 46, 2, 17, 16777215);
            if (ShopScreen.tabIndex == 0) {
                UiLayout.drawTab(graphics, (short)46, ShopScreen.tabIndex + 3);
            }
            else if (ShopScreen.tabIndex == 1) {
                UiLayout.drawTab(graphics, (short)46, ShopScreen.tabIndex + 3);
                if (CGame.hopeChapterOpen && confirmPending) {
                    UiLayout.drawTitle(graphics, (short)49);
                    drawTextInBox(graphics, "开启希望篇", 49, 2, 0, 16777215);
                    drawTextInBox(graphics, "开启成功", 48, 3, 0, 16777215);
                }
            }
            else if (ShopScreen.tabIndex == 2) {
                UiLayout.drawTab(graphics, (short)46, ShopScreen.tabIndex + 3);
                if (CGame.truthChapterOpen && confirmPending) {
                    UiLayout.drawTitle(graphics, (short)49);
                    drawTextInBox(graphics, "开启真实&希望篇", 49, 2, 0, 16777215);
                    drawTextInBox(graphics, "开启成功", 48, 3, 0, 16777215);
                }
            }
            if (ShopScreen.isConfirmed) {
                CGame.drawSelector(graphics);
            }
            // Lock button sprites: 7 while a chapter is closed, and 8 once it is open but not yet
            // activated.
            if (!CGame.hopeChapterOpen) {
                UiLayout.drawButton(graphics, 46, 7, UiLayout.getX(46, 4), UiLayout.getY(46, 4));
            }
            else if (CGame.hopeChapterOpen && !ShopScreen.activated && !CGame.truthChapterOpen) {
                UiLayout.drawButton(graphics, 46, 8, UiLayout.getX(46, 4), UiLayout.getY(46, 4));
            }
            if (!CGame.truthChapterOpen) {
                UiLayout.drawButton(graphics, 46, 7, UiLayout.getX(46, 5), UiLayout.getY(46, 5));
            }
            else if (CGame.truthChapterOpen && !ShopScreen.activated) {
                UiLayout.drawButton(graphics, 46, 8, UiLayout.getX(46, 5), UiLayout.getY(46, 5));
            }
            if (ShopScreen.dialogOpen) {
                graphics.drawImage(ShopScreen.backgroundImages[0], 0, 0, 0);
                graphics.drawImage(ShopScreen.backgroundImages[1], 200, 200, 3);
                graphics.drawImage(ShopScreen.backgroundImages[2], 350, 190, 20);
                UiLayout.drawTitle(graphics, (short)49);
                if (ShopScreen.gemImage == null) {
                    ShopScreen.gemImage = GraphicsUtil.loadImage("zuangshi");
                }
                drawTextInBox(graphics, " 激活游戏", 48, 2, 0, 16777215);
                drawTextInBox(graphics, "[/N] 激活游戏成功，开启后续所有关卡。", 48, 3, 0, 16777215);
            }
        }
    }

    
    /**
     * Save prompt input: up or down toggles the two options. Confirm on option 0 saves, sets
     * SaveManager.hasArmData and shows a message. Confirm on either option, or back, returns to
     * the previous state.
     */
    public static void updateSaveDialog() {
        if (KeyInput.isNewlyPressed(1) || KeyInput.isNewlyPressed(2)) {
            ShopScreen.dialogChoice = (byte)(++ShopScreen.dialogChoice % 2);
        }
        if (KeyInput.isNewlyPressed(20480)) {
            if (ShopScreen.dialogChoice == 0) {
                CGame.saveGame();
                SaveManager.hasArmData = true;
                CGame.showMessage("游戏已存档");
            }
            CGame.setState(CGame.previousState);
        }
        else if (KeyInput.isNewlyPressed(8192)) {
            CGame.setState(CGame.previousState);
        }
    }

	/**
	 * Draws the stat column, equipment slots, item grid and whichever cursor, bubble or dialog the
	 * current state needs, and draws nothing while choosingSlot is set.
	 */
	private static final void drawTravelPanel(Graphics g) {
		if (!choosingSlot) {
			Layout.drawPanel(g, (short) 2);
			// attribute rows use the stat slots 4..10
			for (byte i = 0; i < 7; i++) {
				// Stats 4 to 10. In the preview steps (states 4 and 7, and state 6 on its first
				// row), a non-zero counts entry shows an up or down arrow and the value after the
				// change, never below 1; stat 10 with a change of -12 shows 1.
				tempIndex = (byte) (i + 4);
				short deltaValue = counts[tempIndex];
				if (state != 7 && state != 4 && (state != 6 || detailIndex2 != 0) || deltaValue == 0) {
					GraphicsUtil.drawNumber(g, String.valueOf(player.stats[tempIndex]),
							Layout.rectOf(2, i + 43), 6, (byte) 3);
				} else {
					UiLayout.drawSprite(g, 7, deltaValue > 0 ? 4 : 5, UiLayout.getRect(2, i + 50));
					GraphicsUtil.drawNumber(g, String.valueOf(Math.max(player.stats[tempIndex] + deltaValue, 1)),
							Layout.rectOf(2, i + 43), 6, deltaValue > 0 ? (byte) 1 : (byte) 0);
				}
			}
			if (state > 0) {
				Layout.drawPanel(g, (short) 2, selectedIndex + 19);
			}
			if (state == 2) {
				Layout.drawPanel(g, (short) 2, cursor + 23);
			}
			// Sixteen cells starting at row lastTab. Stack counts are drawn for every category
			// except equipment (selectedIndex 0).
			for (int i = 0; i < 16 && (tempIndex = (byte) ((lastTab << 2) + i)) < items.length; i++) {
				drawX = Layout.xOf(2, i + 23);
				drawY = Layout.yOf(2, i + 23);
				CGame.drawSprite(g, items[tempIndex].getIcon(), drawX, drawY);
				if (tempIndex < items.length && selectedIndex != 0) {
					GraphicsUtil.drawNumber(g, String.valueOf(items[tempIndex].level),
							Layout.rectOf(2, i + 23), 40, (byte) 3);
				}
			}
			if (state == 4) {
				Layout.drawPanel(g, (short) 2, offset + 15);
			}
			if (state == 5) {
				Layout.drawPanel(g, (short) 2, detailIndex + 14);
			}
			// The five equipped items sit on elements 14 to 18.
			for (int i = 0; i < 5; i++) {
				drawX = Layout.xOf(2, i + 14);
				drawY = Layout.yOf(2, i + 14);
				Equipment equipped = player.getEquipped((byte) i);
				if (equipped != null)
					CGame.drawSprite(g, equipped.getIcon(), drawX, drawY);
			}
			if (state == 6) {
				drawX = Layout.xOf(2, detailIndex + 14);
				drawY = Layout.yOf(2, detailIndex + 14);
				Layout.drawPanel(g, (short) 11, drawX, drawY);
				Layout.drawPanel(g, (short) 11, detailIndex2 + 2, drawX, drawY);
			}
			if (state == 3) {
				redrawNeeded = true;
				if (!choosingSlot) {
					// The cursor's target is the cell moved up 16 px for each full row of six above
					// the cursor, once: cursor 13 gives 13/6 = 2, so 32 px.
					basePos[1] = (short) (Layout.yOf(2, cursor + 23) - ((cursor / 6) << 4));
				}
				drawX = Layout.xOf(2, cursor + 23);
				drawY = Layout.yOf(2, cursor + 23);
				int bubbleId;
				if (selectedIndex == 0) {
					bubbleId = 10;
				} else {
					bubbleId = 12;
				}
				if (actionPending) {
					// The action menu sits 30 px lower than the plain bubble, and both use the
					// same row shift as basePos.
					Layout.drawPanel(g, (short) 25, drawX,
							(short) (drawY - ((cursor / 6) << 4) + 30));
					Layout.drawPanel(g, (short) 25, itemCount + 2,
							drawX, (short) (drawY - ((cursor / 6) << 4) + 30));
				} else {
					Layout.drawPanel(g, (short) bubbleId, drawX,
							(short) (drawY - ((cursor / 6) << 4)));
					Layout.drawPanel(g, (short) bubbleId, subIndex + 2,
							drawX, (short) (drawY - ((cursor / 6) << 4)));
				}
			} else if (state == 7) {
				drawX = Layout.xOf(2, equipIndex + 14);
				drawY = Layout.yOf(2, equipIndex + 14);
				CGame.drawSprite(g, items[cursor + (pageIndex << 4)]
						.getIcon(), drawX, drawY);
			}
			if (state == 2) {
				if ((state != 5) && (state != 6) && (state != 2)) {
					Layout.drawPanel(g, (short) 2, cursor + 23);
				}
				short[] rect = Layout.rectOf(2, 42);
				// The marker step splits the rect over the number of rows of four plus one. With
				// 22 items that is 6 steps, so in 120 px each step is 20 px and row 3 sits 60 px
				// down.
				final short step = (short) (items.length / 4 + 1);
				if (listPageCount >= 2) {
					if (iconImage == null) {
						iconImage = GraphicsUtil.loadImage("huadong");
					}
					final byte stepY = (byte) (rect[3] / step);
					g.drawImage(iconImage, rect[0], rect[1] + (lastTab + cursor / 4) * stepY, 0);
				}
				if ((cursor + (lastTab << 2)) < items.length
						&& items[cursor + (lastTab << 2)] != null
						&& !detailOpen) {

					final int color2 = itemColor(items[cursor
							+ (lastTab << 2)]);
					if ((cursor + (lastTab << 2)) < items.length)
						drawBubble(g, items[cursor + (lastTab << 2)].getName(),
								Layout.xOf(2, cursor + 23), Layout.centerY(2, cursor + 23), color2,
								0x99000000, 20);
				}
			}
			if (detailOpen)
				drawItemDetails(g, selectedItem);
			if (confirmDiscard) {
				redrawNeeded = false;
				Layout.drawPanel(g, (short) 27);
				// The prompt says equipment when subIndex is 2, the equipment discard row, and
				// item otherwise.
				String text = "确认丢弃该" + (subIndex == 2 ? "装备？" : "物品？");
				drawTextInBox(g, text, 27, 2, 17, 0xFFFFFF);
				UiLayout.drawSprite(g, 19, 6, UiLayout.getX(27, 3), UiLayout.getY(27, 3));
				UiLayout.drawSprite(g, 19, 7, UiLayout.getX(27, 4), UiLayout.getY(27, 4));
			}
		}
	}

	/**
	 * Loads the recipe of entry tabIndex + (pageIndex << 4): the product, its materials and the
	 * money price. Material ids of 100 or more are equipment (id - 100) counted by pieces owned;
	 * lower ids are goods counted by stack level in the bag. costs {x, 105, 1, 18, 3, 500} needs
	 * one piece of equipment 5, three of goods 18 and 500 money.
	 */
	public static final void loadItemCache() {
		selectedItem = ItemManager.createGoods((short) 0,
				counts[tabIndex + (pageIndex << 4)], (byte) 0, true);
		costs = DataCodec.toShorts(selectedItem.getKind());
		itemCache = new Equipment[(costs.length - 1) >> 1];
		ownedCounts = new short[itemCache.length];
		for (int i = 1; i < costs.length - 1; i += 2) {
			if (costs[i] >= 100) {
				itemCache[i >> 1] = ItemManager.createGoods(
						(short) 0, (short) (costs[i] - 100), (byte) 0, true);
				// equipList keeps the owned pieces of the last equipment material; the pick step
				// (state 5) lists them.
				equipList = CGame.hero.findItems(costs[i] - 100, (byte) 0);
				if (equipList == null || equipList.length == 0)
					ownedCounts[i >> 1] = 0;
				else
					ownedCounts[i >> 1] = (short) equipList.length;
			} else {
				itemCache[i >> 1] = ItemManager.createGoods(
						(short) 1, costs[i], (byte) 0, true);
				final Equipment item = (Equipment) CGame.hero.bag
						.get(String.valueOf(itemCache[i >> 1].packedData));
				if (item == null)
					ownedCounts[i >> 1] = 0;
				else
					ownedCounts[i >> 1] = item.level;
			}
		}
		bonusPoints = costs[costs.length - 1];
	}

	/**
	 * Skill tab: the skill grid with locked skills darkened, the selection box and description,
	 * the menus of states 2 and 3, and the info popup. Nothing is drawn while loaded is set, which
	 * leaves the HUD's held icon in view.
	 */
	private static final void drawTravelTab(Graphics g) {
		if (!loaded) {
			if (CGame.hero.battleMode == 0)
				Layout.drawPanel(g, (short) 13);
			else
				Layout.drawPanel(g, (short) 35);
			GraphicsUtil.drawNumber(g, String.valueOf(CGame.hero.expTotal),
					Layout.rectOf(13, 49), 3, (byte) 3);
			for (byte i = 0; i < player.actions.length; i++) {
				if (player.actions[i] != null) {
					CGame.drawPublicIcon(g, player.actions[i].getIcon(),
							Layout.xOf(13, i + 24), Layout.yOf(13, i + 24));
					// A skill whose state[2] is 0 or less is covered by a translucent dark box.
					if (player.actions[i].state[2] <= 0) {
						currentRect = Layout.rectOf(13, i + 24);
						GraphicsUtil.fillCachedRect(g, currentRect[0] + 1,
								currentRect[1] + 1, currentRect[2] - 2,
								currentRect[3] - 2, 0x50000000);
					}
				}
			}
			switch (state) {
			case 0:
				Layout.drawPanel(g, (short) 0, tabIndex + 2);
				descriptionText = "按确定键可进入界面，查看技能详细信息";
				break;
			case 1: {
				redrawNeeded = true;
				short[] rect = Layout.rectOf(13, selectedIndex + 24);
				g.setColor(0x00FF00);
				g.drawRect(rect[0], rect[1], rect[2] - 1, rect[3] - 1);
				descriptionText = player.actions[selectedIndex].getDescription(true)
						+ player.actions[selectedIndex].getName();
				drawTextInBox(g, descriptionText, 13, 48, 17, 0xFFFFFF);
				Layout.drawPanel(g, (short) 0, tabIndex + 2);
				break;
			}
			case 2: {
				Layout.drawPanel(g, (short) 0, tabIndex + 2);
				drawTextInBox(g, descriptionText, 13, 48, 17, 0xFFFFFF);
				redrawNeeded = true;
				short px = Layout.xOf(13, selectedIndex + 24);
				short py = Layout.yOf(13, selectedIndex + 24);
				Layout.drawPanel(g, (short) 14, px, py);
				Layout.drawPanel(g, (short) 14, cursor + 2, px, py);
				break;
			}
			case 3: {
				Layout.drawPanel(g, (short) 0, tabIndex + 2);
				redrawNeeded = true;
				short px = Layout.xOf(13, selectedIndex + 24);
				short py = Layout.yOf(13, selectedIndex + 24);
				Layout.drawPanel(g, (short) 25, px, py);
				Layout.drawPanel(g, (short) 25, subIndex + 2, px, py);
				break;
			}
			default:
				break;
			}
			if (inSubMenu) {
				redrawNeeded = false;
				Layout.drawPanel(g, (short) 9);
				String detailText = player.actions[selectedIndex].getName();
				String itemName = ItemManager
						.getItemName(player.actions[selectedIndex].state[1]);
				drawX = Layout.xOf(9, 6);
				drawY = Layout.yOf(9, 6);
				CGame.drawPublicIcon(g, player.actions[selectedIndex].getIcon(),
						drawX, drawY);
				drawTextInBox(g, itemName, 9, 3, 17, 0xFFFFFF);
				drawTextInBox(g, detailText, 9, 5, 17, 0xFFFFFF);
			}

		}
	}

	/**
	 * Builds labels for the task screen from the list chosen by subIndex, each row holding title,
	 * text and reward text, then pages them six at a time. Tasks in state 99 get a "(未提交)" suffix,
	 * and the first "M" in the text is replaced with progress from hero.shopStock.
	 */
	public static void buildTaskRows() {
		int[] items;
		if (subIndex == 0)
			items = TaskLists.getTaskIds();
		else
			items = TaskLists.getExtraTaskIds();
		labels = null;
		labels = new String[items.length][3];
		for (int i = 0; i < items.length; i++) {
			labels[i][0] = Task.entries[items[i]].title;
			if (Task.entries[items[i]].state == 99)
				labels[i][0] = labels[i][0] + "(未提交)";
			labels[i][1] = Task.entries[items[i]].text;
			if (labels[i][1].indexOf("M") != -1) {
				int amount = (CGame.hero.shopStock.get(String.valueOf(items[i])) != null ? Integer.parseInt(String
						.valueOf(CGame.hero.shopStock.get(String
								.valueOf(items[i])))) : 0);

				labels[i][1] = labels[i][1].substring(0,
						labels[i][1].indexOf("M"))
						+ amount
						+ labels[i][1]
								.substring(labels[i][1].indexOf("M") + 1,
										labels[i][1].length());
			}
			labels[i][2] = TaskLists.getTaskDescription(items[i]);
		}
		setupPaging(labels.length, (byte) 6, true);
	}

	/**
	 * Settings tab (panel 16) with four pages chosen by selectedIndex: plain settings,
	 * achievements, warehouse and tasks. Drawing state 1 also sets the page flags canBuy, hasArmor
	 * and hasShield, which update and state 2 read.
	 */
	private static final void drawSkillEditMode(Graphics g) {
		Layout.drawPanel(g, (short) 16);
		Layout.drawPanel(g, (short) 37);
		Layout.drawPanel(g, (short) 37, selectedIndex + 1);
		switch (state) {
		case 1:
			switch (selectedIndex) {
			case 0:
				hasArmor = false;
				hasShield = false;
				canBuy = true;
				break;
			case 1:
				hasArmor = true;
				hasShield = false;
				Layout.drawPanel(g, (short) 3);
				Layout.drawPanel(g, (short) 37);
				Layout.drawPanel(g, (short) 37, selectedIndex + 1);
				// Achievement names are stored in triples, with the name at index*3 and the
				// description at index*3+1. Seven are listed per page, bounded by
				// Achievements.count.
				for (byte j = 0; j < 7 && pageIndex * 7 + j < Achievements.count; j++) {
					drawTextInBox(g, Achievements.achievementNames[(pageIndex * 7 + j) * 3]
							+ (Achievements.achievementDone[pageIndex * 7 + j][0] ? "(达成)" : ""), 3, j + 21,
							17, 0xFFFFFF);
				}
				break;
			case 2:
				// Until isActive is set by buying the warehouse in the gem mall, a prompt is drawn
				// instead. Once it is bought, both lists of category 0 are reloaded on every
				// frame.
				if (!isActive) {
					Layout.drawPanel(g, (short) 49);
					drawTextInBox(g, "开启公共仓库", 49, 2, 0, 0xFFFFFF);
					drawTextInBox(g, "该功能未开启，将转入购买页面", 49, 3, 0, 0xFFFFFF);
					redrawNeeded = false;
					break;
				}
				hasArmor = false;
				hasShield = false;
				canBuy = false;
				hasMagic = true;
				loadItems((byte) 0);
				Layout.drawPanel(g, (short) 31);
				Layout.drawPanel(g, (short) 31, 29);
				Layout.drawPanel(g, (short) 31, 6);
				Layout.drawPanel(g, (short) 37);
				Layout.drawPanel(g, (short) 37, 3);
				for (byte i = 0; i < 12 && (tempIndex = (byte) ((state == 1 ? pageIndex : (byte) 0) * 12 + i)) < items.length; i++) {
					drawX = Layout.xOf(31, i + 32);
					drawY = Layout.yOf(31, i + 32);
					CGame.drawSprite(g, items[tempIndex].getIcon(), drawX, drawY);
				}
				if (state == 1) {
					drawSlideMarks(g, Layout.rectOf(31, 50));
				}
				for (byte j = 0; j < 12 && (listIndex = (byte) ((state == 2 ? pageIndex : (byte) 0) * 12 + j)) < bagItems.length; j++) {
					drawX = Layout.xOf(31, j + 9);
					drawY = Layout.yOf(31, j + 9);
					CGame.drawSprite(g, bagItems[listIndex].getIcon(), drawX, drawY);
				}
				break;
			case 3:
				canBuy = false;
				hasArmor = false;
				hasShield = true;
				subIndex = 0;
				// The task page rebuilds labels on every frame with subIndex 0.
				buildTaskRows();
				Layout.drawPanel(g, (short) 5);
				Layout.drawPanel(g, (short) 37);
				Layout.drawPanel(g, (short) 37, 4);
				Layout.drawPanel(g, (short) 5, subIndex + 12);
				for (byte dy = 0; dy < 6
						&& pageIndex * 6 + dy < labels.length; dy++) {
					drawTextInBox(g, labels[pageIndex * 6 + dy][0], 5,
							dy + 22, 20, 0xFFFFFF);
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			if (hasArmor) {
				Layout.drawPanel(g, (short) 3);
				Layout.drawPanel(g, (short) 3, cursor + 13);
				Layout.drawPanel(g, (short) 37);
				Layout.drawPanel(g, (short) 37, selectedIndex + 1);
				// The achievement marker moves by lastTab plus cursor over Achievements.count
				// rows.
				drawSlideMarksStep(g, Layout.rectOf(3, 29), Achievements.count, cursor);
				for (byte j = 0; j < 7; j++) {
					drawTextInBox(g, Achievements.achievementNames[(lastTab + j) * 3]
							+ (Achievements.achievementDone[lastTab + j][0] ? "(达成)" : ""), 3, j + 21, 17,
							0xFFFFFF);
				}
				currentRect = Layout.rectOf(3, 30);
				descriptionText = "[C=10]描述:[/C][/N]" + Achievements.achievementNames[(cursor + lastTab) * 3 + 1];
				drawScrollingLine(g, descriptionText, currentRect, 0xFFFFFF);
			}
			if (hasShield)
				drawTaskPanel(g);
			if (canBuy)
				Layout.drawPanel(g, (short) 16, cursor + 13);
			break;
		case 3:
			Layout.drawPanel(g, (short) 5);
			Layout.drawPanel(g, (short) 5, subIndex + 12);
			Layout.drawPanel(g, (short) 37);
			Layout.drawPanel(g, (short) 37, 4);
			currentRect = Layout.rectOf(5, 31);
			for (byte dy = 0; dy < 6
					&& pageIndex * 6 + dy < labels.length; dy++) {
				drawTextInBox(g, labels[pageIndex * 6 + dy][0], 5,
						dy + 22, 20, 0xFFFFFF);
			}
			break;
		case 4:
			Layout.drawPanel(g, (short) 5);
			Layout.drawPanel(g, (short) 5, subIndex + 12);
			Layout.drawPanel(g, (short) 37);
			Layout.drawPanel(g, (short) 37, 4);
			Layout.drawPanel(g, (short) 5, offset + 14);
			drawSlideMarksStep(g, Layout.rectOf(5, 32), (short) labels.length, offset);
			for (byte dy = 0; dy < 6
					&& pageIndex * 6 + dy < labels.length; dy++) {
				drawTextInBox(g, labels[lastTab + dy][0], 5,
						dy + 22, 20, 0xFFFFFF);
			}
			currentRect = Layout.rectOf(5, 31);
			if (offset + pageIndex * 6 < labels.length) {
				descriptionText = "[C=10]任务说明:[/C][/N]" + labels[lastTab + offset][1]
						+ "[/N][C=10]任务奖励:[/C][/N]" + labels[lastTab + offset][2];
				drawScrollingLine(g, descriptionText, currentRect, 0xFFFFFF);
			}
			break;
		// Warehouse grids: the hero's list pages in state 5 and the other list in state 2. Levels
		// are shown unless detailIndex is 0.
		case 5:
			Layout.drawPanel(g, (short) 31);
			Layout.drawPanel(g, (short) 31, detailIndex + 29);
			Layout.drawPanel(g, (short) 31, detailIndex + 6);
			Layout.drawPanel(g, (short) 37);
			Layout.drawPanel(g, (short) 37, 3);
			for (byte i = 0; i < 12 && (tempIndex = (byte) ((state == 5 ? pageIndex : (byte) 0) * 12 + i)) < items.length; i++) {
				drawX = Layout.xOf(31, i + 32);
				drawY = Layout.yOf(31, i + 32);
				CGame.drawSprite(g, items[tempIndex].getIcon(), drawX, drawY);
				if (tempIndex < items.length && detailIndex != 0) {
					GraphicsUtil.drawNumber(g, String.valueOf(items[tempIndex].level),
							Layout.rectOf(31, i + 32), 40, (byte) 3);
				}
			}
			drawSlideMarks(g, Layout.rectOf(31, 50));
			for (byte j = 0; j < 12 && (listIndex = (byte) ((state == 2 ? pageIndex : (byte) 0) * 12 + j)) < bagItems.length; j++) {
				drawX = Layout.xOf(31, j + 9);
				drawY = Layout.yOf(31, j + 9);
				CGame.drawSprite(g, bagItems[listIndex].getIcon(), drawX, drawY);
				if (listIndex < bagItems.length && detailIndex != 0) {
					GraphicsUtil.drawNumber(g, String.valueOf(bagItems[listIndex].level),
							Layout.rectOf(31, j + 9), 40, (byte) 3);
				}
			}
			break;
		case 6:
			Layout.drawPanel(g, (short) 31);
			Layout.drawPanel(g, (short) 31, detailIndex + 29);
			Layout.drawPanel(g, (short) 31, detailIndex + 6);
			Layout.drawPanel(g, (short) 37);
			Layout.drawPanel(g, (short) 37, 3);
			if (!TouchController.toggled) {
				Layout.drawPanel(g, (short) 31, detailIndex2 + 32);
			} else {
				Layout.drawPanel(g, (short) 31, detailIndex2 + 9);
			}
			for (byte i = 0; i < 12 && (tempIndex = (byte) ((state == 5 ? pageIndex : (byte) 0) * 12 + i)) < items.length; i++) {
				drawX = Layout.xOf(31, i + 32);
				drawY = Layout.yOf(31, i + 32);
				CGame.drawSprite(g, items[tempIndex].getIcon(), drawX, drawY);
				if (tempIndex < items.length && detailIndex != 0) {
					GraphicsUtil.drawNumber(g, String.valueOf(items[tempIndex].level),
							Layout.rectOf(31, i + 32), 40, (byte) 3);
				}
			}
			drawSlideMarks(g, Layout.rectOf(31, 50));
			for (byte j = 0; j < 12 && (listIndex = (byte) ((state == 2 ? pageIndex : (byte) 0) * 12 + j)) < bagItems.length; j++) {
				drawX = Layout.xOf(31, j + 9);
				drawY = Layout.yOf(31, j + 9);
				CGame.drawSprite(g, bagItems[listIndex].getIcon(), drawX, drawY);
				if (listIndex < bagItems.length && detailIndex != 0) {
					GraphicsUtil.drawNumber(g, String.valueOf(bagItems[listIndex].level),
							Layout.rectOf(31, j + 9), 40, (byte) 3);
				}
			}
			// name bubble over the selected slot of the active list
			if (!TouchController.toggled) {
				if (items.length > detailIndex2 + pageIndex * 12) {
					int color2 = itemColor(items[detailIndex2 + pageIndex * 12]);
					drawBubble(g, items[detailIndex2 + pageIndex * 12].getName(), Layout.xOf(31, detailIndex2 + 32),
							Layout.centerY(31, detailIndex2 + 32), color2, 0x99000000, 20);
				}
				break;
			}
			if (bagItems.length > detailIndex2 + pageIndex * 12) {
				int color2 = itemColor(bagItems[detailIndex2 + pageIndex * 12]);
				drawBubble(g, bagItems[detailIndex2 + pageIndex * 12].getName(), Layout.xOf(31, detailIndex2 + 9),
						Layout.centerY(31, detailIndex2 + 9), color2, 0x99000000, 20);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Build the task table: title, description and reward text for each task
	 */
	public static void loadTaskList() {
		int[] taskIds;
		if (selectedIndex == 0) {
			taskIds = TaskLists.getTaskIds();
		} else {
			taskIds = TaskLists.getExtraTaskIds();
		}
		labels = null;
		int[] dimensions = {taskIds.length, 3};
		labels = (String[][]) Array.newInstance(String.class, dimensions);
		for (int taskIndex = 0; taskIndex < taskIds.length; taskIndex++) {
			labels[taskIndex][0] = Task.entries[taskIds[taskIndex]].title;
			if (Task.entries[taskIds[taskIndex]].state == 99) {
				StringBuffer buffer = new StringBuffer();
				String[] row = labels[taskIndex];
				row[0] = buffer.append(row[0]).append("(\u672a\u63d0\u4ea4)").toString();
			}
			labels[taskIndex][1] = Task.entries[taskIds[taskIndex]].text;
			// Replace the "M" placeholder with the task's progress counter
			if (labels[taskIndex][1].indexOf("M") != -1) {
				// Progress comes from hero.shopStock keyed by the task id as a string, and is 0
				// when there is no entry. Only the first "M" is replaced; for example, "Find M"
				// with progress 3 becomes "Find 3". A stored value that is not numeric makes
				// parseInt throw.
				int progress = CGame.hero.shopStock.get(String.valueOf(taskIds[taskIndex])) != null
						? Integer.parseInt(String.valueOf(CGame.hero.shopStock.get(String.valueOf(taskIds[taskIndex])))) : 0;
				labels[taskIndex][1] = new StringBuffer().append(labels[taskIndex][1].substring(0, labels[taskIndex][1].indexOf("M"))).append(progress)
						.append(labels[taskIndex][1].substring(labels[taskIndex][1].indexOf("M") + 1, labels[taskIndex][1].length())).toString();
			}
			labels[taskIndex][2] = TaskLists.getTaskDescription(taskIds[taskIndex]);
		}
	}

	/**
	 * Crafting: ten recipe icons per page, the selected product under a dark cover, each material
	 * with its needed amount coloured by whether enough is owned, and the money price. The
	 * per-state popups follow for every entry except the last.
	 */
	private static final void drawCatalog(Graphics g) {
		CGame.drawBackground(g, 0);
		drawBackground(g);
		Layout.drawPanel(g, (short) 19);
		Layout.drawElement(g, (short) 19, tabIndex % 10 + 9);
		drawIfActive(g, confirmed, (short) 19, 33);

		// Draw the ten entries of the current page
		curPage = (byte) (tabIndex / 10);
		for (int entry = curPage * 10; entry < (curPage + 1) * 10 && entry < counts.length; entry++) {
			vx = UiLayout.getX(19, entry + 9 - curPage * 10);
			vy = UiLayout.getY(19, entry + 9 - curPage * 10);
			CGame.drawPublicIcon(g, ItemManager.getGoodsIconId((short) 0, counts[entry]), vx, vy);
		}

		// Scroll bar thumb
		short[] sliderRect = Layout.elementRect(19, 31);
		if (sliderImage == null) {
			sliderImage = GraphicsUtil.loadImage("huadong");
		}
		// scrollSteps is the page count from setupPaging; the thumb moves one share of the rect
		// per page.
		byte step = (byte) (sliderRect[3] / scrollSteps);
		g.drawImage(sliderImage, sliderRect[0], sliderRect[1] + step * curPage, 0);

		if (tabIndex < counts.length) {
			if (state != 5) {
				drawLayoutText(g, ItemManager.getTypeName((short) 0, (byte) counts[tabIndex]), 19, 30, 17, 16777215);
			}
			vx = Layout.elementX(19, 26);
			vy = Layout.elementY(19, 26);
			CGame.drawPublicIcon(g, selectedItem.getIcon(), vx, vy);
			areaRect = Layout.elementRect(19, 26);
			GraphicsUtil.fillCachedRect(g, areaRect[0] + 1, areaRect[1] + 1, areaRect[2] - 2, areaRect[3] - 2, 1342177280);
			for (int itemIdx = 0; itemIdx < itemCache.length; itemIdx++) {
				vx = Layout.elementX(19, slotPositions[itemIdx]);
				vy = Layout.elementY(19, slotPositions[itemIdx]);
				CGame.drawPublicIcon(g, itemCache[itemIdx].getIcon(), vx, vy);
				// Amounts use colour 5 when ownedCounts is below the need and 3 otherwise. The
				// price uses 5 when hero.level is below bonusPoints.
				GraphicsUtil.drawNumber(g, String.valueOf(costs[(itemIdx << 1) + 2]), UiLayout.getRect(19, slotPositions[itemIdx]), 40,
						ownedCounts[itemIdx] < costs[(itemIdx << 1) + 2] ? (byte) 5 : (byte) 3);
			}
			GraphicsUtil.drawNumber(g, String.valueOf(bonusPoints), UiLayout.getRect(19, 29), 3, CGame.hero.level < bonusPoints ? (byte) 5 : (byte) 4);
		}

		// The material list and every state dialog are shown only before the last entry of
		// counts.
		if (tabIndex < counts.length - 1) {
			StringBuffer tStr = new StringBuffer();
			vx = Layout.elementX(30, 2);
			vy = (short) (Layout.elementY(30, 2) + 10);
			tStr.append("[C=10]       \u6240\u9700\u6750\u6599[/C]");
			vy += 23;
			tStr.append("[/N]");
			for (int itemIdx = 0; itemIdx < itemCache.length; itemIdx++) {
				tStr.append(new StringBuffer().append("[/N]").append(itemCache[itemIdx].getDisplayName())
						.append(ownedCounts[itemIdx] < costs[(itemIdx << 1) + 2] ? "[C=2]" : "[C=1]").append(" x ")
						.append(costs[(itemIdx << 1) + 2]).append("[/C]").toString());
			}
			tStr.append(new StringBuffer().append("[/N]\u91d1\u5e01").append(CGame.hero.level < bonusPoints ? "[C=2]" : "[C=1]")
					.append(" x ").append(bonusPoints).append("[/C]").toString());
			drawTextInBox(g, tStr.toString(), 19, 32, 17, 16777215);
			vy = 0;

			switch (state) {
				case 1:
					// Action buttons beside the selected entry
					Layout.drawElement(g, (short) 19, tabIndex % 10 + 9);
					vx = Layout.elementX(19, tabIndex % 10 + 9);
					vy = Layout.elementY(19, tabIndex % 10 + 9);
					Layout.drawPanelAt(g, (short) 28, (short) (vx - 80), (short) (vy + 35));
					Layout.drawElementAt(g, (short) 28, selectedIndex + 2, (short) (vx - 80), (short) (vy + 35));
					if (confirmOpen) {
						Layout.drawPanel(g, (short) 30);
						vx = Layout.elementX(30, 2);
						vy = Layout.elementY(30, 2);
						Layout.drawPart(g, 7, 13, vx, vy);
						CGame.drawPublicIcon(g, selectedItem.getIcon(), vx, vy);
						drawTextInBox(g, selectedItem.getDisplayName(), 30, 3, 17, 16777215);
						vy += 10;
						tStr.append("[/N][/N][C=10]       \u6240\u9700\u6750\u6599[/C]");
						vy += 23;
						tStr.append("[/N]");
						for (int itemIdx = 0; itemIdx < itemCache.length; itemIdx++) {
							tStr.append(new StringBuffer().append("[/N]").append(itemCache[itemIdx].getDisplayName())
									.append(ownedCounts[itemIdx] < costs[(itemIdx << 1) + 2] ? "[C=2]" : "[C=1]").append(" x ")
									.append(costs[(itemIdx << 1) + 2]).append("[/C]").toString());
						}
						drawTextInBox(g,
								tStr.append(new StringBuffer().append("[/N]\u91d1\u5e01")
								.append(CGame.hero.level < bonusPoints ? "[C=2]" : "[C=1]").append(" x ").append(bonusPoints).append("[/C]")
								.toString()).toString(), 30, 4, 17, 16777215);
						vy = 0;
					}
					break;
				case 2:
					// Confirm before fusing, since the game is saved afterwards
					Layout.drawPanel(g, (short) 27);
					drawTextInBox(g,
							"\u878d\u5408\u540e\u5c06\u81ea\u52a8\u50a8\u5b58\u5e76\u8986\u76d6\u5f53\u524d\u5b58\u6863\uff0c\u662f\u5426\u7ee7\u7eed?",
							27, 2, 20, 16777215);
					Layout.drawPart(g, 19, 6, Layout.elementX(27, 3), Layout.elementY(27, 3));
					Layout.drawPart(g, 19, 7, Layout.elementX(27, 4), Layout.elementY(27, 4));
					break;
				case 3:
					if (forgeActive) {
						animator.advanceFrame(forgeTimer, forgeOffset);
						// Animation finished: consume materials and gold, then store the result
						if (forgeOffset[0] == 0 && forgeOffset[1] == 0) {
							selectedItem.save();
							int totalUpgrades = 0;
							for (int levelBonus = 0; levelBonus < itemCache.length; levelBonus++) {
								if (itemCache[levelBonus].readField(-268435456) == 0) {
									CGame.hero.removeEquipment(equipList[detailIndex], (byte) costs[(levelBonus << 1) + 2]);
									totalUpgrades = (equipList[detailIndex].getLevel() >> 1) + equipList[detailIndex].slotCount;
								} else {
									CGame.hero.removeItems(itemCache[levelBonus], costs[(levelBonus << 1) + 2]);
								}
							}
							// The upgrade sum is level / 2 plus slotCount of the consumed
							// equipment. At 5 or more it is shifted at random: 8 becomes 8 + r - 5
							// with r below 3, so 3 to 5.
							if (totalUpgrades >= 5) {
								totalUpgrades = totalUpgrades + GraphicsUtil.randomIntBelow(totalUpgrades - 5) - 5;
							}
							// bonusPoints is the same amount checked against hero.level (the hero's
							// money) in the cost text, and it is deducted here as a negative addLevel.
							CGame.hero.addLevel(-bonusPoints);
							// Each non-zero bonus of the product grows by that sum before the
							// product goes into the bag and the game is saved.
							for (byte bonusSlot = 0; bonusSlot < 12; bonusSlot++) {
								if (selectedItem.bonuses[bonusSlot] != 0) {
									selectedItem.bonuses[bonusSlot] += totalUpgrades;
								}
							}
							CGame.hero.addItemToBag(selectedItem, (short) 1);
							CGame.saveGame();
							forgeActive = false;
							break;
						}
						// Until the animation reports both offsets as 0, one frame is drawn at the
						// screen centre on each paint.
						animator.drawFrame(g, forgeTimer, forgeOffset[0], 200, 120, false);
						break;
					}
					vx = Layout.elementX(27, 5);
					vy = Layout.elementY(27, 5);
					Layout.drawPanel(g, (short) 27);
					Layout.drawPart(g, 7, 13, vx, vy);
					CGame.drawPublicIcon(g, selectedItem.getIcon(), vx, vy);
					drawTextInBox(g, selectedItem.getDisplayName(), 27, 6, 17, itemColor(selectedItem));
					drawTextInBox(g, "\u5408\u6210\u6210\u529f", 27, 7, 17, 16777215);
					Layout.drawPart(g, 7, 14, Layout.elementX(27, 3), Layout.elementY(27, 3));
					Layout.drawPart(g, 19, 7, Layout.elementX(27, 4), Layout.elementY(27, 4));
					break;
				case 4:
					drawItemDetails(g, selectedItem);
					break;
				case 5:
					drawPageGrid(g, (short) detailIndex);
					if (detailIndex < equipList.length) {
						drawLayoutText(g, ItemManager.getTypeName((short) 0, equipList[detailIndex].getKind()), 19, 30, 17, 16777215);
						int itemColorVal = itemColor(equipList[detailIndex]);
						drawBubble(g, equipList[detailIndex].getName(), Layout.elementX(29, detailIndex % 10 + 3),
								Layout.elementBottom(29, detailIndex % 10 + 3), itemColorVal, -1728053248, 20);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Prepare the character select screen
	 */
	public static void enterScreen() {
		if (!CGame.screenReady) {
			for (int imageIndex = 0; imageIndex < backgroundImages.length; imageIndex++) {
				if (backgroundImages[imageIndex] == null) {
					backgroundImages[imageIndex] = GraphicsUtil.loadImage(new StringBuffer().append("start_").append(imageIndex + 1).toString());
				}
			}
		}
		tabIndex = 0;
		fadeStep = 0;
		// Look for an archive with clear state 3
		hasMainHero = false;
		game.SaveManager.refreshArmSlots();
		// Empty archive slots are skipped. Any archive with clearState 3 sets hasMainHero.
		for (int saveIndex = 0; saveIndex < game.SaveManager.armSlots.length; saveIndex++) {
			if (game.SaveManager.armSlots[saveIndex] != null && game.SaveManager.armSlots[saveIndex].waitTurns == 3) {
				hasMainHero = true;
				break;
			}
		}
		isConfirmed = false;
		loadAvatars();
		CGame.setSoftKeys(false);
		TileMap.markDirty();
	}

	private static final void drawMallMenu(Graphics g) {
		CGame.drawBackground(g, 0);
		switch (state) {
			case 0:
				// the mall's entries, as its cursor and taps read them: panel 15, entry i in element i + 5
				UiLayout.drawPanel(g, (short) 15);
				UiLayout.drawElement(g, (short) 15, mallCursor + 5);
				for (int i = 0; i < mallEntryCount; i++) {
					drawLayoutText(g, GameStrings.shopMenuItems[i], 15, i + 5, 17, 0xFFFFFF);
				}
				break;
			default:
				// Row 2 is all 5s, so for mallCursor 0 to 6 the roster is drawn behind panel 0 in
				// every state.
				switch (menuLayout[2][mallCursor]) {
					case 5:
						renderTeamRoster(g);
						Layout.drawPanel(g, (short) 0);
						Layout.drawElement(g, (short) 0, 6);
						return;
					default:
						Layout.drawPanel(g, (short) 0);
						Layout.drawElement(g, (short) 0, 6);
						return;
				}
		}
		Layout.drawPanel(g, (short) 0);
		Layout.drawElement(g, (short) 0, 6);
	}

	/**
	 * Release the screen's images and reset its state
	 */
	public static void releaseShopImages() {
		// Drops the three title images and resets the shared cursors. buttonImage and femaleAvatar
		// are set to null too, so loadIcons and loadAvatars must run again before those images are
		// drawn.
		for (int imageIndex = 0; imageIndex < backgroundImages.length; imageIndex++) {
			if (backgroundImages[imageIndex] != null) {
				backgroundImages[imageIndex] = null;
			}
		}
		isConfirmed = false;
		resetShopState();
		buttonImage = null;
		femaleAvatar = null;
	}

	/**
	 * Task list on layout 5: the titles of the current page of six and, in state 2, the selected
	 * task's description and reward in a scrolling box.
	 */
	private static final void drawTaskPanel(Graphics g) {
		Layout.drawPanel(g, (short) 5);
		UiLayout.drawElement(g, (short) 5, cursor + 12);
		Layout.drawElement(g, (short) 37, 4);
		// Up to six task titles on the current page
		for (byte menuItem = 0; menuItem < 6 && pageIndex * 6 + menuItem < labels.length; menuItem++) {
			drawLayoutText(g, labels[pageIndex * 6 + menuItem][0], 5, menuItem + 22, 20, 16777215);
		}
		switch (state) {
			case 2:
				UiLayout.drawElement(g, (short) 5, cursor + 14);
				areaRect = Layout.elementRect(5, 31);
				if (cursor + pageIndex * 6 < labels.length) {
					tempStr = new StringBuffer().append("[C=10]\u4efb\u52a1\u8bf4\u660e:[/C][/N]")
							.append(labels[pageIndex * 6 + cursor][1]).append("[/N][C=10]\u4efb\u52a1\u5956\u52b1:[/C][/N]")
							.append(labels[pageIndex * 6 + cursor][2]).toString();
					drawScrollingLine(g, tempStr, areaRect, 16777215);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Hero select input. Once screenReady, either the save slot choice runs (isConfirmed) or a
	 * hero is picked with left and right. Each start sets a spawn tile at its centre, the first
	 * phase and GameConfig.variables[86], then starts the current slot.
	 */
	public static void updateHeroSelect() {
		if (CGame.screenReady) {
			if (isConfirmed) {
				CGame.handleMenuInput();
				if (KeyInput.isPressed(20480)) {
					// The slot must exist and have battleMode 0, and either its waitTurns is 1 or
					// hasMainHero is set. It is then marked waitTurns 2 and written back.
					if (game.SaveManager.armSlots[game.SaveManager.currentSlot - 1] != null
							&& (game.SaveManager.armSlots[game.SaveManager.currentSlot - 1] == null || game.SaveManager.armSlots[game.SaveManager.currentSlot - 1].battleMode == 0)
							&& (game.SaveManager.armSlots[game.SaveManager.currentSlot - 1] == null || game.SaveManager.armSlots[game.SaveManager.currentSlot - 1].battleMode != 0
							|| game.SaveManager.armSlots[game.SaveManager.currentSlot - 1].waitTurns == 1 || hasMainHero)) {
						CGame.selectedClass = 0;
						// Spawn at the centre of tile (14, 5): 14 tiles plus half a tile across,
						// and 5 plus half a tile down.
						CGame.heroTargetX = (short) (TileMap.getTileWidth() * 14 + (TileMap.getTileWidth() >> 1));
						CGame.heroTargetY = (short) (TileMap.getTileHeight() * 5 + (TileMap.getTileHeight() >> 1));
						CGame.pendingDirection = 1;
						// currentSlot is 1-based, so its slot is armSlots[currentSlot - 1].
						CGame.selectArmWithMode(game.SaveManager.currentSlot, (byte) 11);
						game.SaveManager.armSlots[game.SaveManager.currentSlot - 1].waitTurns = 2;
						CGame.writeArchive((byte) (game.SaveManager.currentSlot - 1));
					} else {
						CGame.showMessage("\u53ea\u80fd\u9009\u62e9\u7537\u4e3b\u89d2\u7bc7\u901a\u5173\u6863");
					}
				}
				if (KeyInput.isPressed(8192)) {
					isConfirmed = false;
				}
			} else {
				boolean thirdHeroUnlocked = CGame.thirdHeroUnlocked;
				// fadeStep wraps over three heroes. A change becomes tabIndex and rescales the
				// avatars.
				if ((fadeStep = (byte) adjustValue((short) 3, (byte) 3, (short) fadeStep, (byte) 0, (byte) 1)) != tabIndex) {
					tabIndex = fadeStep;
					loadAvatars();
				}
				if (KeyInput.isPressed(20480)) {
					if (tabIndex == 0) {
						CGame.selectedClass = tabIndex;
						CGame.heroTargetX = (short) (TileMap.getTileWidth() * 20 + (TileMap.getTileWidth() >> 1));
						CGame.heroTargetY = (short) (TileMap.getTileHeight() * 30 + (TileMap.getTileHeight() >> 1));
						CGame.nextPhase = 0;
						CGame.pendingDirection = 1;
						GameConfig.variables[86] = 0;
						CGame.startGame(game.SaveManager.currentSlot);
					} else if (tabIndex == 1) {
						if (CGame.secondHeroUnlocked) {
							// The first confirm on heroes 1 and 2 opens the password prompt. Once
							// activated is set, a later confirm skips the prompt and
							// continues.
							if (!activated) {
								activated = true;
								confirmPending = true;
								CGame.secondHeroPrompt = true;
							} else {
								CGame.selectedClass = tabIndex;
								CGame.heroTargetX = (short) (TileMap.getTileWidth() * 16 + (TileMap.getTileWidth() >> 1));
								CGame.heroTargetY = (short) (TileMap.getTileHeight() * 25 + (TileMap.getTileHeight() >> 1));
								CGame.nextPhase = 89;
								CGame.pendingDirection = 1;
								GameConfig.variables[86] = 1;
								CGame.startGame(game.SaveManager.currentSlot);
							}
						} else {
							CGame.showMessage("\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528\u8be5\u89d2\u8272");
						}
					} else if (tabIndex == 2) {
						if (CGame.thirdHeroUnlocked) {
							if (!activated) {
								activated = true;
								confirmPending = true;
								CGame.thirdHeroPrompt = true;
							} else {
								// The third hero continues through archive selection in the
								// isConfirmed branch above.
								isConfirmed = true;
							}
						} else {
							CGame.showMessage("\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528\u8be5\u89d2\u8272");
						}
					}
				}
			}
		}
	}

	/**
	 * The same list as drawTaskPanel, with the tab highlight taken from selectedIndex instead of
	 * cursor.
	 */
	private static final void renderTeamRoster(Graphics g) {
		Layout.drawPanel(g, (short) 5);
		Layout.drawElement(g, (short) 5, selectedIndex + 12);
		Layout.drawElement(g, (short) 37, 4);
		// Up to six task titles on the current page
		for (byte menuItem = 0; menuItem < 6 && pageIndex * 6 + menuItem < labels.length; menuItem++) {
			drawLayoutText(g, labels[pageIndex * 6 + menuItem][0], 5, menuItem + 22, 20, 16777215);
		}
		switch (state) {
			case 2:
				UiLayout.drawElement(g, (short) 5, cursor + 14);
				areaRect = Layout.elementRect(5, 31);
				if (cursor + pageIndex * 6 < labels.length) {
					tempStr = new StringBuffer().append("[C=10]\u4efb\u52a1\u8bf4\u660e:[/C][/N]")
							.append(labels[pageIndex * 6 + cursor][1]).append("[/N][C=10]\u4efb\u52a1\u5956\u52b1:[/C][/N]")
							.append(labels[pageIndex * 6 + cursor][2]).toString();
					drawScrollingLine(g, tempStr, areaRect, 16777215);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Clears both owned-material counters.
	 */
	private static void reinitGemSlots() {
		materialOwned[0] = 0;
		materialOwned[1] = 0;
	}

	/**
	 * Draw the shop item grid, item details or the trade dialog depending on the current state
	 */
	private static final void drawShop(Graphics g) {
		// Shop on layout 6: the tab highlight, money (player.level), and depending on state the
		// icon grid, the selected item's price, description and bubble, or the trade dialog. The
		// third tab lists bag items with stack counts and prices them with calcPrice.
		CGame.drawBackground(g, 0);
		drawBackground(g);
		Layout.drawPanel(g, (short) 6);
		Layout.drawElement(g, (short) 6, tabIndex + 11);
		drawIfActive(g, confirmed, (short) 6, 29);
		GraphicsUtil.drawNumber(g, String.valueOf(player.level), UiLayout.getRect(6, 9), 3, (byte) 4);
		if (catalog[tabIndex] != null) {
			if (state == 0) {
				for (byte itemIdx = 0; itemIdx < 12 && (tempIndex = (byte) (pageIndex * 12 + itemIdx)) < catalog[tabIndex].length; itemIdx++) {
					vx = Layout.elementX(6, itemIdx + 14);
					vy = Layout.elementY(6, itemIdx + 14);
					CGame.drawPublicIcon(g, catalog[tabIndex][tempIndex].getIcon(), vx, vy);
					// Stack counts are drawn for sell-tab entries whose readField(-268435456) is
					// 1.
					if (tabIndex == 2 && catalog[tabIndex][tempIndex].readField(-268435456) == 1) {
						GraphicsUtil.drawNumber(g, String.valueOf(catalog[tabIndex][tempIndex].level), UiLayout.getRect(6, itemIdx + 14), 40, (byte) 3);
					}
				}
			}
			if (state == 1) {
				Layout.drawElement(g, (short) 6, selectedIndex + 14);
				for (byte itemIdx = 0; itemIdx < 12 && (tempIndex = (byte) (pageIndex * 12 + itemIdx)) < catalog[tabIndex].length; itemIdx++) {
					vx = Layout.elementX(6, itemIdx + 14);
					vy = Layout.elementY(6, itemIdx + 14);
					CGame.drawPublicIcon(g, catalog[tabIndex][tempIndex].getIcon(), vx, vy);
					if (tabIndex == 2 && catalog[tabIndex][tempIndex].readField(-268435456) == 1) {
						GraphicsUtil.drawNumber(g, String.valueOf(catalog[tabIndex][tempIndex].level), UiLayout.getRect(6, itemIdx + 14), 40, (byte) 3);
					}
				}
				drawSlideMarks(g, Layout.elementRect(6, 28));
				if (selectedIndex + pageIndex * 12 < catalog[tabIndex].length) {
					int price = catalog[tabIndex][selectedIndex + pageIndex * 12].getPrice();
					GraphicsUtil.drawNumber(g, String.valueOf(tabIndex == 2 ? calcPrice(catalog[tabIndex][selectedIndex + pageIndex * 12]) : price), UiLayout.getRect(6, 8), 3,
							(byte) 4);
					drawLayoutText(g, catalog[tabIndex][selectedIndex + pageIndex * 12].getDescription(), 6, 27, 17, 16777215);
					vx = Layout.elementX(6, selectedIndex + 14);
					vy = Layout.elementY(6, selectedIndex + 14);
					drawBubble(g, catalog[tabIndex][selectedIndex + pageIndex * 12].getDisplayName(), vx, (short) (vy - 10), itemColor(catalog[tabIndex][selectedIndex + pageIndex * 12]),
							-1728053248, 20);
				}
			}
			// Trade dialog: buy on the first two tabs, sell on the others
			if (state == 2) {
				Layout.drawPanel(g, (short) 24);
				GraphicsUtil.drawText(g, tabIndex < 2 ? "\u4e70\u5165" : "\u5356\u51fa", UiLayout.getRect(24, 4), 17, 16777215, false);
				drawLayoutText(g, catalog[tabIndex][selectedIndex + pageIndex * 12].getDisplayName(), 24, 5, 17, 16777215);
				GraphicsUtil.drawText(g, String.valueOf(buyCount), UiLayout.getRect(24, 6), 17, 16777215, false);
				// Total is unit price times buyCount; for example, 30 x 4 shows 120.
				GraphicsUtil.drawText(g,
						tabIndex < 2 ? String.valueOf(catalog[tabIndex][selectedIndex + pageIndex * 12].getPrice() * buyCount)
						: String.valueOf(calcPrice(catalog[tabIndex][selectedIndex + pageIndex * 12]) * buyCount), UiLayout.getRect(24, 7), 17, 16777215, false);
			}
		}
	}

	private static final void resetShopState() {
		tabIndex = 0;
		selectedIndex = 0;
		cursor = 0;
		subIndex = 0;
		offset = 0;
		detailIndex = 0;
		pageIndex = 0;
		curPage = 0;
		scrollOffset = 0;
		// Every cursor and page goes back to 0, and redrawNeeded asks for the screen to be
		// rebuilt.
		redrawNeeded = true;
	}

	/**
	 * Draw the team members and the selected member's stats
	 */
	private static final void drawCompanions(Graphics g) {
		Layout.drawPanel(g, (short) 23);
		// Team icons are drawn from last to first on elements 19 onward.
		for (byte memberIndex = (byte) (player.team.size() - 1); memberIndex >= 0; memberIndex--) {
			Monster member = (Monster) player.team.elementAt(memberIndex);
			if (member != null) {
				CGame.drawPublicIcon(g, member.attributes[15], UiLayout.getX(23, memberIndex + 19), UiLayout.getY(23, memberIndex + 19));
			}
		}
		Monster member = null;
		switch (state) {
			case 1:
				if (selectedIndex < player.team.size()) {
					member = (Monster) player.team.elementAt(selectedIndex);
				}
				break;
			default:
				break;
		}
		if (member != null) {
			GraphicsUtil.drawNumber(g, String.valueOf(member.attributes[12]), UiLayout.getRect(23, 31), 3, (byte) 2);
			GraphicsUtil.drawNumber(g, String.valueOf(member.attributes[19]), UiLayout.getRect(23, 32), 3, (byte) 2);
			areaRect = Layout.elementRect(23, 35);
			// Bar filled in proportion to attribute 16 of attribute 11
			g.setColor(1751306);
			// The bar scales attribute 16 against attribute 11, so 30 of 60 fills half the inner
			// width.
			g.fillRect(areaRect[0] + 1, areaRect[1] + 1, (areaRect[2] - 2) * member.attributes[16] / member.attributes[11], areaRect[3] - 2);
		}
	}

    /**
     * Crafting input. State 0 picks a recipe, 1 is its button row, 2 is the save warning, 3 is the
     * animation and its result, 4 is the product detail and 5 is the equipment pick.
     */
    private static final void updateCatalog() {
        switch (state) {
            case 0:
                if (KeyInput.isNewlyPressed(8192)) {
                    counts = null;
                    animator = null;
                    curPage = 0;
                    equipList = null;
                    resetState();
                    CGame.changeState(CGame.previousState);
                    break;
                }
                if (KeyInput.isNewlyPressed(20480)) {
                    redrawNeeded = false;
                    state = 1;
                    selectedIndex = 0;
                    break;
                }
                // Recipes move in rows of five, clamped. Each change reloads the recipe with
                // loadItemCache and resets paging to ten per page.
                if ((tempIndex = (byte) adjustValue((byte) counts.length, (byte) 5,
                        (short) tabIndex, (byte) 2, (byte) 16)) != tabIndex) {
                    tabIndex = tempIndex;
                    if (tabIndex < counts.length) {
                        // The last costs entry is the money price that is checked against
                        // CGame.hero.level when crafting.
                        bonusPoints = costs[costs.length - 1];
                    }
                    loadItemCache();
                    setupPaging(counts.length, (byte) 10, true);
                }

                break;
            case 1:
                // Three buttons, clamped: info, craft and cancel.
                selectedIndex = (byte) adjustValue((short) 3, (byte) 3, (short) selectedIndex,
                        (byte) 1, (byte) 14);
                if (KeyInput.isNewlyPressed(20480)) {
                    switch (selectedIndex) {
                        case 0: {
                            confirmOpen = true;
                            break;
                        }
                        case 1: {
                            int i = 0;
                            boolean success;

                            // every required material must be owned in the needed amount
                            while (true) {
                                // Craft check: every material's owned count must reach its amount,
                                // and then money (hero.level) must reach bonusPoints.
                                if (i < itemCache.length) {
                                    if (ownedCounts[i] < costs[(i << 1) + 2]) {
                                        success = false;
                                        break;
                                    }
                                    i++;
                                } else {
                                    success = true;
                                    break;
                                }
                            }

                            success = (CGame.hero.level < bonusPoints) ? false : success;

                            if (!success) {
                                CGame.showMessage("合成条件不足");
                            } else {
                                loadItemCache();
                                // When the first material is equipment (id 100 or more) and more
                                // than one piece is owned, state 5 asks which piece to use; with
                                // one piece, that piece is used. Recipes made of goods go straight
                                // to the warning.
                                if (costs[1] >= 100) {
                                    if (ownedCounts[0] > 1) {
                                        redrawNeeded = true;
                                        state = 5;
                                    } else {
                                        itemCache[0] = equipList[0];
                                        state = 2;
                                    }
                                } else {
                                    state = 2;
                                }
                            }
                            break;
                        }
                        case 2: {
                            confirmOpen = false;
                            state = 0;
                            selectedIndex = 0;
                            redrawNeeded = true;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                if (KeyInput.isNewlyPressed(8192)) {
                    selectedIndex = 0;
                    redrawNeeded = true;
                    confirmOpen = false;
                    state = 0;
                }

                break;
            case 2:
                // Starting the forge fetches the animation preset once. drawCatalog then runs it
                // and applies the craft when it ends.
                if (KeyInput.isNewlyPressed(20480)) {
                    forgeActive = true;
                    // The preset is fetched once and then reused. Leaving the catalog nulls it, so
                    // the next visit reads CGame.bgAnimId again.
                    if (animator == null) {
                        animator = FrameData.presets[CGame.bgAnimId];
                    }
                    state = 3;
                }
                if (KeyInput.isNewlyPressed(8192)) {
                    state = 1;
                }
                break;
            case 3:
                // Keys are ignored while the animation runs.
                if (!forgeActive) {
                    if (KeyInput.isNewlyPressed(8192)) {
                        loadItemCache();
                        redrawNeeded = true;
                        state = 0;
                        pageIndex = 0;
                        detailIndex = 0;
                    }
                    if (KeyInput.isNewlyPressed(20480)) {
                        state = 4;
                        pageIndex = 0;
                        detailIndex = 0;
                    }
                }
                break;
            case 4:
                if (KeyInput.isNewlyPressed(8192)) {
                    loadItemCache();
                    redrawNeeded = true;
                    state = 0;
                }
                break;
            case 5:
                // While confirmingPick is set, only commit and cancel are handled. The list
                // scrolling below runs until confirm sets confirmingPick.
                if (confirmingPick) {
                    if (KeyInput.isNewlyPressed(20480)) {
                        itemCache[0] = equipList[detailIndex];
                        redrawNeeded = false;
                        confirmingPick = false;
                        state = 2;
                    }
                    if (KeyInput.isNewlyPressed(8192)) {
                        redrawNeeded = true;
                        confirmingPick = false;
                    }
                    break;
                }
                if ((tempIndex = (byte) adjustValue((byte) equipList.length,
                        (byte) 4, (short) detailIndex, (byte) 2, (byte) 16)) != detailIndex) {
                    detailIndex = tempIndex;
                    setupPaging(equipList.length, (byte) 10, true);
                }

                if (KeyInput.isNewlyPressed(20480) && (detailIndex < equipList.length)) {
                    confirmingPick = true;
                }
                if (KeyInput.isNewlyPressed(8192)) {
                    redrawNeeded = true;
                    state = 0;
                    detailIndex = 0;
                    pageIndex = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Exchange on layout 32: two tabs and twelve icons per page. For a selected entry it shows the
     * cost in the currency of currencyType, the description and the hero's balance in that
     * currency. Tab 1 entries are labelled 20, the stack size they are exchanged in.
     */
    private static final void drawExchange(Graphics g) {
        CGame.fillScreen(g, 0);
        UiLayout.drawPanel(g, (short) 32);
        UiLayout.drawElement(g, (short) 32, 11 + tabIndex);
        drawSlideMarks(g, UiLayout.getBounds(32, 28));

        if (state != 0) {
            UiLayout.drawElement(g, (short) 32, selectedIndex + 14);
        }

        for (int i = 0; i < 12 && (tempIndex = (byte) (pageIndex * 12 + i)) < catalog[tabIndex].length; i++) {
            drawX = UiLayout.getX(32, i + 14);
            drawY = UiLayout.getY(32, i + 14);
            CGame.drawPublicIcon(g, catalog[tabIndex][tempIndex].getIcon(), drawX, drawY);
            if (tabIndex == 1) {
                GraphicsUtil.drawNumber(g, String.valueOf(20), UiLayout.getBounds(32, i + 14), 40, (byte) 3);
            }
        }

        if (selectedIndex + pageIndex * 12 < catalog[tabIndex].length && state != 0) {
            drawLayoutText(g, new StringBuffer().append("需要").append(currencyNames[currencyType]).toString(), 32, 8, 20, 0xFFFFFF);
            drawLayoutText(g, new StringBuffer().append("拥有").append(currencyNames[currencyType]).toString(), 32, 9, 24, 0xFFFFFF);

            drawTextInBox(g, String.valueOf(catalog[tabIndex][selectedIndex + pageIndex * 12].getCost()), 32, 29, 24, 0xFAD50A);

            if (state != 0) {
                drawTextInBox(g, catalog[tabIndex][selectedIndex + pageIndex * 12].getDescription(), 32, 27, 17, 0xFFFFFF);
            }
        }

        int dynamicCurrency = 0;
        switch (currencyType) {
            default: break;
            case 0: dynamicCurrency = CGame.gold; break;
            case 1: dynamicCurrency = CGame.hero.hpBonus; break;
            case 2: dynamicCurrency = CGame.hero.goldBonus; break;
        }
        drawTextInBox(g, String.valueOf(dynamicCurrency), 32, 30, 24, 0xFAD50A);

        if (state == 2) {
            redrawNeeded = false;

            UiLayout.drawPanel(g, (short) 27);
            drawTextInBox(g, new StringBuffer().append("确认兑换该").append(tabIndex == 0 ? "装备？" : "物品？").toString(), 27, 2, 17, 0xFFFFFF);
            UiLayout.drawSprite(g, 19, 6, UiLayout.getX(27, 3), UiLayout.getY(27, 3));
            UiLayout.drawSprite(g, 19, 7, UiLayout.getX(27, 4), UiLayout.getY(27, 4));
        }
    }

    private static final void resetMallMenu() {
        mallCursor = 0;
        state = 0;
        loadTaskList(); // the menu draws over the task list (renderTeamRoster reads labels)
    }

    /**
     * Gem inlay screen: state 0 is the gem grid of twelve per page with price and description, 1
     * the level and cost dialog, 2 the equipment grid, and 3 the equipment detail after an
     * attempt.
     */
    private static final void drawForgeMenu(final Graphics g) {
        CGame.fillScreen(g, 0);
        drawBackground(g);
        UiLayout.drawPanel(g, (short) 18);
        if (confirmed) {
            UiLayout.drawElement(g, (short) 18, 27);
            if (--fadeCounter <= 0) {
                confirmed = false;
                fadeCounter = 4;
                KeyInput.pressKeys(8192);
                tabIndex = 0;
            }
        }
        switch (state) {
            default: {
                return;
            }
            case 0: {
                // pageIndex and curPage both follow tabIndex / 12, so the grid pages with the
                // selection itself.
                pageIndex = curPage = (byte) (tabIndex / 12);
                UiLayout.drawElement(g, (short) 18, tabIndex + 12 - curPage * 12);
                drawSlideMarks(g, UiLayout.getBounds(18, 26));
                GraphicsUtil.drawNumber(g, String.valueOf(CGame.hero.level), UiLayout.getRect(18, 9), 3, (byte) 4);

                for (int i = curPage * 12; i < (curPage + 1) * 12 && i < GameData.questTargets[catalogTab].length; ++i) {
                    CGame.drawPublicIcon(g, ItemManager.getItemType(GameData.questTargets[catalogTab][i]), UiLayout.getX(18, i + 12 - curPage * 12), UiLayout.getY(18, i + 12 - curPage * 12));
                    if (tabIndex == i && state != 2) {
                        GraphicsUtil.drawNumber(g, String.valueOf(ItemManager.getSellPrice(GameData.questTargets[catalogTab][i])), UiLayout.getBounds(18, 8), 3, (byte) 4);
                        drawTextInBox(g, new StringBuffer().append("[C=10]").append(ItemManager.getItemName(GameData.questTargets[catalogTab][i])).append("[/C][/N]").append(ItemManager.getItemDescription(GameData.questTargets[catalogTab][i])).toString(), 18, 25, 17, 0xFFFFFF);
                    }
                }

                break;
            }
            case 1: {
                UiLayout.drawPanel(g, (short) 24);
                GraphicsUtil.drawText(g, ItemManager.getItemName(GameData.questTargets[catalogTab][tabIndex]), UiLayout.getBounds(24, 4), 17, 0xFFFFFF, false);
                drawTextInBox(g, "请选择附加状态等级", 24, 5, 17, 0xFFFFFF);
                GraphicsUtil.drawText(g, String.valueOf(bonusLevel), UiLayout.getBounds(24, 6), 17, 0xFFFFFF, false);
                GraphicsUtil.drawText(g, String.valueOf(bonusValue), UiLayout.getBounds(24, 7), 17, 0xFFFFFF, false);
                break;
            }
            case 2: {
                drawPageGrid(g, (short) cursor);
                if (cursor < equipList.length) {
                    int color = itemColor(equipList[cursor]);
                    drawBubble(g, equipList[cursor].getName(), UiLayout.getX(29, cursor % 10 + 3), UiLayout.getTextY(29, cursor % 10 + 3), color, -1728053248, 20);
                }

                break;
            }
            case 3: {
                drawItemDetails(g, equipList[cursor]);
                if (lastChoice == -1) {
                    drawX = UiLayout.getX(9, 8);
                    drawY = UiLayout.getY(9, 8);
                    UiLayout.drawSprite(g, 18, 6, drawX, drawY);
                }

                break;
            }
        }
    }

    private static final void updateMallMenu() {
        switch (state) {
            case 0: {
                if (KeyInput.isNewlyPressed(8192)) {
                    // Unless the mall was opened from the tab strip, back leaves to state 3. If it
                    // was, back reloads the flags, selects tab 3 and clears openedFromTabs, so only
                    // the first back press after that opening restores the flags.
                    if (!openedFromTabs) {
                        CGame.changeState((byte) 3);
                        return;
                    }
                    if (openedFromTabs) {
                        tabIndex = 3;
                        layoutIndex = 0;
                        setStage((short) menuLayout[0][tabIndex]);
                        for (int i = 0; i < flags.length; ++i) {
                            flags[i] = (GameConfig.variables[i + 39] == 1);
                        }
                        openedFromTabs = false;
                        return;
                    }
                    tabIndex = 0;
                    return;
                } else {
                    if (KeyInput.isNewlyPressed(20480)) {
                        // Entry 0 opens the task list. Entries 1, 3 and 4 start charge items 2, 4
                        // and 5, and entry 2 starts charge 3 unless stat 12 has reached 200. Entry
                        // 5 opens layout row 10 through setStage(9), and entry 6 opens the
                        // exchange in currency 0. Entries 5 and 6 record gameState in helpTopic
                        // for the way back.
                        switch (mallCursor) {
                            case 0: {
                                state = 1;
                                setStage((short) menuLayout[2][tabIndex]);
                                break;
                            }
                            case 1: {
                                game.ChargeManager.selectItem((byte) 2, false);
                                break;
                            }
                            case 2: {
                                if (CGame.hero.stats[12] >= 200) {
                                    CGame.showMessage("已经达到最高级");
                                    return;
                                } else {
                                    game.ChargeManager.selectItem((byte) 3, true);
                                }
                                break;
                            }
                            case 3: {
                                game.ChargeManager.selectItem((byte) 4, false);
                                break;
                            }
                            case 4: {
                                game.ChargeManager.selectItem((byte) 5, false);
                                break;
                            }
                            case 5: {
                                helpTopic = CGame.gameState;
                                layoutIndex = 10;
                                setStage(areaUnlockIds[10]);
                                break;
                            }
                            case 6: {
                                helpTopic = CGame.gameState;
                                currencyType = 0;
                                ShopScreen.enterScene((byte) 6, (byte) (-1));
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        return;
                    }
                    // mallCursor cycles through mallEntryCount entries, and tabIndex mirrors it so the
                    // drawing follows the selection.
                    mallCursor = (byte) adjustValue((short) mallEntryCount, mallEntryCount, (short) mallCursor, (byte) 1, (byte) 1);
                    tabIndex = mallCursor;
                    return;
                }
            }
            default: {
                // Any state other than 0 is routed through menuLayout[2]. That row is all 5s, so
                // every entry reaches updateSubMenu. mallCursor must stay below its length of 7.
                switch (menuLayout[2][mallCursor]) {
                    default: {
                        return;
                    }
                    case 5: {
                        updateSubMenu();
                    }
                }
            }
        }
    }

    /**
     * The marker eases toward basePos by half the remaining distance each frame, then snaps when
     * both axes are within 1. From 0 toward 10 the x value goes 5, 7, 8, 9, then 10. On snap the
     * final position is also copied into settledPos.
     */
    private static void drawCursor(final Graphics g) {
        if (redrawNeeded) {
            if (curPos[0] != basePos[0] || curPos[1] != basePos[1]) {
                final short dx = (short) (basePos[0] - curPos[0]);
                final short dy = (short) (basePos[1] - curPos[1]);
                // While the cursor moves, sprite 3 is drawn at the old position before the step;
                // sprite 2 is drawn at the current position on every frame.
                UiLayout.drawSprite(g, 7, 3, curPos[0], curPos[1]);
                // snap when close, otherwise move halfway toward the target
                if (Math.abs(dx) < 2 && Math.abs(dy) < 2) {
                    curPos[0] = settledPos[0] = basePos[0];
                    curPos[1] = settledPos[1] = basePos[1];
                } else {
                    curPos[0] += (short) (dx >> 1);
                    curPos[1] += (short) (dy >> 1);
                }
            }
            UiLayout.drawSprite(g, 7, 2, curPos[0], curPos[1]);
        }
    }

    /**
     * Returns the task screen to its first tab, reloads labels and pages them six at a time.
     */
    private static void resetTab() {
        tabIndex = 0;
        loadTaskList();
        setupPaging(labels.length, (byte) 6, true);
    }

    /**
     * Reinforcement: state 0 is the equipment grid, 1 the two-mode choice, 2 the lucky crystal
     * prompt, and 3 the item, the crystals, the cost (elapsedTicks) and the success rate
     * (focusIndex) with the animation.
     */
    private static void drawReinforceMenu(final Graphics g) {
        CGame.fillScreen(g, 0);
        drawBackground(g);
        switch (state) {
            default: {
                break;
            }
            case 0: {
                drawPageGrid(g, cursorX);
                if (equipList.length > 0 && cursorX < equipList.length) {
                    final int color = itemColor(equipList[cursorX]);
                    drawBubble(g, equipList[cursorX].getName(), UiLayout.getX(29, cursorX % 10 + 3), UiLayout.getTextY(29, cursorX % 10 + 3), color, -1728053248, 20);
                }
                LabelRenderer.drawText(g, "请选择装备", 200, 156, 17, 16711680);
                break;
            }
            case 3: {
                UiLayout.drawPanel(g, (short) 20);
                drawX = UiLayout.getX(20, 2);
                drawY = UiLayout.getY(20, 2);
                if (isEnabled && equippedItem != null) {
                    CGame.drawPublicIcon(g, equippedItem.getIcon(), drawX, drawY);
                } else if (!isEnabled && plainItem != null) {
                    CGame.drawPublicIcon(g, plainItem.getIcon(), drawX, drawY);
                }
                drawX = UiLayout.getX(20, 3);
                drawY = UiLayout.getY(20, 3);
                CGame.drawPublicIcon(g, equipList[cursorX].getIcon(), drawX, drawY);
                if (crystalAdded) {
                    drawX = UiLayout.getX(20, 4);
                    drawY = UiLayout.getY(20, 4);
                    CGame.drawPublicIcon(g, hoverItem.getIcon(), drawX, drawY);
                }
                GraphicsUtil.drawNumber(g, String.valueOf(elapsedTicks), UiLayout.getBounds(20, 7), 3, (byte) 4);
                GraphicsUtil.drawNumber(g, String.valueOf(focusIndex), UiLayout.getBounds(20, 8), 3, (byte) 4);
                if (forgeActive) {
                    animator.advanceFrame(forgeTimer, forgeOffset);
                    // When the animation ends, mode 0 calls enhance and mode 1 calls upgrade with
                    // the rate, the cost and the crystals, and the returned index picks the
                    // message. The game is saved, the list reloaded and the grid shown again.
                    if (forgeOffset[0] == 0 && forgeOffset[1] == 0) {
                        if (isEnabled) {
                            CGame.showMessage(Equipment.titles[equipList[cursorX].enhance(focusIndex, elapsedTicks, equippedItem, hoverItem)]);
                            CGame.saveGame();
                            equipList = ItemManager.listGoodsByType((byte) 1, ShopScreen.player);
                        } else {
                            final String text = Equipment.messages[equipList[cursorX].upgrade(focusIndex, elapsedTicks, plainItem, hoverItem)];
                            CGame.showMessage(text);
                            CGame.saveGame();
                            equipList = ItemManager.listGoodsByType((byte) 1, ShopScreen.player);
                        }

                        state = 0;
                        forgeActive = false;
                        cursorX = 0;
                        break;
                    } else {
                        animator.drawFrame(g, forgeTimer, forgeOffset[0], 200, 120, false);
                        break;
                    }
                }
                break;
            }
            case 2: {
                UiLayout.drawPanel(g, (short) 27);
                if (hoverItem == null) {
                    drawTextInBox(g, "[/N]    [/N]          幸运晶石不够", 27, 2, 20, 16777215);
                } else {
                    drawTextInBox(g, "[/N]   [/N]          是否使用幸运晶石?", 27, 2, 17, 16777215);
                }
                UiLayout.drawSprite(g, 7, 16, UiLayout.getX(27, 3), UiLayout.getY(27, 3));
                UiLayout.drawSprite(g, 7, 17, UiLayout.getX(27, 4), UiLayout.getY(27, 4));

                break;
            }
            case 1: {
                UiLayout.drawPanel(g, (short) 27);
                UiLayout.drawSprite(g, 19, 6, UiLayout.getX(27, 3), UiLayout.getY(27, 3));
                UiLayout.drawSprite(g, 19, 7, UiLayout.getX(27, 4), UiLayout.getY(27, 4));
                for (int i = 0; i < actionLabels.length; ++i) {
                    int color = 16777215;
                    if (i == selectedIndex) {
                        color = 16711680;
                    }
                    LabelRenderer.drawText(g, actionLabels[i], 200, i * 17 + 105, 17, color);
                }

                break;
            }
        }
    }

    /**
     * Task screen input: in state 1, left and right switch between the two task lists and reload
     * them, and 20480 or down opens the list in state 2. Back from state 1 also returns to the
     * previous game state when Hero.menuOpen is set.
     */
    private static final void updateSubMenu() {
        switch (state) {
            default: {
                return;
            }
            case 1: {
                if (KeyInput.isNewlyPressed(8192)) {
                    if (Hero.menuOpen) {
                        CGame.changeState(CGame.previousState);
                        Hero.menuOpen = false;
                    }

                    state = 0;
                    return;
                }
                if (KeyInput.isNewlyPressed(20480) || KeyInput.isNewlyPressed(2)) {
                    state = 2;
                    cursor = 0;
                    return;
                }

                if ((tempIndex = (byte) adjustValue((short) 2, (byte) 2, (short) selectedIndex, (byte) 0, (byte) 4)) != selectedIndex) {
                    selectedIndex = tempIndex;
                    loadTaskList();
                    setupPaging(labels.length, (byte) 6, true);
                }

                return;
            }
            case 2: {
                if (KeyInput.isNewlyPressed(8192)) {
                    state = 1;
                    cursor = 0;
                }

                return;
            }
        }
    }

    /**
     * Draws screen 31: state 0 shows the page choice, and states 1 and 2 show two grids of twelve.
     * The active list pages with pageIndex while the other shows its first page, and isSelecting
     * adds the cell highlight and name bubble.
     */
    private static void drawTravelComposePanel(final Graphics g) {
        CGame.fillScreen(g, 0);
        switch (state) {
            default: {
                return;
            }
            case 0: {
                UiLayout.drawPanel(g, (short) 27);
                UiLayout.drawSprite(g, 19, 6, UiLayout.getX(27, 3), UiLayout.getY(27, 3));
                UiLayout.drawSprite(g, 19, 7, UiLayout.getX(27, 4), UiLayout.getY(27, 4));
                for (int i = 0; i < pageNames.length; ++i) {
                    int color = 16777215;
                    if (i == page) {
                        color = 16711680;
                    }
                    LabelRenderer.drawText(g, pageNames[i], 200, i * 17 + 105, 17, color);
                }
                return;
            }
            case 1:
            case 2: {
                UiLayout.drawPanel(g, (short) 31);
                UiLayout.drawElement(g, (short) 31, 29 + selectedIndex);
                UiLayout.drawElement(g, (short) 31, 6 + selectedIndex);
                UiLayout.drawPanel(g, (short) 0);
                UiLayout.drawPanel(g, (short) 37);
                UiLayout.drawElement(g, (short) 37, 3);
                for (byte i = 0; i < 12; ++i) {
                    if ((tempIndex = (byte) (((state == 1) ? pageIndex : 0) * 12 + i)) >= items.length) {
                        break;
                    }
                    drawX = UiLayout.getX(31, i + 32);
                    drawY = UiLayout.getY(31, i + 32);
                    CGame.drawPublicIcon(g, items[tempIndex].getIcon(), drawX, drawY);
                    if (tempIndex < items.length && selectedIndex != 0) {
                        GraphicsUtil.drawNumber(g, String.valueOf(items[tempIndex].level), UiLayout.getBounds(31, i + 32), 40, (byte) 3);
                    }

                }
                if (state == 1) {
                    drawSlideMarks(g, UiLayout.getBounds(31, 50));
                }

                for (byte i = 0; i < 12; ++i) {
                    if ((listIndex = (byte) (((state == 2) ? pageIndex : 0) * 12 + i)) >= bagItems.length) {
                        break;
                    }
                    drawX = UiLayout.getX(31, i + 9);
                    drawY = UiLayout.getY(31, i + 9);
                    CGame.drawPublicIcon(g, bagItems[listIndex].getIcon(), drawX, drawY);
                    if (listIndex < bagItems.length && selectedIndex != 0) {
                        GraphicsUtil.drawNumber(g, String.valueOf(bagItems[listIndex].level), UiLayout.getBounds(31, i + 9), 40, (byte) 3);
                    }
                }
                if (state == 2) {
                    drawSlideMarks(g, UiLayout.getBounds(31, 51));
                }
                if (isSelecting) {
                    if (state == 1) {
                        UiLayout.drawElement(g, (short) 31, cursor + 32);
                        if (items.length > cursor + pageIndex * 12) {
                            int color = itemColor(items[cursor + pageIndex * 12]);
                            drawBubble(g, items[cursor + pageIndex * 12].getName(), UiLayout.getX(31, cursor + 32), UiLayout.getTextY(31, cursor + 32), color, -1728053248, 20);
                        }

                    } else {
                        UiLayout.drawElement(g, (short) 31, cursor + 9);

                        if (bagItems.length > cursor + pageIndex * 12) {
                            int color = itemColor(bagItems[cursor + pageIndex * 12]);
                            drawBubble(g, bagItems[cursor + pageIndex * 12].getName(), UiLayout.getX(31, cursor + 9), UiLayout.getTextY(31, cursor + 9), color, -1728053248, 20);
                        }

                    }
                }

                return;
            }
        }
    }

    /**
     * Shop input: state 0 chooses a tab, state 1 moves in the grid and state 2 is the trade
     * dialog. Tabs 0 and 1 buy with player.level as money; tab 2 sells from the bag.
     */
    private static final void updateShop() {
        switch (state) {
            case 0:
                if (KeyInput.isNewlyPressed(8192)) {
                    catalog[0] = null;
                    catalog[1] = null;
                    catalog[2] = null;
                    catalog = null;
                    CGame.changeState(CGame.previousState);
                    break;
                }
                // A tab change refreshes the sell list when tab 2 is chosen and resets paging to
                // twelve per page.
                tempIndex = (byte) adjustValue((short) 3, (byte) 3, (short) tabIndex, (byte) 0, (byte) 4);
                if (tabIndex != tempIndex) {
                    tabIndex = tempIndex;
                    if (tabIndex == 2) {
                        catalog[2] = null;
                        catalog[2] = ItemManager.listGoodsByType((byte) 0, player);
                    }
                    setupPaging(catalog[tabIndex].length, (byte) 12, true);
                    break;
                }
                if (KeyInput.isNewlyPressed(20480) || KeyInput.isNewlyPressed(2)) {
                    state = 1;
                    selectedIndex = 0;
                }
                break;
            case 1:
                if (KeyInput.isNewlyPressed(20480) && catalog[tabIndex] != null && selectedIndex + pageIndex * 12 < catalog[tabIndex].length && catalog[tabIndex][selectedIndex + pageIndex * 12] != null) {
                    state = 2;
                    buyCount = 1;
                    break;
                }
                // Twelve cells in rows of six. With flags 14, moving up from the top row or
                // pressing 8192 returns to state 0; the grid also pages and clamps.
                selectedIndex = (byte) adjustValue((short) 12, (byte) 6, (short) selectedIndex, (byte) 2, (byte) 14);
                break;
            case 2:
                if (KeyInput.isNewlyPressed(8192)) {
                    state = 1;
                    break;
                }
                // tabs 0 and 1 buy goods, tab 2 sells from the bag
                switch (tabIndex) {
                    case 0:
                    case 1:
                        if (KeyInput.isNewlyPressed(20480)) {
                            Equipment goods = ItemManager.copyGoods(catalog[tabIndex][selectedIndex + pageIndex * 12]);
                            // The total price is the unit price times buyCount. Short money shows
                            // a tip, or a dialog when ChargeManager.purchased[0] is set and
                            // GameConfig.variables[44] is above 0. Bag space is checked only for
                            // entries whose readField(-268435456) is 0.
                            if (player.level < goods.getPrice() * buyCount) {
                                if (!ChargeManager.purchased[0] || GameConfig.variables[44] <= 0) {
                                    CGame.showTip("金币不足");
                                } else {
                                    CGame.showDialog((byte) 2, (byte) 3);
                                    state = 1;
                                }
                            } else if (goods.readField(-268435456) == 0 && Hero.isBagFull(buyCount)) {
                                CGame.showTip("包裹空间不足");
                            } else {
                                player.addItemToBag(goods, buyCount);
                                player.level -= goods.getPrice() * buyCount;
                                state = 1;
                                CGame.showTip("购买成功");
                            }
                        }

                        // Right and left move the buy count between 1 and 100.
                        if (KeyInput.isNewlyPressed(8) && buyCount < 100) {
                            ++buyCount;
                        } else if (KeyInput.isNewlyPressed(4) && buyCount > 1) {
                            --buyCount;
                        }
                        break;
                    case 2:
                        if (KeyInput.isNewlyPressed(20480)) {
                            Equipment goods = catalog[tabIndex][selectedIndex + pageIndex * 12];
                            // A sale pays calcPrice times buyCount. Entries whose readField is
                            // non-zero and whose getSubType is 1 are not sold.
                            if (goods.readField(-268435456) == 0 || goods.getSubType() != 1) {
                                player.removeItems(goods, buyCount);

                                player.addLevel(calcPrice(goods) * buyCount);
                                catalog[2] = null;
                                catalog[2] = ItemManager.listGoodsByType((byte) 0, player);
                                state = 1;
                                CGame.showTip("卖出成功");
                                break;
                            }
                        } else if (KeyInput.isNewlyPressed(8)) {
                            // The sell count cycles from 1 to the stack size: right at 5 of 5 goes
                            // to 1, and left at 1 goes to 5.
                            if (buyCount < catalog[tabIndex][selectedIndex + pageIndex * 12].level) {
                                ++buyCount;
                            } else if (buyCount == catalog[tabIndex][selectedIndex + pageIndex * 12].level) {
                                buyCount = 1;
                            }
                        } else if (KeyInput.isNewlyPressed(4)) {
                            if (buyCount > 1) {
                                --buyCount;
                            } else {
                                buyCount = catalog[tabIndex][selectedIndex + pageIndex * 12].level;
                            }
                        }
                }
        }
    }


    /**
     * Region picker drawing: the type choice, the important area's info with a tip, the free-area
     * list with its info, and the confirm box while altLayout is set.
     */
    private static void drawRegionSelect(Graphics g) {
        CGame.fillScreen(g, 0);
        int value = 0;

        switch (state) {
            case 0:
                drawBackground(g);
                UiLayout.drawPanel(g, (short) 21);
                UiLayout.drawElement(g, (short) 21, tabIndex + 5);
                if (confirmed) {
                    UiLayout.drawElement(g, (short) 21, 7);
                    --fadeCounter;
                    if (fadeCounter <= 0) {
                        confirmed = false;
                        fadeCounter = 4;
                        KeyInput.pressKeys(8192);
                        tabIndex = 0;
                    }
                }
                break;
            case 1:
                drawBackground(g);
                UiLayout.drawPanel(g, (short) 22);
                value = CGame.hero.selectedSlot * 7;
                // Rows of ResourceLoader.itemFields and MapData.npcData share a stride of 7 from
                // hero.selectedSlot. Field 1 is the name, and npcData fields 1 to 3 are the info
                // lines.
                drawLayoutText(g, ResourceLoader.itemFields[value + 1], 22, 8, 17, 16711680);

                StringBuffer info = new StringBuffer();
                info.append(MapData.npcData[value + 1]).append("[/N]");
                info.append("[C=10]怪物最低等级 ").append(MapData.npcData[value + 2]).append("[/C]").append("[/N]");
                info.append(MapData.npcData[value + 3]);
                drawTextInBox(g, info.toString(), 22, 9, 17, 16777215);
                StringBuffer tip = new StringBuffer();
                value = GameConfig.nextTipIndex();
                labels = null;

                tip.append("[C=10]").append(Task.entries[value].title).append("[/C][/N]");
                tip.append(Task.entries[value].text);
                drawTextInBox(g, tip.toString(), 22, 10, 17, 16777215);
                break;
            case 2:
                drawBackground(g);
                UiLayout.drawPanel(g, (short) 23);
                UiLayout.drawElement(g, (short) 23, 7 + selectedTab);
                if (confirmed) {
                    UiLayout.drawElement(g, (short) 23, 20);
                    --fadeCounter;
                    if (fadeCounter <= 0) {
                        confirmed = false;
                        fadeCounter = 4;
                        KeyInput.pressKeys(8192);
                        tabIndex = 0;
                    }
                }

                // four areas per page
                short row = (short) (cursor % 4);
                // Four areas per page: the page is cursor >> 2, so cursor 9 shows page 2 with row
                // 1 highlighted.
                int page = 0;
                if (cursor > 3) {
                    page = cursor >> 2;
                }

                for (int i = page * 4; i < page * 4 + 4; ++i) {
                    if (i < CGame.hero.openMaps.size()) {
                        int areaId = Integer.parseInt(String.valueOf(CGame.hero.openMaps.elementAt(i)));
                        drawLayoutText(g, ResourceLoader.itemFields[areaId * 7 + 1], 23, 14 + i % 4, 17, 16777215);
                    }
                }

                if (cursor < CGame.hero.openMaps.size()) {
                    value = Integer.parseInt(String.valueOf(CGame.hero.openMaps.elementAt(cursor))) * 7;
                    StringBuffer text = new StringBuffer();
                    text.append(MapData.npcData[value + 1]).append("[/N]");
                    // The minimum monster level grows by 30 per selectedTab, so a base of 12 on
                    // tab 2 shows 72.
                    text.append("[C=10]怪物最低等级 ").append(Integer.parseInt(MapData.npcData[value + 2]) + selectedTab * 30).append("[/C]").append("[/N]");
                    text.append(MapData.npcData[value + 3]);
                    drawTextInBox(g, text.toString(), 23, 18, 17, 16777215);
                    UiLayout.getRect(23, 10 + (byte) row);
                    g.setColor(65280);
                    UiLayout.drawElement(g, (short) 23, 10 + (byte) row);
                    drawSlideMarks(g, UiLayout.getRect(23, 19));
                }
                break;
            default:
                break;
        }
        if (altLayout) {
            if (state == 1) {
                value = CGame.hero.selectedSlot * 7;
                value = Integer.parseInt(MapData.npcData[value + 2]);
            } else {
                value = Integer.parseInt(String.valueOf(CGame.hero.openMaps.elementAt(cursor))) * 7;
                value = Integer.parseInt(MapData.npcData[value + 2]) + selectedTab * 30;
            }
            UiLayout.drawPanel(g, (short) 27);
            StringBuffer prompt = new StringBuffer();
            prompt.append("推荐最低等级[C=10]").append(value).append("[/C]级,");
            prompt.append("确认进入该区域？");
            drawTextInBox(g, prompt.toString(), 27, 2, 20, 16777215);
            UiLayout.drawImage(g, 19, 6, UiLayout.getX(27, 3), UiLayout.getY(27, 3));
            UiLayout.drawImage(g, 19, 7, UiLayout.getX(27, 4), UiLayout.getY(27, 4));
        }

    }

    /**
     * Companion screen: 8192 leaves from any step. State 0 has one tab, and down opens the list.
     * State 1 moves over twelve cells in rows of six, and 20480 on an existing entry of
     * recentItems removes it and sets it up as the companion.
     */
    private static final void updateCompanions() {
        if (KeyInput.isNewlyPressed(8192)) {
            CGame.changeState(CGame.previousState);
        } else {
            switch (state) {
                case 0:
                    if (KeyInput.isNewlyPressed(2)) {
                        selectedIndex = 0;
                        state = 1;
                    } else {
                        tempIndex = (byte) adjustValue((short) 1, (byte) 1, (short) tabIndex, (byte) 0, (byte) 4);
                        if (tabIndex != tempIndex) {
                            tabIndex = tempIndex;
                        }
                    }
                    break;
                case 1:
                    if (!KeyInput.isNewlyPressed(20480) || selectedIndex >= player.recentItems.size()) {
                        selectedIndex = (byte) adjustValue((short) 12, (byte) 6, (short) selectedIndex, (byte) 2, (byte) 6);
                    } else {
                        Monster monster = (Monster) player.recentItems.elementAt(selectedIndex);
                        if (monster != null) {
                            player.recentItems.removeElement(monster);
                            player.setupCompanion(monster);
                        }
                    }
            }
        }
    }

    /**
     * Artifact purchase page: the three entries, a frame beside entry 1, the selected entry's name
     * and a bubble with its description.
     */
    private static void drawPurchase(Graphics g) {
        CGame.fillScreen(g, 0);
        UiLayout.drawPanel(g, (short) 9);
        UiLayout.drawImage(g, 19, 6, UiLayout.getX(9, 8), UiLayout.getY(9, 8));

        for (int i = 0; i < shopItems.length; ++i) {
            drawX = UiLayout.getX(9, 10 + i);
            drawY = UiLayout.getY(9, 10 + i);
            UiLayout.drawImage(g, 7, 13, drawX, drawY);
            CGame.drawPublicIcon(g, shopItems[i].getIcon(), drawX, drawY);
        }

        drawX = (short) (UiLayout.getRight(9, 11) + 8);
        drawY = (short) (UiLayout.getBottom(9, 11) + 3);
        UiLayout.drawImage(g, 7, 6, drawX, drawY);
        drawLayoutText(g, new StringBuffer().append(shopItems[tabIndex].getDisplayName()).toString(), 9, 16, 17, 16777215);
        int color = itemColor(shopItems[tabIndex]);
        drawBubble(g, shopItems[tabIndex].getDescription(), UiLayout.getX(9, 10 + tabIndex), UiLayout.getCenterY(9, 10 + tabIndex), color, -1728053248, 20);
        short[] rect = UiLayout.getRect(9, 17);
        GraphicsUtil.fillCachedRect(g, rect[0], rect[1], rect[2], rect[3], -2147483648);
        drawTextInBox(g, "  2元可以购买全部神器", 9, 17, 17, 16438538);
    }

    /**
     * Catalog tables come from group 43 + currencyType, so currency 2 reads group 45.
     */
    private static final void reloadShopItems() {
        catalog[0] = ItemManager.loadGoodsGroup(43 + currencyType);
        catalog[1] = ItemManager.loadTreasureGroup(43 + currencyType);
    }

    /**
     * Gacha drawing. State 2 also runs the draw itself, one step per frame.
     */
    private static void drawGacha(Graphics g) {
        CGame.fillScreen(g, 0);
        switch (state) {
            case 0:
                if (GraphicsUtil.animateFrame(g, dialogRect, -1793778102)) {
                    LabelRenderer.drawLabel(g, "选择类型", 200, dialogRect[1] + 3, 17, 16777215);
                    LabelRenderer.drawLabel(g, "确定", dialogRect[0] + 3, dialogRect[1] + dialogRect[3], 36, 16777215);
                    LabelRenderer.drawLabel(g, "返回", dialogRect[0] + dialogRect[2] + 5, dialogRect[1] + dialogRect[3], 40, 16777215);
                    for (byte i = 0; i < menuLabels.length; ++i) {
                        LabelRenderer.drawLabel(g, menuLabels[i], 200, (i + 1) * 17 + (dialogRect[1] + 10), 17, tabIndex == i ? 16711680 : 16777215);
                    }
                }
                break;
            case 1:
                drawItemDetails(g, activeItem);
                short[] rect = UiLayout.getRect(9, 17);
                GraphicsUtil.fillCachedRect(g, rect[0], rect[1], rect[2], rect[3], -2147483648);
                drawTextInBox(g, "    本次的[C=2]苍穹[/C]大奖", 9, 17, 17, 16777215);
                UiLayout.drawImage(g, 19, 6, UiLayout.getX(9, 8), UiLayout.getY(9, 8));
                break;
            case 2:
                // Each frame shows a random item of the pool as the spinning display; the item on
                // show when a bar fills becomes the prize base.
                cursor = (byte) GraphicsUtil.randomIntBelow(items.length);
                UiLayout.drawPanel(g, (short) 36);
                drawX = UiLayout.getX(36, 2);
                drawY = (short) (UiLayout.getY(36, 2) + 2);
                CGame.drawPublicIcon(g, items[cursor].getIcon(), drawX, drawY);
                drawTextInBox(g, items[cursor].getName(), 36, 5, 17, 16777215);

                for (byte i = 0; i < itemDescriptions.length; ++i) {
                    drawTextInBox(g, itemDescriptions[i], 36, 6 + i, 17, rewardColors[i]);
                }

                // Tier chances: 0..34 gives tier 0, 35..59 tier 1, 60..81 tier 2 and 82..99 tier
                // 3. The step of 0 to 9 doubles when the tier equals lastTier, and when
                // randomChance(5) passes the step is 0 to 19 on tier 2 or 3.
                roll = (byte) GraphicsUtil.randomIntBelow(100);
                bonus = (byte) GraphicsUtil.randomIntBelow(10);
                if (roll < 35) {
                    resultIndex = 0;
                } else if (roll < 60) {
                    resultIndex = 1;
                } else if (roll < 82) {
                    resultIndex = 2;
                } else {
                    resultIndex = 3;
                }

                if (lastTier == resultIndex) {
                    bonus <<= 1;
                }

                if (GraphicsUtil.randomChance(5)) {
                    bonus = (byte) GraphicsUtil.randomIntBelow(20);
                    resultIndex = (byte) (2 + GraphicsUtil.randomIntBelow(2));
                }

                queueTimes[resultIndex] += bonus;

                // the first bar that reaches 200 decides the prize
                for (byte i = 0; i < queueTimes.length; ++i) {
                    short[] bar = UiLayout.getRect(36, 10 + i);
                    g.setColor(rewardColors[i]);
                    g.fillRect(bar[0], bar[1], bar[2] * queueTimes[i] / 200, bar[3]);
                    // Bars fill toward 200, and the first to reach it sets baseCost to its tier.
                    // Tiers 1 and 2 randomize the prize over growing ranges, tier 3 gives the
                    // pre-rolled activeItem, and tier 0 gives the item as it is. The prize is
                    // added and the game saved before state 4.
                    if (queueTimes[i] >= 200) {
                        pendingItem = items[cursor];
                        baseCost = i;
                        switch (i) {
                            case 1:
                                pendingItem.randomize((byte) (1 + GraphicsUtil.randomIntBelow(3)), (byte) (1 + GraphicsUtil.randomIntBelow(3)), (byte) 0);
                                break;
                            case 2:
                                pendingItem.randomize((byte) (3 + GraphicsUtil.randomIntBelow(6)), (byte) (2 + GraphicsUtil.randomIntBelow(2)), (byte) GraphicsUtil.randomIntBelow(3));
                                break;
                            case 3:
                                pendingItem = activeItem;
                                break;
                            default:
                                break;
                        }

                        CGame.hero.addItemToBag(pendingItem, (short) 1);
                        CGame.saveGame();
                        state = 4;
                    }
                }
                break;
            case 3:
                UiLayout.drawPanel(g, (short) 48);
                drawTextInBox(g, "天空晶石不足，是否购买", 48, 3, 20, 16777215);
                break;
            case 4:
                drawItemDetails(g, pendingItem);
                short[] box = UiLayout.getRect(9, 17);
                g.setColor(0);
                g.fillRect(box[0], box[1], box[2], box[3]);
                drawTextInBox(g,
                        new StringBuffer().append("   恭喜获得[C=2]").append(itemDescriptions[baseCost])
                        .append("[/C]奖品").toString(), 9, 17, 17, 16777215);
                // The prize screen closes itself after refreshCost frames (50) and returns to the
                // previous state.
                if (--refreshCost <= 0) {
                    CGame.showTip("游戏已存档");
                    CGame.changeState(CGame.previousState);
                    closePanel();
                    refreshCost = 50;
                }
                break;
            default:
                return;
        }
    }

    private static final void updateExchange() {
        switch (state) {
            case 0:
                if (KeyInput.isNewlyPressed(4) || KeyInput.isNewlyPressed(8)) {
                    tabIndex = (byte) (++tabIndex % 2);
                    setupPaging(catalog[tabIndex].length, (byte) 12, true);
                }

                if (KeyInput.isNewlyPressed(8192)) {
                    redrawNeeded = true;
                    tabIndex = 0;
                    selectedIndex = 0;
                    catalog = null;
                    if (10 == helpTopic) {
                        enterScene((byte) 2, (byte) -1);
                        return;
                    }

                    CGame.changeState(helpTopic);
                    return;
                }

                if (KeyInput.isNewlyPressed(20480)) {
                    break;
                }

                return;
            case 1:
                selectedIndex = (byte) adjustValue((short) 12, (byte) 6, (short) selectedIndex, (byte) 2, (byte) 14);
                if (KeyInput.isNewlyPressed(8192)) {
                    selectedIndex = 0;
                    state = 0;
                    setupPaging(catalog[tabIndex].length, (byte) 12, true);
                    redrawNeeded = true;
                }

                if (KeyInput.isNewlyPressed(20480) && catalog[tabIndex] != null && selectedIndex + pageIndex * 12 < catalog[tabIndex].length &&
                        catalog[tabIndex][selectedIndex + pageIndex * 12] != null) {
                    state = 2;
                }
                return;
            case 2:
                if (KeyInput.isNewlyPressed(8192)) {
                    state = 1;
                    redrawNeeded = true;
                    return;
                }

                if (KeyInput.isNewlyPressed(20480)) {
                    redrawNeeded = true;
                    // getCost is compared against a different balance for each currency. Type 0
                    // uses the crystals (CGame.gold), type 1 uses hpBonus and type 2 uses goldBonus.
                    int level = catalog[tabIndex][selectedIndex + pageIndex * 12].getCost();
                    // tab 0 exchanges a single item, tab 1 a stack of 20
                    switch (currencyType) {
                        case 0:
                            if (CGame.gold < level) {
                                CGame.showDialog((byte) 2, (byte) 20);
                                break;
                            }

                            if (tabIndex == 0) {
                                if (Hero.isBagFull((short) (1))) {
                                    CGame.showTip("包裹空间不足");
                                    break;
                                }

                                CGame.gold -= level;
                                player.addItemToBag(catalog[tabIndex][selectedIndex + pageIndex * 12], (short) 1);
                                reloadShopItems();
                                CGame.showTip("兑换成功");
                                break;
                            }

                            CGame.gold -= level;
                            player.addItemToBag(catalog[tabIndex][selectedIndex + pageIndex * 12], (short) 20);
                            reloadShopItems();
                            break;
                        case 1:
                            if (player.hpBonus < level) {
                                CGame.showTip("竞技点数不足");
                                break;
                            }

                            if (tabIndex == 0) {
                                if (Hero.isBagFull((short) (1))) {
                                    CGame.showTip("包裹空间不足");
                                    break;
                                }

                                player.hpBonus -= level;
                                player.addItemToBag(catalog[tabIndex][selectedIndex + pageIndex * 12], (short) 1);
                                reloadShopItems();
                                CGame.showTip("兑换成功");
                                break;
                            }

                            player.hpBonus -= level;
                            player.addItemToBag(catalog[tabIndex][selectedIndex + pageIndex * 12], (short) 20);
                            reloadShopItems();
                            break;
                        case 2:
                            if (player.goldBonus < level) {
                                CGame.showTip("时空连接点数不足");
                                break;
                            }

                            if (tabIndex == 0) {
                                if (Hero.isBagFull((short) (1))) {
                                    CGame.showTip("包裹空间不足");
                                    break;
                                }

                                player.goldBonus -= level;
                                player.addItemToBag(catalog[tabIndex][selectedIndex + pageIndex * 12], (short) 1);
                                reloadShopItems();
                                CGame.showTip("兑换成功");
                                break;
                            }

                            player.goldBonus -= level;
                            player.addItemToBag(catalog[tabIndex][selectedIndex + pageIndex * 12], (short) 20);
                            reloadShopItems();
                            break;
                        default:
                            break;
                    }
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        state = 1;
    }

    

    /** 商店绘制 */
    private static void drawGemMall(Graphics g) {
        if (gemImage == null)
            gemImage = GraphicsUtil.loadImage("zuangshi");
        cardBg = gemImage; // drawGemAt draws the same image under this name
        CGame.fillScreen(g, 0);
        UiLayout.drawPanel(g, (short) 38); // the tab strip and the confirm/back boxes its taps test
        
        
        
        UiLayout.drawSelection(g, (short) 38, tabIndex + 3);
        switch (tabIndex) 
        {
        case 0:
        	 UiLayout.drawLayout(g, (short) 39);
		break;
        case 1:
        	UiLayout.drawLayout(g, (short) 40);
		break;
        case 2:
        	UiLayout.drawLayout(g, (short) 41);
		break;
        case 3:
        	UiLayout.drawLayout(g, (short) 42);
		break;
        case 4:
        	UiLayout.drawLayout(g, (short) 43);
		break;
        case 5:
        	UiLayout.drawLayout(g, (short) 44);
        	UiLayout.drawSelection(g, (short) 44, cursor + 3);
        	// 每页 14 个格子，超出装备数量时停止
        	for (int i = 0; i < 14; i++) {
        		itemIndex = (byte) (pageIndex * 14 + i);
        		if (itemIndex >= catalog[0].length)
        			break;
        		drawX = UiLayout.getItemX(44, i + 3);
        		drawY = UiLayout.getItemY(44, i + 3);
        		CGame.drawPublicIcon(g, catalog[0][itemIndex].getIcon(), drawX, drawY);
        		if (tabIndex == 1)
        			GraphicsUtil.drawNumber(g, String.valueOf(20), UiLayout.getRect(44, i + 3), 40, (byte) 3);
        	}
        	CGame.drawPublicIcon(g, catalog[1][16].getIcon(), UiLayout.getX(44, 16),  drawY = UiLayout.getY(44, 16));
		break;

		default:
			break;
		}
        
        
        
        

        UiLayout.drawSelection(g, (short) 38, tabIndex + 3);

        switch (state) {
            case 1:
                if (tabIndex == 0) {
                    UiLayout.drawSelection(g, (short) 39, selectedIndex + 2);
                    
                    if (selectedIndex==0) {

                    	UiLayout.drawLayoutAt(g, (short) 47, (short) (15-25), (short) 30);
                    	 drawThreeRows(g, GameStrings.expBonusOptions[selectedIndex], GameStrings.priceLabelsA[selectedIndex],GameStrings.expBonusDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
                    	 drawGemAt(g, 40, 20);
                    	 if (isLoading)
                             drawTitledText(g, "购买1.5倍经验","你已成功购买1.5倍经验，消费6个天空晶石");
                    	 if (buyEnabled)
                          {
                         	UiLayout.drawLayout(g, (short) 48);
                             drawStatusPanel(g, "购买经验",6);

                          }                    	 
                   
                    }
                    if (selectedIndex==1) {

                    	UiLayout.drawLayoutAt(g, (short) 47, (short) (95+15), (short) 30);
                    	drawThreeRows(g, GameStrings.expBonusOptions[selectedIndex], GameStrings.priceLabelsA[selectedIndex],GameStrings.expBonusDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
                    	 drawGemAt(g, 40 * -2, 20);
                    	 if (isLoading)
                             drawTitledText(g, "购买2倍经验","你已成功购买2倍经验，消费9个天空晶石");
                    	 if (buyEnabled)
                          {
                         	UiLayout.drawLayout(g, (short) 48);
                             drawStatusPanel(g, "购买经验",9);

                          }

                    
                    }
                    if (selectedIndex==2) {

                    	UiLayout.drawLayoutAt(g, (short) 47, (short) (15-15), (short) 30);
                    	drawThreeRows(g, GameStrings.expBonusOptions[selectedIndex], GameStrings.priceLabelsA[selectedIndex],GameStrings.expBonusDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
                   	 drawGemAt(g, 40/2, 20);
                   	if (isLoading)
                        drawTitledText(g, "购买4倍经验","你已成功购买4倍经验，消费20个天空晶石");
                	 if (buyEnabled)
                        {
                     	UiLayout.drawLayout(g, (short) 48);
                         drawStatusPanel(g, "购买经验",20);

                        }
                      
                    }
                }
                if (tabIndex == 1) {
                    UiLayout.drawSelection(g, (short) 40, selectedIndex + 2);
                    switch (selectedIndex) {
						case 0:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (15-25), (short) 30);
							drawThreeRows(g, GameStrings.goldRewards[selectedIndex], GameStrings.priceLabelsB[selectedIndex],GameStrings.goldRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40, 20);
							if (isLoading)
								drawTitledText(g, "购买10000金币","你已成功购买10000金币，消费5个天空晶石");
			           	 if (buyEnabled)
			                {
			             	UiLayout.drawLayout(g, (short) 48);
			                 drawStatusPanel(g, "购买金币",5);

			                }
                            
							break;
                            
						case 1:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (95+15), (short) 30);
							drawThreeRows(g, GameStrings.goldRewards[selectedIndex], GameStrings.priceLabelsB[selectedIndex],GameStrings.goldRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40 * -2, 20);
							 if (isLoading)
			                        drawTitledText(g, "购买30000金币","你已成功购买30000金币，消费6个天空晶石");
					   	 if (buyEnabled)
					        {
					     	UiLayout.drawLayout(g, (short) 48);
					         drawStatusPanel(g, "购买金币",6);
					         

					        }

							break;
                            
						case 2:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (15-15), (short) 30);
							drawThreeRows(g, GameStrings.goldRewards[selectedIndex], GameStrings.priceLabelsB[selectedIndex],GameStrings.goldRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40  /2+5, 20);
							if (isLoading)
		                        drawTitledText(g, "购买50000金币","你已成功购买50000金币，消费7个天空晶石");
				           	 if (buyEnabled)
				                {
				             	UiLayout.drawLayout(g, (short) 48);
				                 drawStatusPanel(g, "购买金币",7);
				                 

				                }
							break;

						default:
							break;
						}
                     
                }
                if (tabIndex == 2) {
                    UiLayout.drawSelection(g, (short) 41, selectedIndex + 2);
                    switch (selectedIndex) {
						case 0:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (15-25), (short) 30);
							drawThreeRows(g, GameStrings.giftPackNames[selectedIndex], GameStrings.giftPackPrices[selectedIndex],GameStrings.crystalRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40, 20);
							if (isLoading)
								drawTitledText(g, "购买一级礼包","你已成功购买一级礼包，消费3个天空晶石");
			           	 if (buyEnabled)
			                {
			             	UiLayout.drawLayout(g, (short) 48);
			                 drawStatusPanel(g, "购买礼包",3);
			                 

			                }
                            
							break;
                            
						case 1:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (95+15), (short) 30);
							drawThreeRows(g, GameStrings.giftPackNames[selectedIndex], GameStrings.giftPackPrices[selectedIndex],GameStrings.crystalRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40 * -2, 20);
							if (isLoading)
								drawTitledText(g, "购买二级礼包","你已成功购买二级礼包，消费4个天空晶石");
			           	 if (buyEnabled)
			                {
			             	UiLayout.drawLayout(g, (short) 48);
			                 drawStatusPanel(g, "购买礼包",4);
			                 

			                }
							break;
                            
						case 2:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (15-15), (short) 30);
							drawThreeRows(g, GameStrings.giftPackNames[selectedIndex], GameStrings.giftPackPrices[selectedIndex],GameStrings.crystalRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40 /2+5, 20);
							if (isLoading)
								drawTitledText(g, "购买三级礼包","你已成功购买三级礼包，消费9个天空晶石");
			           	 if (buyEnabled)
			                {
			             	UiLayout.drawLayout(g, (short) 48);
			                 drawStatusPanel(g, "购买礼包",9);
			                 

			                }
							break;

						default:
							break;
						}
                     
                }
                if (tabIndex == 3) {
                    UiLayout.drawSelection(g, (short) 42, selectedIndex + 2);
                    switch (selectedIndex) {
					case 0:
						{
							UiLayout.drawLayoutAt(g, (short) 47, (short) (15 - 25), (short)30);
							final StringBuffer powerDesc = new StringBuffer();
                            powerDesc.append(shopItems[1].getDescription());
							drawThreeRows(g, GameStrings.fakeItemNames[selectedIndex], GameStrings.priceLabelsC[selectedIndex], powerDesc.toString(), offsetX[selectedIndex], offsetY[selectedIndex]);
							drawGemAt(g, 40, 20);
							if (isLoading) {
								drawTitledText(g, "购买 默示录.天空", "你已成功购买 默示录.天空，消费6个天空晶石");
							}
							if (buyEnabled) {
								UiLayout.drawLayout(g, (short)48);
								drawStatusPanel(g, "购买神器", 6);
								break;
							}
							break;
						}
					case 1:
						{
							final StringBuffer powerDesc = new StringBuffer();
							powerDesc.append(shopItems[0].getDescription());
							UiLayout.drawLayoutAt(g, (short) 47, (short) (95 + 15), (short)30);
							drawThreeRows(g, GameStrings.fakeItemNames[selectedIndex], GameStrings.priceLabelsC[selectedIndex], powerDesc.toString(), offsetX[selectedIndex], offsetY[selectedIndex]);
							drawGemAt(g, -80, 20);
							if (isLoading) {
								drawTitledText(g, "购买 默示录.索拉", "你已成功购买 默示录.索拉，消费6个天空晶石");
							}
							if (buyEnabled) {
								UiLayout.drawLayout(g, (short)48);
								drawStatusPanel(g, "购买神器", 6);
								break;
							}
							break;
						}
					case 2:
						{
							UiLayout.drawLayoutAt(g, (short) 47, (short)0, (short)30);
							final StringBuffer powerDesc = new StringBuffer();
                            powerDesc.append(shopItems[2].getDescription());
							
							drawThreeRows(g, GameStrings.fakeItemNames[selectedIndex], GameStrings.priceLabelsC[selectedIndex], powerDesc.toString(), offsetX[selectedIndex], offsetY[selectedIndex]);
							drawGemAt(g, 40 / 2 + 5, 20);
							if (isLoading) {
								drawTitledText(g, "购买 神圣抗性戒指", "你已成功购买 神圣抗性戒指，消费6个天空晶石");
							}
							if (buyEnabled) {
								UiLayout.drawLayout(g, (short)48);
								drawStatusPanel(g, "购买神器", 6);
								break;
							}
							break;
						}

					default:
						break;
					}
                     
                }
                if (tabIndex == 4) {
                    UiLayout.drawSelection(g, (short) 43, 2);
                    
            
                    UiLayout.drawLayoutAt(g, (short) 47 , (short) (95+15), (short) 30);
                    drawThreeRows(g, "公共仓库", "价格：10","男女主角公共仓库",offsetX[1] , offsetY[1]);
                    drawGemAt(g, -80, 20);
                    if (isLoading)
                        drawTitledText(g, "购买公共仓库","你已成功购买 公共仓库，消费10个天空晶石");
    
           	 if (buyEnabled)
                {
             	UiLayout.drawLayout(g, (short) 48);
                 drawStatusPanel(g, "购买公共仓库",10);

                }  
              
                   
                }
                if (tabIndex == 5) {
                }
                break;

            case 2:
            	UiLayout.drawSelection(g, (short) 44 , cursor + 3);
            	// 每页 13 个装备格子（第 14 格是礼包），与弹窗和购买一样按 12 翻页，超出装备数量时停止
            	for (byte i = 0; i < 13; i++) 
            	{
            		
            		itemIndex = (byte) (pageIndex*12+i);
            		if (itemIndex >= catalog[0].length) {
                        break;
                     }
            		drawX =UiLayout.getItemX(44, i + 3);
            		drawY =UiLayout.getItemY(44, i + 3);
            		CGame.drawPublicIcon(g, catalog[0][itemIndex].getIcon(), drawX,  drawY);
            		 if (tabIndex == 1) {
                         GraphicsUtil.drawNumber(g, String.valueOf(20),  UiLayout.getRect(44, i + 3), 40, (byte) 3);
                      }
            	}
            	CGame.drawPublicIcon(g, catalog[1][16].getIcon(), UiLayout.getX(44, 16),  drawY = UiLayout.getY(44, 16));
        if (cursor == 13 || cursor+pageIndex*12 < catalog[0].length)
        {
        	if (cursor<4)
        	{
            	UiLayout.drawLayoutAt(g, (short) 47 , (short) (cursor*40-20+2), (short) 21);
               drawThreeRows(g, catalog[0][cursor+pageIndex*12].getDisplayName(), "价格："+catalog[0][cursor+pageIndex*12].getCost(),catalog[0][cursor+pageIndex*12].getTitle(),(short)(18-cursor*40),(short) -21);
               drawGemAt(g, 40-cursor*40, 11);
               catalog[0][cursor+pageIndex*12].getDisplayName();
        	}
        	
        	if (cursor>3 && cursor<7)
        	{
            	UiLayout.drawLayoutAt(g, (short) 47 , (short) (cursor*40-258), (short) 21);
               drawThreeRows(g, catalog[0][cursor+pageIndex*12].getDisplayName(), "价格："+catalog[0][cursor+pageIndex*12].getCost(),catalog[0][cursor+pageIndex*12].getDescription(),(short)(258-cursor*40),(short) -21);
               
               catalog[0][cursor+pageIndex*12].getDisplayName();
               drawGemAt(g, 40-cursor*40+240, 11);
        	}
        	
        	if (cursor>6 && cursor<11)
        	{
            	UiLayout.drawLayoutAt(g, (short) 47 , (short) ((cursor-7)*40-20+2), (short) 25);
               drawThreeRows(g, catalog[0][cursor+pageIndex*12].getDisplayName(), "价格："+catalog[0][cursor+pageIndex*12].getCost(),catalog[0][cursor+pageIndex*12].getDescription(),(short)(18-(cursor-7)*40),(short) -25);
               drawGemAt(g, 40-(cursor-7)*40, 15);
               catalog[0][cursor+pageIndex*12].getDisplayName();
        	}
        	

        	if (cursor>10 && cursor<14)
        	{
            	UiLayout.drawLayoutAt(g, (short) 47 , (short) ((cursor-7)*40-258), (short) 25);
            	if (cursor==13) 
            	{
                    drawThreeRows(g, catalog[1][16].getDisplayName()+"X 10", "价格："+(catalog[1][16].getCost()+1),catalog[1][16].getDescription(),(short)(258-(cursor-7)*40),(short) -25);
                    drawGemAt(g, 40-(cursor-7)*40+240, 15);
                    catalog[1][16].getDisplayName();
				}else
				{
                    drawThreeRows(g, catalog[0][cursor+pageIndex*12].getDisplayName(), "价格："+catalog[0][cursor+pageIndex*12].getCost(),catalog[0][cursor+pageIndex*12].getDescription(),(short)(258-(cursor-7)*40),(short) -25);
                    drawGemAt(g, 40-(cursor-7)*40+240, 15);
                    catalog[0][cursor+pageIndex*12].getDisplayName();
				}
               
        	}
       	
        }

            	if (isLoading)
            	{
                   if (cursor==13) 
                   {
                   	drawTitledText(g, "购买装备", "你已成功"+catalog[1][16].getDisplayName()+"消费"+(catalog[1][16].getCost()+1)+"个天空晶石");
				} else {
					drawTitledText(g, "购买装备", "你已成功"+catalog[0][cursor+pageIndex*12].getDisplayName()+"消费"+catalog[0][cursor+pageIndex*12].getCost()+"个天空晶石");
				}
                      
                }
                if (buyEnabled)
                {
                        UiLayout.drawLayout(g, (short) 48);
                        if (cursor==13) 
                        {
                        	drawStatusPanel(g, catalog[1][16].getDisplayName(),catalog[1][16].getCost()+1);
        				}else
        				{
                            drawStatusPanel(g, catalog[0][cursor+pageIndex*12].getDisplayName(),catalog[0][cursor+pageIndex*12].getCost());         					
        				}
                     
                }

            	break;
            default:
                break;
        }

        UiLayout.drawItemFrame(g, 38, 2);
        if (confirmed) {
            UiLayout.drawSelection(g, (short) 38, 2);
            if (--fadeCounter <= 0) {
                confirmed = false;
                fadeCounter = 4;
                CGame.gameState = 3;
                tabIndex = 0;
            }
        }

        drawLayoutText(g, String.valueOf(CGame.gold), 38, 9, 24, 0xFAD50A);
    }

  /** 镶嵌菜单的按键处理。 */
  private static void updateForgeMenu() {
    switch (state) {
      case 0:
        if (KeyInput.isNewlyPressed(8192)) {
          curPage = 0;
          resetState();
          equipList = null;
          CGame.changeState(CGame.previousState);
        }
        else if (KeyInput.isNewlyPressed(20480)) {
          redrawNeeded = false;
          bonusLevel = 1;
          bonusValue = ItemManager.getEntryValue(GameData.questTargets[catalogTab][tabIndex]);
          state = 1;
        }
        else {
          tabIndex = (byte) adjustValue((byte) GameData.questTargets[catalogTab].length, (byte) 6, (short) tabIndex, (byte) 2, (byte) 16);
        }
        break;
      case 1:
        if (KeyInput.isNewlyPressed(8192)) {
          bonusLevel = 1;
          state = 0;
          redrawNeeded = true;
        }
        else if (KeyInput.isNewlyPressed(20480)) {
          equipList = ItemManager.listItemsOfKind(equipTypes[0], player);
          if (equipList.length == 0) CGame.showMessage("当前没有装备可镶嵌");
          else if (CGame.hero.level < bonusValue) {
            CGame.showMessage("金钱不足");
            state = 0;
            redrawNeeded = true;
          }
          else state = 2;
        }
        else if (KeyInput.isNewlyPressed(4)) bonusLevel = (byte) (bonusLevel - 1 > 0 ? bonusLevel - 1 : 1);
        else if (KeyInput.isNewlyPressed(8)) bonusLevel = (byte) (bonusLevel + 1 > 5 ? 5 : bonusLevel + 1);
        bonusValue = ItemManager.getEntryValue(GameData.questTargets[catalogTab][tabIndex]) * bonusLevel;
        break;
      case 2:
        if (KeyInput.isNewlyPressed(8192)) {
          cursor = 0;
          state = 1;
        }
        else if (KeyInput.isNewlyPressed(20480)) {
          if (cursor >= equipList.length) break;
          tempIndex = (byte) adjustValue((byte) equipList.length, (byte) 5, (short) cursor, (byte) 2, (byte) 16);
          if (tempIndex != cursor) {
            cursor = tempIndex;
            setupPaging((byte) equipList.length, (byte) 10, true);
          }
          if (lastChoice != -1 && KeyInput.isNewlyPressed(8192)) {
            state = lastChoice == 0 ? (byte) 2 : (byte) 0;
            lastChoice = -1;
          }

          final byte outcome = equipList[cursor].addGem(bonusLevel, GameData.questTargets[catalogTab][tabIndex]);
          if (outcome == 2) {
            CGame.hero.addLevel(-bonusValue);
            TileMap.markDirty();
          }
          lastChoice = outcome;
          CGame.showMessage(Equipment.tips[outcome]);
          state = 3;
        }
        tempIndex = (byte) adjustValue((byte) equipList.length, (byte) 5, (short) cursor, (byte) 2, (byte) 16);
        if (tempIndex != cursor) {
          cursor = tempIndex;
          setupPaging((byte) equipList.length, (byte) 10, true);
        }
        break;
      case 3:
        if (lastChoice != -1) {
          if (KeyInput.isNewlyPressed(8192)) {
            state = lastChoice != 0 ? (byte) 0 : (byte) 2;
            lastChoice = -1;
          }
        }
        else {
          if (KeyInput.isNewlyPressed(8192)) {
            state = 2;
            break;
          }
          if (KeyInput.isNewlyPressed(20480)) {
            final byte outcome = equipList[cursor].addGem(bonusLevel, GameData.questTargets[catalogTab][tabIndex]);
            if (outcome == 2) {
              CGame.hero.addLevel(-bonusValue);
              TileMap.markDirty();
            }
            lastChoice = outcome;
            CGame.showMessage(Equipment.tips[outcome]);
          }
        }
        break;
    }
  }

  /** 按当前界面计算光标图标的坐标。 */
  private static void updateIconPosition() {
    switch (areaUnlockIds[layoutIndex]) {
      case 0: basePos[0] = UiLayout.getX(0, tabIndex + 2);
        basePos[1] = UiLayout.getY(0, tabIndex + 2);
        break;
      case 6: basePos[0] = UiLayout.getX(6, tabIndex + 11);
        basePos[1] = UiLayout.getY(6, tabIndex + 11);
        break;
      case 18: basePos[0] = UiLayout.getX(18, tabIndex + 12 - curPage * 12);
        basePos[1] = UiLayout.getY(18, tabIndex + 12 - curPage * 12);
        break;
      case 19: basePos[0] = UiLayout.getX(19, tabIndex + 9 - curPage * 10);
        basePos[1] = UiLayout.getY(19, tabIndex + 9 - curPage * 10);
        break;
      case 20: basePos[0] = UiLayout.getX(29, cursorX + 3 - curPage * 10);
        basePos[1] = UiLayout.getY(29, cursorX + 3 - curPage * 10);
        break;
      case 23: basePos[0] = UiLayout.getX(23, tabIndex + 15);
        basePos[1] = UiLayout.getY(23, tabIndex + 15);
        break;
      case 27: basePos[0] = (short) (UiLayout.getRightX(15, mallCursor + 5) - 25);
        basePos[1] = UiLayout.getY(15, mallCursor + 5);
        break;
      case 32: basePos[0] = UiLayout.getX(32, tabIndex + 11);
        basePos[1] = UiLayout.getY(32, tabIndex + 11);
        break;
      case 38: basePos[0] = UiLayout.getX(38, tabIndex + 3);
        basePos[1] = UiLayout.getY(38, tabIndex + 3);
        break;
    }
  }

  /** 强化菜单的按键处理。 */
  private static void updateReinforceMenu() {
    switch (state) {
      case 0:
        if (KeyInput.isNewlyPressed(20480)) {
          selectedIndex = 0;
          state = 1;
          confirmingPick = false;
          redrawNeeded = false;
        }
        if (KeyInput.isNewlyPressed(8192)) {
          redrawNeeded = true;
          resetState();
          equipList = null;
          crystalAdded = false;
          CGame.changeState(CGame.previousState);
          break;
        }
        newSelIndex = adjustValue((short) equipList.length, (byte) 5, cursorX, (byte) 2, (byte) 16);
        if (newSelIndex != cursorX && newSelIndex >= 0 && newSelIndex < equipList.length) {
          cursorX = newSelIndex;
          setupPaging((byte) equipList.length, (byte) 10, true);
        }
        break;
      case 1:
        selectedIndex = (byte) adjustValue((short) 2, (byte) 2, (short) selectedIndex, (byte) 1, (byte) 1);
        if (KeyInput.isNewlyPressed(20480)) {
          isEnabled = selectedIndex == 0;
          final short baseValue = equipList[cursorX].getLevelRequirement();
          if (isEnabled) {
            elapsedTicks = baseValue * 20 * (equipList[cursorX].slotCount + 1) + equipList[cursorX].readField(1044480) * 500;
            focusIndex = (byte) (100 - equipList[cursorX].slotCount * 20 - equipList[cursorX].readField(1044480) * 5);
            if (focusIndex < 20) focusIndex = 20;
          }
          else {
            elapsedTicks = baseValue * 10 * (equipList[cursorX].slotCount + 1) + equipList[cursorX].readField(1044480) * 200;
            focusIndex = (byte) (100 - equipList[cursorX].slotCount * 10 - equipList[cursorX].readField(1044480) * 5);
            if (focusIndex < 20) focusIndex = 20;
          }
          // Crystals are looked up once on confirm. State 2 offers the lucky crystal (type 19);
          // state 3 then needs type 20 in mode 0 and type 18 in mode 1.
          hoverItem = CGame.hero.findItemByType(19, (byte) 1);
          plainItem = CGame.hero.findItemByType(18, (byte) 1);
          equippedItem = CGame.hero.findItemByType(20, (byte) 1);
          crystalAdded = false;
          state = 2;
        }
        if (KeyInput.isNewlyPressed(8192)) {
          redrawNeeded = true;
          state = 0;
        }
        break;
      case 2:
        if (hoverItem == null) {
          if (KeyInput.isNewlyPressed(20480)) {
            hoverItem = null;
            state = 3;
          }
          if (KeyInput.isNewlyPressed(8192)) {
            hoverItem = null;
            state = 3;
          }
        }
        else {
          if (KeyInput.isNewlyPressed(20480)) {
            if (focusIndex + 50 > 100) focusIndex = 100;
            else focusIndex = (byte) (focusIndex + 50);
            crystalAdded = true;
            state = 3;
          }
          if (KeyInput.isNewlyPressed(8192)) {
            hoverItem = null;
            state = 3;
          }
        }
        forgeActive = false;
        break;
      case 3:
        if (KeyInput.isNewlyPressed(20480)) {
          if (isEnabled && equippedItem == null) CGame.showMessage("坚韧结晶不足");
          else {
            if (!isEnabled && plainItem == null) CGame.showMessage("强化结晶不足");
            else if (CGame.hero.level < elapsedTicks) {
              CGame.showMessage("金钱不足");
            }
            else {
              if (animator == null) animator = FrameData.presets[CGame.bgAnimId];
              forgeActive = true;
            }
          }
        }
        if (KeyInput.isNewlyPressed(8192)) state = 0;
        break;
    }
  }

	/** Status tab, on entering and leaving: the hero preview animation starts again from its first frame. */
	private static void clearCounters() {
		frameState[0] = 0;
		frameState[1] = 0;
	}

	// Callers' other names for members above.
	public static final void drawTextInBox(Graphics g, String text, int areaIndex, int rowIndex, int anchor, int color) { drawLayoutText(g, text, areaIndex, rowIndex, anchor, color); }
	private static void drawThreeRows(Graphics g, String first, String second, String third, short xOffset, short yOffset) { drawItemTexts(g, first, second, third, xOffset, yOffset); }
	private static void drawItemDetails(Graphics g, Equipment item) { drawEquipDetail(g, item); }
	private static void drawBar(Graphics g, byte type, int dstX, short dstY, int regionWidth) { drawBarSegment(g, type, dstX, dstY, regionWidth); }
	public static void loadItems(byte type) { loadItemList(type); }
	public static void selectCategory(byte type) { loadItemList(type); }
	private static final void resetState() { resetShopState(); }
	public static final void configPagination(int count, byte perPage, boolean reset) { setupPaging(count, perPage, reset); }
}
