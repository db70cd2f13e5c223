/*
 * Shows a gift-picking screen over a translucent dark layer, with three boxes in a row. The first
 * touch on a box picks it, draws its type, gives the other two boxes related types, and builds the
 * reward nodes. Each frame, nextFrame swaps the backgrounds, animates the reward after the box
 * passes frame 20, opens the other boxes after frame 30, and removes the layer when the box
 * reaches status 2.
 */
package com.cysavik.jelly2;

import android.content.Intent;
import android.view.MotionEvent;

import com.cysavik.jelly2.util.EventView;
import com.cysavik.jelly2.util.GiftBox;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4B;

public class GiftLayer extends SceneLayer {
	private CCSprite[] bg = new CCSprite[2];
	private GiftBox[] gift = new GiftBox[3];
	private CCSprite text;
	private CCSprite giftText;
	private CCNode coin;
	private CCNode receive;
	/**
	 * Column of the picked box (0–2), used to place the floating reward above it.
	 */
	private int selIdx;

	private GiftBox selectGift=null;
	/**
	 * Set once so the unpicked boxes are opened only on the first frame past 30.
	 */
	private boolean bOpenBox=false;
	/**
	 * Countdown from 15 that drives the reward's rise and fade; at zero the animation stops.
	 */
	private int coinFrame=0;
	
	public GiftLayer()
	{
		isRemoveAllCached = false;

		CCColorLayer dark = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 100));
		this.addChild(dark, 0);

		bg[0] = CCSprite.sprite("gift_bg_0.png");
		bg[0].setPosition(ccp_p(320, 480));
		this.addChild(bg[0]);
		bg[1] = CCSprite.sprite("gift_bg_1.png");
		bg[1].setPosition(ccp_p(320, 480));
		this.addChild(bg[1]);
		bg[1].setVisible(false);
		
		for(int i=0;i<3;i++)
		{
			gift[i] = new GiftBox();
			// Box centres are at x = 115, 320 and 525, 205 apart; the touch test uses the same
			// spacing.
			gift[i].setPosition(ccp_p(115 + i*205, 480));
			this.addChild(gift[i]);
		}
		
		text = CCSprite.sprite("gift_text.png");
		text.setPosition(ccp_p(320, 618));
		this.addChild(text);
	}

	public void nextFrame(float dt)
	{
		bg[0].setVisible(false);
		bg[1].setVisible(false);
		// Alternates the backgrounds every three frames: frames 0–2 show bg[0] and frames 3–5 show
		// bg[1].
		bg[(frame/3) % 2].setVisible(true);

		if(selectGift!=null)
		{
			if(selectGift.status==1)
			{				
				if(!selectGift.bGiftcon)
				{
					coin.setVisible(false);
					if(selectGift.frame>20){
						receive.setVisible(true);
						if(coinFrame>0)
						{
							coin.setVisible(true);
							// With coinFrame 15 the node sits at y 420 with opacity 240; each
							// frame it drops 10 and fades by 16, down to y 280 and opacity 16.
							coin.setPosition(ccp_p(115 + selIdx*205, 270+coinFrame*10));					
							for(int i=0;i<coin.getChildren().size();i++){
								CCSprite s = (CCSprite)coin.getChildren().get(i);
							    s.setOpacity(16*coinFrame);
							}
							coinFrame--;
						}	
					}
				}
				else
				{
					giftText.setVisible(false);
					if(selectGift.frame>20){
						receive.setVisible(true);
						if(coinFrame>0)
						{	
							giftText.setVisible(true);
							giftText.setPosition(ccp_p(115 + selIdx*205, 270+coinFrame*10));
							giftText.setOpacity(16*coinFrame);
							coinFrame--;
						}	
					}
					if(selectGift.frame>20){
						receive.setVisible(true);
					}
				}
				if(selectGift.frame>30 && bOpenBox==false)
				{
					bOpenBox=true;
					// Boxes still at status 0 are the unpicked ones.
					for(int i=0;i<3;i++)
						if(gift[i].status==0)	
							gift[i].setStatus(1);
				}
			}
			else if(selectGift.status==2)
			{
				if(selectGift.bGiftcon)
				{
					Intent eventi= new Intent(del, EventView.class);
					del.startActivity(eventi);
				}	
				// Clears the pending-gift flag before the layer strips its children and detaches
				// itself.
				gdManager.bGetGift=false;
				removeAllChildren(true);
				cleanup();
				removeFromParentAndCleanup(true);
			}
		}
		super.nextFrame(dt);
	}

	public int getRandomItemType()
	{
		int i,r;
		
		// Cumulative pick over five weights out of 100: with weights 50 and 30, r = 65 fails the
		// first test, drops to 15 and returns 1. An r not below the weights' sum gives 0.
		r = RAND.nextInt(100);
				
		for(i=0;i<5;i++)
		{
			if(r < giftArray_ratio[i])
			{
				return i;
			}
			r -= giftArray_ratio[i];
		}		
	    
	    return 0;	    
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		// Only the first pick counts; later touches are ignored.
		if(selectGift!=null)
			return false;
		
		CGPoint loc = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(),event.getY()));
		int x = (int)loc.x;
		// Flips y so the hit test runs in a 960-high, top-down frame.
		int y = (int)(960 - loc.y);
		for(int i=0;i<3;i++)
		{
			// The hit area is 188 wide around each box centre and spans y 411–549.
			if(x>115-94+i*205 && x<115+94+i*205 && y>410 && y<550){				
				gift[i].setType( getRandomItemType() );
				
				gdManager.receiveGift(gdManager.selMode, gdManager.selStage);
				
				// pick the indices of the two boxes that were not chosen
				int other1 = RAND.nextInt(2);
				
				// Maps 0 or 1 to an index other than i: i = 0 gives 1 or 2, i = 1 gives 0 or 2,
				// and i = 2 keeps 0 or 1.
				if(i==0)
					other1+=1;
				else if(i==1)
					other1*=2;
				
				int other2=0;
				// The last index that is neither the chosen box nor other1; the loop always finds
				// one because there are three boxes.
				for(int j=0;j<3;j++){
					if(j!=i && j!=other1){
						other2=j;
						break;
					}
				}
				
				// bGiftcon is read after setType on the picked box. The other two boxes then get
				// types 0–1 and 2–3, or type 4 and a type 0–3 redrawn until it differs from the
				// picked one.
				if(gift[i].bGiftcon){
					gift[other1].setType( RAND.nextInt(2) );
					gift[other2].setType( RAND.nextInt(2) + 2);
				}else{
					gift[other1].setType( 4 );
					do{
						gift[other2].setType( RAND.nextInt(4) );
					}while(gift[other2].type==gift[i].type);
				}

				
				selectGift = gift[i];
				selectGift.bSelected=true;
				selectGift.setStatus(1);
				
				text.setVisible(false);
				if(!selectGift.bGiftcon)
				{
					gdManager.setCoin( gdManager.coin + giftArray_coin[selectGift.type] );
					coin = del.makeNumNode(6, "p"+giftArray_coin[selectGift.type]);
					this.addChild(coin);
					selIdx = i;
					// Starts the rise-and-fade countdown that nextFrame runs.
					coinFrame = 15;
					coin.setVisible(false);	
					
					receive = CCNode.node();
					CCSprite r = CCSprite.sprite("gift_receive_0.png");
					r.setAnchorPoint(ccp_a(0, 0.5f));
					r.setPosition(ccp_p(210, 618));
					receive.addChild(r);
					
					CCNode c = del.makeNumNode(6, ""+giftArray_coin[selectGift.type]);
					c.setAnchorPoint(ccp_a(1, 0.5f));
					c.setPosition(ccp_p(200, 618));
					receive.addChild(c);			

					this.addChild(receive);
					receive.setVisible(false);					
				}
				else
				{
					giftText = CCSprite.sprite("gift_giftcon_text.png");
					this.addChild(giftText);
					selIdx = i;
					coinFrame = 15;
					giftText.setVisible(false);
					
					receive = CCNode.node();
					CCSprite r = CCSprite.sprite("gift_receive_1.png");
					r.setPosition(ccp_p(320, 618));
					receive.addChild(r);
				
					this.addChild(receive);
					receive.setVisible(false);		
				}
				
				// A hit returns false, just as a miss does.
				return false;
			}
		}

		return false;
	}

}
