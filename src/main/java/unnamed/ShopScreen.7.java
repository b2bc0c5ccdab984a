package unnamed;

import game.Achievements;
import game.CGame;
import game.TouchController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All screen state is static, so every field keeps its value between visits and is shared by every
 * draw method below; the `state` byte picks which overlay each method draws.
 */
public final class ShopScreen extends BaseScreen {
	private static Hero player;
	public static short pendingId;
	public static boolean pendingFlag;
	public static String[][] labels;
	private static Image frameImage;
	public static short[] costs;
	private static Image panelImage;
	private static Image bottomImage;
	private static Image iconImage;
	private static Image arrowImage;
	private static Image cursorImage;
	private static Image iconImage2;
	private static Image arrowImage2;
	public static byte state = 2;
	public static byte tabIndex = 0;
	public static byte selectedIndex = 0;
	public static byte cursor = 0;
	public static byte subIndex = 0;
	public static byte offset = 0;
	public static byte detailIndex = 0;
	public static byte detailIndex2 = 0;
	public static byte equipIndex = 0;
	public static byte pageIndex = 0;
	private static byte hintLevel = 0;
	private static short[] currentRect = null;
	public static short[] counts = null;
	private static short drawX = 0;
	private static short drawY = 0;
	private static String descriptionText = null;
	public static byte tempIndex = 0;
	public static byte fadeCounter = 4;
	private static int frameCount = 0;
	public static Item[] items = null;
	public static boolean detailOpen = false;
	public static Item selectedItem = null;
	public static boolean actionPending = false;
	public static byte itemCount = 0;
	private static boolean closing2 = false;
	public static boolean confirmDiscard = false;
	public static boolean inSubMenu = false;
	public static boolean canBuy = false;
	public static boolean hasArmor = false;
	public static boolean hasMagic = false;
	public static boolean hasShield;
	public static byte lastTab;
	private static Item[] equipList;
	private static Item[] itemCache;
	private static short[] ownedCounts;
	public static short bonusPoints;
	public static Item[][] catalog;
	private static short[] curPos;
	public static boolean redrawNeeded;
	private static short listIndex;
	private static Item[] bagItems;
	private static boolean loaded;
	public static boolean isActive;

	/**
	 * Draws the stat column, equipment slots, item grid and whichever cursor, bubble or dialog the
	 * current state needs, and draws nothing while closing2 is set.
	 */
	private static final void drawSkillPanel(Graphics g) {
		if (!closing2) {
			Layout.drawPanel(g, (short) 2);
			// attribute rows use the stat slots 4..10
			for (byte i = 0; i < 7; i++) {
				tempIndex = (byte) (i + 4);
				short deltaValue = counts[tempIndex];
				// The stat change is shown only while previewing (states 7 and 4, or state 6 on
				// its first entry) and only when it is nonzero. The previewed total is clamped to
				// at least 1, so base 3 with delta -5 shows 1.
				if (state != 7 && state != 4 && (state != 6 || detailIndex2 != 0) || deltaValue == 0) {
					DrawUtil.drawNumber(g, String.valueOf(player.baseStats[tempIndex]),
							Layout.rectOf(2, i + 43), 6, (byte) 3);
				} else {
					Layout.drawPanel(g, 7, deltaValue > 0 ? 4 : 5, Layout.rectOf(2, i + 50));
					DrawUtil.drawNumber(g, String.valueOf(Math.max(player.baseStats[tempIndex] + deltaValue, 1)),
							Layout.rectOf(2, i + 43), 6, deltaValue > 0 ? (byte) 1 : (byte) 0);
				}
			}
			if (state > 0) {
				Layout.drawPanel(g, (short) 2, selectedIndex + 19);
			}
			if (state == 2) {
				Layout.drawPanel(g, (short) 2, cursor + 23);
			}
			// lastTab counts rows of four, so lastTab 2 starts the 16-slot grid at item 8. Stack
			// counts are drawn only when selectedIndex is not 0.
			for (int i = 0; i < 16 && (tempIndex = (byte) ((lastTab << 2) + i)) < items.length; i++) {
				drawX = Layout.xOf(2, i + 23);
				drawY = Layout.yOf(2, i + 23);
				CGame.drawSprite(g, items[tempIndex].getIcon(), drawX, drawY);
				if (tempIndex < items.length && selectedIndex != 0) {
					DrawUtil.drawNumber(g, String.valueOf(items[tempIndex].count),
							Layout.rectOf(2, i + 23), 40, (byte) 3);
				}
			}
			if (state == 4) {
				Layout.drawPanel(g, (short) 2, offset + 15);
			}
			if (state == 5) {
				Layout.drawPanel(g, (short) 2, detailIndex + 14);
			}
			for (int i = 0; i < 5; i++) {
				drawX = Layout.xOf(2, i + 14);
				drawY = Layout.yOf(2, i + 14);
				Item equipped = player.getEquipped((byte) i);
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
				if (!closing2) {
					// Moves the view up 16 px for each full row of six above the cursor: cursor 13
					// gives 13/6 = 2, so 32 px.
					curPos[1] -= (cursor / 6) << 4;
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
					// same row shift as curPos.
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
				// Pages hold 16 items, so the previewed item is cursor + pageIndex*16, drawn on
				// the chosen equipment slot.
				CGame.drawSprite(g, items[cursor + (pageIndex << 4)]
						.getIcon(), drawX, drawY);
			}
			if (state == 2) {
				if ((state != 5) && (state != 6) && (state != 2)) {
					Layout.drawPanel(g, (short) 2, cursor + 23);
				}
				short[] rect = Layout.rectOf(2, 42);
				// The scroll mark divides the track into items.length/4 + 1 rows. For example, 10
				// items give 3 rows, and a 60 px track moves 20 px per row. The image is loaded
				// once, on first use.
				final short step = (short) (items.length / 4 + 1);
				if (hintLevel >= 2) {
					if (iconImage == null) {
						iconImage = DrawUtil.loadImage("huadong");
					}
					final byte stepY = (byte) (rect[3] / step);
					g.drawImage(iconImage, rect[0], rect[1] + (lastTab + cursor / 4) * stepY, 0);
				}
				if ((cursor + (pageIndex << 4)) < items.length
						&& items[cursor + (pageIndex << 4)] != null
						&& !detailOpen) {

					final int color2 = itemColor(items[cursor
							+ (pageIndex << 4)]);
					if ((cursor + (lastTab << 2)) < items.length)
						drawBubble(g, items[cursor + (lastTab << 2)].getName(),
								Layout.xOf(2, cursor + 23), Layout.centerY(2, cursor + 23), color2,
								0x99000000, 20);
				}
			}
			if (detailOpen)
				drawItemDetails(g, selectedItem);
			// The discard dialog is drawn last so that it covers everything else. Clearing
			// redrawNeeded stops the bubble redraw that the earlier states asked for. Its wording
			// depends on subIndex 2, which means equipment.
			if (confirmDiscard) {
				redrawNeeded = false;
				Layout.drawPanel(g, (short) 27);
				String text = "确认丢弃该" + (subIndex == 2 ? "装备？" : "物品？");
				drawTextInBox(g, text, 27, 2, 17, 0xFFFFFF);
				Layout.drawPanel(g, 19, 6, Layout.xOf(27, 3), Layout.yOf(27, 3));
				Layout.drawPanel(g, 19, 7, Layout.xOf(27, 4), Layout.yOf(27, 4));
			}
		}
	}

	/**
	 * Decodes the recipe for the goods at counts[tabIndex + pageIndex*16] into costs. Odd indices
	 * before the last one each name one ingredient, written to slot i>>1 of itemCache and
	 * ownedCounts, which must hold at least (costs.length-1)/2 entries. The last value becomes
	 * bonusPoints, and even indices are not read here. Example: {a, 105, b, 3, c, 40} gives
	 * equipment 5 in slot 0, goods 3 in slot 1 and bonusPoints 40.
	 */
	public static final void loadItemCache() {
		selectedItem = ItemManager.createGoods((short) 0,
				counts[tabIndex + (pageIndex << 4)], (byte) 0, true);
		costs = DataCodec.toShorts(selectedItem.getKind());
		for (int i = 1; i < costs.length - 1; i += 2) {
			// Values of 100 or more are equipment ids offset by 100, so the owned count is the
			// number of matching pieces the player holds. Smaller values are goods ids looked up
			// in the bag by id string.
			if (costs[i] >= 100) {
				itemCache[i >> 1] = ItemManager.createGoods(
						(short) 0, (short) (costs[i] - 100), (byte) 0, true);
				equipList = CGame.player.findItems(costs[i] - 100, (byte) 0);
				// No match, whether null or an empty array, counts as zero owned.
				if (equipList == null || equipList.length == 0)
					ownedCounts[i >> 1] = 0;
				else
					ownedCounts[i >> 1] = (short) equipList.length;
			} else {
				itemCache[i >> 1] = ItemManager.createGoods(
						(short) 1, costs[i], (byte) 0, true);
				final Item item = (Item) CGame.player.bag
						.get(String.valueOf(itemCache[i >> 1].id));
				if (item == null)
					ownedCounts[i >> 1] = 0;
				else
					ownedCounts[i >> 1] = item.count;
			}
		}
		bonusPoints = costs[costs.length - 1];
	}

	/**
	 * Skipped entirely while loaded is set. The background panel depends on whether the player is
	 * in battle mode.
	 */
	private static final void drawInventory(Graphics g) {
		if (!loaded) {
			if (CGame.player.battleMode == 0)
				Layout.drawPanel(g, (short) 13);
			else
				Layout.drawPanel(g, (short) 35);
			DrawUtil.drawNumber(g, String.valueOf(CGame.player.expTotal),
					Layout.rectOf(13, 49), 3, (byte) 3);
			for (byte i = 0; i < player.actions.length; i++) {
				if (player.actions[i] != null) {
					CGame.drawSprite(g, player.actions[i].getImage(),
							Layout.xOf(13, i + 24), Layout.yOf(13, i + 24));
					// An action whose attrs[2] is 0 or less is dimmed with a translucent overlay
					// inset 1 px from its slot.
					if (player.actions[i].attrs[2] <= 0) {
						currentRect = Layout.rectOf(13, i + 24);
						DrawUtil.fillCachedRect(g, currentRect[0] + 1,
								currentRect[1] + 1, currentRect[2] - 2,
								currentRect[3] - 2, 0x50000000);
					}
				}
			}
			switch (state) {
			case 0:
				Layout.drawPanel(g, (short) 0, tabIndex + 2);
				// State 2 re-draws descriptionText without setting it, so it shows whatever state
				// 0 or 1 last stored there.
				descriptionText = "按确定键可进入界面，查看技能详细信息";
				break;
			case 1: {
				redrawNeeded = true;
				short[] rect = Layout.rectOf(13, selectedIndex + 24);
				g.setColor(0x00FF00);
				g.drawRect(rect[0], rect[1], rect[2] - 1, rect[3] - 1);
				descriptionText = player.actions[selectedIndex].getLabel(true)
						+ player.actions[selectedIndex].getDetail();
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
			// The detail overlay is drawn after the state cursors and clears the redraw flag they
			// set.
			if (inSubMenu) {
				redrawNeeded = false;
				Layout.drawPanel(g, (short) 9);
				String detailText = player.actions[selectedIndex].getDetail();
				String itemName = ItemManager
						.getItemName(player.actions[selectedIndex].attrs[1]);
				drawX = Layout.xOf(9, 6);
				drawY = Layout.yOf(9, 6);
				CGame.drawSprite(g, player.actions[selectedIndex].getImage(),
						drawX, drawY);
				drawTextInBox(g, itemName, 9, 3, 17, 0xFFFFFF);
				drawTextInBox(g, detailText, 9, 5, 17, 0xFFFFFF);
			}

		}
	}

	/**
	 * Rebuilds labels as {title, text, reward} per task for the list chosen by subIndex, then
	 * pages them six to a row set.
	 */
	public static void buildTaskRows() {
		int[] items;
		if (subIndex == 0)
			items = GameData2.getTaskIds();
		else
			items = GameData2.getExtraTaskIds();
		labels = null;
		labels = new String[items.length][3];
		for (int i = 0; i < items.length; i++) {
			labels[i][0] = ItemTable.entries[items[i]].title;
			// Status 99 marks a task as not yet handed in.
			if (ItemTable.entries[items[i]].status == 99)
				labels[i][0] = labels[i][0] + "(未提交)";
			labels[i][1] = ItemTable.entries[items[i]].text;
			// Only the first "M" in the text is replaced, by the stock count stored under the task
			// id, or 0 when absent. Example: "collect M herbs" with stock 3 becomes "collect 3
			// herbs".
			if (labels[i][1].indexOf("M") != -1) {
				int amount = (CGame.player.shopStock.get(String.valueOf(items[i])) != null ? Integer.parseInt(String
						.valueOf(CGame.player.shopStock.get(String
								.valueOf(items[i])))) : 0);

				labels[i][1] = labels[i][1].substring(0,
						labels[i][1].indexOf("M"))
						+ amount
						+ labels[i][1]
								.substring(labels[i][1].indexOf("M") + 1,
										labels[i][1].length());
			}
			labels[i][2] = GameData2.getTaskDescription(items[i]);
		}
		setupPaging(labels.length, (byte) 6, true);
	}

	private static final void drawTabPage(Graphics g) {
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
				// Achievements.counter.
				for (byte j = 0; j < 7 && pageIndex * 7 + j < Achievements.counter; j++) {
					drawTextInBox(g, Achievements.achievementNames[(pageIndex * 7 + j) * 3]
							+ (Achievements.achievementDone[pageIndex * 7 + j][0] ? "(达成)" : ""), 3, j + 21,
							17, 0xFFFFFF);
				}
				break;
			case 2:
				// While the shared storage is not open, only the notice is drawn and the grids
				// below are skipped.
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
				// subIndex is reset to the main task list and the rows are rebuilt on every draw
				// of this tab.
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
				drawSlideMarksStep(g, Layout.rectOf(3, 29), Achievements.counter, cursor);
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
			// Guards the description lookup so that the highlighted row exists in labels.
			if (offset + pageIndex * 6 < labels.length) {
				descriptionText = "[C=10]任务说明:[/C][/N]" + labels[lastTab + offset][1]
						+ "[/N][C=10]任务奖励:[/C][/N]" + labels[lastTab + offset][2];
				drawScrollingLine(g, descriptionText, currentRect, 0xFFFFFF);
			}
			break;
		case 5:
			Layout.drawPanel(g, (short) 31);
			Layout.drawPanel(g, (short) 31, detailIndex + 29);
			Layout.drawPanel(g, (short) 31, detailIndex + 6);
			Layout.drawPanel(g, (short) 37);
			Layout.drawPanel(g, (short) 37, 3);
			// In state 5 the upper grid pages twelve at a time, and the bag grid stays on its
			// first twelve. Counts appear only when detailIndex is not 0.
			for (byte i = 0; i < 12 && (tempIndex = (byte) ((state == 5 ? pageIndex : (byte) 0) * 12 + i)) < items.length; i++) {
				drawX = Layout.xOf(31, i + 32);
				drawY = Layout.yOf(31, i + 32);
				CGame.drawSprite(g, items[tempIndex].getIcon(), drawX, drawY);
				if (tempIndex < items.length && detailIndex != 0) {
					DrawUtil.drawNumber(g, String.valueOf(items[tempIndex].count),
							Layout.rectOf(31, i + 32), 40, (byte) 3);
				}
			}
			drawSlideMarks(g, Layout.rectOf(31, 50));
			for (byte j = 0; j < 12 && (listIndex = (byte) ((state == 2 ? pageIndex : (byte) 0) * 12 + j)) < bagItems.length; j++) {
				drawX = Layout.xOf(31, j + 9);
				drawY = Layout.yOf(31, j + 9);
				CGame.drawSprite(g, bagItems[listIndex].getIcon(), drawX, drawY);
				if (listIndex < bagItems.length && detailIndex != 0) {
					DrawUtil.drawNumber(g, String.valueOf(bagItems[listIndex].count),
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
			// TouchController.toggled chooses which grid the detailIndex2 cursor is on: slots 32
			// and up for the upper list, or slots 9 and up for the bag.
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
					DrawUtil.drawNumber(g, String.valueOf(items[tempIndex].count),
							Layout.rectOf(31, i + 32), 40, (byte) 3);
				}
			}
			drawSlideMarks(g, Layout.rectOf(31, 50));
			for (byte j = 0; j < 12 && (listIndex = (byte) ((state == 2 ? pageIndex : (byte) 0) * 12 + j)) < bagItems.length; j++) {
				drawX = Layout.xOf(31, j + 9);
				drawY = Layout.yOf(31, j + 9);
				CGame.drawSprite(g, bagItems[listIndex].getIcon(), drawX, drawY);
				if (listIndex < bagItems.length && detailIndex != 0) {
					DrawUtil.drawNumber(g, String.valueOf(bagItems[listIndex].count),
							Layout.rectOf(31, j + 9), 40, (byte) 3);
				}
			}
			// name bubble over the selected slot of the active list
			if (!TouchController.toggled) {
				// The bubble is drawn only when the slot under the cursor holds an item.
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
}
