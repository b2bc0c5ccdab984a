package unnamed;

import game.CGame;
import game.FireflyEffect;
import game.GameStrings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends BaseScreen {
    private static Hero player;
    public static short layoutIndex;
    public static boolean confirmed;
    public static String[][] textTable;
    private static Image barImage;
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
    public static byte tabIndex = 0;
    public static byte selectedIndex = 0;
    public static byte cursor = 0;
    public static byte titleIndex = 0;
    public static byte titleOffset = 0;
    public static byte pageCount = 0;
    public static byte markerPage = 0;
    private static byte pageTotal = 0;
    private static short[] currentRect = null;
    public static short[] counts = null;
    private static short targetX = 0;
    private static short targetY = 0;
    private static String text = null;
    public static byte itemCount = 0;
    public static final short[] HEROPROPERTIE = {0, 19, 27, 6, 21, 18, 32, 20, 30, 31, 9, 36, 38};
    public static final byte[][] HEROSHOP = {{1, 2, 13, 27, 16}, {19}, {5, 5, 5, 5, 5, 5, 5}, {6, 6, 6}, {23, 23, 23, 23},
            {18, 18, 18, 18}, {32, 32}, {20}, {30}, {31}, {9}, {36}, {39, 40, 41, 42, 43, 44}};
    private static short[] frameState = new short[2];
    /**
     * This has one entry per tab in HEROSHOP[0]. The entries are read in paintScreen to mark tab
     * buttons.
     */
    public static boolean[] flags = new boolean[ShopScreen.HEROSHOP[0].length];
    private static boolean pendingRefresh = false;
    public static byte fadeCounter = 4;
    private static int animFrame = 0;
    public static Equipment[] equipList = null;
    public static final byte[] equipmentTypeIds = {1, 8, 12, 9};
    public static boolean actionPending = false;
    public static byte subIndex = 0;
    private static boolean hidePanel = false;
    private static byte skillCursor = 0;
    private static boolean listFlag = false;
    public static byte titleCount = 4;
    public static byte quantityValue;
    private static Equipment[] pageItems;
    public static byte curPage;
    private static String[] messageLines;
    public static boolean redrawNeeded;
    private static short[] quantities;
    private static byte quantityIndex;
    private static byte hoverTimer;
    public static short barValue;
    public static boolean barReset;
    private static short barSpeed;
    private static byte frameStep;
    private static boolean hudOnTop;
    private static Equipment[] tempItems;

    public static void paintScreen(Graphics g){
        // This rewinds the per-text scroll slots that drawClippedText and drawScrollingLine step
        // through in call order.
        quantityIndex = 0;

        // hudOnTop chooses whether the HUD is painted under the panel (here) or over it (after the
        // panel in layout 0).
        if (!hudOnTop) {
            drawHud(g);
        }
        // layoutIndex selects a screen id from HEROPROPERTIE, and the screen id picks the panel to
        // draw.
        switch (HEROPROPERTIE[layoutIndex]) {
            case 0:
                if (showReset) {
                    if (gridBg == null) {
                        gridBg = GraphicsUtil.loadImage("help");
                    }

                    if (pointer == null) {
                        pointer = GraphicsUtil.loadImage("touch");
                    }

                    g.drawImage(gridBg, 0, 0, 0);
                    // The touch pointer is hidden one frame in eight, which makes it blink.
                    if (++animFrame % 8 != 0) {
                        g.drawImage(pointer, 200, 140, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    redrawNeeded = false;
                } else if (!hidePanel) {
                    // The tab entry 27 draws no panel in this view. Only the bottom bar and the
                    // cursor are drawn.
                    if (27 != HEROSHOP[0][tabIndex]) {
                        switch (HEROSHOP[0][tabIndex]) {
                            case 1:
                                UiLayout.drawLayout(g, (short) 1);
                                currentRect = UiLayout.getRect(1, 2);
                                FrameData fd = player.getPlayerFrameData();
                                // The hero frame is centered horizontally and placed 10 px above
                                // the rect's bottom edge.
                                fd.drawFrame(g, Stage.frameTable[0][3], frameState, (currentRect[2] >> 1) + currentRect[0], currentRect[1] + currentRect[3] - 10, true);
                                for (byte i = 0; i < 5; i++) {
                                    GraphicsUtil.drawNumber(g, String.valueOf(player.attrs[i + 17]), UiLayout.getRect(1, i + 38), 6, (byte) 3);
                                }
                                UiLayout.drawFrameInRect(g, 7, CGame.hero.variant == 0 ? 9 : 10, UiLayout.getRect(1, 31));
                                UiLayout.drawFrameInRect(g, 7, CGame.hero.variant == 0 ? 11 : 12, UiLayout.getRect(1, 32));
                                GraphicsUtil.drawNumber(g, String.valueOf(player.travelPoints), UiLayout.getRect(1, 37), 17, (byte) 3);
                                GraphicsUtil.drawTravelLevelPoints(g, UiLayout.getRect(1, 33), player.attrs[12]);
                                text = null;
                                switch (menuState) {
                                    case 0:
                                        // Each pass of this loop consumes one pair of entries.
                                        // Below index 12 it consumes two pairs, laid out as {max
                                        // attr, rect, current attr, rect}. With the stage 1 table,
                                        // i=0 draws attrs[0]/attrs[1] in rect 34, and i=4 draws
                                        // attrs[2]/attrs[3] in rect 36. The extra i += 2 skips the
                                        // second pair, and the rect id is read after the skip.
                                        for (byte i = 0; i < counts.length; i += 2) {
                                            if (i < 12) {
                                                // An attribute id of 15 in the current slot means
                                                // energy. It is shown as a percentage instead of
                                                // "cur/max". For example, energy 30 of 120 gives
                                                // "25%".
                                                if (counts[i + 2] == 15) {
                                                    text = (player.energy * 100 / player.maxEnergy) + "%";
                                                } else {
                                                    text = player.attrs[counts[i + 2]] + "/" + player.attrs[counts[i]];
                                                }
                                                i += 2;
                                                GraphicsUtil.drawNumber(g, text, UiLayout.getRect(1, counts[i + 1]), 6, (byte) 3);
                                            } else {
                                                text = String.valueOf(CGame.hero.attrs[counts[i]]);
                                                GraphicsUtil.drawNumber(g, text, UiLayout.getRect(1, counts[i + 1]), 6, (byte) 3);
                                            }
                                        }
                                        break;
                                    case 1:
                                        // 玩家面板数值绘制色
                                        short[] travelAttrPairs = Hero.getDropTable((byte) (selectedIndex + 17));
                                        for (byte i = 0; i < counts.length; i += 2) {
                                            byte color = 3;
                                            // An attribute turns color 1 when its id appears at an
                                            // even position of the drop table for the selected
                                            // entry.
                                            for (byte j = 0; j < travelAttrPairs.length; j += 2) {
                                                if (counts[i] == travelAttrPairs[j]) {
                                                    color = 1;
                                                    break;
                                                }
                                            }
                                            // This is the same pair layout as menu state 0, but
                                            // the rect id is read before skipping. That is
                                            // equivalent only while both pairs of a row carry the
                                            // same rect id.
                                            if (i < 12) {
                                                if (counts[i + 2] == 15) {
                                                    text = (player.energy * 100 / player.maxEnergy) + "%";
                                                } else {
                                                    text = player.attrs[counts[i + 2]] + "/" + player.attrs[counts[i]];
                                                }
                                                GraphicsUtil.drawNumber(g, text, UiLayout.getRect(1, counts[i + 1]), 6, color);
                                                i += 2;
                                            } else {
                                                text = String.valueOf(player.attrs[counts[i]]);
                                                GraphicsUtil.drawNumber(g, text, UiLayout.getRect(1, counts[i + 1]), 6, color);
                                            }
                                        }
                                        if (player.attrs[22] > 0) {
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
                                drawTutorialMenu(g);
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
                        UiLayout.drawLayoutItem(g, (short) 0, tabIndex + 2);
                    }
                    // Each set flag marks the matching tab button. flags is sized to HEROSHOP[0],
                    // so it has one entry per tab.
                    for (byte i = (byte) (flags.length - 1); i >= 0; i--) {
                        if (flags[i]) {
                            UiLayout.drawFrameInRect(g, 7, 7, UiLayout.getRect(0, i + 2));
                        }
                    }
                    if (confirmed) {
                        UiLayout.drawLayoutItem(g, (short) 0, 7);
                        // The confirm highlight stays for 4 frames, then the counter is rearmed.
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
                drawHongBaoList(g);
                if (2 != menuState) {
                    drawCursor(g);
                }
                break;
            case 9:
                drawTravelTaskAll(g);
                break;
            case 18:
                drawHelpBox(g);
                drawCursor(g);
                break;
            case 19:
                drawTravelDropTableExchange(g);
                drawCursor(g);
                break;
            case 20:
                drawPlayerBag(g);
                drawCursor(g);
                break;
            case 21:
                drawDragonList(g);
                break;
            case 23:
                drawPropertyImpAll(g);
                drawCursor(g);
                break;
            case 27:
                drawTutorialMenu(g);
                drawCursor(g);
                break;
            case 30:
                drawTaskMenu(g);
                break;
            case 31:
                drawTravelComposePanel(g);
                break;
            case 32:
                drawTravelDropTable(g);
                drawCursor(g);
                break;
            case 36:
                drawTemple(g);
                break;
            case 38:
                drawConstructionPanel(g);
                if (!showQuantityMenu && !quantityListVisible) {
                    drawCursor(g);
                }
                break;
            default:
                break;
        }
        FireflyEffect.drawFireflies(g);
    }

    private static void drawBarSegment(Graphics g, byte type, int dstX, short dstY, int regionWidth) {
        try {
            switch (type) {
                case 0:
                    if (barValue > CGame.hero.attrs[0]) {
                        if (barReset) {
                            // On the first frame after a reset, the drain speed is set so the gap
                            // closes in about 7 frames, with a floor of 5. For example, a gap of
                            // 70 drains 10 per frame. A gap of 20 drains 5 per frame.
                            barSpeed = (short) ((barValue - CGame.hero.attrs[0]) / 7);
                            if (barSpeed < 5) {
                                barSpeed = 5;
                            }
                            barReset = false;
                        }
                        g.setColor(0xffffff);
                        // The white strip shows the lost value still draining. Its width scales
                        // barValue against attrs[1].
                        g.fillRect(dstX, dstY, barImage.getWidth() * barValue / CGame.hero.attrs[1], barImage.getHeight());
                        barValue -= barSpeed;
                        // Once within 3 of the target, the value snaps to it, so it never
                        // overshoots below the current value.
                        if (barValue <= CGame.hero.attrs[0] + 3) {
                            barValue = CGame.hero.attrs[0];
                        }
                    }
                    g.drawRegion(barImage, 0, 0, regionWidth, barImage.getHeight(), 0, dstX, dstY, 0);
                    break;
                case 1:
                    g.drawRegion(barFontImage, 0, 0, regionWidth, barFontImage.getHeight(), 0, dstX, dstY, 0);
                    break;
                case 2:
                    g.drawRegion(barOverlayImage, 0, 0, regionWidth, barOverlayImage.getHeight(), 0, dstX, dstY - 8, 0);
                    break;
                case 3:
                    // Here regionWidth is used as a height. The bottom regionWidth rows of the
                    // border are drawn, anchored right and bottom.
                    g.drawRegion(barBorderImage, 0, barBorderImage.getHeight() - regionWidth, barBorderImage.getWidth(), regionWidth, 0, dstX, dstY - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // 绘制失败时忽略
        }
    }

    private static void drawGemAt(Graphics g, int dx, int dy) {
        targetX = UiLayout.getX(47, 3);
        targetY = UiLayout.getY(47, 3);
        g.drawImage(cardBg, targetX - dx, targetY + dy, 0);
    }

    public static void drawStatusPanel(Graphics g, String name, int score) {
        if (cardBg == null) {
            cardBg = GraphicsUtil.loadImage("zuangshi");
        }
        // The "[/N]" prefixes push each text down by whole lines, so two texts can share row 3
        // without overlapping.
        drawLayoutText(g, " " + name, 48, 2, 0, 0xffffff);
        drawLayoutText(g, "[/N] " + GameStrings.purchaseRequirementPrefix + score, 48, 3, 0, 0xffffff);
        String text = "[/N][/N] " + GameStrings.ownedItemsPrefix + CGame.ownedCount;
        drawLayoutText(g, text, 48, 3, 0, 0xffffff);
        // 装饰宝石
        drawGemAt(g, 2, 6);
        drawGemAt(g, 18, 22);
    }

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

    private static void drawTextOffset(Graphics g, String text, int areaIndex, int rowIndex, short xOffset, short yOffset, int anchor, int color) {
        // This always uses area 47 and anchor 20, whatever areaIndex and anchor are passed in.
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

    private static void drawTitledText(Graphics g, String name, String desc) {
        UiLayout.drawLayout(g, (short) 49);
        // 绘制顶部文本
        drawLayoutText(g, name, 49, 2, 0, 0xffffff);
        // 绘制底部介绍文本
        drawLayoutText(g, desc, 49, 3, 0, 0xffffff);
    }

    private static void drawItemTexts(Graphics g, String first, String second, String third, short xOffset, short yOffset) {
        drawTextOffset(g, first, 47, 2, xOffset, yOffset, 20, GraphicsUtil.palette[10]);
        drawTextOffset(g, second, 47, 3, xOffset, yOffset, 20, GraphicsUtil.palette[8]);
        drawTextOffset(g, third, 47, 4, xOffset, yOffset, 20, GraphicsUtil.palette[1]);
    }

    private static void drawBubble(Graphics g, String text, short cx, short cy, int fColor, int bColor, int alpha) {
        // The bubble width counts the [C=2][/C] tags, which take no screen space, so their width
        // is removed. Line count is estimated at 110 px per line. For example, a width of 250
        // gives 3 lines, a height of 46, and a width capped at 110.
        short width = (short) (FontRenderer.stringWidth(text) + 8);
        if (text.indexOf("[C=2]") != -1) {
            width -= FontRenderer.stringWidth("[C=2][/C]");
        }
        short lines = (short) (width / 110 + 1);
        int height = (short) ((lines * 12) + 10);
        if (width > 110) {
            width = 110;
        }
        // 计算面板绘制最终坐标位置
        short left = (short) (cx - width / 2);
        // The bubble sits 7 px above the anchor point, and the note image hangs just below it.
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
        rect[1] += GraphicsUtil.textTopOffset;
        rect[3] -= GraphicsUtil.textTopOffset;
        // Each text slot keeps its own scroll offset in quantities. The slot is picked by
        // quantityIndex, which paintScreen resets every frame. The order of text calls must
        // therefore stay the same from frame to frame, or offsets land on the wrong text.
        int textHeight = GraphicsUtil.drawFormattedText(g, text, quantities[quantityIndex], rect, color, 20, false);
        // 控制文本滚动是否静止
        if (hoverTimer < 20) {//非移动帧
            hoverTimer++;
        } else {
            if (rect[3] < textHeight) {//移动帧
                if (quantities[quantityIndex] > -textHeight) {
                    quantities[quantityIndex]--;
                } else {
                    // When the text has scrolled fully out of the top, it restarts from the bottom
                    // edge of the rect.
                    quantities[quantityIndex] = rect[3];
                }
                quantityIndex++;
            } else {//停止帧
                quantities[quantityIndex] = 0;
            }
        }
    }

    private static void drawClippedText(Graphics g, String text, short[] rect, int anchor, int color) {
        GraphicsUtil.setClipRect(g, rect[0], rect[1], rect[2], rect[3]);
        short ts = FontRenderer.stringWidth(text);
        // 跑马灯
        if (rect[2] < ts) {
            GraphicsUtil.drawAlignedText(g, text, (short) (quantities[quantityIndex] + (rect[2] >> 1)), rect, anchor, color);
            if (quantities[quantityIndex] > -ts) {
                quantities[quantityIndex]--;
            } else {
                quantities[quantityIndex] = rect[2];
            }
            quantityIndex++;
        } else {
            // Text that fits still uses up a slot, so the slots for later texts keep their
            // indices.
            quantities[quantityIndex] = 0;
            GraphicsUtil.drawAlignedText(g, text, quantities[quantityIndex], rect, anchor, color);
            quantityIndex++;
        }
    }

    private static void drawEquipDetail(Graphics g, Equipment item) {
        int fontColor = itemColor(item);
        redrawNeeded = false;

        UiLayout.drawLayout(g, (short) 30);

        StringBuffer sb = new StringBuffer();
        sb.append(item.getDescription());

        //绘制附加属性
        if (item.getFlags(0xf0000000) == 0) {
            for (byte j = 0; item.extraAttrs != null && j < item.extraAttrs.length; j++) {
                if (item.extraAttrs[j] > 0) {
                    sb.append("[/N]" + GameData.labels[j] + " + " + item.extraAttrs[j]);
                } else if (item.extraAttrs[j] < 0) {
                    sb.append("[/N]" + GameData.labels[j] + " " + item.extraAttrs[j]);
                }
            }
        }

        //绘制道具名称
        String name = item.getName();
        targetX = UiLayout.getX(30, 2);
        targetY = UiLayout.getY(30, 2);
        UiLayout.drawFrameAt(g, 7, 13, targetX, targetY);
        CGame.drawIcon(g, item.getIcon(), targetX, targetY);
        GraphicsUtil.textTopOffset = 0;
        drawLayoutText(g, name, 30, 3, 17, fontColor);

        if (item.slotCount > 0) {
            for (int i = 0; i < item.slotCount; i++) {
                UiLayout.drawFrameAt(g, 7, 13, (short) (targetX - 30), (short) (targetY + (i * 40)));
            }
            // When slots or skills are present, the description is pushed down. The offset is a
            // shared static, so it is reset to 0 at the end of this method.
            GraphicsUtil.textTopOffset = 30;
        }
        //绘制附加状态
        if (item.skills != null && item.skills.length != 0) {
            sb.append("[C=2][/N]\u9644\u52a0\u72b6\u6001");
            for (int j = 0; j < item.skills.length; j++) {
                if (item.skills[j] != null && item.skills[j].data[2] != 0) {
                    String skillLv = item.skills[j].getTemplate();
                    // The first "L" in the template is replaced with the link text. That text is
                    // indexed by data[1] and by data[2] - 1, so a level of 0 is skipped above and
                    // levels count from 1.
                    String line = skillLv.substring(0, skillLv.indexOf("L")) + GameData.skillLinks[item.skills[j].data[1]][item.skills[j].data[2] - 1] + skillLv.substring(skillLv.indexOf("L") + 1, skillLv.length());
                    // Skill icons stack 40 px apart, in a column 30 px left of the item icon.
                    CGame.drawIcon(g, item.skills[j].getIcon(), (short) (targetX - 30), (short) (targetY + (j * 40)));
                    sb.append("[/N]" + line);
                    GraphicsUtil.textTopOffset = 20;
                }
            }
            sb.append("[/N][/C]");
        }

        if (listFlag) {
            g.setColor(0x00ff00);
            g.drawRect(targetX + (skillCursor * 40) - 9, targetY + 11, 17, 17);
            drawBubble(g, item.skills[skillCursor].getDescription(false), (short) (targetX + skillCursor * 40), (short) (targetY + 10), 0x14a0e2, 0x99000000, 20);
        }
        drawLayoutText(g, sb.toString(), 30, 4, 17, 0xffffff);
        GraphicsUtil.textTopOffset = 0;
    }

    private static void drawPageGrid(Graphics g, short pageIndex) {
        drawBackground(g);
        UiLayout.drawLayout(g, (short) 29);
        UiLayout.drawLayoutItem(g, (short) 29, pageIndex % 10 + 3);
        if (confirmed) {
            UiLayout.drawLayoutItem(g, (short) 29, 18);
            if (--fadeCounter <= 0) {
                confirmed = false;
                fadeCounter = 4;
                // When the confirm highlight ends, a key press is injected and the tab goes back
                // to the first tab.
                KeyInput.pressKeys(8192);
                tabIndex = 0;
            }
        }
        // Ten items fit on a page. For example, pageIndex 23 selects page 2 and highlights cell 23
        // % 10 + 3 = 6, drawing items 20 to 29.
        markerPage = curPage = (byte) (pageIndex / 10);
        drawSlideMarks(g, UiLayout.getRect(29, 17));
        for (int i = curPage * 10; i < (curPage + 1) * 10 && i < pageItems.length && tabIndex <= (curPage + 1) * 10; i++) {
            targetX = UiLayout.getX(29, i + 3 - curPage * 10);
            targetY = UiLayout.getY(29, i + 3 - curPage * 10);
            CGame.drawIcon(g, pageItems[i].getIcon(), targetX, targetY);
        }
    }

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

    private static final void drawSlideMarks(Graphics g, short[] rect) {
        if (pageTotal >= 2) {
            if (greenArrow == null) {
                greenArrow = GraphicsUtil.loadImage("huadong");
            }
            // The marker is placed at step * page. With a rect height of 100 and 4 pages, the step
            // is 25. Nothing is drawn for a single page.
            byte step = (byte) (rect[3] / pageTotal);
            g.drawImage(greenArrow, rect[0], step * markerPage + rect[1], 0);
        }
    }

    private static final void drawSlideMarksStep(Graphics g, short[] rect, short rows, int offset) {
        if (pageTotal >= 2) {
            if (greenArrow == null) {
                greenArrow = GraphicsUtil.loadImage("huadong");
            }
            byte step = (byte) (rect[3] / rows);
            // The marker row here follows quantityValue plus offset, spread over rows, instead of
            // following pages.
            g.drawImage(greenArrow, rect[0], step * (quantityValue + offset) + rect[1], 0);
        }
    }

    public static final void useItem(Equipment tmpE, byte index) {
        // This flag stays set for the whole swap and is cleared only at the end.
        CGame.swappingEquipment = true;
        // HP and MP that were full before the change are kept full after the maximums move. For
        // example, at 100/100 with +20 max HP, the result is 120/120.
        boolean initHp = (CGame.hero.attrs[0] == CGame.hero.attrs[1]);
        boolean initMp = (CGame.hero.attrs[2] == CGame.hero.attrs[3]);
        if (CGame.hero.getEquipped(CGame.hero.equipSlots[index]) != null) {
            CGame.hero.unequip(tmpE);
            equipItem(index);
        }

        // 记录装备前后的属性差值
        tmpE.statDelta = new short[12];
        // This snapshot is taken before equip(). The loop below turns it into after-minus-before,
        // giving the stat change this item brings.
        for (int v = tmpE.statDelta.length - 1; v >= 0; v--) {
            tmpE.statDelta[v] = CGame.hero.attrs[v];
        }
        CGame.hero.equip(tmpE, index);

        for (int h = tmpE.statDelta.length - 1; h >= 0; h--) {
            tmpE.statDelta[h] = (short) (CGame.hero.attrs[h] - tmpE.statDelta[h]);
        }
        // Current HP and MP are left out of the delta so that only maximums and other stats count
        // as the item's bonus.
        tmpE.statDelta[0] = 0;
        tmpE.statDelta[2] = 0;
        CGame.hero.applyChange(tmpE);

        if (initHp) {
            CGame.hero.attrs[0] = CGame.hero.attrs[1];
        }
        if (initMp) {
            CGame.hero.attrs[2] = CGame.hero.attrs[3];
        }
        CGame.swappingEquipment = false;
    }

    public static void setStage(short stageIndex) {
        selectedIndex = 0;
        cursor = 0;
        switch (stageIndex) {
            case 1:
                counts = null;
                // The first twelve entries form three rows of {max, rect, current, rect}, for HP,
                // MP and energy (15). The remaining pairs are {attribute id, rect id}, each drawn
                // as a single value.
                counts = new short[]{1, 34, 0, 34, 3, 36, 2, 36, 11, 35, 15, 35, 22, 43, 4, 44, 5, 48, 6, 45, 7, 49, 8, 46,
                        9, 50, 10, 47, 14, 51};
                initAttributes();
                break;
            case 2:
                // The goods list is paged 16 per page. Its length is passed as a byte.
                configPagination((byte) (equipList = ItemManager.listGoodsByType(equipmentTypeIds[selectedIndex], player)).length, (byte) 16, true);
                counts = new short[12];
                itemCount = 0;
                actionPending = false;
                subIndex = 0;
                break;
            case 5:
                initSkillList();
                break;
            case 9:
                initGuide();
                break;
            case 13:
                titleCount = (byte) player.titles.length;
                titleIndex = player.currentTitle;
                titleOffset = 0;
                break;
            case 27:
                initTravelTab();
                break;
            case 36:
                initRewards();
                break;
            default:
                break;
        }
    }

}
