/*
 * Runs a 3x3 unlock-pattern minigame overlay: the player must trace a given sequence of grid nodes
 * with one finger. status drives a state machine in nextFrame: READY plays a 24-frame intro, DRAW
 * accepts touches, FAIL flashes the wrong path for 10 frames and restarts DRAW, and SUCCESS marks
 * the layer dead after 10 frames. setPattern must be called before the intro ends, since the
 * switch to DRAW shows lineNode and patternInit reads aPattern and max. Touch handlers map points
 * to node numbers with checkNode and feed them to addPath, which compares them with the pattern
 * step by step.
 */
package com.cysavik.jelly2;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class PatternLayer extends SceneLayer {
	
	private final int NODE_RADIUS = 75;
	private final int NODE_WIDTH = 180;
	private final int NODE_HEIGHT = 180;
	private final int NODE_CX = 320;
	private final int NODE_CY = 534;
	private final int NODESTATUS_NONE = 0;
	private final int NODESTATUS_ACTIVE = 1;
	private final int NODESTATUS_SUCCESS = 2;
	private final int NODESTATUS_FAIL = 3;
	
	/**
	 * Node centres: x is 140, 320 or 500 and y is 354, 534 or 714; node n (1 to 9) sits at column
	 * (n-1)%3 and row (n-1)/3.
	 */
	int locX[] = {NODE_CX-NODE_WIDTH, NODE_CX, NODE_CX+NODE_WIDTH};
	int locY[] = {NODE_CY-NODE_HEIGHT, NODE_CY, NODE_CY+NODE_HEIGHT};
	
	/**
	 * Both arrays hold node numbers 1 to 9 as chars and end with 0; aPath records what the player
	 * touched, offset counts its entries and max is the pattern length.
	 */
	private char[] aPattern;
	private char[] aPath;
	private CCNode lineNode;
	private CCNode sLineNode;
	private CCSprite[] aniSprite = new CCSprite[3];
	private CCSprite[] paintSprite = new CCSprite[2];
	/**
	 * Indexed [node-1][variant], where variant 0 is idle, 1 is active or success and 2 is fail, as
	 * chosen in setNode.
	 */
	private CCSprite[][] baseSprite = new CCSprite[9][3];
	private CCSprite[][] starSprite = new CCSprite[9][3];
	private int max;
	private int offset;
	private int lastNode;
	private boolean isDraw;
	private CCSprite background;
	public int status;
	private int aniFrame;
	
	public PatternLayer() {
		aPattern = new char[10];
		aPath = new char[10];
		
		isRemoveAllCached = false;
		
		status = PATTERNSTATUS_READY;
		aniFrame = 0;
		
	    background = CCSprite.sprite("blind_bg.png");
	    background.setPosition(ccp_p(NODE_CX, NODE_CY));
	    addChild(background, 1);
	    background.setVisible(false);

		for(int i=0; i<3; ++i) {
			aniSprite[i] = CCSprite.sprite("blind_ani_"+i+".png");
			aniSprite[i].setPosition(ccp_p(NODE_CX, NODE_CY));
	    	addChild(aniSprite[i], 1);
	    	aniSprite[i].setVisible(false);
		}
		for(int i=0; i<2; ++i) {
			paintSprite[i] = CCSprite.sprite("blind_paint_"+i+".png");
			paintSprite[i].setPosition(ccp_p(NODE_CX, NODE_CY));
	    	addChild(paintSprite[i], 2);
	    	paintSprite[i].setVisible(false);
		}
	    
		for(int i=0; i<3; ++i) {
			for(int j=0; j<9; ++j) {
				baseSprite[j][i] = CCSprite.sprite("blind_base_"+i+".png");
				// j=4 gives (140+180, 354+180) = (320, 534), the centre node; z order stacks stars
				// above lines above bases.
				baseSprite[j][i].setPosition(ccp_p(locX[0] + (j%3)*NODE_WIDTH, locY[0] + (j/3)*NODE_HEIGHT));
				addChild(baseSprite[j][i], 3);
				baseSprite[j][i].setVisible(false);
				
				starSprite[j][i] = CCSprite.sprite("blind_star_"+i+".png");
				starSprite[j][i].setPosition(ccp_p(locX[0] + (j%3)*NODE_WIDTH, locY[0] + (j/3)*NODE_HEIGHT));
				addChild(starSprite[j][i], 6);
				starSprite[j][i].setVisible(false);
			}
		}
		
		del.PlaySound(SND_BLIND_START);
	}
	
	public void nextFrame(float dt) {
		switch(status) {
		case PATTERNSTATUS_READY :
	    	if(aniFrame<5) {
	    		// Opacity over frames 0 to 4 is 51, 63, 85, 127 and 255.
	    		aniSprite[0].setOpacity(255/(5-aniFrame));
	    		aniSprite[0].setVisible(true);
	    	} else if(aniFrame<17) {
	    		int temp = aniFrame-5;
	    		aniSprite[0].setOpacity(255);
	    		aniSprite[0].setVisible(false);
	    		aniSprite[1].setVisible(false);
	    		aniSprite[2].setVisible(false);
	    		// temp 0 to 11 shows each intro sprite for 4 frames and bobs it by 0 or 2 on
	    		// alternate frames.
	    		aniSprite[temp/4].setPosition(ccp_p(NODE_CX, NODE_CY+temp%2*2));
	    		aniSprite[temp/4].setVisible(true);
	    	} else if(aniFrame<20) {
	    		aniSprite[0].setVisible(false);
	    		aniSprite[1].setVisible(false);
	    		aniSprite[2].setVisible(false);
	    		int temp = aniFrame-17;
	    		paintSprite[0].setScale(1 + temp*2f/10f);
	    		paintSprite[0].setVisible(true);
	    	} else {
	    		paintSprite[0].setVisible(false);
	    		background.setVisible(true);
	    		int temp = aniFrame-20;
	    		// Frames 20 to 23 raise paintSprite[1] from 8 to 2 below centre before it snaps to
	    		// centre at frame 24.
	    		paintSprite[1].setPosition(ccp_p(NODE_CX, NODE_CY-8+temp*2));
	    		paintSprite[1].setVisible(true);
	    	}
	    	++aniFrame;
			if(aniFrame==24) {
				paintSprite[1].setPosition(ccp_p(NODE_CX, NODE_CY));
				status = PATTERNSTATUS_DRAW;
				aniFrame = 0;
				lineNode.setVisible(true);
				patternInit();
			}
			break;
		case PATTERNSTATUS_DRAW :
			// Pulses the next expected node between scale 1 and 1.05; offset<max keeps it within
			// the pattern.
			if(offset<max)
				baseSprite[aPattern[offset]-1][1].setScale(1 + aniFrame%2*0.5f/10f);
			if(frame%3==2) ++aniFrame;
			break;
		case PATTERNSTATUS_FAIL :
			// The vibration runs once, on the first fail frame, while the wrong nodes are
			// repainted every frame.
			if(aniFrame==0) del.vibrate();
			sLineNode.removeAllChildren(true);
			sLineNode.cleanup();
			for(int i=0; i<offset; ++i) {
				setNode(aPath[i], NODESTATUS_FAIL);
			}
			++aniFrame;
			if(aniFrame==10) {
				status = PATTERNSTATUS_DRAW;
				aniFrame = 0;
				patternInit();
			}
			break;
		case PATTERNSTATUS_SUCCESS :
			++aniFrame;
			if(aniFrame==10) {
				isDead = true;
			}
			break;
		}
		super.nextFrame(dt);
	}
	
	public void setPattern(char[] pattern) {
		lineNode = CCNode.node();
		
		int idx1, idx2, idx3, idx4;
	    CCSprite sprite;
	    
		for(int i=0; i<10; ++i) {
			aPattern[i] = 0;
		}
		// The pattern must end with 0; for {1,2,5,0} max ends at 2 and the later ++max makes it 3.
		for(int i=0; pattern[i]!=0; ++i) {
			aPattern[i] = pattern[i];
			max = i;
			if(i==0) continue;
			idx1 = (aPattern[i]-1)%3;
			idx2 = (aPattern[i]-1)/3;
			idx3 = (aPattern[i-1]-1)%3;
			idx4 = (aPattern[i-1]-1)/3;
			if(idx2==idx4) {
				sprite = CCSprite.sprite("blind_line_0.png");
			} else if(idx1==idx3) {
				sprite = CCSprite.sprite("blind_line_1.png");
			} else if((idx1-idx3)*(idx2-idx4)>0) {
				sprite = CCSprite.sprite("blind_line_2.png");
			} else {
				sprite = CCSprite.sprite("blind_line_3.png");
			}
			sprite.setPosition(ccp_p((locX[idx1] + locX[idx3])/2, (locY[idx2] + locY[idx4])/2));
			lineNode.addChild(sprite);
		}
		addChild(lineNode, 4);
		lineNode.setVisible(false);
		sLineNode = CCNode.node();
		addChild(sLineNode, 5);
		++max;
	}
	
	public void patternInit() {
		lastNode = 0; isDraw = false; offset = 0;
		
		for(int i=0; i<10; ++i) {
			aPath[i] = 0;
		}
		for(int i=0; i<9; ++i) {
			setNode(i+1, NODESTATUS_NONE);
		}
		for(int i=0; i<max; ++i) {
			baseSprite[aPattern[i]-1][1].setScale(1);
			if(i==0) {
				// The first pattern node is shown already reached as the starting point; nodes
				// outside the pattern stay idle.
				setNode(aPattern[i], NODESTATUS_SUCCESS);
			} else {
				setNode(aPattern[i], NODESTATUS_ACTIVE);
			}
		}
	}
	
	/**
	 * The parameter status shadows the field, so this only changes sprites, never the game state.
	 */
	public void setNode(int node, int status) {
		int idx = node-1;
		baseSprite[idx][0].setVisible(false);
		baseSprite[idx][1].setVisible(false);
		baseSprite[idx][2].setVisible(false);
		starSprite[idx][0].setVisible(false);
		starSprite[idx][1].setVisible(false);
		starSprite[idx][2].setVisible(false);
		
		switch(status) {
		case NODESTATUS_NONE : 
			baseSprite[idx][0].setVisible(true);
			starSprite[idx][0].setVisible(true);
			break;
		case NODESTATUS_ACTIVE :
			baseSprite[idx][1].setVisible(true);
			starSprite[idx][0].setVisible(true);
			break;
		case NODESTATUS_SUCCESS : 
			baseSprite[idx][1].setVisible(true);
			starSprite[idx][1].setVisible(true);
			break;
		case NODESTATUS_FAIL :
			baseSprite[idx][2].setVisible(true);
			starSprite[idx][2].setVisible(true);
			break;
		}
	}
	
	public int checkNode(int x, int y) {
		int node = 0;
		int idx1, idx2;
		
		idx1 = -1;
		idx2 = -1;
		for(int i=0; i<3; ++i) {
			// A box test on each axis picks the row and column, then the distance test trims
			// corners: (330, 540) gives 100+36 < 5625 and returns 5, while (390, 600) passes the
			// box but 9256 > 5625 returns 0.
			if(x>locX[i]-NODE_RADIUS && x<locX[i]+NODE_RADIUS) {
				idx1 = i;
			}
			if(y>locY[i]-NODE_RADIUS && y<locY[i]+NODE_RADIUS) {
				idx2 = i;
			}
		}
		
		if(idx1>=0 && idx2>=0) {
			if((locX[idx1]-x)*(locX[idx1]-x)+(locY[idx2]-y)*(locY[idx2]-y)<NODE_RADIUS*NODE_RADIUS) {
				node = idx2*3 + idx1+1;
			}
		}
		return node;
	}
	
	public void addPath(int node) {
		int idx1, idx2, idx3, idx4;
		CCSprite sprite = null;
		
	    // Staying on the same node across move events adds it only once.
	    if(lastNode!=node) {
	    	lastNode = node;
	    	aPath[offset] = (char)lastNode;
			setNode(aPath[offset], NODESTATUS_SUCCESS);
			if(offset!=0) {
				idx1 = (aPath[offset]-1)%3;
				idx2 = (aPath[offset]-1)/3;
				// The line joins the touched node to the previous pattern node, which equals the
				// previous path node because any mismatch has already stopped the drawing.
				idx3 = (aPattern[offset-1]-1)%3;
				idx4 = (aPattern[offset-1]-1)/3;
				if(idx2==idx4) {
					sprite = CCSprite.sprite("blind_sline_0.png");
				} else if(idx1==idx3) {
					sprite = CCSprite.sprite("blind_sline_1.png");
				} else if((idx1-idx3)*(idx2-idx4)>0) {
					sprite = CCSprite.sprite("blind_sline_2.png");
				} else {
					sprite = CCSprite.sprite("blind_sline_3.png");
				}
				sprite.setPosition(ccp_p((locX[idx1] + locX[idx3])/2, (locY[idx2] + locY[idx4])/2));
				sLineNode.addChild(sprite);
			}
			// A mismatch still advances offset so the wrong node is included in the fail repaint.
			if(aPath[offset]==aPattern[offset]) {
				++offset;
				if(offset==max) {
					status = PATTERNSTATUS_SUCCESS;
					aniFrame = 0;
					del.PlaySound(SND_BLIND_SUCCESS);
				}
			} else {
				++offset;
				isDraw = false;
				status = PATTERNSTATUS_FAIL;
				aniFrame = 0;
				del.PlaySound(SND_BLIND_FAIL);
			}
	    }
	}
	
	public boolean ccTouchesBegan(MotionEvent event) {
		if(status != PATTERNSTATUS_DRAW) return false;
		
	    CGPoint location = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
	    // The GL y is flipped against the 960-high screen to match the coordinates used by locY.
	    int node = checkNode((int)location.x, (int)(960-location.y));
	    if(node!=0) {
	    	isDraw = true;
	    	addPath(node);
	    }
		
		return true;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		if(status != PATTERNSTATUS_DRAW) return false;
		
		CGPoint location = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
	    int node = checkNode((int)location.x, (int)(960-location.y));
	    if(node!=0) {
	    	// Both branches add the node, so sliding onto a node starts drawing even when the
	    	// touch began off the grid.
	    	if(isDraw) {
	    		addPath(node);
	    	} else {
	    		isDraw = true;
	    		addPath(node);
	    	}
	    }	    
		
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		if(status != PATTERNSTATUS_DRAW) return false;		    
		    
		// Lifting the finger before every node is reached counts as a fail; after a success status
		// is no longer DRAW and this returns early.
		if(offset!=max) {
			isDraw = false;
			status = PATTERNSTATUS_FAIL;
			aniFrame = 0;
			del.PlaySound(SND_BLIND_FAIL);
		}
		
		return false;
	}
}
