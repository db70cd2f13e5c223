/*
 * Runs the stage select screen: four mode tabs, a page of up to eight stage buttons with rank and
 * gift markers, page dots, and left, right and menu buttons. changeMode sets the page count from
 * the size of the stage list for that mode, and changePage fills the eight buttons for one page.
 * Arrow taps and horizontal swipes of 140 px or more call move, and nextFrame then slides the page
 * out over four frames, swaps the page at frame 4 and slides the new one in. Tapping a stage saves
 * the mode and the absolute stage index in gdManager and switches to the game scene.
 */
package com.cysavik.jelly2;

import android.view.MotionEvent;

import com.cysavik.jelly2.util.CCButton;
import com.cysavik.jelly2.util.StageButton;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class StageSceneLayer extends SceneLayer{
	public static CCScene Scene() {
		CCScene scene = CCScene.node();
		StageSceneLayer layer = new StageSceneLayer();
		
		scene.addChild(layer);
		return scene;
	}
	
	private int	selMode,selPage,maxPage;
	private CCNode				pageNode;
	
	private CCSprite			pageSprite;
	private CCButton[]			btn_mode;
	private StageButton[]		btn_stage;
	
	public StageSceneLayer(){
		selMode = gdManager.selMode;
		// Eight stages per page, so the last played stage decides which page opens first; for
		// example stage 19 opens page 2.
		selPage = gdManager.selStage/8;
		maxPage = 1;
		
		CCSprite sprite = CCSprite.sprite("stage_bg.png"); addChild(sprite);
		sprite.setAnchorPoint(ccp_a(0,0));
		sprite.setPosition(ccp_p(0,0));
		
		sprite = CCSprite.sprite("stage_mask_0.png"); addChild(sprite,1);
		sprite.setAnchorPoint(ccp_a(0,0));
		sprite.setPosition(ccp_p(0,260));
		sprite = CCSprite.sprite("stage_mask_1.png"); addChild(sprite,1);
		sprite.setAnchorPoint(ccp_a(0,0));
		sprite.setPosition(ccp_p(600,260));
		
		CCButton btn_bgm = CCButton.buttonFromNormalImage("menu_bgm_off.png", "menu_bgm_on.png", this, "onTouchBgm");
		btn_bgm.setPosition(ccp_p(488,55));
		addButton(btn_bgm);
		btn_bgm.setBtnMode(BTNMODE_SWITCH);
		if(gdManager.bBgm) {
			del.PlayBgm(R.raw.menu, true);
			btn_bgm.setSelected(true);
		}
		
		CCButton btn_sound = CCButton.buttonFromNormalImage("menu_sound_off.png", "menu_sound_on.png", this, 
				"onTouchSound");
		btn_sound.setPosition(ccp_p(583,57));
		addButton(btn_sound);
		btn_sound.setBtnMode(BTNMODE_SWITCH);
		btn_sound.isMute = true;
		if(gdManager.bSound) btn_sound.setSelected(true);
		
		// pageNode and pageSprite must exist before changeMode and changePage run, because both
		// position children through them.
		pageNode = CCNode.node(); addChild(pageNode);
		pageSprite = CCSprite.sprite("stage_page_on.png");
		addChild(pageSprite);
		btn_mode = new CCButton[4];
		for(int i = 0;i < 4;i++) {
			btn_mode[i] = StageButton.buttonFromNormalImage("stage_mode"+i+"_off.png", "stage_mode"+i+"_on.png", 
					this, "onTouchMode");
			btn_mode[i].setBtnMode(BTNMODE_TAB);
			btn_mode[i].setTag(i);
			addButton(btn_mode[i]);
		}
		// changeMode runs before btn_stage exists because it only lays out tabs and page dots;
		// changePage needs the stage buttons, so it comes after them.
		changeMode(selMode);
		btn_stage = new StageButton[8];
		for(int i = 0;i < 8;i++) {
			btn_stage[i] = StageButton.buttonFromNormalImage("stage_node_bg.png", null, this, "onTouchStage");
			btn_stage[i].setBtnMode(BTNMODE_FIXED);
			btn_stage[i].initNode();
			btn_stage[i].setTag(i);
			// Four columns 131 px apart from x=122, and two rows 166 px apart from y=359.
			btn_stage[i].setPosition(ccp_p(i%4*131+122,i/4*166+359));
			addButton(btn_stage[i]);
		}
		changePage(selPage);
		
		CCButton btn_left = CCButton.buttonFromNormalImage("stage_left_off.png", "stage_left_on.png", 
				this, "onTouchLeft");
		btn_left.setPosition(ccp_p(63,782));
		addButton(btn_left);
		CCButton btn_menu = CCButton.buttonFromNormalImage("stage_menu_off.png", "stage_menu_on.png", 
				this, "onTouchMenu");
		btn_menu.setPosition(ccp_p(320, 782));
		addButton(btn_menu);
		CCButton btn_right = CCButton.buttonFromNormalImage("stage_right_off.png", "stage_right_on.png", 
				this, "onTouchRight");
		btn_right.setPosition(ccp_p(574, 782));
		addButton(btn_right);
		
		sprite = CCSprite.sprite("coin_board.png"); addChild(sprite);
		sprite.setAnchorPoint(ccp_a(0,0));
		sprite.setPosition(ccp_p(2, 0));
		
		CCNode coinNum = del.makeNumNode(4, gdManager.coin+"");
		coinNum.setAnchorPoint(ccp_a(1,0.5f));
		coinNum.setScale(0.6f);
		coinNum.setPosition(ccp_p(200, 38));
		addChild(coinNum);
		
		del.setAdViewHidden(false);
	}
	
	private boolean	bMove;
	private int		moveFrame;
	private int		direct;
	public void nextFrame(float dt){
		// A move takes 9 frames: frames 0-3 shift the page by 0, -160, -320 and -480 times direct,
		// frame 4 swaps the page and places it at 640 times direct, and frames 5-8 bring it back
		// to 0.
		if(bMove) {
			if(moveFrame < 4) {
				int a = -moveFrame*160*direct;
				for(int i = 0;i < 8;i++)
					btn_stage[i].setPosition(ccp_p(i%4*131+122+a,i/4*166+359));
			} else {
				if(moveFrame == 4) changePage(selPage+direct);
				
				int a = -(moveFrame-4)*160*direct+direct*640;
				for(int i = 0;i < 8;i++)
					btn_stage[i].setPosition(ccp_p(i%4*131+122+a,i/4*166+359));
			}
			
			moveFrame++;
			if(moveFrame >= 9) bMove = false;
		}
		
		super.nextFrame(dt);
	}
	
	public void onTouchBgm(Object sender) {
		gdManager.setBBgm(!gdManager.bBgm);
		
		if(gdManager.bBgm) del.PlayBgm(R.raw.menu, true);
		else del.StopBgm();
	}
	
	public void onTouchSound(Object sender) {
		gdManager.setBSound(!gdManager.bSound);
		
		del.PlaySound(SND_MENUSEL_0+RAND.nextInt(2));
	}
	
	public void changePage(int page){
		selPage = page;
		// Page indices wrap: -1 becomes the last page and maxPage becomes 0.
		if(selPage < 0) selPage = maxPage-1;
		if(selPage >= maxPage) selPage = 0;
		
		int startStage = selPage*8;
		int stage = sdManager.dataArray.get(selMode).size();
		// Buttons past the end of the list are hidden; with 17 stages, page 2 starts at stage 16
		// and shows only one button.
		int max = Math.min(8,stage-startStage);
		
		for(int i = 0;i < 8;i++) {
			if(i < max) {
				btn_stage[i].setVisible(true);
				
				int rank = gdManager.rankArray[selMode][startStage+i];
				// A rank of -1 closes the node; any other value opens it with that rank.
				if(rank != -1) btn_stage[i].openNode(startStage+i, rank);
				else btn_stage[i].closeNode();
				
				if(gdManager.isHaveGift(selMode,startStage+i))
					btn_stage[i].showGift(true);
				else btn_stage[i].showGift(false);
			} else btn_stage[i].setVisible(false);
		}
		
		// The dot row is centred on x=320 with 30 px steps; with 3 pages the dots sit at 280, 310
		// and 340, and the highlight moves to the selected page.
		int x = 320-((maxPage-1)*30+20)/2+selPage*30;
		pageSprite.setPosition(ccp_p(x,619));
	}
	
	public void changeMode(int mode){
		selMode = mode;
		int x = 88;
		for(int i = 0;i < 4;i++)
			if(i == selMode) {
				btn_mode[i].setPosition(ccp_p(x,220));
				btn_mode[i].setSelected(true);
				x += 204;
			} else {
				btn_mode[i].setPosition(ccp_p(x,220));
				btn_mode[i].setSelected(false);
				x += 132;
			}
		
		// Page count rounds up: 17 stages give (16)/8+1 = 3 pages, while an empty list gives 1.
		maxPage = (sdManager.dataArray.get(selMode).size()-1)/8+1;
		// Old page dots are removed before dots for the new count are added, so switching modes
		// does not stack them.
		pageNode.removeAllChildren(true);
		pageNode.cleanup();
		for(int i = 0;i < maxPage;i++) {
			CCSprite sprite = CCSprite.sprite("stage_page_off.png");
			
			sprite.setPosition(ccp_p(320-((maxPage-1)*30+20)/2+i*30,620));
			pageNode.addChild(sprite);
		}
	}
	
	public void onTouchMode(Object sender) {
		changeMode(selectedButton.getTag());
		// A new mode always opens on its first page.
		changePage(0);		
	}
	
	public void onTouchStage(Object sender) {
		gdManager.selMode = selMode;
		// The absolute stage index is page*8 plus the button tag.
		gdManager.selStage = selPage*8+selectedButton.getTag();
		del.changeScene(GameSceneLayer.Scene());
	}
	
	public void onTouchLeft(Object sender) {
		move(-1);
	}
	
	public void onTouchMenu(Object sender) {
		del.changeScene(MenuSceneLayer.Scene());
	}
	
	public void onTouchRight(Object sender) {
		move(1);
	}
	
	public void move(int dir){
		bMove = true;
		moveFrame = 0;
		direct = dir;
	}
	
	private int	touchX;
	public boolean ccTouchesBegan(MotionEvent event){
		// Touches are ignored while a slide runs, so a second move cannot restart the animation
		// half way.
		if(bMove) return false;
		
		touchX = -1;
		
		boolean ret = super.ccTouchesBegan(event);
		
		CGPoint location = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
		// y is flipped against a 960-high screen, so the swipe area is x 40..600 and y 275..610
		// measured from the top; outside it touchX stays -1 and no swipe is tracked.
		int x = (int)location.x,y = (int)(960-location.y);
		if(x < 40 || y < 275 || x > 600 || y > 610) return ret;
		
		touchX = x;
		return true;
	}
	
	public boolean ccTouchesMoved(MotionEvent event){
		super.ccTouchesMoved(event);
		
		CGPoint location = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
		int x = (int)location.x;
		
		if(touchX != -1) {
			// Dragging left by 140 px or more goes to the next page, and dragging right goes to
			// the previous one; touchX is reset, so one drag triggers at most one move.
			if(touchX-x >= 140) {
				touchX = -1;
				move(1);
			} else if(touchX-x <= -140) {
				touchX = -1;
				move(-1);
			}
		}
		return false;
	}
	
	public boolean ccTouchesEnded(MotionEvent event){
		super.ccTouchesEnded(event);
		
		CGPoint location = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
		int x = (int)location.x;
		
		// The same threshold is checked on release, for a drag that ended before any move event
		// crossed it.
		if(touchX != -1) {
			if(touchX-x >= 140) {
				touchX = -1;
				move(1);
			} else if(touchX-x <= -140) {
				touchX = -1;
				move(-1);
			}
		}
		return false;
	}
}
