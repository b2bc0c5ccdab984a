package unnamed;

import game.CGame;
import game.GameSaveManager;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends BaseScreen { 

    private static Player player;
    public static byte state = 2;      // Current state (FSM pointer)
    public static byte tabIndex = 0;   // Tab index: main panel
    public static byte selectedIndex = 0; // Item selected/menu
    public static byte cursor = 0;     // Slot cursor
    public static byte pageIndex = 0;  // Current page

    // --- State tracking for current scene/item ---
    public static short layoutIndex;

    // --- User interaction ---
    public static boolean confirmed;
    public static boolean isLoading;
    public static boolean buyEnabled;

    public static String[][] menuTexts;
    public static boolean pending;

    private static Image frameImage;
    private static Image buttonImage;
    private static Image panelImage;
    private static Image bottomImage;
    private static Image iconImage;
    private static Image arrowImage;
    private static Image titleImage;

    private static byte hintLevel = 0;

    // --- For scenes that use arrays ---
    public static short[] counts = null; // e.g., for questRewards
    public static short[] costs;

    public static byte tempIndex = 0;    // Temp holding value for transient UI fields

    // Mapping from scene (layoutIndex) to some internal activity/ID
    public static final short[] areaUnlockIds = {
        0, 19, 27, 6, 21, 18, 32, 20, 30, 31, 9, 36, 38
    };

    /**
     * Has 13 rows, one per areaUnlockIds entry, and both are indexed by layoutIndex. Row 0 also
     * fixes the size of flags.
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
        {39, 40, 41, 42, 43, 44}
    };

    /**
     * Sized from menuLayout[0], so it holds 5 entries filled from settings 39..43.
     */
    public static boolean[] flags = new boolean[menuLayout[0].length];

    public static final byte[] equipTypes = {1, 8, 12, 9};

    public static byte defaultTab = 4; 
    public static byte lastTab;
    private static byte dialogChoice;
    private static Equipment[] equipList;
    private static FrameData animator;
    public static byte curPage;
    public static byte catalogTab;
    public static Equipment[][] catalog; 
    private static short[] basePos;           // Base position
    private static short[] curPos;            // Cached/current position
    private static short[] crystalCosts;
    public static boolean redrawNeeded;

    private static byte idleTimer;

    public static byte page;
    private static Image[] backgroundImages;
    private static byte fadeStep;
    private static byte selectedTab;
    private static boolean altLayout;
    private static boolean loaded;
    private static Equipment[] shopItems;
    public static boolean isActive;
    public static double expRatio;
    // --- Input Handling ---
    private static final void handleInput() {
        if (KeyInput.isNewlyPressed(4096)) {
            CGame.handleBackKey();
        }
        // Sets confirmed on a new press of key 8192. This runs before the state checks, and
        // nothing here clears it.
        if (KeyInput.isNewlyPressed(8192)) {
            confirmed = true;
        }
        switch (state) {
            case 1: // Shopping panel
                switch (tabIndex) {
                    case 0:
                        // Tab 0 purchases are refused while expRatio is anything but exactly 1.
                        // The field starts at 0.0, so this tab stays blocked until some code sets
                        // it to 1. Once a boost is bought, the ratio becomes 1.5, 2.0 or 4, which
                        // blocks buying a second boost on top of it.
                        if (expRatio != 1)
                        {
                            CGame.showMessage("\u6682\u65f6\u4e0d\u80fd\u8d2d\u4e70");
                            break;
                        }
                        if (selectedIndex == 0) {
                            if (KeyInput.isNewlyPressed(16384)) {
                                short requiredGold = 6;
                                // Each purchase checks gold by subtraction. A balance equal to the
                                // price is accepted and leaves 0. On a shortfall nothing is
                                // deducted or granted; only buyEnabled is set.
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    // Duration is set before the timer because the timer is copied
                                    // from it. Every boost tier gets the same 600000, and only
                                    // expRatio and price differ (6 → 1.5, 9 → 2.0, 20 → 4).
                                    CGame.expBoostDuration = 600000;
                                    isLoading = true;
                                    expRatio = 1.5;
                                    CGame.expBoostTimer = CGame.expBoostDuration;
                                CGame.saveData();
                                GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
                                    GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
                                    GameSaveManager.saveRecord(CGame.saveSlot, 1);
                                } else {
                                    ShopScreen.buyEnabled = true;
                                }
                               
                            }
                        }
                        break;
                    case 1:
                        if (selectedIndex == 0) {
                            if (KeyInput.isNewlyPressed(16384)) {
                                short requiredGold = 5;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    // Each level tier grants more for a higher price: 5 → 10000, 6
                                    // → 30000, 7 → 50000.
                                    CGame.player.addLevel(10000);
                                    CGame.saveData();
                                    GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
                                    CGame.player.addLevel(30000);
                                    CGame.saveData();
                                    GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
                                    CGame.player.addLevel(50000);
                                    CGame.saveData();
                                    GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
                                short requiredGold = 3;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    ItemManager.createGoods((short) 1, (short) 2, (byte) 0, false);
                                    Equipment expandPotion = ItemManager.createGoods((short) 1, (short) 18, (byte) 0, false);
                                    // Bundle sizes rise with price. For 3 gold the bundle is 5 and
                                    // 1; for 4 gold it is 10, 3 and 1; for 9 gold it is 15, 6 and
                                    // 3.
                                    CGame.player.addItemToBag(expandPotion, (short) 5);
                                    Equipment dyePotion = ItemManager.createGoods((short) 1, (short) 19, (byte) 0, false);
                                    CGame.player.addItemToBag(dyePotion, (short) 1);
                                    CGame.saveData();
                                    GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
                                    CGame.player.addItemToBag(expandPotion, (short) 10);
                                    Equipment dyePotion = ItemManager.createGoods((short) 1, (short) 19, (byte) 0, false);
                                    CGame.player.addItemToBag(dyePotion, (short) 3);
                                    Equipment injuryDye = ItemManager.createGoods((short) 1, (short) 20, (byte) 0, false);
                                    CGame.player.addItemToBag(injuryDye, (short) 1);
                                    CGame.saveData();
                                    GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
                                    CGame.player.addItemToBag(expandPotion, (short) 15);
                                    Equipment dyePotion = ItemManager.createGoods((short) 1, (short) 19, (byte) 0, false);
                                    CGame.player.addItemToBag(dyePotion, (short) 6);
                                    Equipment injuryDye = ItemManager.createGoods((short) 1, (short) 20, (byte) 0, false);
                                    CGame.player.addItemToBag(injuryDye, (short) 3);
                                    CGame.saveData();
                                    GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
                            short requiredGold = 6;
                            if (CGame.gold - requiredGold >= 0) {
                                CGame.gold -= requiredGold;
                                ItemManager.createGoods((short) 1, (short) 2, (byte) 0, false);
                                Equipment item = ItemManager.createGoods((short) 0, (short) 71, (byte) 0, false);
                                item.slotCount = 3;
                                CGame.player.addItemToBag(item, (short) 1);
                                CGame.saveData();
                                GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
                                CGame.player.addItemToBag(item, (short) 1);
                                CGame.saveData();
                                GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
                                CGame.player.addItemToBag(item, (short) 1);
                                CGame.saveData();
                                GameSaveManager.saveRecord(CGame.saveSlot, 1);
                                isLoading = true;
                            } else {
                                ShopScreen.buyEnabled = true;

                            }
                           
                        }
                    }
                    break;
                    case 4: // 仓库
                        if (KeyInput.isNewlyPressed(16384)) {
                            // This item can be bought only once. Once isActive is set, later
                            // presses show a message and charge nothing.
                            if (isActive != true)
                            {
                                short requiredGold = 10;
                                if (CGame.gold - requiredGold >= 0) {
                                    CGame.gold -= requiredGold;
                                    isActive = true;
                                    isLoading = true;  
                                    CGame.saveData();
                                    GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
                    // Accepts cursor values 0 through catalog[0].length inclusive. Cursor 13 is a
                    // fixed-price bundle, not a catalog slot.
                    if (cursor >= catalog[0].length + 1) break;
                    if (cursor == 13) 
                    {
                        // Fixed bundle: 11 gold buys 20 of catalog[1][16]. catalog[1] must
                        // therefore hold at least 17 entries when this runs.
                        short requiredGold = 11;
                        if (CGame.gold - requiredGold >= 0) {
                            CGame.gold -= requiredGold;
                            ShopScreen.player.addItemToBag(catalog[1][16], (short) 20);    
                            // The catalog is rebuilt after the bag changes, so the displayed list
                            // matches what the player now holds.
                            reloadShopItems();
                            GameSaveManager.saveRecord(CGame.saveSlot, 1);                    
                            CGame.saveData();  
                            isLoading = true;
                        } else {
                            ShopScreen.buyEnabled = true;
                            
                        }
                    } 

                    else {
                        // Slots are paged 12 at a time. For example, cursor 3 on page 1 prices
                        // catalog[0][15].
                        int requiredGold = catalog[0][cursor + pageIndex * 12].getCost();
                        if (CGame.gold - requiredGold >= 0) {
                            CGame.gold -= requiredGold;
                            ShopScreen.player.addItemToBag(catalog[0][selectedIndex + pageIndex * 12], (short) 1);
                            reloadShopItems();
                            CGame.saveData();
                            GameSaveManager.saveRecord(CGame.saveSlot, 1);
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
        // Key 1, 2, 4 and 8 map to the four targets in that priority. Only the first newly pressed
        // one applies. A target of -1 disables that key, and with no match the value comes back
        // unchanged.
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
        byte target = 0;
        switch (tab) {
            case 0:
                // Tabs 0, 1 and 2 form a row, with 3 above it and 4 below. Tab 3 has no up move
                // and tab 4 no down move.
                tab = pickByKeys(tab, (byte) 3, (byte) 4, (byte) 1, (byte) 2);
                break;
            case 1:
                if (direction) {
                    // With direction set, left and right from 1 both lead to 2 (and from 2 both
                    // lead to 1), so tab 0 cannot be reached sideways.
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
            // With direction set, modes 0 and 2 return fixed tabs and ignore the key movement just
            // computed.
            if (mode == 0) return target;
            if (mode == 2) return (byte) 3;

            // From tab 0 or 3 the target is the first empty equipped slot, checking index 2 and
            // then 4. If both are filled, the target is 1.
            if (tab == 0 || tab == 3) {
                if (CGame.player.equippedIds[2] == -1) {
                    target = (byte) 2;
                } else if (CGame.player.equippedIds[4] == -1) {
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
        int color = 0xFFFFFF;

        // Special items take precedence over slot count. Otherwise slotCount 3 at level 11+ shows
        // red (0xFF0000), and slotCount 3 below that shows magenta. Any other slot count not
        // covered stays white.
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
    private static final short adjustValue(short limit, byte step, short value, byte direction, byte relate) {
        // change records how far this call moved, which is 1 for single moves or step for jumps,
        // so the clamp below can undo exactly that move.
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
        if ((relate & 1) != 0) {
            // Bit 1 wraps within one step and skips every other flag. With step 4, -1 becomes 3
            // and 4 becomes 0. Java's % keeps the sign, so a value below -step would stay
            // negative.
            value = (short) ((short) (value + step) % step);
        } else {
            if ((relate & 2) != 0) {
                // Bit 2 lets the list be left by moving one state back. This happens either by
                // going above the first entry, unless paging (bit 8) still has an earlier page, or
                // by a new press of key 8192.
                if (value < 0 && ((relate & 8) == 0 || pageIndex <= 0)) {
                    state--;
                } else if (KeyInput.isNewlyPressed(8192)) {
                    state--;
                }
            }
            if ((relate & 8) != 0) {
                // Bit 8 pages. Going below 0 on page > 0 moves back a page and re-enters from the
                // end: limit 12, value -1 gives 11. Going to limit or past it moves forward only
                // while a later page exists, as counted by hintLevel.
                if (value < 0 && pageIndex > 0) {
                    pageIndex--;
                    // Results pass through byte casts, so values are expected to stay within
                    // -128..127.
                    value = (byte) (value + limit);
                } else if (value >= limit && pageIndex < hintLevel - 1) {
                    pageIndex++;
                    value = (byte) (value % step);
                }
            }
            if ((relate & 4) != 0) {
                // Bits 4 and 16 clamp. Overshooting the limit subtracts the amount just added, so
                // a step-sized jump past the end is undone whole rather than landing on the last
                // entry.
                if (value < 0) value = 0;
                if (value >= limit) value = (byte) (value - change);
            }
            if ((relate & 16) != 0) {
                if (value < 0) value = 0;
                if (value >= limit) value = (byte) (value - change);
            }
        }
        return value;
    }

    public static void loadIcons() {
        UiLayout.load("/bin/uiform.bin");
        frameImage = GraphicsUtil.loadImage("HP");
        buttonImage = GraphicsUtil.loadImage("MP");
        panelImage = GraphicsUtil.loadImage("EXP");
        bottomImage = GraphicsUtil.loadImage("SP");
    }

    // --- Takes off the item in the given slot and subtracts its bonus values from the stats ---
    public static void equipItem(byte slot) {
        // updatingStats stays true for the whole removal and is cleared only after the final
        // clamps.
        CGame.updatingStats = true;
        // Expects the slot to hold an item, because equipped is used without a check.
        Equipment equipped = CGame.player.getItemById(CGame.player.equippedIds[slot]);
        // Rank 0 items have their stats applied first, so the snapshot below already includes
        // them.
        if (equipped.getRank() == 0) {
            CGame.player.applyItemStats(equipped);
        }
        short[] attrCopy = new short[CGame.player.stats.length];
        System.arraycopy(CGame.player.stats, 0, attrCopy, 0, attrCopy.length);
        CGame.player.unequipSlot(slot);
        // The snapshot is copied back over whatever unequipSlot left in stats. The item's bonus is
        // then removed explicitly from the snapshot values.
        System.arraycopy(attrCopy, 0, CGame.player.stats, 0, CGame.player.stats.length);
        // Index i of extraValues is subtracted from stat i, so extraValues must not be longer than
        // stats.
        for (int i = equipped.extraValues.length - 1; i >= 0; i--) {
            CGame.player.stats[i] = (short) (attrCopy[i] - equipped.extraValues[i]);
        }
        // Keeps stats[0] no higher than stats[1] after the subtraction, and stats[2] no higher
        // than stats[3].
        if (CGame.player.stats[0] > CGame.player.stats[1]) {
            CGame.player.stats[0] = CGame.player.stats[1];
        }
        if (CGame.player.stats[2] > CGame.player.stats[3]) {
            CGame.player.stats[2] = CGame.player.stats[3];
        }
        CGame.updatingStats = false;
    }

    /**
     * enterScene - set activity and scene/area, initialize proper UI/data
     */
    public static final void enterScene(byte scene, byte area) {
        if (CGame.menuOpen) {
            CGame.closeMenu();
        }
        // An open menu is closed before the state switch to 10, and player is cached here for the
        // catalog purchases.
        CGame.setState((byte) 10);
        player = CGame.player;
        // scene indexes areaUnlockIds, and therefore must be 0..12. The value found there picks
        // the setup branch below.
        layoutIndex = (short) scene;
        state = 0;
        // Runs before basePos is read. crystalCosts, curPos and basePos must already be allocated,
        // because this method only copies into them.
        updateIconPosition();
        crystalCosts[0] = basePos[0];
        curPos[0] = crystalCosts[0];
        crystalCosts[1] = basePos[1];
        curPos[1] = crystalCosts[1];
        switch (areaUnlockIds[layoutIndex]) {
            case 0:
                // area becomes the tab and must index menuLayout[0], so it must be 0..4.
                tabIndex = area;
                setStage((short) menuLayout[0][tabIndex]);
                for (byte mode = 0; mode < flags.length; mode++) {
                    // The five flags mirror GameConfig.settings[39] through [43]; a setting counts
                    // as on only when it equals 1.
                    flags[mode] = GameConfig.settings[mode + 39] == 1;
                }
                break;
            case 5:
                // No break here, so case 5 resets the tab and then builds the same three-item shop
                // as case 38.
                resetTab();
            case 38:
                shopItems = new Equipment[3];
                Equipment item = ItemManager.createGoods((short) 0, (short) 70, (byte) 0, false);
                // Each shop item is forced to slotCount 3, matching the same items granted by the
                // tab 3 purchases.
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
                // reloadShopItems must fill catalog[0] before its length is used for paging.
                setupPaging(catalog[0].length, (byte) 12, true);
                
                break;
            case 6:
                tabIndex = 0;
                selectedIndex = 0;
                catalog = new Equipment[3][];
                catalog[0] = ItemManager.loadGoodsGroup(catalogTab);
                catalog[1] = ItemManager.loadTreasureGroup(catalogTab);
                // At this point catalog[2] is still null; only rows 0 and 1 are loaded.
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
                // tabIndex was just set to 0, so this always reads questRewards[2], paged 10 per
                // page.
                counts = GameData.questRewards[tabIndex + 2];
                setupPaging(counts.length, (byte) 10, true);
                loadItemCache();
                redrawNeeded = true;
                break;
            case 20:
                equipList = ItemManager.listGoodsByType((byte) 1, player);
                // With no equipment, the screen returns to the previous state, but tempIndex and
                // loaded below are still reset.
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
                resetState2();
                break;
            case 30:
                enterScreen();
                break;
            case 31:
                page = 0;
                state = 0;
                break;
            case 32:
                catalog = new Equipment[2][];
                reloadShopItems();
                setupPaging(catalog[0].length, (byte) 12, true);
                // After the catalog is built, this scene continues under layout 6.
                layoutIndex = 6;
                tabIndex = 0;
                selectedIndex = 0;
                state = 0;
                break;
            case 36:
                openPanel();
                break;
        }
        // Reset for every scene, including the ones that return early to the previous state.
        tempIndex = 0;
        loaded = false;
    }

    /**
     * setupPaging - initialize paging values for UI
     */
    public static final void setupPaging(int count, byte perPage, boolean reset) {
        // Page count is count/perPage rounded up: 25 items at 12 per page gives 3 pages, and 24
        // gives 2. An empty list gives 0 pages. The count is stored as a byte.
        hintLevel = (byte) (count / perPage);
        if (count % perPage != 0) {
            hintLevel++;
        } else if (pageIndex - 1 > 0 && count % perPage == 0) {
            pageIndex--;
        }
        if (reset)
            pageIndex = 0;
    }

    // --- Touch/pointer handler ---
    public static void handlePointer(int mx, int my) {
        short[] region = {176, 94, 230, 125};
        short px = (short) mx;
        short py = (short) my;
        if (GraphicsUtil.pointInRect(px, py, region)) {
            // A first tap on an option only selects it. A tap on the option already selected sends
            // keys 16384 and 4096 together.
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

}
