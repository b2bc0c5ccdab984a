package unnamed;

import game.CGame;
import game.SaveManager;
import game.TouchController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static-only screen state shared by the shop and inventory touch handler, the in-game HUD, the
 * title and chapter-unlock menu, and the save prompt. All fields are static, so every caller sees
 * one shared copy.
 */
public final class ShopScreen extends BaseScreen
{
    private static byte frameTick;
    private static boolean dialogOpen;
    private static Hero skillOwner;
    public static boolean confirmed;
    private static Image frameImage;
    public static boolean dirty;
    private static Image buttonImage;
    private static Image panelImage;
    private static Image bottomImage;
    private static Image iconImage;
    private static Image iconImage2;
    private static Image gemImage;
    public static byte state = 2;
    public static byte tabIndex = 0;
    public static byte selectedIndex = 0;
    public static byte cursor = 0;
    public static byte levelIndex = 0;
    public static byte pageIndex = 0;
    private static short[] currentRect = null;
    private static short drawX = 0;
    private static short drawY = 0;
    public static Equipment selectedItem = null;
    private static boolean altLayout = false;
    private static byte dialogChoice;
    private static short[] dialogRect;
    private static byte clickState;
    public static Image bossHpImage;
    public static short barWidth;
    private static boolean isConfirmed;
    private static Image[] backgroundImages;
    private static boolean confirmPending;
    private static boolean activated;
    private static String[][] descriptions;
    private static byte selectedTab;
    private static boolean popupShown;
    private static boolean loaded;
    public static double expRatio;

    /**
     * Turns a tap at (n, n2) into key presses or field changes according to state. Rect (21, 7)
     * sets confirmed before the switch, so it counts in every state, even while a popup is open.
     */
    public static void handleTouch(final int n, final int n2) {
        if (TouchController.inRect(n, n2, UiLayout.getRect(21, 7))) {
            ShopScreen.confirmed = true;
        }
        switch (ShopScreen.state) {
            case 0: {
                // Tabs 0 and 1 sit at rects 5 and 6. Tapping the tab that is already selected
                // posts key 20480. Tapping the other tab only selects it.
                for (byte b = 0; b < 2; ++b) {
                    if (TouchController.inRect(n, n2, UiLayout.getRect(21, b + 5))) {
                        if (b == ShopScreen.tabIndex) {
                            KeyInput.pressKeys(20480);
                        }
                        else {
                            ShopScreen.tabIndex = b;
                        }
                    }
                }
                if (TouchController.inRect(n, n2, UiLayout.getRect(21, 3))) {
                    KeyInput.pressKeys(20480);
                    break;
                }
                if (TouchController.inRect(n, n2, UiLayout.getRect(21, 4))) {
                    KeyInput.pressKeys(8192);
                }
                break;
            }
            case 1: {
                // While the popup is open, only its two rects respond. The return at the end keeps
                // taps from reaching the controls underneath.
                if (ShopScreen.popupShown) {
                    if (TouchController.inRect(n, n2, UiLayout.getRect(27, 9))) {
                        KeyInput.pressKeys(20480);
                        break;
                    }
                    if (TouchController.inRect(n, n2, UiLayout.getRect(27, 8))) {
                        KeyInput.pressKeys(8192);
                    }
                    break;
                }
                if (TouchController.inRect(n, n2, UiLayout.getRect(22, 12))) {
                    KeyInput.pressKeys(20480);
                    break;
                }
                if (TouchController.inRect(n, n2, UiLayout.getRect(22, 11))) {
                    KeyInput.pressKeys(8192);
                }
                break;
            }
            case 2: {
                if (ShopScreen.popupShown) {
                    if (TouchController.inRect(n, n2, UiLayout.getRect(27, 9))) {
                        KeyInput.pressKeys(20480);
                        break;
                    }
                    if (TouchController.inRect(n, n2, UiLayout.getRect(27, 8))) {
                        KeyInput.pressKeys(8192);
                    }
                    break;
                }
                // Tab rects 7 to 9 return at once, so a tap that selects a tab never also hits a
                // cell or the bottom buttons.
                for (byte b = 0; b < 3; ++b) {
                    if (TouchController.inRect(n, n2, UiLayout.getRect(23, b + 7))) {
                        ShopScreen.selectedTab = b;
                        return;
                    }
                }
                // the first tap on a cell moves the cursor there, a further tap confirms it
                for (byte b = 0; b < 4; ++b) {
                    if (TouchController.inRect(n, n2, UiLayout.getRect(23, b + 14))) {
                        if (ShopScreen.cursor != b) {
                            // Cells hold absolute inventory indexes, four per page. For example,
                            // page 2 cell 1 gives (2 << 2) + 1 = 9.
                            if (ShopScreen.cursor != (byte)((ShopScreen.pageIndex << 2) + b)) {
                                ShopScreen.cursor = (byte)((ShopScreen.pageIndex << 2) + b);
                                continue;
                            }
                            // A second tap on a selected index past the end of the inventory is
                            // ignored, so no key is posted for an empty cell.
                            if ((ShopScreen.pageIndex << 2) + b >= CGame.hero.inventory.size()) {
                                continue;
                            }
                        }
                        KeyInput.pressKeys(16384);
                    }
                }
                if (TouchController.inRect(n, n2, UiLayout.getRect(23, 19))) {
                    ShopScreen.dirty = true;
                }
                if (TouchController.inRect(n, n2, UiLayout.getRect(23, 20))) {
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
     * Draws the in-game HUD. Nothing is drawn when hero attribute 3 or gameState equals 8. Every
     * bar divides by its maximum (stats[1], stats[3], stats[24], maxExp, partner stats and
     * expLimit), so those must be non-zero.
     */
    public static void drawHud(final Graphics graphics) {
        if (CGame.hero.attributes[3] != 8 && 8 != CGame.gameState) {
            if (expRatio != 1.0) {
                // playTime is in milliseconds. For example, 125000 gives n = 2 minutes and n2 = 5
                // seconds, shown as "2:05". The ":0" branch pads seconds below 10.
                final int n = CGame.playTime / 1000 / 60;
                final int n2 = CGame.playTime / 1000 - n * 60;
                if (n2 / 10 == 0) {
                    graphics.setColor(GraphicsUtil.colorPalette[2]);
                    graphics.drawString(expRatio + "EXP: " + n + ":0" + n2, 186, 28, 0);
                }
                else {
                    graphics.setColor(GraphicsUtil.colorPalette[2]);
                    graphics.drawString(expRatio + "EXP: " + n + ":" + n2, 186, 28, 0);
                }
            }
            if (CGame.hero != null) {
                // The page shown is zero-based shortcutPage plus one, out of a fixed 2.
                LabelRenderer.drawLabel(graphics, String.valueOf(CGame.hero.shortcutPage + 1) + "/2", 204, 188, 0, 0);
            }
            ShopScreen.clickState = 0;
            UiLayout.drawSprite(graphics, 7, (CGame.hero.characterType == 0) ? 7 : 8, UiLayout.getRect(17, 22));
            UiLayout.drawPanel(graphics, 17, 1);
            if (CGame.partnerVisible && CGame.hero.partner != null) {
                UiLayout.drawSprite(graphics, 7, (CGame.hero.characterType == 0) ? 19 : 18, UiLayout.getRect(17, 23));
                UiLayout.drawPanel(graphics, 17, 2);
                GraphicsUtil.drawNumber(graphics, String.valueOf(CGame.hero.partner.stats[0]) + "/" + CGame.hero.partner.stats[1], UiLayout.getRect(17, 20), 17, (byte)4);
                ShopScreen.currentRect = UiLayout.getRect(17, 16);
                // Bar lengths scale the rect width by current over maximum. For example, a 60 px
                // rect at 30/120 draws 15 px.
                graphics.drawRegion(ShopScreen.frameImage, 0, 0, ShopScreen.currentRect[2] * CGame.hero.partner.stats[0] / CGame.hero.partner.stats[1], ShopScreen.frameImage.getHeight(), 0, ShopScreen.currentRect[0], ShopScreen.currentRect[1], 0);
                GraphicsUtil.drawNumber(graphics, String.valueOf(CGame.hero.partner.stats[2]) + "/" + CGame.hero.partner.stats[3], UiLayout.getRect(17, 21), 17, (byte)4);
                ShopScreen.currentRect = UiLayout.getRect(17, 17);
                drawBar(graphics, (byte)1, ShopScreen.currentRect[0], ShopScreen.currentRect[1], ShopScreen.currentRect[2] * CGame.hero.partner.stats[2] / CGame.hero.partner.stats[3]);
                ShopScreen.currentRect = UiLayout.getRect(17, 18);
                drawBar(graphics, (byte)2, ShopScreen.currentRect[0], ShopScreen.currentRect[1], ShopScreen.currentRect[2] * CGame.hero.partner.expPoints / CGame.hero.partner.expLimit);
                GraphicsUtil.drawNumber(graphics, String.valueOf(CGame.hero.partner.stats[12]), UiLayout.getRect(17, 19), 17, (byte)4);
            }
            final short[] sceneRect = UiLayout.getRect(17, 30);
            graphics.setColor(0);
            graphics.fillRect(sceneRect[0], sceneRect[1], sceneRect[2], sceneRect[3]);
            drawTextInBox(graphics, Texts.sceneNames[CGame.sceneIndex], 17, 30, 17, 16777215);
            UiLayout.drawPanel(graphics, 17, 3);
            UiLayout.drawPanel(graphics, 17, 3);
            for (int n3 = CGame.hero.shortcuts[CGame.hero.shortcutPage].length - 1; n3 >= 0; --n3) {
                if (CGame.hero.shortcuts[CGame.hero.shortcutPage][n3] != -1) {
                    // ids above the skill count refer to items
                    if (CGame.hero.shortcuts[CGame.hero.shortcutPage][n3] > CGame.hero.skills.length) {
                        final Equipment equipment = (Equipment)CGame.hero.itemTable.get(String.valueOf(CGame.hero.shortcuts[CGame.hero.shortcutPage][n3]));
                        if (equipment != null) {
                            ShopScreen.drawX = UiLayout.getX(17, n3 + 24);
                            ShopScreen.drawY = UiLayout.getY(17, n3 + 24);
                            CGame.drawIcon(graphics, equipment.getIcon(), ShopScreen.drawX, ShopScreen.drawY);
                            GraphicsUtil.drawNumber(graphics, String.valueOf(equipment.count), UiLayout.getRect(17, n3 + 24), 40, (byte)3);
                        }
                    }
                    else if (CGame.hero.skills[CGame.hero.shortcuts[CGame.hero.shortcutPage][n3]].getAttribute((byte)4) != 0) {
                        CGame.drawIcon(graphics, CGame.hero.skills[CGame.hero.shortcuts[CGame.hero.shortcutPage][n3]].getIcon(), UiLayout.getX(17, n3 + 24), UiLayout.getY(17, n3 + 24));
                        graphics.setColor(0);
                        final short[] slotRect = UiLayout.getRect(17, n3 + 24);
                        --slotRect[3];
                        // The black fill covers the bottom values[5]/attribute-4 part of the slot.
                        // For example, with a height of 31 after the decrement, 10 of 20 fills 15
                        // px, starting 15 px above the bottom edge.
                        graphics.fillRect(slotRect[0] + 1, slotRect[1] + slotRect[3] - CGame.hero.skills[CGame.hero.shortcuts[CGame.hero.shortcutPage][n3]].values[5] * slotRect[3] / CGame.hero.skills[CGame.hero.shortcuts[CGame.hero.shortcutPage][n3]].getAttribute((byte)4), slotRect[2] - 2, slotRect[3] * CGame.hero.skills[CGame.hero.shortcuts[CGame.hero.shortcutPage][n3]].values[5] / CGame.hero.skills[CGame.hero.shortcuts[CGame.hero.shortcutPage][n3]].getAttribute((byte)4));
                    }
                }
            }
            // While loaded is set, the held icon is drawn over shortcut slot levelIndex. With
            // altLayout it is selectedItem; otherwise it is skill selectedIndex of skillOwner.
            if (ShopScreen.loaded) {
                if (ShopScreen.altLayout) {
                    CGame.drawIcon(graphics, ShopScreen.selectedItem.getIcon(), UiLayout.getX(17, ShopScreen.levelIndex + 24), UiLayout.getY(17, ShopScreen.levelIndex + 24));
                }
                else {
                    CGame.drawIcon(graphics, ShopScreen.skillOwner.skills[ShopScreen.selectedIndex].getIcon(), UiLayout.getX(17, ShopScreen.levelIndex + 24), UiLayout.getY(17, ShopScreen.levelIndex + 24));
                }
            }
            final String s = String.valueOf(CGame.hero.stats[0]) + "/" + CGame.hero.stats[1];
            // While barWidth is above current HP, the text shows barWidth in place of the current
            // value.
            GraphicsUtil.drawNumber(graphics, (ShopScreen.barWidth > CGame.hero.stats[0]) ? (String.valueOf(ShopScreen.barWidth) + "/" + CGame.hero.stats[1]) : s, UiLayout.getRect(17, 14), 3, (byte)4);
            ShopScreen.currentRect = UiLayout.getRect(17, 9);
            drawBar(graphics, (byte)0, ShopScreen.currentRect[0], ShopScreen.currentRect[1], ShopScreen.frameImage.getWidth() * CGame.hero.stats[0] / CGame.hero.stats[1]);
            GraphicsUtil.drawNumber(graphics, String.valueOf(CGame.hero.stats[2]) + "/" + CGame.hero.stats[3], UiLayout.getRect(17, 15), 3, (byte)4);
            ShopScreen.currentRect = UiLayout.getRect(17, 10);
            drawBar(graphics, (byte)1, ShopScreen.currentRect[0], ShopScreen.currentRect[1], ShopScreen.buttonImage.getWidth() * CGame.hero.stats[2] / CGame.hero.stats[3]);
            ShopScreen.currentRect = UiLayout.getRect(17, 12);
            final Graphics graphics2 = graphics;
            final byte b = 3;
            final int n5 = ShopScreen.currentRect[0] + ShopScreen.currentRect[2];
            final int n6 = ShopScreen.currentRect[1] + ShopScreen.currentRect[3];
            // This bar is anchored at the bottom-right corner of rect 12 and scaled to the height
            // of bottomImage, unlike the others, which use image widths.
            drawBar(graphics2, b, (short)n5, (short)n6, ShopScreen.bottomImage.getHeight() * CGame.hero.stats[23] / CGame.hero.stats[24]);
            ShopScreen.currentRect = UiLayout.getRect(17, 11);
            drawBar(graphics, (byte)2, ShopScreen.currentRect[0], (short)(ShopScreen.currentRect[1] + 8), ShopScreen.panelImage.getWidth() * CGame.hero.exp / CGame.hero.maxExp);
            // Effect icons start 35 px into rect 33 and step 16 px apart. When the next step would
            // pass the rect's right edge, they wrap to a new row 17 px lower.
            ShopScreen.drawX = (short)(UiLayout.getLeft(17, 33) + 35);
            ShopScreen.drawY = UiLayout.getY(17, 33);
            int n7 = 0;
            // active effects blink while their timer is below 100
            for (int n8 = (byte)(CGame.hero.skills.length - 1); n8 >= 0; --n8) {
                if (CGame.hero.skills[n8].timer > 0) {
                    // An effect with under 100 timer ticks left is drawn only on even ticks, so it
                    // blinks before expiring.
                    if (CGame.hero.skills[n8].timer < 100 && CGame.hero.skills[n8].timer % 2 == 0) {
                        CGame.drawIcon(graphics, CGame.hero.skills[n8].getIcon(), (short)(ShopScreen.drawX + (n7 << 4)), ShopScreen.drawY);
                    }
                    else if (CGame.hero.skills[n8].timer >= 100) {
                        CGame.drawIcon(graphics, CGame.hero.skills[n8].getIcon(), (short)(ShopScreen.drawX + (n7 << 4)), ShopScreen.drawY);
                    }
                    ++n7;
                    if (ShopScreen.drawX + (n7 << 4) > UiLayout.getRight(17, 33)) {
                        n7 = 0;
                        ShopScreen.drawX = (short)(UiLayout.getLeft(17, 33) + 35);
                        ShopScreen.drawY += 17;
                    }
                }
            }
            // Partner abilities continue the same row and column as the hero's effects. Only kind
            // 1 abilities with a running timer are shown.
            for (int n9 = (byte)(CGame.hero.partner.abilities.length - 1); n9 >= 0; --n9) {
                if (CGame.hero.partner.abilities[n9].getKind() == 1 && CGame.hero.partner.abilities[n9].timer > 0) {
                    if (CGame.hero.partner.abilities[n9].timer < 100 && CGame.hero.partner.abilities[n9].timer % 2 == 0) {
                        CGame.drawIcon(graphics, CGame.hero.partner.abilities[n9].getIcon(), (short)(ShopScreen.drawX + (n7 << 4)), ShopScreen.drawY);
                    }
                    else if (CGame.hero.partner.abilities[n9].timer >= 100) {
                        CGame.drawIcon(graphics, CGame.hero.partner.abilities[n9].getIcon(), (short)(ShopScreen.drawX + (n7 << 4)), ShopScreen.drawY);
                    }
                    ++n7;
                    if (ShopScreen.drawX + (n7 << 4) > UiLayout.getRight(17, 33)) {
                        n7 = 0;
                        ShopScreen.drawX = (short)(UiLayout.getLeft(17, 33) + 35);
                        ShopScreen.drawY += 17;
                    }
                }
            }
            if (ShopScreen.iconImage2 == null) {
                ShopScreen.iconImage2 = GraphicsUtil.loadImage("lv1");
            }
            graphics.drawImage(ShopScreen.iconImage2, 172, 234, 0);
            GraphicsUtil.drawShadowedFrame(graphics, UiLayout.getRect(17, 13), CGame.hero.stats[12]);
            UiLayout.drawPanel(graphics, 17, 4);
            GraphicsUtil.drawNumber(graphics, String.valueOf(CGame.hero.money), UiLayout.getRect(17, 32), 6, (byte)3);
            // A positive Actor.tick is used as an index into CGame.actors, and that actor must be
            // a CombatUnit. Attribute 42 equal to 3 selects the wide bar; any other value selects
            // the small nameplate.
            if (Actor.tick > 0) {
                final CombatUnit combatUnit = (CombatUnit)CGame.actors[Actor.tick];
                if (combatUnit.attributes[42] == 3) {
                    ShopScreen.currentRect = UiLayout.getRect(17, 31);
                    // The fill spans the rect width minus 100, starting 38 px in, scaled by the
                    // unit's HP.
                    final int n10 = (ShopScreen.currentRect[2] - 100) * combatUnit.stats[0] / combatUnit.stats[1];
                    graphics.setColor(16711680);
                    graphics.fillRect(ShopScreen.currentRect[0] + 38, ShopScreen.currentRect[1], n10, ShopScreen.currentRect[3] - 5);
                    if (ShopScreen.bossHpImage == null) {
                        ShopScreen.bossHpImage = GraphicsUtil.loadImage("bossHp");
                    }
                    ShopScreen.currentRect = UiLayout.getRect(17, 5);
                    ShopScreen.drawX = UiLayout.getX(17, 5);
                    ShopScreen.drawY = UiLayout.getBottom(17, 5);
                    // The frame is drawn twice around drawX: once with its right edge at drawX,
                    // and once as a mirrored 75x24 region (transform 2) starting at drawX.
                    graphics.drawImage(ShopScreen.bossHpImage, ShopScreen.drawX, ShopScreen.drawY - 10, Graphics.TOP | Graphics.RIGHT);
                    graphics.drawRegion(ShopScreen.bossHpImage, 0, 0, 75, 24, 2, ShopScreen.drawX, ShopScreen.drawY - 10, 0);
                }
                else {
                    ShopScreen.currentRect = UiLayout.getRect(17, 35);
                    UiLayout.drawRowBackground(graphics, (short)17, (short)35);
                    ShopScreen.currentRect = UiLayout.getRect(17, 8);
                    GraphicsUtil.drawNumber(graphics, String.valueOf(combatUnit.stats[12]), UiLayout.getRect(17, 6), 6, (byte)3);
                    // The name is red while the unit is damaged. Otherwise it uses the alternate
                    // color when flag 2 is set, and white when it is not.
                    drawTextInBox(graphics, NameTable.names[combatUnit.stats[13]][0], 17, 7, 17, combatUnit.damaged ? 16711680 : (CGame.hasFlag((byte)2) ? 13473017 : 16777215));
                    // A zero maximum draws an empty bar instead of dividing.
                    final int n11 = (combatUnit.stats[1] != 0) ? (ShopScreen.currentRect[2] * combatUnit.stats[0] / combatUnit.stats[1]) : 0;
                    graphics.setColor(16711680);
                    graphics.fillRect(ShopScreen.currentRect[0], ShopScreen.currentRect[1], n11, ShopScreen.currentRect[3]);
                }
            }
        }
    }
    
    /**
     * Resets the save prompt to option 0 and gives it a new rectangle array.
     */
    public static void reset() {
        CGame.resetKeys();
        ShopScreen.dialogChoice = 0;
        ShopScreen.dialogRect = new short[] { 30, 96, 340, 48 };
    }
    
    /**
     * Rect 8 is tested before rect 4, so a tap inside both posts only 20480. For the tab rects 10
     * to 12, the last one hit wins.
     */
    public static void handleMenuTouch(final int n, final int n2) {
        if (TouchController.inRect(n, n2, UiLayout.getRect(9, 8))) {
            KeyInput.pressKeys(20480);
        }
        else if (TouchController.inRect(n, n2, UiLayout.getRect(9, 4))) {
            KeyInput.pressKeys(8192);
        }
        byte b = 0;
        while (b < 3) {
            if (TouchController.inRect(n, n2, UiLayout.getRect(9, b + 10))) {
                ShopScreen.tabIndex = b;
            }
            ++b;
        }
    }
    
    /**
     * Draws the title screen until titleDone is set, then the chapter-unlock menu.
     */
    public static void drawMenu(final Graphics graphics) {
        CGame.fillScreen(graphics, 0);
        if (!CGame.titleDone) {
            graphics.drawImage(ShopScreen.backgroundImages[0], 0, 0, 0);
            // frameTick runs from 0 to 101 and then wraps. This keeps the byte below its 127
            // limit.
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
                // The unlock banner appears only while confirmPending is set and the chapter is
                // already open.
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
                CGame.drawOverlay(graphics);
            }
            // Sprite 7 is drawn for a chapter still locked and sprite 8 for one open but not yet
            // activated. Nothing is drawn once activated is set.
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
            // The activation dialog redraws the full title background first, so it hides the menu
            // drawn above.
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
     * Handles the save prompt. Keys 1 and 2 both toggle between option 0 and option 1.
     */
    public static void update2() {
        if (KeyInput.isNewlyPressed(1) || KeyInput.isNewlyPressed(2)) {
            ShopScreen.dialogChoice = (byte)(++ShopScreen.dialogChoice % 2);
        }
        // Key 20480 saves only when option 0 is selected. With either option it then returns to
        // the previous state. Key 8192 returns without saving.
        if (KeyInput.isNewlyPressed(20480)) {
            if (ShopScreen.dialogChoice == 0) {
                CGame.saveGame();
                SaveManager.saved = true;
                CGame.showMessage("游戏已存档");
            }
            CGame.setState(CGame.previousState);
        }
        else if (KeyInput.isNewlyPressed(8192)) {
            CGame.setState(CGame.previousState);
        }
    }
}
