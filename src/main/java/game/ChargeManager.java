package game;

import com.garsario.framework.plugin.cz.LTCharge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.DeviceInfo;
import unnamed.Equipment;
import unnamed.FontHolder;
import unnamed.GameConfig;
import unnamed.GraphicsUtil;
import unnamed.Hero;
import unnamed.ItemManager;
import unnamed.KeyInput;
import unnamed.LabelRenderer;
import unnamed.ResourceLoader;
import unnamed.ShopScreen;
import unnamed.UiLayout;

public final class ChargeManager
{
  private static int mode;
  private static DeviceInfo channel;
  private static int prices[];
  
  private static String smsParts[];
  public static int feeTable[][];
  private static int resultTable[][][];
  private static int feeAmounts[];
  private static String numbers[];
  private static boolean validFlags[];
  private static String cpId;
  private static boolean showConfirm;
  private static int indexes[];
  private static String passwords[];
  private static String gameId;
  private static boolean showCancel;
  private static String decodedNumbers[];
  private static String channelId;
  private static String channels[];
  public static String notice;
  private static String contents[];
  private static String services[];
  private static String updates[];
  private static String texts[];
  private static String successInfo[];
  private static String recommends[];
  private static String configPath = "/bin/l1.bin";
  private static boolean isCarrierMode = false;
  public static byte currentItem = 0;
  public static boolean purchased[] = new boolean[8];
  public static byte sentCounts[] = new byte[8];
  private static String recordStoreName = "ARP_FEE";
  private static int savedValue = 0;
  private static MIDlet midlet = null;
  public static MessageConnection messageConn = null;
    
  private static String extraLabels[] = null;
  private static String extraCodes[] = null;
    
  private static int menuState = 0;
  private static boolean firstRun = true;
  private static int confirmCode = 6;
  private static int cancelCode = 7;
  private static int lastKey=0;
  static boolean busy=false;
    
  private static String buttonLabels[] = {
    "确认", "返回", "重试", "返回"
  };
	
  public ChargeManager()
  {
		loadConfig();
		decorateContents();
		loadState();
		fillTexts();
		LTCharge.getInstance();
  }
    
  // XORs every byte of the source with every byte of the mask in turn
  private static final String xorStrings(String source, String mask) 
  {
    byte bytesA[] = source.getBytes();
    byte bytesB[] = mask.getBytes();
		
    for (int i = 0; i < bytesA.length; i++)
    {
      for(int j=0;j < bytesB.length;j++)
	bytesA[i] = (byte)(bytesB[j] ^ bytesA[i]);
    }
		
    return new String(bytesA);
  }
    
  public static void saveState()
  {
    RecordStore rs = null;
		 
    try
    {
      rs = RecordStore.openRecordStore(recordStoreName, false);
    }
    catch(Exception ex)
    {
    }
		 
    if (rs == null)
    {
      try
      {
				rs = RecordStore.openRecordStore(recordStoreName, true);
			
				byte initial[] = new byte[1];
			
				rs.addRecord(initial, 0, 1);
      }
      catch(Exception ex)
      {
      }
    }
		 
    try 
		{
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
				 
      try 
			{
				for (int i = 0; i < 8; i++) 
				{
					dos.writeBoolean(purchased[ i ]);
				}
				 
				for (int i = 0; i < 8; i++) 
				{
					dos.writeByte(sentCounts[ i ]);
				}
				 
				dos.writeInt(savedValue);
      } 
			catch(IOException ex) 
			{
      }
		
      dos.close();
				 
      byte data[] = baos.toByteArray();
			 
      rs.setRecord(1, data, 0, data.length);
				 
      rs.closeRecordStore();
			 
      baos.close();
    } 
		catch (Exception ex) 
		{
      ex.printStackTrace();
    }
  }
    
  public static void selectItem(byte item, boolean saveGame) 
  {
    currentItem = item;
    KeyInput.reset();
    KeyInput.currentState = 0;
		
    firstRun = true;
    busy=false;
    setMenu(0, texts[ currentItem ], true, true);   		
		
    if (validFlags[ currentItem ])
    {
      loadState();
      if (validFlags[ currentItem ])
      {
	if (saveGame)
	{
	  CGame.setScene((byte) 14);
	  if(currentItem == 0)
	  {
	  }
	}
	else
	{
	  sentCounts[ currentItem ] = 0;
	  CGame.setScene((byte) 14);
	}				
      }
    }
  }
	public static void setLastKey(int key) {

		lastKey = Math.abs(key);
		
		KeyInput.reset();
	}
	
	    
  public static void handleKeys(int px, int py)
  {
    if ( TouchController.inRect(px, py, UiLayout.getRect(34 ,3) ))
    {
      setLastKey( confirmCode );
    }
    
    if ( TouchController.inRect(px, py, UiLayout.getRect(34 ,4)))
    {
      setLastKey( cancelCode );
    }
  }

  public static void setMenu(int state, String text, boolean showConfirm, boolean showCancel) 
  {
    menuState = state;
    if (text != null) 
    {
      notice = null;
      notice = text;
    }
    ChargeManager.showConfirm = showConfirm;
    ChargeManager.showCancel = showCancel;

  }
    
  public static void openUrl(String url) 
  {
    if (url != null && !"".equals(url))
    {
      try 
      {
	Thread.sleep(100);
	CGame.midlet.platformRequest(url);
	Thread.sleep(100);
      } 
      catch(Exception ex) 
      {
	ex.printStackTrace();
      }
			
      KeyInput.reset();
    }
  }
    
  public static void paint(Graphics g)
  {
    CGame.drawScene(g);
    g.setFont(FontHolder.font);
    GraphicsUtil.fillCachedRect(g, 0, 0, 400, 240, 0xac000000);
    
    UiLayout.drawLayout( g ,(short)34 );
    
    if (notice != null)
    {
      ShopScreen.drawTextInBox(g, notice ,34 ,2 ,17, 0xf2fb);
    }
    
    if(3 == menuState)    
    {
      if (showConfirm)
      {
	ShopScreen.drawTextInBox(g, buttonLabels[2] ,34 ,3,20, 0xf2fb);
      }      
      if(showCancel)
      {
	ShopScreen.drawTextInBox(g, buttonLabels[3] ,34 ,4,20, 0xf2fb);
      }          
    }
    else
    {
      if(0 == menuState)      
      {
	short view[] = UiLayout.getRect(34 ,2);	
	if(feeTable[currentItem][0] > 0)
	{
	  
	  int h = view[3] + view[1] + 9;	  

	  LabelRenderer.drawLabel(g,"已交付金额:"+sentCounts[currentItem] * feeTable[currentItem][1]+"/"+ feeTable[currentItem][0] * feeTable[currentItem][1]+"元",
	      200,h,17, 0xf2fb);
	  LabelRenderer.drawLabel(g,"已发送短信:" + sentCounts[currentItem]+"/" + feeTable[currentItem][0]+"条",
	      200,h + 12 + 2 ,17, 0xf2fb);
	}
      }
      
      if (showConfirm)
      {
    	ShopScreen.drawTextInBox(g, buttonLabels[0] ,34 ,3,20, 0xf2fb);

      }
      
      if(showCancel)
      {
	  ShopScreen.drawTextInBox(g, buttonLabels[1] ,34 ,4,24, 0xf2fb);
      }   
    }
  }
    
  public static void initialize(MIDlet mmidlet)
  {
    channel = new DeviceInfo( mmidlet );
    isCarrierMode = DeviceInfo.getNetworkMode() == 1;
		loadConfig();
		decorateContents();
		loadState();
		fillTexts();
		midlet = mmidlet;
          
    Display display = Display.getDisplay(mmidlet);
    display.getCurrent();
    
  }
    
  // Sends the charge message and reports whether it went out
  public static boolean checkNumber(int currentitem)
  {
    boolean isChecked = true;
    int numberIndex = 0;
    
    try 
    {
      switch(mode)
      {
      	case 0:
      	  if(!sendSms(decodedNumbers[numberIndex],
	    contents[currentitem]).equals(
		  xorStrings(numbers[numberIndex], passwords[numberIndex])))
	  {
	    isChecked = false;
	  }
      	  break;
      	  
      	default:
      	  if(!sendSms(decodedNumbers[numberIndex],
	    contents[currentitem]).equals(
		  xorStrings(numbers[numberIndex], passwords[numberIndex])))
	  {
	    isChecked = false;
	  }	
      	  break;
      }
    }
    catch(Exception ex)
    {
      isChecked = false;
    }
  
    return isChecked;
  }
    
  static String[] getSuccessInfo()
  {
    return successInfo;
  }
    
	// Returns the address on success, "false" on failure
	private static String sendSms(String address, String content) {
		String result = address;

		try
		{
	
			Thread.sleep(100);
	
			TextMessage ntxtmessage;
	
			switch (mode) {
			case 0:
				if (!isCarrierMode) {
					smsParts = DeviceInfo.buildSmsParts(feeTable[ currentItem ][ 1 ]);
					new StringBuffer().append(address).append(smsParts[ 1 ]).toString();
					messageConn = (MessageConnection) Connector.open(new StringBuffer()
							.append(address).append(smsParts[ 1 ]).toString());
					ntxtmessage = (TextMessage) messageConn.newMessage("text");
					ntxtmessage.setPayloadText(new StringBuffer().append(smsParts[ 0 ])
							.append(" ").append(content).toString());
				} else {
					smsParts = channel.buildSmsPartsFor(indexes[ currentItem ],
							(Integer.parseInt(cpId)));
					new StringBuffer().append(address).append(smsParts[ 1 ]).toString();
					messageConn = (MessageConnection) Connector.open(new StringBuffer()
							.append(address).append(smsParts[ 1 ]).toString());
					ntxtmessage = (TextMessage) messageConn.newMessage("text");
					ntxtmessage.setPayloadText(smsParts[ 0 ]);
				}
				break;
			
			default:
				messageConn = (MessageConnection) Connector.open(address);
				ntxtmessage = (TextMessage) messageConn.newMessage("text");
				ntxtmessage.setPayloadText(content);
				break;
			}
	
			messageConn.send(ntxtmessage);
			messageConn.close();
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
	  
			result = "false";
		}
		return result;
  }
    
    
    
  public static void update()
  {
    switch (menuState)
    {
      case 0:
	
	if(lastKey==confirmCode)
	{
	  setMenu(1, "      付费中请稍等...", false, false);
	  setLastKey( 0 );
	}
	else if(lastKey==cancelCode)
	{
	  setLastKey( 0 );
	  afterPayment();
	}
	
	break;
	    
      case 1:
	      
	if(firstRun)
	{
	  firstRun=false;
	  new ClickTimerThread().start();
	}	    
		
	break;
	
      case 2:
	if(lastKey==cancelCode)
	{
	  setLastKey( 0 );
	  ResourceLoader.verifyCaller( messageConn );     
	
    	  switch (currentItem) 
	  {
	  case 0:
	  	    SaveManager.saveRecord( "ARMS_PUB", 1 );
	  	    GameConfig.variables[ 129 ] = 1;
	  	    CGame.changeState( CGame.previousState );
	  	    break;
	
	  case 1:
	    Equipment goods = ItemManager.createGoods((short)1,(short) 2,(byte)0, false);
	    CGame.hero.addItemToBag(goods,(short)20);	    
	    goods = ItemManager.createGoods((short)1,(short) 5,(byte)0, false);
	    CGame.hero.addItemToBag(goods,(short)10);
	    Hero.menuState += (byte) resultTable[currentItem][0][1];
	    CGame.hero.onRest();
	    
	    CGame.setScene( (byte) 3 );
	    break;
		
	  case 2:
	    CGame.hero.addLevel(50000);
	    CGame.changeState( CGame.previousState );
	    break;
		
	  case 3:
	    CGame.hero.resetModifiers();
	    CGame.hero.onDamage( (short)5 );
	    CGame.changeState( CGame.previousState );
	    break;
		
	  case 4:
	    goods = ItemManager.createGoods((short)1,(short) 36,(byte)0, false);
	    CGame.hero.addItemToBag(goods,(short)10);

	    CGame.hero.addLevel(2000);
	    CGame.changeState( CGame.previousState );
	    break;
		
	  case 5:
	    goods = ItemManager.createGoods((short)1,(short)18,(byte)0, false);
	    CGame.hero.addItemToBag(goods,(short)10);

	    goods = ItemManager.createGoods((short)1,(short)19,(byte)0, false);
	    CGame.hero.addItemToBag(goods,(short)5);

	    goods = ItemManager.createGoods((short)1,(short) 20,(byte)0, false);
	    CGame.hero.addItemToBag(goods,(short)(1));

	    goods = ItemManager.createGoods((short)1,(short)36,(byte)0, false);
	    CGame.hero.addItemToBag(goods,(short)(1));

	    CGame.changeState( CGame.previousState );
	    break;
		
	  case 6:
	    goods = ItemManager.createGoods((short)0,(short)70,(byte)0, false);
	    goods.slotCount=3;
	    CGame.hero.addItemToBag(goods,(short)1);
		
	    goods = ItemManager.createGoods((short)0,(short)71,(byte)0, false);
	    goods.slotCount=3;
	    CGame.hero.addItemToBag(goods,(short)1);
		
	    goods = ItemManager.createGoods((short)0,(short)80,(byte)0, false);
	    goods.slotCount=3;
	    CGame.hero.addItemToBag(goods,(short)1);

	    CGame.hero.addLevel(2000);
	    CGame.changeState( CGame.previousState );
	    break;
		
	  case 7:
	    if (10 == ShopScreen.helpTopic)
	    {
	      ShopScreen.enterScene((byte)0,(byte)4);
	    }
	    else
	    {
	      CGame.changeState( CGame.previousState );
	    }
	    break;
	}

	unnamed.TileMap.markDirty();
	KeyInput.reset();
	}
	
      break;
		
      case 3:
	if(lastKey==confirmCode)
	{
	  firstRun = true;
	  setMenu(0, texts[currentItem], true, true);   		
	  setLastKey( 0 );
	}
	else if(lastKey==cancelCode)
	{
	  firstRun = true;
	  setLastKey( 0 );
	  afterPayment();
	}
			
	break;
		
      case 4:
	if(lastKey==cancelCode)
	{
	  firstRun = true;
	  setMenu(0, texts[currentItem], true, true);   		
	  setLastKey( 0 );
			
	}
	break;
    }
  }
    
  private static void loadState()
  {
    RecordStore rs = null;
		 
    try 
    {
      rs = RecordStore.openRecordStore(recordStoreName, false);
    } 
		catch (Exception ex) 
    {
    }
		
    if (rs != null)
    {
      try
      {
				byte data[] = rs.getRecord(1);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
	
				for (int i = 0; i < 8; i++) 
				{
					purchased[ i ] = dis.readBoolean();
				}
	
				for (int i = 0; i < 8; i++) 
				{
					sentCounts[ i ] = dis.readByte();
				}
	    
				savedValue = dis.readInt();
			
				dis.close();
				rs.closeRecordStore();
			}
			catch (Exception ex)
			{
      }
    }
  }
    
  private static void decorateContents() 
  {
    switch (mode) 
    {
      case 0:
	if (!isCarrierMode) 
	{
	  for (int i = 0; i < contents.length; i++) 
	  {
	    contents[ i ] = new StringBuffer().append(channels[ 0 ])
	    .append(DeviceInfo.getSubscriberId()).append(" ")
	    .append(DeviceInfo.getImei()).append(" ")
	    .append(DeviceInfo.getVendor()).append(" ")
	    .append(DeviceInfo.getModel()).append(" ")
	    .append(DeviceInfo.getOsVersion()).append(" ")
	    .append(contents[ i ]).toString();
	    System.out.println(new StringBuffer()
	    .append("strContents[")
	    .append(i).append("] ")
	    .append(contents[ i ]).toString());
	  }
	}
	break;
		 
      default:
	for (int i = 0; i < contents.length; i++) 
	{
          contents[ i ] = new StringBuffer().append(channels[ 0 ]).append(contents[ i ]).toString();
          System.out.println(new StringBuffer().append("strContents[").append(i).append("] ").append(contents[ i ]).toString());
        }
	break;
    }    
  }
    
  // Replaces the S, N and P placeholders in each text with the first digit of fee, count and price
  private static void fillTexts() 
  {
    if ((prices[ 0 ]) > 0) 
    {
      char firstChar;
			char firstNumChar;
			int n;
			int newPrice;
			StringBuffer aStringbuffer;
			
			for (int i = 0; i < texts.length; i++) 
			{
				firstChar = new StringBuffer().append("").append(feeAmounts[i]).toString().charAt(0);
				
				texts[ i ] = texts[ i ].replace('S', firstChar);
		
				if (isCarrierMode) 
				{
					n = 1;
				} 
				else if (feeAmounts[ i ] < prices[ 0 ]) 
				{
					n = 1;
				} 
				else 
				{
					n = feeAmounts[ i ] / prices[ 0 ];
				}
				
				
				firstNumChar = new StringBuffer().append("").append(n).toString().charAt(0);
				
				texts[ i ] = texts[ i ].replace('N', firstNumChar);
		
				if (isCarrierMode) 
				{
					feeTable[ i ][ 0 ] = 1;
				} 
				else 
				{
					feeTable[ i ][ 0 ] = n;
				}
		
				if (isCarrierMode) 
				{
					newPrice = feeAmounts[ i ];
				} 
				else if (feeAmounts[ i ] < prices[ 0 ]) 
				{
					newPrice = feeAmounts[ i ];
				} 
				else 
				{
					newPrice = prices[ 0 ];
				}
				
				firstChar = new StringBuffer().append("").append(newPrice).toString()
				.charAt(0);
		
				feeTable[ i ][ 1 ]  = newPrice;
				texts[ i ] = texts[ i ].replace('P', firstChar);
		
				aStringbuffer = new StringBuffer();
				texts[ i ] = aStringbuffer.append(texts[ i ]).append(services[ 0 ]).toString();
		
		
				System.out.println(new StringBuffer().append("checkTextInfo:texts[").
						append(i).append("]=").append(texts[ i ]).toString());
			}
    }
  }
    
  private static void loadConfig() 
  {
    DataInputStream dis = new DataInputStream(GraphicsUtil.openResource(configPath));
		 
    try
    {
      int i = 0;
			

      cpId = dis.readUTF();
      System.out.println(new StringBuffer().append("CP_ID=").append(cpId).toString());
			
      gameId=dis.readUTF();
      System.out.println(new StringBuffer().append("GAME_ID=").append(gameId).toString());
			
      channelId = dis.readUTF();
      System.out.println(new StringBuffer().append("CHANNEL_ID=").append(channelId).toString());
			
      int i_numbers_len = dis.readInt();
      System.out.println("number len =" + i_numbers_len);
      numbers = new String[i_numbers_len];
	
      for ( i = 0; i < i_numbers_len; i++) 
      {
	numbers[ i ] = dis.readUTF();
	System.out.println("number=" + numbers[ i ]);
      }
	
      int i_password_len = dis.readInt();
      System.out.println("password len =" + i_password_len);
      passwords = new String[i_password_len];
      decodedNumbers = new String[i_password_len];
	
      for (i = 0; i < i_password_len; i++) 
      {
	passwords[ i ] = dis.readUTF();
	System.out.println(new StringBuffer().append("password[").
	    append(i).append("]=").append(passwords[ i ]).toString());
	decodedNumbers[ i ] = xorStrings(numbers[ i ], passwords[ i ]);
	System.out.println(new StringBuffer().append("number[").
	    append(i).append("]=").append(decodedNumbers[ i ]).toString());
      }
	
      int i_channels_len = dis.readInt();
      System.out.println("chanel len =" + i_channels_len);
      channels = new String[i_channels_len];
	
      for ( i = 0; i < i_channels_len; i++) 
      {
	channels[ i ] = dis.readUTF();
	System.out.println("chanel=" + channels[ i ]);
      }
			
      int i_contents_len = dis.readInt();
      contents = new String[i_contents_len];
      System.out.println(new StringBuffer().append("contents len =").append(i_contents_len).toString());
			
      for (i = 0; i < i_contents_len; i++) 
      {
	contents[ i ] = dis.readUTF();
	System.out.println(new StringBuffer().append("contents[")
	  .append(i).append("]=").append(contents[ i ]).toString());
      }
			
      int i_price_len = dis.readInt();
      prices = new int[i_price_len];
      System.out.println("price len =" + i_price_len);
			
      for (i = 0; i < i_price_len; i++)
      {
	prices[ i ] = dis.readInt();
	System.out.println("price[" + i + "]" + " = " + prices[ i ] + " ");
      }
			
      int i_fee_len = dis.readInt();
      feeAmounts = new int[i_fee_len];
      feeTable = new int[i_fee_len][2];
      System.out.println("fee len =" + i_fee_len);
	
      for (i = 0; i < i_fee_len; i++)
      {
	feeAmounts[ i ] = dis.readInt();
	System.out.println("fee[" + i + "]" + " = " + feeAmounts[ i ] + " ");
      }
			
      int i_do_Index_len = dis.readInt();
      indexes = new int[i_do_Index_len];
      System.out.println("doIndex len =" + i_do_Index_len);
	
      for (i = 0; i < i_do_Index_len; i++) 
      {
	indexes[ i ] = dis.readInt();
	System.out.println("doIndex[" + i + "]" + " = " + indexes[ i ] + " ");
      }

      int i_boolValid_len = dis.readInt();
      validFlags = new boolean[i_boolValid_len];
      System.out.println(new StringBuffer().append("boolValid len = ")
	.append(i_boolValid_len).toString());
      for (i = 0; i < i_boolValid_len; i++) 
      {
	validFlags[ i ] = dis.readBoolean();
	System.out.println(new StringBuffer().append("VALID[").append(i)
	  .append("]=").append(validFlags[ i ]).toString());
      }
			
      int i_result_len = dis.readInt();
      resultTable = new int[i_result_len][][];
      System.out.println(new StringBuffer().append("RESULT len =").append(i_result_len).toString());
					
      for (i = 0; i < i_result_len; i++) 
      {
	int i_result_len1 = dis.readInt();
	resultTable[i] = new int[i_result_len1][];
			 
	for(int j = 0; j < resultTable[i].length; j++)
	{
	  resultTable[i][j] = new int[dis.readInt()];
			 
	  for(int k = 0; k < resultTable[i][j].length; k++)
	  {
	    resultTable[i][j][k] = dis.readInt();
			 
	    System.out.print(new StringBuffer().append("RESULT[").append(i).append("]")
	      .append("[").append(j).append("]").append("[").append(k)
	      .append("] =").append(resultTable[i][j][k]).toString());
	  }
	}
			 
	System.out.println();
      }
			 
      int i_success_len = dis.readInt();
      services = new String[i_success_len];
      System.out.println("strServices len =" + i_success_len);
			 
      for (i = 0; i < i_success_len; i++) 
      {
	services[ i ] = dis.readUTF();
	System.out.println(new StringBuffer().append("strServices[")
	  .append(i).append("]=").append(services[ i ]).toString());
      }
			
      int i_update_len = dis.readInt();
      updates = new String[i_update_len];
      System.out.println("strUpdate len =" + i_update_len);
      for (i = 0; i < i_update_len; i++) 
      {
	updates[ i ] = dis.readUTF();
	System.out.println(new StringBuffer().append("strUpdate[")
	  .append(i).append("]=").append(updates[ i ]).toString());
      }
			
      int i_texts_len = dis.readInt();
      texts = new String[i_texts_len];
      System.out.println(new StringBuffer().append("texts len =").append(i_texts_len).toString());
			 
      for (i = 0; i < i_texts_len; i++) 
      {
	texts[ i ] = dis.readUTF();
	System.out.println(new StringBuffer().append("strTexts[").append(i).append("]=")
	  .append(texts[ i ]).toString());
      }

      int i_success_len1 = dis.readInt();
      successInfo = new String[i_success_len1];
      System.out.println(new StringBuffer().append("successInfo len =")
	.append(i_success_len1).toString());
	 
      for (i = 0; i < i_success_len1; i++) 
      {
      successInfo[ i ] = dis.readUTF();
      System.out.println(new StringBuffer().append("successInfo[").append(i).append("]=")
	.append(successInfo[ i ]).toString());
      }
	                         
      int i_recommend_len = dis.readInt();
      recommends = new String[i_recommend_len];
      System.out.println("strRecommand len =" + i_recommend_len);
	 
      for (i = 0; i < i_recommend_len; i++) 
      {
      recommends[ i ] = dis.readUTF();
      System.out.println(new StringBuffer().append("strRecommand[")
	.append(i).append("]=").append(recommends[ i ]).toString());
	 
      if ('#' == recommends[ i ].charAt(0))
      {
	recommends[ i ] = null;
      }
      }
	 
      extraLabels = new String[2];
      extraCodes = new String[2];
	 
      extraLabels[ 0 ] = recommends[ 9 ];
      extraCodes[ 0 ] = recommends[ 10 ];
      extraLabels[ 1 ] = recommends[ 11 ];
      extraCodes[ 1 ] = recommends[ 12 ];
	
      mode=dis.readInt();
      System.out.println(new StringBuffer().append("CHANNEL_FLAG=======")
				 .append(mode).toString());     
	 
      dis.close();
    } 
    catch (Exception ex) 
    {
      ex.printStackTrace();
    }
  }
    
  private static void afterPayment()
  {
    switch (currentItem)
    {
      case 0:
	CGame.changeState( CGame.previousState );
	break;
      case 1:
	CGame.setScene( (byte) 1 );
	break;
      case 2:
     CGame.changeState( CGame.previousState );	   
	break;
      case 3:
	CGame.changeState( CGame.previousState );
	break;
      case 4:
	CGame.changeState( CGame.previousState );
	break;
      case 5:
	CGame.changeState( CGame.previousState );
	break;
      case 6:
	CGame.changeState( CGame.previousState );
	break;
      case 7:
	if (10 == ShopScreen.helpTopic)
	{
	  ShopScreen.enterScene((byte)0,(byte)4);
	}
	else
	{
	  CGame.changeState( CGame.previousState );
	}
	break;
      default:
	break;
    }
    
    unnamed.TileMap.markDirty();
    KeyInput.reset();
  }  
}
