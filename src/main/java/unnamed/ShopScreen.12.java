package unnamed;

import game.CGame;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends BaseScreen {
  private static Hero player;

  public static short layoutIndex;

  public static String[][] labels;

  private static Image frameImage;

  private static Image buttonImage;

  private static Image panelImage;

  /** 当前状态 */
  public static byte state = 2;

  public static byte tabIndex = 0;

  /** 已选项目的索引。 */
  public static byte selectedIndex = 0;

  public static byte cursor = 0;

  private static short cursorX = 0;

  public static byte tempIndex = 0;

  /** 新所选索引。 */
  private static short newSelIndex = 0;

  /**
   * These are screen ids indexed by layoutIndex. updateIconPosition switches on them.
   */
  public static final short[] areaUnlockIds = { 0, 19, 27, 6, 21, 18, 32, 20, 30, 31, 9, 36, 38 };

  public static final byte[] equipTypes = { 1, 8, 12, 9 };

  public static byte itemCount = 0;

  public static byte defaultTab = 4;

  /** 当前装备列表。 */
  private static Equipment[] equipList;

  private static boolean forgeActive;

  private static FrameData animator;

  private static boolean confirmed2;

  public static byte curPage;

  public static byte levelIndex2;

  public static byte catalogTab;

  private static byte bonusLevel;

  private static int bonusValue;

  private static byte lastChoice;

  /** 基准位置信息。 */
  private static short[] basePos;

  public static boolean redrawNeeded;

  private static boolean isEnabled;

  /** 是否已添加物品？ */
  private static boolean crystalAdded;

  private static int elapsedTicks;

  private static byte focusIndex;

  private static Equipment hoverItem;

  private static Equipment plainItem;

  private static Equipment equippedItem;

  private static Image[] iconImages;

  private static Equipment[] otherEquipList;

  /** 镶嵌菜单的按键处理。 */
  private static void updateForgeMenu() {
    switch (state) {
      case 0:
        if (KeyInput.isNewlyPressed(8192)) {
          curPage = 0;
          // The list is cleared before returning to the previous state, so the next entry rebuilds
          // it.
          resetState();
          equipList = null;
          CGame.setState(CGame.prevState);
        }
        else if (KeyInput.isNewlyPressed(20480)) {
          redrawNeeded = false;
          bonusLevel = 1;
          bonusValue = ItemManager.getEntryValue(GameData.questTargets[catalogTab][tabIndex]);
          state = 1;
        }
        else {
          tabIndex = (byte) adjustValue((byte) GameData.questTargets[catalogTab].length, (byte) 6, (short) tabIndex, (byte) 2, (byte) 16);
        }
        break;
      case 1:
        if (KeyInput.isNewlyPressed(8192)) {
          bonusLevel = 1;
          state = 0;
          redrawNeeded = true;
        }
        else if (KeyInput.isNewlyPressed(20480)) {
          equipList = ItemManager.listItemsOfKind(equipTypes[0], player);
          if (equipList.length == 0) CGame.showMessage("当前没有装备可镶嵌");
          else if (CGame.player.level < bonusValue) {
            CGame.showMessage("金钱不足");
            state = 0;
            redrawNeeded = true;
          }
          else state = 2;
        }
        else if (KeyInput.isNewlyPressed(4)) bonusLevel = (byte) (bonusLevel - 1 > 0 ? bonusLevel - 1 : 1);
        else if (KeyInput.isNewlyPressed(8)) bonusLevel = (byte) (bonusLevel + 1 > 5 ? 5 : bonusLevel + 1);
        // This runs every frame in state 1 after the key handling, so the cost always equals the
        // base entry value times bonusLevel (1..5). For example, 300 at level 3 costs 900.
        bonusValue = ItemManager.getEntryValue(GameData.questTargets[catalogTab][tabIndex]) * bonusLevel;
        break;
      case 2:
        if (KeyInput.isNewlyPressed(8192)) {
          cursor = 0;
          state = 1;
        }
        else if (KeyInput.isNewlyPressed(20480)) {
          // The cursor is checked against the list length before equipList[cursor] is read below.
          if (cursor >= equipList.length) break;
          tempIndex = (byte) adjustValue((byte) equipList.length, (byte) 5, (short) cursor, (byte) 2, (byte) 16);
          if (tempIndex != cursor) {
            cursor = tempIndex;
            setupPaging((byte) equipList.length, (byte) 10, true);
          }
          if (lastChoice != -1 && KeyInput.isNewlyPressed(8192)) {
            state = lastChoice == 0 ? (byte) 2 : (byte) 0;
            lastChoice = -1;
          }

          final byte outcome = equipList[cursor].addGem(bonusLevel, GameData.questTargets[catalogTab][tabIndex]);
          // Gold is deducted only when the outcome is 2. The outcome also indexes Equipment.tips,
          // so it must stay within that array.
          if (outcome == 2) {
            CGame.player.addLevel(-bonusValue);
            CGame.refreshStatus();
          }
          lastChoice = outcome;
          CGame.showMessage(Equipment.tips[outcome]);
          state = 3;
        }
        tempIndex = (byte) adjustValue((byte) equipList.length, (byte) 5, (short) cursor, (byte) 2, (byte) 16);
        if (tempIndex != cursor) {
          cursor = tempIndex;
          setupPaging((byte) equipList.length, (byte) 10, true);
        }
        break;
      case 3:
        // lastChoice of -1 means no result is pending. Otherwise key 8192 returns to state 2 after
        // outcome 0, and to state 0 after any other outcome.
        if (lastChoice != -1) {
          if (KeyInput.isNewlyPressed(8192)) {
            state = lastChoice != 0 ? (byte) 0 : (byte) 2;
            lastChoice = -1;
          }
        }
        else {
          if (KeyInput.isNewlyPressed(8192)) {
            state = 2;
            break;
          }
          if (KeyInput.isNewlyPressed(20480)) {
            final byte outcome = equipList[cursor].addGem(bonusLevel, GameData.questTargets[catalogTab][tabIndex]);
            if (outcome == 2) {
              CGame.player.addLevel(-bonusValue);
              CGame.refreshStatus();
            }
            lastChoice = outcome;
            CGame.showMessage(Equipment.tips[outcome]);
          }
        }
        break;
    }
  }

  /** 按当前界面计算光标图标的坐标。 */
  private static void updateIconPosition() {
    switch (areaUnlockIds[layoutIndex]) {
      case 0: basePos[0] = UiLayout.getX(0, tabIndex + 2);
        basePos[1] = UiLayout.getY(0, tabIndex + 2);
        break;
      case 6: basePos[0] = UiLayout.getX(6, tabIndex + 11);
        basePos[1] = UiLayout.getY(6, tabIndex + 11);
        break;
      // Subtracting curPage*12 maps the entry to its slot on the current page. For example,
      // tabIndex 13 on page 1 uses item 13.
      case 18: basePos[0] = UiLayout.getX(18, tabIndex + 12 - curPage * 12);
        basePos[1] = UiLayout.getY(18, tabIndex + 12 - curPage * 12);
        break;
      // This layout pages by 10 from item 9. For example, tabIndex 12 on page 1 uses item 11.
      case 19: basePos[0] = UiLayout.getX(19, tabIndex + 9 - curPage * 10);
        basePos[1] = UiLayout.getY(19, tabIndex + 9 - curPage * 10);
        break;
      case 20: basePos[0] = UiLayout.getX(29, cursorX + 3 - curPage * 10);
        basePos[1] = UiLayout.getY(29, cursorX + 3 - curPage * 10);
        break;
      case 23: basePos[0] = UiLayout.getX(23, tabIndex + 15);
        basePos[1] = UiLayout.getY(23, tabIndex + 15);
        break;
      // The icon sits 25 pixels left of the row's right edge.
      case 27: basePos[0] = (short) (UiLayout.getRightX(15, levelIndex2 + 5) - 25);
        basePos[1] = UiLayout.getY(15, levelIndex2 + 5);
        break;
      case 32: basePos[0] = UiLayout.getX(32, tabIndex + 11);
        basePos[1] = UiLayout.getY(32, tabIndex + 11);
        break;
      case 38: basePos[0] = UiLayout.getX(38, tabIndex + 3);
        basePos[1] = UiLayout.getY(38, tabIndex + 3);
        break;
    }
  }

  /** 强化菜单的按键处理。 */
  private static void updateReinforceMenu() {
    switch (state) {
      case 0:
        if (KeyInput.isNewlyPressed(20480)) {
          selectedIndex = 0;
          state = 1;
          confirmed2 = false;
          redrawNeeded = false;
        }
        if (KeyInput.isNewlyPressed(8192)) {
          redrawNeeded = true;
          resetState();
          equipList = null;
          crystalAdded = false;
          CGame.setState(CGame.prevState);
          break;
        }
        newSelIndex = adjustValue((short) equipList.length, (byte) 5, cursorX, (byte) 2, (byte) 16);
        // A new cursor is accepted only inside 0..length-1.
        if (newSelIndex != cursorX && newSelIndex >= 0 && newSelIndex < equipList.length) {
          cursorX = newSelIndex;
          setupPaging((byte) equipList.length, (byte) 10, true);
        }
        break;
      case 1:
        // There are two options. Option 0 selects the mode stored in isEnabled.
        selectedIndex = (byte) adjustValue((short) 2, (byte) 2, (short) selectedIndex, (byte) 1, (byte) 1);
        if (KeyInput.isNewlyPressed(20480)) {
          isEnabled = selectedIndex == 0;
          final short baseValue = equipList[cursorX].getLevelRequirement();
          if (isEnabled) {
            // Gold cost for mode 0 is baseValue*20*(slotCount+1) plus readField(1044480)*500. For
            // example, base 10, 2 slots and field 1 give 10*20*3+500 = 1100.
            elapsedTicks = baseValue * 20 * (equipList[cursorX].slotCount + 1) + equipList[cursorX].readField(1044480) * 500;
            // Success rate drops 20 per slot and 5 per field point, with a floor of 20. For
            // example, 2 slots and field 1 give 100-40-5 = 55.
            focusIndex = (byte) (100 - equipList[cursorX].slotCount * 20 - equipList[cursorX].readField(1044480) * 5);
            if (focusIndex < 20) focusIndex = 20;
          }
          else {
            // Mode 1 uses half the per-slot multiplier and 200 per field point. For example, base
            // 10, 2 slots and field 1 give 10*10*3+200 = 500.
            elapsedTicks = baseValue * 10 * (equipList[cursorX].slotCount + 1) + equipList[cursorX].readField(1044480) * 200;
            // Mode 1 rate drops 10 per slot and 5 per field point, with the same floor of 20.
            focusIndex = (byte) (100 - equipList[cursorX].slotCount * 10 - equipList[cursorX].readField(1044480) * 5);
            if (focusIndex < 20) focusIndex = 20;
          }
          // Crystals are looked up once on confirm. State 3 then needs type 20 in mode 0 and type
          // 18 in mode 1.
          hoverItem = CGame.player.findItemByType(19, (byte) 1);
          plainItem = CGame.player.findItemByType(18, (byte) 1);
          equippedItem = CGame.player.findItemByType(20, (byte) 1);
          crystalAdded = false;
          state = 3;
        }
        if (KeyInput.isNewlyPressed(8192)) {
          redrawNeeded = true;
          state = 0;
        }
        break;
      case 2:
        if (hoverItem == null) {
          if (KeyInput.isNewlyPressed(20480)) {
            hoverItem = null;
            state = 3;
          }
          if (KeyInput.isNewlyPressed(8192)) {
            hoverItem = null;
            state = 3;
          }
        }
        else {
          if (KeyInput.isNewlyPressed(20480)) {
            // An added crystal raises the rate by 50, capped at 100.
            if (focusIndex + 50 > 100) focusIndex = 100;
            else focusIndex = (byte) (focusIndex + 50);
            crystalAdded = true;
            state = 3;
          }
          if (KeyInput.isNewlyPressed(8192)) {
            hoverItem = null;
            state = 3;
          }
        }
        forgeActive = false;
        break;
      case 3:
        if (KeyInput.isNewlyPressed(20480)) {
          if (isEnabled && equippedItem == null) CGame.showMessage("坚韧结晶不足");
          else {
            if (!isEnabled && plainItem == null) CGame.showMessage("强化结晶不足");
            else if (CGame.player.level < elapsedTicks) {
              CGame.showMessage("金钱不足");
            }
            else {
              // The animator preset is fetched only once and then reused.
              if (animator == null) animator = FrameData.presets[CGame.presetIndex];
              forgeActive = true;
            }
          }
        }
        if (KeyInput.isNewlyPressed(8192)) state = 0;
        break;
    }
  }
}
