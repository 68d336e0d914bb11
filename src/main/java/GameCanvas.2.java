import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen that also acts as the game thread's Runnable; startGame starts a new thread on this
 * instance.
 */
public final class GameCanvas extends Canvas implements Runnable
{
 	private static final byte GAME_STATE_EXIT_DOING = -4;
	private static final byte GAME_STATE_PAUSE_DOING = 45;
	
	private static final byte GAME_STATE_TRANSITION = 11;
	
	public byte mode;
	private boolean paused = false;
	
	private boolean canStart = false;
	private boolean cooldown = false;
	private boolean fever = false;
	private int bonusScore;
	private boolean autoPlay = false;
	
	private Image arrowImage;
	private String[] labels2 = new String[78];
	
	private short[] itemCounts = new short[4];
	private boolean gaveItem = false;
	
	
	private short[] itemCounts2 = new short[4];
	
	
	private byte difficulty2 = 3;
	private int cursorRow = 26;
	private int cursorCol = 26;
	private int lastSelection = -1;
	
	private int actorX = -96;
	private int actorY = 304;
	private int[] gameTimes = {200,0};
	private int animFrame;
	private int lastKey = -1;
	
	private int spareCount = 3;
	private int combo2;
	private int bonusTime;
	private int elapsedFrames;
	private int[] counters = new int[5];
	private int beats;
	private boolean hit = false;
	
	
	private boolean active = false;
	private boolean ended = false;

	private int pendingSelection = -1;
	private int boostTurns = -1;
	private int bonusTimer;
	private int bonusCount;
	private int attackType;
	private boolean autoMove = false;
	
	private boolean inputLocked = false;
	
	private int[] counters2  = {4,0,0,0,0};
	private int month = 1;
	private int day = 1;
	private int bonusLevel = 0;
	private int hour = 6;
		
	public int currentChoice = -1;
	private boolean inDialog = false;
	private int animTimer;
	
	private boolean isEditing = false;
	private boolean confirmPressed = false;
	private char[] initials = new char[3];
	private String inputText = "";
	
		
	private byte initialCount;
	private byte cursorRow2;
	private byte animPhase;
	public AnimationPlayer figure;
	public static SpriteData[] sprites;
	
    public byte[] mapData;
    public byte[] map;


    public int cameraMinY = -96;
    public int cameraMaxY = 304;
            
	public Image backBuffer;

	public Graphics backGraphics;
	public int itemX;
    public int itemY;
    public int enemyX;
    public int enemyY;
    public int goalX;
    public int goalY;
    public int mapWidth = 58;
    public int mapHeight = 58;
    public byte defaultIndex = -1;
    private Image backgroundImage;
	private Image selectedImage;

	private int[] resources = new int[]{
		50,
		1000,
		100,
		50,
	};
	
	public Game game;
	private Thread gameThread;
	private byte gameState;
	
	public static Image[] images;

	private byte bgVariant;
  	
	private byte introTimer = 8;
	
    private DataInputStream dataInput;
	private byte pendingByte;
	private byte expValue;
	
	
	private static final String[] creditsText = 
    {
    	"示例无线代理发行",
        "发行商网站:",
        "http://www.publisher.example",
        "客服电话:",
        "010-00000000",
        "客服email:",
        "support@publisher.example",
        "内容提供：",
        "示例软件有限公司",
        "官方网站：",
        "www.developer.example",
        "版本号：1.0.0",
        
    };

	 private static final String[] helpText =
	        {
		    
			"游戏介绍：",
	    	"唱响女生新时代选秀",
	    	"节目又开始了，一星",
	    	"期一场比赛，共１０",
	    	"场。历年的比赛让主",
	    	"角了解到，不光要唱",
	    	"的好，人气也非常重",
	    	"要，所以主角要在不",
	    	"参加比赛的时间奔走",
	    	"各地为自己拉票，以",
	    	"便在每个星期的比赛",
	    	"中取得更好的成绩成",
	    	"为冠军，拉票的路上",
	    	"有惊喜也有险恶。",
	    	"",
	    	"游戏中有商店，可以",
	    	"购买补给物品，学校",
	    	"可以花钱学习新的歌",
	    	"曲，医院可以花钱恢",
	    	"复健康，车站可以花",
	    	"钱到地图上任意点，",
	    	"游乐场可以免费恢复", "健康。", "按键设置",
	    	"５键或中间键掷筛子",
	    	"根据点数自动走格子",
	    	"左软键：呼出主菜单",
	    	"数字５键或中间键：", "决定选项。",
	    	"左软键：返回上级菜", "单。",
	    	"方向键：选择选项。",
	    	"＃号键查看当前状态",
	    	"*号键查看卡片状态",
	    	"游戏采用回合制，",
	    	"一天行动4次。",
	    	"游戏只能在本方行动",
	    	"未掷出骰子前保存。",
	    	"音乐游戏操作说明：",
			"拉票和比赛均为音乐",
			"游戏。",
			"拉票３个键：蓝色　",
			"黄色　紫色 对应",
			"４，５，６键。",
			"比赛５个键：蓝色　",
			"黄色　紫色　红色　",
			"绿色分别对应４，",
			"５，６，１，３键。",
			"当下落的物体和黄线",
			"重合时按键有效。",
			"拼字游戏说明：",
			"按下对应的数字键，",
			"拼出正确的歌名。",
			"0键取消上一次选择",
			"", 
			"示例无线代理发行", "发行商网站:", 
			"http://www.publisher.example", "客服电话:", 
			"010-00000000", "客服email:", "support@publisher.example",
			"内容提供：", "示例软件有限公司", "官方网站：", 
			"www.developer.example", 
			"版本号：1.0.0" 
	        };
	
	private byte hpLimit;
	public boolean firstFrame = true;
	public int viewX;
	public int viewY;
	public int width;
	public int height;
		 
   public GameCanvas(Game game)
   {
  	 this.game = game;
  	 
    }
   
    public final void hideNotify()
    {
    	// Skips when already exiting or paused, so a second call cannot overwrite the saved state
    	// with the pause state itself.
    	if(gameState != GAME_STATE_EXIT_DOING && gameState != GAME_STATE_PAUSE_DOING)
        {
        	stopSound();
        	
        	// Keeps the interrupted state so it can be resumed after the pause.
        	pendingByte = gameState;
            gameState = GAME_STATE_PAUSE_DOING;
        }
    }

    public final void showNotify()
    {
    	
    }
    
	private final void loadResources() throws Exception
	{
		// serviceRepaints blocks until the pending paint is done, so the screen is drawn before
		// the slow loading starts.
		repaint();
		serviceRepaints();
		
		expValue = -1;
		introTimer = 0;

		images = new Image[17];
		bgVariant = 0;
		// loads in 17 steps, repainting after each; while paused the step is repeated
		for(; bgVariant < 17; bgVariant++)
		{
			// While paused, the decrement below cancels the loop increment, so the same step runs
			// again once the pause ends.
			if (gameState != GAME_STATE_PAUSE_DOING)
            {
				if(bgVariant == 5)
				{
					images = loadSpriteSheet(17,"/normal.bin");
					arrowImage = Image.createImage("/arrow.png");
				}
				else if(bgVariant == 6)
				{
					// Allocates map and mapData, so it must run before the map bytes are read into
					// them.
					initBuffers();
					dataInput = new DataInputStream(getClass().getResourceAsStream("/map.dat"));
				
					dataInput.skip(5);
					// Width and height are single signed bytes; their product must not exceed 3364
					// (58 x 58), the size of the map arrays.
					mapWidth = dataInput.readByte();
					dataInput.skip(3);
					mapHeight = dataInput.readByte();
					
					// each cell: 2 skipped bytes, then the map byte and the map data byte
					for(int i = 0;i < mapHeight;++i)
					{
						for(int j = 0;j < mapWidth;++j)
						{
							dataInput.skip(2);
							map[i*mapWidth+j] = dataInput.readByte();
							mapData[i*mapWidth+j] = dataInput.readByte();
							
						}
					}
					dataInput.close();
					backgroundImage = Image.createImage("/t0.png");
					selectedImage = Image.createImage("/t1.png");
					
					loadSprites(new DataInputStream(getClass().getResourceAsStream("/face.bin")));
					
				}
				else if(bgVariant ==9){
					// Shifting left by 5 multiplies by 32, so a value of 3 becomes 96.
					itemX = nextRandom(5) << 5;
		            itemY = nextRandom(6) << 5;
		            goalX = nextRandom(5) << 5;
		            goalY = nextRandom(6) << 5;
		            enemyX = nextRandom(11) << 5;
		            enemyY = nextRandom(12) << 5;
					setImageSet(0);
					figure = new AnimationPlayer(0);
					figure.setAnimation(0, true);
				}
				else if(bgVariant == 11)
				{
					// readChar reads two bytes per character, high byte first.
					dataInput = new DataInputStream(getClass().getResourceAsStream("/songName.txt"));
				
					// song names, one per line, separated by "\r\n"
					dataInput.skip(2);
					StringBuffer buffer = new StringBuffer();
					// Exactly 78 names are read, one per slot of labels2; a shorter file throws
					// EOFException when the read runs past the end.
					for(int i=0;i<78;++i)
					{
						// Consumes the '\n' that follows the previous line's '\r'.
						if (i > 0)
							dataInput.readChar();
						// The buffer is reused, so it is emptied before each name.
						buffer.delete(0, buffer.length());
						char c;
						// A name ends at '\r'; the '\r' itself is not stored.
						while((c = dataInput.readChar()) != '\r')
						{
							buffer.append(c);
						}
						labels2[i] = buffer.toString();
					}
					
					dataInput.close();
				}
                
                repaint();
                serviceRepaints();
            }
            else
            	bgVariant--;
		}
        
        // Set only after all 17 steps have finished.
        gameState = GAME_STATE_TRANSITION;
        
         repaint();
         serviceRepaints();
	}
	
	private void initBuffers()
	{
    	// The 208 x 240 back buffer matches the width and height set below.
    	backBuffer = Image.createImage(208, 240);
    	backGraphics = backBuffer.getGraphics();
    	
    	this.width = 208;
		this.height = 240;
		// 3364 = 58 x 58 cells, the default map size.
		mapData = new byte[3364];
		map = new byte[3364];

	}
	
	private final void resetGame()
    {
		paused = false;
   	 	// Matches the field's initial value, where only the first counter starts at 4.
   	 	counters2 = new int[5];
   	 	counters2[0] = 4;
        cooldown = false;
        fever = false;
        bonusScore = 0;
        autoPlay = false;
        
        
        itemCounts = new short[4];
        gameTimes[0] = 200;
        gameTimes[1] = 100;
        actorX = -96;
        actorY = 304;
        lastSelection = -1;
        cursorRow = 26;
        cursorCol = 26;
        gaveItem = false;
        
        
        animFrame = 0;
        lastKey = -1;
        difficulty2 = 3;
        
        itemCounts2 = new short[4];
        
        cursorRow2 = 0;
        animPhase = 0;
        cameraMinY = -96;
        cameraMaxY = 304;
        setImageSet(0);
        isEditing = false;

        confirmPressed = false;
        initials = new char[3];
        inputText = "";
        initialCount = 0;
        defaultIndex = -1;
        firstFrame = true;
        
        inDialog = false;
        animTimer = 0;
        currentChoice = -1;
        resources[0] = 50;
        resources[1] = 1000;
        resources[2] = 100;
        resources[3] = 50;
        month = 1;
        day = 1;
        bonusLevel = 0;
        inputLocked = false;
        boostTurns = -1;
        pendingSelection = -1;
        bonusCount = 0;
        attackType = 0;
        autoMove = false;
        bonusTimer = 0;
        hit = false;
        ended = false;
        beats = 0;
        elapsedFrames = 0;
        counters = new int[5];
        bonusTime = 0;
        hour = 6;
        spareCount = 3;
        combo2 = 0;
	}
	
	 /**
	  * Reads a big-endian unsigned 16-bit count (0 to 65535), then that many sprite records from
	  * the same stream.
	  */
	 public final void loadSprites(DataInputStream stream)
	 {
		 try
		 {
			 int spriteCount;
			 sprites = new SpriteData[spriteCount = stream.readUnsignedShort()];
			 for(int i = 0; i < spriteCount; i ++)
			 {
				        sprites[i] = new SpriteData();
                        sprites[i].load(stream);
			 }
		 }
		 catch(Exception ex)
		 {
			 // Errors are only printed, so after a failed read, sprites can hold null entries from
			 // the failing index onward.
			 ex.printStackTrace();
		 }
	 }
	
	
  
    public final void startGame() 
	{
		gameThread = new Thread(this);
		gameThread.start();
	}
    
    public final void stopGame()
	{
		// Clears the thread reference before the application is destroyed.
		gameThread = null;
		game.destroyApp(true);
	}

}
