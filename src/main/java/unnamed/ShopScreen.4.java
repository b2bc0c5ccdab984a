package unnamed;

import game.CGame;
import game.TouchController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Shop screen: touch input, price calculation, and drawing of the save dialog and background.
public final class ShopScreen extends BaseScreen {
   
    public static byte state = 2;
    public static byte tabIndex = 0;
    public static byte selectedIndex = 0;
    public static byte pageIndex = 0;
    private static short cursorX = 0;
    public static byte tempIndex = 0;
   
    public static final short[] areaUnlockIds = new short[]{
        0, 19, 27, 6, 21, 18, 32, 20, 30, 31, 9, 36, 38
    };
   
    public static Equipment[] items = null;
    public static final byte[] equipTypes = new byte[]{
        1, 8, 12, 9
    };
    public static byte itemCount = 0;
   
    private static byte lastChoice;
   
    private static Equipment[] bagItems;
    public static short layoutIndex;
    public static boolean confirmed;
    private static String[] menuLabels;
   
    private static boolean loaded;
    private static byte fadeStep;
    private static boolean dialogOpen;
    public static boolean confirmed2;
    private static byte dialogChoice;
   
    private static Hero player;
    private static Equipment[] equipList;
    private static short[] dialogRect;
    private static Image frameImage;
   
    private static boolean confirmPending;
    private static boolean isConfirmed;
    private static Image backgroundImage;
   
    private static Image buttonImage;
   
    private static short listIndex;
   
    private static boolean dirty;

    /**
     * Touch dispatch for a press event; routes by the current state.
     */
    public static void onTouchPressed(short x, short y) {
        switch (state) {
            case 0:
                // Tap areas at the bottom-left and bottom-right corners of the dialog are checked
                // before the menu rows.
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
                        // Row i spans 17 pixels, starting one row height below dialogRect[1] + 10.
                        // A first tap selects the row, and tapping the selected row again sends
                        // the same keys as the left corner.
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
                if (TouchController.inRect(x, y, UiLayout.getRect(27, 3))) {
                    KeyInput.pressKeys(20480);
                } else if (TouchController.inRect(x, y, UiLayout.getRect(27, 4))) {
                    KeyInput.pressKeys(8192);
                }
                UiLayout.getRect(48, 5);
                // These two checks are not chained with else, so one tap can send both key presses
                // if the rects overlap.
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
     * True for values 70, 71 and 80, and for 110 to 114 inclusive.
     */
    private static boolean isSpecialItem(Equipment item) {
        return item.readField(267386880) == 70
            || item.readField(267386880) == 71
            || item.readField(267386880) == 80
            || (item.readField(267386880) >= 110 && item.readField(267386880) <= 114);
    }

    /**
     * Each step compounds on the previous one and truncates by integer division. For example,
     * price 800 gives 100, then 2 slots give 120, level 3 gives 138, and 2 gems give 151.
     */
    private static int calcPrice(Equipment item) {
        int basePrice = item.getPrice();
        // For a negative price, the shift rounds toward negative infinity, not toward zero.
        int qty = basePrice >> 3;
        basePrice = qty + item.slotCount * qty * 10 / 100;
        basePrice += item.getLevel() * basePrice * 5 / 100;
        if (item.gems != null) {
            // A null gems array adds nothing, and so does an empty one.
            basePrice += item.gems.length * basePrice * 5 / 100;
        }
        return basePrice;
    }

    /**
     * The layout is reset unless the current area id is 36, 20 or 32. layoutIndex must stay within
     * 0 to 12, or the array access throws.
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
     * type indexes equipTypes and must be 0 to 3. player must already be set by initState.
     */
    public static void loadItemList(byte type) {
        listIndex = 0;
        tempIndex = 0;
        items = ItemManager.listGoodsByType(equipTypes[type], player);
        bagItems = ItemManager.listGoodsByType(equipTypes[type], null);
        // The page count follows the list shown in each state. Other states leave paging
        // untouched, and lists longer than 127 wrap when cast to byte.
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
                    confirmed2 = true;
                } else {
                    byte i=0;
                    while (i < 10) {
                        // Slot i maps to layout rect i + 3, so the ten slots use rects 3 to 12.
                        if (!TouchController.inRect(x, y, UiLayout.getRect(29, i % 10 + 3))) {
                            i=(byte) (i + 1);
                        } else {
                            if (cursorX != i) {
                                if (cursorX == pageIndex * 10 + i && cursorX < equipList.length) {
                                    KeyInput.pressKeys(16384);
                                }
                                // Stores an absolute index with 10 slots per page; for example,
                                // page 2 and slot 4 give 24. Returning here means one tap handles
                                // only one slot.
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
                // This chain is separate from the check above, so one tap can trigger both.
                if (TouchController.inRect(x, y, UiLayout.getRect(27, 8))) {
                    KeyInput.pressKeys(8192);
                } else if (TouchController.inRect(x, y, new short[]{111, 157, 50, 20})) {
                    confirmed = true;
                }
                byte i=0;
                // There are two option buttons, 20 pixels tall, stacked from y = 100. A first tap
                // selects one and a second tap confirms it.
                while (i < 2) {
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
   
    public static void drawSaveDialog(final Graphics graphics) {
        int white=0xFFFFFF;
        // The text is drawn only when the frame call returns true. The chosen answer is red, with
        // 0 for yes and 1 for no.
        if (GraphicsUtil.animateFrame(graphics, dialogRect, -1793778102)) {
            TextPainter.drawTextInBox(graphics, "是否存档？", 200, dialogRect[1] + 3, 17, white);
            TextPainter.drawTextInBox(graphics, "是", 200, dialogRect[1] + 12 + 5, 17, (dialogChoice == 0) ? 0xFF0000 : white);
            TextPainter.drawTextInBox(graphics, "否", 200, dialogRect[1] + 24 + 10, 17, (dialogChoice == 1) ? 0xFF0000: white);
        }
    }
   
    /**
     * player is captured here, so later item lists use the hero current at this call.
     */
    public static final void initState() {
        loaded = false;
        player = CGame.hero;
        tempIndex = 0;
        state = 0;
    }
   
    public static void onTouchClicked(int x, int y) {
        // This does not return, so the same tap is still processed below.
        if (TouchController.inRect(x, y, UiLayout.getRect(46, 6))) {
            CGame.closeScreen();
        }
        if (dialogOpen) {
            // The bounds are exclusive, so a tap on the box edge does not close it.
            if (x > 142 && y > 152 && x < 259 && y < 190) {
                dialogOpen = false;
            }
        } else if (!CGame.screenReady) {
            // Only the bottom-right corner switches to screen 1; any other tap closes.
            if (x > 344 && y > 187) {
                CGame.setScreen((byte) 1);
            } else {
                CGame.closeScreen();
            }
        } else {
            if (isConfirmed) {
                // The three save slots store archiveFlag as 1 to 3. Tapping the slot that is
                // already chosen confirms it.
                byte i=0;
                while (i < 3) {
                    if (!TouchController.inRect(x, y, UiLayout.getRect(26, i + 2))) {
                        i = (byte) (i + 1);
                    } else {
                        if (game.SaveManager.archiveFlag == i + 1) {
                            KeyInput.pressKeys(20480);
                        } else {
                            game.SaveManager.archiveFlag = (byte) (i + 1);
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
                if (tabIndex == 0) {
                    KeyInput.pressKeys(20480);
                } else {
                    // fadeStep is kept equal to the tab index whenever the tab changes.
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
   
    public static final void drawBackground(final Graphics graphics) {
        // The image is loaded on first draw and reused after that.
        if (backgroundImage == null) {
            backgroundImage = GraphicsUtil.loadImage("beijing");
        }
        graphics.drawImage(backgroundImage, 0, 0, 0);
    }
}
