import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable
{  
	public byte mode;
	private boolean paused = false,canStart = false,cooldown = false,feverMode = false;
	private int bonusScore;
	private boolean autoPlay = false;
	private Image arrowImage;
	private short[] itemCounts = new short[4];
	private boolean gaveItem = false;
	private short[] itemCounts2 = new short[4];
	private byte difficulty2 = 3;
	private int cursorRow = 26,cursorCol = 26,actorX = -96,actorY = 304;
	private int[] gameTimes = new int[]{200,0};
	private int lastKey = -1;
	private String message;
	private int bonusTime;
	private Image cursorImage;
	public VolumeControl volumeControl;
	private int energy2,selectedGroup,selectedLevel;
    private boolean hit = false;
    private boolean active = false,ended = false;
	private int pendingSelection = -1,boostTurns = -1;
    private boolean autoMove = false;
    private Image hospitalImage;
    private int[] counters2 = new int[]{4,0,0,0,0};
	private boolean confirmYes = false;
    private int bestScore;
    private int month = 1,day = 1,bonusLevel = 0;
    private String inputText = "";
	public int cameraMinY = -96,cameraMaxY = 304;
	public byte defaultIndex = -1;
	private int[] resources = new int[]{50,1000,100,50};
	private byte gameState,hintLevel;
	public static Image[] images;
	private Image[] loadingFrames = new Image[3];
	private byte bgVariant,barSpacing;
	private int[] barPosition = new int[]{31,110};
	private int[][] markerPositions = new int[2][16];
	private byte introTimer = 8;
	private Player player;
	private DataInputStream dataInput;
    private RecordStore recordStore;
	private static Random random = new Random();
	private short lastKeyCode;
    private byte mpLimit,subState,lukValue,expValue;
    private Image background;
    private byte fadeStep;
	
	public final void keyRepeated(int keyCode)
	{
		// Held keys are not repeated in state 11.
		if (gameState != 11)
			keyPressed(keyCode);
	}
	private void drawLoadingScreen(Graphics graphics)
	{
		int currentFrame1 = loadingFrames.length-1;
		
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 204);
		for(int i=0;i<204-102;i++)
		{
			graphics.setColor(i,i,Math.min(255,i*5));
			graphics.drawLine(0, i*2+102, 176, i*2+102);
			graphics.drawLine(0, i*2+102+1, 176, i*2+102+1);
		}
		if(introTimer > 0)
		{
			graphics.setClip(barPosition[0], 68, 114, 30);
			graphics.drawImage(loadingFrames[currentFrame1], barPosition[0], 68, 0);
			for(int i=0;i<2;i++)
			{
				graphics.setColor(255-i*10,255-i*10,140-i*30);
				graphics.drawLine(barSpacing+i+barPosition[0], 68, barSpacing+i+barPosition[0], 93);
				graphics.drawLine(barSpacing-i+barPosition[0], 68, barSpacing-i+barPosition[0], 93);
			}
			graphics.drawImage(loadingFrames[currentFrame1], barPosition[0], 38, 0);
			barSpacing+=24;
		}
		graphics.setClip(0, 0, 176, 204);
		graphics.setColor(0x00ffffff);
		for(int i=0;i<16;i++)
			drawCross(graphics,markerPositions[0][i],markerPositions[1][i],1);
		int index = nextRandom(16);
		drawCross(graphics,markerPositions[0][index],markerPositions[1][index],2);
		if(introTimer == 0)
		{
			graphics.setColor(0xe4dc04);
			graphics.drawRoundRect(37, 189, 101, 6, 4, 4);
			graphics.setFont(Font.getFont(0,0,Font.SIZE_SMALL));
			graphics.drawString("加载中", 88, 185, Graphics.BOTTOM|Graphics.HCENTER);
			// bgVariant*33/17 segments at 3 pixels each; bgVariant 17 gives 33 segments, and the
			// last one ends at x 137, inside the box.
			for(int i=0;i<(bgVariant*33)/17;i++)
			{
				graphics.setColor(0xfa-i*7,0x96+i*3,i*3);
				graphics.fillRect(37+3*i+2, 191, 2, 3);
			}
			return;
		}
	}
	private void drawCross(Graphics graphics,int i,int j,int size)
	{
		if(size==1)
		{
			graphics.drawLine(i, j, i, j);
			return;
		}
		if(size==2)
		{
			// Size 2 draws a plus sign with arms 2 pixels long and a 2x2 box around its centre.
			graphics.drawLine(i-size, j, i+size, j);
			graphics.drawLine(i, j-size, i, j+size);
			graphics.drawRect(i-1, j-1, size, size);
		}
	}
	private int nextRandom(int n)
	{
		if (n > 0)
		{
		    // Shifting left then unsigned right clears the sign bit, so the remainder is never
		    // negative. Any n of 0 or less gives 0.
		    return (random.nextInt() << 1 >>> 1) % n;
		}
		return 0;
	}
	private void gotoMenu(byte menuType)
	{
		hintLevel = 0;
		lukValue = menuType;
		
		// Leaving state 10 keeps its sound playing, while any other state stops it first.
		if (gameState != 10)
			stopSound();
		gameState = 15;
	}
	private void drawScreenFrame(Graphics graphics)
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 204);
		drawTilesAndSprites(graphics);
		graphics.setClip(0, 0, 176, 204);
	}
	private void drawSelectionMenu(Graphics graphics)
	{
		int i=0;
		for(i=0;i<menuItems[lukValue].length;i++)
		{
			graphics.setClip(33, 5+i*31, 111, 33);
			// The image is drawn 33 pixels higher for unselected items, and the selected item is
			// redrawn below without that offset.
			graphics.drawImage(images[0], 32, 5+i*31-33, 0);
			graphics.setColor(0);
			graphics.drawString(menuItems[lukValue][i], 88, 5+i*31+7, Graphics.TOP|Graphics.HCENTER);
		}
		graphics.setClip(33, 5+hintLevel*31, 111, 33);
		graphics.drawImage(images[0], 32, 5+hintLevel*31, 0);
		graphics.setColor(0);
		graphics.drawString(menuItems[lukValue][hintLevel], 88, 5+hintLevel*31+7, Graphics.TOP|Graphics.HCENTER);
		if(menuItems[lukValue].length==1)
		{
			graphics.setClip(0, 0, 176, 204);
			// 音量格
			for(i=0;i<5;i++)
			{
				// Each 20 points of energy2 lights one bar, so 60 lights three. Bar i is 4i+10
				// pixels tall and stands on y 80.
				if(i<energy2/20)
					graphics.setColor(0xff0000);
				else
					graphics.setColor(100,100,100);
				graphics.fillRect(52+(i<<4), 80-((i<<2)+10), 8, (i<<2)+10);
			}
		}
	}
	private void setImageSet(int set) 
	{
		try 
		{
			// If image loading throws, expValue is not updated, so the same set is retried on the
			// next call. Set 0 only drops images, and set 6 leaves the background in place.
			if (expValue != set) 
			{
				switch (set) 
				{
					case 0:
						this.background = null;
						this.hospitalImage = null;
						this.cursorImage = null;
						break;
					case 1:
					case 2:
					case 3:
					case 5:
						this.background = null;
						this.background = Image.createImage("/b" + set + ".png");
						break;
					case 4:					
						this.background = null;
						this.background = Image.createImage("/b" + set + ".png");				
						this.hospitalImage = null;
						this.hospitalImage = Image.createImage("/n.png");
						break;
					case 6:
						this.cursorImage = null;
						this.cursorImage = Image.createImage("/j.png");
						break;
					default:
						break;
				}
			}
			expValue = (byte) set;
		} 
		catch (Exception e) 
		{ }
	}		

	private void drawWrappedText(Graphics graphics, String str, int x, int y, int maxW, int maxH, int color) 
	{
		graphics.setClip(0, 0, 176, 204);
		graphics.setColor(color);
		
		int lineHeight = 18;
		int charWidth = 17;
		int j = 0;
		
		// maxW must be at least 17, or this is 0 and the division below throws. With maxW 160 a
		// line holds 9 characters, so a 20-character string needs 3 lines, and maxH 40 cuts that
		// to 2.
		int maxCharsPerLine = maxW / charWidth;
		int maxLines = maxH / 19;
		
		int lines = (str.length() % maxCharsPerLine == 0) ? 
				str.length() / maxCharsPerLine : 
				str.length() / maxCharsPerLine + 1;
		
		lines = Math.min(maxLines, lines); // 限制行数
		
		while (j < lines) 
		{
			graphics.drawString(str.substring(j * maxCharsPerLine, 
					Math.min(j * maxCharsPerLine + maxCharsPerLine, str.length())), x, y + j * lineHeight, 20);
			j++;
		}
	}
	private void startGame2() 
	{
        resetGame();
		subState = 4;
		setImageSet(6);
		gameState = 20;
		updateScene();
    }
	private void loadGame2() 
	{
		try 
		{
			Object stream = null;
			
			// 打开记录存储系统以读取保存的数据
			byte[] data;
			recordStore = RecordStore.openRecordStore("singerStar", false);
			data = recordStore.getRecord(1);
				
			ByteArrayInputStream inStream = new ByteArrayInputStream(data);					
			dataInput = new DataInputStream(inStream);
			
			// Reads fields in the same order saveGame2 writes them. Any read failure, including a
			// missing store, falls back to a fresh game.
			bonusTime = dataInput.readShort();
			month = dataInput.readShort();
			day = dataInput.readShort();
			bonusLevel = dataInput.readShort();
			cameraMinY = dataInput.readShort();
			cameraMaxY = dataInput.readShort();
			defaultIndex = (byte) dataInput.readShort();
			
			for (int i = 0; i < counters2.length; ++i) 
			{
				counters2[i] = dataInput.readShort();
			}			
			for (int i = 0; i < resources.length; ++i) 
			{
				resources[i] = dataInput.readShort();
			}
			boostTurns = dataInput.readShort();
			pendingSelection = dataInput.readShort();
			inputText = dataInput.readUTF();
			for (int i = 0; i < itemCounts.length; ++i) 
			{
				itemCounts[i] = dataInput.readShort();
			}
			message = dataInput.readUTF();
			difficulty2 = (byte) dataInput.readShort();
			cursorCol = dataInput.readShort();
			cursorRow = dataInput.readShort();
			actorX = dataInput.readShort();
			actorY = dataInput.readShort();
			
			lastKey = dataInput.readShort();
			for (int i = 0; i < gameTimes.length; ++i) 
			{
				gameTimes[i] = dataInput.readShort();
			}
			for (int i = 0; i < itemCounts2.length; ++i) 
			{
				itemCounts2[i] = dataInput.readShort();
			}
			bonusScore = dataInput.readShort();
			cooldown = dataInput.readBoolean();
			feverMode = dataInput.readBoolean();
			
			// 关闭资源流
			inStream.close();
			dataInput.close();
			recordStore.closeRecordStore();
			
			loadTalk();
			
			hintLevel = 0;
			subState = 98;
			
			gameState = 20;
			stopSound();
		}		
		catch (Exception e) 
		{
            startGame2();
			System.out.println("loadGame() error: " + e);
		}
	}
	private void saveGame2() 
	{
		try 
		{
			ensureRecordStore();
			Object stream = null;
			
			// 创建字节输出流和数据流，用于序列化游戏状态
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(outStream);
			
			// The field order and widths here must match loadGame2 exactly. Ints are written as
			// 16-bit shorts, so values outside the short range come back changed.
			dos.writeShort(bonusTime);
			dos.writeShort(month);
			dos.writeShort(day);
			dos.writeShort(bonusLevel);
			dos.writeShort(cameraMinY);
			dos.writeShort(cameraMaxY);
			dos.writeShort(defaultIndex);
			for (int i = 0; i < counters2.length; ++i) 
			{
				dos.writeShort(counters2[i]);
			}			
			for (int i = 0; i < resources.length; ++i) 
			{
				dos.writeShort(resources[i]);
			}
			dos.writeShort(boostTurns);
			dos.writeShort(pendingSelection);
			dos.writeUTF(inputText);
			for (int i = 0; i < itemCounts.length; ++i) 
			{
				dos.writeShort(itemCounts[i]);
			}
			dos.writeUTF(message);
			dos.writeShort(difficulty2);
			dos.writeShort(cursorCol);
			dos.writeShort(cursorRow);
			dos.writeShort(actorX);
			dos.writeShort(actorY);
			dos.writeShort(lastKey);
			for (int i = 0; i < gameTimes.length; ++i) 
			{
				dos.writeShort(gameTimes[i]);
			}
			for (int i = 0; i < itemCounts2.length; ++i) 
			{
				dos.writeShort(itemCounts2[i]);
			}
			dos.writeShort(bonusScore);
			dos.writeBoolean(cooldown);
			dos.writeBoolean(feverMode);
			
			// 将字节输出流转换为字节数组
			byte[] data = outStream.toByteArray();
			
			// 关闭输出流
			outStream.close();
			dos.close();
			
			// 打开记录存储系统
			recordStore = RecordStore.openRecordStore("singerStar", false);				
			// 在记录中设置数据
			recordStore.setRecord(1, data, 0, data.length);
			// 关闭记录存储系统
			recordStore.closeRecordStore();
			
			// Set only when the whole save succeeded.
			fadeStep = 20;
		}		
		catch (Exception e) 
		{
			System.out.println("saveGame() error: " + e);
		}
	}
    private void ensureRecordStore() throws Exception 
    {
        // 尝试打开现有的 RecordStore
        try 
        {
            recordStore = RecordStore.openRecordStore("singerStar", false); // false表示不创建。
            recordStore.closeRecordStore();
        } 
        catch (Exception e) 
        {
			recordStore = RecordStore.openRecordStore("singerStar", true); // 创建新的 RecordStore。
			// Two zeroed 200-byte records are added so that record ids 1 and 2 can be overwritten
			// with setRecord later.
			byte[] gameData = new byte[200];
			for (int i = 0; i < gameData.length; ++i) 
			{
				gameData[i] = 0;
			}
			recordStore.addRecord(gameData, 0, 200);
			recordStore.addRecord(gameData, 0, 200);
			recordStore.closeRecordStore();
		}
    }	
	private void playSound(int sound, int loopCount, boolean reloadPlayer) 
	{
		try 
		{
			if (player == null) 
			{
				// 加载音乐期间切换到加载状态
				byte savedState = gameState;
				gameState = 65;
				repaint();		
				loadSound(sound);
				gameState = savedState;
				repaint();				
				player.setLoopCount(loopCount);
				player.start();
			} 
			else 
			{
				// With an existing player and reloadPlayer false, the current sound keeps playing
				// and only the volume is reapplied.
				if (reloadPlayer) 
				{
					player.stop();
					player.close();
									
					byte savedState = gameState;
					gameState = 65;
					repaint();
					loadSound(sound);
					gameState = savedState;
					repaint();
					
					player.setLoopCount(loopCount);
					player.start();
				}
			}
			
			setVolume(energy2);
		} 
		catch (Exception e) 
		{
			System.out.println("playSound error; " + e);
		}
	}
	private void setVolume(int vol) 
	{
		if (player != null) 
		{
			try 
			{
				volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
				volumeControl.setLevel(vol);
			} 
			catch (Exception e) 
			{ }
		}
	}
	private void stopSound() 
	{
		if (player != null)
		{
			try 
			{
				// 400 is Player.STARTED, so stop is only called on a running player.
				if (player.getState() == 400)
					player.stop();
			} 
			catch (Exception e) 
			{ }
		}
	}
	private void loadSound(int sound) 
	{
		try 
		{
			player = Manager.createPlayer(
					getClass().getResourceAsStream("/" + sound + ".mid"),
					"audio/midi");
			
			player.realize();
			player.prefetch();
		} 
		catch (Exception e) 
		{
			System.out.println("sound_init error; " + e);
		}
	}	
	private void updateScene() 
	{
		if (gameState == 20) 
		{
			switch (subState) 
			{
				case 0:
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 50:
				case 51:
				case 52:
				case 53:
				case 98:
					playSound(1, -1, true);
					break;

				case 2:
					{
						// 随机选一个已解锁的组，再在组内随机选一级
						int group;
						for (group = nextRandom(5); counters2[group] < 1; group = nextRandom(5)) { }
						int level;
						for (level = nextRandom(4); counters2[group] <= level; level = nextRandom(4)) { }
						selectedLevel = level + 1;
						selectedGroup = group;
						if (autoPlay)
						{
							playSound(1, -1, true);
							break;
						}
						// The sound id is group*4+7+level, so group 2 at level 1 plays "/16.mid".
						playSound((group << 2) + 7 + level, 2, true);
						break;
					}
				case 7:
					playSound(bestScore + 2, 2, true);
					break;                    
			}
		} 
		else if (gameState == 15) 
		{
			if (lukValue == 0)
				playSound(0, -1, true);
		} 
		else if (gameState == 10) 
		{
			playSound(0, -1, true);
		}
	}
	private void drawHelpPanel(Graphics graphics) 
	{
		// === 背景 ===
		graphics.setClip(0, 0, 176, 220);
		graphics.setColor(0x3C1E00);
		graphics.fillRect(0, 0, 176, 220);

		// === 框体结构 ===
		graphics.setColor(0xFFFFFF);
		graphics.drawRect(1, 1, 176 - 3, 204 - 3); // 外边框
		graphics.drawLine(1, 21, 176 - 3, 21);     // 标题分隔线
		graphics.drawRect(4, 24, 176 - 16, 220 - 47); // 内文框
		graphics.drawRect(176 - 9, 24, 4, 220 - 47);  // 滚动条框
		graphics.drawRect(176 - 9, 29, 4, 220 - 47 - 10); // 滚动条轨道

		// === 标题 ===
		graphics.drawString("游戏帮助", 88, 3, 17); // 白色标题字
		graphics.drawString("游戏帮助", 88, 4, 17); // 下移一像素重绘，加粗
        // 滚动条滑块
		graphics.fillRect(176 - 8, 30 + lastKeyCode / 9, 3, 40);
		// === 滚动内容区域 ===
		graphics.setClip(5, 25, 176 - 17, 220 - 47);
		for (byte line = 0; line < helpText.length; line++) 
		{
			graphics.drawString(helpText[line], 6, 25 + 1 + line * 19 - lastKeyCode, 20);
		}
	}
	private void scrollHelp(int dir) 
	{
        // lastKeyCode is the scroll offset in pixels, moved one 19-pixel line per key. The lower
        // bound allows scrolling until helpText.length-8 lines are hidden; with 20 lines that is
        // 228.
        if (((dir == Canvas.DOWN || dir == Canvas.KEY_NUM8) && lastKeyCode < 19 * (helpText.length + 1 - 9))) 
        {
			lastKeyCode += 19;
		} 
        else if (((dir == Canvas.UP || dir == Canvas.KEY_NUM2) && lastKeyCode > 10)) 
		{
			lastKeyCode -= 19;
		}
		
		// Key code 21 leaves help and returns to the menu kept in mpLimit.
		if (dir == 21)
		{
			gotoMenu(mpLimit);
			updateScene();
		}
	}
	private Image[] loadSpriteSheet(int numFrames, String path) 
	{
		InputStream inputStream = getClass().getResourceAsStream(path);
		DataInputStream in = new DataInputStream(inputStream);
		Image[] frames = new Image[numFrames];
		short[] frameSizes = new short[numFrames];
		
		byte[] rawFrameData = new byte[12000];
		byte[] frameHeaderInfo = new byte[18];
		byte[] frameFooterInfo = new byte[12];
		Image img = null;
		int offset = 0;
		
		try 
		{
			// 读取帧头信息
			for (int i = 0; i < frameHeaderInfo.length; i++) 
			{
				frameHeaderInfo[i] = in.readByte();
			}
			for (int i = 0; i < frameFooterInfo.length; i++) 
			{
				frameFooterInfo[i] = in.readByte();
			}
			for (int i = 0; i < frameSizes.length; i++) 
			{
				frameSizes[i] = in.readShort();
			}
			// 读取每一帧的数据并构建图像
			for (int i = 0; i < numFrames; i++) 
			{
				// Each frame of S bytes is stored as S-32 raw bytes; the other 32 come from the
				// shared 18-byte head, the shared 12-byte tail and two zero bytes. Frames larger
				// than 12032 bytes overflow rawFrameData.
				for (int j = 0; j < (frameSizes[i] - 32); j++) 
				{
					rawFrameData[j] = in.readByte();
				}
				
				// 构造完整的 PNG 头部信息
				byte[] completeFrameData = new byte[frameSizes[i]];
				for (int k = 0; k < frameHeaderInfo.length; k++) 
				{
					completeFrameData[k] = frameHeaderInfo[k];
				}
				for (int k = 0; k < 2; k++) 
				{
					completeFrameData[k + 18] = rawFrameData[k];
				}
				completeFrameData[20] = 0;
				completeFrameData[21] = 0;
				for (int k = 0; k < 3; k++) 
				{
					completeFrameData[k + 22] = rawFrameData[k + 2];
				}
				for (int k = 0; k < (frameSizes[i] - 37); k++) 
				{
					completeFrameData[k + 25] = rawFrameData[k + 5];
				}
				for (int k = 0; k < frameFooterInfo.length; k++) 
				{
					completeFrameData[(frameSizes[i] - 12) + k] = frameFooterInfo[k];
				}
				
				// 创建图像
				img = Image.createImage(completeFrameData, 0, completeFrameData.length);
				frames[i] = img;
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			System.out.println("Load error!");
		}
		return frames;
	}
}
