/*
 * Turns one screen tap at (x, y) into game input. handleClick reads static state on CGame,
 * ShopScreen and SaveManager to find the active screen, tests the point against fixed rectangles
 * or ones from UiLayout.layoutRect(layout, entry), and then either sends a key code through
 * KeyInput.pressKeys or writes ShopScreen and CGame fields directly. The order of checks is: the
 * suspended flag, then an open dialog, then CGame.gameState; inside gameState 10,
 * ShopScreen.areaUnlockIds[ShopScreen.layoutIndex] picks a private per-screen handler or a
 * ShopScreen method. On many screens the first tap on a row moves the selection and a second tap
 * on the same row sends 16384. Nothing is returned, so drawing and key code must read the fields
 * written here.
 */
package game;

import lt.sms.cm.CMSMS;

import unnamed.BattleTables;
import unnamed.GameConfig;
import unnamed.GameData;
import unnamed.ItemManager;
import unnamed.KeyInput;
import unnamed.ShopScreen;
import unnamed.UiLayout;

/**
 * All members are static and the class is abstract, so it is used without instances. handleClick
 * is the entry point for a finished tap. inRect is public, so other classes can reuse the same
 * inclusive hit test. The remaining methods are private helpers reached from gameState 10.
 */
public abstract class TouchController {
   /**
    * Set by the page-16 taps in gameState 10: true when the tap hits layout 31 entries 6 to 8 or 9
    * to 20, and false when it hits entries 29 to 31 or 32 to 43. It records which of those two
    * parallel groups the last pick came from. It starts false in the static initializer.
    */
   public static boolean toggled;
   /**
    * Nine fixed rectangles in {left, top, width, height} form, filled by the static initializer.
    * Entries 0 and 1 are 30-by-18 boxes at y 222, in the bottom-left corner (x 0) and the
    * bottom-right corner (x 370). handleClick tests them in gameState 3 to keep the pad out of
    * those corners, and as buttons in gameStates 8 and 13.
    */
   private static final short[][] buttonRects;

   /**
    * Dispatches one tap given in screen coordinates. Most branches end at the first rectangle that
    * matches, through a labelled break or a return, so where two rectangles overlap the one tested
    * earlier takes the tap. Some tests only set a field and let later tests run on the same point,
    * as noted where they occur.
    */
   public static void handleClick(int x, int y) {
      // i is an int, but most loops below step it through a byte cast, so a loop bound above 127
      // would wrap. The bounds used are small constants or counts such as mallEntryCount,
      // defaultTab and optionLabels.length.
      int i = 0;
      // While suspended, any tap anywhere becomes 8192 and nothing else is checked, so dialogs and
      // screens underneath get no input.
      if(CGame.suspended) {
         KeyInput.pressKeys(8192);
      } else if(CGame.dialogType > 0 && CGame.dialogTitle != null) {
         // A dialog counts as open only when dialogType is positive and dialogTitle is set. With a
         // null title the tap skips to the screen handlers even if dialogType is set. Type 1 takes
         // any tap as 16384, type 2 reacts only in its bottom strip, and any other positive type
         // swallows the tap.
         if(CGame.dialogType == 1) {
            KeyInput.pressKeys(16384);
         } else if(CGame.dialogType == 2 && y < CGame.dialogBoxRect[1] + CGame.dialogBoxRect[3] && y > CGame.dialogBoxRect[1] + CGame.dialogBoxRect[3] - 30) {
            // The strip is open at both ends. With a dialogBoxRect top of 100 and height 60, y
            // must lie strictly between 130 and 160. Inside it, x below 40 sends 4096 and x above
            // 360 sends 8192, while the middle of the strip does nothing.
            if(x < 40) {
               KeyInput.pressKeys(4096);
            } else if(x > 360) {
               KeyInput.pressKeys(8192);
            }
         }
      } else {
         // j, rect and param are scratch locals shared by all branches of the switch below; param
         // and rect are assigned a new rectangle before each hit test that uses them.
         byte j;
         short[] rect;
         short[] param;
         // Labelled so that deeply nested branches can leave the whole dispatch at once with break
         // stateSwitch.
         stateSwitch:
         switch(CGame.gameState) {
         // gameState 1 is split again by CGame.menuState. Every branch of this inner switch ends
         // with break stateSwitch, so the outer switch is finished once the inner one has run.
         case 1:
            switch(CGame.menuState) {
            // menuState -2 turns any tap into 16384.
            case -2:
               KeyInput.pressKeys(16384);
               break stateSwitch;
            // menuState -1 uses rectangles fixed in code instead of layout entries. The tests are
            // chained with else, so their order sets priority. The more-games strip {0, 198, 51,
            // 240} reaches from y 198 down to 438 and is tested first. The 35-pixel exit box at
            // the top-left comes after the three fixed buttons, which send 16384, 2 and 1.
            case -1:
               param = new short[]{(short)155, (short)127, (short)100, (short)40};
               rect = new short[]{(short)139, (short)171, (short)120, (short)24};
               short[] backRect = new short[]{(short)156, (short)202, (short)100, (short)40};
               short[] exitRect = new short[]{(short)0, (short)0, (short)35, (short)35};
               short[] moreGamesRect = new short[]{(short)0, (short)198, (short)51, (short)240};
               if(inRect(x, y, moreGamesRect)) {
                  CMSMS.moreGame();
               } else if(inRect(x, y, rect)) {
                  KeyInput.pressKeys(16384);
               } else if(inRect(x, y, param)) {
                  KeyInput.pressKeys(2);
               } else if(inRect(x, y, backRect)) {
                  KeyInput.pressKeys(1);
               } else if(inRect(x, y, exitRect)) {
                  CMSMS.exitGame();
               } else if(inRect(x, y, UiLayout.layoutRect(51, 1))) {
                  ChargeManager.openUrl(CGame.qqUrl);
               } else if(inRect(x, y, UiLayout.layoutRect(51, 2))) {
                  ChargeManager.openUrl(CGame.weiboUrl);
               }
               break stateSwitch;
            // menuState 0 has two modes. While confirmDelete is set, only the two side boxes at y
            // 150 respond. Otherwise the save-slot list and its buttons handle the tap.
            case 0:
               if(CGame.confirmDelete) {
                  // The left box covers x 0 to 30 and sends 4096. The right box covers x 374 to
                  // 412 and sends 8192. Taps anywhere else are dropped while the prompt is up.
                  short[] leftRect = new short[]{(short)0, (short)150, (short)30, (short)30};
                  rect = new short[]{(short)374, (short)150, (short)38, (short)30};
                  if(inRect(x, y, leftRect)) {
                     KeyInput.pressKeys(4096);
                     break stateSwitch;
                  } else if(inRect(x, y, rect)) {
                     KeyInput.pressKeys(8192);
                  }
                  break stateSwitch;
               } else {
                  // Three save slots come from layout 26 entries 2..4, and the slot number is
                  // stored 1-based. A tap on slot index 1 sets currentSlot to 2, and a second tap
                  // on it sends 16384.
                  for(i = 0; i < 3; i = (byte)(i + 1)) {
                     param = UiLayout.layoutRect(26, i + 2);
                     if(inRect(x, y, param)) {
                        if(SaveManager.currentSlot == i + 1) {
                           KeyInput.pressKeys(16384);
                        } else {
                           SaveManager.currentSlot = (byte)(i + 1);
                        }
                        break stateSwitch;
                     }
                  }

                  // These four layout-26 checks are not chained. Entries 8 and 7 send their keys
                  // and then fall on to the next tests, while entries 5 and 6 end handling once
                  // hit.
                  param = UiLayout.layoutRect(26, 8);
                  if(inRect(x, y, param)) {
                     KeyInput.pressKeys(16);
                  }

                  param = UiLayout.layoutRect(26, 7);
                  if(inRect(x, y, param)) {
                     KeyInput.pressKeys(8192);
                  }

                  param = UiLayout.layoutRect(26, 5);
                  if(inRect(x, y, param)) {
                     KeyInput.pressKeys(16384);
                     break stateSwitch;
                  }

                  param = UiLayout.layoutRect(26, 6);
                  if(inRect(x, y, param)) {
                     KeyInput.pressKeys(8192);
                     break stateSwitch;
                  }

                  // The final corner test, y below 14 and x below 72, sends 16, the same code as
                  // entry 8. Because it is inclusive-free and uses strict bounds, a tap at exactly
                  // y 14 or x 72 misses it.
                  if(y < 14 && x < 72) {
                     KeyInput.pressKeys(16);
                  }
                  break stateSwitch;
               }
            // menuState 1 and any value not listed ignore the tap.
            case 1:
            default:
               break stateSwitch;
            // In menuState 2, while the help overlay is up, a tap only closes it and resets
            // levelIndex to 0, so that first tap cannot also pick a row. Otherwise the six rows
            // come from layout 50 entries 2 to 7: a tap selects a row, and a tap on the row
            // already selected sends 16384.
            case 2:
               if(ShopScreen.showHelp) {
                  ShopScreen.showHelp = false;
                  ShopScreen.levelIndex = 0;
               } else {
                  for(i = 0; i < 6; i = (byte)(i + 1)) {
                     param = UiLayout.layoutRect(50, i + 2);
                     if(inRect(x, y, param)) {
                        if(ShopScreen.levelIndex != i) {
                           ShopScreen.levelIndex = (byte)i;
                        } else {
                           KeyInput.pressKeys(16384);
                        }
                        break;
                     }
                  }
               }
               break stateSwitch;
            // menuState 3 answers any tap with 8192.
            case 3:
               KeyInput.pressKeys(8192);
               break stateSwitch;
            }
         default:
            break;
         // gameState 3 is the in-play screen. Three small boxes near the top right open other
         // screens through ShopScreen.enterScene. Each one is refused with a fixed toast while
         // menuEnabled is false or currentScene is 71 or 89, and the refusal ends handling. After
         // these come six action buttons, a small box at y 302, and last the on-screen pad.
         case 3:
            param = new short[]{(short)361, (short)2, (short)30, (short)30};
            if(inRect(x, y, param)) {
               if(!CGame.menuEnabled || CGame.currentScene == 71 || CGame.currentScene == 89) {
                  CGame.showToast("\u6682\u65f6\u4e0d\u53ef\u4f7f\u7528");
                  break stateSwitch;
               }

               // A successful enterScene does not break, so the later tests still run against the
               // same point. They only act if their rectangles overlap this box.
               ShopScreen.enterScene((byte)12, (byte)0);
            }

            param = new short[]{(short)322, (short)2, (short)20, (short)20};
            if(inRect(x, y, param)) {
               if(!CGame.menuEnabled || CGame.currentScene == 71 || CGame.currentScene == 89) {
                  CGame.showToast("\u6682\u65f6\u4e0d\u53ef\u4f7f\u7528");
                  break stateSwitch;
               }

               ShopScreen.enterScene((byte)0, (byte)0);
            }

            param = new short[]{(short)288, (short)2, (short)20, (short)20};
            if(inRect(x, y, param)) {
               if(!CGame.menuEnabled || CGame.currentScene == 71 || CGame.currentScene == 89) {
                  CGame.showToast("\u6682\u65f6\u4e0d\u53ef\u4f7f\u7528");
                  break stateSwitch;
               }

               // This box enters scene 0 with argument 4 and then sets state 1 and selectedIndex 3
               // by hand, so the screen opens with selectedIndex already at 3 and not at the
               // scene's own starting value.
               ShopScreen.enterScene((byte)0, (byte)4);
               ShopScreen.state = (byte)1;
               ShopScreen.selectedIndex = (byte)3;
            }

            // Layout 17 entries 24 to 29 are six buttons whose key codes come from
            // BattleTables.flagValues, so button i sends flagValues[i]. That table needs at least
            // six entries.
            for(i = 0; i < 6; i = (byte)(i + 1)) {
               param = UiLayout.layoutRect(17, i + 24);
               if(inRect(x, y, param)) {
                  KeyInput.pressKeys(BattleTables.flagValues[i]);
                  break stateSwitch;
               }
            }

            // The fixed box {110, 302, 26, 16} sends 16 and ends handling, ahead of the pad
            // checks.
            param = new short[]{(short)110, (short)302, (short)26, (short)16};
            if(inRect(x, y, param)) {
               KeyInput.pressKeys(16);
               break stateSwitch;
            }

            // The pad is ignored when the tap lands in either corner button from buttonRects. Each
            // direction, layout 17 entries 38 to 41, sends its code (1, 2, 4 or 8) and raises the
            // matching CGame touchLeft, touchRight, touchUp or touchDown flag. This class sets
            // those flags but does not clear them.
            if(!inRect(x, y, buttonRects[0]) && !inRect(x, y, buttonRects[1])) {
               // Entry 42 is tested before the four directions. It sends 16384 and also sets
               // CGame.showBadge.
               if(inRect(x, y, UiLayout.layoutRect(17, 42))) {
                  KeyInput.pressKeys(16384);
                  CGame.showBadge = true;
                  break stateSwitch;
               }

               if(inRect(x, y, UiLayout.layoutRect(17, 38))) {
                  KeyInput.pressKeys(1);
                  CGame.touchLeft = true;
                  break stateSwitch;
               }

               if(inRect(x, y, UiLayout.layoutRect(17, 39))) {
                  KeyInput.pressKeys(2);
                  CGame.touchRight = true;
                  break stateSwitch;
               }

               if(inRect(x, y, UiLayout.layoutRect(17, 40))) {
                  KeyInput.pressKeys(4);
                  CGame.touchUp = true;
                  break stateSwitch;
               }

               if(inRect(x, y, UiLayout.layoutRect(17, 41))) {
                  KeyInput.pressKeys(8);
                  CGame.touchDown = true;
               }
            }
            break stateSwitch;
         // In gameState 8 the bottom-right corner button sends 8192, and a tap anywhere else sends
         // 16384.
         case 8:
            if(inRect(x, y, buttonRects[1])) {
               KeyInput.pressKeys(8192);
               break stateSwitch;
            }

            KeyInput.pressKeys(16384);
            break stateSwitch;
         // gameState 10 hosts many sub-screens. ShopScreen.areaUnlockIds[ShopScreen.layoutIndex]
         // picks one, so layoutIndex must be a valid index into that array. Value 0 is the large
         // menu handled inline below and 19 is handled inline further down. The other listed
         // values pass the tap to a private handler here or to a ShopScreen method, and values not
         // listed do nothing.
         case 10:
            switch(ShopScreen.areaUnlockIds[ShopScreen.layoutIndex]) {
            // Sub-screen 0 ends with redrawNeeded = true after menuBlock, and no path inside
            // menuBlock leaves early, so any tap here requests a redraw, including taps that hit
            // nothing.
            case 0:
               menuBlock: {
                  // While help is shown, the tap only closes it.
                  if(ShopScreen.showHelp) {
                     ShopScreen.showHelp = false;
                  } else if(inRect(x, y, UiLayout.layoutRect(0, 7))) {
                     KeyInput.pressKeys(8192);
                     ShopScreen.confirmed = true;
                  } else if(inRect(x, y, UiLayout.layoutRect(1, 29))) {
                     KeyInput.pressKeys(4096);
                  } else {
                     // Tabs are layout 0 entries 2 onward, one for each entry of menuLayout[0].
                     // flags must be at least that long, and a tab whose flag is true ignores
                     // taps. Picking a tab clears lastTab, detailOpen, inSubMenu, hasArmor,
                     // hasShield and hasMagic, sets canBuy, loads the page id menuLayout[0][i]
                     // through setStage and returns to state 0.
                     for(i = 0; i < ShopScreen.menuLayout[0].length; i = (byte)(i + 1)) {
                        if(!ShopScreen.flags[i] && inRect(x, y, UiLayout.layoutRect(0, i + 2))) {
                           ShopScreen.lastTab = 0;
                           ShopScreen.detailOpen = false;
                           ShopScreen.inSubMenu = false;
                           ShopScreen.hasArmor = false;
                           ShopScreen.canBuy = true;
                           ShopScreen.hasShield = false;
                           ShopScreen.hasMagic = false;
                           // Both branches store the same tab and reload its stage, so a tap on
                           // the current tab also resets that page to state 0 and does not leave
                           // it as it was. The only difference is that a re-tap also sets
                           // redrawNeeded.
                           if(ShopScreen.tabIndex != i) {
                              ShopScreen.tabIndex = (byte)i;
                              ShopScreen.setStage((short)ShopScreen.menuLayout[0][ShopScreen.tabIndex]);
                              ShopScreen.state = 0;
                           } else {
                              ShopScreen.tabIndex = (byte)i;
                              ShopScreen.setStage((short)ShopScreen.menuLayout[0][ShopScreen.tabIndex]);
                              ShopScreen.state = 0;
                              ShopScreen.redrawNeeded = true;
                           }
                           break menuBlock;
                        }
                     }

                     // A tap that hits no tab goes to the page chosen by the current tab's id,
                     // menuLayout[0][tabIndex]. Ids 1, 2, 13, 16 and 27 have handlers; any other
                     // id ignores the tap.
                     pageSwitch:
                     switch(ShopScreen.menuLayout[0][ShopScreen.tabIndex]) {
                     // Page 1 has five rows at layout 1 entries 24 to 28. A hit moves the page
                     // into state 1 if needed and selects the row, and a tap on the row already
                     // selected sends 16384. The loop has no break, so overlapping rows would each
                     // be handled.
                     case 1:
                        for(j = 0; j < 5; j = (byte)(j + 1)) {
                           param = UiLayout.layoutRect(1, j + 24);
                           if(inRect(x, y, param)) {
                              if(ShopScreen.state != 1) {
                                 ShopScreen.state = (byte)1;
                              }

                              if(ShopScreen.selectedIndex != j) {
                                 ShopScreen.selectedIndex = (byte)j;
                              } else {
                                 KeyInput.pressKeys(16384);
                              }
                           }
                        }
                        break;
                     // Page 2 checks the two discard-prompt buttons (layout 27 entries 9 and 8)
                     // first, without ending handling. After the state switch, states 0 and 1, and
                     // states 2 and 5 when the scroll strip is missed, continue to the shared
                     // slot, category and grid checks further down. All other states end the page
                     // inside the switch.
                     case 2:
                        if(ShopScreen.confirmDiscard) {
                           if(inRect(x, y, UiLayout.layoutRect(27, 9))) {
                              // 20480 is the sum of 16384 and 4096, the two codes that are sent
                              // separately elsewhere in this handler.
                              KeyInput.pressKeys(20480);
                           } else if(inRect(x, y, UiLayout.layoutRect(27, 8))) {
                              KeyInput.pressKeys(8192);
                           }
                        }

                        if(ShopScreen.pageIndex == 0) {
                           // Paging for the 16-per-page item grid is rebuilt here whenever
                           // pageIndex is 0, before the state switch reads it.
                           ShopScreen.setupPaging(ShopScreen.items.length, (byte)16, true);
                        }

                        switch(ShopScreen.state) {
                        case 0:
                        case 1:
                           break;
                        case 2:
                        case 5:
                           // In states 2 and 5 the strip {360, 60, 20, 160} at the right edge only
                           // sets dirty and ends the page. A miss breaks just the state switch and
                           // drops to the shared checks.
                           param = new short[]{(short)360, (short)60, (short)20, (short)160};
                           if(inRect(x, y, param)) {
                              ShopScreen.dirty = true;
                              break pageSwitch;
                           }
                           break;
                        // State 3 first serves the discard prompt if it is up (layout 27 entries 3
                        // and 4), then the popup attached to the selected grid cell, then the grid
                        // and the category strip. A popup hit ends the page, so a tap that lands
                        // in a popup never re-selects the grid cell beneath it.
                        case 3:
                           if(ShopScreen.confirmDiscard) {
                              if(inRect(x, y, UiLayout.layoutRect(27, 3))) {
                                 KeyInput.pressKeys(4096);
                              }

                              if(inRect(x, y, UiLayout.layoutRect(27, 4))) {
                                 KeyInput.pressKeys(8192);
                              }
                              break pageSwitch;
                           }

                           // x1 and y1 are the corner of grid cell cursor, at layout 2 entry
                           // cursor + 23. Popup layouts 25, 12 and 10 hold rectangles relative to
                           // that corner, so the tap is shifted into the popup's coordinates by
                           // subtraction before inRect.
                           short x1 = UiLayout.layoutX(2, ShopScreen.cursor + 23);
                           short y1 = UiLayout.layoutY(2, ShopScreen.cursor + 23);
                           if(ShopScreen.actionPending) {
                              for(i = 0; i < 3; i = (byte)(i + 1)) {
                                 rect = UiLayout.layoutRect(25, i + 2);
                                 // Each group of six cells lifts the row by 16 pixels. With cursor
                                 // 8, cursor / 6 is 1 and << 4 gives 16, so the tested y is y - y1
                                 // + 16 - 25, that is y - y1 - 9. With cursor 3 the row term is 0
                                 // and the tested y is y - y1 - 25. The tested x is simply x - x1.
                                 if(inRect(x - x1, y - y1 + (ShopScreen.cursor / 6 << 4) - 25, rect)) {
                                    if(ShopScreen.itemCount != i) {
                                       ShopScreen.subIndex = (byte)i;
                                       ShopScreen.itemCount = (byte)i;
                                       // Only choices 0 and 1 are copied into hero.menuPage;
                                       // choice 2 leaves it unchanged. Tapping the current choice
                                       // again moves to state 8 with levelIndex 0 and sends 16384.
                                       if(i < 2) {
                                          CGame.hero.menuPage = (byte)i;
                                       }
                                    } else {
                                       ShopScreen.state = (byte)8;
                                       ShopScreen.levelIndex = 0;
                                       KeyInput.pressKeys(16384);
                                    }
                                    break pageSwitch;
                                 }
                              }
                           } else {
                              // selectedIndex 0 uses the three-entry popup from layout 10, and any
                              // other category uses the four-entry popup from layout 12. Neither
                              // one responds while detailOpen is set. These popups use the same
                              // row shift as the one above but without the 25-pixel lift.
                              byte menuSize = ShopScreen.selectedIndex == 0?(byte)10:(byte)12;
                              if(menuSize == 12) {
                                 for(i = 0; i < 4; i = (byte)(i + 1)) {
                                    if(!ShopScreen.detailOpen && inRect(x - x1, y - y1 + (ShopScreen.cursor / 6 << 4), UiLayout.layoutRect(12, i + 2))) {
                                       if(ShopScreen.subIndex != i) {
                                          ShopScreen.subIndex = (byte)i;
                                       } else {
                                          KeyInput.pressKeys(16384);
                                       }
                                       break pageSwitch;
                                    }
                                 }
                              } else if(!ShopScreen.detailOpen) {
                                 for(i = 0; i < 3; i = (byte)(i + 1)) {
                                    rect = UiLayout.layoutRect(10, i + 2);
                                    if(inRect(x - x1, y - y1 + (ShopScreen.cursor / 6 << 4), rect)) {
                                       if(ShopScreen.subIndex != i) {
                                          ShopScreen.subIndex = (byte)i;
                                       } else {
                                          KeyInput.pressKeys(16384);
                                       }
                                       break pageSwitch;
                                    }
                                 }
                              }
                           }

                           // Grid cells are layout 2 entries 23 to 38. When detail view is closed,
                           // a hit moves to state 2, and on a different cell it also clears
                           // actionPending, which decides which popup the next state-3 tap tests.
                           // With detailOpen set, the hit is used up and nothing changes.
                           for(i = 0; i < 16; i = (byte)(i + 1)) {
                              rect = UiLayout.layoutRect(2, i + 23);
                              if(inRect(x, y, rect)) {
                                 if(!ShopScreen.detailOpen) {
                                    ShopScreen.state = (byte)2;
                                    if(ShopScreen.cursor != i) {
                                       ShopScreen.cursor = (byte)i;
                                       ShopScreen.actionPending = false;
                                    }
                                 }
                                 break pageSwitch;
                              }
                           }

                           // Category tabs are layout 2 entries 19 to 22.
                           // setupPaging(items.length, 16, true) runs on each pass before the hit
                           // test, so it works from the items list held before the tap. A new tab
                           // reloads items from ItemManager.listGoodsByType with
                           // equipTypes[selectedIndex] and the hero, so equipTypes needs at least
                           // four entries.
                           for(i = 0; i < 4; i = (byte)(i + 1)) {
                              ShopScreen.setupPaging(ShopScreen.items.length, (byte)16, true);
                              rect = UiLayout.layoutRect(2, i + 19);
                              if(inRect(x, y, rect)) {
                                 ShopScreen.detailOpen = false;
                                 ShopScreen.state = (byte)1;
                                 if(ShopScreen.selectedIndex != i) {
                                    ShopScreen.selectedIndex = (byte)i;
                                    ShopScreen.items = ItemManager.listGoodsByType(ShopScreen.equipTypes[ShopScreen.selectedIndex], CGame.hero);
                                    ShopScreen.actionPending = false;
                                 }
                                 break;
                              }
                           }
                           break pageSwitch;
                        // State 4 offers seven entries, layout 2 entries 15 to 21, stored in
                        // offset. A second tap on the current entry sends 16384. Every state-4 tap
                        // then ends the page, so the shared checks are not reached.
                        case 4:
                           for(i = 0; i < 7; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(2, i + 15);
                              if(inRect(x, y, param)) {
                                 if(ShopScreen.offset != i) {
                                    ShopScreen.offset = (byte)i;
                                 } else {
                                    KeyInput.pressKeys(16384);
                                 }
                                 break;
                              }
                           }
                           break pageSwitch;
                        // State 6 anchors its popup at the slot for detailIndex, layout 2 entry
                        // detailIndex + 14; with detailIndex 2 that is entry 16. The category
                        // strip is tested before the popup, and a hit on it closes detail view.
                        case 6:
                           short x2 = UiLayout.layoutX(2, ShopScreen.detailIndex + 15 - 1);
                           short y2 = UiLayout.layoutY(2, ShopScreen.detailIndex + 15 - 1);
                           for(i = 0; i < 4; i = (byte)(i + 1)) {
                              ShopScreen.setupPaging(ShopScreen.items.length, (byte)16, true);
                              rect = UiLayout.layoutRect(2, i + 19);
                              if(inRect(x, y, rect)) {
                                 ShopScreen.detailOpen = false;
                                 ShopScreen.state = (byte)1;
                                 if(ShopScreen.selectedIndex != i) {
                                    ShopScreen.selectedIndex = (byte)i;
                                    ShopScreen.items = ItemManager.listGoodsByType(ShopScreen.equipTypes[ShopScreen.selectedIndex], CGame.hero);
                                    ShopScreen.actionPending = false;
                                 }
                                 break pageSwitch;
                              }
                           }

                           // The three popup rows, layout 11 entries 2 to 4, are relative to that
                           // slot. Hitting one sets detailIndex, which also moves the anchor used
                           // for the next tap.
                           for(i = 0; i < 3; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(11, i + 2);
                              if(inRect(x - x2, y - y2, param)) {
                                 if(ShopScreen.detailIndex != i) {
                                    ShopScreen.detailIndex = (byte)i;
                                 } else {
                                    KeyInput.pressKeys(16384);
                                 }
                                 break;
                              }
                           }
                           break pageSwitch;
                        // In state 7 with equipIndex 0, only layout 2 entry 14 responds, and it
                        // sends 16384. Otherwise slots 1 to 4 are layout 2 entries 15 to 18.
                        // Picking a new slot recomputes ShopScreen.counts through
                        // hero.previewEquipStats(selectedItem, equipIndex).
                        case 7:
                           if(ShopScreen.equipIndex == 0) {
                              param = UiLayout.layoutRect(2, 14);
                              if(inRect(x, y, param)) {
                                 KeyInput.pressKeys(16384);
                              }
                           } else {
                              for(i = 1; i < 5; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(2, i + 14);
                                 if(inRect(x, y, param)) {
                                    if(ShopScreen.equipIndex != i) {
                                       ShopScreen.equipIndex = (byte)i;
                                       ShopScreen.counts = CGame.hero.previewEquipStats(ShopScreen.selectedItem, ShopScreen.equipIndex);
                                       if(ShopScreen.state != 7) {
                                          ShopScreen.state = (byte)7;
                                          ShopScreen.selectedIndex = 0;
                                          ShopScreen.items = ItemManager.listGoodsByType(ShopScreen.equipTypes[ShopScreen.selectedIndex], CGame.hero);
                                          ShopScreen.setupPaging(ShopScreen.items.length, (byte)16, true);
                                       }
                                    } else if(ShopScreen.state != 7) {
                                       ShopScreen.state = (byte)7;
                                    } else {
                                       KeyInput.pressKeys(16384);
                                    }
                                    break;
                                 }
                              }
                           }
                           break pageSwitch;
                        // State 8 lists six levels at layout 17 entries 24 to 29. Confirming the
                        // current level sends 16384 and puts the page back in state 3.
                        case 8:
                           for(i = 0; i < 6; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(17, i + 24);
                              if(inRect(x, y, param)) {
                                 if(ShopScreen.levelIndex != i) {
                                    ShopScreen.levelIndex = (byte)i;
                                 } else {
                                    KeyInput.pressKeys(16384);
                                    ShopScreen.state = (byte)3;
                                 }
                                 break;
                              }
                           }
                           break pageSwitch;
                        default:
                           break pageSwitch;
                        }

                        // These are the shared checks for states 0, 1, 2 and 5. The five slots at
                        // layout 2 entries 14 to 18 lead to state 5. A new slot sets detailIndex
                        // and, when it enters state 5, reloads items and paging. The current slot
                        // re-enters state 5, or sends 16384 if the page is already there.
                        for(i = 0; i < 5; i = (byte)(i + 1)) {
                           param = UiLayout.layoutRect(2, i + 14);
                           if(inRect(x, y, param)) {
                              ShopScreen.lastTab = 0;
                              if(ShopScreen.detailIndex != i) {
                                 ShopScreen.detailIndex = (byte)i;
                                 if(ShopScreen.state != 5) {
                                    ShopScreen.state = (byte)5;
                                    ShopScreen.items = ItemManager.listGoodsByType(ShopScreen.equipTypes[ShopScreen.selectedIndex], CGame.hero);
                                    ShopScreen.setupPaging(ShopScreen.items.length, (byte)16, true);
                                 }
                              } else if(ShopScreen.state != 5) {
                                 ShopScreen.state = (byte)5;
                              } else {
                                 KeyInput.pressKeys(16384);
                              }
                              break pageSwitch;
                           }
                        }

                        // Category tabs at layout 2 entries 19 to 22 close detail view and return
                        // to state 1, and a different tab reloads items for its equipType. Paging
                        // is rebuilt before that reload, so it uses the length of the earlier
                        // list.
                        for(i = 0; i < 4; i = (byte)(i + 1)) {
                           param = UiLayout.layoutRect(2, i + 19);
                           if(inRect(x, y, param)) {
                              ShopScreen.lastTab = 0;
                              ShopScreen.setupPaging(ShopScreen.items.length, (byte)16, true);
                              if(ShopScreen.detailOpen) {
                                 ShopScreen.detailOpen = false;
                              }

                              if(ShopScreen.selectedIndex != i) {
                                 ShopScreen.selectedIndex = (byte)i;
                                 ShopScreen.items = ItemManager.listGoodsByType(ShopScreen.equipTypes[ShopScreen.selectedIndex], CGame.hero);
                                 if(ShopScreen.state != 1) {
                                    ShopScreen.state = (byte)1;
                                 }
                              } else if(ShopScreen.state != 1) {
                                 ShopScreen.state = (byte)1;
                              }
                              break pageSwitch;
                           }
                        }

                        // When detail view is closed, grid cells at layout 2 entries 23 to 38 move
                        // to state 2. The target is compared with (lastTab << 2) + i, which adds
                        // four for each lastTab step, so lastTab 1 with i 2 gives 6. With lastTab
                        // 0 the comparison is just with i.
                        if(!ShopScreen.detailOpen) {
                           for(i = 0; i < 16; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(2, i + 23);
                              if(inRect(x, y, param)) {
                                 if(ShopScreen.cursor != (ShopScreen.lastTab << 2) + i) {
                                    if(ShopScreen.cursor == i) {
                                       KeyInput.pressKeys(16384);
                                    }

                                    ShopScreen.cursor = (byte)i;
                                    if(ShopScreen.state != 2) {
                                       ShopScreen.state = (byte)2;
                                    }
                                 } else if(ShopScreen.state != 2) {
                                    ShopScreen.state = (byte)2;
                                 } else {
                                    KeyInput.pressKeys(16384);
                                 }
                                 break;
                              }
                           }
                        }
                        break;
                     // Page 13 has defaultTab rows at layout 13 entries 24 onward. State 1 selects
                     // or confirms a row. State 2 shows a layout-14 popup anchored at the selected
                     // row, and state 3 a layout-25 popup with the same anchor. State 4 has a
                     // six-entry strip plus a two-entry popup anchored at layout 13 entry cursor +
                     // 26.
                     case 13:
                        switch(ShopScreen.state) {
                        case 0:
                           break;
                        case 1:
                           // defaultTab serves as the row count here and must stay below 128
                           // because of the byte counter.
                           for(i = 0; i < ShopScreen.defaultTab; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(13, i + 24);
                              if(inRect(x, y, param)) {
                                 if(ShopScreen.selectedIndex != i) {
                                    ShopScreen.selectedIndex = (byte)i;
                                 } else {
                                    KeyInput.pressKeys(16384);
                                 }
                                 break;
                              }
                           }
                           break pageSwitch;
                        // Popup rows are tested against the tap shifted by the selected row's
                        // corner (x2, y2). With selectedIndex 1 the anchor is layout 13 entry 25.
                        case 2:
                           short x2 = UiLayout.layoutX(13, ShopScreen.selectedIndex + 24);
                           short y2 = UiLayout.layoutY(13, ShopScreen.selectedIndex + 24);
                           for(i = 0; i < 4; i = (byte)(i + 1)) {
                              short[] entryRect = UiLayout.layoutRect(14, i + 2);
                              if(inRect(x - x2, y - y2, entryRect)) {
                                 if(ShopScreen.cursor != i) {
                                    ShopScreen.cursor = (byte)i;
                                 } else {
                                    KeyInput.pressKeys(16384);
                                 }
                                 break pageSwitch;
                              }
                           }

                           // A tap that misses the popup closes it by going back to state 1. If
                           // the tap lands on a row, that row is selected without sending 16384.
                           ShopScreen.state = (byte)1;

                           for(i = 0; i < ShopScreen.defaultTab; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(13, i + 24);
                              if(inRect(x, y, param)) {
                                 if(ShopScreen.selectedIndex != i) {
                                    ShopScreen.selectedIndex = (byte)i;
                                 }
                                 break;
                              }
                           }
                           break pageSwitch;
                        case 3:
                           // x2 and y2 reuse the locals declared in the state-2 branch. In Java
                           // their scope is the whole switch block, and they are assigned again
                           // here before use.
                           x2 = UiLayout.layoutX(13, ShopScreen.selectedIndex + 24);
                           y2 = UiLayout.layoutY(13, ShopScreen.selectedIndex + 24);
                           for(i = 0; i < 3; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(25, i + 2);
                              if(inRect(x - x2, y - y2, param)) {
                                 if(ShopScreen.subIndex != i) {
                                    ShopScreen.subIndex = (byte)i;
                                    if(i < 2) {
                                       CGame.hero.menuPage = (byte)i;
                                    }
                                 } else {
                                    KeyInput.pressKeys(16384);
                                 }
                                 break;
                              }
                           }
                           break pageSwitch;
                        // Six entries at layout 17 entries 16 to 21 set offset. The popup after
                        // them is anchored at layout 13 entry cursor + 26, so with cursor 1 it
                        // sits at entry 27. Its two rows write subIndex and copy it to
                        // hero.menuPage.
                        case 4:
                           for(i = 0; i < 6; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(17, i + 16);
                              if(inRect(x, y, param)) {
                                 if(ShopScreen.offset != i) {
                                    ShopScreen.offset = (byte)i;
                                 } else {
                                    KeyInput.pressKeys(16384);
                                 }
                                 break pageSwitch;
                              }
                           }

                           x2 = UiLayout.layoutX(13, ShopScreen.cursor + 26);
                           y2 = UiLayout.layoutY(13, ShopScreen.cursor + 26);

                           for(i = 0; i < 2; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(14, i + 2);
                              if(inRect(x - x2, y - y2, param)) {
                                 if(ShopScreen.subIndex != i) {
                                    ShopScreen.subIndex = (byte)i;
                                    CGame.hero.menuPage = ShopScreen.subIndex;
                                 } else {
                                    KeyInput.pressKeys(16384);
                                 }
                                 break pageSwitch;
                              }
                           }
                           // This plain break leaves only the state switch, so a state-4 tap that
                           // hit none of the tests above still reaches the row check below.
                           break;
                        // State 8 lists six levels at layout 17 entries 24 to 29. The loop does
                        // not stop at a hit, and every state-8 tap then ends the page.
                        case 8:
                           for(i = 0; i < 6; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(17, i + 24);
                              if(inRect(x, y, param)) {
                                 if(ShopScreen.levelIndex != i) {
                                    ShopScreen.levelIndex = (byte)i;
                                 } else {
                                    KeyInput.pressKeys(16384);
                                 }
                              }
                           }
                           break pageSwitch;
                        default:
                           break pageSwitch;
                        }

                        // This is the fallback for states 0 and 4. A tap on a row selects it and
                        // sends 16384 in the same tap, so a single tap both moves and confirms.
                        for(i = 0; i < ShopScreen.defaultTab; i = (byte)(i + 1)) {
                           param = UiLayout.layoutRect(13, i + 24);
                           if(inRect(x, y, param)) {
                              if(ShopScreen.selectedIndex != i) {
                                 ShopScreen.selectedIndex = (byte)i;
                              }

                              KeyInput.pressKeys(16384);
                              break;
                           }
                        }
                        break;
                     // In page 16, the first test, layout 5 entry 32, only sets dirty and takes
                     // priority over help and over the 4096 button at layout 1 entry 29. The four
                     // category buttons, layout 37 entries 1 to 4, set canBuy, hasArmor and
                     // hasShield and select the button. Button 2 leaves those flags as they were
                     // in this first pass.
                     case 16:
                        param = UiLayout.layoutRect(5, 32);
                        if(inRect(x, y, param)) {
                           ShopScreen.dirty = true;
                        } else if(ShopScreen.showHelp) {
                           ShopScreen.showHelp = false;
                        } else if(inRect(x, y, UiLayout.layoutRect(1, 29))) {
                           KeyInput.pressKeys(4096);
                        } else {
                           for(i = 0; i < 4; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(37, i + 1);
                              if(inRect(x, y, param)) {
                                 if(i == 0) {
                                    ShopScreen.canBuy = true;
                                    ShopScreen.hasShield = false;
                                    ShopScreen.hasArmor = false;
                                 } else if(i == 1) {
                                    ShopScreen.canBuy = false;
                                    ShopScreen.hasShield = false;
                                    ShopScreen.hasArmor = true;
                                 } else if(i == 3) {
                                    ShopScreen.canBuy = false;
                                    ShopScreen.hasShield = true;
                                    ShopScreen.hasArmor = false;
                                 }

                                 if(ShopScreen.state != 1) {
                                    ShopScreen.state = (byte)1;
                                    ShopScreen.selectedIndex = (byte)i;
                                 } else if(ShopScreen.selectedIndex != i) {
                                    ShopScreen.selectedIndex = (byte)i;
                                 }
                              }
                           }

                           // The switch reads state after the loop above, which has already put a
                           // category tap into state 1, so the same tap is seen again here. In
                           // states 0 and 1 this second pass also sets hasMagic, true only for
                           // button 2, and then runs the sub-view tests for whichever flag is set.
                           switch(ShopScreen.state) {
                           case 0:
                           case 1:
                              for(i = 0; i < 4; i = (byte)(i + 1)) {
                                 ShopScreen.lastTab = 0;
                                 param = UiLayout.layoutRect(37, i + 1);
                                 if(inRect(x, y, param)) {
                                    if(i == 0) {
                                       ShopScreen.canBuy = true;
                                       ShopScreen.hasShield = false;
                                       ShopScreen.hasArmor = false;
                                       ShopScreen.hasMagic = false;
                                    } else if(i == 1) {
                                       ShopScreen.canBuy = false;
                                       ShopScreen.hasShield = false;
                                       ShopScreen.hasArmor = true;
                                       ShopScreen.hasMagic = false;
                                    } else if(i == 3) {
                                       ShopScreen.canBuy = false;
                                       ShopScreen.hasShield = true;
                                       ShopScreen.hasArmor = false;
                                       ShopScreen.hasMagic = false;
                                    } else if(i == 2) {
                                       ShopScreen.canBuy = false;
                                       ShopScreen.hasShield = false;
                                       ShopScreen.hasArmor = false;
                                       ShopScreen.hasMagic = true;
                                    }

                                    if(ShopScreen.state != 1) {
                                       ShopScreen.state = (byte)1;
                                       ShopScreen.selectedIndex = (byte)i;
                                    } else if(ShopScreen.selectedIndex != i) {
                                       ShopScreen.selectedIndex = (byte)i;
                                    }
                                 }
                              }

                              // In magic view, while isActive is false, only layout 49 entry 4
                              // acts: it enters scene 12 with argument 4 and sets tabIndex 4.
                              // Otherwise layout 31 entries 6 to 8 and 29 to 31 pick a category
                              // through selectCategory, and toggled records which of the two
                              // groups was hit.
                              if(ShopScreen.hasMagic) {
                                 if(!ShopScreen.isActive) {
                                    param = UiLayout.layoutRect(49, 4);
                                    if(inRect(x, y, param)) {
                                       ShopScreen.enterScene((byte)12, (byte)4);
                                       ShopScreen.tabIndex = 4;
                                    }
                                    break;
                                 }

                                 for(i = 0; i < 3; i = (byte)(i + 1)) {
                                    param = UiLayout.layoutRect(31, i + 6);
                                    if(inRect(x, y, param)) {
                                       toggled = true;
                                       if(ShopScreen.state != 5) {
                                          ShopScreen.state = (byte)5;
                                          ShopScreen.detailIndex = (byte)i;
                                          ShopScreen.selectCategory((byte)i);
                                       }
                                    } else if(inRect(x, y, UiLayout.layoutRect(31, i + 29))) {
                                       toggled = false;
                                       if(ShopScreen.state != 5) {
                                          ShopScreen.state = (byte)5;
                                          ShopScreen.detailIndex = (byte)i;
                                          ShopScreen.selectCategory((byte)i);
                                       }
                                    }
                                 }

                                 // Picking an item resets detailIndex to 0 and opens state 6 with
                                 // detailIndex set to the item.
                                 for(i = 0; i < 12; i = (byte)(i + 1)) {
                                    param = UiLayout.layoutRect(31, i + 9);
                                    if(inRect(x, y, param)) {
                                       toggled = true;
                                       if(ShopScreen.state != 6) {
                                          ShopScreen.state = (byte)6;
                                       }

                                       ShopScreen.detailIndex = (byte)i;
                                       ShopScreen.detailIndex = 0;
                                       break pageSwitch;
                                    }
                                 }

                                 // Unlike the loop above, this one does not stop at a hit and does
                                 // not end the page.
                                 for(i = 0; i < 12; i = (byte)(i + 1)) {
                                    param = UiLayout.layoutRect(31, i + 32);
                                    if(inRect(x, y, param)) {
                                       toggled = false;
                                       if(ShopScreen.state != 6) {
                                          ShopScreen.state = (byte)6;
                                       }

                                       ShopScreen.detailIndex = (byte)i;
                                       ShopScreen.detailIndex = 0;
                                    }
                                 }
                                 break;
                              }

                              if(ShopScreen.hasArmor) {
                                 for(i = 0; i < 7; i = (byte)(i + 1)) {
                                    // The armor list is paged at 7 per page from
                                    // Achievements.count, and the paging is redone on every loop
                                    // pass.
                                    ShopScreen.setupPaging(Achievements.count, (byte)7, false);
                                    param = UiLayout.layoutRect(3, i + 21);
                                    if(inRect(x, y, param)) {
                                       if(ShopScreen.state != 2) {
                                          ShopScreen.state = (byte)2;
                                          ShopScreen.cursor = (byte)i;
                                       }
                                       break pageSwitch;
                                    }
                                 }
                              }

                              // In shield view, the two tabs at layout 5 entries 12 and 13 enter
                              // state 3, set subIndex and rebuild rows with buildTaskRows. The six
                              // rows at layout 5 entries 22 to 27 enter state 4, and they set
                              // offset only when the state changes.
                              if(ShopScreen.hasShield) {
                                 ShopScreen.lastTab = 0;
                                 for(i = 0; i < 2; i = (byte)(i + 1)) {
                                    param = UiLayout.layoutRect(5, i + 12);
                                    if(inRect(x, y, param)) {
                                       if(ShopScreen.state != 3) {
                                          ShopScreen.state = (byte)3;
                                       }

                                       ShopScreen.subIndex = (byte)i;
                                       ShopScreen.buildTaskRows();
                                       break pageSwitch;
                                    }
                                 }

                                 for(i = 0; i < 6; i = (byte)(i + 1)) {
                                    param = UiLayout.layoutRect(5, i + 22);
                                    if(inRect(x, y, param)) {
                                       if(ShopScreen.state != 4) {
                                          ShopScreen.state = (byte)4;
                                          ShopScreen.offset = (byte)i;
                                       }
                                       break pageSwitch;
                                    }
                                 }
                              }

                              // In buy view, six rows at layout 16 entries 13 to 18 enter state 2
                              // with the tapped row as cursor. Once the page is in state 2, later
                              // rows in the same loop are not taken.
                              if(ShopScreen.canBuy) {
                                 for(i = 0; i < 6; i = (byte)(i + 1)) {
                                    param = UiLayout.layoutRect(16, i + 13);
                                    if(inRect(x, y, param) && ShopScreen.state != 2) {
                                       ShopScreen.state = (byte)2;
                                       ShopScreen.cursor = (byte)i;
                                    }
                                 }
                              }
                              break;
                           // State 2 of page 16 checks shield rows, then armor rows, then buy
                           // rows. The buy rows are tested whatever canBuy holds. A second tap on
                           // the current buy row sends 20480, not 16384.
                           case 2:
                              if(ShopScreen.hasShield) {
                                 for(i = 0; i < 6; i = (byte)(i + 1)) {
                                    param = UiLayout.layoutRect(5, i + 22);
                                    if(inRect(x, y, param)) {
                                       if(ShopScreen.cursor != i) {
                                          ShopScreen.cursor = (byte)i;
                                       } else {
                                          KeyInput.pressKeys(16384);
                                       }
                                       break pageSwitch;
                                    }
                                 }
                              }

                              if(ShopScreen.hasArmor) {
                                 for(i = 0; i < 7; i = (byte)(i + 1)) {
                                    param = UiLayout.layoutRect(3, i + 21);
                                    if(inRect(x, y, param)) {
                                       if(ShopScreen.state != 2) {
                                          ShopScreen.state = (byte)2;
                                          ShopScreen.cursor = (byte)i;
                                       } else if(ShopScreen.cursor != i) {
                                          ShopScreen.cursor = (byte)i;
                                       }
                                       break pageSwitch;
                                    }
                                 }
                              }

                              for(i = 0; i < 6; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(16, i + 13);
                                 if(inRect(x, y, param)) {
                                    if(ShopScreen.state != 2) {
                                       ShopScreen.state = (byte)2;
                                    } else if(ShopScreen.cursor != i) {
                                       ShopScreen.cursor = (byte)i;
                                    } else {
                                       KeyInput.pressKeys(20480);
                                    }
                                 }
                              }
                              break;
                           // In state 3 a tab tap reloads the list with loadTaskList and pages
                           // labels at 6 per page, and only then calls buildTaskRows. A row tap
                           // moves to state 4, and a category button returns to state 1.
                           case 3:
                              for(i = 0; i < 2; i = (byte)(i + 1)) {
                                 ShopScreen.lastTab = 0;
                                 param = UiLayout.layoutRect(5, i + 12);
                                 if(inRect(x, y, param)) {
                                    ShopScreen.loadTaskList();
                                    ShopScreen.setupPaging(ShopScreen.labels.length, (byte)6, false);
                                    if(ShopScreen.state != 3) {
                                       ShopScreen.state = (byte)3;
                                    }

                                    ShopScreen.subIndex = (byte)i;
                                    ShopScreen.buildTaskRows();
                                    break pageSwitch;
                                 }
                              }

                              for(i = 0; i < 6; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(5, i + 22);
                                 if(inRect(x, y, param)) {
                                    if(ShopScreen.state != 4) {
                                       ShopScreen.state = (byte)4;
                                       ShopScreen.offset = (byte)i;
                                    }
                                    break pageSwitch;
                                 }
                              }

                              for(i = 0; i < 4; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(37, i + 1);
                                 if(inRect(x, y, param)) {
                                    if(ShopScreen.state != 1) {
                                       ShopScreen.state = (byte)1;
                                       ShopScreen.selectedIndex = (byte)i;
                                    }
                                    break;
                                 }
                              }
                              break;
                           // State 4 mirrors state 3 in a different order: rows come first and set
                           // offset on every hit, then the two tabs, then the category buttons,
                           // which return to state 1.
                           case 4:
                              for(i = 0; i < 6; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(5, i + 22);
                                 if(inRect(x, y, param)) {
                                    if(ShopScreen.state != 4) {
                                       ShopScreen.state = (byte)4;
                                    }

                                    ShopScreen.offset = (byte)i;
                                    break pageSwitch;
                                 }
                              }

                              for(i = 0; i < 2; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(5, i + 12);
                                 if(inRect(x, y, param)) {
                                    if(ShopScreen.state != 3) {
                                       ShopScreen.state = (byte)3;
                                    }

                                    ShopScreen.subIndex = (byte)i;
                                    ShopScreen.buildTaskRows();
                                    break pageSwitch;
                                 }
                              }

                              for(i = 0; i < 4; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(37, i + 1);
                                 if(inRect(x, y, param)) {
                                    if(ShopScreen.state != 1) {
                                       ShopScreen.state = (byte)1;
                                       ShopScreen.selectedIndex = (byte)i;
                                    }
                                    break;
                                 }
                              }
                              break;
                           // State 5 takes category taps without changing state, and item taps
                           // move it into state 6. toggled again records which group was hit:
                           // entries 6 to 8 and 9 to 20, or entries 29 to 31 and 32 to 43.
                           case 5:
                              for(i = 0; i < 3; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(31, i + 6);
                                 if(inRect(x, y, param)) {
                                    toggled = true;
                                    ShopScreen.detailIndex = (byte)i;
                                    ShopScreen.selectCategory((byte)i);
                                 } else if(inRect(x, y, UiLayout.layoutRect(31, i + 29))) {
                                    toggled = false;
                                    ShopScreen.detailIndex = (byte)i;
                                    ShopScreen.selectCategory((byte)i);
                                 }
                              }

                              for(i = 0; i < 12; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(31, i + 9);
                                 if(inRect(x, y, param)) {
                                    toggled = true;
                                    if(ShopScreen.state != 6) {
                                       ShopScreen.state = (byte)6;
                                    }

                                    ShopScreen.detailIndex = (byte)i;
                                    break pageSwitch;
                                 }
                              }

                              for(i = 0; i < 12; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(31, i + 32);
                                 if(inRect(x, y, param)) {
                                    toggled = false;
                                    if(ShopScreen.state != 6) {
                                       ShopScreen.state = (byte)6;
                                    }

                                    ShopScreen.detailIndex = (byte)i;
                                 }
                              }
                              break;
                           // In state 6 a tap on a different item moves detailIndex, and a tap on
                           // the current item sends 20480. Category taps here go back to state 5.
                           case 6:
                              for(i = 0; i < 12; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(31, i + 9);
                                 if(inRect(x, y, param)) {
                                    toggled = true;
                                    if(ShopScreen.detailIndex != i) {
                                       ShopScreen.detailIndex = (byte)i;
                                    } else {
                                       KeyInput.pressKeys(20480);
                                    }
                                    break pageSwitch;
                                 }
                              }

                              for(i = 0; i < 12; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(31, i + 32);
                                 if(inRect(x, y, param)) {
                                    toggled = false;
                                    if(ShopScreen.detailIndex != i) {
                                       ShopScreen.detailIndex = (byte)i;
                                    } else {
                                       KeyInput.pressKeys(20480);
                                    }
                                 }
                              }

                              for(i = 0; i < 3; i = (byte)(i + 1)) {
                                 param = UiLayout.layoutRect(31, i + 6);
                                 if(inRect(x, y, param)) {
                                    toggled = true;
                                    if(ShopScreen.state != 5) {
                                       ShopScreen.state = (byte)5;
                                       ShopScreen.detailIndex = (byte)i;
                                       ShopScreen.selectCategory((byte)i);
                                    }
                                 } else if(inRect(x, y, UiLayout.layoutRect(31, i + 29))) {
                                    toggled = false;
                                    if(ShopScreen.state != 5) {
                                       ShopScreen.state = (byte)5;
                                       ShopScreen.detailIndex = (byte)i;
                                       ShopScreen.selectCategory((byte)i);
                                    }
                                 }
                              }
                              break;
                           default:
                              break;
                           }
                        }
                        break;
                     // Page 27 lists mallEntryCount areas at layout 15 entries 5 onward in state
                     // 0. States 1 and 2 use the arrow pair at layout 5 entries 12 and 13 and six
                     // rows at entries 22 to 27.
                     case 27:
                        switch(ShopScreen.state) {
                        case 0:
                           // Every tap on an area row sends 16384, even one that only just changed
                           // the selection. mallEntryCount must stay under 128 because of the byte
                           // counter.
                           for(i = 0; i < ShopScreen.mallEntryCount; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(15, i + 5);
                              if(inRect(x, y, param)) {
                                 if(ShopScreen.mallCursor != i) {
                                    ShopScreen.mallCursor = (byte)i;
                                 }

                                 KeyInput.pressKeys(16384);
                              }
                           }
                           break;
                        // In state 1 the arrows send 4 and 8, and a row tap moves to state 2 with
                        // that row as cursor. The loop keeps going after a hit, so the last
                        // matching row wins.
                        case 1:
                           if(inRect(x, y, UiLayout.layoutRect(5, 12))) {
                              KeyInput.pressKeys(4);
                           } else if(inRect(x, y, UiLayout.layoutRect(5, 13))) {
                              KeyInput.pressKeys(8);
                           }

                           for(i = 0; i < 6; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(5, i + 22);
                              if(inRect(x, y, param)) {
                                 ShopScreen.state = (byte)2;
                                 ShopScreen.cursor = (byte)i;
                              }
                           }
                           break;
                        // In state 2 a row is selected, or confirmed with 16384 if it is already
                        // selected. Tapping either arrow only drops back to state 1 and does not
                        // send its key.
                        case 2:
                           for(i = 0; i < 6; i = (byte)(i + 1)) {
                              param = UiLayout.layoutRect(5, i + 22);
                              if(inRect(x, y, param)) {
                                 if(ShopScreen.cursor != i) {
                                    ShopScreen.cursor = (byte)i;
                                 } else {
                                    KeyInput.pressKeys(16384);
                                 }
                                 break pageSwitch;
                              }
                           }

                           if(inRect(x, y, UiLayout.layoutRect(5, 12))) {
                              ShopScreen.state = (byte)1;
                              break;
                           }

                           if(inRect(x, y, UiLayout.layoutRect(5, 13))) {
                              ShopScreen.state = (byte)1;
                           }
                           break;
                        default:
                           break;
                        }
                        break;
                     default:
                        break;
                     }
                  }
               }

               // Sub-screen 0 reaches this line after every tap, hit or miss, so the menu is
               // marked for redraw each time.
               ShopScreen.redrawNeeded = true;
               break;
            // The remaining sub-screens delegate. Values 6, 18, 23, 27, 31, 32 and 38 go to the
            // private handlers below, and 9, 20, 21 and 36 go to ShopScreen methods; 36 gets its
            // coordinates cast to short.
            case 6:
               handleInventory(x, y);
               break;
            case 9:
               ShopScreen.handleMenuTouch(x, y);
               break;
            case 18:
               handleSkillMenu(x, y);
               break;
            // Sub-screen 19 ignores any tap inside layout 19 entry 6. Entry 33 sends 8192 and sets
            // confirmed. Otherwise handling depends on ShopScreen.state, and state 3, or state 2
            // after its own tests miss, falls through to a last check of layout 27 entries 9 and
            // 8.
            case 19:
               if(!inRect(x, y, UiLayout.layoutRect(19, 6))) {
                  if(inRect(x, y, UiLayout.layoutRect(19, 33))) {
                     KeyInput.pressKeys(8192);
                     ShopScreen.confirmed = true;
                  } else {
                     switch(ShopScreen.state) {
                     case 0:
                        if(inRect(x, y, UiLayout.layoutRect(19, 31))) {
                           ShopScreen.dirty = true;
                           break stateSwitch;
                        }

                        // There are ten rows per page at layout 19 entries 9 to 18, and tabIndex
                        // holds the absolute index curPage * 10 + row. Entry 31 is tested first
                        // and only sets dirty.
                        for(i = 0; i < 10; i = (byte)(i + 1)) {
                           param = UiLayout.layoutRect(19, i + 9);
                           if(inRect(x, y, param)) {
                              if(ShopScreen.tabIndex != i) {
                                 // With curPage 1, a tap on row 3 while tabIndex is 13 takes this
                                 // branch, because 13 is not 3. Since 13 equals 1 * 10 + 3, it
                                 // sends 16384 and tabIndex stays 13. On page 0, the same re-tap
                                 // goes to the else branch instead.
                                 if(ShopScreen.tabIndex == ShopScreen.curPage * 10 + i && ShopScreen.tabIndex < ShopScreen.counts.length) {
                                    KeyInput.pressKeys(16384);
                                 }

                                 ShopScreen.tabIndex = (byte)(i + ShopScreen.curPage * 10);
                                 // Moving to a new index other than the last one in counts stores
                                 // it in prevSelectedIndex, sets bonusPoints to the last value in
                                 // costs and reloads the item cache. With counts of length 5,
                                 // indices 0 to 3 reload and index 4 does not. curPage * 10 + i is
                                 // cast to byte, so it must stay under 128.
                                 if(ShopScreen.tabIndex < ShopScreen.counts.length - 1 && ShopScreen.prevSelectedIndex != ShopScreen.tabIndex) {
                                    ShopScreen.prevSelectedIndex = ShopScreen.tabIndex;
                                    if(ShopScreen.tabIndex < ShopScreen.counts.length) {
                                       ShopScreen.bonusPoints = ShopScreen.costs[ShopScreen.costs.length - 1];
                                    }

                                    ShopScreen.loadItemCache();
                                 }
                              } else {
                                 KeyInput.pressKeys(16384);
                              }
                              break;
                           }
                        }
                        break stateSwitch;
                     case 1:
                        // While no confirmation is open, three option cells are stacked under the
                        // selected row. A tap on an option selects it, and a tap on the option
                        // already selected sends 16384.
                        if(!ShopScreen.confirmOpen) {
                           for(i = 0; i < 3; i = (byte)(i + 1)) {
                              // Each cell is 36 by 18. With tabIndex 13 the anchor is layout 19
                              // entry 13 % 10 + 9 = 12, and the cells start at its y, y + 18 and y
                              // + 36. Because edges count as inside, a tap on a shared border goes
                              // to the upper cell, which is tested first.
                              param = new short[]{UiLayout.layoutX(19, ShopScreen.tabIndex % 10 + 9), (short)(i * 18 + UiLayout.layoutY(19, ShopScreen.tabIndex % 10 + 9)), (short)36, (short)18};
                              if(inRect(x, y, param)) {
                                 if(ShopScreen.selectedIndex != i) {
                                    ShopScreen.selectedIndex = (byte)i;
                                 } else {
                                    KeyInput.pressKeys(16384);
                                 }
                                 break;
                              }
                           }
                        }
                        break stateSwitch;
                     case 2:
                        if(inRect(x, y, UiLayout.layoutRect(27, 9))) {
                           KeyInput.pressKeys(4096);
                           break stateSwitch;
                        }

                        if(inRect(x, y, UiLayout.layoutRect(27, 8))) {
                           KeyInput.pressKeys(8192);
                           break stateSwitch;
                        }
                        break;
                     case 3:
                        break;
                     // State 5 lists ten rows at layout 29 entries 3 to 12. A tap on the current
                     // row calls pressKeys(16384) two times in a row. The loop has no break.
                     case 5:
                        for(i = 0; i < 10; i = (byte)(i + 1)) {
                           param = UiLayout.layoutRect(29, i + 3);
                           if(inRect(x, y, param)) {
                              if(ShopScreen.detailIndex != i) {
                                 ShopScreen.detailIndex = (byte)i;
                              } else {
                                 KeyInput.pressKeys(16384);
                                 KeyInput.pressKeys(16384);
                              }
                           }
                        }
                        break stateSwitch;
                     default:
                        break stateSwitch;
                     }

                     // Reached by state 3 and by state 2 misses: layout 27 entry 9 sends 4096 and
                     // entry 8 sends 8192.
                     if(inRect(x, y, UiLayout.layoutRect(27, 9))) {
                        KeyInput.pressKeys(4096);
                     } else if(inRect(x, y, UiLayout.layoutRect(27, 8))) {
                        KeyInput.pressKeys(8192);
                     }
                  }
               }
               break;
            case 20:
               ShopScreen.onTouchReleased(x, y);
               break;
            case 21:
               ShopScreen.handleTouch(x, y);
               break;
            case 23:
               handleItemList(x, y);
               break;
            case 27:
               handleMapSelect(x, y);
               break;
            case 31:
               handleLevelSelect(x, y);
               break;
            case 32:
               handleTopMenu(x, y);
               break;
            case 36:
               ShopScreen.onTouchPressed((short)x, (short)y);
               break;
            case 38:
               handleOptions(x, y);
               break;
            default:
               break;
            }
            break;
         // gameState 12 is an option list centred at x 200. A tap counts only if its x is within
         // half of dialogRect[2] of 200, edges included, so a width of 120 accepts x 140 to 260.
         case 12:
            if(x <= (CGame.dialogRect[2] >> 1) + 200 && x >= 200 - (CGame.dialogRect[2] >> 1)) {
               for(i = 0; i < CGame.optionLabels.length; i++) {
                  // Row i spans strictly between dialogRect[1] + 9 + (i + 1) * 15 and
                  // dialogRect[1] + 9 + (i + 2) * 15. With dialogRect[1] = 50, row 0 is y 75 to 88
                  // and row 1 is y 90 to 103, while y 89 sits on the shared bound and hits
                  // neither. A tap on the current optionIndex sends 16384; a tap on another row
                  // makes it the new optionIndex.
                  if(y > CGame.dialogRect[1] + 9 + (i + 1) * 15 && y < CGame.dialogRect[1] + 9 + (i + 2) * 15) {
                     if(CGame.optionIndex == i) {
                        KeyInput.pressKeys(16384);
                     } else {
                        CGame.optionIndex = i;
                     }
                     break;
                  }
               }
            }
            break;
         // gameState 13 answers only the two corner buttons: bottom-left sends 4096 and
         // bottom-right sends 8192.
         case 13:
            if(inRect(x, y, buttonRects[0])) {
               KeyInput.pressKeys(4096);
            } else if(inRect(x, y, buttonRects[1])) {
               KeyInput.pressKeys(8192);
            }
            break;
         // gameStates 14, 15 and 16 pass the tap on unchanged to ChargeManager.handleKeys,
         // ShopScreen.handlePointer and ShopScreen.onTouchClicked.
         case 14:
            ChargeManager.handleKeys(x, y);
            break;
         case 15:
            ShopScreen.handlePointer(x, y);
            break;
         case 16:
            ShopScreen.onTouchClicked(x, y);
         }
      }

   }

   // rect is {left, top, width, height}; edges count as inside
   public static boolean inRect(int x, int y, short[] rect) {
      // With {10, 20, 5, 5}, x from 10 to 15 and y from 20 to 25 all hit, so each side spans width
      // + 1 or height + 1 pixels. Two rectangles that share an edge both match a point on it, and
      // whichever check runs first wins.
      return x >= rect[0] && x <= rect[0] + rect[2] && y >= rect[1] && y <= rect[1] + rect[3];
   }

   /**
    * Handles sub-screen 31. State 0 is a choice of two lines plus two bottom buttons, all as fixed
    * rectangles. States 1 and 2 share one body that picks its layout 31 entries by state.
    */
   private static void handleLevelSelect(int x, int y) {
      byte i = 0;
      // ids serves state 1 and altIds serves state 2 as the three category entries of layout 31.
      // The item cells likewise start at entry 32 in state 1 and at entry 9 in state 2, the same
      // two groups that page 16 of gameState 10 tells apart with toggled.
      short[] ids = new short[]{(short)29, (short)30, (short)31};
      short[] altIds = new short[]{(short)6, (short)7, (short)8};
      switch(ShopScreen.state) {
      // In state 0 the lines at y 140 and y 160 set page, and tapping the line whose page is
      // already current sends 4096. The small box at x 42 also sends 4096, and the box at x 161
      // sends 8192.
      case 0:
         if(inRect(x, y, new short[]{(short)50, (short)140, (short)137, (short)19})) {
            if(ShopScreen.page == 0) {
               KeyInput.pressKeys(4096);
            } else {
               ShopScreen.page = (byte)0;
            }
         } else if(inRect(x, y, new short[]{(short)50, (short)160, (short)137, (short)19})) {
            if(ShopScreen.page == 1) {
               KeyInput.pressKeys(4096);
            } else {
               ShopScreen.page = (byte)1;
            }
         } else if(inRect(x, y, new short[]{(short)42, (short)181, (short)35, (short)20})) {
            KeyInput.pressKeys(4096);
         } else if(inRect(x, y, new short[]{(short)161, (short)181, (short)39, (short)20})) {
            KeyInput.pressKeys(8192);
         }
         break;
      case 1:
      case 2:
         if(ShopScreen.state != 1) {
            ids = altIds;
         }

         // A category tap selects the category, or sends 4096 if it was already selected, and
         // calls selectCategory for it in both cases. The loop breaks, but the tests after it
         // still run on the same point.
         for(i = 0; i < ids.length; i = (byte)(i + 1)) {
            short[] param = UiLayout.layoutRect(31, ids[i]);
            if(inRect(x, y, param)) {
               if(ShopScreen.selectedIndex == i) {
                  KeyInput.pressKeys(4096);
               } else {
                  ShopScreen.selectedIndex = (byte)i;
               }

               ShopScreen.selectCategory((byte)i);
               break;
            }
         }

         // In both states, layout 31 entries 2 and 3 send 4096 and 8192.
         if(inRect(x, y, UiLayout.layoutRect(31, 2))) {
            KeyInput.pressKeys(4096);
         }

         if(inRect(x, y, UiLayout.layoutRect(31, 3))) {
            KeyInput.pressKeys(8192);
         }

         // There are sixteen item cells, starting at entry 32 or entry 9. A cell is selected on
         // the first tap and confirmed with 16384 on the second.
         for(i = 0; i < 16; i = (byte)(i + 1)) {
            short[] param = UiLayout.layoutRect(31, (ShopScreen.state == 1 ? 32 : 9) + i);
            if(inRect(x, y, param)) {
               if(ShopScreen.cursor != i) {
                  ShopScreen.cursor = (byte)i;
               } else {
                  KeyInput.pressKeys(16384);
               }
               break;
            }
         }
      }

   }

   /**
    * Handles sub-screen 32. Screen-wide buttons are tested first, then the tabs and grid, and the
    * state-2 dialog buttons last.
    */
   private static void handleTopMenu(int x, int y) {
      byte i = 0;
      // Entry 28 sets dirty but does not end handling, so the same tap can also hit the tests
      // below.
      short[] param = UiLayout.layoutRect(32, 28);
      if(inRect(x, y, param)) {
         ShopScreen.dirty = true;
      }

      param = UiLayout.layoutRect(32, 6);
      // Entry 6 sends 4096 and entry 31 sends 8192, and in state 2 the dialog buttons at layout 27
      // entries 3 and 4 do the same. These two tests are chained with else, so the rest of the
      // screen is skipped when either one matches.
      if(inRect(x, y, param) || 2 == ShopScreen.state && inRect(x, y, UiLayout.layoutRect(27, 3))) {
         KeyInput.pressKeys(4096);
      } else {
         param = UiLayout.layoutRect(32, 31);
         if(inRect(x, y, param) || 2 == ShopScreen.state && inRect(x, y, UiLayout.layoutRect(27, 4))) {
            KeyInput.pressKeys(8192);
         } else {
            // Entries 11 and 12 switch to catalog tab 0 or 1, reset selectedIndex and state to 0,
            // and rebuild paging at 12 per page from catalog[tabIndex].length.
            param = UiLayout.layoutRect(32, 11);
            if(inRect(x, y, param)) {
               ShopScreen.tabIndex = 0;
               ShopScreen.selectedIndex = 0;
               ShopScreen.setupPaging(ShopScreen.catalog[ShopScreen.tabIndex].length, (byte)12, true);
               ShopScreen.state = (byte)0;
            }

            param = UiLayout.layoutRect(32, 12);
            if(inRect(x, y, param)) {
               ShopScreen.state = (byte)0;
               ShopScreen.tabIndex = 1;
               ShopScreen.selectedIndex = 0;
               ShopScreen.setupPaging(ShopScreen.catalog[ShopScreen.tabIndex].length, (byte)12, true);
            }

            // Twelve cells sit at layout 32 entries 14 to 25. In state 0 a new cell is selected
            // and confirmed with 16384 in the same tap; in other states a new cell is only
            // selected. Tapping the selected cell sends 16384 in any state.
            for(i = 0; i < 12; i = (byte)(i + 1)) {
               param = UiLayout.layoutRect(32, i + 14);
               if(inRect(x, y, param)) {
                  if(ShopScreen.selectedIndex != i) {
                     ShopScreen.selectedIndex = (byte)i;
                     if(ShopScreen.state != 0) {
                        return;
                     }
                  }

                  KeyInput.pressKeys(16384);
                  return;
               }
            }

            // In state 2, layout 27 entry 8 sends 8192 and entry 9 sends 4096, and both are
            // checked after the grid.
            if(ShopScreen.state == 2) {
               param = UiLayout.layoutRect(27, 8);
               if(inRect(x, y, param)) {
                  KeyInput.pressKeys(8192);
                  return;
               }

               param = UiLayout.layoutRect(27, 9);
               if(inRect(x, y, param)) {
                  KeyInput.pressKeys(4096);
               }
            }

         }
      }
   }

   /**
    * Handles sub-screen 23. Layout 23 entry 13 sends 4096 and entry 14 sends 8192 before anything
    * else. State 0 has one tab, entry 15, and twelve rows, entries 19 to 30; state 1 works the
    * rows.
    */
   private static void handleItemList(int x, int y) {
      byte i = 0;
      short[] param = UiLayout.layoutRect(23, 13);
      if(inRect(x, y, param)) {
         KeyInput.pressKeys(4096);
      } else {
         param = UiLayout.layoutRect(23, 14);
         if(inRect(x, y, param)) {
            KeyInput.pressKeys(8192);
         } else {
            switch(ShopScreen.state) {
            case 0:
               // The loop runs once, for tab 0 only. Tapping the tab sets tabIndex to 0, or sends
               // 16384 if it is already 0.
               for(i = 0; i <= 0; i = (byte)(i + 1)) {
                  param = UiLayout.layoutRect(23, 15);
                  if(inRect(x, y, param)) {
                     if(ShopScreen.tabIndex != 0) {
                        ShopScreen.tabIndex = (byte)0;
                     } else {
                        KeyInput.pressKeys(16384);
                     }
                     return;
                  }
               }

               // Any row tap in state 0 enters state 1 but leaves selectedIndex as it was, so the
               // row itself is picked on a later tap.
               for(i = 0; i < 12; i = (byte)(i + 1)) {
                  param = UiLayout.layoutRect(23, i + 19);
                  if(inRect(x, y, param)) {
                     ShopScreen.state = (byte)1;
                  }
               }
               break;
            // In state 1 rows are selected or confirmed, and a tap on the tab returns to state 0.
            case 1:
               for(i = 0; i < 12; i = (byte)(i + 1)) {
                  param = UiLayout.layoutRect(23, i + 19);
                  if(inRect(x, y, param)) {
                     if(ShopScreen.selectedIndex != i) {
                        ShopScreen.selectedIndex = (byte)i;
                     } else {
                        KeyInput.pressKeys(16384);
                     }
                     return;
                  }
               }

               for(i = 0; i <= 0; i = (byte)(i + 1)) {
                  param = UiLayout.layoutRect(23, 15);
                  if(inRect(x, y, param)) {
                     ShopScreen.state = (byte)0;
                     break;
                  }
               }
            }

         }
      }
   }

   /**
    * Handles sub-screen 18. Layout 18 entry 27 sets confirmed and stops. Otherwise
    * ShopScreen.state chooses among a paged list (0), a stepper with fixed arrows (1), a ten-row
    * list (2) and a tap-anywhere state (3).
    */
   private static void handleSkillMenu(int x, int y) {
      byte i = 0;
      short[] param = UiLayout.layoutRect(18, 27);
      if(inRect(x, y, param)) {
         ShopScreen.confirmed = true;
      } else {
         switch(ShopScreen.state) {
         case 0:
            // There are twelve rows per page at layout 18 entries 12 to 23, with tabIndex holding
            // curPage * 12 + row. With curPage 2 and row 1, tabIndex 25 counts as the current row,
            // so tapping it sends 16384, but only while tabIndex is below
            // questTargets[catalogTab].length.
            for(i = 0; i < 12; i = (byte)(i + 1)) {
               param = UiLayout.layoutRect(18, i + 12);
               if(inRect(x, y, param)) {
                  if(ShopScreen.tabIndex != i) {
                     if(ShopScreen.tabIndex == ShopScreen.curPage * 12 + i && ShopScreen.tabIndex < GameData.questTargets[ShopScreen.catalogTab].length) {
                        KeyInput.pressKeys(16384);
                     }

                     ShopScreen.tabIndex = (byte)(i + ShopScreen.curPage * 12);
                  } else {
                     KeyInput.pressKeys(16384);
                  }
                  return;
               }
            }

            // Entry 26 sets dirty when no row was hit.
            param = UiLayout.layoutRect(18, 26);
            if(inRect(x, y, param)) {
               ShopScreen.dirty = true;
            }
            break;
         // The arrows are fixed 45-by-32 boxes at x 108 and x 260 that send 4 and 8. Layout 24
         // entry 9 then sends 4096 and stops, and entry 8 sends 8192.
         case 1:
            short[] buttonRect = new short[]{(short)108, (short)105, (short)45, (short)32};
            if(inRect(x, y, buttonRect)) {
               KeyInput.pressKeys(4);
            }

            buttonRect = new short[]{(short)260, (short)105, (short)45, (short)32};
            if(inRect(x, y, buttonRect)) {
               KeyInput.pressKeys(8);
            }

            buttonRect = UiLayout.layoutRect(24, 9);
            if(inRect(x, y, buttonRect)) {
               KeyInput.pressKeys(4096);
               return;
            }

            buttonRect = UiLayout.layoutRect(24, 8);
            if(inRect(x, y, buttonRect)) {
               KeyInput.pressKeys(8192);
            }
            break;
         // State 3 turns any tap into 8192.
         case 3:
            KeyInput.pressKeys(8192);
            break;
         case 2:
            // A tap inside layout 29 entry 18 sends 8192 unless it also falls inside entry 15.
            if(!inRect(x, y, UiLayout.layoutRect(29, 15)) && inRect(x, y, UiLayout.layoutRect(29, 18))) {
               KeyInput.pressKeys(8192);
            }

            short[] rowRect;
            // Ten rows sit at layout 29 entries 3 to 12, with cursor holding curPage * 10 + row; i
            // % 10 equals i for these values. Entry 17 sets dirty after the row check.
            for(i = 0; i < 10; i = (byte)(i + 1)) {
               rowRect = UiLayout.layoutRect(29, i % 10 + 3);
               if(inRect(x, y, rowRect)) {
                  if(ShopScreen.cursor != i) {
                     if(ShopScreen.cursor == ShopScreen.curPage * 10 + i) {
                        KeyInput.pressKeys(16384);
                     }

                     ShopScreen.cursor = (byte)(i + ShopScreen.curPage * 10);
                  } else {
                     KeyInput.pressKeys(16384);
                  }
                  break;
               }
            }

            rowRect = UiLayout.layoutRect(29, 17);
            if(inRect(x, y, rowRect)) {
               ShopScreen.dirty = true;
            }
         }

      }
   }

   /**
    * Handles sub-screen 6. Layout 6 entry 6 sends 4096, and entry 29 sends 8192 and sets
    * confirmed. Otherwise state 0 browses three tabs and twelve cells, state 1 has a selected
    * cell, and state 2 shows a stepper.
    */
   private static void handleInventory(int x, int y) {
      byte i = 0;
      short[] param = UiLayout.layoutRect(6, 6);
      if(inRect(x, y, param)) {
         KeyInput.pressKeys(4096);
      } else {
         param = UiLayout.layoutRect(6, 29);
         if(inRect(x, y, param)) {
            KeyInput.pressKeys(8192);
            ShopScreen.confirmed = true;
         } else {
            short[] entryRect;
            switch(ShopScreen.state) {
            case 0:
               // Tabs are entries 11 to 13. Tapping the third tab while tabIndex is not 2 sets
               // tabIndex to 1 and sends 8, and does not select tab 2 directly; tapping it when
               // tabIndex is already 2 does nothing. Moving to any other tab resets pageIndex.
               for(i = 0; i < 3; i = (byte)(i + 1)) {
                  entryRect = UiLayout.layoutRect(6, i + 11);
                  if(inRect(x, y, entryRect)) {
                     if(i == 2 && ShopScreen.tabIndex != 2) {
                        ShopScreen.tabIndex = (byte)1;
                        KeyInput.pressKeys(8);
                     } else if(ShopScreen.tabIndex != i) {
                        ShopScreen.tabIndex = (byte)i;
                        ShopScreen.pageIndex = (byte)0;
                     }
                     return;
                  }
               }

               // A cell tap, entries 14 to 25, enters state 1 with that cell selected, so the next
               // tap on the same cell confirms it.
               for(i = 0; i < 12; i = (byte)(i + 1)) {
                  entryRect = UiLayout.layoutRect(6, i + 14);
                  if(inRect(x, y, entryRect)) {
                     ShopScreen.state = (byte)1;
                     ShopScreen.selectedIndex = (byte)i;
                     return;
                  }
               }
               break;
            // In state 1, entry 28 sets dirty without stopping. A tab tap goes back to state 0
            // with the same third-tab rule as state 0 and rebuilds paging at 12 per page from
            // catalog[tabIndex].length. Cells are selected or confirmed.
            case 1:
               entryRect = UiLayout.layoutRect(6, 28);
               if(inRect(x, y, entryRect)) {
                  ShopScreen.dirty = true;
               }

               for(i = 0; i < 3; i = (byte)(i + 1)) {
                  entryRect = UiLayout.layoutRect(6, i + 11);
                  if(inRect(x, y, entryRect)) {
                     ShopScreen.state = (byte)0;
                     if(i == 2 && ShopScreen.tabIndex != 2) {
                        ShopScreen.tabIndex = (byte)1;
                        KeyInput.pressKeys(8);
                     } else {
                        ShopScreen.tabIndex = (byte)i;
                     }

                     ShopScreen.setupPaging(ShopScreen.catalog[ShopScreen.tabIndex].length, (byte)12, true);
                     ShopScreen.pageIndex = (byte)0;
                     return;
                  }
               }

               for(i = 0; i < 12; i = (byte)(i + 1)) {
                  entryRect = UiLayout.layoutRect(6, i + 14);
                  if(inRect(x, y, entryRect)) {
                     if(ShopScreen.selectedIndex != i) {
                        ShopScreen.selectedIndex = (byte)i;
                     } else {
                        KeyInput.pressKeys(16384);
                     }
                     return;
                  }
               }
            // In state 2, layout 24 entry 9 sends 4096 or entry 8 sends 8192. The fixed 32-by-32
            // boxes at x 114 and x 266 send 4 and 8, and these two pairs are tested independently
            // of each other.
            case 2:
               param = UiLayout.layoutRect(24, 9);
               if(inRect(x, y, param)) {
                  KeyInput.pressKeys(4096);
               } else {
                  param = UiLayout.layoutRect(24, 8);
                  if(inRect(x, y, param)) {
                     KeyInput.pressKeys(8192);
                  }
               }

               param = new short[]{(short)114, (short)111, (short)32, (short)32};
               if(inRect(x, y, param)) {
                  KeyInput.pressKeys(4);
               } else {
                  param = new short[]{(short)266, (short)111, (short)32, (short)32};
                  if(inRect(x, y, param)) {
                     KeyInput.pressKeys(8);
                  }
               }
            case 3:
            }

         }
      }
   }

   /**
    * Handles sub-screen 27. The five entries at layout 0 entries 2 to 6 are checked first in every
    * state. Taps there reset layoutIndex to 0, which changes the value handleClick reads from
    * areaUnlockIds on later taps.
    */
   private static void handleMapSelect(int x, int y) {
      byte i = 0;

      short[] param;
      for(i = 0; i < 5; i = (byte)(i + 1)) {
         param = UiLayout.layoutRect(0, i + 2);
         if(inRect(x, y, param)) {
            // The sequence selects tab 3 and loads its stage, refreshes flags from
            // GameConfig.variables, then selects the tapped tab i and loads its stage, ending in
            // state 0. So the stage for tab 3 is set up before the tapped one, and flags are
            // already fresh when the final setStage runs.
            ShopScreen.tabIndex = (byte)3;
            ShopScreen.layoutIndex = (byte)0;
            ShopScreen.setStage((short)ShopScreen.menuLayout[0][ShopScreen.tabIndex]);

            // flags[j] is true only when variables[39 + j] is exactly 1, so variables needs
            // at least 39 + flags.length entries.
            for(byte j = 0; j < ShopScreen.flags.length; j = (byte)(j + 1)) {
               ShopScreen.flags[j] = GameConfig.variables[j + 39] == 1;
            }

            ShopScreen.tabIndex = (byte)i;
            ShopScreen.setStage((short)ShopScreen.menuLayout[0][ShopScreen.tabIndex]);
            ShopScreen.state = (byte)0;
            return;
         }
      }

      // Layout 15 entry 4 sends 8192 and entry 3 sends 4096, ahead of the state tests.
      param = UiLayout.layoutRect(15, 4);
      if(inRect(x, y, param)) {
         KeyInput.pressKeys(8192);
      } else {
         param = UiLayout.layoutRect(15, 3);
         if(inRect(x, y, param)) {
            KeyInput.pressKeys(4096);
         } else {
            switch(ShopScreen.state) {
            // State 0 shows mallEntryCount rows at layout 15 entries 5 onward. A new row is only
            // selected, and a tap on the current row sends 16384, unlike page 27 in gameState 10,
            // which sends 16384 on every row tap.
            case 0:
               for(i = 0; i < ShopScreen.mallEntryCount; i = (byte)(i + 1)) {
                  param = UiLayout.layoutRect(15, i + 5);
                  if(inRect(x, y, param)) {
                     if(ShopScreen.mallCursor != i) {
                        ShopScreen.mallCursor = (byte)i;
                     } else {
                        KeyInput.pressKeys(16384);
                     }
                  }
               }
               break;
            // In state 1 the arrows at layout 5 entries 12 and 13 send 4 and 8. A row tap among
            // entries 22 to 27 enters state 2, and because the loop has no break, the last
            // matching row sets cursor.
            case 1:
               param = UiLayout.layoutRect(5, 12);
               if(inRect(x, y, param)) {
                  KeyInput.pressKeys(4);
               } else {
                  param = UiLayout.layoutRect(5, 13);
                  if(inRect(x, y, param)) {
                     KeyInput.pressKeys(8);
                  }
               }

               for(i = 0; i < 6; i = (byte)(i + 1)) {
                  param = UiLayout.layoutRect(5, i + 22);
                  if(inRect(x, y, param)) {
                     ShopScreen.state = (byte)2;
                     ShopScreen.cursor = (byte)i;
                  }
               }
               break;
            // In state 2 rows are selected or confirmed and the method returns. An arrow only
            // returns the screen to state 1.
            case 2:
               for(i = 0; i < 6; i = (byte)(i + 1)) {
                  param = UiLayout.layoutRect(5, i + 22);
                  if(inRect(x, y, param)) {
                     if(ShopScreen.cursor != i) {
                        ShopScreen.cursor = (byte)i;
                     } else {
                        KeyInput.pressKeys(16384);
                     }
                     return;
                  }
               }

               param = UiLayout.layoutRect(5, 12);
               if(inRect(x, y, param)) {
                  ShopScreen.state = (byte)1;
                  break;
               }

               param = UiLayout.layoutRect(5, 13);
               if(inRect(x, y, param)) {
                  ShopScreen.state = (byte)1;
                  break;
               }
            }

         }
      }
   }

   /**
    * Handles sub-screen 38. Two overlays come first and use up the tap: while isLoading, only
    * layout 49 entry 4 responds; while isBusy, layout 48 entries 5 and 4 close it, and entry 5
    * also calls CGame.resumeFromPause. With no overlay, layout 38 entry 2 sets confirmed and sends
    * 8192, entry 1 sends 4096, and the rest depends on state.
    */
   private static void handleOptions(int x, int y) {
      byte i = 0;
      if(ShopScreen.isLoading) {
         short[] rect = UiLayout.layoutRect(49, 4);
         if(inRect(x, y, rect)) {
            ShopScreen.isLoading = false;
         }
      } else if(ShopScreen.isBusy) {
         if(inRect(x, y, UiLayout.layoutRect(48, 5))) {
            ShopScreen.isBusy = false;
            CGame.resumeFromPause();
         } else if(inRect(x, y, UiLayout.layoutRect(48, 4))) {
            ShopScreen.isBusy = false;
         }
      } else {
         short[] rect = UiLayout.layoutRect(38, 2);
         if(inRect(x, y, rect)) {
            ShopScreen.confirmed = true;
            KeyInput.pressKeys(8192);
         } else {
            rect = UiLayout.layoutRect(38, 1);
            if(inRect(x, y, rect)) {
               KeyInput.pressKeys(4096);
            } else {
               switch(ShopScreen.state) {
               case 0:
                  // State 0 has six tabs at layout 38 entries 3 to 8. A different tab is selected
                  // and the method returns. A tap on the current tab, or one that misses the
                  // strip, goes on to that tab's content.
                  for(i = 0; i < 6; i = (byte)(i + 1)) {
                     rect = UiLayout.layoutRect(38, i + 3);
                     if(inRect(x, y, rect) && ShopScreen.tabIndex != i) {
                        ShopScreen.tabIndex = (byte)i;
                        return;
                     }
                  }

                  // Tabs 0 to 3 each own a three-row list at layout 39 + tabIndex, entries 2 to 4.
                  // A row tap sets selectedIndex and enters state 1, and these loops do not stop
                  // at a hit.
                  if(ShopScreen.tabIndex == 0) {
                     for(i = 0; i < 3; i = (byte)(i + 1)) {
                        rect = UiLayout.layoutRect(39, i + 2);
                        if(inRect(x, y, rect)) {
                           ShopScreen.selectedIndex = (byte)i;
                           if(ShopScreen.state != 1) {
                              ShopScreen.state = (byte)1;
                           }
                        }
                     }
                  }

                  if(ShopScreen.tabIndex == 1) {
                     for(i = 0; i < 3; i = (byte)(i + 1)) {
                        rect = UiLayout.layoutRect(40, i + 2);
                        if(inRect(x, y, rect)) {
                           ShopScreen.selectedIndex = (byte)i;
                           if(ShopScreen.state != 1) {
                              ShopScreen.state = (byte)1;
                           }
                        }
                     }
                  }

                  if(ShopScreen.tabIndex == 2) {
                     for(i = 0; i < 3; i = (byte)(i + 1)) {
                        rect = UiLayout.layoutRect(41, i + 2);
                        if(inRect(x, y, rect)) {
                           ShopScreen.selectedIndex = (byte)i;
                           if(ShopScreen.state != 1) {
                              ShopScreen.state = (byte)1;
                           }
                        }
                     }
                  }

                  if(ShopScreen.tabIndex == 3) {
                     for(i = 0; i < 3; i = (byte)(i + 1)) {
                        rect = UiLayout.layoutRect(42, i + 2);
                        if(inRect(x, y, rect)) {
                           ShopScreen.selectedIndex = (byte)i;
                           if(ShopScreen.state != 1) {
                              ShopScreen.state = (byte)1;
                           }
                        }
                     }
                  }

                  // Tab 4 has one entry, layout 43 entry 2. Tab 5 has fourteen rows at layout 44
                  // entries 3 to 16, which enter state 2 and set cursor.
                  if(ShopScreen.tabIndex == 4) {
                     rect = UiLayout.layoutRect(43, 2);
                     if(inRect(x, y, rect)) {
                        ShopScreen.selectedIndex = (byte)0;
                        if(ShopScreen.state != 1) {
                           ShopScreen.state = (byte)1;
                        }
                     }
                  }

                  if(ShopScreen.tabIndex == 5) {
                     for(i = 0; i < 14; i = (byte)(i + 1)) {
                        rect = UiLayout.layoutRect(44, i + 3);
                        if(inRect(x, y, rect)) {
                           if(ShopScreen.state != 2) {
                              ShopScreen.state = (byte)2;
                           }

                           ShopScreen.cursor = (byte)i;
                           break;
                        }
                     }
                  }
                  break;
               // In state 1 the current tab's row is selected, or confirmed with 16384 if already
               // selected. A tap that misses the tab's list reaches the tab strip, where any tab
               // returns to state 0 with selectedIndex 0.
               case 1:
                  if(ShopScreen.tabIndex == 0) {
                     for(i = 0; i < 3; i = (byte)(i + 1)) {
                        rect = UiLayout.layoutRect(39, i + 2);
                        if(inRect(x, y, rect)) {
                           if(ShopScreen.selectedIndex != i) {
                              ShopScreen.selectedIndex = (byte)i;
                           } else {
                              KeyInput.pressKeys(16384);
                           }
                           return;
                        }
                     }
                  }

                  if(ShopScreen.tabIndex == 1) {
                     for(i = 0; i < 3; i = (byte)(i + 1)) {
                        rect = UiLayout.layoutRect(40, i + 2);
                        if(inRect(x, y, rect)) {
                           if(ShopScreen.selectedIndex != i) {
                              ShopScreen.selectedIndex = (byte)i;
                           } else {
                              KeyInput.pressKeys(16384);
                           }
                           return;
                        }
                     }
                  }

                  if(ShopScreen.tabIndex == 2) {
                     for(i = 0; i < 3; i = (byte)(i + 1)) {
                        rect = UiLayout.layoutRect(41, i + 2);
                        if(inRect(x, y, rect)) {
                           if(ShopScreen.selectedIndex != i) {
                              ShopScreen.selectedIndex = (byte)i;
                           } else {
                              KeyInput.pressKeys(16384);
                           }
                           return;
                        }
                     }
                  }

                  if(ShopScreen.tabIndex == 3) {
                     for(i = 0; i < 3; i = (byte)(i + 1)) {
                        rect = UiLayout.layoutRect(42, i + 2);
                        if(inRect(x, y, rect)) {
                           if(ShopScreen.selectedIndex != i) {
                              ShopScreen.selectedIndex = (byte)i;
                           } else {
                              KeyInput.pressKeys(16384);
                           }
                           return;
                        }
                     }
                  }

                  if(ShopScreen.tabIndex == 4) {
                     rect = UiLayout.layoutRect(43, 2);
                     if(inRect(x, y, rect)) {
                        if(ShopScreen.selectedIndex != 0) {
                           ShopScreen.selectedIndex = (byte)0;
                        } else {
                           KeyInput.pressKeys(16384);
                        }
                        break;
                     }
                  }

                  for(i = 0; i < 6; i = (byte)(i + 1)) {
                     rect = UiLayout.layoutRect(38, i + 3);
                     if(inRect(x, y, rect)) {
                        ShopScreen.tabIndex = (byte)i;
                        if(ShopScreen.state != 0) {
                           ShopScreen.state = (byte)0;
                           ShopScreen.selectedIndex = (byte)0;
                           break;
                        }
                     }
                  }
                  break;
               // In state 2 the fourteen tab-5 rows are selected or confirmed. A tab tap returns
               // to state 0 and also resets selectedIndex and cursor to 0.
               case 2:
                  for(i = 0; i < 14; i = (byte)(i + 1)) {
                     rect = UiLayout.layoutRect(44, i + 3);
                     if(inRect(x, y, rect)) {
                        if(ShopScreen.cursor != i) {
                           ShopScreen.cursor = (byte)i;
                        } else {
                           KeyInput.pressKeys(16384);
                        }
                        return;
                     }
                  }

                  for(i = 0; i < 6; i = (byte)(i + 1)) {
                     rect = UiLayout.layoutRect(38, i + 3);
                     if(inRect(x, y, rect)) {
                        ShopScreen.tabIndex = (byte)i;
                        if(ShopScreen.state != 0) {
                           ShopScreen.state = (byte)0;
                           ShopScreen.selectedIndex = (byte)0;
                           ShopScreen.cursor = (byte)0;
                           break;
                        }
                     }
                  }
               }

            }
         }
      }
   }

   static {
      // Sets the initial values: toggled starts false, and buttonRects gets its nine rectangles,
      // each in the {left, top, width, height} order that inRect expects.
      toggled = false;
      buttonRects = new short[][]{{(short)0, (short)222, (short)30, (short)18}, {(short)370, (short)222, (short)30, (short)18}, {(short)81, (short)168, (short)77, (short)72}, {(short)0, (short)168, (short)80, (short)72}, {(short)159, (short)168, (short)100, (short)72}, {(short)150, (short)120, (short)100, (short)22}, {(short)150, (short)142, (short)100, (short)22}, {(short)128, (short)63, (short)145, (short)51}, {(short)128, (short)130, (short)145, (short)51}};
   }
}
