/*
 * Animates a gift box sprite from a frame counter that advances once every two draw calls. Status
 * 0 pulses the closed box, and status 1 opens it. A selected box plays a long sequence of shake,
 * flash, cracks, reveal and shine, then switches itself to status 2; an unselected box just opens
 * and lowers the item into place. setType must run before status 1 is drawn, because draw uses
 * item and itemMask. For a selected box, setStatus(1) must follow setting bSelected, because that
 * call creates boxShine, itemShine and crack_sprite.
 */
package com.cysavik.jelly2.util;

import com.cysavik.jelly2.MainActivity;
import com.cysavik.jelly2.SceneLayer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;

public class GiftBox extends CCSprite implements Const
{
	/**
	 * Six frames share one top-centre anchor and position. draw hides all of them on every call
	 * and shows only the ones the current step needs.
	 */
	private CCSprite[]	box = new CCSprite[6];
	private CCSprite[]	crack_sprite = new CCSprite[5];
	private CCSprite	boxShine;
	private CCSprite	item;
	private CCSprite	itemMask;
	private CCSprite	itemShine;
	private CCSprite[]	maskedGiftcon = new CCSprite[3];

	private int skipFrame = 0; // frame advances on every other draw
	public int frame = 0;
	/**
	 * 0 idle, 1 opening, 2 set by draw once a selected box passes frame 70; no other value has a
	 * case in draw, so such a status only hides the box frames.
	 */
	public int status = 0;
	private int shineX;
	private int shineY;

	public boolean bSelected;	// selected as item box?
	public boolean bGiftcon;	// giftcon? or coin?
	public int type;			// item or coin type

	public GiftBox()
	{
		for (int i = 0; i < 6; i++)
		{
			box[i] = CCSprite.sprite("gift_box_"+i+".png");
			box[i].setAnchorPoint(SceneLayer.ccp_a(0.5f, 1));
			box[i].setPosition(SceneLayer.ccp_p_r(this, 0, 70));
			addChild(box[i]);
			box[i].setVisible(false);
		}
		box[0].setVisible(true);
	}

	@Override
	public void draw(GL10 gl)
	{
		for (int i = 0; i < 6; i++)
			box[i].setVisible(false);
		switch (status)
		{
			case 0:	// idle animation
				{
					box[0].setVisible(true);
					// frame%10 runs 0..9, so temp runs 5,4,3,2,1,0,1,2,3,4 and the scale moves
					// between 0.95 and 1.0; frame 3 gives |3-5|=2, scale 0.98.
					int temp = Math.abs(frame%10 - 5);
					box[0].setScale(1-(temp/100f));
				}
				break;
			case 1:	// open
				{
					if (bSelected)
					{
						for (int i = 0; i < 5; i++)
							crack_sprite[i].setVisible(false);

						if (frame < 3)
						{
							// Frames 0, 1, 2 give temp 1, 0, 1, so box[3] scales 1.0, 1.1, 1.0 as
							// a short pop.
							int temp = Math.abs(frame-1);
							box[3].setScale(1.1f - (temp/10f));
							box[3].setVisible(true);
						}
						else if (frame < 14)
						{
							// (frame%2)*4-2 alternates x between -2 and +2 over frames 3..11 to
							// shake the box, then frames 12..13 recentre it.
							if (frame < 12)
								box[0].setPosition(SceneLayer.ccp_p_r(this, (frame%2)*4 - 2, 70));
							else
								box[0].setPosition(SceneLayer.ccp_p_r(this, 0, 70));
							box[0].setScale(1);
							box[0].setVisible(true);
						} 
						else if (frame < 16)
						{
							int temp = frame - 14;
							box[0].setVisible(true);
							box[3].setScale(1);
							// Frame 14 gives opacity 50 and frame 15 gives 100.
							box[3].setOpacity(50 + temp*50);
							box[3].setVisible(true);
						}
						else if (frame < 18)
						{
							// The sound plays on the first of frame 17's two draws only.
							if (frame == 17 && skipFrame == 0)
							{
								MainActivity del = (MainActivity)CCDirector.sharedDirector().getActivity();
								del.PlaySound(SND_DEL_0+RAND.nextInt(2));
							}
							box[4].setVisible(true);
						} 
						else
						{
							box[2].setVisible(true);
							boxShine.setVisible(true);
							item.setVisible(true);
							itemShine.setVisible(true);
							itemMask.setVisible(false);
							// For temp 0..4, box[5] fades 255→55, the item slides from y 0 to -8
							// and fades in 0→200, and one larger crack shows per step; temp stays
							// below 5, the crack array's length.
							int temp = frame - 18;
							if (temp < 5)
							{
								itemMask.setVisible(true);
								box[5].setOpacity(255-(temp*50));
								box[5].setVisible(true);
								item.setPosition(SceneLayer.ccp_p_r(this, 0, -temp*2));
								item.setOpacity(temp*50);
								crack_sprite[temp].setVisible(true);
							} else {
								if (temp < 10)
								{
									// For temp 5..9 the mask fades 255→55, then it stays hidden.
									itemMask.setOpacity(255-((temp-5)*50));
									itemMask.setVisible(true);
								}
								if (bGiftcon)
								{
									for (int i = 0; i < 3; i++)
										maskedGiftcon[i].setVisible(false);
									// (temp/2)%7 cycles 0..6 every 14 frames, and only 0..2 pick
									// an overlay, so the three giftcon frames flash for 6 frames
									// and rest for 8.
									if ((temp/2)%7 < 3)
										maskedGiftcon[(temp/2)%7].setVisible(true);
								}
								// y bobs between -10 (temp%10==5) and -5 (temp%10==0); shine
								// opacity is 5 at temp%10==0 and 255 at 5.
								item.setPosition(SceneLayer.ccp_p_r(this, 0, Math.abs(temp%10-5) - 10));
								item.setOpacity(255);
								itemShine.setOpacity(255 - Math.abs((temp%10-5) * 50));
								// The shine jumps to a new random spot within ±50 only when it is
								// dimmest, at opacity 5.
								if (temp%10 == 0)
								{
									shineX = RAND.nextInt(100) - 50;
									shineY = RAND.nextInt(100) - 50;
								}
								itemShine.setPosition(SceneLayer.ccp_p_r(this, shineX, shineY - 70));
							}
						}

						if (frame > 70) status = 2;
					} else {
						// Closed box for frames 0..1, half-open box[1] for 2..3, then box[2] with
						// the item sliding 0→-8 under a fading mask for temp 0..4 and resting at y
						// -10.
						if (frame < 2)
						{
							box[0].setScale(1);
							box[0].setVisible(true);
						} else if (frame < 4)
						{
							box[1].setVisible(true);
						}else{
							box[2].setVisible(true);
							item.setVisible(true);
							itemMask.setVisible(false);
							int temp = frame - 4;
							if (temp < 5)
							{
								itemMask.setOpacity(255-(temp*50));
								itemMask.setVisible(true);
								item.setPosition(SceneLayer.ccp_p_r(this, 0, -temp*2));
							} else {
								item.setPosition(SceneLayer.ccp_p_r(this, 0, -10));
								item.setOpacity(255);
							}
						}
					}
				}
				break;
		}
		// skipFrame goes 0→1→0, and frame increases only on the return to 0, so each frame value
		// lasts two draws.
		skipFrame = 1 - skipFrame;
		if (skipFrame == 0)
			frame++;

	}

	/**
	 * Below 4 is a coin type with its own art; anything else is a giftcon with three flash
	 * overlays. Each call builds and adds a new item at z 2, hidden until draw shows it.
	 */
	public void setType(int type)
	{
		if (type < 4)
		{
			item = CCSprite.sprite("gift_coin_"+type+".png");
			bGiftcon = false;
			itemMask = CCSprite.sprite("gift_coin_" + type + "_m.png");
			itemMask.setAnchorPoint(SceneLayer.ccp_a(0, 0));
			itemMask.setPosition(SceneLayer.ccp_p_r(item, 0, 0));
			item.addChild(itemMask);
			itemMask.setVisible(false);
		} else {
			item = CCSprite.sprite("gift_giftcon.png");
			bGiftcon = true;
			itemMask = CCSprite.sprite("gift_giftcon_m.png");
			itemMask.setAnchorPoint(SceneLayer.ccp_a(0, 0));
			itemMask.setPosition(SceneLayer.ccp_p_r(item, 0, 0));
			item.addChild(itemMask);
			itemMask.setVisible(false);
			for (int i = 0; i < 3; i++)
			{
				maskedGiftcon[i] = CCSprite.sprite("gift_giftcon_"+i+".png");
				maskedGiftcon[i].setAnchorPoint(SceneLayer.ccp_a(0, 0));
				maskedGiftcon[i].setPosition(SceneLayer.ccp_p_r(item, 0, 0));
				item.addChild(maskedGiftcon[i]);
				maskedGiftcon[i].setVisible(false);
			}
		}
		item.setAnchorPoint(SceneLayer.ccp_a(0.5f, 1));
		item.setPosition(SceneLayer.ccp_p_r(this, 0, -10));
		addChild(item, 2);
		item.setVisible(false);
		this.type = type;
	}

	/**
	 * Resets frame for the new status. The extra sprites for the selected open sequence are built
	 * here at z 1 (box shine), 3 (item shine) and 4 (cracks), around the item at z 2.
	 */
	public void setStatus(int status)
	{
		frame = 0;
		if (status == 1 && bSelected)
		{
			boxShine = CCSprite.sprite("gift_box_shine.png");
			boxShine.setAnchorPoint(SceneLayer.ccp_a(0.5f, 1));
			boxShine.setPosition(SceneLayer.ccp_p_r(this, 0, 10));
			addChild(boxShine, 1);
			boxShine.setVisible(false);

			itemShine = CCSprite.sprite("gift_item_shine.png");
			itemShine.setAnchorPoint(SceneLayer.ccp_a(0.5f, 0.5f));
			shineX = RAND.nextInt(100) - 50;
			shineY = RAND.nextInt(100) - 50;
			itemShine.setPosition(SceneLayer.ccp_p_r(this, shineX, shineY - 70));
			addChild(itemShine, 3);
			itemShine.setVisible(false);

			for (int i = 0; i < 5; i++)
			{
				crack_sprite[i] = CCSprite.sprite("block_crack_"+i+".png");
				crack_sprite[i].setPosition(SceneLayer.ccp_p_r(this, 0, -60));
				addChild(crack_sprite[i], 4);
				// Scales 0.8, 1.0, 1.2, 1.4, 1.6, so each later crack is bigger.
				crack_sprite[i].setScale(.8f + (i/5f));
				crack_sprite[i].setVisible(false);
			}
		}
		this.status = status;
	}
}
