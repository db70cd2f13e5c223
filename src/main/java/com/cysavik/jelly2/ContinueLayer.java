/*
 * Shows the paid continue prompt. Each frame, nextFrame switches between three character poses and
 * pops six jelly sprites in and out on a 20-step cycle. onTouchYes and onTouchNo store the
 * player's answer in bContinue and set isDead. The yes path works only when gdManager.coin covers
 * CONTINUE_PRICE: it takes the price off and refreshes the coin display. Otherwise it leaves state
 * alone and shows an Android alert.
 */
package com.cysavik.jelly2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cysavik.jelly2.util.CCButton;
import com.cysavik.jelly2.util.CoinNode;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class ContinueLayer extends SceneLayer {
	public boolean bContinue;
	/**
	 * Three poses of the character; nextFrame hides all of them and then shows exactly one.
	 */
	private CCSprite[] character = new CCSprite[3];
	/**
	 * Six copies of the same jelly image, revealed one after another by nextFrame.
	 */
	private CCSprite[] jellies = new CCSprite[6];
	private CoinNode coinNode;

	public ContinueLayer() 
	{
		isRemoveAllCached = false;

		CCSprite sprite = CCSprite.sprite("result_bg.png");
		sprite.setPosition(ccp_p(320, 475));
		addChild(sprite);

		sprite = CCSprite.sprite("continue.png");
		sprite.setPosition(ccp_p(320, 338));
		addChild(sprite, 2);
		
		sprite = CCSprite.sprite("continue_txt.png");
		sprite.setPosition(ccp_p(320, 518));
		addChild(sprite);

		for (int i=0; i<3; i++) {
			character[i] = CCSprite.sprite("continue_ui_"+i+".png");
			character[i].setPosition(ccp_p(320, 271));
			addChild(character[i], 1);
			character[i].setVisible(false);
		}

		for (int i=0; i<6; i++) {
			jellies[i] = CCSprite.sprite("continue_ui_3.png");
			addChild(jellies[i], 1);
			jellies[i].setVisible(false);
		}
		
		// Array order is not left-to-right order: by x position the jellies run 0, 2, 1, 4, 3, 5,
		// so the reveal sequence in nextFrame does not sweep straight across the arc.
		int dx = 59, dy = -49;
		jellies[0].setPosition(ccp_p(102+dx, 288+dy));
		jellies[2].setPosition(ccp_p(131+dx, 199+dy));
		jellies[1].setPosition(ccp_p(210+dx, 162+dy));
		jellies[4].setPosition(ccp_p(312+dx, 162+dy));
		jellies[3].setPosition(ccp_p(391+dx, 199+dy));
		jellies[5].setPosition(ccp_p(420+dx, 288+dy));

		CCNode num = del.makeNumNode(0,""+CONTINUE_PRICE);
		num.setAnchorPoint(ccp_a(1, 0.5f));
		num.setScale(0.6f);
		num.setPosition(ccp_p(450, 574));
		addChild(num);
		
		CCButton btn;
		btn = CCButton.buttonFromNormalImage("popup_btn_off.png", "popup_btn_on.png", this, "onTouchNo");
		btn.getSelectedImage().setPosition(ccp_p_r(btn, -20, 116));
		sprite = CCSprite.sprite("popup_x_off.png");
		sprite.setPosition(ccp_p_r(btn, 62, 42));
		btn.getNormalImage().addChild(sprite);
		sprite = CCSprite.sprite("popup_x_on.png");
		sprite.setPosition(ccp_p_r(btn, 87, 30));
		btn.getSelectedImage().addChild(sprite);
		btn.setPosition(ccp_p(150, 680));
		addButton(btn, 2);

		btn = CCButton.buttonFromNormalImage("popup_btn_off.png", "popup_btn_on.png", this, "onTouchYes");
		btn.getSelectedImage().setPosition(ccp_p_r(btn, -20, 116));
		sprite = CCSprite.sprite("popup_o_off.png");
		sprite.setPosition(ccp_p_r(btn, 62, 42));
		btn.getNormalImage().addChild(sprite);
		sprite = CCSprite.sprite("popup_o_on.png");
		sprite.setPosition(ccp_p_r(btn, 87, 30));
		btn.getSelectedImage().addChild(sprite);
		btn.setPosition(ccp_p(490, 680));
		addButton(btn, 2);

		coinNode = new CoinNode();
		coinNode.setPosition(ccp_p(320, 650));
		addChild(coinNode);
	}

	public void nextFrame(float dt) 
	{	
		// The animation phase moves on every two frames and wraps at 20, so temp is always 0..19.
		int temp = frame/2%20;

		if (frame == 10) {
			del.PlaySound(SND_CONTINUE_0);
		}

		for (int i=0; i<3; i++) character[i].setVisible(false);
		for (int i=0; i<6; i++) jellies[i].setVisible(false);

		// Phases 0 and 19 show pose 0; between them, even phases show pose 1 and odd phases show
		// pose 2 through temp%2+1.
		if (temp == 0 || temp == 19) character[0].setVisible(true); 
		else character[temp%2+1].setVisible(true);

		for (int i=0; i<6; i++) {
			// Jelly i lags i phases behind and is visible while the shifted phase is 1..11, e.g.
			// jelly 3 shows during phases 4 to 14, switching between 0.9 and 1.0 scale each phase.
			temp = frame/2%20-i;
			if (temp > 0 && temp < 12) {
				if (temp%2 == 0) jellies[i].setScale(0.9f); 
				else jellies[i].setScale(1.0f);
				jellies[i].setVisible(true);
			}
		}
		
		super.nextFrame(dt);
	}

	public void onTouchNo(Object sender) 
	{	
		bContinue = false;
		isDead = true;
	}
	
	public void onTouchYes(Object sender) 
	{	
		// Only this branch spends coins. Both answer handlers set isDead, so bContinue alone tells
		// an accepted continue apart from onTouchNo.
		if (gdManager.coin >= CONTINUE_PRICE) {
			gdManager.setCoin(gdManager.coin-CONTINUE_PRICE);
			coinNode.resetCoinNum();

			bContinue = true;
			isDead = true;
		} else {
			// Nothing is deducted on a shortage; the alert is built inside runOnUiThread because
			// Android dialogs must be created on the UI thread.
			del.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(del)
					.setTitle("알림")
					.setMessage("코인이 부족하여 진행할 수 없습니다. 코인은 상점에서 구입 가능합니다.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
				}
			});
		}
	}
}
