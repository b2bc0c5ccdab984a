package unnamed;

import game.CGame;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends BaseScreen {
	private static Player player;
	public static boolean panelActive;
	public static String[][] taskDetailText;
	private static Image backgroundImage;
	public static boolean itemsLoaded;
	private static Image titleImage;
	public static short[] costs;
	private static Image sliderImage;
	private static Image cursorImage;
	private static Image buttonImage;
	private static Image arrowImage2;
	private static Image panelImage;
	private static Image iconImage;
	public static byte gemBoxState = 2;
	public static byte tabIndex = 0;
	public static byte selectedIndex = 0;
	public static byte selectedTaskIndex = 0;
	public static byte detailCursor = 0;
	public static byte optionCursor = 0;
	public static byte detailIndex = 0;
	public static byte taskListPage = 0;
	private static byte scrollSteps = 0;
	private static short[] areaRect = null;
	public static short[] counts = null;
	private static short scrollOffset = 0;
	private static short vx = 0;
	private static short vy = 0;
	private static String tempStr = null;
	public static byte tempIndex = 0;
	/**
	 * One row per screen, giving the layout panel id for each subScreen index. Row 2 holds seven
	 * 5s.
	 */
	public static final byte[][] subScreenPanels = {{1, 2, 13, 27, 16}, {19}, {5, 5, 5, 5, 5, 5, 5}, {6, 6, 6}, {23, 23, 23, 23},
			{18, 18, 18, 18}, {32, 32}, {20}, {30}, {31}, {9}, {36}, {39, 40, 41, 42, 43, 44}};
	private static short[] materialOwned = new short[2];
	public static Equipment selectedItem = null;
	public static byte menuCursor = 0;
	private static Equipment[] equipList;
	private static Equipment[] itemCache;
	private static short[] ownedCounts;
	private static short[] slotPositions;
	public static short bonusPoints;
	public static boolean confirmDialogActive;
	private static boolean forgeActive;
	private static short[] forgeOffset;
	private static FrameData forgeAnimation;
	private static short forgeFrameIndex;
	public static byte gridPage;
	public static byte subScreen;
	public static Equipment[][] shopStock;
	private static short purchaseCount;
	private static byte pendingAction;
	public static boolean needsRefresh;
	private static boolean confirmed;
	private static boolean mainHeroSelected;
	private static Image[] frameImage;
	private static byte cursorTab;
	private static boolean showPasswordInput;
	private static boolean mainHeroActivated;

	/**
	 * Build the task table: title, description and reward text for each task
	 */
	public static void setupGemSlots() {
		int[] taskIds;
		// selectedIndex 0 lists current tasks; any other value lists finished ones.
		if (selectedIndex == 0) {
			taskIds = GameData.currentTaskIds();
		} else {
			taskIds = GameData.finishedTaskIds();
		}
		taskDetailText = null;
		int[] dimensions = {taskIds.length, 3};
		// Builds a tasks-by-3 table of title, description and reward. With no tasks the outer
		// array is empty and the page loops draw nothing.
		taskDetailText = (String[][]) Array.newInstance(String.class, dimensions);
		for (int taskIndex = 0; taskIndex < taskIds.length; taskIndex++) {
			taskDetailText[taskIndex][0] = Task.list[taskIds[taskIndex]].title;
			// Tasks in state 99 get a suffix appended to their title.
			if (Task.list[taskIds[taskIndex]].state == 99) {
				StringBuffer buffer = new StringBuffer();
				String[] row = taskDetailText[taskIndex];
				row[0] = buffer.append(row[0]).append("(\u672a\u63d0\u4ea4)").toString();
			}
			taskDetailText[taskIndex][1] = Task.list[taskIds[taskIndex]].description;
			// Replace the "M" placeholder with the task's progress counter
			if (taskDetailText[taskIndex][1].indexOf("M") != -1) {
				// Progress comes from hero.taskProgress keyed by the task id as a string, and is 0
				// when there is no entry. Only the first "M" is replaced; for example, "Find M"
				// with progress 3 becomes "Find 3". A stored value that is not numeric makes
				// parseInt throw.
				int progress = CGame.hero.taskProgress.get(String.valueOf(taskIds[taskIndex])) != null
						? Integer.parseInt(String.valueOf(CGame.hero.taskProgress.get(String.valueOf(taskIds[taskIndex])))) : 0;
				taskDetailText[taskIndex][1] = new StringBuffer().append(taskDetailText[taskIndex][1].substring(0, taskDetailText[taskIndex][1].indexOf("M"))).append(progress)
						.append(taskDetailText[taskIndex][1].substring(taskDetailText[taskIndex][1].indexOf("M") + 1, taskDetailText[taskIndex][1].length())).toString();
			}
			taskDetailText[taskIndex][2] = GameData.rewardText(taskIds[taskIndex]);
		}
	}

	private static final void renderAvatarSelect(Graphics g) {
		CGame.drawBackground(g, 0);
		drawScreenFrame(g);
		Layout.drawPanel(g, (short) 19);
		Layout.drawElement(g, (short) 19, tabIndex % 10 + 9);
		drawIfActive(g, panelActive, (short) 19, 33);

		// Draw the ten entries of the current page
		gridPage = (byte) (tabIndex / 10);
		// Ten entries per page, drawn into elements 9 to 18. For example, tabIndex 23 gives page
		// 2, entries 20 to 29, with entry 23 in element 12.
		for (int entry = gridPage * 10; entry < (gridPage + 1) * 10 && entry < counts.length; entry++) {
			vx = Layout.elementX(19, entry + 9 - gridPage * 10);
			vy = Layout.elementY(19, entry + 9 - gridPage * 10);
			CGame.drawIcon(g, ItemTable.iconOf((short) 0, counts[entry]), vx, vy);
		}

		// Scroll bar thumb
		short[] sliderRect = Layout.elementRect(19, 31);
		if (sliderImage == null) {
			sliderImage = Action.loadImage("huadong");
		}
		// Thumb moves one step per page. For example, a track height of 100 with 5 scroll steps
		// gives a step of 20, so page 2 sits 40 lower.
		byte step = (byte) (sliderRect[3] / scrollSteps);
		g.drawImage(sliderImage, sliderRect[0], sliderRect[1] + step * gridPage, 0);

		// Entry details only exist for indexes inside counts.
		if (tabIndex < counts.length) {
			if (gemBoxState != 5) {
				drawTextInBox(g, ItemTable.nameOf((short) 0, (byte) counts[tabIndex]), 19, 30, 17, 16777215);
			}
			vx = Layout.elementX(19, 26);
			vy = Layout.elementY(19, 26);
			CGame.drawIcon(g, selectedItem.getIcon(), vx, vy);
			areaRect = Layout.elementRect(19, 26);
			Action.fillTranslucentRect(g, areaRect[0] + 1, areaRect[1] + 1, areaRect[2] - 2, areaRect[3] - 2, 1342177280);
			for (int itemIdx = 0; itemIdx < itemCache.length; itemIdx++) {
				vx = Layout.elementX(19, slotPositions[itemIdx]);
				vy = Layout.elementY(19, slotPositions[itemIdx]);
				CGame.drawIcon(g, itemCache[itemIdx].getIcon(), vx, vy);
				// Each material's required quantity sits at costs[2*i+2]; for example, material 1
				// reads costs[4]. The number uses style 5 when fewer are owned than required,
				// otherwise 3.
				Action.drawNumber(g, String.valueOf(costs[(itemIdx << 1) + 2]), Layout.elementRect(19, slotPositions[itemIdx]), 40,
						ownedCounts[itemIdx] < costs[(itemIdx << 1) + 2] ? (byte) 5 : (byte) 3);
			}
			Action.drawNumber(g, String.valueOf(bonusPoints), Layout.elementRect(19, 29), 3, CGame.hero.gold < bonusPoints ? (byte) 5 : (byte) 4);
		}

		// The material list and every gemBoxState dialog are shown only before the last entry of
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
			tStr.append(new StringBuffer().append("[/N]\u91d1\u5e01").append(CGame.hero.gold < bonusPoints ? "[C=2]" : "[C=1]")
					.append(" x ").append(bonusPoints).append("[/C]").toString());
			drawTextInBox(g, tStr.toString(), 19, 32, 17, 16777215);
			vy = 0;

			switch (gemBoxState) {
				case 1:
					// Action buttons beside the selected entry
					Layout.drawElement(g, (short) 19, tabIndex % 10 + 9);
					vx = Layout.elementX(19, tabIndex % 10 + 9);
					vy = Layout.elementY(19, tabIndex % 10 + 9);
					Layout.drawPanelAt(g, (short) 28, (short) (vx - 80), (short) (vy + 35));
					Layout.drawElementAt(g, (short) 28, selectedIndex + 2, (short) (vx - 80), (short) (vy + 35));
					if (confirmDialogActive) {
						Layout.drawPanel(g, (short) 30);
						vx = Layout.elementX(30, 2);
						vy = Layout.elementY(30, 2);
						Layout.drawPart(g, 7, 13, vx, vy);
						CGame.drawIcon(g, selectedItem.getIcon(), vx, vy);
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
								.append(CGame.hero.gold < bonusPoints ? "[C=2]" : "[C=1]").append(" x ").append(bonusPoints).append("[/C]")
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
						forgeAnimation.advanceFrame(forgeFrameIndex, forgeOffset);
						// Animation finished: consume materials and gold, then store the result
						if (forgeOffset[0] == 0 && forgeOffset[1] == 0) {
							selectedItem.save();
							int totalUpgrades = 0;
							for (int levelBonus = 0; levelBonus < itemCache.length; levelBonus++) {
								// Items whose masked field reads 0 are the equipment material: the
								// chosen equipList entry is removed and sets totalUpgrades to
								// level/2 + slotCount. For example, level 6 with 3 slots gives 6.
								// Other materials are removed as stacked items.
								if (itemCache[levelBonus].readField(-268435456) == 0) {
									CGame.hero.removeEquipment(equipList[detailIndex], (byte) costs[(levelBonus << 1) + 2]);
									totalUpgrades = (equipList[detailIndex].getLevel() >> 1) + equipList[detailIndex].slotCount;
								} else {
									CGame.hero.removeItems(itemCache[levelBonus], costs[(levelBonus << 1) + 2]);
								}
							}
							// At 5 or more the bonus is rebased. For example, 6 becomes 1 +
							// randomIntBelow(1). Values under 5 are used unchanged.
							if (totalUpgrades >= 5) {
								totalUpgrades = totalUpgrades + Action.randomIntBelow(totalUpgrades - 5) - 5;
							}
							// bonusPoints is the same amount checked against hero.gold in the cost
							// text, and it is deducted here as a negative addLevel.
							CGame.hero.addLevel(-bonusPoints);
							// Only bonus slots that are already nonzero are raised, so fusing
							// never adds a new stat.
							for (byte bonusSlot = 0; bonusSlot < 12; bonusSlot++) {
								if (selectedItem.bonuses[bonusSlot] != 0) {
									selectedItem.bonuses[bonusSlot] += totalUpgrades;
								}
							}
							// The finished item goes into the bag before saving, so the save
							// includes it.
							CGame.hero.addItemToBag(selectedItem, (short) 1);
							CGame.saveGame();
							// With forgeActive cleared, the next frame falls through to the result
							// dialog. The break skips drawing the animation on this frame.
							forgeActive = false;
							break;
						}
						forgeAnimation.drawFrame(g, forgeFrameIndex, forgeOffset[0], 200, 120, false);
						break;
					}
					vx = Layout.elementX(27, 5);
					vy = Layout.elementY(27, 5);
					Layout.drawPanel(g, (short) 27);
					Layout.drawPart(g, 7, 13, vx, vy);
					CGame.drawIcon(g, selectedItem.getIcon(), vx, vy);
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
						drawTextInBox(g, ItemTable.nameOf((short) 0, equipList[detailIndex].getKind()), 19, 30, 17, 16777215);
						int itemColorVal = itemColor(equipList[detailIndex]);
						// The name bubble is anchored under element 29, using the same
						// ten-per-page slot as the grid.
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
	public static void initShopScreen() {
		// Frame images are loaded only while the screen is not yet ready, and only into empty
		// slots. The image named start_n goes into index n-1.
		if (!CGame.screenReady) {
			for (int imageIndex = 0; imageIndex < frameImage.length; imageIndex++) {
				if (frameImage[imageIndex] == null) {
					frameImage[imageIndex] = Action.loadImage(new StringBuffer().append("start_").append(imageIndex + 1).toString());
				}
			}
		}
		tabIndex = 0;
		cursorTab = 0;
		// Look for an archive with clear state 3
		mainHeroSelected = false;
		game.SaveManager.refreshArmSlots();
		// Empty archive slots are skipped. Any archive with clearState 3 sets mainHeroSelected.
		for (int saveIndex = 0; saveIndex < game.SaveManager.armSlots.length; saveIndex++) {
			if (game.SaveManager.armSlots[saveIndex] != null && game.SaveManager.armSlots[saveIndex].clearState == 3) {
				mainHeroSelected = true;
				break;
			}
		}
		confirmed = false;
		loadAvatars();
		CGame.setSoftKeys(false);
		TileMap.resetView();
	}

	private static final void renderShopBackground(Graphics g) {
		CGame.drawBackground(g, 0);
		switch (gemBoxState) {
			case 0:
				renderTeamRoster(g);
				break;
			default:
				// Row 2 is all 5s, so for subScreen 0 to 6 the roster is drawn behind panel 0 in
				// every state.
				switch (subScreenPanels[2][subScreen]) {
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
		for (int imageIndex = 0; imageIndex < frameImage.length; imageIndex++) {
			if (frameImage[imageIndex] != null) {
				frameImage[imageIndex] = null;
			}
		}
		confirmed = false;
		resetShopState();
		buttonImage = null;
		arrowImage2 = null;
	}

	private static final void renderMonsterTeamScreen(Graphics g) {
		Layout.drawPanel(g, (short) 5);
		Layout.drawElement(g, (short) 5, selectedTaskIndex + 12);
		Layout.drawElement(g, (short) 37, 4);
		// Up to six task titles on the current page
		for (byte menuItem = 0; menuItem < 6 && taskListPage * 6 + menuItem < taskDetailText.length; menuItem++) {
			drawTextInBox(g, taskDetailText[taskListPage * 6 + menuItem][0], 5, menuItem + 22, 20, 16777215);
		}
		switch (gemBoxState) {
			case 2:
				Layout.drawElement(g, (short) 5, selectedTaskIndex + 14);
				areaRect = Layout.elementRect(5, 31);
				// The selected row may lie past the end of a short last page; nothing is drawn
				// then.
				if (selectedTaskIndex + taskListPage * 6 < taskDetailText.length) {
					tempStr = new StringBuffer().append("[C=10]\u4efb\u52a1\u8bf4\u660e:[/C][/N]")
							.append(taskDetailText[taskListPage * 6 + selectedTaskIndex][1]).append("[/N][C=10]\u4efb\u52a1\u5956\u52b1:[/C][/N]")
							.append(taskDetailText[taskListPage * 6 + selectedTaskIndex][2]).toString();
					drawScrollingLine(g, tempStr, areaRect, 16777215);
				}
				break;
			default:
				break;
		}
	}

	public static void update3() {
		if (CGame.screenReady) {
			if (confirmed) {
				CGame.updateArchiveSelect();
				if (Input.isPressed(20480)) {
					if (game.SaveManager.armSlots[game.SaveManager.archiveFlag - 1] != null
							&& (game.SaveManager.armSlots[game.SaveManager.archiveFlag - 1] == null || game.SaveManager.armSlots[game.SaveManager.archiveFlag - 1].heroType == 0)
							&& (game.SaveManager.armSlots[game.SaveManager.archiveFlag - 1] == null || game.SaveManager.armSlots[game.SaveManager.archiveFlag - 1].heroType != 0
							|| game.SaveManager.armSlots[game.SaveManager.archiveFlag - 1].clearState == 1 || mainHeroSelected)) {
						CGame.heroType = 0;
						// Spawn is the centre of the tile at column 14, row 5. For example,
						// 16-pixel tiles give x = 14*16 + 8 = 232.
						CGame.spawnX = (short) (TileMap.tileWidth() * 14 + (TileMap.tileWidth() >> 1));
						CGame.spawnY = (short) (TileMap.tileHeight() * 5 + (TileMap.tileHeight() >> 1));
						CGame.spawnDirection = 1;
						// archiveFlag is 1-based, so its slot is armSlots[archiveFlag - 1].
						CGame.loadArchive(game.SaveManager.archiveFlag, (byte) 11);
						// The slot is marked clearState 2 and written back after loading.
						game.SaveManager.armSlots[game.SaveManager.archiveFlag - 1].clearState = 2;
						CGame.writeArchive((byte) (game.SaveManager.archiveFlag - 1));
					} else {
						CGame.showMessage("\u53ea\u80fd\u9009\u62e9\u7537\u4e3b\u89d2\u7bc7\u901a\u5173\u6863");
					}
				}
				if (Input.isPressed(8192)) {
					confirmed = false;
				}
			} else {
				boolean thirdHeroUnlocked = CGame.thirdHeroUnlocked;
				// Avatars reload only when the cursor actually moves to another hero.
				if ((cursorTab = (byte) adjustValue((short) 3, (byte) 3, (short) cursorTab, (byte) 0, (byte) 1)) != tabIndex) {
					tabIndex = cursorTab;
					loadAvatars();
				}
				if (Input.isPressed(20480)) {
					if (tabIndex == 0) {
						CGame.heroType = tabIndex;
						CGame.spawnX = (short) (TileMap.tileWidth() * 20 + (TileMap.tileWidth() >> 1));
						CGame.spawnY = (short) (TileMap.tileHeight() * 30 + (TileMap.tileHeight() >> 1));
						CGame.mapId = 0;
						CGame.spawnDirection = 1;
						// variables[86] records which starting route was taken: 0 here, 1 for the
						// second hero.
						GameData.variables[86] = 0;
						CGame.startGame(game.SaveManager.archiveFlag);
					} else if (tabIndex == 1) {
						if (CGame.secondHeroUnlocked) {
							// The first confirm on heroes 1 and 2 opens the password prompt. Once
							// mainHeroActivated is set, a later confirm skips the prompt and
							// continues.
							if (!mainHeroActivated) {
								mainHeroActivated = true;
								showPasswordInput = true;
								CGame.secondHeroPrompt = true;
							} else {
								CGame.heroType = tabIndex;
								CGame.spawnX = (short) (TileMap.tileWidth() * 16 + (TileMap.tileWidth() >> 1));
								CGame.spawnY = (short) (TileMap.tileHeight() * 25 + (TileMap.tileHeight() >> 1));
								CGame.mapId = 89;
								CGame.spawnDirection = 1;
								GameData.variables[86] = 1;
								CGame.startGame(game.SaveManager.archiveFlag);
							}
						} else {
							CGame.showMessage("\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528\u8be5\u89d2\u8272");
						}
					} else if (tabIndex == 2) {
						if (CGame.thirdHeroUnlocked) {
							if (!mainHeroActivated) {
								mainHeroActivated = true;
								showPasswordInput = true;
								CGame.thirdHeroPrompt = true;
							} else {
								// The third hero continues through archive selection in the
								// confirmed branch above.
								confirmed = true;
							}
						} else {
							CGame.showMessage("\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528\u8be5\u89d2\u8272");
						}
					}
				}
			}
		}
	}

	private static final void renderTeamRoster(Graphics g) {
		Layout.drawPanel(g, (short) 5);
		Layout.drawElement(g, (short) 5, selectedIndex + 12);
		Layout.drawElement(g, (short) 37, 4);
		// Up to six task titles on the current page
		for (byte menuItem = 0; menuItem < 6 && taskListPage * 6 + menuItem < taskDetailText.length; menuItem++) {
			drawTextInBox(g, taskDetailText[taskListPage * 6 + menuItem][0], 5, menuItem + 22, 20, 16777215);
		}
		switch (gemBoxState) {
			case 2:
				Layout.drawElement(g, (short) 5, selectedTaskIndex + 14);
				areaRect = Layout.elementRect(5, 31);
				if (selectedTaskIndex + taskListPage * 6 < taskDetailText.length) {
					tempStr = new StringBuffer().append("[C=10]\u4efb\u52a1\u8bf4\u660e:[/C][/N]")
							.append(taskDetailText[taskListPage * 6 + selectedTaskIndex][1]).append("[/N][C=10]\u4efb\u52a1\u5956\u52b1:[/C][/N]")
							.append(taskDetailText[taskListPage * 6 + selectedTaskIndex][2]).toString();
					drawScrollingLine(g, tempStr, areaRect, 16777215);
				}
				break;
			default:
				break;
		}
	}

	private static void reinitGemSlots() {
		// Clears the owned counts of both materials.
		materialOwned[0] = 0;
		materialOwned[1] = 0;
	}

	/**
	 * Draw the shop item grid, item details or the trade dialog depending on the current state
	 */
	private static final void renderItemSelectGrid(Graphics g) {
		CGame.drawBackground(g, 0);
		drawScreenFrame(g);
		Layout.drawPanel(g, (short) 6);
		Layout.drawElement(g, (short) 6, tabIndex + 11);
		drawIfActive(g, panelActive, (short) 6, 29);
		Action.drawNumber(g, String.valueOf(player.gold), Layout.elementRect(6, 9), 3, (byte) 4);
		if (shopStock[tabIndex] != null) {
			if (gemBoxState == 0) {
				// Twelve items per page; for example, page 2, slot 3 is stock index 27. tempIndex
				// is a byte, so indexes stay below 128.
				for (byte itemIdx = 0; itemIdx < 12 && (tempIndex = (byte) (taskListPage * 12 + itemIdx)) < shopStock[tabIndex].length; itemIdx++) {
					vx = Layout.elementX(6, itemIdx + 14);
					vy = Layout.elementY(6, itemIdx + 14);
					CGame.drawIcon(g, shopStock[tabIndex][tempIndex].getIcon(), vx, vy);
					// On tab 2 a count is drawn only for items whose masked field reads 1.
					if (tabIndex == 2 && shopStock[tabIndex][tempIndex].readField(-268435456) == 1) {
						Action.drawNumber(g, String.valueOf(shopStock[tabIndex][tempIndex].count), Layout.elementRect(6, itemIdx + 14), 40, (byte) 3);
					}
				}
			}
			if (gemBoxState == 1) {
				Layout.drawElement(g, (short) 6, selectedIndex + 14);
				for (byte itemIdx = 0; itemIdx < 12 && (tempIndex = (byte) (taskListPage * 12 + itemIdx)) < shopStock[tabIndex].length; itemIdx++) {
					vx = Layout.elementX(6, itemIdx + 14);
					vy = Layout.elementY(6, itemIdx + 14);
					CGame.drawIcon(g, shopStock[tabIndex][tempIndex].getIcon(), vx, vy);
					if (tabIndex == 2 && shopStock[tabIndex][tempIndex].readField(-268435456) == 1) {
						Action.drawNumber(g, String.valueOf(shopStock[tabIndex][tempIndex].count), Layout.elementRect(6, itemIdx + 14), 40, (byte) 3);
					}
				}
				drawSlideMarks(g, Layout.elementRect(6, 28));
				if (selectedIndex + taskListPage * 12 < shopStock[tabIndex].length) {
					int price = shopStock[tabIndex][selectedIndex + taskListPage * 12].getPrice();
					// Tab 2 shows the calcPrice value, other tabs the item's own price.
					Action.drawNumber(g, String.valueOf(tabIndex == 2 ? calcPrice(shopStock[tabIndex][selectedIndex + taskListPage * 12]) : price), Layout.elementRect(6, 8), 3,
							(byte) 4);
					drawTextInBox(g, shopStock[tabIndex][selectedIndex + taskListPage * 12].getDescription(), 6, 27, 17, 16777215);
					vx = Layout.elementX(6, selectedIndex + 14);
					vy = Layout.elementY(6, selectedIndex + 14);
					drawBubble(g, shopStock[tabIndex][selectedIndex + taskListPage * 12].getDisplayName(), vx, (short) (vy - 10), itemColor(shopStock[tabIndex][selectedIndex + taskListPage * 12]),
							-1728053248, 20);
				}
			}
			// Trade dialog: buy on the first two tabs, sell on the others
			if (gemBoxState == 2) {
				Layout.drawPanel(g, (short) 24);
				Action.drawString(g, tabIndex < 2 ? "\u4e70\u5165" : "\u5356\u51fa", Layout.elementRect(24, 4), 17, 16777215, false);
				drawTextInBox(g, shopStock[tabIndex][selectedIndex + taskListPage * 12].getDisplayName(), 24, 5, 17, 16777215);
				Action.drawString(g, String.valueOf(purchaseCount), Layout.elementRect(24, 6), 17, 16777215, false);
				// Total is unit price times purchaseCount; for example, 30 x 4 shows 120.
				Action.drawString(g,
						tabIndex < 2 ? String.valueOf(shopStock[tabIndex][selectedIndex + taskListPage * 12].getPrice() * purchaseCount)
						: String.valueOf(calcPrice(shopStock[tabIndex][selectedIndex + taskListPage * 12]) * purchaseCount), Layout.elementRect(24, 7), 17, 16777215, false);
			}
		}
	}

	private static final void resetShopState() {
		tabIndex = 0;
		selectedIndex = 0;
		selectedTaskIndex = 0;
		detailCursor = 0;
		optionCursor = 0;
		detailIndex = 0;
		taskListPage = 0;
		gridPage = 0;
		scrollOffset = 0;
		// Every cursor and page goes back to 0, and needsRefresh asks for the screen to be
		// rebuilt.
		needsRefresh = true;
	}

	/**
	 * Draw the team members and the selected member's stats
	 */
	private static final void renderTeamStatus(Graphics g) {
		Layout.drawPanel(g, (short) 23);
		// Members are drawn last to first, each at element 19 + index.
		for (byte memberIndex = (byte) (player.team.size() - 1); memberIndex >= 0; memberIndex--) {
			Unit member = (Companion) player.team.elementAt(memberIndex);
			if (member != null) {
				CGame.drawIcon(g, member.attributes[15], Layout.elementX(23, memberIndex + 19), Layout.elementY(23, memberIndex + 19));
			}
		}
		Unit member = null;
		switch (gemBoxState) {
			case 1:
				if (selectedIndex < player.team.size()) {
					member = (Companion) player.team.elementAt(selectedIndex);
				}
				break;
			default:
				break;
		}
		if (member != null) {
			Action.drawNumber(g, String.valueOf(member.attributes[12]), Layout.elementRect(23, 31), 3, (byte) 2);
			Action.drawNumber(g, String.valueOf(member.attributes[19]), Layout.elementRect(23, 32), 3, (byte) 2);
			areaRect = Layout.elementRect(23, 35);
			// Bar filled in proportion to attribute 16 of attribute 11
			g.setColor(1751306);
			// Inner bar width is scaled by attributes[16] / attributes[11], multiplying first to
			// keep integer precision. For example, an inner width of 100 with 30 of 60 fills 50.
			g.fillRect(areaRect[0] + 1, areaRect[1] + 1, (areaRect[2] - 2) * member.attributes[16] / member.attributes[11], areaRect[3] - 2);
		}
	}
}
