import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

	public static Graphics screenGraphics;
	public static String message;
	public static long startTime;
	public static long endTime;
	public static long frameDelta;
	public static int gameId;
	public static boolean forceRedraw;
	public static int cursorX;
	/** 1 and 4 keep match results in the save data */
	public static int gameMode;
	public static int cursorX2;
	public static int heldMask;
	public static int lastKey;
	public static boolean globalFlag;
	public static long lastInputTime;
	public static int scrollOffset;
	public static int downCounter;
	public static int playerLevel;
	public static boolean isLoaded;
	public static boolean flagPending;
	public static byte[] saveData;
	public static byte[] saveData2;
	/** achievement bits */
	public static long bootTime;
	public static byte[] levelData;
	/** win / loss / draw statistics */
	public static byte[] imageData;
	public static byte[] imgHeader;
	public static int[] colorTable;
	public static byte[] fontWidthTable;
	public static byte[] logoData;
	public static int slotCount;
	int viewHeight;
	int clipY;
	int offsetX;
	public static int frameCounter;
	public static int scoreHome;
	public static int scoreAway;
	public static int[] eventCodes;
	public static int[] eventValues;
	public static Sprite loadingSprite;
	int loadTarget;
	public static Image imageA;
	public static Image imageF;
	public static Image imageG;
	public static int selectionC;
	public static int selectionD;
	public static int dialogH;
	Sprite menuFontA;
	Sprite menuFontB;
	Sprite menuFontC;
	Sprite listSpriteA;
	Sprite listSpriteB;
	Sprite listSprite;
	int camX;
	int camY;
	int labelIndex;
	String[] labelsC;
	Image eBg;
	Image aBg;
	/** current game state */
	int scrollRow;
	int playMode;
	int highlightRow;
	int animE;
	int animF;
	int eventReadIndex;
	int overlayMode;
	int animI;
	byte[] byteBufA;
	byte[] byteBufB;
	byte[] byteBufC;
	byte[] backupA;
	byte[] backupB;
	byte[] backupC;
	int[] intBufA;
	boolean overlayHidden;
	long hintTimer;
	long lockTimer;
	boolean flagC;
	boolean flagE;
	boolean flagSkip;
	boolean flagG;
	boolean canAct;
	boolean flagK;
	long budget;
	boolean flagM;
	boolean flagQ;
	boolean flagS;
	long holdStart;
	int numE;
	int numF;
	int numG;
	int matchPhase;
	long timeK;
	boolean flagZ;
	boolean flagAB;
	int bonusTime;
	int numAA;
	boolean flagB;
	boolean flagAN;
	short[][][] tileGridA;
	boolean bossDone;
	Sprite hintSprite;
	Image newsIcon;
	Image overlayImage;
	Image[] imageArray;
	int numAU;
	int numAV;
	long bonusEnd;
	boolean flagAT;
	Sprite spriteH;
	Sprite spriteI;
	int[] intBufE;
	int[] intBufF;
	int[] intBufL;
	int[] intBufM;
	int[] intBufP;
	int[] intBufQ;
	int[] intBufT;
	int[] intBufU;
	short[][] shortRowsA;
	Sprite[] actorSprites;
	int[] intBufAP;
	int[] intBufAT;
	int[] intBufAV;
	int[] intBufAW;
	short[][][] grid;
	/** match score: [0] and [1] */
	byte[] byteBufJ;
	int[] intBufBA;

	//###############################################
	public final void releaseResources() {
	        // The buffers and backups are dropped first, so that System.gc below can reclaim them
	        // together with the sprites and images.
	        byteBufA = null;
	        byteBufB = null;
	        byteBufC = null;
	        backupA = null;
	        backupB = null;
	        backupC = null;
	        intBufA = null;

	        releaseResource(7);
	        releaseResource(8);
	        releaseResource(9);
	        releaseResource(10);
	        releaseResource(11);
	        releaseResource(12);
	        releaseResource(13);
	        releaseResource(14);
	        releaseResource(15);
	        releaseResource(0);
	        releaseResource(1);
	        releaseResource(2);
	        releaseResource(3);
	        releaseResource(5);
	        
	        if(spriteH != null) {
				spriteH.release();
				spriteH = null;
			}
			if( spriteI != null ) {
				spriteI.release();
				spriteI = null;
			}
			if( menuFontA != null ) {
				menuFontA.release();
				menuFontA = null;
			}
			if( menuFontB != null ) {
				menuFontB.release();
				menuFontB = null;
			}
			if( menuFontC != null ) {
				menuFontC.release();
				menuFontC = null;
			}  
			if( listSprite != null ) {
				listSprite.release();
				listSprite = null;
			}
			if( listSpriteA != null ) {
				listSpriteA.release();
				listSpriteA = null;
			}
			if( listSpriteB != null ) {
				listSpriteB.release();
				listSpriteB = null;
			}
	        
	        // Only entries 0 and 8 of actorSprites are released. All 16 references are then
	        // cleared, so the other entries must share those two.
	        if (actorSprites[0] != null) {
	                actorSprites[0].release();
	        }
	
	        if (actorSprites[8] != null) {
	                actorSprites[8].release();
	        }
	
	       for(int i = 0; i < 16; i++ ) {
	        	actorSprites[i] = null;
	        }
	       
	       for(int i = 0; i < 8; i++ ) {
	        	imageArray[i] = null;
	        }
	                 
	        tileGridA = null;
	        eBg = null;
	        aBg = null;
	        newsIcon = null;
	        labelsC = null;
	        overlayImage = null;
	
	        resetArrays();
	        releaseArrays();

	        // The collection runs after every reference is cleared and before releaseBuffer. The
	        // released memory is then free before any later allocation.
	        System.gc();
	        
	        releaseBuffer();
	}


	/** Sets achievement bits from the per-player match statistics. */
	public final void updateAchievements() {
			int sumColumn0 = 0;
			int sumColumn9 = 0;
			int sumColumn8 = 0;
	
			// Bits 3 and 4 are set unconditionally on every call. Because bits are only ever ORed
			// in, achievements are never cleared here.
			bootTime |= (1L << 3);
			bootTime |= (1L << 4);
			
			int sumColumn3 = 0;
			int sumColumn1 = 0;
			
			// Every i here is below 28, so i / 28 is always 0 and only the first row of grid is
			// consulted. Each i also indexes one row of shortRowsA.
			for (int i = 0; i < 28; i++) {
				// Rows whose grid flag equals 15 are left out of the column 0, 1 and 3 sums. The
				// per-row checks further down still apply to them.
				if (grid[i / 28][i % 28][1] != 15) {
					sumColumn0 += shortRowsA[i][0];
					sumColumn3 += shortRowsA[i][3];
					if (shortRowsA[i][3] >= 3) {
						bootTime |= (1L << 5);
					}
					sumColumn1 += shortRowsA[i][1];
				}
			
				if (shortRowsA[i][6] >= 100) {
					bootTime |= (1L << 17);
				}
				if (shortRowsA[i][6] >= 150) {
					bootTime |= (1L << 7);
				}
				if (shortRowsA[i][6] >= 200) {
					bootTime |= (1L << 12);
				}
				
				// Only rows with a nonzero grid flag contribute to the column 9 sum and its
				// per-row thresholds.
				if (grid[i / 28][i % 28][1] != 0) {
					sumColumn9 += shortRowsA[i][9];
					if (shortRowsA[i][9] >= 100) {
						bootTime |= (1L << 22);
					}
					if (shortRowsA[i][9] >= 200) {
						bootTime |= (1L << 17);
					}
				}
				
				if (shortRowsA[i][5] >= 1) {
					bootTime |= (1L << 9);
				}
				if (shortRowsA[i][5] >= 3) {
					bootTime |= (1L << 21);
				}
				
				if (shortRowsA[i][4] >= 1) {
					bootTime |= (1L << 10);
				}
				if (shortRowsA[i][4] >= 2) {
					bootTime |= (1L << 23);
				}
				
				if (shortRowsA[i][10] >= 5) {
					bootTime |= (1L << 11);
				}
				
				if (shortRowsA[i][11] >= 5) {
					bootTime |= (1L << 28);
				}
				if (shortRowsA[i][11] >= 10) {
					bootTime |= (1L << 0);
				}
				
				sumColumn8 += shortRowsA[i][8];
			}
			
			if (sumColumn0 >= 3) {
				bootTime |= (1L << 6);
			}
			if (sumColumn0 >= 5) {
				bootTime |= (1L << 15);
			}
			if (sumColumn1 == 0) {
				bootTime |= (1L << 5);
			} 
			if (sumColumn3 > 0) {
				bootTime |= (1L << 6);
			}
			if (sumColumn3 > 2) {
				bootTime |= (1L << 11);
			}
			if (sumColumn0 > 0) {
				bootTime |= (1L << 8);
			}
			
			if (sumColumn9 >= 200) {
				bootTime |= (1L << 18);
			}
			if (sumColumn9 >= 300) {
				bootTime |= (1L << 20);
			}
			if (sumColumn9 >= 400) {
				bootTime |= (1L << 30);
			}
			if (sumColumn9 >= 500) {
				bootTime |= (1L << 14);
			}
	
			if (byteBufJ[1] < 7) {
				bootTime |=  (1L << 13);
			}
			if (byteBufJ[1] <= 0) {
				bootTime |=  (1L << 8);
			}
			// This bit needs the first score to beat the second by at least 21. For example, 28 to
			// 7 qualifies.
			if (byteBufJ[0] - byteBufJ[1] >= 21) {
				bootTime |=  (1L << 24); 
			}
			
			// Both checks here use index 0 of intBufAW and intBufAV added together. For example,
			// 200 + 60 = 260 sets bit 14 but not bit 16.
			if (intBufAW[0] + intBufAV[0] >= 250) {
				bootTime |=  (1L << 14);
			}
			if (intBufAW[0] + intBufAV[0] >= 350) {
				bootTime |=  (1L << 16);
			}
			if (intBufAW[1] + intBufAV[1] < 150) {
				bootTime |=  (1L << 27);
			}
	
			if (sumColumn8 >= 25) {
				bootTime |=  (1L << 4);
			}
	}//end updateAchievements()


		//###############################################
		public final boolean updateGame() {
			int doTick=1;
			boolean loopEnabled = true;
		        
		        // Key mask 4096 opens the main menu from any state except 4, 5 and 6. Those states
		        // handle that key themselves.
		        if ((scrollRow != 4) && (scrollRow != 5) && (scrollRow != 6) && isKeyHeld(4096)) {
			        	showMainMenu();
			        	return loopEnabled;
		         } 
			        // While a hint is showing, the game tick is suppressed. The timer counts down
			        // by the frame time and is clamped at 0 so it never goes negative.
			        if (hintTimer > 0) {
			                hintTimer -= frameDelta;
			                if (hintTimer < 0) {
			                        hintTimer = 0;
			                } doTick = 0;
			        }
			      
			        // lockTimer is clamped at 0 too, because states 3 and 8 test lockTimer <= 0 to
			        // move on.
			        if(lockTimer > 0){ 
			                lockTimer -= frameDelta;
			                if(lockTimer < 0) {
			                        lockTimer = 0;
			                } 
			        }
			      
			        switch (scrollRow) {
			        case 0:
			                handleMoveInput();
			              
			                // This fires once per flagB. It moves to state 3 with animI 27 and
			                // pins timeK to 120000, so timeK < 120999 is true afterwards as well.
			                if((flagB == false) && (playMode != 2) && (timeK < 120999L) 
			            			&& (numG % 2 == 0)
			            			&& (animI != 10) && !bossDone) {
			            		  flagB = true;
			            		   flagZ = false;
			                        animI = 27;
			                        scrollRow = 3; 
			                         timeK = 120000L;
			                }
			             
			                if (intBufBA[(0)] == 0) {
			                        // The action key must be held for more than 2000 ms, measured
			                        // from holdStart to endTime.
			                        if (isKeyHeld(65600)  &&   endTime  - holdStart  > 2000)
			                                {
			                                if (playMode == 1) {
			                                        flagZ = true;
			                                }
			                                
			                                consumeInput();
			                                 
			                                if (flagG) {
			                                        flagG = false;
			                                }
			                                
			                                // Both checks are called before the results are
			                                // tested, so both sides are always reset even when the
			                                // first is not ready.
			                                boolean firstReady = checkAndReset(0);
			                                boolean secondReady = checkAndReset(1);
			                                if (firstReady && secondReady) {
			                                        canAct = false;
			                                        numAA++;
			                                        hintTimer = 0;
			                                        doTick = 1;
			                                      
			                                        if(playMode == 1) {
			                                                startTurn();
			                                        } else {
			                                                scrollRow = 7;
			                                                if (playMode == 2) {
			                                                        intBufAP[(0)] = -1;
			                                                        intBufAP[(1)] = -1;
			                                                }
			                                                
			                                                if (flagE) {
			                                                        // numAV sets the restart scroll offset, and it
			                                                        // differs depending on flagE.
			                                                        numAU = 0;
			                                                        numAV = -696;
			                                                        bonusEnd = 0L;
			                                                } else {
			                                                        numAU = 0;
			                                                        numAV = -464;
			                                                        bonusEnd = 0L;
			                                                }
			                                                flagM = false;
			                                                // A numE of 15 marks this state, so the previous
			                                                // numE is saved in numF only when it differs.
			                                                if (numE != 15) {
			                                                        numF = numE;
			                                                } 
			                                                
			                                                isLoaded = true; 
			                                                highlightRow=0;
			                                                numE = 15;
			                                        }
			                                } else if (budget > 4000) {
			                                        budget -= 3000;
			                                } else {
			                                        budget = 1000;
			                                }
			                        }  
			                } else {
			                	if (isKeyHeld(65600)  &&   endTime  - holdStart  > 2000)
		                                {
			                                        boolean firstReady = checkAndReset(0);
			                                        boolean secondReady = checkAndReset(1);
			                                        if (!firstReady || !secondReady) {
			                                                if (budget > 4000) {
			                                                        budget -= 3000;
			                                                } else {
			                                                        budget = 1000;
			                                                }
			                                                consumeInput();
			                                        }
			                                }  
			                       
			                        if (allSettled(1)) {
			                                if (bonusTime <= 0) {
			                                        canAct = false;
			                                        hintTimer = 0;
			                                        doTick = 1;
			                                        startTurn();
			                                        flagZ = true;
			                                        if (flagG) {
			                                                flagG = false;
			                                        }
			                                } else {
			                                        // The bonus time is spent frame by frame. startTurn
			                                        // only runs once it reaches 0 or below.
			                                        bonusTime = (int) (bonusTime - frameDelta);
			                                }
			                        } 
			                }
			                break;
			        case 1:
			                break; 
			        case 2:
			                flagS = false;
			               
			                stepScrollHalf();
			                break;
			                
			        case 3:
			                doTick = 0;
			                if((animI == 10)  && !flagSkip)  {
			                        int slotId = getSelectedSlot();
			                        
			                        if (slotId >= 0) {
			                                int group = intBufT[(slotId)];
			                                stepScrollHalf();
			                                int groupBase = group * 8;
			                                // Each group owns 8 consecutive indices starting at
			                                // group * 8, and every member of the selected slot's
			                                // group is hit.
			                                for(int i = groupBase; i < groupBase + 8; i++) {
			                                         onHit(i);
			                                }
			                        }
			                }  
			                
			                stepBallMotion(frameDelta);
			                // State 3 ends either when the lock runs out, or early on the action
			                // key once less than 17000 ms remain.
			                if ((isKeyHeld(65600) && (lockTimer < 17000L)) || (lockTimer <= 0L)) {  
			                        resetStats();
			              
			                        animF = 0;
			                        animE = 0;
			              
			                        if ( ( animI != 32) && (budget > 0) || !bossDone ) {
			                                scrollRow = 10;  
			                        } else { 
			                                scrollRow = 9;
			                        }
			                }
			              
			                break;
			        case 4:
			                doTick = 0; 
			          
			                // 69696 is 65600 | 4096, so either of those key masks advances from
			                // this state.
			                if (isKeyHeld(69696)) {
			                        consumeInput();   
			                        numG++;
			                        resetPlayState();
			                        animI = -1; 
			                        labelIndex = -1;
			                        resetGameState2();
			                }
			                break; 
			        case 5:  
			                doTick = 0;
			          
			                if(isKeyHeld(69696)) {
			                        consumeInput(); 
			                        // When flagQ is set, state 5 replays without advancing numG.
			                        // This is the tied gameMode 4 case from state 9.
			                        if(!flagQ) {
			                                numG++;    
			                        }
			                         startDown(2);
			                        animI = -1;   
			                        labelIndex = -1;
			                        numE = 31;
			                }
			                
			                break;
			        case 6:
			                doTick = 0;
			                		
			                if(isKeyHeld(4096)) {
			                        consumeInput();   
			                       
			                        // The first key press only sets flagAB and shows the results.
			                        // The record is saved on the second press.
			                        if(flagAB)
			                        {
			                                if (gameMode == 4) {
			                                        numE = 25;  
			                                } else {
			                                        numE = 13;  
			                                }
			                               
			                                if (gameMode == 1) {
			                                        // match record: two score bytes, then four 16-bit values
			                                        if (flagK) {
			                                                // Each match record is 10 bytes at downCounter * 10.
			                                                // Bytes 0 and 1 are the two scores, then intBufAV
			                                                // and intBufAW are each stored as two 16-bit
			                                                // big-endian pairs. Values above 65535 lose their
			                                                // upper bits.
			                                                saveData[(downCounter * 10 + 0)] = byteBufJ[0];  
			                                                saveData[(downCounter * 10 + 1)] = byteBufJ[1];
			                                                saveData[(downCounter * 10 + 2)] = (byte) (intBufAV[0] >>> 8);
			                                                saveData[(downCounter * 10 + 3)] = (byte) (intBufAV[0] & 255);
			                                                saveData[(downCounter * 10 + 4)] = (byte) (intBufAV[1] >>> 8);
			                                                saveData[(downCounter * 10 + 5)] = (byte) (intBufAV[1] & 255);
			                                                saveData[(downCounter * 10 + 6)] = (byte) (intBufAW[0] >>> 8);
			                                                saveData[(downCounter * 10 + 7)] = (byte) (intBufAW[0] & 255);
			                                                saveData[(downCounter * 10 + 8)] = (byte) (intBufAW[1] >>> 8);
			                                                saveData[(downCounter * 10 + 9)] = (byte) (intBufAW[1] & 255);
			                                        } else {
			                                                // When flagK is false, the two sides are stored
			                                                // swapped, so every record keeps the same side first
			                                                // whichever side is flagK.
			                                                saveData[(downCounter * 10 + 0)] = byteBufJ[1];
			                                                saveData[(downCounter * 10 + 1)] = byteBufJ[0];
			                                                saveData[(downCounter * 10 + 2)] = (byte) (intBufAV[(1)] >>> 8);
			                                                saveData[(downCounter * 10 + 3)] = (byte) (intBufAV[(1)] & 255);
			                                                saveData[(downCounter * 10 + 4)] = (byte) (intBufAV[(0)] >>> 8);
			                                                saveData[(downCounter * 10 + 5)] = (byte) (intBufAV[(0)] & 255);
			                                                saveData[(downCounter * 10 + 6)] = (byte) (intBufAW[(1)] >>> 8);  
			                                                saveData[(downCounter * 10 + 7)] = (byte) (intBufAW[(1)] & 255);  
			                                                saveData[(downCounter * 10 + 8)] = (byte) (intBufAW[(0)] >>> 8);   
			                                                saveData[(downCounter * 10 + 9)] = (byte) (intBufAW[(0)] & 255);
			                                        }
			                              
			                                        // add this match's statistics to the stored 16-bit totals
			                                        int addedValue;
			                                        short storedValue;
			                                        // Adds this match's per-player statistics into the
			                                        // running totals in saveData2. The 336 entries are
			                                        // 28 rows of shortRowsA times 12 columns, stored as
			                                        // 672 bytes, high byte first. For example, stored
			                                        // bytes 0x01 0x2C (300) plus 5 become 305, written
			                                        // back as 0x01 0x31. The sum is kept in a short, so
			                                        // a total past 32767 wraps to a negative value.
			                                        for(int index = 0; index < 336; index++) {
			                                                // Masking each byte with 255 stops sign extension.
			                                                // Without it, a low byte of 0x80 or more would
			                                                // corrupt the high byte of the rebuilt value.
			                                                storedValue = (short) ( (saveData2[(index<<1)] & 255)<<8 | (saveData2[(index<<1)+1] &  255) );
			                                                addedValue = shortRowsA[(index/12)][(index%12)];
			                                                storedValue += addedValue;
			                                                saveData2[(index<<1)] = (byte) (storedValue >>> 8);
			                                                saveData2[(index<<1)+1] =(byte) (storedValue & 255) ;
			                                        }
			                                       
			                                        selectionC = selectionD;
			                                } else if (gameMode == 4) {
			                                        if(flagK) {
			                                                // In levelData, each level owns 4 bytes at
			                                                // playerLevel * 4. Bytes 2 and 3 take the two
			                                                // scores, in the same side order as the match
			                                                // records.
			                                                levelData[(playerLevel * 4 + 2)] = byteBufJ[0];
			                                                levelData[(playerLevel * 4 + 3)] = byteBufJ[1];
			                                        } else {  
			                                                levelData[(playerLevel * 4 + 2)] = byteBufJ[1];
			                                                levelData[(playerLevel * 4 + 3)] = byteBufJ[0];
			                                        }
			                                        selectionC = selectionD;

			                                } else {
			                                        selectionC = 30;  
			                                }                                                                
			                        } else {
			                                flagAB = true;
			                                isLoaded = true;  
			                        }  
			             
			                        // imageData holds 6-byte blocks. Block 0 is the overall total,
			                        // and block dialogH + 1 belongs to the current dialogH. Within
			                        // a block: 0 counts wins, 1 losses, 2 draws, 3 and 4 keep
			                        // margin records, and 5 is a running count.
			                        if (byteBufJ[0] > byteBufJ[1]) {
			                                imageData[0]++;
			                                imageData[(dialogH + 1) * 6 + 0]++;
			                                // The running count in byte 5 grows on each win, is
			                                // cleared by a loss and is left alone by a draw.
			                                imageData[5]++;
			                                imageData[(dialogH + 1) * 6 + 5]++;
			                                               
			                                byte margin;
			                                // The margin is narrowed to a byte, so a score
			                                // difference above 127 wraps before it is compared.
			                                if ((margin = (byte)(byteBufJ[0] - byteBufJ[1])) > imageData[3]) {
			                                        imageData[3] = margin;   
			                                }  
			                               
			                                if (margin > imageData[(dialogH + 1) * 6 + 3]) {  
			                                        imageData[(dialogH + 1) * 6 + 3] = margin;  
			                                }
			                               
			                        } else if (byteBufJ[0] < byteBufJ[1]) {  
			                                imageData[1]++;  
			                                imageData[(dialogH + 1) * 6 + 1]++;
			                                imageData[5] = 0;
			                                imageData[(dialogH + 1) * 6 + 5] = 0;
			                                byte margin;
			                                // On a loss this margin is negative, because it is
			                                // still the first score minus the second.
			                                if ((margin = (byte)(byteBufJ[0] - byteBufJ[1])) > imageData[4]) {
			                                        imageData[4] = margin;
			                                }
			                               
			                                if (margin > imageData[(dialogH + 1) * 6 + 4]) {
			                                        imageData[(dialogH + 1) * 6 + 4] = margin;  
			                                }
			                        } else {
			                                imageData[2]++;
			                                imageData[(dialogH + 1) * 6 + 2]++;
			                        }
			                        MenuScreen.persistState(true);
			                }  
			                break; 
			        case 7: 
			                flagS = false;
			               
			                doTick = 1;
			                startTurn();
			                break;
			        case 8:   
			                updateGame_8();
			              
			                if (lockTimer <= 0)  {
			                        scrollRow = 2;
			                        swapSides();
			                        resetRunIcons();
			              
			                        if (playMode != 2) {
			                                setScrollTarget(numAU, numAV);       
			                                syncScrollTarget();
			                                resetScrollDelta();
			                        }
			                }  
			                break; 
			        case 9:
			                doTick = 0; 
			                
			                if(timeK <= 0 && animI != 10) {       
			                       isLoaded = true;
			                        
			                        // numG values 2 and 4 are the break points: 2 shows a dialog,
			                        // and 4 ends the match. Any other value goes to state 4.
			                        if (numG == 2) {
			                                scrollRow = 5;
			                                resetFlags();
			                                showDialog(15, false, 1);  
			                                break;
			                        }
			                        if (numG == 4) { 
			                                // In gameMode 4 a tied score does not end the match;
			                                // it goes back to state 5 with flagQ set.
			                                if( (gameMode == 4) && (byteBufJ[0] == byteBufJ[1]) ) { 
			                                        flagQ = true;
			                                        scrollRow = 5;
			                                        break;
			                                }
			                                if (gameMode == 1) {
			                                        updateAchievements();
			                                }
			                                scrollRow = 6;
			                                break;
			                        }
			                        scrollRow = 4;
			                        break;
			                }
			                resetGameState2();
			                break;
			        case 10: 
			                if (((matchPhase == 4 && flagC == false) || (matchPhase == 5)) &&
			                		(animI != 11) &&  
			                                (animI != 10 ) &&                            
			                                (animI != 33) &&
			                                (animI  != 27)
			                                 ) {
			                        doTick = 0;
			                        drawState(screenGraphics, 1);
			                } else {  
			                        doTick = 0;
			                        if(!flagG) {
			                                updateTurnState();
			                        }
			                        scrollRow = 9;
			                }
		             
			                break; 
			        default:
			                break;
			        } 
			     
			        // Per-unit state is saved before anything moves, and nothing in this block
			        // runs in state 8.
			        if (doTick != 0 && scrollRow != 8)      {
			                for(int unit = 0; unit < 16; unit++) {
			                        saveUnitState(unit);    
			                }
			                
			                // flagAN flips every tick, so the two sides alternate which one gets
			                // updateSlots and which gets updateTimers.
			                if(flagAN) {
			                        updateSlots(0, frameDelta);
			                        updateTimers(1, frameDelta);
			                        flagAN = false;
			                } else {   
			                        updateSlots(1, frameDelta);
			                        updateTimers(0, frameDelta);
			                        flagAN = true;
			                }
			                
			                if(intBufAT[(1)] == 2) {
			                        checkAllPairs();      
			                }
			                
			                stepBallMotion(frameDelta);
			           
			                int idxD;
			                if( (idxD = getSelectedSlot())>=0 ) {
			                        if((flagAT == false)) {
			                                flagAT = true;
			                        }
			                        if(intBufBA[(intBufT[(idxD)])] == 1) {
			                                flagZ = true;
			                        }
			                }
			                
			                // A new stop from updatePieces is only taken outside states 3, 8, 9
			                // and 10, so an ongoing stop is never restarted.
			                if (scrollRow != 3 && scrollRow != 9 &&  scrollRow != 10 &&          
			                                scrollRow != 8 && updatePieces()) {
			                        scrollRow = 3;
			                        resetFlags();
			                        if(animI == 10) {
			                            showDialog(11, false, 1);
			                                if(intBufBA[(0)] == 0) {
			                                        startTimer(14, false, 2, 1500L);
			                                } else {  
			                                        startTimer(12, false, 2, 1500L);
			                                }
			                        } else {
			                                showDialog(7, false, 1);    
			                        } 
			                       
			                        // With no time left the lock is cleared at once. Otherwise
			                        // state 3 holds for at least 2000 ms.
			                        if((timeK  ) <= 0) {
			                                lockTimer = 0;
			                        } else {
			                                lockTimer = 2000;
			                     
			                                if((animI == 10) && !flagSkip) 
			                                {
			                                        int slot = getSelectedSlot(); 
			                                       
			                                        intBufP[(slot)] = intBufL[(slot)] + intBufE[(slot)];
			                                        intBufQ[(slot)] = intBufM[(slot)] + 5 * intBufF[(slot)];
			                                        if (slot >= 0) {
                                                        int group;
                                                        // scatter the other members of the selected slot's group around it
                                                        for(int i = (group = intBufT[(slot)]) * 8; i < group * 8 + 8; i++) {
                                                                intBufU[(i)] = -1;
                                                                if(i != slot) {
                                                                        // Masking with 2147483647 makes the random value
                                                                        // non-negative before the modulo. X therefore shifts
                                                                        // by -99 to +100 around the selected slot, and Y by
                                                                        // 0 to -99.
                                                                        intBufP[(i)] = intBufP[(slot)] - ((cGloftRBPF.RandomSource.nextInt() & 2147483647) % 200 - 100);
                                                                        intBufQ[(i)] = intBufQ[(slot)] - ((cGloftRBPF.RandomSource.nextInt() & 2147483647) % 100 + 0);  
                                                                }
                                                        }
                       
                                                        intBufAT[(0)] = 1;  
                                                        // After a scatter, lockTimer goes up to 20000 ms.
                                                        // That is what the 17000 ms early-exit check in
                                                        // state 3 is measured against.
                                                        lockTimer = 20000L;
                                                } 
			                                }  
			                        }  
			                             
			                        flagM = false;  
			                      
			                        clearAllSlots();
			                }  
			                
			                // If the turn finishes here the frame returns early and skips drawing
			                // and updateStats.
			                if (eventReadIndex == 0 &&
			                		((animI != 25) || (playMode == 3))
			                		&&  tryFinishTurn() ) {
			                        return loopEnabled;     
			                } 
			        } 
			      
			        if (scrollRow == 4) {
			                drawLoading(screenGraphics);
			        } else if(scrollRow == 5) {
			                drawResults(screenGraphics);
			        } else if(scrollRow == 6)  {
			                if(flagAB) {  
			                        drawResults(screenGraphics);
			                } else {  
			                        drawLoading(screenGraphics);
			                }
			        } else if (scrollRow != 10) {   
			                renderFrame(screenGraphics);   
			        }
			      
			        if (scrollRow == 8) {
			                if (playMode != 2 && playMode != 3 && !overlayHidden) 
			                {  
			                        overlayMode = 1;  
			                        // While in state 8, the hint sprite is drawn at a fixed screen
			                        // position, except in playModes 2 and 3 or when the overlay is
			                        // hidden.
			                        hintSprite.setPosition(88, 30);
			                        hintSprite.setSequence(18);
			                        hintSprite.update();  
			                        hintSprite.paint(screenGraphics);
			                }  
			              
			                drawState(screenGraphics, 0);
			        }  
			       
			        updateStats();
			        
			        // This method always returns true.
			        return loopEnabled;
			}  
			//end updateGame
		//###############################################
		
		public final void drawBackground(Graphics gr) {
				if (flagK) {
					if (camY < 10 * -78) {
						// Unlike the other cases, this one splits left and right at camX 0, so it
						// always draws something when camY is below -780.
						if (camX < 0) {
							gr.drawImage(eBg, mapToViewX(-70 * 10), mapToViewY(-128 * 10), 3);
							return;
						}
						gr.drawImage(eBg, mapToViewX(70 * 10), mapToViewY(-128 * 10), 3);
						return;
					}
					if (camY > 10 * 78) {
						if (camX < 10 * -20) {
							gr.drawImage(eBg, mapToViewX(-70 * 10), mapToViewY(128 * 10), 3);
							return;
						}
						if (camX > 10 * 20) {
							gr.drawImage(eBg, mapToViewX(70 * 10), mapToViewY(128 * 10), 3);
							return;
						}
					}
				} else if (camY < 10 * -78) {
					if (camX < 10 * -20) {
						gr.drawImage(aBg, mapToViewX(-70 * 10), mapToViewY(-128 * 10), 3);
						return;
					}
					if (camX > 10 * 20) {
						gr.drawImage(aBg, mapToViewX(70 * 10), mapToViewY(-128 * 10), 3);
						return;
					}
				} else if (camY > 10 * 78) {
					if (camX < 10 * -20) {
						gr.drawImage(aBg, mapToViewX(-70 * 10), mapToViewY(128 * 10), 3);
						return;
					}
					if (camX > 10 * 20) {
						gr.drawImage(aBg, mapToViewX(70 * 10), mapToViewY(128 * 10), 3);
					}
				}
			} //end drawBackground()
		//###############################################

}
