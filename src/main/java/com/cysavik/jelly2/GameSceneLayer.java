package com.cysavik.jelly2;

import android.view.MotionEvent;

import com.cysavik.jelly2.util.Block;
import com.cysavik.jelly2.util.BonusCoin;
import com.cysavik.jelly2.util.BonusStar;
import com.cysavik.jelly2.util.CCButton;
import com.cysavik.jelly2.util.CoinNode;
import com.cysavik.jelly2.util.Combo;
import com.cysavik.jelly2.util.PathNode;
import com.cysavik.jelly2.util.SlotButton;
import com.cysavik.jelly2.util.StageData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class GameSceneLayer extends SceneLayer {
	/**
	 * Three frames of the gear animation; nextFrame shows one of them, changing every two frames.
	 */
	private CCSprite[]		gearSprite 				= new CCSprite[3];
	private int				blockUpTime;
	private boolean			bBlockUpPlay;
	/**
	 * Index into stageData.MapData of the hole layout in force; only the map-change end step and
	 * initPlay change it.
	 */
	private int				currMap;
	private int				nextMap;
	private int				mapChangeTime;
	/**
	 * Countdown of the target-counter pulse; resetTargetNum sets it to 8 and each play frame shows
	 * targetEffect[4-targetFrame/2], so 8 shows effect 0 and 1 shows effect 4.
	 */
	private int				targetFrame;
	private int				hint;
	private CCSprite		stageGauge;
	/**
	 * Infinity-mode level-up animation countdown; addScore sets it to 15 and the play branch
	 * lowers it by one per frame.
	 */
	private int				levelupFrame;
	private boolean			levelupMapChange;
	private int				currStatus;
	/**
	 * Set after the setup popup when any equipped slot holds ITEMTYPE_SCORE; addScore then adds 20
	 * percent to each gain.
	 */
	private boolean			bScoreUp;
	/**
	 * Step index 0..7 of a popup slide, used to look up popupMoveX or popupMoveY; it rises while a
	 * popup slides in and falls while it slides out.
	 */
	private int				popupFrame;
	/**
	 * Milliseconds left before a pattern overlay appears; it restarts from stageData.BlindTime
	 * when the overlay is removed.
	 */
	private int				blindTime;
	/**
	 * Set when an equipped slot holds ITEMTYPE_BLIND; while true no pattern overlay is ever
	 * opened.
	 */
	private boolean			bRemoveBlind;
	private boolean			bGameOver;
	/**
	 * Infinity-mode score at which addScore moves to the next level; initStage sets it.
	 */
	private int				clearScore;
	private SlotButton[]	itemSlot				= new SlotButton[3];
	/**
	 * Screen y (top-down) where the current touch began, or -1 when the touch may no longer count
	 * as a swipe.
	 */
	private int				touchY;
	private StageData		stageData;
	/**
	 * Picks one of two game tracks (R.raw.game_0 plus 0 or 1) once for the layer's whole life.
	 */
	private int				bgmNum					= RAND.nextInt(2);
	private CCNode			targetNode;
	private int				target;
	private Block			selBlock;
	/**
	 * Bitmask of PLAYSTATUS_ flags for phases that overlap normal play; flags are set with |= and
	 * cleared with ^= only when known to be set.
	 */
	private int				playStatus;
	private int				blockDownTime;
	/**
	 * Set by addFallBlock so the next frame sorts fallBlock bottom-first before moving any of it.
	 */
	private boolean			bSortFallBlock;
	/**
	 * Set during a play frame when a block settles without starting a link; it asks for the
	 * stack-height check near the end of the frame.
	 */
	private boolean			bCheckStack;
	/**
	 * Set when blocks were removed or started falling this frame; it suppresses the stack-height
	 * check for that frame.
	 */
	private boolean			bCheckStackBreak;
	private boolean			bClear;
	/**
	 * Frame counter shared by the ready, clear and game-over animations; changeStatus resets it to
	 * 0 on every change.
	 */
	private int				aniFrame;
	private int				mapChangeFrame;
	private CCSprite[]		clearSprite 			= new CCSprite[4];
	private CCSprite[]		stageGearSprite 		= new CCSprite[3];
	/**
	 * Remaining and full stage time in milliseconds; matches and combos add to limitTime but never
	 * past maxTime.
	 */
	private int				limitTime;
	private int				maxTime;
	/**
	 * Rows still owed to the block-up phase; each finished block-up cycle takes one off.
	 */
	private int				blockUpLineCnt;
	/**
	 * Frame counter inside one block-up cycle; 0 is the visual nudge and BLOCKUP_FRAME ends the
	 * cycle.
	 */
	private int				blockUpFrame;
	private SlotButton		hintSlot;
	/**
	 * Shuffle passes left; the shuffle item sets it to 3 and each play frame runs useShuffle while
	 * it is positive.
	 */
	private int				shuffleFrame;
	private CCSprite[]		bonusTop 			= new CCSprite[3];
	private CCSprite		bonusTxt;
	private CCSprite		bonusTopShine;
	private CCSprite[]		targetEffect			= new CCSprite[5];
	private CCSprite[]		shineSprite			= new CCSprite[3];
	private CCSprite[]		bonusShine			= new CCSprite[3];
	private CoinNode		coinNode;
	private int				score;
	private CCNode			levelNode;
	private CCNode			scoreNode;
	/**
	 * Milliseconds left in the bonus phase; it counts down only while PLAYSTATUS_BONUS is set.
	 */
	private int				bonusTime;
	private BonusStar		bonusStar;
	private CCSprite		bonusBg;
	private boolean			bBlindPlay;
	private CCSprite		bonusMask;
	
	/**
	 * Eight strips that cover the screen around popups; blinderFrame counts how many are shown,
	 * and the popup branches show or hide one per frame.
	 */
	private CCSprite[]		blinderSprite 			= new CCSprite[8];
	private CCSprite[]		readySprite 			= new CCSprite[3];
	
	private int				blinderFrame;

	/**
	 * The board indexed as board[row][column], that is board[by][bx]; null is an empty cell, row 0
	 * is the top.
	 */
	private Block[][] 		board 				= new Block[8][8];
	/**
	 * Preview row of the next blocks to drop, one per column, drawn at y 165 above the board.
	 */
	private Block[] 		upperLine 			= new Block[8];
	/**
	 * Hidden row that sits at board row 8 and is pushed onto row 7 by a block-up cycle.
	 */
	private Block[] 		bottomLine 			= new Block[8];
	/**
	 * maxCombo is the best combo number reached this round; comboCnt counts links since the last
	 * combo reset; comboTime is the milliseconds left before that reset.
	 */
	private int 			maxCombo;
	private int 			comboCnt;
	private int 			comboTime;

	/**
	 * Wraps a new game layer in its own scene so the director can switch to it.
	 */
	public static CCScene Scene() {
		CCScene scene = CCScene.node();
		CCLayer layer = new GameSceneLayer();
		scene.addChild(layer);
		return scene;
	}
	
	@Override
	public void cleanup() {
		selBlock = null;

		while( dropBlock.size() > 0 ) { Block temp = dropBlock.get(0); temp.removeFromParentAndCleanup(true); dropBlock.remove(temp); }
		while( fallBlock.size() > 0 ) { Block temp = fallBlock.get(0); temp.removeFromParentAndCleanup(true); fallBlock.remove(temp); }
		// Cracking blocks are only taken off the list here; the sprites themselves are not removed
		// from the parent in this loop.
		while( crackBlock.size() > 0 ) { Block temp = crackBlock.get(0); crackBlock.remove(temp); }
		while( bonusCoin.size() > 0 ) { BonusCoin temp = bonusCoin.get(0); temp.removeFromParentAndCleanup(true); bonusCoin.remove(temp); }
		while( linkPathNode.size() > 0 ) { PathNode temp = linkPathNode.get(0); temp.removeFromParentAndCleanup(true); linkPathNode.remove(temp); }

		while( currMapHole.size() > 0 ) { Block temp = currMapHole.get(0); temp.removeFromParentAndCleanup(true); currMapHole.remove(temp); }
		if( nextMapHole != null ) {
			while( nextMapHole.size() > 0 ) { Block temp = nextMapHole.get(0); temp.removeFromParentAndCleanup(true); nextMapHole.remove(temp); }
		}

		while( comboNode.size() > 0 ) { Combo temp = comboNode.get(0); temp.removeFromParentAndCleanup(true); comboNode.remove(temp); }

		dropBlock = null;
		fallBlock = null;
		crackBlock = null;
		bonusCoin = null;
		linkPathNode = null;
		
		currMapHole = null;
		nextMapHole = null;

		comboNode = null;
		touchQueue.removeAll(touchQueue);
		touchQueue.clear();
		touchQueue = null;
		
		for( int i=0; i<8; i++ ) {
			for( int j=0; j<8; j++ ) {
				if( board[i][j] != null ) board[i][j].removeFromParentAndCleanup(true);
			}
		}
		super.cleanup();
	}
	
	/**
	 * Builds the fixed scene: background, mode-specific HUD, bonus, clear, game-over, blinder and
	 * ready sprites, the three item slots, the hint slot and the pause button.
	 * changeStatus(ST_MAINSET) at the end calls initPlay and initStage, which use targetBlock,
	 * stageGauge, levelupSprite, hintSlot, coinNode and the bonus sprites, so all of them must
	 * exist before that call.
	 */
	public GameSceneLayer() {
		// Created here and not at declaration; initPlay iterates it on its first call from
		// changeStatus at the end of this constructor.
		currMapHole = new ArrayList<Block>();
		CCSprite bg = CCSprite.sprite("game_bg.png");
		bg.setAnchorPoint(ccp_a(0, 0));	bg.setPosition(ccp_p(0,0));	addChild(bg,ZORDER_BG);
		
		for( int i=0; i<3; i++ ) {
			gearSprite[i] = CCSprite.sprite("game_gear_"+i+".png");
			gearSprite[i].setAnchorPoint(ccp_a(0, 0));	gearSprite[i].setPosition(ccp_p(0,0)); addChild(gearSprite[i],ZORDER_UI);
			gearSprite[i].setVisible(false);
		}
		gearSprite[0].setVisible(true);
		
		CCSprite stageUi;
		CCNode stageNum;
		
		// Stage modes show a stage number, a time gauge and a target counter; infinity mode shows
		// a level and a score. Only the fields of the matching branch are created, so code
		// touching stageGauge, targetNode or targetBlock checks for non-infinity mode first, and
		// levelNode, scoreNode or levelupSprite for infinity mode.
		if( gdManager.selMode != GAMEMODE_INFINITY ) {
			stageNum = del.makeNumNode(4, ""+(gdManager.selStage+1));	stageNum.setPosition(ccp_p(60,80));	addChild(stageNum,ZORDER_UI);

			stageUi = CCSprite.sprite("game_stage_mask.png");	stageUi.setAnchorPoint(ccp_a(0, 0));
			stageUi.setPosition(ccp_p(0,128));	addChild(stageUi,ZORDER_MASK);
			
			stageUi = CCSprite.sprite("game_stage_ui_0.png");	stageUi.setPosition(ccp_p(52,31));	addChild(stageUi,ZORDER_UI);
			stageUi = CCSprite.sprite("game_stage_ui_1.png");	stageUi.setAnchorPoint(ccp_a(1, 0));
			stageUi.setPosition(ccp_p(640,0));	addChild(stageUi,ZORDER_UI);
			
			stageUi = CCSprite.sprite("game_stage_ui_2.png");	stageUi.setAnchorPoint(ccp_a(1, 0));
			stageUi.setPosition(ccp_p(640,94));	addChild(stageUi,ZORDER_UI);
			
			stageGauge = CCSprite.sprite("game_stage_ui_3.png"); stageGauge.setAnchorPoint(ccp_a(0, 0));
			stageGauge.setPosition(ccp_p(190,102));	addChild(stageGauge,ZORDER_UI);
			
			for( int i=0; i<3; i++ ) {
				stageGearSprite[i] = CCSprite.sprite("game_stage_gear_"+i+".png");
				stageGearSprite[i].setPosition(ccp_p(194,110));	addChild(stageGearSprite[i],ZORDER_UI);
				stageGearSprite[i].setVisible(false);
			}
			stageGearSprite[0].setVisible(true);
			
			for( int i=0; i<5; i++ ) {
				targetEffect[i] = CCSprite.sprite("game_scombo_"+i+".png"); targetEffect[i].setPosition(ccp_p(530,65)); addChild(targetEffect[i],ZORDER_UI); targetEffect[i].setVisible(false);
			}
			// target starts at 0 so the counter reads x0 until initStage sets the real target.
			targetNode = CCNode.node();	target = 0;	resetTargetNum();
			targetNode.setPosition(ccp_p(580,69));	addChild(targetNode,ZORDER_UI);
			targetBlock = new Block();	targetBlock.setType(0);
			targetBlock.setScale(0.6f);	targetBlock.setPosition(ccp_p(512,65));	addChild(targetBlock,ZORDER_UI);
			
		} else {
			stageUi = CCSprite.sprite("game_infinity_mask.png");	stageUi.setAnchorPoint(ccp_a(0, 0));
			stageUi.setPosition(ccp_p(0,128));	addChild(stageUi,ZORDER_MASK);

			stageUi = CCSprite.sprite("game_infinity_ui_0.png"); stageUi.setPosition(ccp_p(52,31));	addChild(stageUi,ZORDER_UI);
			stageUi = CCSprite.sprite("game_infinity_ui_1.png"); stageUi.setAnchorPoint(ccp_a(1, 0));
			stageUi.setPosition(ccp_p(640,0));	addChild(stageUi,ZORDER_UI);
			
			levelNode = CCNode.node();	resetLevelNum(); levelNode.setPosition(ccp_p(60,80)); addChild(levelNode,ZORDER_UI);
			scoreNode = CCNode.node();	resetScoreNum(); scoreNode.setPosition(ccp_p(590,82)); addChild(scoreNode,ZORDER_UI);
			
			levelupSprite = CCSprite.sprite("game_levelup.png");	levelupSprite.setPosition(ccp_p(320,530));
			addChild(levelupSprite,ZORDER_LEVELUP);	levelupSprite.setVisible(false);
		}
		bonusBg = CCSprite.sprite("blind_bg.png"); bonusBg.setPosition(ccp_p(320,534)); addChild(bonusBg,ZORDER_BG); bonusBg.setVisible(false);
		bonusStar = new BonusStar(); bonusStar.setPosition(ccp_p(320,560)); addChild(bonusStar,ZORDER_BG); bonusStar.setVisible(false);
		bonusMask = CCSprite.sprite("game_bonus_mask.png"); bonusMask.setAnchorPoint(ccp_a(0, 1));
		bonusMask.setPosition(ccp_p(0,960)); addChild(bonusMask,ZORDER_MASK); bonusMask.setVisible(false);
		for( int i=0; i<3; i++ ) {
			bonusTop[i] = CCSprite.sprite("game_bonus_top_"+i+".png"); bonusTop[i].setAnchorPoint(ccp_a(0, 0));
			bonusTop[i].setPosition(ccp_p(0, 0)); addChild(bonusTop[i],ZORDER_BONUS); bonusTop[i].setVisible(false);
			bonusShine[i] = CCSprite.sprite("game_shine_"+i+".png");
			bonusShine[i].setPosition(ccp_p(320,480)); addChild(bonusShine[i],ZORDER_BG); bonusShine[i].setVisible(false);
		}
		bonusTopShine = CCSprite.sprite("game_bonus_shine.png");
		bonusTopShine.setAnchorPoint(ccp_a(0.5f, 0));
		bonusTopShine.setPosition(ccp_p(320, 0)); addChild(bonusTopShine,ZORDER_BONUS); bonusTopShine.setVisible(false);
		
		bonusTxt = CCSprite.sprite("game_bonus_txt.png");
		bonusTxt.setPosition(ccp_p(320, 93)); addChild(bonusTxt,ZORDER_BONUS); bonusTxt.setVisible(false);
		
		for( int i=0; i<3; i++ ) {
			shineSprite[i] = CCSprite.sprite("game_shine_"+i+".png");
			shineSprite[i].setPosition(ccp_p(320,480)); addChild(shineSprite[i],ZORDER_STATUS); shineSprite[i].setVisible(false);
		}
		for( int i=0; i<4; i++ ) {
			clearSprite[i] = CCSprite.sprite("game_clear_"+i+".png");
			addChild(clearSprite[i],ZORDER_STATUS);	clearSprite[i].setVisible(false);
		}
		clearSprite[0].setPosition(ccp_p(320,480));
		clearSprite[1].setPosition(ccp_p(234,480));
		clearSprite[2].setPosition(ccp_p(314,485));
		clearSprite[3].setPosition(ccp_p(403,478));
		
		for( int i=0; i<5; i++ ) {
			overSprite[i] = CCSprite.sprite("game_over_"+i+".png");
			addChild(overSprite[i],ZORDER_STATUS);	overSprite[i].setVisible(false);
		}
		overSprite[0].setPosition(ccp_p(320,525));
		overSprite[1].setPosition(ccp_p(206,511));
		overSprite[2].setPosition(ccp_p(444,544));
		overSprite[3].setPosition(ccp_p(339,458));
		overSprite[4].setPosition(ccp_p(389,442));
		
		// All eight blinders start visible with blinderFrame 8, so the board stays covered under
		// the first setup popup and the MAINSET branch uncovers it one strip per frame.
		blinderSprite[0] = CCSprite.sprite("game_blinder_0.png");	blinderSprite[0].setPosition(ccp_p(320,210));
		addChild(blinderSprite[0],ZORDER_BLINDER); blinderSprite[0].setVisible(true);
		for( int i=1; i<8; i++ ) {
			// Strips 1..7 stack 115 px apart: i=1 sits at y 277 and i=7 at y 967.
			blinderSprite[i] = CCSprite.sprite("game_blinder_1.png"); blinderSprite[i].setPosition(ccp_p(320,115*i+162));
			addChild(blinderSprite[i],ZORDER_BLINDER); blinderSprite[i].setVisible(true);
		}
		blinderFrame = 8;
		
		for( int i=0; i<3; i++ ) {
			readySprite[i] = CCSprite.sprite("game_ready_"+i+".png");	readySprite[i].setPosition(ccp_p(320,534));
			addChild(readySprite[i],ZORDER_STATUS); readySprite[i].setVisible(false);
		}
		
		for( int i=0; i<3; i++ ) {
			// Each slot's tag equals its index, which onTouchItem reads back through
			// selectedButton to find the slot.
			itemSlot[i] = SlotButton.buttonDisableFromNormalImage("game_slot_0.png","game_slot_1.png",this,"onTouchItem");
			itemSlot[i].setTag(i); itemSlot[i].setPosition(ccp_p(122*i+82,910)); itemSlot[i].setType(gdManager.slot[i]);	addButton(itemSlot[i],ZORDER_UI);
		}
		hintSlot = SlotButton.buttonDisableFromNormalImage("game_slot_0.png","game_slot_1.png",this,"onTouchHint");
		hintSlot.setPosition(ccp_p(474,910)); hintSlot.setType(ITEMTYPE_HINT);
		// Starts at zero hints; initPlay loads the stage's hint count.
		addButton(hintSlot,ZORDER_UI); hintSlot.setHintNum(0);
		CCButton btn = CCButton.buttonFromSingleImage("game_pause.png",this,"onTouchPause");
		btn.setPosition(ccp_p(588,910)); addButton(btn,ZORDER_UI);
		coinNode = new CoinNode(); coinNode.setPosition(ccp_p(320,208));
		addChild(coinNode,ZORDER_BONUS); coinNode.isHighlight = true;
		if( gdManager.selMode == GAMEMODE_INFINITY ) {	coinNode.setScoreMode(); }
		// Enters the setup popup, which also runs initPlay to build the first board.
		changeStatus(ST_MAINSET);
		// score is set after changeStatus because initPlay never resets it; continuing after game
		// over keeps the score.
		score = 0;	del.setAdViewHidden(true);
	}
	
	private CCSprite[] overSprite = new CCSprite[5];
	private CCSprite levelupSprite;
	
	private Block targetBlock;

	/**
	 * Loads the StageData for the chosen mode and stage and applies it: infinity mode sets the
	 * level-up score, the other modes set time, target type and target count. addScore also calls
	 * this on each infinity level-up, so it must not reset board state.
	 */
	public void initStage() {
		int stage = gdManager.selStage;
		if( gdManager.selMode == GAMEMODE_INFINITY ) {
			// Infinity levels past 38 reuse the data of level 38.
			if( stage >= 39 ) { stage = 38; }
		}
		stageData = sdManager.dataArray.get(gdManager.selMode).get(stage);
		
		if( gdManager.selMode == GAMEMODE_INFINITY ) {
			sdManager.makeInfinityMap(stage);
			clearScore = stageData.Score;
			// Beyond level 38 each extra level adds 5100 to the threshold; selStage 40 gives
			// stageData.Score + 2*5000 + 2*100 = Score + 10200.
			if( gdManager.selStage >= 38 ) { clearScore = stageData.Score + (gdManager.selStage-38)*5000+(gdManager.selStage-38)*100; }
		} else {
			limitTime = stageData.LimitTime;
			maxTime = limitTime;
			
			// The target type is drawn from the same 0..BlockKind-1 range as board blocks, so it
			// can always appear.
			gdManager.targetType = RAND.nextInt(stageData.BlockKind);
			targetBlock.setType(gdManager.targetType);
			if( gdManager.selMode != GAMEMODE_EASY ) {
				// Non-easy modes need 90 percent of ClearBlock with integer division; ClearBlock
				// 30 gives 27, ClearBlock 25 gives 22.
				target = stageData.ClearBlock * 90/100;
			}
			else {
				target = stageData.ClearBlock;
			}
			resetTargetNum();
			
			// Shows the gauge at its full 451 px width.
			stageGauge.setTextureRect(CGRect.make(0, 0, 451, 18));
		}
		
		// Map changes run only when the stage defines more than one hole map.
		if( stageData.MaxMapNum > 1 ) {
			bMapChangePlay = true;
		} else {
			bMapChangePlay = false;
		}
		
		bBlockUpPlay = stageData.BlockUpPlay;
		bBlindPlay = stageData.BlindPlay;
		
		
	}
	
	private ArrayList<Block>	nextMapHole;
	private boolean			bMapChangePlay;
	
	/**
	 * Starts a fresh round on the current stage: clears every transient list, rebuilds holes from
	 * map 0, fills the board from BlockData, refills the preview and hidden rows and reloads all
	 * timers. changeStatus(ST_MAINSET) calls it, and so does the continue branch; score and
	 * selStage are left as they are.
	 */
	public void initPlay() {
		// playStatus must be cleared before the board is filled, because getIsHole treats every
		// cell as solid floor while PLAYSTATUS_MAPCHANGE is set.
		playStatus = PLAYSTATUS_NONE;
		initStage();
		
		if( gdManager.selMode == GAMEMODE_INFINITY ) {
			levelupSprite.setVisible(false);
		}
		bonusBg.setVisible(false);
		bonusStar.setVisible(false);
		bonusMask.setVisible(false);
		for( int i=0; i<3; i++ ) {
			bonusTop[i].setVisible(false);
			bonusShine[i].setVisible(false);
		}
		bonusTopShine.setVisible(false);
		bonusTxt.setVisible(false);
		
		selBlock = null;
		
		// Each list is emptied by taking its first element, removing the sprite from the scene and
		// dropping it from the list.
		while( dropBlock.size() > 0 ) {
			Block temp = dropBlock.get(0); temp.removeFromParentAndCleanup(true); dropBlock.remove(temp);
		}
		
		while( fallBlock.size() > 0 ) {
			Block temp = fallBlock.get(0); temp.removeFromParentAndCleanup(true); fallBlock.remove(temp);
		}
		
		while( crackBlock.size() > 0 ) {
			Block temp = crackBlock.get(0); crackBlock.remove(temp);
		}
		
		while( linkPathNode.size() > 0 ) {
			PathNode temp = linkPathNode.get(0); temp.removeFromParentAndCleanup(true); linkPathNode.remove(temp);
		}

		while( comboNode.size() > 0 ) {
			Combo temp = comboNode.get(0); temp.removeFromParentAndCleanup(true); comboNode.remove(temp);
		}
		
		while( currMapHole.size() > 0 ) {
			Block temp = currMapHole.get(0); temp.removeFromParentAndCleanup(true); currMapHole.remove(temp);
		}
		if( nextMapHole != null ) {
			while( nextMapHole.size() > 0 ) {
				Block temp = nextMapHole.get(0); temp.removeFromParentAndCleanup(true); nextMapHole.remove(temp);
			}
		}
		
		// Holes are rebuilt from map 0; nextMapHole was emptied above and a new set is made by
		// makeNewMap.
		currMap = 0;
		for( int i=0; i<8; i++ ) {
			for( int j=0; j<8; j++ ) {
				// Bit j of MapData[map][row] marks a hole at column j; a row value of 5 puts holes
				// at columns 0 and 2.
				if( (stageData.MapData[currMap][i]&(1<<j)) != 0 ) {
					Block hole = new Block();	hole.setType(BLOCKTYPE_HOLE);
					hole.setBoardPosition(j, i); addChild(hole,ZORDER_FLOOR); currMapHole.add(hole);
				}
			}
		}
		
		for( int i=0; i<8; i++ ) {
			if( upperLine[i] != null ) { upperLine[i].removeFromParentAndCleanup(true); upperLine[i] = null; }
			if( bottomLine[i] != null ) { bottomLine[i].removeFromParentAndCleanup(true); bottomLine[i] = null; }

			for( int j=0; j<8; j++ ) {
				if( board[i][j] != null ) { board[i][j].removeFromParentAndCleanup(true); board[i][j] = null; }
			}
		}

		for( int i=0; i<8; i++ ) {
			// BlockData uses the same bit layout: bit j of row i means the round starts with a
			// block at column j, row i.
			int temp = stageData.BlockData[i];
			for( int j=0; j<8; j++ ) {
				if( (temp&(1<<j)) != 0 ) {
					Block b = new Block();
					b.setType(RAND.nextInt(stageData.BlockKind));
					// A starting block that sits on a hole begins in the TROUBLE status, which
					// cannot be selected.
					if( getIsHole(j, i) == true ) { b.setStatus(BLOCKSTATUS_TROUBLE); }
					b.setBoardPosition(j, i); addChild(b,ZORDER_BOARD); board[b.by][b.bx] = b;
				}
			}
		}
		
		for( int i=0; i<8; i++ ) {
			Block b = new Block();
			b.setType(RAND.nextInt(stageData.BlockKind));
			// The preview block is placed by pixel at y 165 above the board, not by board cell.
			b.setPosition(i*BOARD_W+BOARD_SX, 165); addChild(b,ZORDER_FLOOR); upperLine[i] = b;
		
			Block b2 = new Block();
			b2.setType(RAND.nextInt(stageData.BlockKind));
			// The hidden row sits at board row 8, just below the board, until a block-up cycle
			// shows it.
			b2.setBoardPosition(i, 8); addChild(b2,ZORDER_BOARD); bottomLine[i] = b2;
			bottomLine[i].setVisible(false);
		}
		
		// Every countdown restarts from the stage values, so a continued game does not keep old
		// timers.
		mapChangeTime = stageData.MapChangeTime;
		blockUpTime = stageData.BlockUpTime;
		blockDownTime = stageData.BlockDownTime;
		blindTime = stageData.BlindTime;
		blockUpLineCnt = 0;
		blockUpFrame = 0;
		bSortFallBlock = false;
		bCheckStack = false;
		bClear = false;
		bGameOver = false;
		levelupFrame = 0;
		levelupMapChange = false;
		shuffleFrame = 0;
		targetFrame = 0;
		comboCnt = 0;
		maxCombo = 0;
		comboTime = stageData.ComboTime;
		hint = stageData.Hint;
		hintSlot.setHintNum(hint);
		if( hint > 0 ) hintSlot.setLock(false);
		gdManager.bDanger = false;	
		gdManager.bNotice = false;
		coinNode.setVisible(false);
	}

	@Override
	public void nextFrame(float dt) {
		// dt is in seconds; 0.016 gives 16 ms.
		int d_time = (int)(dt*1000);

		// Slide offsets for popupFrame 0..6; they overshoot to -10 before settling at 0, giving a
		// small bounce.
		int popupMoveX[] = new int[]{ 610, 290, 130, 50, 10, -10, 0 }; //popupFrame
		int popupMoveY[] = new int[]{ 910, 430, 190, 70, 10, -10, 0 }; //popupFrame
		
		// frame/2%3 steps 0,0,1,1,2,2, so each gear image stays for two frames.
		int temp = (frame/2)%3;
		for( int i=0; i<3; i++ ) {
			if( temp == i ) gearSprite[i].setVisible(true);
			else gearSprite[i].setVisible(false);
		}
		switch( currStatus ) {
		// The setup popup is created on first entry. While it lives it slides in over seven steps;
		// once closed it slides out, and on the last slide-out step the equipped slots set the
		// item flags and slot buttons. The blinders are then uncovered one per frame, and only
		// then does play move to READY.
		case ST_MAINSET: //메인팝업
			if( equipLayer == null ) {
				equipLayer = new EquipLayer();
				equipLayer.setAnchorPoint(ccp_a(0.5f, 0.5f));
				equipLayer.setPosition(ccp_p(320, 480));
				addChild(equipLayer,ZORDER_POPUP);
				equipLayer.setVisible(false);
			}
			if( equipLayer.isDead == true ) {
				if( popupFrame > 0 ) {
					equipLayer.setPosition(ccp_p(popupMoveX[popupFrame-1], 960));
					popupFrame--;
					// Item effects are read once, when the popup has fully slid out, so changes
					// made in the popup are applied before the ready animation.
					if( popupFrame == 0 ) {
						bScoreUp = false;
						bRemoveBlind = false;
						boolean bDelayDown = false;
						for( int i=0; i<3; i++ ) {
							if( gdManager.slot[i] == ITEMTYPE_DELAY ) bDelayDown = true;
							else if( gdManager.slot[i] == ITEMTYPE_BLIND ) bRemoveBlind = true;
							else if( gdManager.slot[i] == ITEMTYPE_SCORE ) bScoreUp = true; 
						}
						for( int i=0; i<3; i++ ) {
							itemSlot[i].setType(gdManager.slot[i]);
							itemSlot[i].bDelayDown = bDelayDown;
							// Empty or locked slot types get a locked button; every other slot
							// becomes usable.
							if( gdManager.slot[i] == ITEMTYPE_NONE || gdManager.slot[i] == ITEMTYPE_LOCK ) itemSlot[i].setLock(true);
							else itemSlot[i].setLock(false);
						}
					}
				} else if( blinderFrame > 0 ) {
					blinderSprite[blinderFrame-1].setVisible(false);
					blinderFrame--;
				} else {
					equipLayer.removeFromParentAndCleanup(false);
					equipLayer = null;
					changeStatus(ST_READY);
				}
			} else {
				if( popupFrame < 7 ) {
					equipLayer.setVisible(true);
					equipLayer.setPosition(ccp_p(popupMoveX[popupFrame], 960));
					popupFrame++;
				}
			}
			break;
		// A 55-frame ready animation: frames 0-24 swap sprites 0 and 1 every two frames, 25-29
		// squash them, 30-34 stretch sprite 2 in, 35-49 hold it and 50-54 blow it up while fading.
		// The start sound plays at frame 35.
		case ST_READY: //준비
			if( aniFrame == 0 ) {
				del.PlaySound(SND_READY);
			} else if( aniFrame == 35 ) {
				del.PlaySound(SND_START);
			}
			if( aniFrame < 25 ) {
				readySprite[0].setScale(1.0f); readySprite[1].setScale(1.0f);
				readySprite[aniFrame/2%2].setVisible(false); readySprite[1-aniFrame/2%2].setVisible(true);
			} else if( aniFrame < 30 ) {
				temp = aniFrame-25;
				readySprite[0].setScaleX(1.0f-temp/10f); readySprite[1].setScaleX(1.0f-temp/10f); readySprite[0].setScaleY(1.0f+temp/10f); readySprite[1].setScaleY(1.0f+temp/10f);
				readySprite[aniFrame/2%2].setVisible(false); readySprite[1-aniFrame/2%2].setVisible(true);
			} else if( aniFrame < 35 ) {
				readySprite[0].setVisible(false); readySprite[1].setVisible(false);
				readySprite[2].setOpacity(255); readySprite[2].setVisible(true);
				temp = aniFrame-30;
				readySprite[2].setScaleX(0.5f+temp/10f); readySprite[2].setScaleY(1.5f-temp/10f);
			} else if( aniFrame < 50 ) {
				readySprite[2].setScale(1.0f); readySprite[2].setVisible(true);
			} else if( aniFrame < 55 ) {
				temp = aniFrame-50;
				// Scale grows by a whole unit per frame (1 to 5) while opacity falls in fifths:
				// temp 0 gives 255 and temp 4 gives 51.
				readySprite[2].setScale(1.0f+temp); readySprite[2].setOpacity((5-temp)*255/5);
			}
			aniFrame++;
			if( aniFrame == 55 ) {
				aniFrame = 0;
				readySprite[2].setVisible(false);
				changeStatus(ST_PLAY);
			}
			break;
		// Main play frame. Queued touches and the hint run first, then phase animations, link and
		// crack timers, block-up, drops and falling, time limit, combo timer, spawn timers and the
		// stack check. A clear or game over leaves the frame early through changeStatus.
		case ST_PLAY: //플레이
			for( int i=0; i<3; i++ ) {
				// Active item slots count their cooldown down in real milliseconds.
				if( itemSlot[i].bActive == true ) itemSlot[i].decreaseDelay(d_time);
			}
			
			if( gdManager.selMode != GAMEMODE_INFINITY ) {
				temp = (frame/2)%3;
				for( int i=0; i<3; i++ ) {
					if( temp == i ) stageGearSprite[i].setVisible(true);
					else stageGearSprite[i].setVisible(false);
				}
				if( targetFrame > 0 ) {
					// targetFrame 8..1 maps to effect index 0..4, and the counter and icon shrink
					// back by 0.1 scale per frame.
					temp = 4-(targetFrame/2);
					for( int i=0; i<5; i++ ) targetEffect[i].setVisible(false);
					targetEffect[temp].setVisible(true);
					targetBlock.setScale(0.6f+targetFrame*0.1f); targetNode.setScale(1.0f+targetFrame*0.1f);
					targetFrame--;
					if( targetFrame == 0 ) {
						targetBlock.setScale(0.6f); targetNode.setScale(1.0f);
						for( int i=0; i<5; i++ ) targetEffect[i].setVisible(false);
					}
				}
			} else {
				levelupSprite.setVisible(false);
				// 15-frame level-up banner: frames 15-10 grow it from scale 0 to 1.25, frames 9-5
				// wobble it, frames 4-1 rise and fade it; frame 1 ends at y 340 with opacity 55.
				if( levelupFrame > 0 ) {
					levelupSprite.setVisible(true);
					if( levelupFrame >= 10 ) {
						temp = 15-levelupFrame;
						levelupSprite.setOpacity(255); levelupSprite.setScale(temp/4f); levelupSprite.setPosition(ccp_p(320,500));
					} else if( levelupFrame >= 5 ) {
						if( (10-levelupFrame)%2 == 0 ) {
							levelupSprite.setScaleX(1.1f); levelupSprite.setScaleY(0.9f);
						} else {
							levelupSprite.setScaleX(0.9f); levelupSprite.setScaleY(1.1f);
						}
					} else {
						temp = 5-levelupFrame;
						levelupSprite.setOpacity(255-temp*50); levelupSprite.setScale(1.0f+temp/5f); levelupSprite.setPosition(ccp_p(320,500-40*temp));
					}
					levelupFrame--;
				}
			}
			// Both stack flags are recomputed every play frame from what settles or breaks during
			// it.
			bCheckStack = false;
			bCheckStackBreak = false;
			// Touches recorded by the touch callbacks are applied here, so board changes happen
			// only inside the frame loop and in arrival order.
			while( touchQueue.size() > 0 ) {
				touchBoard( Integer.valueOf(touchQueue.get(0).get("bx")), Integer.valueOf(touchQueue.get(0).get("by")) );
				touchQueue.remove(0);
			}
			// A hint press is used up even when useHint finds no pair; a hint is only spent when a
			// pair is linked.
			if( bClickHint == true ) {
				if( hint > 0 ) {
					if( useHint() == true ) {
						hint--;	hintSlot.setHintNum(hint); if( hint <= 0 ) hintSlot.setLock(true);
					}
				}
				bClickHint = false;
			}
			
			// When the pattern overlay reports itself dead, it is removed and the blind timer
			// restarts.
			if( (playStatus&PLAYSTATUS_PATTERN) != 0 ) { if( patternLayer.isDead == true ) {
				patternLayer.removeFromParentAndCleanup(true);
				patternLayer = null;
				playStatus ^= PLAYSTATUS_PATTERN;
				blindTime = stageData.BlindTime;
			} }
			// Bonus animation cycles three top and shine frames every two frames; when bonusTime
			// runs out all bonus sprites hide and the game music comes back.
			if( (playStatus&PLAYSTATUS_BONUS) != 0 ) {
				temp = (frame/2)%3;
				if( temp == 0 ) bonusTxt.setScale(1.2f);
				else bonusTxt.setScale(1.0f);
				for( int i=0; i<3; i++ ) {
					if( temp == i ) {
						bonusTop[i].setVisible(true);
						bonusShine[i].setVisible(true);
					} else {
						bonusTop[i].setVisible(false);
						bonusShine[i].setVisible(false);
					}
				}
				bonusTime -= d_time;
				if( bonusTime <= 0 ) {
					playStatus ^= PLAYSTATUS_BONUS;
					bonusBg.setVisible(false);
					bonusStar.setVisible(false);	
					bonusMask.setVisible(false);
					for( int i=0; i<3; i++ ) {
						bonusTop[i].setVisible(false);
						bonusShine[i].setVisible(false);
					}
					bonusTopShine.setVisible(false);
					bonusTxt.setVisible(false);
					del.PlayBgm(R.raw.game_0+bgmNum, true);
					coinNode.setVisible(false);
				}
			}
			// A map change slides both hole sets one column left per frame for 8 frames.
			// makeNewMap placed the new holes at column+8, so after 8 steps they sit on columns
			// 0..7 and the old ones at -8..-1.
			if( (playStatus&PLAYSTATUS_MAPCHANGE) != 0 ) {
				if( mapChangeFrame < 8 ) {
					for( int i=0; i<currMapHole.size(); i++ ) {
						Block hole = currMapHole.get(i); hole.setBoardPosition(hole.bx-1, hole.by);
					}
					for( int i=0; i<nextMapHole.size(); i++ ) {
						Block hole = nextMapHole.get(i); hole.setBoardPosition(hole.bx-1, hole.by);
						hole.setVisible(true);
					}
				}
				mapChangeFrame++;	
				// On the eighth frame the old holes are freed and the new set becomes current.
				// Blocks now sitting on a hole that are basic, landing or selected become TROUBLE,
				// and a selected one is deselected.
				if( mapChangeFrame >= 8 ) {
					while( currMapHole.size() > 0 ) {
						Block temp1 = currMapHole.get(0); temp1.removeFromParentAndCleanup(true); currMapHole.remove(temp1);
					}
					currMapHole.clear();
					currMapHole = null;
					currMap = nextMap;	currMapHole = nextMapHole;
					nextMapHole = null;

					for( int i=0; i<currMapHole.size(); i++ ) {
						Block hole = currMapHole.get(i);
						if( board[hole.by][hole.bx] != null ) {
							if( board[hole.by][hole.bx].status == BLOCKSTATUS_BASIC || board[hole.by][hole.bx].status == BLOCKSTATUS_LANDING || board[hole.by][hole.bx].status == BLOCKSTATUS_SELECT ) {
								if( board[hole.by][hole.bx] == selBlock ) selBlock = null;
								board[hole.by][hole.bx].setStatus(BLOCKSTATUS_TROUBLE);
							}
						}
					}
					mapChangeFrame = 0;
					playStatus ^= PLAYSTATUS_MAPCHANGE;
				}
			}
			// A level-up map change waits until no map change is running, then starts from map 0.
			if( (playStatus&PLAYSTATUS_MAPCHANGE) == 0 ) {
				if( levelupMapChange == true )  {
					levelupMapChange = false;
					makeNewMap(0);
				}
			}
			// Each frame with passes left reshuffles once, and useShuffle takes one off.
			if( shuffleFrame > 0 ) {
				useShuffle();
			}
			
			// i-- keeps the index on the next element after a removal.
			for( int i=0; i<comboNode.size(); i++ ) {
				Combo combo = comboNode.get(i);
				if( combo.isDead == true ) {
					combo.removeFromParentAndCleanup(true);
					comboNode.remove(combo);
					i--;
				}
			}
			
			// A link line shows for 5 frames; then both ends start cracking through addCrackBlock,
			// which applies rewards, items and target counting. During block-up the line moves 35
			// px per frame so it follows the board.
			for( int i=0; i<linkPathNode.size(); i++ ) { //연결선 보여지는 시간
				PathNode lNode = linkPathNode.get(i);
				lNode.frame++;
				if( lNode.frame >= 5 ) {
					addCrackBlock(lNode.t_block); addCrackBlock(lNode.s_block);
					lNode.removeFromParentAndCleanup(true); linkPathNode.remove(lNode); i--;
					del.PlaySound(SND_DEL_0+RAND.nextInt(2));
				} else if( (playStatus&PLAYSTATUS_BLOCKUP) != 0 ) {
					lNode.setPosition(lNode.getPosition().x, lNode.getPosition().y+35);
				}
			}
			
			// bClear is set by addCrackBlock when the target count reaches zero; the frame stops
			// here so nothing else changes the board on the clear frame.
			if( bClear == true ) {
				changeStatus(ST_STAGECLEAR);
				return;
			}
			
			// From crack frame 8 the cell is freed and every block above it in the column, up to
			// the first gap or linking or cracking block, starts falling. The sprite itself lives
			// until frame 15.
			for( int i=0; i<crackBlock.size(); i++ ) {
				Block oBlock = crackBlock.get(i);
				if( oBlock.frame >= 8 ) { //깨지는 시간
					// The identity check keeps a later pass from freeing a cell that another block
					// has since taken.
					if( board[oBlock.by][oBlock.bx] == oBlock ) {
						bCheckStack = true;
						// bCheckStack stays true only when nothing above fell; a falling column
						// postpones the stack check and marks the frame as a break.
						for( int j=oBlock.by-1; j>=0; j-- ) {
							if( board[j][oBlock.bx] == null || board[j][oBlock.bx].status == BLOCKSTATUS_LINK || board[j][oBlock.bx].status == BLOCKSTATUS_CRACK ) break;
							addFallBlock(board[j][oBlock.bx]);	board[j][oBlock.bx].bCheckLink = true;
							board[j][oBlock.bx] = null;
							bCheckStack = false;
							bCheckStackBreak = true;
						}
						board[oBlock.by][oBlock.bx] = null;
					}
					if( oBlock.frame >= 15 ) {
						oBlock.removeFromParentAndCleanup(true);
						crackBlock.remove(oBlock); i--;
					}
				}
			}

			// One block-up cycle: on blockUpFrame 0 every board block and the hidden row move 35
			// px as a visual nudge and the hidden row is shown. Otherwise the board moves up one
			// row, any block in row 0 is pushed off the top, which ends the game, and the hidden
			// row becomes row 7.
			if( (playStatus&PLAYSTATUS_BLOCKUP) != 0 ) {
				if( blockUpFrame == 0 ) del.PlaySound(SND_MOVEUP_0+RAND.nextInt(2));
				if( blockUpFrame < 1 ) {
					for( int i=0; i<8; i++ ) {
						for( int j=0; j<8; j++ ) {
							if( board[i][j] != null ) {
								Block uBlock = board[i][j];
								uBlock.py -= 35;	uBlock.setPosition(ccp_p(uBlock.px, uBlock.py));
							}
						}
					}
					for( int j=0; j<8; j++ ) {
						Block uBlock = bottomLine[j];
						uBlock.py -= 35;	uBlock.setPosition(ccp_p(uBlock.px, uBlock.py));
						bottomLine[j].setVisible(true);
					}
				} else {
					bCheckStack = true;
					for( int j=0; j<8; j++ ) {
						// A block pushed above row 0 goes into fallBlock at row -1 and sets game
						// over.
						if( board[0][j] != null ) {
							if( board[0][j] == selBlock ) selBlock = null;
							Block uBlock = board[0][j];	uBlock.setBoardPosition(j,-1);
							addFallBlock(uBlock); board[0][j] = null;
							bGameOver = true;
						}
					}
					for( int i=1; i<8; i++ ) {
						for( int j=0; j<8; j++ ) {
							if( board[i][j] != null ) {
								Block uBlock = board[i][j];
								if( uBlock.status != BLOCKSTATUS_LINK && uBlock.status != BLOCKSTATUS_CRACK ) {
									// The hole is tested at i-1 because that is the row the block
									// is about to occupy.
									if( getIsHole(j, i-1) == true ) {
										if( board[i][j] == selBlock ) selBlock = null;
										uBlock.setStatus(BLOCKSTATUS_TROUBLE);
									} else {
										// Blocks that moved off a hole go back to BASIC; the
										// selected block keeps its status.
										if( board[i][j] != selBlock ) uBlock.setStatus(BLOCKSTATUS_BASIC);
									}
								}
								uBlock.setBoardPosition(j, uBlock.by-1);
								board[i-1][j] = uBlock;
								board[i][j] = null;
							}
						}
					}
					// bottomLine is emptied here and refilled only when blockUpFrame reaches
					// BLOCKUP_FRAME.
					for( int j=0; j<8; j++ ) {
						Block uBlock = bottomLine[j];
						if( getIsHole(j,7) == true ) uBlock.setStatus(BLOCKSTATUS_TROUBLE);
						uBlock.setBoardPosition(j, 7);
						board[7][j] = uBlock;
						bottomLine[j] = null;
					}
				}
				
				// Game over from the push is checked before the cycle counter moves on.
				if( bGameOver == true ) { changeStatus(ST_GAMEOVER); return; }
				blockUpFrame++;
				// At the end of a cycle a new hidden row is made and one owed row is taken off;
				// when none remain the block-up flag is cleared.
				if( blockUpFrame >= BLOCKUP_FRAME ) {
					for( int i=0; i<8; i++ ) {
						Block b = new Block();
						b.setType(RAND.nextInt(stageData.BlockKind));
						b.setBoardPosition(i, 8); addChild(b,ZORDER_BOARD); bottomLine[i] = b;
						bottomLine[i].setVisible(false);
					}
					blockUpFrame = 0;
					blockUpLineCnt--;
					if( blockUpLineCnt <= 0 ) {
						playStatus ^= PLAYSTATUS_BLOCKUP;
					}
				}
			}
			
			// A dropped block stays in the preview area for 12 frames, then is placed at y 250 and
			// starts falling.
			for( int i=0; i<dropBlock.size(); i++ ) { //낙하 애니메이션 시간
				Block nBlock = dropBlock.get(i);
				nBlock.frame++;
				if( nBlock.frame >= 12 ) {
					nBlock.setPosition(nBlock.px,250); addFallBlock(nBlock); dropBlock.remove(nBlock); i--;
				}
			}
			
			// myComp orders fallBlock by descending by, so lower blocks land first and those above
			// stack on them in the same frame.
			if( bSortFallBlock == true ) {
				Collections.sort(fallBlock, myComp); bSortFallBlock = false;
			}
			
			// Each falling block moves down BlockDownSpeed px per frame. Once its by reaches 8 or
			// lands on an occupied cell, it climbs back up to the first free row; climbing past
			// row 0 means the column is full and sets game over.
			for( int i=0; i<fallBlock.size(); i++ ) {
				Block oBlock = fallBlock.get(i);
				oBlock.setPosition(oBlock.px, oBlock.py+stageData.BlockDownSpeed);
				if( oBlock.by >= 8 || board[oBlock.by][oBlock.bx] != null ) {
					while(true) {
						if( oBlock.by <= 0 ) { oBlock.setBoardPosition(oBlock.bx,oBlock.by-1); bGameOver = true; break; }
						else { oBlock.setBoardPosition(oBlock.bx,oBlock.by-1); if( board[oBlock.by][oBlock.bx] == null ) break; }
					}
					// On game over the block stays in fallBlock; the frame is closed by the
					// game-over check below.
					if( bGameOver == true ) continue;
					board[oBlock.by][oBlock.bx] = oBlock;
					fallBlock.remove(oBlock); i--;
					// A block landing on a hole becomes TROUBLE and does not auto-link.
					if( getIsHole(oBlock.bx,oBlock.by) == true ) {
						oBlock.setStatus(BLOCKSTATUS_TROUBLE);
					} else {
						oBlock.setStatus(BLOCKSTATUS_LANDING);
						// Blocks that fell because something below them broke link by themselves
						// to a same-type basic, landing or selected neighbour, trying right, then
						// left, then below. This gives chain combos; item blocks never auto-link.
						if( oBlock.bCheckLink == true && oBlock.bItem == false ) {
							Block nBlock;
							if( oBlock.bx < 7 ) {
								nBlock = board[oBlock.by][oBlock.bx+1];
								if( nBlock != null ) {
									if( oBlock.type == nBlock.type ) {
										if( nBlock.status == BLOCKSTATUS_BASIC || nBlock.status == BLOCKSTATUS_LANDING || nBlock.status == BLOCKSTATUS_SELECT ) {
											PathNode lNode = new PathNode();
											lNode.setBlock(nBlock, oBlock);
											lNode.path[0] = PATH_RIGHT; lNode.path[1] = PATH_END;
											addLinkPathNode(lNode);
											continue;
										}
									}
								}
							}

							if( oBlock.bx > 0 ) {
								nBlock = board[oBlock.by][oBlock.bx-1];
								if( nBlock != null ) {
									if( oBlock.type == nBlock.type ) {
										if( nBlock.status == BLOCKSTATUS_BASIC || nBlock.status == BLOCKSTATUS_LANDING || nBlock.status == BLOCKSTATUS_SELECT ) {
											PathNode lNode = new PathNode();
											lNode.setBlock(nBlock, oBlock);
											lNode.path[0] = PATH_LEFT; lNode.path[1] = PATH_END;
											addLinkPathNode(lNode);
											continue;
										}
									}
								}
							}

							if( oBlock.by < 7 ) {
								nBlock = board[oBlock.by+1][oBlock.bx];
								if( nBlock != null ) {
									if( oBlock.type == nBlock.type ) {
										if( nBlock.status == BLOCKSTATUS_BASIC || nBlock.status == BLOCKSTATUS_LANDING || nBlock.status == BLOCKSTATUS_SELECT ) {
											PathNode lNode = new PathNode();
											lNode.setBlock(nBlock, oBlock);
											lNode.path[0] = PATH_DOWN; lNode.path[1] = PATH_END;
											addLinkPathNode(lNode);
											continue;
										}
									}
								}
							}

							// A block that lands without linking asks for the stack check.
							bCheckStack = true;
							continue;
						}
						bCheckStack = true;
					}
				}
			}

			// Stage time runs down only outside bonus play, and reaching zero ends the game.
			if( gdManager.selMode != GAMEMODE_INFINITY ) {
				if( (playStatus&PLAYSTATUS_BONUS) == 0 ) {
					if( limitTime >= 0 ) {
						limitTime -= d_time;
						if( limitTime < 0 ) {
							limitTime = 0; bGameOver = true;
						}
					}
					// The gauge keeps the right part of the 451 px strip: 30000 of 60000 ms gives
					// 225 px starting at x 226.
					temp = limitTime*451/maxTime;
					stageGauge.setTextureRect(CGRect.make(451-temp, 0, temp, 18));
				}
			}
			
			if( bGameOver == true ) {
				changeStatus(ST_GAMEOVER);
				return;
			}
			
			//콤보 이후 n초 이후 리셋
			if( comboTime > 0 ) {
				// The combo resets once comboTime reaches zero; addLinkPathNode restarts the timer
				// on each link.
				if( (playStatus&PLAYSTATUS_BONUS) == 0 ) {
					if( (playStatus&PLAYSTATUS_PATTERN) != 0 ) {
						// While the pattern overlay is up, the combo timer runs at half speed and
						// only while the pattern is being drawn. During bonus play it does not run
						// at all.
						if( patternLayer.status == PATTERNSTATUS_DRAW ) comboTime -= d_time/2;
					} else comboTime -= d_time;
				}
				if( comboTime <= 0 ) {
					comboTime = 0;
					comboCnt = 0;
				}
			}
			
			// When the drop timer has run out and no drop is in flight, each column drops its
			// preview block with BlockDownPercent chance. The timer restarts only then, so a new
			// wave waits for the previous one to finish.
			if( blockDownTime <= 0 ) {
				if( dropBlock.size() == 0 ) {
					for( int i=0; i<8; i++ ) {
						if( RAND.nextInt(100) < stageData.BlockDownPercent ) addDropBlock(upperLine[i]);
					}
					blockDownTime = stageData.BlockDownTime;
				}
			} else blockDownTime -= d_time;	
			
			// Block-up is queued every BlockUpTime ms, and gdManager.bNotice is raised for the
			// last 2000 ms before it.
			if( bBlockUpPlay ) {
				if( blockUpTime <= 0 ) {
					addBlockUpLineCnt(stageData.BlockUpLine);
					blockUpTime = stageData.BlockUpTime;
				} else {
					blockUpTime -= d_time;
					if( blockUpTime <= 2000 ) gdManager.bNotice = true;
					else gdManager.bNotice = false;
				}
			}

			// Finds the top occupied row i, so the stack height is 8-i, and queues enough rows to
			// bring height plus owed rows up to BLOCKUP_STACK. An empty board ends with i=8,
			// height 0.
			if( bCheckStack == true ) {
				if( bCheckStackBreak == false ) { //스텍쌓인 갯수 체크
					boolean bFind = false;
					int i;
					for( i=0; i<8; i++ ) {
						for( int j=0; j<8; j++ ) {
							if( board[i][j] != null ) {
								bFind = true;
								break;
							}
						}
						if( bFind == true ) break;
					}
					int inum = 8-i;
					int num = BLOCKUP_STACK-inum-blockUpLineCnt;
					if( num > 0 ) addBlockUpLineCnt(num);
					// Height above 6 means row 0 or 1 is occupied, which raises gdManager.bDanger.
					if( inum > 6 ) {
						gdManager.bDanger = true;
					}
					else gdManager.bDanger = false;
				}
			}

			// When the blind timer runs out a pattern overlay of the stage grade opens; it also
			// pauses the combo timer's normal rate until the overlay is removed.
			if( bBlindPlay ) {
				if( bRemoveBlind == false ) {
					if( blindTime <= 0 ) {
						if( patternLayer == null ) {
							char[] pattern = sdManager.getRandomPattern(stageData.Grade);
							patternLayer = new PatternLayer();
							patternLayer.setPattern(pattern);
							addChild(patternLayer,ZORDER_PATTERN);
							playStatus |= PLAYSTATUS_PATTERN;
						}
					} else blindTime -= d_time;
				}
			}
			// Map changes cycle through the stage's hole maps; makeNewMap wraps the index back to
			// 0.
			if( bMapChangePlay ) {
				if( mapChangeTime <= 0 ) {
					if( (playStatus&PLAYSTATUS_MAPCHANGE) == 0 ) {
						makeNewMap(currMap+1);
					}
				} else mapChangeTime -= d_time;
			}
			
			//Animation
			if( RAND.nextInt(100) < 10 ) {
				// In about 10 percent of frames each block gets a 10 percent chance to play its
				// idle animation, about 1 percent per block per frame.
				for( int i=0; i<8; i++ ) {
					for( int j=0; j<8; j++ ) {
						if( board[i][j] != null ) {
							if( RAND.nextInt(100) < 10 ) {
								board[i][j].bAnimation = true;
							}
						}
					}
				}
			}
			break;
		// The pause popup covers the board with blinders one per frame, then slides in. When
		// closed it slides out and uncovers before play resumes. A restart goes straight to
		// MAINSET with the blinders still up, and the setup branch uncovers them later.
		case ST_PAUSE: //일시정지
			if( pauseLayer == null ) {
				pauseLayer = new PauseLayer();
				pauseLayer.setAnchorPoint(ccp_a(0.5f, 0.5f));
				pauseLayer.setPosition(ccp_p(320, 480));
				addChild(pauseLayer,ZORDER_POPUP);
				pauseLayer.setVisible(false);
			}
			if( pauseLayer.isDead == true ) {
				if( pauseLayer.bRestart == true ) {
					pauseLayer.removeFromParentAndCleanup(false);
					pauseLayer = null;
					changeStatus(ST_MAINSET);
				} else if( popupFrame > 0 ) {
					pauseLayer.setPosition(ccp_p(0, 960-popupMoveY[popupFrame-1]));
					popupFrame--;
				} else if( blinderFrame > 0 ) {
					blinderSprite[blinderFrame-1].setVisible(false);
					blinderFrame--;
				} else {
					pauseLayer.removeFromParentAndCleanup(false);
					pauseLayer = null;
					changeStatus(ST_PLAY);
				}
			} else {
				if( popupFrame < 7 ) {
					if( blinderFrame < 8 ) {
						blinderSprite[blinderFrame].setVisible(true);
						blinderFrame++;
					} else {
						pauseLayer.setVisible(true);
						pauseLayer.setPosition(ccp_p(0, 960-popupMoveY[popupFrame]));
						popupFrame++;
					}
				}
			}
			break;
		// A 35-frame clear animation: frames 0-4 stretch the banner in, frames 10-15 flash the
		// three detail sprites two frames each, frames 30-34 blow it up while fading. Shine frames
		// show except on the last one, and then the result popup follows.
		case ST_STAGECLEAR: //클리어
			shineSprite[0].setVisible(false);
			shineSprite[1].setVisible(false);
			shineSprite[2].setVisible(false);
			if( aniFrame < 5 ) {
				clearSprite[0].setOpacity(aniFrame*255/5); clearSprite[0].setVisible(true);
				
				clearSprite[0].setScaleX(0.5f+aniFrame/10f); clearSprite[0].setScaleY(1.5f-aniFrame/10f);
			} else if( aniFrame < 30 ) {
				clearSprite[0].setScale(1.0f); clearSprite[0].setOpacity(255); clearSprite[0].setVisible(true);
				clearSprite[1].setVisible(false); clearSprite[2].setVisible(false); clearSprite[3].setVisible(false);
				switch( aniFrame ) {
				case 10: case 11: clearSprite[1].setVisible(true); break;
				case 12: case 13: clearSprite[2].setVisible(true); break;
				case 14: case 15: clearSprite[3].setVisible(true); break;
				}
			} else if( aniFrame < 35 ) {
				temp = aniFrame-30;
				clearSprite[0].setScale(1.0f+temp); clearSprite[0].setOpacity((5-temp)*255/5);
				
			}
			aniFrame++;
			if( aniFrame == 35 ) {
				aniFrame = 0;
				clearSprite[0].setVisible(false);
				changeStatus(ST_RESULT);
			} else {
				shineSprite[frame/2%3].setVisible(true);
			}
			break;
		case ST_GAMEOVER: //게임오버
			// A 35-frame game-over animation ending in the continue popup for infinity mode or the
			// result popup for other modes.
			if( aniFrame == 5 ) {
				del.PlaySound(SND_GAMEOVER);
			}
			if( aniFrame < 10 ) {
				if( aniFrame/2%2 == 0 ) overSprite[0].setScale(1.2f); else overSprite[0].setScale(0.8f);
				overSprite[0].setVisible(true);
			} else if( aniFrame < 20 ) {
				overSprite[0].setScale(1.0f); overSprite[0].setVisible(true);
			} else if( aniFrame < 30 ) {
				overSprite[0].setVisible(false); overSprite[1].setOpacity(255); overSprite[2].setOpacity(255); 
				overSprite[1].setVisible(true); overSprite[2].setVisible(true); overSprite[3].setVisible(false); overSprite[4].setVisible(false);
				switch( aniFrame ) {
				case 20: case 21: case 22: overSprite[2].setPosition(ccp_p(444,544)); overSprite[3].setVisible(true); break;
				case 23: case 24: case 25: overSprite[2].setPosition(ccp_p(444,554)); overSprite[4].setVisible(true); break;
				}
			} else if( aniFrame < 35 ) {
				temp = aniFrame-30;
				overSprite[1].setOpacity((5-temp)*255/5); overSprite[2].setOpacity((5-temp)*255/5);
			}
			aniFrame++;
			if( aniFrame == 35 ) {
				aniFrame = 0;
				overSprite[1].setVisible(false); overSprite[2].setVisible(false);
				if( gdManager.selMode == GAMEMODE_INFINITY ) changeStatus(ST_CONTINUE);
				else changeStatus(ST_RESULT);
			}
			break;
		// The continue popup covers and slides in like the others. Accepting uncovers the board
		// and restarts the round with initPlay, keeping score and level; declining goes to the
		// result popup.
		case ST_CONTINUE: //게임오버 팝업
			if( continueLayer == null ) {
				continueLayer = new ContinueLayer();
				continueLayer.setAnchorPoint(ccp_a(0.5f, 0.5f));
				continueLayer.setPosition(ccp_p(320, 480));
				addChild(continueLayer,ZORDER_POPUP);
				continueLayer.setVisible(false);
			}
			if( continueLayer.isDead == true ) {
				if( popupFrame > 0 ) {
					continueLayer.setPosition(ccp_p(popupMoveX[popupFrame-1], 960));
					popupFrame--;
				} else if( continueLayer.bContinue == true ) {
					if( blinderFrame > 0 ) {
						blinderSprite[blinderFrame-1].setVisible(false);
						blinderFrame--;
					} else {
						continueLayer.removeFromParentAndCleanup(false);
						continueLayer = null;
						initPlay();
						changeStatus(ST_READY);
					}
				} else {
					continueLayer.removeFromParentAndCleanup(false);
					continueLayer = null;
					changeStatus(ST_RESULT);
				}
			} else {
				if( popupFrame < 7 ) {
					if( blinderFrame < 8 ) {
						blinderSprite[blinderFrame].setVisible(true);
						blinderFrame++;
					} else {
						continueLayer.setVisible(true);
						continueLayer.setPosition(ccp_p(popupMoveX[popupFrame], 960));
						popupFrame++;
					}
				}
			}
			break;
		// The result popup handles only a retry: it slides out and returns to the setup popup,
		// resetting infinity level and score. A popup closed without bRetry stays in this state.
		case ST_RESULT: //결과 팝업
			if( resultLayer == null ) {
				resultLayer = new ResultLayer();
				resultLayer.setAnchorPoint(ccp_a(0.5f, 0.5f));
				resultLayer.setPosition(ccp_p(320, 480));
				addChild(resultLayer,ZORDER_POPUP);
				resultLayer.setVisible(false);
			}
			if( resultLayer.isDead == true ) {
				if( resultLayer.bRetry == true ) {
					if( popupFrame > 0 ) {
						resultLayer.setPosition(ccp_p(popupMoveX[popupFrame-1], 960));
						popupFrame--;
					} else {
						resultLayer.removeFromParentAndCleanup(false);
						resultLayer = null;
						if( gdManager.selMode == GAMEMODE_INFINITY ) {
							gdManager.selStage = 0;
							score = 0;
							resetLevelNum();
							resetScoreNum();
						}
						changeStatus(ST_MAINSET);
					}
				}
			} else {
				if( popupFrame < 7 ) {
					if( blinderFrame < 8 ) {
						blinderSprite[blinderFrame].setVisible(true);
						blinderFrame++;
					} else {
						resultLayer.setVisible(true);
						resultLayer.setPosition(ccp_p(popupMoveX[popupFrame], 960));
						popupFrame++;
					}
				}
			}
			break;
		}
		
		// Bonus coins fly to the coin counter at (254,208) from their fifth frame on, moving a
		// quarter of the remaining distance per frame. From px 354 the x goes 329 then 310; within
		// 4 px the coin is counted and removed.
		for( int i=0; i<bonusCoin.size(); i++ ) {
			BonusCoin bCoin = bonusCoin.get(i);
			if( bCoin.frame > 4 ) {
				bCoin.setPosition((bCoin.px*3+254)/4, (bCoin.py*3+208)/4);
				if( Math.abs(bCoin.px-254) < 4 && Math.abs(bCoin.py-208) < 4 ) {
					gdManager.setCoin(gdManager.coin+1); coinNode.resetCoinNum();
					bCoin.removeFromParentAndCleanup(true); bonusCoin.remove(bCoin); i--;
				}
			}
		}
		super.nextFrame(dt);
	}
	
	/**
	 * Screen states used by currStatus; each one is a case in nextFrame and changeStatus.
	 */
	private static final int ST_MAINSET				= 0;
	private static final int ST_READY				= 1;
	private static final int ST_PLAY					= ST_READY+1;
	private static final int ST_PAUSE				= ST_PLAY+1;
	private static final int ST_STAGECLEAR		= ST_PAUSE+1;
	private static final int ST_GAMEOVER			= ST_STAGECLEAR+1;
	private static final int ST_CONTINUE			= ST_GAMEOVER+1;
	private static final int ST_RESULT				= ST_CONTINUE+1;
	private PatternLayer patternLayer;
	private ContinueLayer continueLayer;
	/**
	 * Applies the side effects of entering a state and then records it, so nextFrame runs the new
	 * branch from the next frame on. Touch is re-enabled on every change unless the new state
	 * turns it off.
	 */
	public void changeStatus(int status) {
		setIsTouchEnabled(true);
		aniFrame = 0;
		switch( status ) {
		case ST_MAINSET:
			del.PlayBgm(R.raw.menu, true);
			setIsTouchEnabled(false);
			popupFrame = 0;
			initPlay();
			if( patternLayer != null ) { patternLayer.removeFromParentAndCleanup(true); patternLayer = null; }
			
			bonusBg.setVisible(false);
			bonusStar.setVisible(false);
			bonusMask.setVisible(false);
			for( int i=0; i<3; i++ ) {
				bonusTop[i].setVisible(false);
				bonusShine[i].setVisible(false);
			}
			bonusTopShine.setVisible(false);
			bonusTxt.setVisible(false);
			coinNode.setVisible(false);
			break;
		case ST_READY:
			del.StopBgm();
			break;
		case ST_PLAY:
			// Touches queued before play began are dropped so they cannot act on the fresh board.
			touchQueue.removeAll(touchQueue);
			bClickHint = false;
			del.PlayBgm(R.raw.game_0+bgmNum, true);
			break;
		case ST_PAUSE:
			del.StopBgm();
			setIsTouchEnabled(false);
			popupFrame = 0;
			break;
		case ST_STAGECLEAR:
			gdManager.bNotice = false;
			gdManager.bDanger = false;
			gdManager.bGetGift = false;
			gdManager.bStageClear = true;
			
			// Rank comes from the share of time left: limitTime*5/maxTime+1, so 50 percent left
			// gives 3 and 10 percent gives 1. A full gauge would give 6 and is capped at 5, so
			// rank 5 needs at least 80 percent.
			int rank = limitTime * 5 / maxTime + 1;
			if (rank == 6) {
				rank = 5;
			}

			// A stage gift is flagged only for a top rank on a stage that has one.
			if( rank == 5 ) {
				if (gdManager.isHaveGift(gdManager.selMode, gdManager.selStage)) {
					gdManager.bGetGift = true;
				}
			}
			gdManager.setRank(rank);

			gdManager.currCombo = maxCombo;
			if( gdManager.currCombo > gdManager.maxCombo ) {
				gdManager.setMaxCombo(maxCombo);
			}
			
			del.StopBgm();
			del.PlaySound(SND_CLEAR);
			
			if( patternLayer != null ) { patternLayer.removeFromParentAndCleanup(true); patternLayer = null; }
			
			if( gdManager.selMode == GAMEMODE_INFINITY ) {
				levelupSprite.setVisible(false);
			}
			bonusBg.setVisible(false);
			bonusStar.setVisible(false);
			bonusMask.setVisible(false);
			for( int i=0; i<3; i++ ) {
				bonusTop[i].setVisible(false);
				bonusShine[i].setVisible(false);
			}
			
			bonusTopShine.setVisible(false);
			bonusTxt.setVisible(false);
			if( gdManager.selMode != GAMEMODE_INFINITY ) {
				targetBlock.setScale(0.6f); targetNode.setScale(1.0f);
				for( int i=0; i<5; i++ ) targetEffect[i].setVisible(false);
			}
			coinNode.setVisible(false);
			break;
		case ST_GAMEOVER:
			gdManager.bNotice = false;
			gdManager.bDanger = false;
			gdManager.bGetGift = false;
			del.vibrate();
			// 일일 랭킹 저장
			if (gdManager.selMode == GAMEMODE_INFINITY) {
				// Infinity mode stores the daily score and flags a new record when it beats the
				// best score.
				gdManager.setDailyScore(score);
				gdManager.currScore = score;
				if (gdManager.currScore > gdManager.maxScore) {
					gdManager.setMaxScore(score);
					gdManager.bNewRecord = true;
				} else {
					gdManager.bNewRecord = false;
				}
			} else {
				gdManager.bStageClear = false;
				gdManager.setRank(0);
				gdManager.currCombo = maxCombo;
			}
			// The daily combo is stored in every mode.
			gdManager.setDailyCombo(maxCombo);
			if( maxCombo > gdManager.maxCombo ) {
				gdManager.setMaxCombo(maxCombo);
			}
			del.StopBgm();
			if( patternLayer != null ) { patternLayer.removeFromParentAndCleanup(true); patternLayer = null; }
			if( gdManager.selMode == GAMEMODE_INFINITY ) {
				levelupSprite.setVisible(false);
			}
			bonusBg.setVisible(false);
			bonusStar.setVisible(false);	
			bonusMask.setVisible(false);
			for( int i=0; i<3; i++ ) {
				bonusTop[i].setVisible(false);
				bonusShine[i].setVisible(false);
			}
			
			bonusTopShine.setVisible(false);
			bonusTxt.setVisible(false);
			
			if( gdManager.selMode != GAMEMODE_INFINITY ) {
				targetBlock.setScale(0.6f); targetNode.setScale(1.0f);
				for( int i=0; i<5; i++ ) targetEffect[i].setVisible(false);
			}
			coinNode.setVisible(false);
			break;
		case ST_CONTINUE:
			del.StopBgm();
			setIsTouchEnabled(false);
			popupFrame = 0;
			break;
		case ST_RESULT:
			del.StopBgm();
			setIsTouchEnabled(false);
			break;
		}
		currStatus = status;
	}

	private EquipLayer equipLayer;
	private PauseLayer pauseLayer;
	private ResultLayer resultLayer;
	
	/**
	 * Takes every movable block (basic, selected, landing or trouble) off the board and repacks
	 * the free cells bottom-up, left to right, in random order. Linking and cracking blocks keep
	 * their cells. The shuffle item runs one pass at once and three more on later frames.
	 */
	public void useShuffle() {
		ArrayList<Block> BlockNode = new ArrayList<Block>();
		for( int i=0; i<8; i++ ) {
			for( int j=0; j<8; j++ ) {
				if( board[i][j] != null ) {
					if( board[i][j].status == BLOCKSTATUS_BASIC || board[i][j].status == BLOCKSTATUS_SELECT || board[i][j].status == BLOCKSTATUS_LANDING || board[i][j].status == BLOCKSTATUS_TROUBLE ) {
						if( board[i][j] == selBlock ) selBlock = null;
						BlockNode.add(board[i][j]); board[i][j] = null;
					}
				}
			}
		}
		
		boolean bBreak = false;
		Block nBlock;
		// When the lifted blocks run out, falling blocks fill the next cells; the fill stops at
		// the first cell neither list can fill.
		for( int i=7; i>=0; i-- ) {
			for( int j=0; j<8; j++ ) {
				if( board[i][j] == null ) {
					if( BlockNode.size() > 0 ) {
						nBlock = BlockNode.get( RAND.nextInt( BlockNode.size() ) );
						board[i][j] = nBlock; BlockNode.remove(nBlock);
					} else if( fallBlock.size() > 0 ) {
						nBlock = fallBlock.get( RAND.nextInt( fallBlock.size() ) );
						board[i][j] = nBlock; fallBlock.remove(nBlock);
					} else { bBreak = true; break; }
					nBlock.setBoardPosition(j, i);
					// Status is reset from the new cell, so blocks that move off holes become
					// selectable and those that land on holes become TROUBLE.
					if( getIsHole(j,i) == true ) nBlock.setStatus(BLOCKSTATUS_TROUBLE);
					else nBlock.setStatus(BLOCKSTATUS_BASIC);
				}
				if( bBreak == true ) break;
			}
			if( bBreak == true ) break;
		}
		shuffleFrame--;
	}

	/**
	 * Cracks the movable blocks in the 3x3 square around the bomb, clipped to the board; bx 0, by
	 * 7 covers columns 0..1, rows 6..7. The bomb is already CRACK, so it is not counted again. An
	 * item block in range fires its own effect through addCrackBlock.
	 */
	public void useBomb(int bx, int by) {
		int sx = bx-1;	int ex = bx+1;
		int sy = by-1;	int ey = by+1;
		if( sx < 0 ) sx = 0;
		if( sy < 0 ) sy = 0;
		if( ex > 7 ) ex = 7;
		if( ey > 7 ) ey = 7;
		for( int i=sy; i<=ey; i++ ) {
			for( int j=sx; j<=ex; j++ ) {
				if( board[i][j] != null ) {
					if( board[i][j].status == BLOCKSTATUS_BASIC || board[i][j].status == BLOCKSTATUS_SELECT || board[i][j].status == BLOCKSTATUS_LANDING || board[i][j].status == BLOCKSTATUS_TROUBLE ) {
						if( board[i][j] == selBlock ) selBlock = null;
						addCrackBlock(board[i][j]);
					}
				}
			}
		}
		// Set so the stack check waits for the columns above the blast to fall.
		bCheckStackBreak = true;
	}

	/**
	 * Cracks every movable block in the bottom two rows, 6 and 7.
	 */
	public void useRemove() {
		int sy = 6;
		int sx = 0;
		int ey = 7;
		int ex = 7;
		for( int i=sy; i<=ey; i++ ) {
			for( int j=sx; j<=ex; j++ ) {
				if( board[i][j] != null ) {
					if( board[i][j].status == BLOCKSTATUS_BASIC || board[i][j].status == BLOCKSTATUS_SELECT || board[i][j].status == BLOCKSTATUS_LANDING || board[i][j].status == BLOCKSTATUS_TROUBLE ) {
						if( board[i][j] == selBlock ) selBlock = null;
						addCrackBlock(board[i][j]);
					}
				}
			}
		}
		bCheckStackBreak = true;
	}

	/**
	 * Looks for any linkable pair and links it as if the player had matched it, combo included.
	 * Returns true on success and false when no pair exists, and the caller spends a hint only on
	 * true.
	 */
	public boolean useHint() {
		// blocksArray holds nine per-type buckets indexed by block type; blocksType lists the
		// non-empty buckets in the order their type first appears, scanning from the bottom row
		// up.
		ArrayList<ArrayList<Block>> blocksArray = new ArrayList<ArrayList<Block>>();
		ArrayList<ArrayList<Block>> blocksType = new ArrayList<ArrayList<Block>>();
		for( int i=0; i<9; i++ ) {
			blocksArray.add(new ArrayList<Block>());
		}
		
		for( int i=7; i>=0; i-- ) {
			for( int j=0; j<8; j++ ) {
				if( board[i][j] != null ) {
					if( board[i][j].type < BLOCKTYPE_ITEM ) {
						if( board[i][j].status == BLOCKSTATUS_BASIC || board[i][j].status == BLOCKSTATUS_LANDING || board[i][j].status == BLOCKSTATUS_SELECT ) {
							if( blocksArray.get(board[i][j].type).size() == 0 ) {
								blocksType.add(blocksArray.get(board[i][j].type));
							}
							blocksArray.get(board[i][j].type).add(board[i][j]);
						}
					}
				}
			}
		}
		// One PathNode is reused for every attempt, since CheckPath overwrites its path; only a
		// successful one is added to the scene.
		PathNode lNode = new PathNode();
		Block b1; Block b2;
		while(true) {
			if( blocksType.size() == 0 ) break;
			ArrayList<Block> blocks = blocksType.get(0);
			while(true) {
				if( blocks.size() == 0 ) break;
				b1 = blocks.get(0);
				// Only the first block of each type is tried against the rest of its type; if it
				// links to none it is dropped and the next becomes the first.
				for( int i=1; i<blocks.size(); i++ ) {
					b2 = blocks.get(i);
					if( b1 == b2 ) continue;
					lNode.setBlock(b1, b2);

					if( CheckPath(lNode) ) {
						addLinkPathNode(lNode); del.PlaySound(SND_SEL_0+RAND.nextInt(3));
						blocksType.removeAll(blocksType);
						for( int j=0; j<9; j++ ) {
							blocksArray.get(j).removeAll(blocksArray.get(j)); blocksArray.get(j).clear();
						}
						return true;
					}
				}
				blocks.remove(b1);
			}
			blocksType.remove(blocks);
		}
		return false;
	}
	
	private ArrayList<Block> dropBlock				= new ArrayList<Block>();
	private ArrayList<Block> fallBlock				= new ArrayList<Block>();
	private ArrayList<Block> crackBlock				= new ArrayList<Block>();
	private ArrayList<BonusCoin> bonusCoin			= new ArrayList<BonusCoin>();
	private ArrayList<PathNode> linkPathNode		= new ArrayList<PathNode>();
	private ArrayList<Block> currMapHole;
	private ArrayList<Combo> comboNode				= new ArrayList<Combo>();
	
	/**
	 * Redraws the "x" target counter and starts its 8-frame pulse.
	 */
	public void resetTargetNum() {
		targetNode.removeAllChildren(true);  targetNode.cleanup();
		CCNode num = del.makeNumNode(4, "x"+target);
		num.setScale(0.6f); targetNode.addChild(num,4);
		targetFrame = 8;
	}

	/**
	 * Shows the infinity level as selStage+1.
	 */
	public void resetLevelNum() {
		levelNode.removeAllChildren(true);  levelNode.cleanup();
		CCNode num = del.makeNumNode(4, ""+(gdManager.selStage+1));
		levelNode.addChild(num,4);
	}

	/**
	 * Redraws the score right-aligned at 0.6 scale.
	 */
	public void resetScoreNum() {
		scoreNode.removeAllChildren(true);  scoreNode.cleanup();
		CCNode num = del.makeNumNode(4, ""+score);
		num.setAnchorPoint(ccp_a(1.0f, 0.0f));
		num.setScale(0.6f);
		scoreNode.addChild(num,4);
	}

	/**
	 * Outside a map change, reports the hole bit of the current map for column x, row y. During a
	 * map change every cell counts as floor, so blocks landing then never become TROUBLE.
	 */
	public boolean getIsHole(int x, int y) {
		boolean bRet = true;
		if( (playStatus&PLAYSTATUS_MAPCHANGE) == 0 ) {
			if( (stageData.MapData[currMap][y]&(1<<x)) == 0 ) bRet = false;
		} else bRet = false;
		return bRet;
	}

	/**
	 * Adds owed rows and starts the block-up phase; the next play frame begins a cycle.
	 */
	public void addBlockUpLineCnt(int num) {
		blockUpLineCnt += num;
		playStatus |= PLAYSTATUS_BLOCKUP;
	}

	/**
	 * Adds infinity-mode points and handles level-up; only the infinity branches of addCrackBlock
	 * and addLinkPathNode call it.
	 */
	public void addScore(int num) {
		// Score item adds 20 percent with integer math: 10 becomes 12 and 50 becomes 60.
		if( bScoreUp == true ) num = (num*120)/100;
		int scoreTemp = score+num;
		// The score is capped at 999999999, matching nine digits.
		if( scoreTemp > 999999999 ) scoreTemp = 999999999;
		if( score != scoreTemp ) {
			score = scoreTemp;
			resetScoreNum();
			// Reaching the threshold raises the level, reloads the stage (and with it clearScore),
			// refills hints and queues a map change. A single call advances at most one level.
			if( score >= clearScore ) {
				del.PlaySound(SND_LEVELUP);
				gdManager.selStage++;
				levelupFrame = 15;
				initStage();
				resetLevelNum();
				hint = stageData.Hint;
				hintSlot.setHintNum(hint);
				if( hint > 0 ) hintSlot.setLock(false);
				levelupMapChange = true;
			}
		}
	}

	/**
	 * Starts a map change: sets the flag and restarts the timer first, frees blocks on the current
	 * holes from TROUBLE, and builds the next map's holes hidden just right of the board. The play
	 * branch slides them in over 8 frames.
	 */
	public void makeNewMap(int mapNum) {
		playStatus |= PLAYSTATUS_MAPCHANGE;
		mapChangeTime = stageData.MapChangeTime;
		for( int i=0; i<currMapHole.size(); i++ ) {
			Block hole = currMapHole.get(i);
			if( board[hole.by][hole.bx] != null ) {
				if( board[hole.by][hole.bx].status == BLOCKSTATUS_TROUBLE ) {
					board[hole.by][hole.bx].setStatus(BLOCKSTATUS_BASIC);
				}
			}
		}

		nextMapHole = new ArrayList<Block>();
		nextMap = mapNum;
		// The index wraps past the last map: with MaxMapNum 3 the request 3 becomes map 0.
		if( nextMap >= stageData.MaxMapNum ) nextMap = 0;
		for( int i=0; i<8; i++ ) {
			for( int j=0; j<8; j++ ) {
				if( (stageData.MapData[nextMap][i]&(1<<j)) != 0 ) {
					Block hole = new Block();	hole.setType(BLOCKTYPE_HOLE);
					hole.setBoardPosition(j+8, i); addChild(hole,ZORDER_FLOOR); nextMapHole.add(hole);
					hole.setVisible(false);
				}
			}
		}
		mapChangeFrame = 0;
	}

	/**
	 * Starts cracking a block and pays its reward: infinity scores 10 points (50 in bonus), other
	 * modes add time or, in bonus, spawn a flying coin. Item blocks then fire their effect; normal
	 * blocks count toward the target.
	 */
	public void addCrackBlock(Block nBlock) {
		reorderChild(nBlock,ZORDER_EFFECT);
		nBlock.setStatus(BLOCKSTATUS_CRACK);
		crackBlock.add(nBlock);
		if( gdManager.selMode == GAMEMODE_INFINITY ) {
			if( (playStatus&PLAYSTATUS_BONUS) != 0 ) {
				addScore(50); coinNode.resetScore(score);
			} else {
				addScore(10);
			}
		} else {
			if( (playStatus&PLAYSTATUS_BONUS) != 0 ) {
				BonusCoin bCoin = new BonusCoin();
				bCoin.setPosition(nBlock.px, nBlock.py); addChild(bCoin,ZORDER_BONUS); bonusCoin.add(bCoin);
			} else {
				// Time added shrinks as selMode grows: selMode 0 gives 800/8 = 100 ms and selMode
				// 2 gives 133 ms.
				limitTime += 800/(8-gdManager.selMode);
				if( limitTime >= maxTime ) limitTime = maxTime;
			}
		}
		
		if( nBlock.bItem == true ) {
			del.PlaySound(SND_USE_ITEM);
			switch( nBlock.type ) {
			// Shuffle runs once now and shuffleFrame makes three more frames of passes.
			case BLOCKTYPE_SHUFFLE: useShuffle();	shuffleFrame = 3; break;
			case BLOCKTYPE_BOMB: useBomb(nBlock.bx, nBlock.by);	break;
			case BLOCKTYPE_REMOVE: useRemove(); break;
			}
		} else {	
			del.PlaySound(SND_DEL_0+RAND.nextInt(2));
			// Only the target type counts down; the clear flag is raised once the count is zero.
			if( gdManager.selMode != GAMEMODE_INFINITY ) {
				if( nBlock.type == gdManager.targetType ) {
					if( target > 0 ) {
						target--;
						resetTargetNum();
					}
					if( target == 0 ) bClear = true;
				}
			}
		}
	}

	/**
	 * Moves a preview block into the drop list just below the preview row and puts a new random
	 * block in the same preview column.
	 */
	public void addDropBlock(Block uBlock) {
		uBlock.setStatus(BLOCKSTATUS_DROP);
		uBlock.setPosition(uBlock.px, 230);
		reorderChild(uBlock,ZORDER_BOARD);
		dropBlock.add(uBlock);
		Block upBlock = new Block();
		upBlock.setType(RAND.nextInt(stageData.BlockKind)); upBlock.setPosition(uBlock.px, 165);
		addChild(upBlock,ZORDER_FLOOR); upperLine[uBlock.bx] = upBlock;
	}

	/**
	 * Deselects the block if it was selected and asks for a bottom-first sort before the next fall
	 * step.
	 */
	public void addFallBlock(Block nBlock) {
		if( nBlock == selBlock ) selBlock = null;
		nBlock.setStatus(BLOCKSTATUS_FALL);
		fallBlock.add(nBlock);
		bSortFallBlock = true;
	}

	/**
	 * Puts a link on screen and handles combos outside bonus play. comboCnt counts links, but the
	 * shown combo is comboCnt-1, so the first link is not a combo. Each link restarts the combo
	 * timer.
	 */
	public void addLinkPathNode(PathNode lNode) {
		if( lNode.s_block == selBlock || lNode.t_block == selBlock ) selBlock = null;
		reorderChild(lNode.s_block,ZORDER_BOARD); reorderChild(lNode.t_block, ZORDER_BOARD);
		lNode.makePathNode(); addChild(lNode,ZORDER_LINE); linkPathNode.add(lNode);
		if( (playStatus&PLAYSTATUS_BONUS) == 0 ) {
			comboCnt++; comboTime = stageData.ComboTime;
			if( comboCnt > 1 ) {
				int temp = comboCnt-1;
				if( temp > maxCombo ) maxCombo = temp;
				// Combo 20, 40, 60 and so on starts bonus play, which deselects the block and
				// shows the bonus sprites and music; combos 10, 30, 50 play the special sound.
				if( temp%20 == 0 ) { //20,40,60... 단위로 보너스 게임 전환
					if( selBlock != null ) { selBlock.setStatus(BLOCKSTATUS_BASIC); selBlock = null;	}
					playStatus |= PLAYSTATUS_BONUS;
					bonusTime = sdManager.getMaxBonusTime(stageData.Grade);
					bonusBg.setVisible(true);
					bonusStar.setVisible(true);
					bonusMask.setVisible(true);
					bonusTopShine.setVisible(true);
					bonusTxt.setVisible(true);
					del.PlayBgm(R.raw.bonus, true);
					coinNode.setVisible(true);
					if( gdManager.selMode == GAMEMODE_INFINITY ) coinNode.resetScore(score);
				} else if( temp%10 == 0 ) {
					del.PlaySound(SND_SCOMBO);
				} else {
					del.PlaySound(SND_COMBO_0+RAND.nextInt(3));
				}
				Combo cNode = new Combo(); cNode.setNum(temp, lNode.s_block); addChild(cNode,ZORDER_COMBO); comboNode.add(cNode);
				if( gdManager.selMode == GAMEMODE_INFINITY ) {
					// Infinity combo points round up to tens: combo 1 gives 10, 11 gives 20, and
					// 100 or more gives 150.
					if( temp >= 100 ) addScore(150); else addScore(((temp+9)/10)*10);
				} else {
					// Stage modes add time per combo: combos 10, 20 and so on add 5000 ms; combos
					// ending in 1-5 add 1600/(8-selMode) ms and those ending in 6-9 add
					// 3200/(8-selMode) ms, capped at maxTime.
					temp = (comboCnt-1)%10;
					if( temp == 0 ) limitTime += 5000;
					else {
						if( temp <= 5 ) limitTime += 1600/(8-gdManager.selMode);
						else limitTime += 3200/(8-gdManager.selMode);
					}
					if( limitTime >= maxTime ) limitTime = maxTime;
				}
			}
		}
	}

	/**
	 * Cells off the board, empty cells and cracking cells count as passable, so paths may run just
	 * outside the board edge.
	 */
	public boolean isBlank( int cx, int cy ) {
		if( cx < 0 || cx >= 8 || cy < 0 || cy >= 8 || board[cy][cx] == null ) return true;
		if( board[cy][cx].status == BLOCKSTATUS_CRACK ) return true;
		return false;
	}
	
	/**
	 * Last straight run of a path: steps from (cx,cy) toward the target and writes each step into
	 * lNode.path from index count. It succeeds only on reaching the target exactly, writing
	 * PATH_END after the last step; it fails on passing the target's coordinate or on a blocked
	 * cell.
	 */
	public boolean CheckPath1( PathNode lNode, int count, int path, int cx, int cy ) {
		boolean bRet = false;
		while(true) {
			switch( path ) {
			case PATH_UP:
				if( cy <= lNode.ty ) return bRet;
				cy--;
				break;
			case PATH_DOWN:
				if( cy >= lNode.ty ) return bRet;
				cy++;
				break;
			case PATH_LEFT:
				if( cx <= lNode.tx ) return bRet;
				cx--;
				break;
			case PATH_RIGHT:
				if( cx >= lNode.tx ) return bRet;
				cx++;
				break;
			}

			lNode.path[count++] = path;
			if( cx == lNode.tx && cy == lNode.ty ) {
				lNode.path[count] = PATH_END; bRet = true;
				return bRet;
			}

			if( isBlank(cx,cy) == false ) return bRet;
		}
	}
	
	/**
	 * Middle run: steps in one direction and, at the first passable cell that lines up with the
	 * target's row or column, tries the final run from there and returns that result. The second
	 * turn can only be on the target's line, so no later cell is tried; a blocked cell or passing
	 * the target ends the run as a failure.
	 */
	public boolean CheckPath2( PathNode lNode, int count, int path, int cx, int cy ) {
		while(true) {
			switch( path ) {
			case PATH_UP:
				if( cy <= lNode.ty ) return false;
				cy--;
				break;
			case PATH_DOWN:
				if( cy >= lNode.ty ) return false;
				cy++;
				break;
			case PATH_LEFT:
				if( cx <= lNode.tx ) return false;
				cx--;
				break;			
			case PATH_RIGHT:
				if( cx >= lNode.tx ) return false;
				cx++;
				break;
			}
			lNode.path[count++] = path;
			if( isBlank(cx,cy) ) {
				if( cx == lNode.tx ) {
					if( cy < lNode.ty ) {
						if( CheckPath1(lNode, count, PATH_DOWN, cx, cy) ) return true;
					} else {
						if( CheckPath1(lNode, count, PATH_UP, cx, cy) ) return true;
					}
					return false;
				} else if( cy == lNode.ty ) {
					if( cx < lNode.tx ) {
						if( CheckPath1(lNode, count, PATH_RIGHT, cx, cy) ) return true;
					} else {
						if( CheckPath1(lNode, count, PATH_LEFT, cx, cy) ) return true;
					}
					return false;					
				}
			} else return false;
		}
	}

	/**
	 * First run from the source: steps outward until one cell past the board edge or a blocked
	 * cell. At each passable cell it tries a direct final run when lined up with the target, or
	 * both turns toward the target through CheckPath2 when not. Path writing restarts at index 0.
	 */
	public boolean CheckPath3( PathNode lNode, int path, int cx, int cy ) {
		int count = 0;
		while(true) {
			switch( path ) {
			case PATH_UP:
				if( cy < 0 ) return false;
				cy--;
				break;
			case PATH_DOWN:
				if( cy > 7 ) return false;
				cy++;
				break;
			case PATH_LEFT:
				if( cx < 0 ) return false;
				cx--;
				break;
			case PATH_RIGHT:
				if( cx > 7 ) return false;
				cx++;
				break;
			}
			lNode.path[count++] = path;
			// Trace for source (1,1), target (3,4): stepping DOWN to (1,2) calls CheckPath2 DOWN,
			// which reaches row 4 at (1,4) and calls CheckPath1 RIGHT to (3,4). The path is DOWN,
			// DOWN, DOWN, RIGHT, RIGHT, END.
			if( isBlank(cx,cy) ) {
				if( cx < lNode.tx ) {
					if( cy < lNode.ty ) {
						if( CheckPath2(lNode, count, PATH_DOWN, cx, cy) ) return true;
						if( CheckPath2(lNode, count, PATH_RIGHT, cx, cy) ) return true;
					} else if( cy > lNode.ty ) {
						if( CheckPath2(lNode, count, PATH_UP, cx, cy) ) return true;
						if( CheckPath2(lNode, count, PATH_RIGHT, cx, cy) ) return true;						
					} else {
						if( CheckPath1(lNode, count, PATH_RIGHT, cx, cy) ) { return true; }
					}
				} else if( cx > lNode.tx ) {
					if( cy < lNode.ty ) {
						if( CheckPath2(lNode, count, PATH_DOWN, cx, cy) ) return true;
						if( CheckPath2(lNode, count, PATH_LEFT, cx, cy) ) return true;
					} else if( cy > lNode.ty ) {
						if( CheckPath2(lNode, count, PATH_UP, cx, cy) ) return true;
						if( CheckPath2(lNode, count, PATH_LEFT, cx, cy) ) return true;						
					} else {
						if( CheckPath1(lNode, count, PATH_LEFT, cx, cy) ) { return true; }
					}
				} else {
					if( cy < lNode.ty ) {
						if( CheckPath1(lNode, count, PATH_DOWN, cx, cy) ) { return true; }
					} else {
						if( CheckPath1(lNode, count, PATH_UP, cx, cy) ) { return true; }
					}
				}
			} else {
				// a non-blank cell ends the run; it is a hit only if it is the target itself
				if( cx == lNode.tx && cy == lNode.ty ) {
					lNode.path[count] = PATH_END;
					return true;
				}
				return false;
			}
		}
	}

	/**
	 * Tries first directions toward the target first and then the others, and returns on the first
	 * path found, so this order decides which path is drawn. When source and target share a column
	 * or row, the direction pointing away along that line is not tried.
	 */
	public boolean CheckPath( PathNode lNode ) {
		int sx = lNode.sx; int sy = lNode.sy;
		if( sx == lNode.tx ) {
			if( sy < lNode.ty ) {
				if( CheckPath3(lNode, PATH_DOWN, sx, sy) ) return true;
				if( CheckPath3(lNode, PATH_RIGHT, sx, sy) ) return true;
				if( CheckPath3(lNode, PATH_LEFT, sx, sy) ) return true;
				return false;
			} else {
				if( CheckPath3(lNode, PATH_UP, sx, sy) ) return true;
				if( CheckPath3(lNode, PATH_RIGHT, sx, sy) ) return true;
				if( CheckPath3(lNode, PATH_LEFT, sx, sy) ) return true;
				return false;
			}
		} else if( sy == lNode.ty ) {
			if( sx < lNode.tx ) {
				if( CheckPath3(lNode, PATH_RIGHT, sx, sy) ) return true;
				if( CheckPath3(lNode, PATH_UP, sx, sy) ) return true;
				if( CheckPath3(lNode, PATH_DOWN, sx, sy) ) return true;
				return false;
			} else {
				if( CheckPath3(lNode, PATH_LEFT, sx, sy) ) return true;
				if( CheckPath3(lNode, PATH_UP, sx, sy) ) return true;
				if( CheckPath3(lNode, PATH_DOWN, sx, sy) ) return true;															
				return false;
			}
		} else {
			if( sx < lNode.tx ) {
				if( sy < lNode.ty ) {
					if( CheckPath3(lNode, PATH_DOWN, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_RIGHT, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_UP, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_LEFT, sx, sy) ) return true;
				} else {
					if( CheckPath3(lNode, PATH_UP, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_RIGHT, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_DOWN, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_LEFT, sx, sy) ) return true;
				}
			} else {
				if( sy < lNode.ty ) {
					if( CheckPath3(lNode, PATH_DOWN, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_LEFT, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_UP, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_RIGHT, sx, sy) ) return true;
				} else {
					if( CheckPath3(lNode, PATH_UP, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_LEFT, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_DOWN, sx, sy) ) return true;
					if( CheckPath3(lNode, PATH_RIGHT, sx, sy) ) return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Applies one queued tap at board cell (bx,by). In bonus play any basic or landing block
	 * cracks at once without pairing. Otherwise an item block cracks on tap, and a basic or
	 * landing block either links with the selected block of the same type over a valid path or
	 * becomes the new selection. TROUBLE blocks only shake.
	 */
	public void touchBoard(int bx, int by) {
		Block b = board[by][bx];
		if( b == null ) return;
		
		if( (playStatus&PLAYSTATUS_BONUS) != 0 ) { //bonus
			if( b.status == BLOCKSTATUS_TROUBLE ) {
				b.frame = 0; b.bAnimation = true;
				del.PlaySound(SND_MOVEUP_0+RAND.nextInt(2));
			}
			else if( b.status == BLOCKSTATUS_BASIC || b.status == BLOCKSTATUS_LANDING ) {
				b.showSelectEffect(); addCrackBlock(b);
			}
		} else {
			if( b.bItem == true ) {
				addCrackBlock(b);
				if( selBlock != null ) { selBlock.setStatus(BLOCKSTATUS_BASIC); selBlock = null; }
				return;
			}
			// Tapping the selected block again leaves the selection as it is.
			if( b == selBlock ) return;
			if( b.status == BLOCKSTATUS_TROUBLE ) {
				b.frame = 0; b.bAnimation = true;
				del.PlaySound(SND_MOVEUP_0+RAND.nextInt(2));
			} else if( b.status == BLOCKSTATUS_BASIC || b.status == BLOCKSTATUS_LANDING ) {
				// A failed pairing, by type or by path, deselects the old block and selects the
				// tapped one.
				if( selBlock != null ) {
					if( selBlock.type == b.type ) {
						PathNode lNode = new PathNode();
						lNode.setBlock(selBlock, b);
						if( CheckPath(lNode) ) {
							b.showSelectEffect();
							addLinkPathNode(lNode); del.PlaySound(SND_SEL_0+RAND.nextInt(3));
							return;
						}
					}
					selBlock.setStatus(BLOCKSTATUS_BASIC);
				}
				b.showSelectEffect();
				b.setStatus(BLOCKSTATUS_SELECT);
				reorderChild(b,ZORDER_BOARD); selBlock = b;
				del.PlaySound(SND_SEL_0+RAND.nextInt(3));
			}
		}
	}
	
	/**
	 * Sorts by row, bottom row first, for the fall step.
	 */
	Comparator<Block> myComp = new Comparator<Block>() {
		@Override
		public int compare(Block arg0, Block arg1) {
			return arg0.by > arg1.by ? -1 : arg0.by < arg1.by ? 1:0;
		}
	} ;

	/**
	 * Board taps waiting for the next play frame, each a map with "bx" and "by" as decimal
	 * strings.
	 */
	private ArrayList<Map<String,String>> touchQueue	= new ArrayList<Map<String, String>>();
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		touchY = -1;
		if( currStatus == ST_PLAY ) {
			if( super.ccTouchesBegan(event) == false ) {
				if( playStatus > PLAYSTATUS_BONUS ) return false;
				CGPoint touchPoint = CGPoint.make(event.getX(), event.getY());
				touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);

				int tx = (int)touchPoint.x;
				// y is flipped into a top-down 960-high frame so board rows grow downward.
				int ty = (int)(960-touchPoint.y);
				touchY = ty;
				// Cells are 70 px starting at x 38 and y 261; a tap at (150,400) gives bx 112/70 =
				// 1 and by 139/70 = 1.
				int bx = (tx-38)/70;
				int by = (ty-261)/70;
				// The >= 38 and >= 261 tests are needed because integer division rounds toward
				// zero: tx 10 gives (10-38)/70 = 0, which would otherwise count as column 0.
				if( tx >= 38 && bx < 8 && ty >= 261 && by < 8 ) {
					Map<String,String> temp = new HashMap<String,String>();
					temp.put("bx", ""+bx); temp.put("by",""+by);
					touchQueue.add(temp);
				}
				return true;
			} else return true;
		} else return false;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		super.ccTouchesMoved(event);

		if( currStatus == ST_PLAY ) {
			CGPoint touchPoint = CGPoint.make(event.getX(), event.getY());
			touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
			int ty = (int)(960-touchPoint.y);
			if( touchY != -1 ) {
				if( touchY-ty >= 140 || touchY-ty <= -140 ) { //슬라이드
					touchY = -1;
					for( int i=0; i<8; i++ ) { addDropBlock(upperLine[i]); }
					return false;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		super.ccTouchesEnded(event);
		
		if( currStatus == ST_PLAY ) {
			CGPoint touchPoint = CGPoint.make(event.getX(), event.getY());
			touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
			int ty = (int)(960-touchPoint.y);
			if( touchY != -1 ) {
				if( touchY-ty >= 140 || touchY-ty <= -140 ) { //슬라이드
					touchY = -1;
					for( int i=0; i<8; i++ ) { addDropBlock(upperLine[i]); }
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Set by the hint button and used in the next play frame, so the hint runs inside the frame
	 * loop.
	 */
	private boolean bClickHint;
	
	public void onTouchPause(Object sender) {
		changeStatus(ST_PAUSE);
	}
	
	public void onTouchHint(Object sender) {
		bClickHint = true;
	}
	
	/**
	 * An active slot drops an item block of type slot type + BLOCKTYPE_ITEM into a random column,
	 * then locks the slot.
	 */
	public void onTouchItem(Object sender) {
		if( itemSlot[selectedButton.getTag()].bActive == true ) {
			Block dBlock = new Block();
			dBlock.setType( itemSlot[selectedButton.getTag()].type+BLOCKTYPE_ITEM );
			dBlock.setStatus(BLOCKSTATUS_DROP);
			// The item block goes straight into dropBlock, so the preview row is left unchanged.
			dBlock.setPosition(RAND.nextInt(8)*BOARD_W+BOARD_SX, 230); addChild(dBlock,ZORDER_BOARD); dropBlock.add(dBlock);
			itemSlot[selectedButton.getTag()].setLock(true);
		}
	}
}
