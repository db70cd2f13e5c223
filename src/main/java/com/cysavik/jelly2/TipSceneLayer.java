/*
 * Shows gameplay tip pages in one of two modes: a browsable pager with arrows, swipes and page
 * dots, or a single random tip shown before the next scene. After construction, setRandomPage must
 * be called once, because it creates tipNode, which changePage and nextFrame use, and it picks the
 * mode. In pager mode, arrow buttons and horizontal swipes call move, and nextFrame then slides
 * tipNode over nine frames, swapping the page content halfway through. In random mode, nextFrame
 * blinks three skip dots and leaves for the next scene when frame equals 60, which any touch not
 * taken by a button forces.
 */
package com.cysavik.jelly2;

import android.view.MotionEvent;

import com.cysavik.jelly2.util.CCButton;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class TipSceneLayer extends SceneLayer {
	
	private CCNode tipNode;
	private CCSprite pageSprite;
	/**
	 * Skip indicator sprites, created only in random mode: index 0 is the fixed label and 1 to 3
	 * are dots that nextFrame blinks in.
	 */
	private CCSprite[] skipSprite = new CCSprite[4];
	/**
	 * Set at the end of setRandomPage; true selects the countdown-and-leave behaviour in nextFrame
	 * and ccTouchesBegan.
	 */
	private boolean isRandom;
	
	private int selPage = 0;
	private int maxPage = 10;
	
	/**
	 * moveFrame counts 0 to 8 through a slide, bMove is true while one runs, and direct is -1 for
	 * the previous page or 1 for the next.
	 */
	private int moveFrame;
	private boolean bMove;
	private int direct;
	
	/**
	 * X of the touch start inside the tip area, or -1 when no swipe is tracked; it is reset to -1
	 * after a swipe fires, so one drag moves at most one page.
	 */
	private int touchX;

	public static CCScene Scene() {
		CCScene scene = CCScene.node();
		TipSceneLayer layer = new TipSceneLayer();
		scene.addChild(layer);
		return scene; 
	}
	
	public TipSceneLayer() {
		CCSprite sprite;
		
		sprite = CCSprite.sprite("tip_bg_0.png");
		sprite.setAnchorPoint(ccp_a(0, 0));
		sprite.setPosition(ccp_p(0, 0));
		addChild(sprite);
		
		sprite = CCSprite.sprite("tip_mask_0.png");
		sprite.setAnchorPoint(ccp_a(0, 0));
		// Y values are written as 960 minus a top-down offset, the same 960-high frame
		// ccTouchesBegan uses when turning touches into top-down y.
		sprite.setPosition(ccp_p(0, 960 - 596));
		addChild(sprite, 1);
		
		sprite = CCSprite.sprite("tip_mask_1.png");
		sprite.setAnchorPoint(ccp_a(0, 0));
		sprite.setPosition(ccp_p(640 - 78, 960 - 596));
		addChild(sprite, 1);

		CCButton btn_bgm = CCButton.buttonFromNormalImage("menu_bgm_off.png", "menu_bgm_on.png",
				this, "onTouchBgm");
		btn_bgm.setPosition(ccp_p(488, 912 - 857));
		addButton(btn_bgm);
		// In switch mode the selected state mirrors the saved music setting, and music starts here
		// when it is on.
		btn_bgm.setBtnMode(BTNMODE_SWITCH);
		if ( gdManager.bBgm ) {
			del.PlayBgm(R.raw.menu, true);
			btn_bgm.setSelected(true);
		}

		CCButton btn_sound = CCButton
				.buttonFromNormalImage("menu_sound_off.png", "menu_sound_on.png", this,
						"onTouchSound");
		btn_sound.setPosition(ccp_p(583, 912 - 855));
		addButton(btn_sound);
		btn_sound.setBtnMode(BTNMODE_SWITCH);
		btn_sound.isMute = true;
		if ( gdManager.bSound ) {
			btn_sound.setSelected(true);
		}
		
		sprite = CCSprite.sprite("coin_board.png");
		sprite.setAnchorPoint(ccp_a(0, 0));
		sprite.setPosition(ccp_p(2, 912 - 912));
		addChild(sprite);
		CCNode coinNum = del.makeNumNode(4, String.valueOf(gdManager.coin));
		coinNum.setAnchorPoint(ccp_a(1, 0.5f));
		coinNum.setScale(0.6f);
		coinNum.setPosition(ccp_p(200, 912 - 874));
		addChild(coinNum);
	}
	
	@Override
	public void nextFrame(float dt) {
		// Once frame equals 60 the layer leaves for the stage list, or goes straight to the game
		// in infinity mode; ccTouchesBegan sets frame to 60 to skip the wait.
		if ( isRandom ) {
			if ( frame == 60 ) {
				if ( gdManager.selMode != GAMEMODE_INFINITY ) {
					del.changeScene(StageSceneLayer.Scene());
				} else {
					del.changeScene(GameSceneLayer.Scene());
				}
			} else {
				// Dots appear one by one on a 20-frame cycle: at frame 47, temp is 7, so only dot
				// 1 shows; at 15 to 19 all three show, and at 0 to 4 none do.
				int temp = frame % 20;
				if ( temp >= 5 && temp < 20 ) {
					skipSprite[1].setVisible(true);
				} else {
					skipSprite[1].setVisible(false);
				}
				if ( temp >= 10 && temp < 20 ) {
					skipSprite[2].setVisible(true);
				} else {
					skipSprite[2].setVisible(false);
				}
				if ( temp >= 15 && temp < 20 ) {
					skipSprite[3].setVisible(true);
				} else {
					skipSprite[3].setVisible(false);
				}
			}
		} else if ( bMove ) {
			// For direct 1, frames 0 to 3 put tipNode at x 0, -160, -320 and -480. At frame 4 the
			// page is swapped and the node jumps to 640, then moves to 480, 320, 160 and 0 at
			// frame 8, so the old page leaves left and the new one enters from the right.
			if ( moveFrame < 4 ) {
				int temp = -moveFrame * 160 * direct;
				tipNode.setPosition(ccp_p(temp, 960));
			} else {
				if ( moveFrame == 4 ) {
					changePage(selPage + direct);
				}
				int temp = -(moveFrame - 4) * 160 * direct + direct * 640;
				tipNode.setPosition(ccp_p(temp, 960));
			}
			moveFrame++;
			// After frame 8 the slide ends and touches are accepted again.
			if ( moveFrame >= 9 ) {
				bMove = false;
			}
		}
		super.nextFrame(dt);
	}
	
	public void onTouchBgm(Object sender) {
		gdManager.setBBgm(!gdManager.bBgm);
		if ( gdManager.bBgm ) {
			del.PlayBgm(R.raw.menu, true);
		} else {
			del.StopBgm();
		}
	}
	
	public void onTouchSound(Object sender) {
		gdManager.setBSound(!gdManager.bSound);
		// Plays one of two menu sounds, SND_MENUSEL_0 or the id after it, chosen at random.
		del.PlaySound(RAND.nextInt(2)+SND_MENUSEL_0);
	}
	
	public void changePage(int page) {
		selPage = page;
		// Wraps one step past either end: -1 becomes maxPage - 1 and maxPage becomes 0, so the
		// pager loops.
		if ( selPage < 0 ) selPage = maxPage - 1;
		if ( selPage >= maxPage ) selPage = 0;
		// Centres the dot row: with maxPage 10, (9 * 30 + 20) / 2 is 145, so page 0 sits at x 187
		// and page 9 at 457, 30 apart; the loop in setRandomPage uses the same formula.
		int x = 332 - ((maxPage-1) * 30 + 20) / 2 + selPage * 30;
		// pageSprite is null in random mode, where no dots exist.
		if( pageSprite != null ) pageSprite.setPosition(ccp_p(x, 960 - 241));
		// The old tip image and text are dropped before the new pair is added, so tipNode holds
		// one page at a time.
		tipNode.removeAllChildren(true); tipNode.cleanup();
		CCSprite sprite = CCSprite.sprite("tip_txt_" + selPage + ".png");
		sprite.setPosition(ccp_p(320, 960 - 666));
		tipNode.addChild(sprite);
		sprite = CCSprite.sprite("tip_" + selPage + ".png");
		sprite.setPosition(ccp_p(320, 960 - 431));
		tipNode.addChild(sprite);
	}
	
	public void setRandomPage(boolean random) {
		// tipNode is added first, so sprites added after it at the same z draw over it.
		tipNode = CCNode.node();
		addChild(tipNode);
		if ( !random ) {
			CCSprite sprite;
			
			sprite = CCSprite.sprite("tip_bg_1.png");
			sprite.setAnchorPoint(ccp_a(0, 1));
			sprite.setPosition(ccp_p(0, 960));
			addChild(sprite);
			
			for ( int i = 0; i < maxPage; i++ ) {
				sprite = CCSprite.sprite("stage_page_off.png");
				int x = 332 - ((maxPage-1) * 30 + 20) / 2 + i * 30;
				sprite.setPosition(ccp_p(x, 960 - 240));
				addChild(sprite, 1);
			}
			pageSprite = CCSprite.sprite("stage_page_on.png");
			addChild(pageSprite, 1);
			// changePage positions pageSprite, so the on-dot is created before page 0 is shown.
			changePage(0);
			
			CCButton btn_left = CCButton.buttonFromNormalImage("stage_left_off.png", 
					"stage_left_on.png", this, "onTouchLeft");
			btn_left.setPosition(ccp_p( 63, 960 - 178));
			addButton(btn_left);
			CCButton btn_menu = CCButton.buttonFromNormalImage("stage_menu_off.png", 
					"stage_menu_on.png", this, "onTouchMenu");
			btn_menu.setPosition(ccp_p(320, 960 - 178));
			addButton(btn_menu);
			CCButton btn_right = CCButton.buttonFromNormalImage("stage_right_off.png", 
					"stage_right_on.png", this, "onTouchRight");
			btn_right.setPosition(ccp_p(574, 960 - 178));
			addButton(btn_right);
		} else {
			skipSprite[0] = CCSprite.sprite("tip_skip_0.png");
			skipSprite[0].setPosition(ccp_p(270, 960 - 170));
			addChild(skipSprite[0]);
			skipSprite[1] = CCSprite.sprite("tip_skip_1.png");
			skipSprite[1].setPosition(ccp_p(350, 960 - 170));
			addChild(skipSprite[1]);
			skipSprite[1].setVisible(false);
			skipSprite[2] = CCSprite.sprite("tip_skip_1.png");
			skipSprite[2].setPosition(ccp_p(380, 960 - 170));
			addChild(skipSprite[2]);
			skipSprite[2].setVisible(false);
			skipSprite[3] = CCSprite.sprite("tip_skip_1.png");
			skipSprite[3].setPosition(ccp_p(410, 960 - 170));
			addChild(skipSprite[3]);
			skipSprite[3].setVisible(false);
			
			// Random mode shows one random page from 0 to maxPage - 1 and offers no navigation.
			changePage(RAND.nextInt(maxPage));
		}
		// Set last, after the sprites exist, because nextFrame reads skipSprite whenever isRandom
		// is true.
		isRandom = random;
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
	
	/**
	 * Only starts a slide, and nextFrame does the page change; calling again mid-slide restarts
	 * the count with the new direction.
	 */
	public void move(int dir) {
		bMove = true;
		moveFrame = 0;
		direct = dir;
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// super decides first, so button touches take priority.
		boolean ret = super.ccTouchesBegan(event);
		
		// In random mode any touch not taken by a button forces the exit. During a slide, touches
		// are refused. Otherwise a touch inside the tip area (x 40 to 600, top-down y 275 to 610)
		// starts swipe tracking and is claimed.
		if ( isRandom && !ret ) {
			frame = 60;
		} else if ( bMove ) {
			ret = false;
		} else {
			touchX = -1;
			
			CGPoint location = CCDirector.sharedDirector().convertToGL(
	                CGPoint.make(event.getX(), event.getY()));
			int x = (int) location.x;
			// Flips to top-down y so the bounds below read from the top of the 960-high layout.
			int y = (int) (960 - location.y);
			
			if ( x >= 40 && y >= 275 && x <= 600 && y <= 610 ) {
				touchX = x;
				ret = true;
			}
		}
		
		return ret;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		super.ccTouchesMoved(event);

		CGPoint location = CCDirector.sharedDirector().convertToGL(
                CGPoint.make(event.getX(), event.getY()));
		int x = (int) location.x;
		
		if ( touchX != -1 ) {
			// A drag of 140 or more to the left goes to the next page, and one of 140 or more to
			// the right goes to the previous page; a start at 400 and a position of 250 gives 150,
			// which calls move(1).
			if ( touchX - x >= 140 ) {
				touchX = -1;
				move(1);
			} else if ( touchX - x <= -140 ) {
				touchX = -1;
				move(-1);
			}
		}
		
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		super.ccTouchesEnded(event);

		CGPoint location = CCDirector.sharedDirector().convertToGL(
                CGPoint.make(event.getX(), event.getY()));
		int x = (int) location.x;
		
		// Same swipe test as ccTouchesMoved, so a drag whose moves never reached 140 can still
		// count on release.
		if ( touchX != -1 ) {
			if ( touchX - x >= 140 ) {
				touchX = -1;
				move(1);
			} else if ( touchX - x <= -140 ) {
				touchX = -1;
				move(-1);
			}
		}
		
		return false;
	}
	
}
