/*
 * Runs one background thread that polls a state number about every 100 ms and switches the display
 * between the title canvas, the game canvas and the instructions form, dropping each canvas and
 * calling System.gc before building the next. Map bytes come from a bundled .bin resource, from a
 * URL, or from the single record in the "sot" record store. A header of body length, region count
 * and per-region lengths is parsed into regionBounds before the body is read into mapData. Region
 * images are decoded from mapData, and 40x40 tile grids are copied into the shared static tileMap.
 */
package cn.com.fenleria;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 主类(MIDlet)/入口类 提供产品的进入/退出功能 并且作为游戏主循环
 * 
 */
public class ElementMidlet extends MIDlet implements Runnable {

	/**游戏中的MIDLET对象*/
	public ElementMidlet midlet;
	
	/**显示器*/
	Display display = Display.getDisplay(this);
	
	/**
	 * 当前状态值<br>
	 * -1-首屏 <br>
	 * 0-游戏标题 ：由MainCanvas负责显示<br>
	 * 1-游戏中 ：由GameCanvas负责显示<br>
	 * 99无显示
	 */
	public int state = -1;
	
	/**
	 * Incremented once per loop pass; passes where it reaches 49, 99, 149 and so on trigger a
	 * garbage collection.
	 */
	public int frameCounter = 0;// 帧计数
	
	/**
	 * 请求退出标志.<br>
	 * 如果该参数设为true时，将会停止独立线程循环<br>
	 * 从而退出游戏
	 */
	public boolean quitRequested = false;
	
	public boolean paused = false;
	
	/**游戏背景声音*/
	public Sound bgmSound = null; 
	
	/**变身音效*/
	public Sound changeSound = null;
	
	/**抓捕音效*/
	public Sound catchSound = null; 
	
	/**攻击音效*/
	public Sound attackSound = null; 
	
	public boolean soundOn= false; 
	
	/**游戏专用的Canvas*/
	public GameCanvas gameScreen = null;
	
	/**游戏标题Canvas*/
	public MainCanvas titleScreen = null;
	
	/**说明页*/
	public InstructionsForm instructionsForm = null;
	
	/**地图数据*/
	public byte[] mapData = null;
	
	/**解析后的地图数据*/
	public static byte[][] tileMap = new byte[40][40];
	
	/**地图数据大小*/
	public static int mapDataSize = 8628;
	
	/**区域边界*/
	private int[][] regionBounds = null;
	
	/**区域数目*/
	private int regionCount;
	
	/**对话框信息*/
	public String[] dialogTexts = new String[17];
	
	/**游戏独立线程*/
	public Thread gameThread;
	
	public static final byte tileCode1 = 1;
	public static final byte tileCode2 = 2;
	public static final byte tileCode3 = 3;
	public static final byte tileCode4 = 4;
	public static final byte tileCode5 = 5;
	public static final byte tileCode6 = 6;
	public static final byte tileCode7 = 7;
	public static final byte tileCode8 = 8;
	public static final byte tileCode9 = 9;
	public static final byte tileCode10 = 10;
	public static final byte tileCode11 = 11;
	public static final byte tileCode12 = 12;
	public static final byte tileCode13 = 13;
	public static final byte tileCode14 = 14;
	public static final byte tileCode15 = 15;
	public static final byte tileCode16 = 16;
	public static final byte tileCode17 = 17;
	public static final byte tileCode18 = 18;
	public static final byte tileCode19 = 19;
	public static final byte tileCode20 = 20;
	public static final byte tileCode21 = 21;
	public static final byte tileCode22 = 22;

	
	/**
	 * 构造函数<br>
	 * 一般调用线程的start()方法
	 */
	public ElementMidlet() {
		// Self-reference handed to every canvas and form built here, so they can call back into
		// this MIDlet.
		midlet = this;
		gameThread = new Thread(this);
		// Any failure while reading the sounds is only printed, so the Sound fields that were not
		// reached stay null.
		loadSounds();//加载声音
		
		//给对话赋值
		dialogTexts[0]="谢谢你救了我，安特，赶快去救其他人吧！";
		dialogTexts[1]="安特，你终于来了。帕拉丝精灵你跟安特去吧";
		dialogTexts[2]="我已经没有什么东西可以送你了，愿上帝保佑国王吧！";
		dialogTexts[3]="你好，这里是米尔高原，跨过这个高原就进入了雪域高原…";
		dialogTexts[4]="真是可怜啊！国王也被变成树人了。";
		dialogTexts[5]="漫天飞雪…嗯…下一句是什么啊？你也不知道？？笨蛋！！！";
		dialogTexts[6]="大雪封山，难得一个勇士进来除怪。你也是来除怪的？拜托，帅哥，你行不行啊？！";
		dialogTexts[7]="那些树人不管我的事哦，那别找我的麻烦。";
		dialogTexts[8]="好多年没有下这么大雪了…";
		dialogTexts[9]="看过电影（后天）吗？这里的冰层也会断裂哦…";
		dialogTexts[10]="这里的木桶可千万别轻易打碎哦...应该多想、多观察哦。";
		dialogTexts[11]="水中的芦苇像沙发一样，舒服极了。";
		dialogTexts[12]="近期河中也出现怪物了，唉…不知明天还会怎样？";
		dialogTexts[13]="南面有个小岛，国王可能就在上面哦。";
		dialogTexts[14]="把所有的村民都救出来吧，去把那个魔头打败。";
		dialogTexts[15]="…呀…呀…";
		dialogTexts[16]="王子你好，快去河对岸救出我们的村长吧，他将赐予你召唤的力量；许多大陆的人都被变成树人了，你的国民都期待你...";
		
		// Built before the thread starts, because the first loop pass shows titleScreen and would
		// fail on null.
		titleScreen = new MainCanvas(midlet);
		gameThread.start();
	}
	
	/**
	 * 游戏主循环
	 */
	public void run() {
		// Each pass acts on the current state and then sleeps 100 ms, so this also sets the
		// repaint rate.
		while (!quitRequested) {
			// Startup state: the title canvas is shown once, then the menu state takes over.
			if (state == -1) {//显示首页
				display.setCurrent(titleScreen);
				state = 0;
			} else if (state == 0) {//主菜单状态
				// New game: the title canvas is released and collected, with a one-second pause,
				// before the game canvas is built and its stage loaded.
				if (titleScreen.screenState == 3) {//开始新游戏状态
					titleScreen = null;
					System.gc();
					sleep(1000);
					gameScreen = new GameCanvas(midlet);
					gameScreen.loadStage();
					// Sets the game canvas's own state to 16 before showing it; this loop itself
					// reacts only to game states 1 and 5.
					gameScreen.state=16;
					display.setCurrent(gameScreen);
					state = 1;
				} else if (titleScreen.screenState == 4) {//继续游戏状态
					titleScreen = null;
					System.gc();
					sleep(1000);
					gameScreen = new GameCanvas(midlet);
					gameScreen.loadGame();
					// Levels up to 2 restart through loadStage; later levels need the map kept in
					// the record store.
					if (gameScreen.level <= 2) {
						gameScreen.loadStage();
						display.setCurrent(gameScreen);
					} else {
						// On failure loadSavedGame sets the game canvas state to 21, and the
						// canvas is still shown.
						loadSavedGame();
						display.setCurrent(gameScreen);
					}
					state = 1;
				} else if (titleScreen.screenState == 5) {//说明页面状态
					// Mode 0 makes the form's Back return to the title. screenState 2 keeps this
					// request from firing again. State 99 matches no branch, so the loop only
					// idles until showTitleScreen sets state 0.
					instructionsForm = new InstructionsForm(midlet, 0);
					display.setCurrent(instructionsForm);
					titleScreen.screenState = 2;
					state = 99;//无显示状态
				} else {
					// Any other menu state just redraws the title canvas once per pass.
					titleScreen.repaint();
				}
			} else if (state == 1) {
				// Back to the menu: the game canvas is dropped and collected before a new title
				// canvas is created with screenState 2.
				if (gameScreen.state == 1) {//返回主菜单
					gameScreen = null;
					System.gc();
					sleep(1000);
					titleScreen = new MainCanvas(midlet);
					titleScreen.screenState = 2;
					display.setCurrent(titleScreen);
					state = 0;
				} else if (gameScreen.state == 5) {//说明界面
					// Mode 1 makes Back return to the game. Game state 7 stops the request from
					// repeating, and state 99 idles the loop until showGameScreen sets state 1.
					instructionsForm = new InstructionsForm(midlet, 1);
					display.setCurrent(instructionsForm);
					gameScreen.state = 7;
					state = 99;//无显示状态
				} else {
					gameScreen.repaint();
				}
			}
			
			// 内存回收 及帧计数清零
			if (frameCounter % 50 == 49) {
				System.gc();
			}
			
			frameCounter++;
			// An int cannot exceed MAX_VALUE, so this fires when the increment lands on it and
			// resets the counter before the next increment could wrap negative.
			if (frameCounter >= Integer.MAX_VALUE) {
				frameCounter = 0;
			}
			
			sleep(100);
		}
	}
	
	/**
	 * Interruptions and any other exception are swallowed, so the call may return early without
	 * notice.
	 */
	public void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 显示游戏主页
	 */
	public void showTitleScreen() {
		// Called from the instructions form's Back; state 0 puts the main loop back into its menu
		// branch.
		display.setCurrent(titleScreen);
		state = 0;
	}
	
	/**
	 * 显示游戏中界面
	 */
	public void showGameScreen() {
		// Called from the instructions form's Back; state 1 resumes the loop's in-game branch.
		display.setCurrent(gameScreen);
		state = 1;
	}
	
	/**
	 * 退出游戏
	 */
	public void quit() {// 退出程序
		// Stops the loop after its current pass; clearing gameThread drops only the reference and
		// does not stop the thread.
		quitRequested = true;
		gameThread = null;
		try {
			destroyApp(true);
			this.notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载音效
	 */
	public void loadSounds(){
		// Each tone file is read once into a buffer of fixed size (75, 25, 20 and 44 bytes) and
		// wrapped as a tone-format Sound. The background music gets gain 180 and the effects get
		// 255.
		try {
			InputStream is;
			byte[] bgm = null;
			bgm = new byte[75];
			is = this.getClass().getResourceAsStream("/res/sound/bg.ott");// 背景音乐
			is.read(bgm);
			is.close();
			bgmSound = new Sound(bgm, Sound.FORMAT_TONE);
			bgmSound.setGain(180);
			bgm = null;
			
			byte[] change = null;
			change = new byte[25];
			is = this.getClass().getResourceAsStream("/res/sound/change.ott");
			is.read(change);
			is.close();
			changeSound = new Sound(change, Sound.FORMAT_TONE);
			changeSound.setGain(255);
			change = null;
			
			byte[] catchm = null;
			catchm = new byte[20];
			is = this.getClass().getResourceAsStream("/res/sound/catch.ott");
			is.read(catchm);
			is.close();
			catchSound = new Sound(catchm, Sound.FORMAT_TONE);
			catchSound.setGain(255);
			catchm = null;
			
			byte[] attack = null;
			attack = new byte[44];
			is = this.getClass().getResourceAsStream("/res/sound/attack.ott");
			is.read(attack);
			is.close();
			attackSound = new Sound(attack, Sound.FORMAT_TONE);
			attackSound.setGain(255);
			attack = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载游戏存档
	 */
	protected void loadSavedGame() {
		// The store is created if absent. The first enumerated record holds the same layout as a
		// .bin map: header, then body. If there is no record or any read fails, the game canvas
		// state becomes 21.
		try {
			RecordStore m_recordStore = RecordStore.openRecordStore("sot", true);
			RecordEnumeration SavedGame = m_recordStore.enumerateRecords(null, null, false);
			byte[] data = (byte[]) SavedGame.nextRecord();
			m_recordStore.closeRecordStore();
			ByteArrayInputStream byteIs = new ByteArrayInputStream(data);
			data = null;
			System.gc();
			DataInputStream dis = new DataInputStream(byteIs);
			// Closing a ByteArrayInputStream has no effect, so reading through dis still works
			// afterwards.
			byteIs.close();
			readMapHeader(dis);
			dis.readFully(mapData);
			dis.close();
			dis = null;
			gameScreen.loadDownloadedLevel();
		} catch (Exception e2) {
			gameScreen.state = 21;
		}
	}
	
	/**
	 * 保存游戏进度
	 */
	public void saveGame() {
		try {
			RecordStore m_recordStore = RecordStore.openRecordStore("sot", true);
			// With exactly one record it is overwritten as record id 1; any other count, zero
			// included, adds a new record.
			if (m_recordStore.getNumRecords() != 1)// 游戏存档存在与否状态判断
			{
				m_recordStore.addRecord(mapData, 0, mapData.length);
			} else// 只有一个存档
			{
				m_recordStore.setRecord(1, mapData, 0, mapData.length);
			}
			// mapData is cleared after saving, so callers must reload it, as loadMapFromUrl does
			// through loadSavedGame.
			mapData = null;
			System.gc();
			m_recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载地图
	 * @param url
	 */
	public void loadMapFromUrl(final String url) {
		try {
			// readFully below needs exactly mapDataSize (8628) bytes; a shorter stream throws and
			// sets the game canvas state to 22.
			ContentConnection c = (ContentConnection) Connector.open(url,Connector.READ, true);
			DataInputStream dis = c.openDataInputStream();
			mapData = new byte[mapDataSize];
			dis.readFully(mapData);
			this.saveGame();
			dis.close();
			dis = null;
			c.close();
			c = null;
			// The raw download was stored first, so this parses header and body back out of the
			// record store into mapData and regionBounds.
			loadSavedGame();
		} catch (Exception e) {
			mapData = null;
			e.printStackTrace();
			gameScreen.state = 22;//从网络加载游戏存档错误
		}
	}
	
	/**
	 * 根据区域编号读取图片数据
	 */
	public final Image getRegionImage(int regionSeq) {
		Image result = null;
		
		try {
			// Out-of-range numbers return null. Region n is the byte slice of mapData starting at
			// regionBounds[n][0] with length regionBounds[n][1]. For example, lengths 100 and 200
			// make region 1 start at offset 100.
			if (0 <= regionSeq && regionSeq < regionCount) {
				result = Image.createImage(mapData, regionBounds[regionSeq][0],regionBounds[regionSeq][1]);
			}
		} catch (Exception e) {
			System.out.println("getImageError:" + " Load Image" + e);
		}
		return result;
	}
	
	/**
	 * 加载图片
	 * @param url 图片资源路径
	 * @return
	 */
	public static Image loadImage(String url) {
		Image image = null;
		try {
			// Relative names are placed under /res/, so "a.png" becomes "/res/a.png"; a missing or
			// bad image is printed and null is returned.
			String name = "/res/" + url;
			image = Image.createImage(name);
		} catch (Exception run) {
			run.printStackTrace();
		}
		return image;
	}
	
	/**
	 * 读取bin地图文件数据
	 * @param dis 数据流
	 */
	public void readMapHeader(DataInputStream dis) {
		// Reads an int body length that sizes mapData, an unsigned 16-bit region count, then one
		// 16-bit length per region. Offsets are running sums, so lengths 1600 and 300 give
		// {0,1600} and {1600,300}. The body is left unread for the caller.
		try {
			mapData = new byte[dis.readInt()];
			regionCount = dis.readChar();
			regionBounds = new int[regionCount][2];
			int seek=0;
			for (int i=0; i<regionCount; i++) {
				regionBounds[i][0] = seek;
				regionBounds[i][1] = dis.readChar();
				seek+=regionBounds[i][1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取bin地图文件
	 * @param name 文件名
	 */
	public void loadMapResource(String name) {
		try {
			// Reads the header, then the whole body, from the resource "/res/" + name + ".bin".
			DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/res/" + name + ".bin"));
			readMapHeader(dis);
			dis.readFully(mapData);
			dis.close();
			dis = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载地图块
	 * @param regionSeq 区域编号
	 */
	public void loadTiles(int regionSeq) {
		// Copies 40x40 = 1600 bytes row by row from the region's start offset. Cell (i, j) comes
		// from offset + i*40 + j, so with offset 1600, cell (2,3) reads byte 1683. The static grid
		// is shared with Player's collision checks.
		for (int i = 0; i < tileMap.length; i++) {
			for (int j = 0; j < tileMap[i].length; j++) {
				tileMap[i][j]=mapData[regionBounds[regionSeq][0] + i * tileMap.length + j];
			}
		}
	}
	
	
	// Override Methods
	
	/**
	 * 启动MIDlet时调用的方法
	 * @throws MIDletStateChangeException
	 */
	protected void startApp() throws MIDletStateChangeException {
	}

	/**
	 * 暂停MIDlet时调用的方法
	 */
	protected void pauseApp() {
	}

	/**
	 * 销毁MIDlet时调用的方法
	 * @param unconditional 布尔值
	 * @throws MIDletStateChangeException
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}
	
	/**
	 * 重置地图<br>
	 * 清空地图数据并重新设置内存
	 */
	public void resetMap() {
		// Drops the map bytes and the region table; regionCount is left as it was.
		mapData = null;
		regionBounds = null;
		System.gc();
		sleep(100);
	}
	
	/**
	 * 获取随机数
	 * @param range
	 * @return
	 */
	public static int randomInt(int range) {
		// Returns a value from 0 to range inclusive: with range 3, nextInt % 4 lies in -3..3 and
		// abs gives 0..3. Range 0 always gives 0, and range -1 divides by zero.
		Random r = new Random();
		int i = r.nextInt();
		return Math.abs(i % (range + 1));
	}

}
