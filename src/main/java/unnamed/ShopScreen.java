package unnamed;

import game.ChargeManager;
import game.GameStrings;
import game.SaveManager;
import game.CGame;
import javax.microedition.lcdui.Image;

/**
 * 装备/背包、区域选择与扭蛋界面。
 */
public final class ShopScreen extends BaseScreen {

    private static byte animStep;
    private static boolean hasFocus;
    private static Hero player;
    public static short scrollOffset;
    public static boolean showDetail;
    public static String[][] tableTexts;
    private static Image frameImage;
    public static boolean showHelp;
    private static Image panelImage;
    public static short[] slotPositions;
    private static Image titleImage;
    private static Image iconImage;
    private static Image cursorImage;
    private static Image arrowImage;
    private static Image buttonImage;
    private static Image starImage;
    /** 男性角色头像 */
    private static Image barImage;
    /** 女性角色头像 */
    private static Image arrowImage2;
    private static Image shadowImage;
    public static boolean confirmed;
    private static Image tabImage;
    public static boolean confirmOpen;
    public static boolean activated;

    /** 当前界面状态 */
    public static byte state = 2;
    public static byte tabIndex = 0;
    public static byte selectedIndex = 0;
    /** 物品列表/库存光标 */
    public static byte cursor = 0;
    public static byte subIndex = 0;
    public static byte offset = 0;
    public static byte rowIndex = 0;
    public static byte equipIndex = 0;
    public static byte curPage = 0;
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
    public static byte tempIndex = 0;
    private static short counter = 0;

    /**
     * Thirteen entries, the same count as the rows of menuLayout.
     */
    public static final short[] areaUnlockIds = {
        0, 19, 27, 6, 21, 18, 32, 20, 30, 31, 9, 36, 38
    };
    static final byte[][] menuLayout = {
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
     * One flag per entry of the first menuLayout row, so five.
     */
    public static boolean[] flags = new boolean[menuLayout[0].length];
    private static boolean subMenuOpen = false;
    public static byte fadeCounter = 4;
    private static int elapsedTicks = 0;
    public static Equipment[] items = null;
    public static final byte[] typeCodes = {1, 8, 12, 9};
    public static boolean isBusy = false;
    public static Equipment selectedItem = null;
    public static boolean confirmDiscard = false;
    public static byte hintLevel = 0;
    private static boolean closing = false;
    private static byte prevSelectedIndex = 0;
    private static boolean closing2 = false;
    public static boolean confirmPending = false;
    private static boolean isConfirmed = false;
    private static boolean hasMainHero = false;
    public static byte defaultTab = 4;
    public static boolean canBuy = false;
    public static boolean evolveSuccess = false;
    public static boolean showResult = false;
    public static boolean listDirty = false;
    public static boolean isCancelled = false;
    public static boolean showTip = false;
    public static byte swapCooldown = 0;
    private static byte dialogChoice = 0;
    /** 对话框区域：x, y, 宽, 高 */
    private static short[] dialogRect = null;
    private static Equipment[] sortTempList = null;
    private static Equipment[] rewardItems = new Equipment[3];
    private static short[] cooldowns = new short[3];
    /**
     * Three ids, matching the three slots of rewardItems and cooldowns.
     */
    private static short[] rewardIds = new short[]{25, 27, 28};
    public static short bonusPoints = 0;
    public static boolean refreshPending = false;
    private static boolean isDragging = false;
    private static short[] dragStart = new short[2];
    private static Actor currentActor = null;
    private static short frameStart = 63;
    private static short frameEnd = 64;
    private static boolean isMoving = false;
    public static byte activeSlot = 0;
    private static String[] menuLabels = GameStrings.gachaPools;
    /**
     * The count is cast to byte, so the pool list must stay under 128 names.
     */
    public static final byte menuCount = (byte) menuLabels.length;
    public static byte menuIndex = 0;
    public static boolean evolvePending = false;
    public static byte rewardTier = 0;
    public static Equipment[][] itemPages = null;
    private static short pageCount = 1;
    private static final String[] currencyNames = new String[]{"天空晶石", "竞技点数", "时空连接点数"};
    public static byte currencyIndex = 0;
    private static byte scrollStep = 1;
    private static int frameCounter = 0;
    private static byte pressedKey = -1;
    private static short[] leftArrowPos = new short[2];
    private static short[] rightArrowPos = new short[2];
    private static short[] centerPos = new short[2];
    public static boolean redrawNeeded = true;
    private static short[] rowOffsets = new short[15];
    private static byte animFrame = 0;
    private static byte animFrame2 = 0;
    public static Image backgroundImage = null;
    public static short totalCount = 0;
    public static boolean isPaused = false;
    private static short evolveCountdown = 0;
    private static boolean canScroll = true;
    private static boolean showArrows = false;
    private static String[] itemDescriptions = GameStrings.qualityNames;
    private static int startTime = 0;
    private static byte selectedTab = 0;
    private static Equipment hoverItem = null;
    private static Equipment previewPlain = null;
    private static Equipment equippedItem = null;
    private static short listIndex = 0;
    /** 0=已装备页，其余=背包页 */
    public static byte page = 0;
    private static Equipment[] bagItems = null;
    /** 是否处于物品列表浏览模式 */
    private static boolean isSelecting = false;
    private static String[] pageNames = GameStrings.bagTabs;
    private static boolean loaded = false;
    private static boolean isOpening = false;
    private static Image[] tierImages = new Image[3];
    private static byte dialogSelection = 0;
    /** 头像选中时的缩放幅度 */
    private static byte borderWidth = 5;
    private static boolean confirmStartTime = false;
    private static boolean isWaiting = false;
    private static String[][] randomSelectNames = GameStrings.randomSelectPools;
    private static byte levelIndex = 0;
    /** 区域传送确认框是否打开 */
    private static boolean altLayout = false;
    private static boolean dialogOpen = false;
    /** 返回时要切回的场景 */
    public static byte helpTopic = -1;
    private static Equipment[] shopItems = null;
    private static String[] dialogChoices = GameStrings.gachaChoices;
    private static String[] descTexts = GameStrings.friendTabs;
    /** 各扭蛋池的消耗 */
    private static byte[] buyCosts = new byte[]{2, 4, 7, 10};
    private static int[] rewardColors = new int[]{0xFFFFFF, 0x00FF00, 0x14A0E2, 0xFF0000};
    private static short[] queueTimes = null;
    private static Equipment targetItem = null;
    private static Equipment activeItem = null;
    private static byte roll = 0;
    private static byte bonus = 0;
    private static byte resultIndex = 0;
    /** 本次扭蛋的额外品阶，-1=无 */
    private static byte lastTier = -1;
    private static Equipment pendingItem = null;
    private static byte dialogSelection2 = 0;
    private static byte refreshCost = 50;
    public static boolean isLoading = true;
    public static double scale = 1.0;
    private static short[] effectOffsetsX = new short[]{10, -110, 0};
    private static short[] effectOffsetsY = new short[]{-30, -30, -30};

    static {
        byte[] keyCodes = {5, -6, 7, 8, 9, 12, 13};
        byte[] arrowCodes = {5, 6, 7, 8};
        String[] priceTexts = {"10000", "30000", "50000"};
    }

    /**
     * Input for the equip screen. State 0 picks a page, state 1 moves items from the list into
     * equipment, state 2 moves items from storage into the bag.
     */
    private static void updateSelection() {
        switch (state) {
            case 0:
                // 切换已装备/背包页
                if (KeyInput.isNewlyPressed(1) || KeyInput.isNewlyPressed(2)) {
                    // Both keys advance the page in the same direction and wrap at
                    // pageNames.length; with two names this toggles 0 and 1.
                    page = (byte) (++page % pageNames.length);
                    selectedIndex = 0;
                }
                // Page 0 opens state 1 and any other page opens state 2, and the list for category
                // 0 is loaded first.
                if (KeyInput.isNewlyPressed(20480)) {
                    if (page == 0) {
                        state = 1;
                    }
                    else {
                        state = 2;
                    }
                    loadItems((byte) 0);
                }
                if (KeyInput.isNewlyPressed(8192)) {
                    // helpTopic 10 returns through enterScene instead of a plain state change; any
                    // other value is passed to CGame.changeState.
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
                    if (KeyInput.isNewlyPressed(20480) && cursor < items.length
                            && cursor + pageIndex * 17 < items.length - 1
                            && items[cursor + pageIndex * 12] != null) {
                        // A page holds 12 entries, so the list index is cursor + pageIndex * 12;
                        // page 2, cursor 5 gives 29.
                        Hero.equipItem(items[cursor + pageIndex * 12], items[cursor + pageIndex * 12].level);
                        // The bag is keyed by the item's uid as a string, so the removal must use
                        // the same String.valueOf form.
                        player.bag.remove(String.valueOf(items[cursor + pageIndex * 12].uid));
                        if (items[cursor + pageIndex * 12].readField(0xf0000000) == 0) {
                            player.addPendingItem();
                        }
                        // The list is rebuilt so the equipped entry leaves it; the cursor keeps
                        // its value.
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
                    // Moving the category reloads the list at once. The else-if chain means a
                    // confirm or back press in the same frame is ignored.
                    if (selectedIndex != tempIndex) {
                        selectedIndex = tempIndex;
                        loadItems(selectedIndex);
                    }
                    else if (KeyInput.isNewlyPressed(20480) || KeyInput.isNewlyPressed(2)) {
                        isSelecting = true;
                        cursor = 0;
                    }
                    else if (KeyInput.isNewlyPressed(8192)) {
                        // Leaving resets selectedIndex and cursor, so coming back starts at the
                        // first category.
                        state = 0;
                        selectedIndex = 0;
                        cursor = 0;
                    }
                }
                break;
            case 2:
                if (isSelecting) {
                    if (KeyInput.isNewlyPressed(20480) && cursor < bagItems.length
                            && bagItems[cursor + pageIndex * 12] != null) {
                        // The item leaves the shared Hero.storage, keyed by uid string, before it
                        // is added to the player's bag at its own level.
                        Hero.storage.remove(String.valueOf(bagItems[cursor + pageIndex * 12].uid));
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
     * Both portraits are reloaded from source on every call, so scaling never adds up across
     * calls.
     */
    private static void loadAvatars() {
        if (CGame.useBinImages) {
            barImage = GraphicsUtil.loadStreamImage("male.bin");
            arrowImage2 = GraphicsUtil.loadStreamImage("famale.bin");
        }
        else {
            barImage = GraphicsUtil.loadImage("male");
            arrowImage2 = GraphicsUtil.loadImage("famale");
        }
        // The portrait at tabIndex 0 grows by borderWidth and the other shrinks by twice that;
        // with borderWidth 5 a 60x60 image becomes 65x65 and the other 50x50.
        if (tabIndex == 0) {
            barImage = GraphicsUtil.scaleImage(barImage, barImage.getWidth() + borderWidth, barImage.getHeight() + borderWidth);
            arrowImage2 = GraphicsUtil.scaleImage(arrowImage2, arrowImage2.getWidth() -
                                                  (borderWidth << 1),
                                                  arrowImage2.getHeight() -
                                                  (borderWidth << 1));
        }
        else if (tabIndex == 1) {
            arrowImage2 = GraphicsUtil.scaleImage(arrowImage2, arrowImage2.getWidth() + borderWidth,
                                                  arrowImage2.getHeight() + borderWidth);
            barImage = GraphicsUtil.scaleImage(barImage, barImage.getWidth() -
                                               (borderWidth << 1),
                                               barImage.getHeight() -
                                               (borderWidth << 1));
        }
        else {
            arrowImage2 = GraphicsUtil.scaleImage(arrowImage2, arrowImage2.getWidth() + borderWidth,
                                                  arrowImage2.getHeight() + borderWidth);
            barImage = GraphicsUtil.scaleImage(barImage, barImage.getWidth() + borderWidth,
                                               barImage.getHeight() + borderWidth);
        }

    }

    /** 区域选择：0=选择类型, 1=重要区域, 2=自由区域 */
    private static void updateRegionSelect() {
        switch (state) {
            // Confirm opens state 1 only when keyArea is 0 or more and state 2 only when freeAreas
            // is not empty; other tab values do nothing on confirm.
            case 0:
                tabIndex = (byte) adjustValue((short) 2, (byte) 2, (short) tabIndex, (byte) 1, (byte) 4);
                if (KeyInput.isNewlyPressed(20480)) {
                    if (tabIndex == 0) {

                        if (CGame.hero.keyArea >= 0) {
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
                    CGame.changeState(CGame.lastState);
                }
                break;
            case 1:
                // Confirm is two-step: the first press opens the box, the second sends the player
                // to the area.
                if (altLayout) {
                    if (KeyInput.isNewlyPressed(20480)) {
                        byte index = CGame.hero.keyArea;
                        // Area rows in ResourceLoader.itemFields are seven fields wide, so fields
                        // 4, 5 and 6 of area index are at index*7+4 .. +6; for index 2 that is
                        // fields 18, 19 and 20.
                        short value = (short) Integer.parseInt(ResourceLoader.itemFields
                                [index * 7 + 4]);
                        // Multiplying the tile count by the tile size and adding half a tile lands
                        // on the tile's centre; field value 3 with 16-pixel tiles gives 3*16+8 =
                        // 56.
                        short value2 = (short) ((Integer.parseInt(ResourceLoader.
                                                                  itemFields[index * 7 +
                                                                  5]) *
                                                 TileMap.getTileHeight()) +
                                                (TileMap.getTileHeight() >> 1));
                        short value3 = (short) ((Integer.parseInt(ResourceLoader.
                                                                  itemFields[index * 7 +
                                                                  6]) *
                                                 TileMap.getTileWidth()) +
                                                (TileMap.getTileWidth() >> 1));
                        // nextX comes from field 5 scaled by tile height, and nextY from field 6
                        // scaled by tile width; keep the pairing if the fields or the tile sizes
                        // change.
                        CGame.nextMapId = (byte) value;
                        CGame.nextX = value2;
                        CGame.nextY = value3;
                        CGame.transitionType = (byte) 1;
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
                        // The free-area entry is turned into text and parsed back, so any stored
                        // element whose string form is a whole number works as an area index.
                        int parseInt = Integer.parseInt(String.valueOf(CGame.hero.freeAreas.
                                elementAt(cursor)));

                        short value = (short) Integer.parseInt(ResourceLoader.itemFields
                                [parseInt * 7 + 4]);
                        short value2 = (short) ((Integer.parseInt(ResourceLoader.
                                                                  itemFields[parseInt * 7 +
                                                                  5]) *
                                                 TileMap.getTileHeight()) +
                                                (TileMap.getTileHeight() >> 1));
                        short value3 = (short) ((Integer.parseInt(ResourceLoader.
                                                                  itemFields[parseInt * 7 +
                                                                  6]) *
                                                 TileMap.getTileWidth()) +
                                                (TileMap.getTileWidth() >> 1));
                        CGame.nextMapId = (byte) value;
                        CGame.nextX = value2;
                        CGame.nextY = value3;
                        CGame.transitionType = (byte) 1;
                        CGame.changeState((byte) 11);

                        // Only the free-area path records inFreeArea and the level picked with
                        // levelIndex, after the map change has been requested.
                        CGame.hero.inFreeArea = true;
                        CGame.hero.freeAreaLevel = ShopScreen.levelIndex;
                        altLayout = false;
                    }
                    if (KeyInput.isNewlyPressed(8192)) {
                        altLayout = false;
                    }
                }
                else {
                    if (CGame.hero.freeAreas.size() > 0) {
                        // levelIndex and the cursor move only while there is at least one free
                        // area.
                        levelIndex = (byte) adjustValue((short) 3, (byte) 3, (short) levelIndex, (byte) 0, (byte) 4);
                        if (KeyInput.isNewlyPressed(1)) {
                            // The cursor is held between 0 and size-1, and the page is cursor / 4,
                            // four areas per page; cursor 9 is on page 2.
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
     * Builds the three fixed goods 70, 71 and 80, each with slotCount 3, and resets tabIndex.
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
     * The purchase screen. Confirm is refused while Hero.isBagFull(3) reports true, before any
     * charge item is chosen.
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
            // helpTopic 10 returns through enterScene(2, -1); other values go back to that state.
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
        redrawNeeded = false;
        activeItem = null;
        pendingItem = null;
        lastTier = (byte) -1;
        tabIndex = 0;
        cursor = 0;
        state = 0;
        queueTimes = new short[4];

        CGame.initDialog();

        dialogChoice = 0;
        // The height grows by 12 per line plus 15; three choices give (3+4)*12+15 = 99 at x 30, y
        // 80, width 340.
        dialogRect = new short[]{30, 80, 340, (short) ((dialogChoices.length + 4) * 12 + 15)};
    }

    /**
     * Drops the panel's item references and flags the screen for redraw; lastTier and the state
     * are reset only in openPanel.
     */
    private static void closePanel() {
        redrawNeeded = true;
        activeItem = null;
        queueTimes = null;
        pendingItem = null;
        items = null;
    }

    /**
     * Gacha input. State 0 picks a pool and buys, state 1 pays with an item, state 2 shows the
     * roll, state 3 is the too-little-currency prompt and state 4 only closes.
     */
    private static void updateGacha() {
        switch (state) {
            case 0: {
                tabIndex = (byte) adjustValue((short) 4, (byte) 4, (short) tabIndex, (byte) 1, (byte) 1);
                if (KeyInput.isNewlyPressed(8192)) {
                    CGame.changeState(CGame.lastState);
                    closePanel();
                    // The refresh cost goes back to 50 each time the panel is left.
                    refreshCost = 50;
                    KeyInput.reset();
                }
                if (KeyInput.isNewlyPressed(20480)) {
                    // tabIndex 0 to 3 picks goods groups 46 to 49, and the same tabIndex picks the
                    // price from buyCosts.
                    items = ItemManager.loadGoodsGroup((byte) (tabIndex + 46));
                    // The group must hold at least one entry, since the index is drawn from 0 to
                    // length-1. The item is drawn and rolled before the bag and gold checks, so
                    // activeItem is replaced even when the attempt is turned down.
                    activeItem = items[GraphicsUtil.randomIntBelow(items.length)];
                    // The first roll gives 10 to 15 and the last 1 to 3.
                    activeItem.randomize((byte) (GraphicsUtil.randomIntBelow(6) + 10), (byte) 3,
                                         (byte) (GraphicsUtil.randomIntBelow(3) + 1));
                    if (Hero.isBagFull((short) 1)) {
                        CGame.showToast("包裹空间不足");
                        break;
                    }
                    // A price of zero skips the gold check. Too little gold goes to state 3, which
                    // can open recharge, and nothing is taken.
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
                    // Gold is taken only after every check has passed, and the gacha record is
                    // saved straight after.
                    CGame.gold -= buyCosts[tabIndex];
                    SaveManager.saveRecord(CGame.gachaRecord, 1);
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
                    targetItem = CGame.hero.findItem(36, (byte) 1);
                    // This pool is paid with the item found by findItem(36, 1), and its level is
                    // weighed against the price, so a missing item counts as too little.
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
                if (KeyInput.isNewlyPressed(8192)) {
                    state = 0;
                }
                if (KeyInput.isNewlyPressed(20480)) {
                    // Recharge opens and the screen returns to state 0 in the same frame.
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

}
