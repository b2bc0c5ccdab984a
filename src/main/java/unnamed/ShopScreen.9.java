package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so only one shop screen exists at a time. The single `state` byte is read
 * differently by each update/draw pair, so the same number means a different step in each
 * sub-screen.
 */
public final class ShopScreen extends BaseScreen {

    private static Hero player;
    public static byte state = 2;
    public static byte tabIndex = 0;
    public static byte selectedIndex = 0;
    public static byte cursor = 0;
    public static byte subIndex = 0;
    public static byte detailIndex = 0;
    public static byte pageIndex = 0;
    public static short[] counts = null;
    private static short cursorX = 0;
    private static short drawX = 0, drawY = 0;
    public static byte tempIndex = 0;
    public static short layoutIndex;
    public static boolean confirmed;
    public static String[][] labels;
    /**
     * Looked up by layoutIndex. It has 13 entries, one for each row of menuLayout. For example,
     * layoutIndex 10 gives area id 9, which is the value used by the help entry in updateMenu2.
     */
    public static final short[] areaUnlockIds = new short[]{0, 19, 27, 6, 21, 18, 32, 20, 30, 31, 9, 36, 38};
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
    /**
     * Sized from the first menuLayout row, which holds 5 entries. updateMenu2 fills it from
     * SaveData.flags starting at index 39.
     */
    public static boolean flags[] = new boolean[menuLayout[0].length];
    private static boolean closing = false;
    public static byte fadeCounter = 4;

    public static Equipment[] items = null;
    public static byte itemCount = 0;
    public static byte defaultTab = 4;
    public static byte lastTab;
    private static Equipment[] equipList;
    private static Equipment[] itemCache;
    private static short[] ownedCounts;
    public static short bonusPoints;
    public static boolean confirmOpen;
    private static boolean forgeActive;
    private static short[] forgeOffset;
    private static FrameData animator;
    private static short forgeTimer;
    private static boolean confirmed2;
    public static byte curPage;
    public static final byte areaCount;
    public static byte levelIndex2;
    public static byte catalogTab;
    public static Equipment[][] catalog;
    private static final String[] tierNames;
    public static byte currencyType;
    private static byte bonusLevel;
    private static int bonusValue;
    private static byte lastChoice;
    private static short[] basePos;
    private static short[] curPos;
    private static short[] crystalCosts;
    public static boolean redrawNeeded;
    private static boolean isEnabled;
    private static boolean crystalAdded;
    private static String[] actionLabels;
    private static int elapsedTicks;
    private static byte focusIndex;
    private static Equipment hoverItem;
    private static Equipment plainItem;
    private static Equipment equippedItem;
    private static short listIndex;
    public static byte page;
    private static Equipment[] bagItems;
    private static boolean isSelecting;
    private static String[] subMenuLabels;
    public static byte helpTopic;
    private static Image frameImage;
    private static Image buttonImage;
    public static short[] costs;
    private static Image panelImage;
    private static Image bottomImage;
    private static Image arrowImage;
    private static Image iconImage2;
    public static boolean buyEnabled;

    /**
     * Catalog state machine. 0 browses tabs, 1 is a three-entry action menu, 2 is the confirm
     * dialog, 3 waits for the forge animation, 4 only allows leaving, and 5 picks which owned copy
     * to use. 20480 moves forward and 8192 backs out.
     */
    private static final void updateCatalog() {
        switch (state) {
            case 0:
                if (KeyInput.isNewlyPressed(8192)) {
                    // These references are dropped before restoring CGame.previousState, so the
                    // next entry starts with no list, animator or page.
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
                // tempIndex is assigned inside the test. The material cache and paging are rebuilt
                // only when the tab really changes, not on every frame.
                if ((tempIndex = (byte) adjustValue((byte) counts.length, (byte) 5,
                        (short) tabIndex, (byte) 2, (byte) 16)) != tabIndex) {
                    tabIndex = tempIndex;
                    if (tabIndex < counts.length) {
                        // The last costs entry is the money price that is checked against
                        // CGame.player.money when crafting.
                        bonusPoints = costs[costs.length - 1];
                    }
                    loadItemCache();
                    setupPaging(counts.length, (byte) 10, true);
                }

                break;
            case 1:
                selectedIndex = (byte) adjustValue((short) 3, (byte) 3, (short) selectedIndex,
                        (byte) 1, (byte) 14);
                if (KeyInput.isNewlyPressed(20480)) {
                    switch (selectedIndex) {
                        case 0: {
                            confirmOpen = true;
                            break;
                        }
                        case 1: {
                            // Material i needs costs[(i << 1) + 2] copies, so the requirements sit
                            // at costs[2], costs[4], and so on. With an empty itemCache the loop
                            // passes at once and only the money check decides.
                            int i = 0;
                            boolean success;

                            // every required material must be owned in the needed amount
                            while (true) {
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

                            // Money is checked after the materials, so having every material still
                            // fails when money is below bonusPoints.
                            success = (CGame.player.money < bonusPoints) ? false : success;

                            if (!success) {
                                CGame.showMessage("合成条件不足");
                            } else {
                                loadItemCache();
                                // When costs[1] is at least 100 and more than one copy is owned,
                                // state 5 lets the player choose which copy goes into
                                // itemCache[0]. A single copy takes equipList[0] directly.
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
                }

                break;
            case 2:
                if (KeyInput.isNewlyPressed(20480)) {
                    forgeActive = true;
                    // The preset is fetched once and then reused. Leaving the catalog nulls it, so
                    // the next visit reads CGame.animationIndex again.
                    if (animator == null) {
                        animator = FrameData.presets[CGame.animationIndex];
                    }
                    state = 3;
                }
                if (KeyInput.isNewlyPressed(8192)) {
                    state = 1;
                }
                break;
            case 3:
                // Input is ignored until forgeActive is cleared. drawEquipment clears it once the
                // animation offsets reach zero.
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
                // While confirmed2 is false, only commit and cancel are handled. The list
                // scrolling below runs only after confirmed2 has been set.
                if (!confirmed2) {
                    if (KeyInput.isNewlyPressed(20480)) {
                        itemCache[0] = equipList[detailIndex];
                        redrawNeeded = false;
                        confirmed2 = false;
                        state = 2;
                    }
                    if (KeyInput.isNewlyPressed(8192)) {
                        redrawNeeded = true;
                        confirmed2 = false;
                    }
                    break;
                }
                if ((tempIndex = (byte) adjustValue((byte) equipList.length,
                        (byte) 4, (short) detailIndex, (byte) 2, (byte) 16)) != detailIndex) {
                    detailIndex = tempIndex;
                    setupPaging(equipList.length, (byte) 10, true);
                }

                // This bound check stops a blank slot on the last page from being confirmed.
                if (KeyInput.isNewlyPressed(20480) && (detailIndex < equipList.length)) {
                    confirmed2 = true;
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

    private static final void drawCatalog(Graphics g) {
        CGame.clearScreen(g, 0);
        UiLayout.drawPanel(g, (short) 32);
        UiLayout.drawElement(g, (short) 32, 11 + tabIndex);
        drawSlideMarks(g, UiLayout.getBounds(32, 28));

        if (state != 0) {
            UiLayout.drawElement(g, (short) 32, selectedIndex + 14);
        }

        // Pages hold 12 entries, so page 2 slot 3 shows entry 27. The loop stops at the tab
        // length, so the last page may be partly empty. tempIndex is a byte, so entries past 127
        // wrap.
        for (int i = 0; i < 12 && (tempIndex = (byte) (pageIndex * 12 + i)) < catalog[tabIndex].length; i++) {
            drawX = UiLayout.getX(32, i + 14);
            drawY = UiLayout.getY(32, i + 14);
            CGame.drawIcon(g, catalog[tabIndex][tempIndex].getStrength(), drawX, drawY);
            if (tabIndex == 1) {
                // Every icon on tab 1 carries the fixed number 20.
                GraphicsUtil.drawNumber(g, String.valueOf(20), UiLayout.getBounds(32, i + 14), 40, (byte) 3);
            }
        }

        // Cost and description appear only outside state 0, and only when the cursor points at a
        // real entry.
        if (selectedIndex + pageIndex * 12 < catalog[tabIndex].length && state != 0) {
            drawTextInBox(g, new StringBuffer().append("需要").append(tierNames[currencyType]).toString(), 32, 8, 20, 0xFFFFFF);
            drawTextInBox(g, new StringBuffer().append("拥有").append(tierNames[currencyType]).toString(), 32, 9, 24, 0xFFFFFF);

            drawTextInBox(g, String.valueOf(catalog[tabIndex][selectedIndex + pageIndex * 12].getCost()), 32, 29, 24, 0xFAD50A);

            if (state != 0) {
                drawTextInBox(g, catalog[tabIndex][selectedIndex + pageIndex * 12].getDescription(), 32, 27, 17, 0xFFFFFF);
            }
        }

        int dynamicCurrency = 0;
        // currencyType 0 reads coins, 1 reads tokens and 2 reads tickets. Any other value shows 0.
        switch (currencyType) {
            default: break;
            case 0: dynamicCurrency = CGame.coins; break;
            case 1: dynamicCurrency = CGame.player.tokens; break;
            case 2: dynamicCurrency = CGame.player.tickets; break;
        }
        drawTextInBox(g, String.valueOf(dynamicCurrency), 32, 30, 24, 0xFAD50A);

        // The confirm overlay is drawn over the catalog, and redrawNeeded is cleared on every
        // frame while it is shown.
        if (state == 2) {
            redrawNeeded = false;

            UiLayout.drawPanel(g, (short) 27);
            drawTextInBox(g, new StringBuffer().append("确认兑换该").append(tabIndex == 0 ? "装备？" : "物品？").toString(), 27, 2, 17, 0xFFFFFF);
            UiLayout.drawSprite(g, 19, 6, UiLayout.getX(27, 3), UiLayout.getY(27, 3));
            UiLayout.drawSprite(g, 19, 7, UiLayout.getX(27, 4), UiLayout.getY(27, 4));
        }
    }

    private static final void resetState2() {
        levelIndex2 = 0;
        state = 0;
    }

    private static final void drawInventory2(final Graphics g) {
        CGame.clearScreen(g, 0);
        drawBackground(g);
        UiLayout.drawPanel(g, (short) 18);
        if (confirmed) {
            UiLayout.drawElement(g, (short) 18, 27);
            // The confirmation mark stays up for 4 frames. Then a synthetic 8192 press is queued
            // and the counter is reset, so the next confirmation lasts just as long.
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
                // The page comes from tabIndex. For example, tabIndex 13 gives page 1, which is
                // slot element 12 + 13 - 12 = 13. Elements 12 to 23 hold the 12 slots.
                pageIndex = curPage = (byte) (tabIndex / 12);
                UiLayout.drawElement(g, (short) 18, tabIndex + 12 - curPage * 12);
                drawSlideMarks(g, UiLayout.getBounds(18, 26));
                GraphicsUtil.drawNumber(g, String.valueOf(CGame.player.money), UiLayout.getBounds(18, 9), 3, (byte) 4);

                // The loop is bounded by both the page end and the quest target list, so a short
                // list leaves later slots empty.
                for (int i = curPage * 12; i < (curPage + 1) * 12 && i < GameData.questTargets[catalogTab].length; ++i) {
                    CGame.drawIcon(g, ItemManager.getItemType(GameData.questTargets[catalogTab][i]), UiLayout.getX(18, i + 12 - curPage * 12), UiLayout.getY(18, i + 12 - curPage * 12));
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
                    int n = itemColor(equipList[cursor]);
                    // Layout 29 shows 10 slots per page at elements 3 to 12. For example, cursor
                    // 14 maps to element 7.
                    drawBubble(g, equipList[cursor].getName(), UiLayout.getX(29, cursor % 10 + 3), UiLayout.getTextY(29, cursor % 10 + 3), n, -1728053248, 20);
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

    private static final void updateMenu2() {
        switch (state) {
            case 0: {
                if (KeyInput.isNewlyPressed(8192)) {
                    // When not closing, back leaves to state 3. When closing, it reloads the
                    // flags, selects tab 3 and clears the closing flag, so only the first back
                    // press after closing restores the flags.
                    if (!closing) {
                        CGame.changeState((byte) 3);
                        return;
                    }
                    if (closing) {
                        tabIndex = 3;
                        layoutIndex = 0;
                        setStage((short) menuLayout[0][tabIndex]);
                        for (int i = 0; i < flags.length; ++i) {
                            // A saved value of exactly 1 counts as set. Any other byte reads as
                            // false.
                            flags[i] = (SaveData.flags[i + 39] == 1);
                        }
                        closing = false;
                        return;
                    }
                    tabIndex = 0;
                    return;
                } else {
                    if (KeyInput.isNewlyPressed(20480)) {
                        switch (levelIndex2) {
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
                                // Stat 12 is capped at 200. At the cap, a message is shown and no
                                // purchase is started.
                                if (CGame.player.stats[12] >= 200) {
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
                                helpTopic = CGame.currentState;
                                layoutIndex = 10;
                                setStage(areaUnlockIds[10]);
                                break;
                            }
                            case 6: {
                                helpTopic = CGame.currentState;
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
                    // levelIndex2 cycles through areaCount entries, and tabIndex mirrors it so the
                    // drawing follows the selection.
                    levelIndex2 = (byte) adjustValue((short) areaCount, areaCount, (short) levelIndex2, (byte) 1, (byte) 1);
                    tabIndex = levelIndex2;
                    return;
                }
            }
            default: {
                // Any state other than 0 is routed through menuLayout[2]. That row is all 5s, so
                // every entry reaches updateSubMenu. levelIndex2 must stay below its length of 7.
                switch (menuLayout[2][levelIndex2]) {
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
     * final position is also copied into crystalCosts.
     */
    private static void drawTargetMarker(final Graphics g) {
        if (redrawNeeded) {
            if (curPos[0] != basePos[0] || curPos[1] != basePos[1]) {
                final short n = (short) (basePos[0] - curPos[0]);
                final short n2 = (short) (basePos[1] - curPos[1]);
                UiLayout.drawSprite(g, 7, 3, curPos[0], curPos[1]);
                // snap when close, otherwise move halfway toward the target
                if (Math.abs(n) < 2 && Math.abs(n2) < 2) {
                    curPos[0] = crystalCosts[0] = basePos[0];
                    curPos[1] = crystalCosts[1] = basePos[1];
                } else {
                    // The right shift rounds toward negative infinity. A gap of -5 therefore moves
                    // by -3, while a gap of +5 moves by +2.
                    curPos[0] += (short) (n >> 1);
                    curPos[1] += (short) (n2 >> 1);
                }
            }
            UiLayout.drawSprite(g, 7, 2, curPos[0], curPos[1]);
        }
    }

    private static void resetTab() {
        tabIndex = 0;
        loadTaskList();
        setupPaging(labels.length, (byte) 6, true);
    }

    /**
     * Besides drawing, state 3 applies the forge result in the draw pass. This happens once when
     * both offsets reach zero, and clearing forgeActive stops it from repeating.
     */
    private static void drawEquipment(final Graphics g) {
        CGame.clearScreen(g, 0);
        drawBackground(g);
        switch (state) {
            default: {
                break;
            }
            case 0: {
                drawPageGrid(g, cursorX);
                // This guards an empty list and a cursor left past the end after the list is
                // rebuilt.
                if (equipList.length > 0 && cursorX < equipList.length) {
                    final int n = itemColor(equipList[cursorX]);
                    drawBubble(g, equipList[cursorX].getName(), UiLayout.getX(29, cursorX % 10 + 3), UiLayout.getTextY(29, cursorX % 10 + 3), n, -1728053248, 20);
                }
                TextPainter.drawString(g, "请选择装备", 200, 156, 17, 16711680);
                break;
            }
            case 3: {
                UiLayout.drawPanel(g, (short) 20);
                drawX = UiLayout.getX(20, 2);
                drawY = UiLayout.getY(20, 2);
                // isEnabled picks the path. equippedItem feeds enhance and plainItem feeds
                // upgrade, and the same flag chooses the result text table below.
                if (isEnabled && equippedItem != null) {
                    CGame.drawIcon(g, equippedItem.getStrength(), drawX, drawY);
                } else if (!isEnabled && plainItem != null) {
                    CGame.drawIcon(g, plainItem.getStrength(), drawX, drawY);
                }
                drawX = UiLayout.getX(20, 3);
                drawY = UiLayout.getY(20, 3);
                CGame.drawIcon(g, equipList[cursorX].getStrength(), drawX, drawY);
                if (crystalAdded) {
                    drawX = UiLayout.getX(20, 4);
                    drawY = UiLayout.getY(20, 4);
                    // hoverItem is drawn only while crystalAdded is set, so both must be set
                    // together.
                    CGame.drawIcon(g, hoverItem.getStrength(), drawX, drawY);
                }
                GraphicsUtil.drawNumber(g, String.valueOf(elapsedTicks), UiLayout.getBounds(20, 7), 3, (byte) 4);
                GraphicsUtil.drawNumber(g, String.valueOf(focusIndex), UiLayout.getBounds(20, 8), 3, (byte) 4);
                if (forgeActive) {
                    animator.advanceFrame(forgeTimer, forgeOffset);
                    if (forgeOffset[0] == 0 && forgeOffset[1] == 0) {
                        if (isEnabled) {
                            CGame.showMessage(Equipment.titles[equipList[cursorX].enhance(focusIndex, elapsedTicks, equippedItem, hoverItem)]);
                            CGame.saveGame();
                            // The list is rebuilt after saving and cursorX is reset to 0, so the
                            // grid shows the changed item and never points past a shorter list.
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
                // A null hoverItem selects the "not enough" text instead of the use prompt.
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
                // Rows are 17 pixels apart starting at y 105. The selected row uses the second
                // colour.
                for (int i = 0; i < actionLabels.length; ++i) {
                    int n2 = 16777215;
                    if (i == selectedIndex) {
                        n2 = 16711680;
                    }
                    TextPainter.drawString(g, actionLabels[i], 200, i * 17 + 105, 17, n2);
                }

                break;
            }
        }
    }

    /**
     * State 1 browses two tabs and state 2 returns to it. Back from state 1 always goes to
     * sub-state 0. It also restores the previous CGame state only if Hero.menuOpen was set, and
     * clears that flag.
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
                // Key 2 enters the lower grid just as 20480 does.
                if (KeyInput.isNewlyPressed(20480) || KeyInput.isNewlyPressed(2)) {
                    state = 2;
                    cursor = 0;
                    return;
                }

                // Changing the tab reloads the task list and repages it at 6 entries per page.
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

    private static void drawSubMenu(final Graphics g) {
        CGame.clearScreen(g, 0);
        switch (state) {
            default: {
                return;
            }
            case 0: {
                UiLayout.drawPanel(g, (short) 27);
                UiLayout.drawSprite(g, 19, 6, UiLayout.getX(27, 3), UiLayout.getY(27, 3));
                UiLayout.drawSprite(g, 19, 7, UiLayout.getX(27, 4), UiLayout.getY(27, 4));
                for (int i = 0; i < subMenuLabels.length; ++i) {
                    int n3 = 16777215;
                    if (i == page) {
                        n3 = 16711680;
                    }
                    TextPainter.drawString(g, subMenuLabels[i], 200, i * 17 + 105, 17, n3);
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
                    // pageIndex applies only to the grid that has focus. The other grid always
                    // shows its first 12 entries.
                    if ((tempIndex = (byte) (((state == 1) ? pageIndex : 0) * 12 + i)) >= items.length) {
                        break;
                    }
                    drawX = UiLayout.getX(31, i + 32);
                    drawY = UiLayout.getY(31, i + 32);
                    CGame.drawIcon(g, items[tempIndex].getStrength(), drawX, drawY);
                    // Level numbers are hidden on tab 0.
                    if (tempIndex < items.length && selectedIndex != 0) {
                        GraphicsUtil.drawNumber(g, String.valueOf(items[tempIndex].level), UiLayout.getBounds(31, i + 32), 40, (byte) 3);
                    }

                }
                if (state == 1) {
                    drawSlideMarks(g, UiLayout.getBounds(31, 50));
                }

                for (byte i = 0; i < 12; ++i) {
                    // The value is cast through a byte before being stored in the short, so
                    // positions past 127 wrap just as tempIndex does.
                    if ((listIndex = (byte) (((state == 2) ? pageIndex : 0) * 12 + i)) >= bagItems.length) {
                        break;
                    }
                    drawX = UiLayout.getX(31, i + 9);
                    drawY = UiLayout.getY(31, i + 9);
                    CGame.drawIcon(g, bagItems[listIndex].getStrength(), drawX, drawY);
                    if (listIndex < bagItems.length && selectedIndex != 0) {
                        GraphicsUtil.drawNumber(g, String.valueOf(bagItems[listIndex].level), UiLayout.getBounds(31, i + 9), 40, (byte) 3);
                    }
                }
                if (state == 2) {
                    drawSlideMarks(g, UiLayout.getBounds(31, 51));
                }
                // The highlight and name bubble follow the focused grid. The bubble appears only
                // when the cursor slot holds an item.
                if (isSelecting) {
                    if (state == 1) {
                        UiLayout.drawElement(g, (short) 31, cursor + 32);
                        if (items.length > cursor + pageIndex * 12) {
                            int n = itemColor(items[cursor + pageIndex * 12]);
                            drawBubble(g, items[cursor + pageIndex * 12].getName(), UiLayout.getX(31, cursor + 32), UiLayout.getTextY(31, cursor + 32), n, -1728053248, 20);
                        }

                    } else {
                        UiLayout.drawElement(g, (short) 31, cursor + 9);

                        if (bagItems.length > cursor + pageIndex * 12) {
                            int n2 = itemColor(bagItems[cursor + pageIndex * 12]);
                            drawBubble(g, bagItems[cursor + pageIndex * 12].getName(), UiLayout.getX(31, cursor + 9), UiLayout.getTextY(31, cursor + 9), n2, -1728053248, 20);
                        }

                    }
                }

                return;
            }
        }
    }

}
