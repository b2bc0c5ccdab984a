package unnamed;

import game.CGame;
import game.ChargeManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One static screen whose fields are shared by several menus: a buy/sell shop, an area picker, a
 * companion list, a lottery and an exchange. Each update method pairs with a draw method of the
 * same name, and `state` selects the step inside whichever menu is running.
 */
public final class ShopScreen extends BaseScreen {
    private static Hero player;
    public static short scrollValue;
    public static boolean confirmed;
    public static String[][] textPages;
    private static Image bgImage;
    public static boolean shown;
    private static Image frameImage;
    public static short[] valueTable;
    private static Image iconImage;
    private static Image cursorImage;
    public static byte state = 2;
    public static byte tabIndex = 0;
    /**
     * 选中的物品的序号
     */
    public static byte selectedIndex = 0;
    public static byte cursor = 0;
    public static byte pageIndex = 0;
    private static short drawX = 0;
    private static short drawY = 0;
    public static byte tempIndex = 0;
    private static boolean closing = false;
    public static byte fadeCounter = 4;
    public static Equipment[] items = null;
    private static boolean closing2 = false;
    private static short[] dialogRect;
    private static String[] messageLines;
    public static Equipment[][] catalog;
    private static short buyCount;
    public static byte currencyType;
    public static boolean redrawNeeded;
    private static byte borderWidth;
    private static byte selectedTab;
    private static boolean altLayout;
    public static byte helpTopic;
    private static Equipment[] shopItems;
    private static String[] menuLabels;
    private static String[] itemDescriptions;
    private static int[] rewardColors;
    private static short[] queueTimes;
    private static Equipment activeItem;
    private static byte roll;
    private static byte bonus;
    private static byte resultIndex;
    private static byte lastTier;
    private static Equipment pendingItem;
    private static byte baseCost;
    private static byte refreshCost;

    private static final void updateShop() {
        switch (state) {
            case 0:
                if (KeyInput.isNewlyPressed(8192)) {
                    // The catalog is dropped on exit. It must be allocated again before this menu
                    // runs, or the accesses below fail.
                    catalog[0] = null;
                    catalog[1] = null;
                    catalog[2] = null;
                    catalog = null;
                    CGame.changeState(CGame.previousState);
                    break;
                }
                tempIndex = (byte) adjustValue((short) 3, (byte) 3, (short) tabIndex, (byte) 0, (byte) 4);
                if (tabIndex != tempIndex) {
                    tabIndex = tempIndex;
                    // The sell tab is rebuilt from the bag every time it is entered. Tabs 0 and 1
                    // keep their lists.
                    if (tabIndex == 2) {
                        catalog[2] = null;
                        catalog[2] = ItemManager.listGoodsByType((byte) 0, player);
                    }
                    // Paging is reset to the new tab's length, which needs catalog[tabIndex] to be
                    // non-null.
                    setupPaging(catalog[tabIndex].length, (byte) 12, true);
                    break;
                }
                if (KeyInput.isNewlyPressed(20480) || KeyInput.isNewlyPressed(2)) {
                    state = 1;
                    selectedIndex = 0;
                }
                break;
            case 1:
                // The catalog index is slot + page * 12. For example, page 1 slot 3 is entry 15.
                // The length and null checks keep the detail step from opening on an empty slot of
                // the last page.
                if (KeyInput.isNewlyPressed(20480) && catalog[tabIndex] != null && selectedIndex + pageIndex * 12 < catalog[tabIndex].length && catalog[tabIndex][selectedIndex + pageIndex * 12] != null) {
                    state = 2;
                    buyCount = 1;
                    break;
                }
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
                            // player.level holds the money here. For example, price 50 times count
                            // 3 needs 150.
                            if (player.level < goods.getPrice() * buyCount) {
                                // When money is short, the dialog replaces the tip only if
                                // purchased[0] is set and values[44] is positive.
                                if (!ChargeManager.purchased[0] || GameConfig.values[44] <= 0) {
                                    CGame.showTip("金币不足");
                                } else {
                                    CGame.openDialog((byte) 2, (byte) 3);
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

                        // The buy count stays within 1..100. This runs after the confirm check, so
                        // a purchase always uses the count from before this frame's change.
                        if (KeyInput.isNewlyPressed(8) && buyCount < 100) {
                            ++buyCount;
                        } else if (KeyInput.isNewlyPressed(4) && buyCount > 1) {
                            --buyCount;
                        }
                        break;
                    case 2:
                        if (KeyInput.isNewlyPressed(20480)) {
                            Equipment goods = catalog[tabIndex][selectedIndex + pageIndex * 12];
                            // If neither condition holds, nothing is sold and the detail step
                            // stays open.
                            if (goods.readField(-268435456) == 0 || goods.getDurability() != 1) {
                                player.removeItems(goods, buyCount);

                                player.addLevel(calcPrice(goods) * buyCount);
                                // The bag has changed, so the sell list is rebuilt from it.
                                catalog[2] = null;
                                catalog[2] = ItemManager.listGoodsByType((byte) 0, player);
                                state = 1;
                                CGame.showTip("卖出成功");
                                break;
                            }
                        } else if (KeyInput.isNewlyPressed(8)) {
                            // The sell count is bounded by the entry's level field and wraps at
                            // both ends. With level 5, up from 5 gives 1 and down from 1 gives 5.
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


    private static void updateShop(Graphics g) {
        CGame.drawBackdrop(g, 0);
        int value = 0;

        switch (state) {
            case 0:
                drawBackground(g);
                UiLayout.drawPanel(g, (short) 21);
                UiLayout.drawElement(g, (short) 21, tabIndex + 5);
                if (confirmed) {
                    UiLayout.drawElement(g, (short) 21, 7);
                    // While confirmed is set, the confirm element is drawn for 4 frames. Then key
                    // 8192, the code the update logic treats as leaving, is pressed, and the tab
                    // is reset.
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
                // npcData holds 7 strings per map. Offset 1 is the name, 2 the minimum monster
                // level and 3 the description. For example, map 3 uses entries 22, 23 and 24.
                value = CGame.hero.mapId * 7;
                drawTextInBox(g, MapData.npcData[value + 1], 22, 8, 17, 16711680);

                StringBuffer info = new StringBuffer();
                info.append(MapData.npcData[value + 1]).append("[/N]");
                info.append("[C=10]怪物最低等级 ").append(MapData.npcData[value + 2]).append("[/C]").append("[/N]");
                info.append(MapData.npcData[value + 3]);
                drawTextInBox(g, info.toString(), 22, 9, 17, 16777215);
                StringBuffer tip = new StringBuffer();
                value = GameConfig.nextTipIndex();
                textPages = null;

                tip.append("[C=10]").append(ItemTable.entries[value].title).append("[/C][/N]");
                tip.append(ItemTable.entries[value].text);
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
                int page = 0;
                if (cursor > 3) {
                    page = cursor >> 2;
                }

                for (int i = page * 4; i < page * 4 + 4; ++i) {
                    if (i < CGame.hero.openMaps.size()) {
                        // Entries of openMaps are read through their string form, so each must
                        // print as an integer.
                        int areaId = Integer.parseInt(String.valueOf(CGame.hero.openMaps.elementAt(i)));
                        drawTextInBox(g, MapData.npcData[areaId * 7 + 1], 23, 14 + i % 4, 17, 16777215);
                    }
                }

                if (cursor < CGame.hero.openMaps.size()) {
                    value = Integer.parseInt(String.valueOf(CGame.hero.openMaps.elementAt(cursor))) * 7;
                    StringBuffer text = new StringBuffer();
                    text.append(MapData.npcData[value + 1]).append("[/N]");
                    // Each selectedTab step adds 30 to the listed level. For example, a base of 10
                    // on tab 2 shows 70.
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
        // Outside state 1, the overlay reads openMaps at cursor, so cursor must be below
        // openMaps.size() here.
        if (altLayout) {
            if (state == 1) {
                value = CGame.hero.mapId * 7;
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

    private static final void updateTasks() {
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
                    // Confirm acts only on an existing entry. The companion is taken off
                    // recentItems before it is bound, so it cannot be picked twice.
                    if (!KeyInput.isNewlyPressed(20480) || selectedIndex >= player.recentItems.size()) {
                        selectedIndex = (byte) adjustValue((short) 12, (byte) 6, (short) selectedIndex, (byte) 2, (byte) 6);
                    } else {
                        Monster monster = (Monster) player.recentItems.elementAt(selectedIndex);
                        if (monster != null) {
                            player.recentItems.removeElement(monster);
                            player.bindCompanion(monster);
                        }
                    }
            }
        }
    }

    private static void updateTasks(Graphics g) {
        CGame.drawBackdrop(g, 0);
        UiLayout.drawPanel(g, (short) 9);
        UiLayout.drawImage(g, 19, 6, UiLayout.getX(9, 8), UiLayout.getY(9, 8));

        for (int i = 0; i < shopItems.length; ++i) {
            drawX = UiLayout.getX(9, 10 + i);
            drawY = UiLayout.getY(9, 10 + i);
            UiLayout.drawImage(g, 7, 13, drawX, drawY);
            CGame.drawItemIcon(g, shopItems[i].getIconId(), drawX, drawY);
        }

        drawX = (short) (UiLayout.getRight(9, 11) + 8);
        drawY = (short) (UiLayout.getBottom(9, 11) + 3);
        UiLayout.drawImage(g, 7, 6, drawX, drawY);
        // tabIndex indexes shopItems here, so it must stay below shopItems.length.
        drawTextInBox(g, new StringBuffer().append(shopItems[tabIndex].getDisplayValue()).toString(), 9, 16, 17, 16777215);
        int color = itemColor(shopItems[tabIndex]);
        drawBubble(g, shopItems[tabIndex].getDescription(), UiLayout.getX(9, 10 + tabIndex), UiLayout.getCenterY(9, 10 + tabIndex), color, -1728053248, 20);
        short[] rect = UiLayout.getRect(9, 17);
        GraphicsUtil.fillCachedRect(g, rect[0], rect[1], rect[2], rect[3], -2147483648);
        drawTextInBox(g, "  2元可以购买全部神器", 9, 17, 17, 16438538);
    }

    private static final void reloadShopItems() {
        // The goods group follows the currency. For example, currencyType 2 loads group 45.
        catalog[0] = ItemManager.loadGoodsGroup(43 + currencyType);
        catalog[1] = ItemManager.loadTreasureGroup(43 + currencyType);
    }

    private static void reloadShopItems(Graphics g) {
        CGame.drawBackdrop(g, 0);
        switch (state) {
            case 0:
                // Labels are drawn only once animateFrame returns true. Menu line i sits at top +
                // 10 + (i + 1) * 17, so the first is at top + 27.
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
                // cursor is redrawn at random every frame, so the shown item keeps changing until
                // a bar reaches 200.
                cursor = (byte) GraphicsUtil.randomIntBelow(items.length);
                UiLayout.drawPanel(g, (short) 36);
                drawX = UiLayout.getX(36, 2);
                drawY = (short) (UiLayout.getY(36, 2) + 2);
                CGame.drawItemIcon(g, items[cursor].getIconId(), drawX, drawY);
                drawTextInBox(g, items[cursor].getName(), 36, 5, 17, 16777215);

                for (byte i = 0; i < itemDescriptions.length; ++i) {
                    drawTextInBox(g, itemDescriptions[i], 36, 6 + i, 17, rewardColors[i]);
                }

                // The lottery advances inside the draw call, once per frame. The roll 0..99 picks
                // a tier: 0-34 gives 0 (35%), 35-59 gives 1 (25%), 60-81 gives 2 (22%) and 82-99
                // gives 3 (18%). That tier's bar then grows by 0..9.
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

                // Landing on the tier held in lastTier doubles the step, so it can be at most 18.
                if (lastTier == resultIndex) {
                    bonus <<= 1;
                }

                // This override replaces both values: a step of 0..19 that always goes to tier 2
                // or 3.
                if (GraphicsUtil.randomChance(5)) {
                    bonus = (byte) GraphicsUtil.randomIntBelow(20);
                    resultIndex = (byte) (2 + GraphicsUtil.randomIntBelow(2));
                }

                queueTimes[resultIndex] += bonus;

                // the first bar that reaches 200 decides the prize
                for (byte i = 0; i < queueTimes.length; ++i) {
                    short[] bar = UiLayout.getRect(36, 10 + i);
                    g.setColor(rewardColors[i]);
                    // Bars are scaled against 200, so a bar at 100 fills half of bar[2]. One step
                    // can carry a value past 200.
                    g.fillRect(bar[0], bar[1], bar[2] * queueTimes[i] / 200, bar[3]);
                    if (queueTimes[i] >= 200) {
                        // The prize is whichever item is on screen in this frame. Its tier is kept
                        // in baseCost so state 4 can pick the matching text. Tier 0 gives the item
                        // as is. Tier 1 randomizes it with (1..3, 1..3, 0) and tier 2 with (3..8,
                        // 2..3, 0..2). Tier 3 swaps in activeItem, the grand prize shown in state
                        // 1.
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

                        // The prize is added to the bag and the game saved before the result
                        // screen is entered.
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
                // refreshCost counts the frames the result stays up. When it runs out, the screen
                // exits, the lottery is reset and the counter goes back to 50 for the next run.
                if (--refreshCost <= 0) {
                    CGame.showTip("游戏已存档");
                    CGame.changeState(CGame.previousState);
                    resetLottery();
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
                    // There are two tabs, so both keys just toggle between 0 and 1.
                    tabIndex = (byte) (++tabIndex % 2);
                    setupPaging(catalog[tabIndex].length, (byte) 12, true);
                }

                if (KeyInput.isNewlyPressed(8192)) {
                    redrawNeeded = true;
                    tabIndex = 0;
                    selectedIndex = 0;
                    catalog = null;
                    // helpTopic names the state to return to, except 10, which goes through
                    // enterScene instead.
                    if (10 == helpTopic) {
                        enterScene((byte) 2, (byte) -1);
                        return;
                    }

                    CGame.changeState(helpTopic);
                    return;
                }

                // Confirm leaves the switch and reaches the state = 1 at the end. Every other key
                // returns and keeps state 0.
                if (KeyInput.isNewlyPressed(20480)) {
                    break;
                }

                return;
            case 1:
                // Navigation runs before the back check, so a back press still resets the index to
                // 0.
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
                    // uses the count of the stack found by findItem(36, 1), type 1 uses hpBonus
                    // and type 2 uses goldBonus.
                    int level = catalog[tabIndex][selectedIndex + pageIndex * 12].getCost();
                    Equipment crystal;
                    // tab 0 exchanges a single item, tab 1 a stack of 20
                    switch (currencyType) {
                        case 0:
                            crystal = CGame.hero.findItem(36, (byte) 1);
                            if (crystal == null || crystal.level < level) {
                                CGame.openDialog((byte) 2, (byte) 20);
                                break;
                            }

                            if (tabIndex == 0) {
                                if (Hero.isBagFull((short) (1))) {
                                    CGame.showTip("包裹空间不足");
                                    break;
                                }

                                // Payment is taken before the item is added, then both tabs are
                                // reloaded so the lists match the new state.
                                player.removeItems(crystal, (short) (level));
                                player.addItemToBag(catalog[tabIndex][selectedIndex + pageIndex * 12], (short) 1);
                                reloadShopItems();
                                CGame.showTip("兑换成功");
                                break;
                            }

                            player.removeItems(crystal, (short) (level));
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

        // Every confirm in the detail step, whether it succeeds or fails, comes here and returns
        // to the list.
        state = 1;
    }


}
