package unnamed;

import game.CGame;
import game.GameStrings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shop screen whose state lives entirely in static fields, so each paint redraws from them. State
 * 1 shows a detail popup for the current tab, and state 2 shows the equipment grid.
 */
public final class ShopScreen extends BaseScreen {
    private static Hero player;
    public static boolean confirmed;
    private static Image gemImage;
    public static boolean isLoading;
    public static boolean buyEnabled;

    /**
     * Starts at 2, so the screen opens on the equipment grid.
     */
    public static byte state = 2;
    public static byte tabIndex = 0;
     public static byte selectedIndex = 0;
    public static byte cursor = 0;
    public static byte pageIndex = 0;
    private static short drawX = 0;
    private static short drawY = 0;
    public static byte itemIndex = 0;

    /**
     * Number of frames the confirm highlight stays up before the shop closes. It is reset to 4
     * each time it runs out.
     */
    public static byte fadeCounter = 4;
   public static Equipment[][] catalog;

private static Equipment[] shopItems;
private static short[] offsetX;
private static short[] offsetY;

    

    /** 商店绘制 */
    private static void paintShop2(Graphics g) {
        // The gem image is loaded on the first paint and kept for later frames.
        if (gemImage == null)
            gemImage = GraphicsUtil.loadImage("zuangshi");
        CGame.clearScreen(g, 0);
        
        
        
        // The tab highlight is drawn before the tab layout. It is drawn again after the layout so
        // it ends up on top.
        UiLayout.drawSelection(g, (short) 38, tabIndex + 3);
        // Tabs 0 to 5 use layouts 39 to 44. Any other tab index draws no body.
        switch (tabIndex) 
        {
        case 0:
        	 UiLayout.drawLayout(g, (short) 39);
		break;
        case 1:
        	UiLayout.drawLayout(g, (short) 40);
		break;
        case 2:
        	UiLayout.drawLayout(g, (short) 41);
		break;
        case 3:
        	UiLayout.drawLayout(g, (short) 42);
		break;
        case 4:
        	UiLayout.drawLayout(g, (short) 43);
		break;
        case 5:
        	UiLayout.drawLayout(g, (short) 44);
        	// Grid slots in layout 44 start at item 3, so cursor 0 highlights slot 3.
        	UiLayout.drawSelection(g, (short) 44, cursor + 3);
        	// 每页 14 个格子，超出装备数量时停止
        	for (int i1 = 0; i1 < 14; i1++) {
        		// This index is a byte. It stays valid only while pageIndex*14+13 fits in a byte,
        		// which means pageIndex 8 or less.
        		itemIndex = (byte) (pageIndex * 14 + i1);
        		// A partly filled last page stops early. With 20 items, page 1 draws entries 14 to
        		// 19 and leaves the other slots empty.
        		if (itemIndex >= catalog[0].length)
        			break;
        		drawX = UiLayout.getItemX(44, i1 + 3);
        		drawY = UiLayout.getItemY(44, i1 + 3);
        		CGame.drawItemIcon(g, catalog[0][itemIndex].getStrength(), drawX, drawY);
        		if (tabIndex == 1)
        			GraphicsUtil.drawText(g, String.valueOf(20), UiLayout.getItemTextX(44, i1 + 3), 40, (byte) 3);
        	}
        	// Slot 16 always shows catalog[1][16], whatever the page. catalog[1] must hold at
        	// least 17 entries.
        	CGame.drawItemIcon(g, catalog[1][16].getStrength(), UiLayout.getItemX(44, 16),  drawY = UiLayout.getItemY(44, 16));
		break;

		default:
			break;
		}
        
        
        
        

        // Drawn again so the tab highlight sits above the layout just painted.
        UiLayout.drawSelection(g, (short) 38, tabIndex + 3);

        // Only states 1 and 2 draw a popup. Other states show the bare tab body.
        switch (state) {
            case 1:
                if (tabIndex == 0) {
                    UiLayout.drawSelection(g, (short) 39, selectedIndex + 2);
                    
                    if (selectedIndex==0) {

                    	// Each of the three options moves the popup to its own x: -10, 110 and 0.
                    	// The gem follows with x values of 40, -80 and 20.
                    	UiLayout.drawLayoutAt(g, (short) 47, (short) (15-25), (short) 30);
                    	 // offsetX and offsetY are read at selectedIndex, so both must hold at
                    	 // least three entries.
                    	 drawThreeRows(g, GameStrings.expBonusOptions[selectedIndex], GameStrings.priceLabelsA[selectedIndex],GameStrings.expBonusDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
                    	 drawGemAt(g, 40, 20);
                    	 // isLoading shows the success message and buyEnabled shows the confirm
                    	 // panel. Both can be drawn in the same frame.
                    	 if (isLoading)
                             drawTitledText(g, "购买1.5倍经验","你已成功购买1.5倍经验，消费6个天空晶石");
                    	 // The price passed here must match the crystal count in the success text
                    	 // above, which is 6.
                    	 if (buyEnabled)
                          {
                         	UiLayout.drawLayout(g, (short) 48);
                             drawStatusPanel(g, "购买经验",6);

                          }                    	 
                   
                    }
                    if (selectedIndex==1) {

                    	UiLayout.drawLayoutAt(g, (short) 47, (short) (95+15), (short) 30);
                    	drawThreeRows(g, GameStrings.expBonusOptions[selectedIndex], GameStrings.priceLabelsA[selectedIndex],GameStrings.expBonusDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
                    	 drawGemAt(g, 40 * -2, 20);
                    	 if (isLoading)
                             drawTitledText(g, "购买2倍经验","你已成功购买2倍经验，消费9个天空晶石");
                    	 if (buyEnabled)
                          {
                         	UiLayout.drawLayout(g, (short) 48);
                             drawStatusPanel(g, "购买经验",9);

                          }

                    
                    }
                    if (selectedIndex==2) {

                    	UiLayout.drawLayoutAt(g, (short) 47, (short) (15-15), (short) 30);
                    	drawThreeRows(g, GameStrings.expBonusOptions[selectedIndex], GameStrings.priceLabelsA[selectedIndex],GameStrings.expBonusDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
                   	 drawGemAt(g, 40/2, 20);
                   	if (isLoading)
                        drawTitledText(g, "购买4倍经验","你已成功购买4倍经验，消费20个天空晶石");
                	 if (buyEnabled)
                        {
                     	UiLayout.drawLayout(g, (short) 48);
                         drawStatusPanel(g, "购买经验",20);

                        }
                      
                    }
                }
                if (tabIndex == 1) {
                    UiLayout.drawSelection(g, (short) 40, selectedIndex + 2);
                    switch (selectedIndex) {
						case 0:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (15-25), (short) 30);
							drawThreeRows(g, GameStrings.goldRewards[selectedIndex], GameStrings.priceLabelsB[selectedIndex],GameStrings.goldRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40, 20);
							if (isLoading)
								drawTitledText(g, "购买10000金币","你已成功购买10000金币，消费5个天空晶石");
			           	 if (buyEnabled)
			                {
			             	UiLayout.drawLayout(g, (short) 48);
			                 drawStatusPanel(g, "购买金币",5);

			                }
                            
							break;
                            
						case 1:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (95+15), (short) 30);
							drawThreeRows(g, GameStrings.goldRewards[selectedIndex], GameStrings.priceLabelsB[selectedIndex],GameStrings.goldRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40 * -2, 20);
							 if (isLoading)
			                        drawTitledText(g, "购买30000金币","你已成功购买30000金币，消费6个天空晶石");
					   	 if (buyEnabled)
					        {
					     	UiLayout.drawLayout(g, (short) 48);
					         drawStatusPanel(g, "购买金币",6);
					         

					        }

							break;
                            
						case 2:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (15-15), (short) 30);
							drawThreeRows(g, GameStrings.goldRewards[selectedIndex], GameStrings.priceLabelsB[selectedIndex],GameStrings.goldRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40  /2+5, 20);
							if (isLoading)
		                        drawTitledText(g, "购买50000金币","你已成功购买50000金币，消费7个天空晶石");
				           	 if (buyEnabled)
				                {
				             	UiLayout.drawLayout(g, (short) 48);
				                 drawStatusPanel(g, "购买金币",7);
				                 

				                }
							break;

						default:
							break;
						}
                     
                }
                if (tabIndex == 2) {
                    UiLayout.drawSelection(g, (short) 41, selectedIndex + 2);
                    switch (selectedIndex) {
						case 0:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (15-25), (short) 30);
							drawThreeRows(g, GameStrings.giftPackNames[selectedIndex], GameStrings.giftPackPrices[selectedIndex],GameStrings.crystalRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40, 20);
							if (isLoading)
								drawTitledText(g, "购买一级礼包","你已成功购买一级礼包，消费3个天空晶石");
			           	 if (buyEnabled)
			                {
			             	UiLayout.drawLayout(g, (short) 48);
			                 drawStatusPanel(g, "购买礼包",3);
			                 

			                }
                            
							break;
                            
						case 1:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (95+15), (short) 30);
							drawThreeRows(g, GameStrings.giftPackNames[selectedIndex], GameStrings.giftPackPrices[selectedIndex],GameStrings.crystalRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40 * -2, 20);
							if (isLoading)
								drawTitledText(g, "购买二级礼包","你已成功购买二级礼包，消费4个天空晶石");
			           	 if (buyEnabled)
			                {
			             	UiLayout.drawLayout(g, (short) 48);
			                 drawStatusPanel(g, "购买礼包",4);
			                 

			                }
							break;
                            
						case 2:
							UiLayout.drawLayoutAt(g, (short) 47, (short) (15-15), (short) 30);
							drawThreeRows(g, GameStrings.giftPackNames[selectedIndex], GameStrings.giftPackPrices[selectedIndex],GameStrings.crystalRewardDescriptions[selectedIndex],offsetX[selectedIndex] , offsetY[selectedIndex]);
							drawGemAt(g, 40 /2+5, 20);
							if (isLoading)
								drawTitledText(g, "购买三级礼包","你已成功购买三级礼包，消费9个天空晶石");
			           	 if (buyEnabled)
			                {
			             	UiLayout.drawLayout(g, (short) 48);
			                 drawStatusPanel(g, "购买礼包",9);
			                 

			                }
							break;

						default:
							break;
						}
                     
                }
                if (tabIndex == 3) {
                    UiLayout.drawSelection(g, (short) 42, selectedIndex + 2);
                    switch (selectedIndex) {
					case 0:
						{
							UiLayout.drawLayoutAt(g, (short) 47, (short) (15 - 25), (short)30);
							final StringBuffer powerDesc = new StringBuffer();
                            // Selection 0 shows the description of shopItems[1] and selection 1
                            // shows shopItems[0]. Reordering shopItems changes which description
                            // each entry shows.
                            powerDesc.append(shopItems[1].getDescription());
							drawThreeRows(g, GameStrings.fakeItemNames[selectedIndex], GameStrings.priceLabelsC[selectedIndex], powerDesc.toString(), offsetX[selectedIndex], offsetY[selectedIndex]);
							drawGemAt(g, 40, 20);
							if (isLoading) {
								drawTitledText(g, "购买 默示录.天空", "你已成功购买 默示录.天空，消费6个天空晶石");
							}
							if (buyEnabled) {
								UiLayout.drawLayout(g, (short)48);
								drawStatusPanel(g, "购买神器", 6);
								break;
							}
							break;
						}
					case 1:
						{
							final StringBuffer powerDesc = new StringBuffer();
							powerDesc.append(shopItems[0].getDescription());
							UiLayout.drawLayoutAt(g, (short) 47, (short) (95 + 15), (short)30);
							drawThreeRows(g, GameStrings.fakeItemNames[selectedIndex], GameStrings.priceLabelsC[selectedIndex], powerDesc.toString(), offsetX[selectedIndex], offsetY[selectedIndex]);
							drawGemAt(g, -80, 20);
							if (isLoading) {
								drawTitledText(g, "购买 默示录.索拉", "你已成功购买 默示录.索拉，消费6个天空晶石");
							}
							if (buyEnabled) {
								UiLayout.drawLayout(g, (short)48);
								drawStatusPanel(g, "购买神器", 6);
								break;
							}
							break;
						}
					case 2:
						{
							UiLayout.drawLayoutAt(g, (short) 47, (short)0, (short)30);
							final StringBuffer powerDesc = new StringBuffer();
                            powerDesc.append(shopItems[2].getDescription());
							
							drawThreeRows(g, GameStrings.fakeItemNames[selectedIndex], GameStrings.priceLabelsC[selectedIndex], powerDesc.toString(), offsetX[selectedIndex], offsetY[selectedIndex]);
							drawGemAt(g, 40 / 2 + 5, 20);
							if (isLoading) {
								drawTitledText(g, "购买 神圣抗性戒指", "你已成功购买 神圣抗性戒指，消费6个天空晶石");
							}
							if (buyEnabled) {
								UiLayout.drawLayout(g, (short)48);
								drawStatusPanel(g, "购买神器", 6);
								break;
							}
							break;
						}

					default:
						break;
					}
                     
                }
                if (tabIndex == 4) {
                    // This tab has a single entry. The highlight is fixed on slot 2, and the popup
                    // reuses the position of the second option, offsets index 1.
                    UiLayout.drawSelection(g, (short) 43, 2);
                    
            
                    UiLayout.drawLayoutAt(g, (short) 47 , (short) (95+15), (short) 30);
                    drawThreeRows(g, "公共仓库", "价格：10","男女主角公共仓库",offsetX[1] , offsetY[1]);
                    drawGemAt(g, -80, 20);
                    if (isLoading)
                        drawTitledText(g, "购买公共仓库","你已成功购买 公共仓库，消费10个天空晶石");
    
           	 if (buyEnabled)
                {
             	UiLayout.drawLayout(g, (short) 48);
                 drawStatusPanel(g, "购买公共仓库",10);

                }  
              
                   
                }
                if (tabIndex == 5) {
                }
                break;

            case 2:
            	// Grid state. It repeats the tab 5 grid and then adds the popup for the cell under
            	// the cursor.
            	UiLayout.drawSelection(g, (short) 44 , cursor + 3);
            	// 每页 14 个格子，超出装备数量时停止
            	for (byte i1 = 0; i1 < 14; i1++) 
            	{
            		
            		itemIndex = (byte) (pageIndex*14+i1);
            		if (itemIndex >= catalog[0].length) {
                        break;
                     }
            		drawX =UiLayout.getItemX(44, i1 + 3);
            		drawY =UiLayout.getItemY(44, i1 + 3);
            		CGame.drawItemIcon(g, catalog[0][itemIndex].getStrength(), drawX,  drawY);
            		 if (tabIndex == 1) {
                         GraphicsUtil.drawText(g, String.valueOf(20),  UiLayout.getItemTextX(44, i1 + 3), 40, (byte)3);
                      }
            	}
            	CGame.drawItemIcon(g, catalog[1][16].getStrength(), UiLayout.getItemX(44, 16),  drawY = UiLayout.getItemY(44, 16));
        // The cursor runs over four rows: 0-3, 4-6, 7-10 and 11-13. Each row below picks its own
        // popup position.
        if (cursor<catalog[0].length+1)
        {
        	if (cursor<4)
        	{
            	// The popup x steps 40 per cell. Cursor 2 puts it at 62, and the text offset 18-80
            	// = -62 cancels that so the text keeps the same place inside the panel.
            	UiLayout.drawLayoutAt(g, (short) 47 , (short) (cursor*40-20+2), (short) 21);
               // The item shown is catalog[0][cursor+pageIndex*12]. For example, page 1 with
               // cursor 0 reads entry 12.
               drawThreeRows(g, catalog[0][cursor+pageIndex*12].getDisplayName(), "价格："+catalog[0][cursor+pageIndex*12].getCost(),catalog[0][cursor+pageIndex*12].getTitle(),(short)(18-cursor*40),(short) -21);
               drawGemAt(g, 40-cursor*40, 11);
               catalog[0][cursor+pageIndex*12].getDisplayName();
        	}
        	
        	if (cursor>3 && cursor<7)
        	{
            	// The second row counts back from the right edge. Cursor 4 puts the panel at -98
            	// and cursor 6 puts it at -18.
            	UiLayout.drawLayoutAt(g, (short) 47 , (short) (cursor*40-258), (short) 21);
               drawThreeRows(g, catalog[0][cursor+pageIndex*12].getDisplayName(), "价格："+catalog[0][cursor+pageIndex*12].getCost(),catalog[0][cursor+pageIndex*12].getDescription(),(short)(258-cursor*40),(short) -21);
               
               catalog[0][cursor+pageIndex*12].getDisplayName();
               drawGemAt(g, 40-cursor*40+240, 11);
        	}
        	
        	if (cursor>6 && cursor<11)
        	{
            	// The lower rows reuse the top-row formulas with cursor-7, and sit 4 pixels lower
            	// (25 instead of 21).
            	UiLayout.drawLayoutAt(g, (short) 47 , (short) ((cursor-7)*40-20+2), (short) 25);
               drawThreeRows(g, catalog[0][cursor+pageIndex*12].getDisplayName(), "价格："+catalog[0][cursor+pageIndex*12].getCost(),catalog[0][cursor+pageIndex*12].getDescription(),(short)(18-(cursor-7)*40),(short) -25);
               drawGemAt(g, 40-(cursor-7)*40, 15);
               catalog[0][cursor+pageIndex*12].getDisplayName();
        	}
        	

        	if (cursor>10 && cursor<14)
        	{
            	UiLayout.drawLayoutAt(g, (short) 47 , (short) ((cursor-7)*40-258), (short) 25);
            	// Cursor 13 is the fixed slot for catalog[1][16]. It is sold as a bundle of 10
            	// priced at getCost()+1, so a cost of 9 shows as 10.
            	if (cursor==13) 
            	{
                    drawThreeRows(g, catalog[1][16].getDisplayName()+"X 10", "价格："+(catalog[1][16].getCost()+1),catalog[1][16].getDescription(),(short)(258-(cursor-7)*40),(short) -25);
                    drawGemAt(g, 40-(cursor-7)*40+240, 15);
                    catalog[1][16].getDisplayName();
				}else
				{
                    drawThreeRows(g, catalog[0][cursor+pageIndex*12].getDisplayName(), "价格："+catalog[0][cursor+pageIndex*12].getCost(),catalog[0][cursor+pageIndex*12].getDescription(),(short)(258-(cursor-7)*40),(short) -25);
                    drawGemAt(g, 40-(cursor-7)*40+240, 15);
                    catalog[0][cursor+pageIndex*12].getDisplayName();
				}
               
        	}
       	
        }

            	// The success message reads the same entry as the popup, so the cursor and page
            	// must not change until it is gone.
            	if (isLoading)
            	{
                   if (cursor==13) 
                   {
                   	drawTitledText(g, "购买装备", "你已成功"+catalog[1][16].getDisplayName()+"消费"+(catalog[1][16].getCost()+1)+"个天空晶石");
				} else {
					drawTitledText(g, "购买装备", "你已成功"+catalog[0][cursor+pageIndex*12].getDisplayName()+"消费"+(catalog[0][cursor+pageIndex*12].getCost()+1)+"个天空晶石");
				}
                      
                }
                if (buyEnabled)
                {
                        UiLayout.drawLayout(g, (short) 48);
                        if (cursor==13) 
                        {
                        	drawStatusPanel(g, catalog[1][16].getDisplayName(),catalog[1][16].getCost()+1);
        				}else
        				{
                            drawStatusPanel(g, catalog[0][cursor+pageIndex*12].getDisplayName(),catalog[0][cursor+pageIndex*12].getCost());         					
        				}
                     
                }

            	break;
            default:
                break;
        }

        UiLayout.drawItemFrame(g, 38, 2);
        // After a confirm, the highlight stays for four paints (4, 3, 2, 1, reaching 0). Then the
        // flag and counter are reset, gameState becomes 3, and the shop reopens on tab 0.
        if (confirmed) {
            UiLayout.drawSelection(g, (short) 38, 2);
            if (--fadeCounter <= 0) {
                confirmed = false;
                fadeCounter = 4;
                CGame.gameState = 3;
                tabIndex = 0;
            }
        }

        // The crystal count is drawn last so no panel can cover it.
        drawTextInBox(g, String.valueOf(CGame.crystalCount), 38, 9, 24, 0xFAD50A);
    }
}
