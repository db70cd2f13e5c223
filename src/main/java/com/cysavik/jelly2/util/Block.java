/*
 * Draws one board block as a sprite whose children hold every animation frame for its type; each
 * draw hides them all and shows the one frame picked by status and frame. setType must run first:
 * it builds the children for the type, replacing any earlier set, and sets the starting status
 * through setStatus, which resets frame. Callers drive animations with setStatus and, for drops,
 * by setting frame, while draw advances the other counters itself. Position is kept both in layout
 * units (px, py) and as a board cell (bx, by), and it can be set from either side.
 */
package com.cysavik.jelly2.util;

import com.cysavik.jelly2.SceneLayer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class Block extends CCSprite implements Const {
	
	private CCSprite[] basic_sprite = new CCSprite[3];
	private CCSprite[] drop_sprite = new CCSprite[3];
	private CCSprite[] landing_sprite = new CCSprite[3];
	private CCSprite[] trouble_sprite = new CCSprite[3];
	private CCSprite[] select_sprite = new CCSprite[3];
	private CCSprite fall_sprite;
	private CCSprite[] crack_sprite = new CCSprite[5];
	private CCSprite selectEffectSprite;
	private CCNode blockNum;
	private int dx, dy, sx, sy; // jitter offsets for drop and shake
	public int px, py, bx, by;
	public boolean bAnimation;
	public int frame;
	/**
	 * dropFrame and shakeFrame toggle between 0 and 1, so the jitter offsets are re-picked every
	 * second draw.
	 */
	private int dropFrame, shakeFrame;
	private int selectFrame;
	public int status;	// one of BLOCKSTATUS_*, -1 until setType
	public int type;
	public boolean bItem;
	public boolean bCheckLink;
	/**
	 * False until setType has built the child sprites.
	 */
	private boolean isSetType;	
	private boolean isShowSelectEffect;
	
	@Override
	public void draw(GL10 gl) {
		// The sprite arrays are empty before setType, so drawing must wait.
		if ( !isSetType ) return;
		
		// hide all sprite
		
		if ( type < BLOCKTYPE_HOLE ) {
			for ( int i = 0; i < 3; i++ ) {
				basic_sprite[i].setVisible(false);
				drop_sprite[i].setVisible(false);
				landing_sprite[i].setVisible(false);
			}
			// Only types below BLOCKTYPE_ITEM have trouble, select and select-effect sprites to
			// hide.
			if ( type < BLOCKTYPE_ITEM ) {
				for ( int i = 0; i < 3; i++ ) {
					trouble_sprite[i].setVisible(false);
					select_sprite[i].setVisible(false);
				}
				selectEffectSprite.setVisible(false);
			}
			for ( int i = 0; i < 5; i++ ) {
				crack_sprite[i].setVisible(false);
			}
		} else {
			for ( int i = 0; i < 3; i++ ) {
				basic_sprite[i].setVisible(false);
			}
		}
		if ( type < BLOCKTYPE_HOLE ) fall_sprite.setVisible(false);
		
		// draw frame
		
		switch ( status ) {
		case BLOCKSTATUS_DROP:
			// frame is not advanced here, so the caller sets it; frame / 4 picks one of three drop
			// images, so frame must stay below 12.
			CCSprite sprite = drop_sprite[frame/4];
			if ( dropFrame == 0 ) {
				// Jitter of -2 to 2 on each axis, picked when dropFrame is 0 and kept for the next
				// draw.
				dx = RAND.nextInt(5) - 2;
				dy = RAND.nextInt(5) - 2;
			}
			
			dropFrame++;
			if ( dropFrame > 1 ) dropFrame = 0;
			sprite.setPosition(SceneLayer.ccp_p_r(this, dx, dy));
			sprite.setVisible(true);
			break;
		case BLOCKSTATUS_FALL:
			if ( type < BLOCKTYPE_HOLE ) fall_sprite.setVisible(true);
			break;
		case BLOCKSTATUS_LANDING:
			// Three landing frames, one per draw, then the block returns to rest with frame reset
			// to 0.
			landing_sprite[frame].setVisible(true);
			frame++;
			if ( frame >= 3 ) {
				setStatus(BLOCKSTATUS_BASIC);
			}
			break;
		case BLOCKSTATUS_BASIC:
			// bAnimation plays the three basic images for three draws each, nine in all, then
			// rests on image 0.
			if ( bAnimation ) {
				basic_sprite[frame/3].setVisible(true);
				frame++;
				if ( frame >= 9 ) {
					frame = 0;
					bAnimation = false;
				}
			} else {
				basic_sprite[0].setVisible(true);
			}
			break;
		case BLOCKSTATUS_TROUBLE:	// trouble or item
			if ( bItem ) {
				basic_sprite[0].setVisible(true);
			} else {
				// Items show their plain image, while other blocks loop the trouble images for
				// three draws each on a nine-draw cycle.
				trouble_sprite[frame/3].setVisible(true);
			}
			frame++;
			if ( frame >= 9 ) frame = 0;
			break;
		case BLOCKSTATUS_SELECT:
			select_sprite[frame/3].setVisible(true);
			frame++;
			// Image 0 shows once for three draws, then frames 3 to 8 loop, so images 1 and 2
			// alternate.
			if ( frame >= 9 ) frame = 3;
			break;
		case BLOCKSTATUS_LINK:
			// Linked blocks skip the first select image and loop straight on images 1 and 2.
			if ( frame < 3 ) frame = 3;
			select_sprite[frame/3].setVisible(true);
			frame++;
			if ( frame >= 9 ) frame = 3;
			break;
		case BLOCKSTATUS_CRACK:
			// Frames 0 to 7 show crack images 0 to 3 for two draws each. Frames 8 to 14 grow and
			// fade the last image; frame 14 gives scale 1.6 and opacity 75. From frame 15 no crack
			// image shows and frame stops.
			if ( frame < 8 ) {
				crack_sprite[frame/2].setVisible(true);
				frame++;
			} else if ( frame < 15 ) {
				int temp = frame - 8;
				crack_sprite[4].setScale(1 + temp/10.0f);
				crack_sprite[4].setOpacity(255 - temp * 30);
				crack_sprite[4].setVisible(true);
				frame++;
			}
			break;
		case BLOCKSTATUS_HOLE:
			basic_sprite[frame/3].setVisible(true);
			frame++;
			if ( frame >= 9 ) frame = 0;
			break;
		default:
			break;
		}
		
		if ( type < BLOCKTYPE_HOLE ) {
			// Shake moves the resting image only, and only while the game data flag bDanger or
			// bNotice is set.
			CCSprite sprite = basic_sprite[0];
			GameDataManager gdManager = GameDataManager.sharedObject(CCDirector.sharedDirector().getActivity());
			if ( gdManager.bDanger || gdManager.bNotice ) {
				if ( shakeFrame == 0 ) {
					sx = RAND.nextInt(5) - 2;
					sy = RAND.nextInt(5) - 2;
				}
				
				shakeFrame++;
				if ( shakeFrame > 1 ) shakeFrame = 0;
				sprite.setPosition(SceneLayer.ccp_p_r(this, sx, sy));
			} else {
				sprite.setPosition(SceneLayer.ccp_p_r(this, 0, 0));
			}
			
			// After showSelectEffect, the highlight shows for four draws, while selectFrame goes
			// from 1 to 4.
			if ( isShowSelectEffect ) {
				if( selectEffectSprite != null ) selectEffectSprite.setVisible(true);
				selectFrame++;
				if ( selectFrame > 3 ) isShowSelectEffect = false;
			}
		}
	}
	
	/**
	 * Replaces any children from an earlier call, so a block can be reused for a new type.
	 */
	public void setType(int typ) {
		if ( isSetType ) {
			removeAllChildren(true);
			cleanup();
		}
		
		type = typ;
		status = -1;
		
		bItem = false;
		bCheckLink = false;
		shakeFrame = 0;
		isShowSelectEffect = false;
		selectFrame = 0;
		
		if ( type < BLOCKTYPE_HOLE ) {
			setStatus(BLOCKSTATUS_BASIC);
			// The first two drop frames are empty containers that join a top-anchored image and a
			// bottom-anchored image into one frame.
			drop_sprite[0] = new CCSprite();
			CCSprite sprite = CCSprite.sprite("block" +type+ "_0.png");
			sprite.setAnchorPoint(SceneLayer.ccp_a(0.5f, 1));
			drop_sprite[0].addChild(sprite);
			sprite = CCSprite.sprite("block" +type+ "_4.png");
			sprite.setAnchorPoint(SceneLayer.ccp_a(0.5f, 0));
			drop_sprite[0].addChild(sprite);
			addChild(drop_sprite[0]);
			drop_sprite[1] = new CCSprite();
			sprite = CCSprite.sprite("block" +type+ "_1.png");
			sprite.setAnchorPoint(SceneLayer.ccp_a(0.5f, 1));
			drop_sprite[1].addChild(sprite);
			sprite = CCSprite.sprite("block" +type+ "_5.png");
			sprite.setAnchorPoint(SceneLayer.ccp_a(0.5f, 0));
			drop_sprite[1].addChild(sprite);
			addChild(drop_sprite[1]);
			drop_sprite[2] = CCSprite.sprite("block" +type+ "_6.png");
			drop_sprite[2].setAnchorPoint(SceneLayer.ccp_a(0.5f, 0));
			addChild(drop_sprite[2]);
			for ( int i = 0; i < 3; i++ ) {
				basic_sprite[i] = CCSprite.sprite("block" +type+ "_" +i+ ".png");
				if ( i != 0 ) {
					basic_sprite[i].setAnchorPoint(SceneLayer.ccp_a(0.5f, 1));
					basic_sprite[i].setPosition(SceneLayer.ccp_p_r(this, 0, 35));
				}
				addChild(basic_sprite[i]);
			}
			// Landing plays images 3, 2 and 1 in that order.
			landing_sprite[0] = CCSprite.sprite("block" +type+ "_3.png");
			landing_sprite[1] = CCSprite.sprite("block" +type+ "_2.png");
			landing_sprite[2] = CCSprite.sprite("block" +type+ "_1.png");
			for ( int i = 0; i < 3; i++ ) {
				landing_sprite[i].setAnchorPoint(SceneLayer.ccp_a(0.5f, 1));
				landing_sprite[i].setPosition(SceneLayer.ccp_p_r(this, 0, 35));
				addChild(landing_sprite[i]);
			}
			if ( type < BLOCKTYPE_ITEM ) {
				for ( int i = 0; i < 3; i++ ) {
					trouble_sprite[i] = CCSprite.sprite("block_trouble_" +i+ ".png");
					addChild(trouble_sprite[i]);
					select_sprite[i] = CCSprite.sprite("block" +type+ "_" +(i+7)+ ".png");
					addChild(select_sprite[i]);
				}
			} else {
				// In this branch, types at or above BLOCKTYPE_ITEM are items, which draw shows as
				// their plain image in trouble status.
				bItem = true;
			}
			fall_sprite = CCSprite.sprite("block" +type+ "_7.png");
			addChild(fall_sprite);
			for ( int i = 0; i < 5; i++ ) {
				crack_sprite[i] = CCSprite.sprite("block_crack_" +i+ ".png");
				addChild(crack_sprite[i]);
			}
		} else {
			// Hole types start in the looping hole animation and get only three images.
			setStatus(BLOCKSTATUS_HOLE);
			for ( int i = 0; i < 3; i++ ) {
				basic_sprite[i] = CCSprite.sprite("block_distrub_" +i+ ".png");
				addChild(basic_sprite[i]);
			}
		}
		
		if ( type < BLOCKTYPE_ITEM ) {
			selectEffectSprite = CCSprite.sprite("block_select.png");
			addChild(selectEffectSprite);
		}

		isSetType = true;
	}
	
	@Override
	public void cleanup() {
		removeAllChildren(true);
		super.cleanup();
	}
	
	public void setStatus(int st) {
		frame = 0;
		bAnimation = false;
		status = st;
		// Every status change restarts frame at 0; only trouble status turns on bAnimation.
		if ( status == BLOCKSTATUS_TROUBLE ) bAnimation = true;
	}
	
	public void setPosition(int x, int y) {
		// Converts a layout position to a board cell by truncating integer division; for y, 69 is
		// added before dividing.
		bx = (x-BOARD_SX) / BOARD_W;
		by = (y+69-BOARD_SY) / BOARD_H;
		px = x;
		py = y;
		setPosition(SceneLayer.ccp_p(x, y));
	}
	
	public void setBoardPosition(int x, int y) {
		bx = x;
		by = y;
		// Reverse direction: bx 2 gives px = 2 * BOARD_W + BOARD_SX.
		px = x * BOARD_W + BOARD_SX;
		py = y * BOARD_H + BOARD_SY;
		setPosition(SceneLayer.ccp_p(px, py));
	}
	
	public void showSelectEffect() {
		// Restarts the highlight, which draw shows for the next four draws.
		isShowSelectEffect = true;
		selectFrame = 0;
	}

}
