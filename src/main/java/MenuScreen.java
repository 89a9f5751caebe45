/*
 * Runs a paged launcher menu of external application links, and also holds the game's save
 * routines and fixed id tables. initMenu reads the URL properties through getAppUrl and sets up
 * the page order in static fields. updateMenu, called with the current key state, moves the list
 * cursor, changes page and chooses a URL. drawMenu paints the current page in full when
 * GameScreen.needsRedraw is set, and otherwise repaints only the animated strips. resetSaveData
 * and persistState use one fixed byte layout for GameScreen's save buffers, and getStringId,
 * getResourcePath and getResourceSize map group and item numbers to fixed values.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//==================================================
public final class MenuScreen {
//--------------------------------------------------
	public static int selected;//当前菜单页，等于itemCount时菜单结束
	/**
	 * Like listOneIndex, listTwoIndex and operatorIndex, this is set to -1 by initMenu when its
	 * page is hidden. Because selected never goes negative, -1 never matches a page.
	 */
	public static int sportsIndex;//体育应用在所有应用中位置
	public static int cursor;//应用列表光标
	/**
	 * Holds the pending page move: -1, 0 or +1. updateMenu applies it only after 300 ms with no
	 * further left or right press, then resets it to 0.
	 */
	public static int scrollDir = 0;//左右滚动
	public static int topCount = 0;//顶部应用数目（0-3）
	public static int listOneCount = 0;//第一列表应用数目（3-6）
	public static int listTwoCount = 0;//第二列表应用数目（7-10）
	public static int itemCount = 0;//菜单页总数
	public static int listOneIndex;//第一列表在所有菜单页中位置
	public static int listTwoIndex;//第二列表在所有菜单页中位置
	public static int operatorIndex;//运营商页在所有菜单页中位置
	/**
	 * Packed list of the top slots (0-2) that were not deleted. Entries at or past topCount are
	 * unused.
	 */
	public static int[] topItems;//顶部应用在应用列表中位置
	/**
	 * Packed slot numbers (0-3) for list one. Add 3 to a slot to get its getAppUrl id, so slot 1
	 * gives id 4.
	 */
	public static int[] listOneItems;
	/**
	 * Packed slot numbers (0-3) for list two. Add 7 to a slot to get its getAppUrl id.
	 */
	public static int[] listTwoItems;
	/**
	 * Compared with GameScreen.currentTime, so both must use the same millisecond clock.
	 */
	public static long lastInputTime = 0;//上一次左右键按下时间
	public static String[] topUrls;//顶部应用Url
	public static String[] listOneUrls;
	public static String[] listTwoUrls;
	/**
	 * Scratch holder for the sports and operator URL checks in initMenu.
	 */
	public static String tmpUrl;
	public static Image[] topIcons;//顶部应用图标
	public static Image[] listOneIcons;
	public static Image[] listTwoIcons;
	public static Image leftButton;//键位图片
	public static Image leftArrow;//左右箭头
	public static Image leftArrowPressed;
	public static Image rightArrow;
	public static Image rightArrowPressed;
	public static Image rightButton;
	public static Image sportsHeader;//体育标题图片
	public static Image listHeader;//列表类标题图片
//--------------------------------------------------
	static int[] topTextIds = {0, 36, 78};
	//列表应用对应的文本编号
	static int[] listOneTextIds = {137, 146, 162, 222};
	/**
	 * Both text id tables are indexed by slot number, not by visible row. The last slot of each
	 * list uses the same text id, 222.
	 */
	static int[] listTwoTextIds = {191, 197, 207, 222};
//==================================================
	MenuScreen() {}
//==================================================
	public static final void initMenu() {
		// Every call rebuilds the whole page plan from the application properties, so it must run
		// before the first drawMenu or updateMenu.
		selected = 0;
		scrollDir = 0;//左右滚动
		cursor=0;//应用列表光标
		topCount = 0;
		listOneCount = 0;
		listTwoCount = 0;
		listOneIndex = -1;
		listTwoIndex = -1;
		sportsIndex = -1;
		operatorIndex = -1;
		GameScreen.selectedUrl = null;
		topItems = new int[3];
		topUrls = new String[3];
		listOneItems = new int[4];
		listTwoItems = new int[4];
		listOneUrls = new String[4];
		listTwoUrls = new String[4];
		//顶部应用列表，可在首页直接显示
		for (int i=0;i<3;i++) {
			// getAppUrl never returns null, so these equals calls cannot throw. A top slot is
			// dropped only for "del". A slot whose URL is "no" or empty still gets a page, but
			// that page has no launch prompt.
			topUrls[i] = getAppUrl(i);
			//描述文件中URL设为del，表示此应用从列表删除，不进行显示
			if (!topUrls[i].equals("del")) {
				topItems[topCount]=i;
				topCount++;
			}
		}
		//两个应用列表
		for (int i=0;i<4;i++) {
			listOneUrls[i] = getAppUrl(i+3);
			// List slots are stricter than top slots: "del", "no" and empty all hide the entry.
			// For example, with slot URLs "a", "no", "b", "" the result is listOneItems = {0, 2}
			// and listOneCount = 2.
			if (!listOneUrls[i].equals("del") && !listOneUrls[i].equals("no") && !listOneUrls[i].equals("")) {
				listOneItems[listOneCount] = i;
				listOneCount++;
			}
			listTwoUrls[i] = getAppUrl(i+7);
			if (!listTwoUrls[i].equals("del") && !listTwoUrls[i].equals("no") && !listTwoUrls[i].equals("")) {
				listTwoItems[listTwoCount] = i;
				listTwoCount++;
			}
		}
		// Page order is the top pages first, then list one, list two, sports and operator. Each
		// optional page takes the next free number. For example, with 2 top pages and both lists
		// present, the lists get 2 and 3 and sports gets 4.
		itemCount = topCount;
		if (listOneCount>0) {
			listOneIndex = itemCount;
			itemCount++;
		}
		if (listTwoCount>0) {
			listTwoIndex = itemCount;
			itemCount++;
		}
		//体育
		tmpUrl = getAppUrl(11);
		if (!tmpUrl.equals("del") && !tmpUrl.equals("no") && !tmpUrl.equals("")) {
			sportsIndex = itemCount;
			itemCount++;
		}
		//运营商
		tmpUrl = getAppUrl(12);
		if (!tmpUrl.equals("del") && !tmpUrl.equals("no") && !tmpUrl.equals("")) {
			operatorIndex = itemCount;
			itemCount++;
		}
		GameScreen.needsRedraw = true;
	}
//==================================================
	public static final void drawMenu(Graphics g) {
		// initMenu starts with selected = 0, and updateMenu sets selected to itemCount when
		// loading starts. From then on nothing is drawn until initMenu runs again.
		if (selected>=itemCount) {
			return;
		}
		int p=0;
		// The full paint runs only when a page change or cursor move has set needsRedraw. The code
		// after this block repaints only the strips that animate each frame.
		if (GameScreen.needsRedraw) {
			drawGradientBackground(g);
			if (selected<topCount) {
				// Anchor 17 is HCENTER|TOP, so the icon is centred on x = 88, the middle of the
				// 176-wide screen.
				g.drawImage(topIcons[topItems[selected]], 88, 5, 17);
				GameScreen.drawParagraph(g,
					GameScreen.getText(topTextIds[topItems[selected]]),
					88,190,170,30,10,1);
				// The top pages have no list, so the cursor is cleared here. A later switch to a
				// list page then starts on its first row.
				cursor=0;
			} else if(selected==listOneIndex) {
				g.drawImage(listHeader, 88, 2, 17);
				GameScreen.currentFont.style.palette = 2;
				GameScreen.drawText(g,GameScreen.getText(126),88,35,12,1);
				GameScreen.currentFont.style.palette = 0;
				for (int i=0;i<listOneCount;i++) {
					// Rows are spaced 35 px apart starting at y = 55. The highlight box starts 7
					// px above its row, so row 2 gives an icon at y = 125 and a box at y = 118
					// that is 29 px tall.
					g.drawImage(listOneIcons[listOneItems[i]], 28, 55+i*35, 20);
					GameScreen.drawParagraph(g,
					GameScreen.getText(listOneTextIds[listOneItems[i]]),
					50,55+i*35,76,50,10,6);
					if (i==cursor) {
						g.setColor(0xff0000);
						g.drawRect(23, 50+i*35-2, 130, 29);
					}
				}
			} else if(selected==listTwoIndex) {
				g.drawImage(listHeader, 88, 2, 17);
				GameScreen.currentFont.style.palette = 2;
				GameScreen.drawText(g,GameScreen.getText(179),88,35,12,1);
				GameScreen.currentFont.style.palette = 0;
				for (int i=0;i<listTwoCount;i++) {
					g.drawImage(listTwoIcons[listTwoItems[i]], 28, 55+i*35, 20);
					GameScreen.drawParagraph(g,
					GameScreen.getText(listTwoTextIds[listTwoItems[i]]),
					50,55+i*35,76,50,10,6);
					if (i==cursor) {
						g.setColor(0xff0000);
						g.drawRect(23, 50+i*35-2, 130, 29);
					}
				}
			} else if(selected==sportsIndex) {
				g.drawImage(sportsHeader, 88, 2, 17);
				GameScreen.currentFont.style.palette = 2;
				GameScreen.drawText(g,GameScreen.getText(227),88,110,12,1);
				GameScreen.drawText(g,GameScreen.getText(236),88,122,12,1);
				GameScreen.currentFont.style.palette = 0;
			}
			else if(selected==operatorIndex) {
				g.drawImage(listHeader, 88, 2, 17);
				GameScreen.currentFont.style.palette = 2;
				GameScreen.drawText(g,GameScreen.getText(250),88,35,12,1);
				GameScreen.currentFont.style.palette = 0;
				GameScreen.drawText(g,GameScreen.getText(267),88,100,12,1);
				GameScreen.currentFont.style.palette = 4;
				GameScreen.drawText(g,GameScreen.getText(276),88,112,12,1);
				GameScreen.currentFont.style.palette = 0;
				GameScreen.drawText(g,GameScreen.getText(291),88,124,12,1);
				GameScreen.drawText(g,GameScreen.getText(301),88,136,12,1);
			}
			// Anchor 40 is BOTTOM|RIGHT, so the button sits in the lower-right corner at (174,
			// 218).
			g.drawImage(rightButton, 174, 218, 40);
			GameScreen.needsRedraw = false;
			GameScreen.fullRedraw=false;
		}
		//箭头左右摆动的偏移量
		p=Math.abs(Math.abs((int)GameScreen.currentTime)/50%14-7)-3;
		if (selected<topCount) {
			// Repaints only the 28 px band from y = 96 where the blinking prompt sits. The icon is
			// drawn again so the part of it inside this band is restored over the new background.
			g.setClip(0, 96, 176, 28);
			drawGradientBackground(g);
			g.drawImage(topIcons[topItems[selected]], 88, 5, 17);
			String url;
			// The prompt and left button appear only for a launchable URL. Top pages with "no" or
			// an empty URL show just the icon.
			if ((url=getAppUrl(topItems[selected]))==null || url.equals("no") || url.equals("")) {
			} else {
				// frameCounter % 10 > 3 holds for 6 of every 10 frames, so the prompt is on for 6
				// frames and off for 4.
				if (GameScreen.frameCounter%10>3) {
					g.setColor(0xff0000);
					g.fillRect(88-30, 100, 30*2, 20);
					GameScreen.drawParagraph(g,
						GameScreen.getText(107),
						88,100,30*2,30,10,3);
				}
				g.setClip(0, 0, 176, 220);
				g.drawImage(leftButton, 2, 218, 36);
			}
		} else {
			// On every page other than a top page, only the two 21 px edge strips are cleared,
			// which are where the swinging arrows are drawn.
			g.setClip(0, 96, 21, 28);
			drawGradientBackground(g);
			g.setClip(176-21, 96, 21, 28);
			drawGradientBackground(g);
			g.setClip(0, 0, 176, 220);
			g.drawImage(leftButton, 2, 218, 36);
		}
		g.setClip(0, 0, 176, 220);
		// The "Pressed" arrow images are drawn once more than 300 ms have passed since the last
		// left or right press. The plain images are drawn during that window. Anchors 6 and 10 are
		// LEFT|VCENTER and RIGHT|VCENTER.
		if (GameScreen.currentTime-lastInputTime>300) {//按键300ms后切换页面
			g.drawImage(leftArrowPressed, 2-p, 110, 6);
			g.drawImage(rightArrowPressed, 176-2+p, 110, 10);
		} else {
			g.drawImage(leftArrow, 2-p, 110, 6);
			g.drawImage(rightArrow, 176-2+p, 110, 10);
		}
		//以下处理体育和运营商页提示闪烁
		if (selected==sportsIndex || selected==operatorIndex) {
			if (GameScreen.frameCounter%10>3) {
				g.setColor(0xff0000);
				g.fillRect(88-55, 200, 55*2, 12);
				GameScreen.drawParagraph(g,
					GameScreen.getText(313),
					88,200,55*2,30,10,3);
			} else {
				g.setClip(88-55, 200, 55*2, 12);
				drawGradientBackground(g);
				g.setClip(0, 0, 176, 220);
			}
		}
	}
//==================================================
	public static final void updateMenu(Graphics g) {
		// Cursor keys act only on the two list pages. They wrap, so with 3 rows pressing up from
		// row 0 goes to row 2, and pressing down from row 2 goes to row 0.
		if (selected==listOneIndex || selected==listTwoIndex) {
			int listCount = selected==listTwoIndex ? listTwoCount : listOneCount;
			if (GameScreen.isKeyPressed(16388)) {
				// Clearing held keys stops a held key from moving the cursor again on the next
				// call.
				GameScreen.clearHeldKeys();
				cursor--;
				if (cursor<0) {
					cursor=listCount-1;
				}
				GameScreen.needsRedraw = true;
			} else if (GameScreen.isKeyPressed(131328)) {
				GameScreen.clearHeldKeys();
				cursor++;
				if (cursor>listCount-1) {
					cursor=0;
				}
				GameScreen.needsRedraw = true;
			}
		}
		//显示LOADING并结束菜单
		if (GameScreen.isKeyPressed(262144)) {
			GameScreen.clearHeldKeys();
			// Paints the loading screen right away with the graphics passed in. Setting selected
			// to itemCount makes drawMenu skip all later frames.
			GameScreen.screenId = 0x1E;
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 220);
			GameScreen.drawText(g,"LOADING",88,212,12,1);
			System.gc();
			g.setColor(0x606060);
			g.drawRect(88-88/2, 213, 88, 2);
			selected = itemCount;
		}
		//取得当前所选应用的url
		if (GameScreen.isKeyPressed(69696)) {
			if (selected<topCount) {
				GameScreen.selectedUrl=getAppUrl(topItems[selected]);
			} else if(selected==listOneIndex && listOneCount>0) {
				GameScreen.selectedUrl=getAppUrl(listOneItems[cursor]+3);
			} else if(selected==listTwoIndex && listTwoCount>0) {
				GameScreen.selectedUrl=getAppUrl(listTwoItems[cursor]+7);
			} else if(selected==sportsIndex) {
				GameScreen.selectedUrl=getAppUrl(11);
			}
			else if(selected==operatorIndex) {
				GameScreen.selectedUrl=getAppUrl(12);
			}
			else {
				GameScreen.selectedUrl="";
			}
			// The flag is toggled with XOR, not set, so accepting twice without another change to
			// stateFlags clears the flag again.
			if (GameScreen.selectedUrl.equals("no") || GameScreen.selectedUrl.equals("del") || GameScreen.selectedUrl.equals("")) {
			} else {
				GameScreen.stateFlags^=GameScreen.GAME_FLAG_RUNNING;
			}
		}
		//左右移动
		if (GameScreen.isKeyPressed(32784)) {
			GameScreen.clearHeldKeys();
			lastInputTime=GameScreen.currentTime;
			scrollDir = -1;
			GameScreen.needsRedraw = true;
		} else if (GameScreen.isKeyPressed(8224)) {
			GameScreen.clearHeldKeys();
			lastInputTime=GameScreen.currentTime;
			scrollDir = +1;
			GameScreen.needsRedraw = true;
		}
		if (GameScreen.currentTime-lastInputTime>300 && scrollDir!=0) {
			// Each page's list starts at its first entry.
			cursor=0;
			selected+=scrollDir;
			if (selected>itemCount-1) {
				selected=0;
			} else if (selected<0) {
				selected=itemCount-1;
			}
			scrollDir=0;
			GameScreen.needsRedraw = true;
		}
	}
//==================================================
	public static final void releaseImages() {
		// Drops the image references, assuming the icon arrays are allocated with at least 3 and 4
		// entries. The images must be loaded again before drawMenu is used.
		for (int i=0;i<3;i++) {
			topIcons[i]=null;
		}
		leftButton=null;
		leftArrow=null;
		leftArrowPressed=null;
		rightArrow=null;
		rightArrowPressed=null;
		rightButton=null;
		for (int i=0;i<4;i++) {
			listOneIcons[i]=null;
			listTwoIcons[i]=null;
		}
		listHeader=null;
		sportsHeader = null;
	}
//==================================================
	public static final void drawGradientBackground(Graphics g) {
		// Fills all 220 rows of the 176-wide area with horizontal lines. Callers set a clip first
		// to limit which part is repainted.
		int h;
		int alpha;
		int clr1=0, clr1r=0, clr1g=0, clr1b= 0; //起始颜色
		int clr2=0, clr2r=0, clr2g=0, clr2b=0; //中间颜色
		int dr=0, dg=0, db=0; //颜色递变量
		// The default colours are black to 0xFA blue. The sports page uses colours from green 0x15
		// and blue 0x1D to green 0x7B and blue 0x89.
		clr1=0;clr2=0xfa;
		if (selected==sportsIndex) {//体育页使用不同渐变色
			clr1=0x151D;clr2=0x7B89;
		}
		clr1r = (clr1 & 0xff0000) >> 16;
		clr1g = (clr1 & 0x00ff00) >> 8;
		clr1b = (clr1 & 0x0000ff);
		clr2r = (clr2 & 0xff0000) >> 16;
		clr2g = (clr2 & 0x00ff00) >> 8;
		clr2b = (clr2 & 0x0000ff);
		dr=clr2r-clr1r;
		dg=clr2g-clr1g;
		db=clr2b-clr1b;
		h=111;
		int cr,cg,cb;
		cr=clr1r;cg=clr1g;cb=clr1b;
		alpha = 0;
		// The top half ramps from the start colour toward the middle colour. At row 110 the base
		// becomes the middle colour, and the bottom half ramps back down. In the default case blue
		// is 0 at row 0, 125 at row 55, 247 at row 109, 250 at row 110, 248 at row 111 and 3 at
		// row 219.
		for (int i = 0; i < 220; i++) {
			if(i<110){alpha = i;}
			else if(i==110){
				alpha = 0;
				cr=clr2r;cg=clr2g;cb=clr2b;
			}else{alpha = 110 - i;}
			// Division by 110 rounds toward zero, so with negative alpha in the lower half the
			// steps round toward the middle colour. Each channel stays within 0-255.
			g.setColor(((cr+dr*alpha/(h-1)) << 16) | ((cg+dg*alpha/(h-1)) << 8) | (cb+db*alpha/(h-1)));
			g.drawLine(0, i, 176, i);
		}
	}
//==================================================
	public static final String getAppUrl(int id) {
		// Ids 0-2 are top slots, 3-6 list one, 7-10 list two, 11 sports and 12 operator. Any other
		// id keeps the initial "" and returns it.
		String url="";
		switch (id) {
			case 0:
				url=cGloftRBPF.midlet.getAppProperty("URL-ASP3");
				break;
			case 1:
				url=cGloftRBPF.midlet.getAppProperty("URL-MDPL");
				break;
			case 2:
				url=cGloftRBPF.midlet.getAppProperty("URL-BB06");
				break;
			case 3:
				url=cGloftRBPF.midlet.getAppProperty("URL-WH-GANG");
				break;
			case 4:
				url=cGloftRBPF.midlet.getAppProperty("URL-WH-BRBO");
				break;
			case 5:
				url=cGloftRBPF.midlet.getAppProperty("URL-WH-TO07");
				break;
			case 6:
				url=cGloftRBPF.midlet.getAppProperty("URL-WH");
				break;
			case 7:
				url=cGloftRBPF.midlet.getAppProperty("URL-BS-AND1");
				break;
			case 8:
				url=cGloftRBPF.midlet.getAppProperty("URL-BS-VSPG");
				break;
			case 9:
				url=cGloftRBPF.midlet.getAppProperty("URL-BS-MHMP");
				break;
			case 10:
				url=cGloftRBPF.midlet.getAppProperty("URL-BS");
				break;
			case 11://体育
				url=cGloftRBPF.midlet.getAppProperty("URL-SPORTS");
				break;
			case 12://运营商
				url=cGloftRBPF.midlet.getAppProperty("URL-OPERATOR");
				break;
		}
		// Lower-casing makes the callers' "del" and "no" checks match any case in the descriptor.
		// A missing property becomes "", so callers never see null.
		if (url!=null) {
			return url.toLowerCase();
		} else {
			return "";
		}
	}
//==================================================
	public static final void resetSaveData() {
		// Clears the season progress and replaces every save buffer. The array sizes must match
		// the offsets persistState uses, or saving would copy the wrong regions.
		GameScreen.seasonStarted=0;
		GameScreen.seasonDifficulty=0;
		GameScreen.seasonQuarterLength=0;
		GameScreen.indexL = 0;
		GameScreen.indexM = 0;
		GameScreen.playerTeam=0;
		GameScreen.seasonMatch = -1;
		GameScreen.playoffMatch = -1;
		GameScreen.achievementFlags=0x0L;
		//-----------------------
		GameScreen.gameResults = new byte[2560];
		// In each 10-byte group of gameResults, the first two bytes are set to 0xFF and the rest to
		// 0.
		for (int i=0; i<2560; i++) {
			if (i%10<2) {
				GameScreen.gameResults[i]=(byte)0xFF;
			} else {
				GameScreen.gameResults[i]=0;
			}
		}
		// Every byte of playoffBracket starts as 0xFF, while the other buffers start as 0.
		GameScreen.playoffBracket = new byte[45];
		for (int i=0; i<45; i++) {
			GameScreen.playoffBracket[i]=(byte)0xFF;
		}
		GameScreen.seasonPlayerStats = new byte[672];
		for (int i=0; i<672; i++) {
			GameScreen.seasonPlayerStats[i]=0;
		}
		GameScreen.matchRecords = new byte[200];
		for (int i=0; i<200; i++) {
			GameScreen.matchRecords[i]=0;
		}
		GameScreen.savedBoosts = new byte[252];
		for (int i=0; i<252; i++) {
			GameScreen.savedBoosts[i]=0;
		}
	}
//==================================================
	public static final boolean persistState(boolean isSaving) {
		int i = 0;
		RecordEnumeration re =null;
		byte[] recBuffer=null;
		byte[] recBuffer2=null;
		RecordStore recordStore = null;
		try{
			recordStore = RecordStore.openRecordStore("FootBall2D", true);
			re = recordStore.enumerateRecords(null, null, false);
			if (isSaving) {
				// The buffer size must equal the end of savedBoosts: 17+2560+672+4+200+45+252 =
				// 3750.
				recBuffer2 = new byte[3750];
				recBuffer=recBuffer2;
				// Record layout: bytes 0-8 are settings, 9-11 are left 0, 12-16 are indices and
				// flags, 17-2576 gameResults, 2577-3248 seasonPlayerStats, 3249-3252
				// achievementFlags, 3253-3452 matchRecords, 3453-3497 playoffBracket and 3498-3749
				// savedBoosts.
				recBuffer2[0] = (byte)GameScreen.muteMode; //muteMode
				recBuffer2[1] = (byte)GameScreen.replayMode; //replayMode
				recBuffer2[2] = (byte)GameScreen.vibrationMode; //vibrationMode
				recBuffer2[3] = (byte)GameScreen.difficultyLevel;
				recBuffer2[4] = (byte)GameScreen.quarterLength; //quarterLength
				recBuffer2[5] = (byte)GameScreen.seasonStarted; //seasonStarted
				recBuffer2[6] = (byte)GameScreen.seasonDifficulty; //seasonDifficulty
				recBuffer2[7] = (byte)GameScreen.seasonQuarterLength; //seasonQuarterLength
				recBuffer2[8] = (byte)GameScreen.playerTeam;
				recBuffer2[12] = (byte)GameScreen.indexK;
				recBuffer2[13] = (byte)GameScreen.indexL;
				recBuffer2[14] = (byte)GameScreen.indexM;
				recBuffer2[15] = (byte)GameScreen.hintMode;
				recBuffer2[16] = (byte)GameScreen.moreGamesVisited;
				//--------------------------------
				
				if (GameScreen.gameResults != null) {//2560
					// A null buffer leaves its region as zeros, because a new array starts
					// zero-filled.
					for (i = 0; i < 2560; i++) {
						recBuffer2[i + 16 +1] = GameScreen.gameResults[i];
					}
				}
				//--------------------------------
				if (GameScreen.gameResults != null) {//672
					// This copy is guarded by the gameResults check, not by a check on seasonPlayerStats.
					for (i = 0; i < 672; i++) {
						recBuffer2[i + 16 +1 + 2560] = GameScreen.seasonPlayerStats[i];
					}
				}
				//--------------------------------
				for (i = 0; i < 4; i++) {//long成就列表
					// Only the low 32 bits of achievementFlags are stored, lowest byte first. For
					// example, 0x0102 is written as 02 01 00 00.
					recBuffer2[3249+i] = (byte)((GameScreen.achievementFlags>>(i*8))&0xff);//3249
				}
				//--------------------------------
				if (GameScreen.matchRecords != null) {//200
					for (i = 0; i < 200; i++) {
						recBuffer2[i + 16 +1 + 2560 + 672 + 4] = GameScreen.matchRecords[i];
					}
				}
				//--------------------------------
				if (GameScreen.playoffBracket != null) {//45
					for (i = 0; i < 45; i++) {
						recBuffer2[i + 16 +1 + 2560 + 672 + 4 + 200] = GameScreen.playoffBracket[i];
					}
				}
				//--------------------------------
				if (GameScreen.savedBoosts != null) {//252
					for (i = 0; i < 252; i++) {
						recBuffer2[i + 16 +1 + 2560 + 672 + 4 + 200 + 45] = GameScreen.savedBoosts[i];
					}
				}
				//--------------------------------
				if (re.hasNextElement()) {
					recordStore.setRecord(re.nextRecordId(), recBuffer, 0, recBuffer.length);
				} else {
					recordStore.addRecord(recBuffer, 0, recBuffer.length);
				}
			} else {
				try {
					// With no record, nextRecordId throws InvalidRecordIDException, which is
					// handled below. A short record returns false before any field is changed.
					recBuffer2 = recordStore.getRecord(re.nextRecordId());
					if(recBuffer2.length < 3750) return false;
					// Bytes are read back signed, so a value saved as 200 loads as -56. Only
					// values from -128 to 127 survive a save and load unchanged.
					GameScreen.muteMode=recBuffer2[0];
					GameScreen.replayMode=recBuffer2[1];
					GameScreen.vibrationMode=recBuffer2[2];
					GameScreen.difficultyLevel=recBuffer2[3];
					GameScreen.quarterLength=recBuffer2[4];
					GameScreen.seasonStarted=recBuffer2[5];
					GameScreen.seasonDifficulty=recBuffer2[6];
					GameScreen.seasonQuarterLength=recBuffer2[7];
					GameScreen.playerTeam=recBuffer2[8];
					GameScreen.indexK=recBuffer2[12];
					GameScreen.indexL=recBuffer2[13];
					GameScreen.indexM=recBuffer2[14];
					GameScreen.hintMode=recBuffer2[15];
					GameScreen.moreGamesVisited=recBuffer2[16];
					//--------------------------------
					GameScreen.gameResults = new byte[2560];
					for (i = 0; i < 2560; i++) {
						GameScreen.gameResults[i] =recBuffer2[i + 16 +1];
					}
					//--------------------------------
					GameScreen.seasonPlayerStats = new byte[672];
					for (i = 0; i < 672; i++) {
						GameScreen.seasonPlayerStats[i] =recBuffer2[i + 16 +1 + 2560];
					}
					//--------------------------------
					GameScreen.achievementFlags=0x0L;
					for (i = 0; i < 4; i++) {//long尾端存储，低字节在前
						// The 0xff mask stops sign extension, so a stored byte 0x80 adds 0x80 and
						// not a negative long. Bits 32 and up are always zero after loading.
						GameScreen.achievementFlags |= (((long)(recBuffer2[3249+i]) & 0xffL) << (i*8));
					}
					//--------------------------------
					GameScreen.matchRecords = new byte[200];
					for (i = 0; i < 200; i++) {
						GameScreen.matchRecords[i] =recBuffer2[i + 16 + 1 + 2560 + 672 + 4];
					}
					//--------------------------------
					GameScreen.playoffBracket = new byte[45];
					for (i = 0; i < 45; i++) {
						GameScreen.playoffBracket[i] =recBuffer2[i + 16 + 1 + 2560 + 672 + 4 + 200];
					}
					//--------------------------------
					GameScreen.savedBoosts = new byte[252];
					for (i = 0; i < 252; i++) {
						GameScreen.savedBoosts[i] =recBuffer2[i + 16 + 1 + 2560 + 672 + 4 + 200 + 45];
					}
					//--------------------------------
				} catch (InvalidRecordIDException e5) {
					// Returns the enumeration to its start before reporting failure. The finally
					// block still closes the store.
					re.reset();
					return false;
				}
			}
		}catch (RecordStoreException rse){
			return false;
		}finally{
			try{
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			}catch(Exception e){
			}
		}
		// Reached only after a successful save or a complete load. Every failure path returns
		// false earlier.
		System.gc();
		return true;
	}
//==================================================
	public static final String getResourcePath(int pId) {
		// Ids 0-11 map to "resources" followed by the id, and any other id gives "".
		switch (pId) {
			case 0:
				return "resources0";
			case 1:
				return "resources1";
			case 2:
				return "resources2";
			case 3:
				return "resources3";
			case 4:
				return "resources4";
			case 5:
				return "resources5";
			case 6:
				return "resources6";
			case 7:
				return "resources7";
			case 8:
				return "resources8";
			case 9:
				return "resources9";
			case 10:
				return "resources10";
			case 11:
				return "resources11";
		}
		return "";
	}
//==================================================
	public static final int getResourceSize(int pId) {
		// Each value equals the number of pIds that getStringId accepts for the same group. For
		// example, group 7 accepts pId 0-68, which is 69 values. Ids outside 0-11 give -1.
		switch (pId) {
			case 0:
				return 11;
			case 1:
				return 46;
			case 2:
				return 16;
			case 3:
				return 3;
			case 4:
				return 1;
			case 5:
				return 4;
			case 6:
				return 1;
			case 7:
				return 69;
			case 8:
				return 32;
			case 9:
				return 5;
			case 10:
				return 16;
			case 11:
				return 19;
		}
		return -1;
	}
//==================================================
	public static final int getStringId(int nGroup, int pId) {
		// Dispatches to the group table. Together the tables cover every id from 0 to 222 exactly
		// once: group 6 holds 57, and group 9 holds 82-86, between groups 5 and 7. An unknown
		// group or an out-of-range pId gives -1.
		switch (nGroup) {
			case 0:
				return getGroup0Id(pId);
			case 1:
				return getGroup1Id(pId);
			case 2:
				return getGroup2Id(pId);
			case 3:
				return getGroup3Id(pId);
			case 4:
				return getGroup4Id(pId);
			case 5:
				return getGroup5Id(pId);
			case 6:
				return getGroup6Id(pId);
			case 7:
				return getGroup7Id(pId);
			case 8:
				return getGroup8Id(pId);
			case 9:
				return getGroup9Id(pId);
			case 10:
				return getGroup10Id(pId);
			case 11:
				return getGroup11Id(pId);
		}
		return -1;
	}
//==================================================
	public static final int getGroup0Id(int pId) {
		// Identity map: pId 0-10 returns the same number.
		switch (pId) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 6;
			case 7:
				return 7;
			case 8:
				return 8;
			case 9:
				return 9;
			case 10:
				return 10;
		}
		return -1;
	}
//==================================================
	public static final int getGroup1Id(int pId) {
		// Returns 11 + pId for pId 0-45, so pId 45 gives 56.
		switch (pId) {
			case 0:
				return 11;
			case 1:
				return 12;
			case 2:
				return 13;
			case 3:
				return 14;
			case 4:
				return 15;
			case 5:
				return 16;
			case 6:
				return 17;
			case 7:
				return 18;
			case 8:
				return 19;
			case 9:
				return 20;
			case 10:
				return 21;
			case 11:
				return 22;
			case 12:
				return 23;
			case 13:
				return 24;
			case 14:
				return 25;
			case 15:
				return 26;
			case 16:
				return 27;
			case 17:
				return 28;
			case 18:
				return 29;
			case 19:
				return 30;
			case 20:
				return 31;
			case 21:
				return 32;
			case 22:
				return 33;
			case 23:
				return 34;
			case 24:
				return 35;
			case 25:
				return 36;
			case 26:
				return 37;
			case 27:
				return 38;
			case 28:
				return 39;
			case 29:
				return 40;
			case 30:
				return 41;
			case 31:
				return 42;
			case 32:
				return 43;
			case 33:
				return 44;
			case 34:
				return 45;
			case 35:
				return 46;
			case 36:
				return 47;
			case 37:
				return 48;
			case 38:
				return 49;
			case 39:
				return 50;
			case 40:
				return 51;
			case 41:
				return 52;
			case 42:
				return 53;
			case 43:
				return 54;
			case 44:
				return 55;
			case 45:
				return 56;
		}
		return -1;
	}
//==================================================
	public static final int getGroup2Id(int pId) {
		// Returns 58 + pId for pId 0-15. Id 57 belongs to group 6.
		switch (pId) {
			case 0:
				return 58;
			case 1:
				return 59;
			case 2:
				return 60;
			case 3:
				return 61;
			case 4:
				return 62;
			case 5:
				return 63;
			case 6:
				return 64;
			case 7:
				return 65;
			case 8:
				return 66;
			case 9:
				return 67;
			case 10:
				return 68;
			case 11:
				return 69;
			case 12:
				return 70;
			case 13:
				return 71;
			case 14:
				return 72;
			case 15:
				return 73;
		}
		return -1;
	}
//==================================================
	public static final int getGroup3Id(int pId) {
		// Returns 74 + pId for pId 0-2.
		switch (pId) {
			case 0:
				return 74;
			case 1:
				return 75;
			case 2:
				return 76;
		}
		return -1;
	}
//==================================================
	public static final int getGroup4Id(int pId) {
		// Only pId 0 is valid, and it returns 77.
		switch (pId) {
			case 0:
				return 77;
		}
		return -1;
	}
//==================================================
	public static final int getGroup5Id(int pId) {
		// Returns 78 + pId for pId 0-3.
		switch (pId) {
			case 0:
				return 78;
			case 1:
				return 79;
			case 2:
				return 80;
			case 3:
				return 81;
		}
		return -1;
	}
//==================================================
	public static final int getGroup6Id(int pId) {
		// Only pId 0 is valid, and it returns 57, the gap between groups 1 and 2.
		switch (pId) {
			case 0:
				return 57;
		}
		return -1;
	}
//==================================================
	public static final int getGroup7Id(int pId) {
		// Returns 87 + pId for pId 0-68, so pId 5 gives 92.
		switch (pId) {
			case 0:
				return 87;
			case 1:
				return 88;
			case 2:
				return 89;
			case 3:
				return 90;
			case 4:
				return 91;
			case 5:
				return 92;
			case 6:
				return 93;
			case 7:
				return 94;
			case 8:
				return 95;
			case 9:
				return 96;
			case 10:
				return 97;
			case 11:
				return 98;
			case 12:
				return 99;
			case 13:
				return 100;
			case 14:
				return 101;
			case 15:
				return 102;
			case 16:
				return 103;
			case 17:
				return 104;
			case 18:
				return 105;
			case 19:
				return 106;
			case 20:
				return 107;
			case 21:
				return 108;
			case 22:
				return 109;
			case 23:
				return 110;
			case 24:
				return 111;
			case 25:
				return 112;
			case 26:
				return 113;
			case 27:
				return 114;
			case 28:
				return 115;
			case 29:
				return 116;
			case 30:
				return 117;
			case 31:
				return 118;
			case 32:
				return 119;
			case 33:
				return 120;
			case 34:
				return 121;
			case 35:
				return 122;
			case 36:
				return 123;
			case 37:
				return 124;
			case 38:
				return 125;
			case 39:
				return 126;
			case 40:
				return 127;
			case 41:
				return 128;
			case 42:
				return 129;
			case 43:
				return 130;
			case 44:
				return 131;
			case 45:
				return 132;
			case 46:
				return 133;
			case 47:
				return 134;
			case 48:
				return 135;
			case 49:
				return 136;
			case 50:
				return 137;
			case 51:
				return 138;
			case 52:
				return 139;
			case 53:
				return 140;
			case 54:
				return 141;
			case 55:
				return 142;
			case 56:
				return 143;
			case 57:
				return 144;
			case 58:
				return 145;
			case 59:
				return 146;
			case 60:
				return 147;
			case 61:
				return 148;
			case 62:
				return 149;
			case 63:
				return 150;
			case 64:
				return 151;
			case 65:
				return 152;
			case 66:
				return 153;
			case 67:
				return 154;
			case 68:
				return 155;
		}
		return -1;
	}
//==================================================
	public static final int getGroup8Id(int pId) {
		// Returns 156 + pId for pId 0-31.
		switch (pId) {
			case 0:
				return 156;
			case 1:
				return 157;
			case 2:
				return 158;
			case 3:
				return 159;
			case 4:
				return 160;
			case 5:
				return 161;
			case 6:
				return 162;
			case 7:
				return 163;
			case 8:
				return 164;
			case 9:
				return 165;
			case 10:
				return 166;
			case 11:
				return 167;
			case 12:
				return 168;
			case 13:
				return 169;
			case 14:
				return 170;
			case 15:
				return 171;
			case 16:
				return 172;
			case 17:
				return 173;
			case 18:
				return 174;
			case 19:
				return 175;
			case 20:
				return 176;
			case 21:
				return 177;
			case 22:
				return 178;
			case 23:
				return 179;
			case 24:
				return 180;
			case 25:
				return 181;
			case 26:
				return 182;
			case 27:
				return 183;
			case 28:
				return 184;
			case 29:
				return 185;
			case 30:
				return 186;
			case 31:
				return 187;
		}
		return -1;
	}
//==================================================
	public static final int getGroup9Id(int pId) {
		// Returns 82 + pId for pId 0-4, filling the range between groups 5 and 7.
		switch (pId) {
			case 0:
				return 82;
			case 1:
				return 83;
			case 2:
				return 84;
			case 3:
				return 85;
			case 4:
				return 86;
		}
		return -1;
	}
//==================================================
	public static final int getGroup10Id(int pId) {
		// Returns 188 + pId for pId 0-15.
		switch (pId) {
			case 0:
				return 188;
			case 1:
				return 189;
			case 2:
				return 190;
			case 3:
				return 191;
			case 4:
				return 192;
			case 5:
				return 193;
			case 6:
				return 194;
			case 7:
				return 195;
			case 8:
				return 196;
			case 9:
				return 197;
			case 10:
				return 198;
			case 11:
				return 199;
			case 12:
				return 200;
			case 13:
				return 201;
			case 14:
				return 202;
			case 15:
				return 203;
		}
		return -1;
	}
//==================================================
	public static final int getGroup11Id(int pId) {
		// Returns 204 + pId for pId 0-18, ending at 222, the highest id in any table.
		switch (pId) {
			case 0:
				return 204;
			case 1:
				return 205;
			case 2:
				return 206;
			case 3:
				return 207;
			case 4:
				return 208;
			case 5:
				return 209;
			case 6:
				return 210;
			case 7:
				return 211;
			case 8:
				return 212;
			case 9:
				return 213;
			case 10:
				return 214;
			case 11:
				return 215;
			case 12:
				return 216;
			case 13:
				return 217;
			case 14:
				return 218;
			case 15:
				return 219;
			case 16:
				return 220;
			case 17:
				return 221;
			case 18:
				return 222;
		}
		return -1;
	}
//--------------------------------------------------
}
//==================================================
