/*
 * Shows the end-of-round results and animates them tick by tick before the player can leave.
 * Outside infinity mode the constructor builds the stage panel: combo, bonus coins, five hidden
 * stars, crack frames and a rank medal. In infinity mode it builds the best score, score and max
 * combo, with cracks and medal only on a new record; it then picks the button pair. nextFrame
 * waits ten ticks, reveals one star per rank, drops in the medal and plays a crack burst, then
 * opens a GiftLayer or refreshes the coins. Button handlers do nothing while a gift is pending.
 */
package com.cysavik.jelly2;

import com.cysavik.jelly2.util.CCButton;
import com.cysavik.jelly2.util.CoinNode;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class ResultLayer extends SceneLayer {

	/* public */
	public boolean bRetry;
	/**
	 * bRetry and bNext record which result button ended the layer; both false means the menu was
	 * chosen.
	 */
	public boolean bNext;

	/* private */
	private int waitFrame;
	/**
	 * One star per rank step, revealed in order by nextFrame; filled only outside infinity mode.
	 */
	private CCSprite[] star = new CCSprite[5];
	/**
	 * Five crack frames stacked on the medal at z 4, above the medal at z 3. In infinity mode
	 * these and the medal stay null without a new record, and nextFrame only reaches them when
	 * bNewRecord is set.
	 */
	private CCSprite[] crack = new CCSprite[5];
	/**
	 * Stars already shown; the star animation runs while this is below gdManager.rank.
	 */
	private int starCnt;
	private CCSprite medal;
	private CoinNode coinNode;
	/**
	 * Set while a gift is pending, so the coin count is reloaded once after bGetGift clears.
	 */
	private boolean bResetCoin;
	/**
	 * Created at most once, the first time the gift step is reached.
	 */
	private GiftLayer giftLayer;
    
	
	public ResultLayer() {
		
		isRemoveAllCached = false;
		giftLayer = null;    
        
		// Background
		CCSprite sprite = CCSprite.sprite("result_bg.png");
		sprite.setPosition(ccp_p(320, 475));
		addChild(sprite);
		
		// Title
		sprite = CCSprite.sprite("result.png");
		sprite.setPosition(ccp_p(320, 338));
		addChild(sprite, 2);
		
		// Info
		if (gdManager.selMode != GAMEMODE_INFINITY) {
			// Stage
			sprite = CCSprite.sprite("result_stage.png");
			sprite.setPosition(ccp_p(320, 508));
			addChild(sprite);
			
			CCNode num = del.makeNumNode(0, "" + gdManager.currCombo);
			num.setAnchorPoint(ccp_a(1, 0.5f));
			num.setScale(0.6f);
			num.setPosition(ccp_p(456, 532));
			addChild(num);
			
			// Multiplication binds before the string join, so the coin product is shown as one
			// number.
			num = del.makeNumNode(0, "" + gdManager.rankBonus * STAR_COIN);
			num.setAnchorPoint(ccp_a(1, 0.5f));
			num.setScale(0.6f);
			num.setPosition(ccp_p(456, 576));
			addChild(num);
			
			// Star
			for (int i = 0; i < 5; ++i) {
				star[i] = CCSprite.sprite("result_star.png");
				// Stars sit 80 apart from x 162: 162, 242, 322, 402 and 482.
				star[i].setPosition(ccp_p(162 + i * 80, 458));
				addChild(star[i], 2);
				star[i].setVisible(false);
			}
			
			// Crack
			for (int i = 0; i < 5; ++i) {
				// block_crack_0 to block_crack_4 share the medal's spot and are shown one at a
				// time by nextFrame.
				crack[i] = CCSprite.sprite("block_crack_" + i + ".png");
				crack[i].setPosition(ccp_p(115, 330));
				addChild(crack[i], 4);
				crack[i].setVisible(false);
			}
			
			// Medal
			medal = CCSprite.sprite("stage_rank_" + gdManager.rank + ".png");
			medal.setPosition(ccp_p(115, 330));
			addChild(medal, 3);
			medal.setVisible(false);

        } else {
			// Infinity
			sprite = CCSprite.sprite("result_infinity.png");
			sprite.setPosition(ccp_p(320, 514));
			addChild(sprite);
			
			CCNode num = del.makeNumNode(0, "" + gdManager.maxScore);
			num.setAnchorPoint(ccp_a(1, 0.5f));
			num.setScale(0.6f);
			num.setPosition(ccp_p(490, 452));
			addChild(num);
			
			num = del.makeNumNode(0, "" + gdManager.currScore);
			num.setAnchorPoint(ccp_a(1, 0.5f));
			num.setScale(0.6f);
			num.setPosition(ccp_p(490, 496));
			addChild(num);
			
			num = del.makeNumNode(0, "" + gdManager.maxCombo);
			num.setAnchorPoint(ccp_a(1, 0.5f));
			num.setScale(0.6f);
			num.setPosition(ccp_p(450, 576));
			addChild(num);
			
			// Crack & Medal
			if (gdManager.bNewRecord) {
				// Crack
				for (int i = 0; i < 5; ++i) {
					crack[i] = CCSprite.sprite("block_crack_" + i + ".png");
					crack[i].setPosition(ccp_p(115, 330));
					addChild(crack[i], 4);
					crack[i].setVisible(false);
				}
				
				// Medal
				medal = CCSprite.sprite("result_new.png");
				medal.setPosition(ccp_p(115, 330));
				addChild(medal, 3);
				medal.setVisible(false);
			}
        }
        
		// Add Button
		if (gdManager.selMode != GAMEMODE_INFINITY && gdManager.bStageClear) {
			// RETRY Button
			CCButton btn_retry = CCButton.buttonFromNormalImage("popup_btn_off.png", "popup_btn_on.png", this, "onTouchRetry");
			// The pressed image is shifted to (-20, height-116) inside the button and carries its
			// own label at a different offset from the normal label.
			btn_retry.getSelectedImage().setPosition(ccp_p_r(btn_retry, -20, 116));
			sprite = CCSprite.sprite("popup_retry_off.png");
			sprite.setPosition(ccp_p_r(btn_retry, 62, 42));
			btn_retry.getNormalImage().addChild(sprite);
			sprite = CCSprite.sprite("popup_retry_on.png");
			sprite.setPosition(ccp_p_r(btn_retry, 87, 30));
			btn_retry.getSelectedImage().addChild(sprite);
			btn_retry.setPosition(ccp_p(150, 680));
			addButton(btn_retry, 2);

			// NEXT Button
			CCButton btn_next = CCButton.buttonFromNormalImage("popup_btn_off.png", "popup_btn_on.png", this, "onTouchNext");
			btn_next.getSelectedImage().setPosition(ccp_p_r(btn_next, -20, 116));
			sprite = CCSprite.sprite("popup_next_off.png");
			sprite.setPosition(ccp_p_r(btn_next, 62, 42));
			btn_next.getNormalImage().addChild(sprite);
			sprite = CCSprite.sprite("popup_next_on.png");
			sprite.setPosition(ccp_p_r(btn_next, 87, 30));
			btn_next.getSelectedImage().addChild(sprite);
			btn_next.setPosition(ccp_p(490, 680));
			addButton(btn_next, 2);

		} else {
			// MENU Button
			CCButton btn_menu = CCButton.buttonFromNormalImage("popup_btn_off.png", "popup_btn_on.png", this, "onTouchMenu");
			btn_menu.getSelectedImage().setPosition(ccp_p_r(btn_menu, -20, 116));
			sprite = CCSprite.sprite("popup_menu_off.png");
			sprite.setPosition(ccp_p_r(btn_menu, 62, 42));
			btn_menu.getNormalImage().addChild(sprite);
			sprite = CCSprite.sprite("popup_menu_on.png");
			sprite.setPosition(ccp_p_r(btn_menu, 87, 30));
			btn_menu.getSelectedImage().addChild(sprite);
			btn_menu.setPosition(ccp_p(150, 680));
			addButton(btn_menu, 2);
			
			// RETRY Button
			CCButton btn_retry = CCButton.buttonFromNormalImage("popup_btn_off.png", "popup_btn_on.png", this, "onTouchRetry");
			btn_retry.getSelectedImage().setPosition(ccp_p_r(btn_retry, -20, 116));
			sprite = CCSprite.sprite("popup_retry_off.png");
			sprite.setPosition(ccp_p_r(btn_retry, 62, 42));
			btn_retry.getNormalImage().addChild(sprite);
			sprite = CCSprite.sprite("popup_retry_on.png");
			sprite.setPosition(ccp_p_r(btn_retry, 87, 30));
			btn_retry.getSelectedImage().addChild(sprite);
			btn_retry.setPosition(ccp_p(490, 680));
			addButton(btn_retry, 2);
		}
		
		// Coin
		coinNode = new CoinNode();
		coinNode.setPosition(ccp_p(320, 650));
		addChild(coinNode);
		
		// Ten idle ticks before the animation; nextFrame holds frame at zero until they pass.
		waitFrame = 10;
		starCnt = 0;
        
	} /* constructor */
	
	@Override
	public void nextFrame(float dt) {
		
		if (waitFrame > 0) {
			--waitFrame;
			// The base nextFrame then raises frame to 1, so the first animated tick sees frame ==
			// 1 and sounds keyed to it play once.
			frame = 0; // Frame Stop
		} else {
			if (gdManager.selMode == GAMEMODE_INFINITY) {
				if (gdManager.bNewRecord) {
					if (frame == 1) {
						del.PlaySound(SND_NEWRECORD);
					}
					
					// Crack
					for (int i = 0; i < 5; ++i) {
						crack[i].setVisible(false);
					}
					
					// Each crack lasts two ticks: frame 1 shows crack 0, frames 2-3 crack 1, up to
					// frames 8-9 crack 4, and from frame 10 none. The medal shows from frame 2.
					int temp = frame / 2;
					if (temp < 5) {
						crack[temp].setVisible(true);
					}
					
					// Medal
					if (temp != 0) {
						medal.setVisible(true);
					}
				} else {
					if (frame == 1) {
						del.PlaySound(SND_RESULT_2);
					}
				}
				
			} else {
				// Each star takes five ticks: frames 1-4 grow it to 0.6, 1.0, 1.4 and 1.8. Frame 5
				// plays the sound, sets scale 1, resets frame and moves on. Rank 0 goes straight
				// to the medal.
				if (starCnt < gdManager.rank) {
					if (frame == 5) {
						del.PlaySound(SND_RESULT_STAR);
					}
					
					if (frame < 5){
						star[starCnt].setVisible(true);
						star[starCnt].setScale(0.2f + frame * 0.4f);
					} else {
						// Resetting to 0 lets the base increment restart at 1 for the next star or
						// the medal.
						frame = 0;
						star[starCnt].setScale(1);
						++starCnt;
					}
					
				} else {
					// Medal
					medal.setVisible(true);
					
					if (frame == 5) {
						// Full rank gets its own sound, played once as the medal lands at frame 5.
						if (gdManager.rank == 5) {
							del.PlaySound(SND_RESULT_1);
						} else {
							del.PlaySound(SND_RESULT_0);
						}
					}
					
					if (frame >= 5){
						medal.setScale(1);
						
						// Crack
						for (int i = 0; i < 5; ++i) {
							crack[i].setVisible(false);
						}
						
						// Cracks start at frame 5: frames 5-6 show crack 0, through frames 13-14
						// for crack 4. From frame 15 the gift or coin step runs on every tick.
						int temp = (frame - 5) / 2;
						if (temp < 5) {
							crack[temp].setVisible(true);
						} else {
							// While a gift is pending, GiftLayer goes on top at z 5 and bResetCoin
							// is set; once bGetGift reads false, the coin display is reloaded one
							// time.
							if (gdManager.bGetGift) {
								bResetCoin = true;
								
								if (giftLayer == null) {
									giftLayer = new GiftLayer();
									this.addChild(giftLayer, 5);
								}
								
							} else {
								if (bResetCoin) {
									coinNode.resetCoinNum();
									bResetCoin = false;
								}
							}
						}

					} else {
						// The medal shrinks in: frames 1-4 give scales 2.3, 1.9, 1.5 and 1.1
						// before it snaps to 1 at frame 5.
						medal.setScale(2.7f - frame * 0.4f);
					}
				}
				
			}	
		}
		
		// Runs last so frame advances only after this tick's checks.
		super.nextFrame(dt);		

	} /* nextFrame */
	
	public void onTouchMenu(Object sender) {
	
		// Taps are ignored while a gift is pending, so the gift cannot be skipped by leaving.
		if (!gdManager.bGetGift) {
			bRetry = false;
			bNext = false;
			isDead = true;
			del.changeScene(MenuSceneLayer.Scene());
		}
		
	} /* onTouchMenu */
	
	public void onTouchRetry(Object sender) {
	
		if (!gdManager.bGetGift) {
			bRetry = true;
			bNext = false;
			isDead = true;
		}
		
	} /* onTouchRetry */
	
	public void onTouchNext(Object sender) {
		
		if (!gdManager.bGetGift) {
			bRetry = false;
			bNext = true;
			isDead = true;
			
			// Easy, Normal and Hard hold stages 0-39, and stage 39 moves to stage 0 of the next
			// mode, so Easy 39 becomes Normal 0. Crazy stops at 19, and the stage scene then
			// reloads the same stage.
			switch(gdManager.selMode) {
			case GAMEMODE_EASY:
				if (gdManager.selStage < 39) {
					++gdManager.selStage;
				} else if (gdManager.selStage == 39) {
					gdManager.selStage = 0;
					gdManager.selMode = GAMEMODE_NORMAL;
				}
				break;
				
			case GAMEMODE_NORMAL:
				if (gdManager.selStage < 39) {
					++gdManager.selStage;
				} else if (gdManager.selStage == 39) {
					gdManager.selStage = 0;
					gdManager.selMode = GAMEMODE_HARD;
				}
				break;
				
			case GAMEMODE_HARD:
				if (gdManager.selStage < 39) {
					++gdManager.selStage;
				} else if (gdManager.selStage == 39) {
					gdManager.selStage = 0;
					gdManager.selMode = GAMEMODE_CRAZY;
				}
				break;
				
			case GAMEMODE_CRAZY:
				if (gdManager.selStage < 19) {
					++gdManager.selStage;
				}
				break;
			}
			
			del.changeScene(StageSceneLayer.Scene());
			
		}

	} /* onTouchNext */

} /* class */
