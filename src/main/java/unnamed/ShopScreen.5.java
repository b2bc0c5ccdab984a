package unnamed;

import game.CGame;
import game.GameSettingsHolder;
import game.TouchController;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends BaseScreen
{

 private static byte subMode;
 private static Hero player;
 public static short layoutIndex;
 public static boolean confirmed;
 public static String[][] labels;
 private static Image backgroundImage;
 private static Image frameImage;
 private static Image iconImage;
 private static Image itemImage;
 private static Image arrowImage;
 public static boolean showHelp;
 private static Image cursorImage;
 public static byte state = 2;
 public static byte tabIndex = 0;
 public static byte selectedIndex = 0;
 public static byte cursor = 0;
 public static byte subIndex = 0;
 public static byte offset = 0;
 public static byte detailIndex = 0;
 public static byte detailIndex2 = 0;
 public static byte equipIndex = 0;
 public static byte levelIndex = 0;
 public static byte pageIndex = 0;
 public static short[] counts = null;
 private static String descriptionText = null;
 public static byte tempIndex = 0;

 /**
  * Indexed by layoutIndex, with the same 13 rows as menuLayout. The value, not the index, selects
  * the input handler in update(). A value of 19 also makes state 5 use the paged layout 29.
  */
 public static final short[] areaUnlockIds = {0,19,27, 6,21, 18, 32,  20, 30, 31,  9, 36, 38};
 /**
  * One row per layoutIndex. The entry picked by tabIndex (selectedIndex in state 3) is a menu id
  * that chooses the UiLayout group for the highlight and the input branch. Row 0 is the top-level
  * tab strip.
  */
 public static final byte[][] menuLayout = {
	 {  1, 2,13,27,16}, {19}, {   5,  5,  5,  5,  5,  5,  5},
	 {  6, 6, 6}, {23,23,23,23}, {18,18,18,18},
	 { 32,32}, {20}, {30}, { 31}, {9},{36}, { 39,40,41,42,43,44 },
 };

 /**
  * One entry per top-level tab (5 entries, matching menuLayout[0]). A true entry makes the tab
  * strip skip that tab.
  */
 public static boolean[] flags = new boolean[menuLayout[0].length];
 private static boolean closing = false;
 private static int frameCount = 0;
 public static Equipment[] items = null;
 public static final byte[] equipTypes = {1, 8, 12, 9};
 public static boolean detailOpen = false;
 public static Equipment selectedItem = null;
 public static boolean actionPending = false;
 public static byte itemCount = 0;
 private static boolean closing2 = false;
 private static byte animFrame2 = 0;
 private static boolean hasFocus = false;
 public static boolean confirmDiscard = false;
 private static boolean isFirstOpen = false;
 private static boolean isBusy = false;
 public static byte defaultTab = 4;
 public static boolean inSubMenu = false;
 public static boolean canBuy = false;
 public static boolean hasArmor = false;
 public static boolean hasMagic = false;
 public static boolean hasShield = false;
 public static byte lastTab = 0;
 private static short[] dialogRect = null;
 public static byte curPage = 0;
 public static Equipment[][] catalog = (Equipment[][]) null;
 private static byte bonusLevel = 0;
 private static int bonusValue = 0;
 private static short[] basePos;
 public static boolean redrawNeeded;
 private static short[] cooldowns;
 private static byte clickState = 0;
 private static byte idleTimer = 0;
 public static Image panelImage;
 private static byte focusIndex = 0;
 private static Equipment hoverItem = null;
 public static byte page = 0;
 private static Equipment[] bagItems;
 private static byte fadeStep = 0;
 private static byte borderWidth;
 private static byte selectedTab = 0;
 private static boolean loaded;
 public static byte helpTopic = 0;
 private static Equipment[] shopItems;
 public static double expRatio;

 // Moves the highlight to the current entry, then handles key input for the active screen.
 public static void update()
 {
	 // Read only by the offset decrement in the menu-16 state 4 branch, where its initial 0 acts
	 // as the floor.
	 byte nextClickState = 0;

	// Positions are recomputed only when redrawNeeded is set. basePos must already be allocated.
	if (redrawNeeded)
	{
	switch (state)
	{
		case 0:
	updateIconPosition();
	break;

	case 1:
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
	// Clamps tabIndex to the current row, so a short row cannot be indexed past its end. For
	// example, tabIndex 4 on row {19} becomes 0.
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
	// The sub-panel slot is added to the position of the selected main entry, so the highlight
	// follows the panel wherever that entry sits.
	basePos[0] = (short) (UiLayout.getX(14, cursor + 2) + UiLayout.getX(13, selectedIndex + 24));
	basePos[1] = (short) (UiLayout.getY(14, cursor + 2) + UiLayout.getY(13, selectedIndex + 24));
		break;
		case 16:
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
	switch (menuLayout[layoutIndex][selectedIndex])
	{
		case 2:
	{
		if (closing2)
	{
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
	// Layout 29 is paged by ten entries. detailIndex 13 on curPage 1 uses slot 13 + 3 - 10 = 6.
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
		// Touch mode and key mode use different slot ranges of layout 31: 6 and up versus 29 and
		// up here, and 9 versus 32 one level deeper.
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
	// Any new key press resets the idle timer and clears every cooldown before the press is
	// handled.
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
	// Dispatch uses the value in areaUnlockIds, so several layout rows could share one handler.
	switch (areaUnlockIds[layoutIndex])
		{
		case 0:
		if (state == 0)
			{
		// Leaving clears state before the game state changes, and confirmed is reset afterwards.
		if (KeyInput.isNewlyPressed(8192))
				{
	resetState();
	CGame.setGameState((byte) 3);
	confirmed = false;
	return;
				}
		if (KeyInput.isNewlyPressed(20480) || KeyInput.isNewlyPressed(8))
				{
		// The tab whose menu id is 27 opens layoutIndex 2 instead of entering state 1.
		if (menuLayout[0][tabIndex] == 27)
					{
	state = 0;
	closing = true;
	layoutIndex = 2;
	return;
				}
	state = 1;
	return;
				}
	tempIndex = (byte) adjustValue((short) 5, (byte) 5, (short) tabIndex, (byte) 1, (byte) 1);
			// Cleanup is chosen by the menu id of the tab being left, which is read before
			// tabIndex is overwritten. setStage then runs for the new tab, so these two steps must
			// keep this order.
			if (tabIndex != tempIndex)
				{
			// Tabs whose flags entry is true are skipped. This loop ends only if at least one
			// entry of flags is false.
			while (flags[tempIndex])
					{
	tempIndex = (byte) adjustValue((short) 5, (byte) 5, (short) tempIndex, (byte) 1, (byte) 1);
					}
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
	resetState2();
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
	// The stat id passed to allocateStat is selectedIndex + 17. A refusal shows hint 25.
	selectedIndex = (byte) adjustValue((short) 5, (byte) 2, (short) selectedIndex, (byte) 2, (byte) 6);
			if (KeyInput.isNewlyPressed(20480) && !player.allocateStat((byte) (selectedIndex + 17)))
				{
	CGame.showHint((byte) 1, (byte) 25);
			}
				break;
			case 2:
			// While the detail view is open it takes all input. The first 8192 press only drops
			// focus, and the second closes the view. Closing sets isBusy so that the next move in
			// state 6 reloads the negative stats.
			if (detailOpen)
				{
			if (selectedItem.counts != null)
					{
			if (KeyInput.isNewlyPressed(20480))
						{
	hasFocus = true;
					}
	animFrame2 = (byte) adjustValue((byte) selectedItem.counts.length, (byte) selectedItem.counts.length, (short) animFrame2, (byte) 0, (byte) 4);
				}
			if (KeyInput.isNewlyPressed(8192))
					{
				if (hasFocus)
						{
	hasFocus = false;
			}
				else
						{
	GraphicsUtil.counter = 0;
	detailOpen = false;
	redrawNeeded = true;
	hasFocus = false;
	animFrame2 = 0;
	isBusy = true;
			}
				}
			return;
			}
			// Shortcut assignment has two steps. First itemCount picks a page: values 0 and 1 are
			// copied to player.menuPage, and 2 cancels. Then, with closing2 set, levelIndex picks
			// the slot passed to assignItemShortcut. Key 8192 at either step clears all three
			// flags.
			if (actionPending)
				{
			if (closing2)
					{
	levelIndex = (byte) adjustValue((short) 6, (byte) 6, (short) levelIndex, (byte) 0, (byte) 4);
				if (KeyInput.isNewlyPressed(20480))
						{
	CGame.hero.assignItemShortcut(itemCount, levelIndex, selectedItem.packedData);
	closing2 = false;
	loaded = false;
	actionPending = false;
			}
				else if (KeyInput.isNewlyPressed(8192))
						{
	actionPending = false;
	loaded = false;
	closing2 = false;
			}
		return;
		}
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
	closing2 = true;
		return;
					}
			if (KeyInput.isNewlyPressed(8192))
					{
	actionPending = false;
	loaded = false;
	closing2 = false;
			}
		return;
			}
	redrawNeeded = true;
			switch (state)
				{
				case 1:
	// Changing category rebuilds items and paging for the matching equipTypes entry and ends the
	// frame.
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
				int length = items.length;
				int limit = pageIndex > 0 ? items.length + 1 : length;
				// Categories 0 and 1 open the action menu (state 3). Higher categories open the
				// detail view directly further below.
				if (KeyInput.isNewlyPressed(20480) && cursor < items.length && cursor + (pageIndex * 17) < limit
						&& items[cursor + (pageIndex << 4)] != null && selectedIndex < 2)
						{
	selectedItem = items[cursor + (lastTab << 2)];
	state = 3;
	subIndex = 0;
		}
				else if (KeyInput.isNewlyPressed(1))
						{
					// Up moves one row of 4. On the top row (cursor 0 to 3) it scrolls lastTab
					// back instead.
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
				else if (KeyInput.isNewlyPressed(2) && cursor + (lastTab * 5) < items.length)
						{
					// Down scrolls instead of moving once the cursor is on row 3 or lower. For
					// example, cursor 12 gives 12 / 4 = 3, so lastTab increments.
					if (cursor / 4 > 2)
							{
	lastTab++;
					}
					else
							{
	cursor += 4;
					}
				}
			if (selectedIndex > 1 && KeyInput.isNewlyPressed(20480) && cursor + (pageIndex << 4) < items.length
						&& items[cursor + (pageIndex << 4)] != null)
						{
	selectedItem = items[cursor + (pageIndex << 4)];
	detailOpen = true;
				}
			return;
				}
				case 3:
	// The action menu has 3 entries for category 0 and 4 for the others.
	subIndex = (byte) adjustValue((selectedIndex == 0) ? (short) 3 : (short) 4, (selectedIndex == 0) ? (byte) 3 : (byte) 4, (short) subIndex, (byte) 1, (byte) 4);

			// Discarding takes two confirm presses. The first press in the discard entry sets
			// confirmDiscard. The next press sets isFirstOpen here, and the switch below then
			// removes the item. Key 8192 cancels both flags and returns to the list.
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
					if (selectedIndex == 0)
							{
						// Equipping is refused under an abnormal status. It is also refused when
						// checkEquipRequirement returns an index into equipFailMessages rather
						// than -1.
						if (CGame.hero.hasAbnormalStatus())
									{
	CGame.showMessage("异常状态不能切换装备");
							return;
				}
						byte equipFailIndex = CGame.hero.checkEquipRequirement(items[cursor + (lastTab << 2)]);
						if (equipFailIndex != -1)
									{
	CGame.showMessage(CGame.hero.equipFailMessages[equipFailIndex]);
								return;
			}
	state = 7;
	selectedItem = null;
							selectedItem = items[cursor + (lastTab << 2)];
					// The rank picks the first proposed slot: rank 0 gives slot 0 and rank 2 gives
					// slot 3. Any other rank takes the first empty slot of 2 and 4 (id -1),
					// otherwise slot 1.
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
	// counts holds the stat preview drawn for the proposed slot. Every change of slot must refresh
	// it.
	counts = CGame.hero.previewEquipStats(selectedItem, equipIndex);
						}
					else if (selectedIndex == 1)
							{
	player.useItem(items[cursor + (pageIndex << 4)]);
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
	redrawNeeded = false;
	selectedItem = items[cursor + (pageIndex << 4)];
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
	player.removeItems(items[cursor + (pageIndex << 4)], items[cursor + (pageIndex << 4)].level);
	player.addPendingItem();
	// The list is rebuilt after removal, so items never keeps the removed entry.
	setupPaging((items = ItemManager.listGoodsByType(equipTypes[selectedIndex], player)).length, (byte) 16, false);
	state = 2;
	isFirstOpen = false;
	confirmDiscard = false;
							}
		}
					else if (selectedIndex == 1)
							{
	selectedItem = items[cursor + (pageIndex << 4)];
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
	player.removeItems(items[cursor + (pageIndex << 4)], items[cursor + (pageIndex << 4)].level);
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
	// Moving to another slot refreshes the preview and ends the frame, so confirm and back are
	// ignored on that frame.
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
					// The bag is keyed by the equipped id as a string.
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
			if (tempIndex != detailIndex2)
					{
	detailIndex2 = tempIndex;
				// Right after the detail view closes, one move reloads the negative stats. Later
				// moves preview the slot with its item taken off (null item).
				if (isBusy)
						{
	counts = player.getNegativeStats(detailIndex);
	isBusy = false;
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
				// Only one item with a given readField(267386880) value may be worn. A match in
				// another slot blocks equipping, while the slot being replaced is allowed.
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
	// The slot choice is bounded by the item's rank, and the preview is recomputed every frame.
	equipIndex = nextTab(equipIndex, selectedItem.getRank(), true);

	counts = CGame.hero.previewEquipStats(selectedItem, equipIndex);
	return;
				case 8:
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
			// While inSubMenu is set, every key except 8192 is ignored.
			case 13:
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
				case 1:
	redrawNeeded = true;
				current = selectedIndex;
	byte nextIndex;
				// Each case gives the skill grid cell's neighbours to pickByKeys. Cells 18 to 20
				// are linked only when roleType is 0, so other roles route around them.
				switch (current)
					{
				default:
	nextIndex = current;
					break;
				case 0:
					if (CGame.hero.roleType == 0)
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
					if (CGame.hero.roleType == 0)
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
					if (CGame.hero.roleType == 0)
							{
	nextIndex = pickByKeys(current, (byte) 4, (byte) 3, (byte) 14, (byte) 20);
							}
						else
							{
						nextIndex = pickByKeys(current, (byte) 4, (byte) 3, (byte) 14, (byte) 9);
			}
					break;
				case 6:
					if (CGame.hero.roleType == 0)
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
					if (CGame.hero.roleType == 0)
							{
	nextIndex = pickByKeys(current, (byte) 7, (byte) 9, (byte) 19, (byte) 10);
			}
					else
							{
	nextIndex = pickByKeys(current, (byte) 7, (byte) 9, (byte) 3, (byte) 10);
			}
					break;

				case 9:
					if (CGame.hero.roleType == 0)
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
					if (CGame.hero.roleType == 0)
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
	// A neighbour index at or past skills.length leaves the selection where it was.
	selectedIndex = (nextIndex < CGame.hero.skills.length) ? nextIndex : current;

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
					byte descriptionIndex = CGame.hero.skills[selectedIndex].getDescriptionIndex(selectedIndex);
	CGame.showMessage(CGame.hero.skills[selectedIndex].descriptions[descriptionIndex]);
					break;

				case 1:
					// A skill can be placed only if stats[2] is above 0 and its config type is not
					// 2. The page choice starts from player.menuPage.
					if (CGame.hero.skills[selectedIndex].stats[2] <= 0)
							{
	CGame.showMessage("技能未开启，不能配置");
			}
					else if (CGame.hero.skills[selectedIndex].getConfigType() == 2)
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
	// Entries 0 and 1 are pages and are written straight to player.menuPage. Entry 2 means back.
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
	player.placeAction(player.menuPage, offset, (int) selectedIndex, CGame.hero.skills[selectedIndex]);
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
	// levelIndex is the slot that receives the skill on the current page.
	player.placeAction(player.menuPage, levelIndex, (int) selectedIndex, CGame.hero.skills[selectedIndex]);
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
	helpTopic = CGame.topicId;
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
						// Both branches leave cursor one lower with a floor of 0. For example,
						// cursor 4 becomes 3, and cursor 0 with lastTab 0 stays 0.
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
				// The list shows 7 rows (cursor 0 to 6). Scrolling at the last row stops at
				// optionCount - 7. For example, with 10 options lastTab reaches at most 2.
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
					switch (cursor)
							{
					case 0:
	CGame.setGameState((byte) 1);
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
				if (offset == 0 && lastTab > 0)
							{
	lastTab--;
						}
						else
							{
						// Both branches leave offset one lower with a floor of 0, because
						// nextClickState starts at 0. For example, offset 3 becomes 2, and offset
						// 0 with lastTab 0 stays 0.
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
				// The labels list shows 6 rows (offset 0 to 5). lastTab stops at labels.length -
				// 6.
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
			// In touch mode the selected entry moves from bagItems into the player's bag.
			// Otherwise it moves from the player's bag into Hero. Pages hold 12 entries, and
			// loadItems rebuilds the list after each move.
			if (TouchController.toggled)
						{
				if (KeyInput.isNewlyPressed(20480) && detailIndex2 < bagItems.length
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
				&& (detailIndex2 + (pageIndex * 17)) < items.length
				&& items[detailIndex2 + (pageIndex * 12)] != null)
					{
	Hero.addItem(items[detailIndex2 + (pageIndex * 12)], items[detailIndex2 + (pageIndex * 12)].level);
	player.bag.remove(String.valueOf(items[detailIndex2 + (pageIndex * 12)].packedData));

		// An item whose readField(-268435456) value is 0 also triggers addPendingItem when it
		// leaves the bag.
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
		updateMenu2();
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
		updateTasks();
		break;
	case 27:
		updateMenu2();
		break;
	case 30:
		update3();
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
		handleInput();
		break;
	default:
		break;
		}
 }

}
