/*
 * Runs the main menu: builds the background, sound toggles, a sub-layer holding the four mode
 * buttons, the SNS bonus coins and the coin counter, then animates and polls them once per frame.
 * The constructor lays out every node; nextFrame slides the mode sub-layer in after a short delay,
 * pulses the bonus shines and pays out any SNS bonus flagged in gdManager. Each onTouch handler is
 * bound by method name to its button and either flips a gdManager setting or hands control to
 * another scene, web view or SNS call through del.
 */
package com.cysavik.jelly2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.cysavik.jelly2.util.CCButton;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

/**
 * Fields persist across frames because nextFrame and resetCoinNum need the same nodes the
 * constructor created.
 */
public class MenuSceneLayer extends SceneLayer {

	private SceneLayer menuLayer;
	private CCSprite facebookBonus, facebookShine;
	private CCSprite kakaoBonus, kakaoShine;
	private CCNode coinNum;
	private int menuMoveFrame;
	
	public static CCScene Scene() {
		CCScene scene = CCScene.node();
		MenuSceneLayer layer = new MenuSceneLayer();
		scene.addChild(layer);
		return scene;
	}

	public MenuSceneLayer() {
		super();
				
		CCSprite sprite;

		sprite = CCSprite.sprite("menu_bg.png");
		sprite.setAnchorPoint(ccp_a(0, 0));
		sprite.setPosition(ccp_p(0, 0));
		addChild(sprite);

		// Switch-mode buttons keep their selected state, which is set here to mirror the saved
		// gdManager flag, so the button shows on when music is enabled.
		CCButton btn_bgm = CCButton.buttonFromNormalImage("menu_bgm_off.png", "menu_bgm_on.png", this, "onTouchBgm");
		btn_bgm.setPosition(ccp_p( 488, 55 ));
		addButton(btn_bgm);
		btn_bgm.setBtnMode(BTNMODE_SWITCH);
		if(gdManager.bBgm) {
			del.PlayBgm(R.raw.menu, true);
			btn_bgm.setSelected(true);
		}
		
		CCButton btn_sound = CCButton.buttonFromNormalImage("menu_sound_off.png", "menu_sound_on.png", this, "onTouchSound");
		btn_sound.setPosition(ccp_p( 583, 57 ));
		addButton(btn_sound);
		btn_sound.setBtnMode(BTNMODE_SWITCH);
		btn_sound.isMute = true;
		if(gdManager.bSound) {
			btn_sound.setSelected(true);
		}
		
		// The mode buttons live in their own layer so nextFrame can move all of them together; it
		// starts at ccp_p(0, 0) and menuMoveFrame 0 drives its slide.
		menuLayer = SceneLayer.createSceneLayer();
		
		sprite = CCSprite.sprite("menu_ui_bg.png");
		sprite.setAnchorPoint(ccp_a(0, 0));
		sprite.setPosition(ccp_p( 213, 140 ));
		menuLayer.addChild(sprite);
		
		CCButton btn_stage = CCButton.buttonFromNormalImage("menu_stage_off.png", "menu_stage_on.png", this, "onTouchStage");
		btn_stage.setPosition(ccp_p( 323, 169 ));
		menuLayer.addButton(btn_stage);
		
		CCButton btn_endless = CCButton.buttonFromNormalImage("menu_endless_off.png", "menu_endless_on.png", this, "onTouchEndless");
		btn_endless.setPosition(ccp_p( 328, 346 ));
		menuLayer.addButton(btn_endless);
					
		CCButton btn_shop = CCButton.buttonFromNormalImage("menu_shop_off.png", "menu_shop_on.png", this, "onTouchShop");
		btn_shop.setPosition(ccp_p( 327, 501 ));
		menuLayer.addButton(btn_shop);
		
		CCButton btn_ranking = CCButton.buttonFromNormalImage("menu_ranking_off.png", "menu_ranking_on.png", this, "onTouchRanking");
		btn_ranking.setPosition(ccp_p( 325, 631 ));
		menuLayer.addButton(btn_ranking);
		
		sprite = CCSprite.sprite("menu_ui_0.png");
		sprite.setAnchorPoint(ccp_a(0, 0));
		sprite.setPosition(ccp_p( 203, 0 ));
		menuLayer.addChild(sprite, 1);
		sprite = CCSprite.sprite("menu_ui_1.png");
		sprite.setAnchorPoint(ccp_a(0, 0));
		sprite.setPosition(ccp_p( 414, 0 ));
		menuLayer.addChild(sprite, 1);
		
		addChild(menuLayer, 1);
		menuLayer.setPosition(ccp_p(0, 0));
		menuMoveFrame = 0;
		
		CCButton btn_info = CCButton.buttonFromSingleImage("menu_info.png", this, "onTouchInfo");
		btn_info.setPosition(ccp_p( 108, 808 ));
		addButton(btn_info);
		CCButton btn_kakao = CCButton.buttonFromSingleImage("menu_kakao.png", this, "onTouchKakao");
		btn_kakao.setPosition(ccp_p( 270, 808 ));
		addButton(btn_kakao);
		CCButton btn_facebook = CCButton.buttonFromSingleImage("menu_facebook.png", this, "onTouchFacebook");
		btn_facebook.setPosition(ccp_p( 370, 808 ));
		addButton(btn_facebook);
		CCButton btn_howto = CCButton.buttonFromSingleImage("menu_howto.png", this, "onTouchHowto");
		btn_howto.setPosition(ccp_p( 536, 786 ));
		addButton(btn_howto);
		
		kakaoBonus = CCSprite.sprite("game_bonus_coin.png");
		kakaoBonus.setPosition(ccp_p(240, 768));
		addChild(kakaoBonus, 1);
		
		kakaoShine = CCSprite.sprite("shop_shine.png");
    	kakaoShine.setPosition(ccp_p_r(kakaoBonus, 10, 10));
		kakaoBonus.addChild(kakaoShine, 2);
		
		// The bonus coin is hidden when the matching day stored in gdManager equals today, so each
		// bonus appears at most once a day.
		if(gdManager.dayKakao == del.today) {
			kakaoBonus.setVisible(false);
		}
		
		facebookBonus = CCSprite.sprite("game_bonus_coin.png");
		facebookBonus.setPosition(ccp_p(340, 768));
		addChild(facebookBonus, 1);
		
		facebookShine = CCSprite.sprite("shop_shine.png");
		facebookShine.setPosition(ccp_p_r(facebookBonus, 10, 10));
		facebookBonus.addChild(facebookShine, 2);
		
		if(gdManager.dayFaceBook == del.today) {
			facebookBonus.setVisible(false);
		}
		
		sprite = CCSprite.sprite("coin_board.png");
		sprite.setAnchorPoint(ccp_a(0, 0));
		sprite.setPosition(ccp_p( 2, 0 ));
		addChild(sprite);
		
		// coinNum is nulled first so resetCoinNum skips its clean-up on this first build.
		coinNum = null;
		resetCoinNum();

    	del.setAdViewHidden(false);
    	// Android view visibility must be changed on the UI thread, so the GL surface is shown and
    	// the image view hidden through runOnUiThread.
    	del.runOnUiThread(new Runnable() {
			public void run() {
		    	del.gCCGLSurfaceView.setVisibility(View.VISIBLE);
		    	del.imageView.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void nextFrame(float dt) {
		final int popupMoveY[] = {910, 430, 190, 70, 10, -10, 0};
		int temp;
		
		// The first 10 frames only count; frames 10 to 16 index popupMoveY 0 to 6, giving y values
		// 50, 530, 770, 890, 950, 970 and 960, a slide that overshoots by 10 and settles.
		if(menuMoveFrame<10) {
			++menuMoveFrame;
		} else if (menuMoveFrame < 17) {
			temp = menuMoveFrame - 10;
			menuLayer.setPosition(ccp_p(0, 960 - popupMoveY[temp]));
			++menuMoveFrame;
		}
		
		// (frame+2)%10-5 ranges from -5 to 4, so temp is 0 to 5 and opacity swings between 255 and
		// 5; the +2 puts the two shines out of phase.
		temp = Math.abs((frame+2)%10-5);
		kakaoShine.setOpacity( 255 - temp * 50 );
		temp = Math.abs((frame)%10-5);
		facebookShine.setOpacity( 255 - temp * 50 );
		
		// The bonus flags are set outside this layer; clearing each flag after adding SNS_COIN
		// makes the payout happen once.
		if(gdManager.bGetKakaoBonus) {
			kakaoBonus.setVisible(false);
			gdManager.bGetKakaoBonus = false;
			gdManager.setCoin(gdManager.coin+SNS_COIN);
			resetCoinNum();
		}
		if(gdManager.bGetFaceBookBonus) {
			facebookBonus.setVisible(false);
			gdManager.bGetFaceBookBonus = false;
			gdManager.setCoin(gdManager.coin+SNS_COIN);
			resetCoinNum();
		}
		
		super.nextFrame(dt);
	}
	
	/**
	 * Rebuilds the counter from gdManager.coin; the right-centre anchor keeps the last digit at x
	 * 200 so longer numbers grow leftwards.
	 */
	public void resetCoinNum() {
		if(coinNum!=null) {
			coinNum.removeAllChildren(true);
			coinNum.cleanup();
		}
		coinNum = del.makeNumNode(4, String.valueOf(gdManager.coin));
		coinNum.setAnchorPoint(ccp_a(1, 0.5f));
		coinNum.setScale(0.6f);
		coinNum.setPosition(ccp_p( 200, 38 ));
		addChild(coinNum);
	}
	
	public void onTouchBgm(Object sender) {
		gdManager.setBBgm( !gdManager.bBgm );
		if(gdManager.bBgm) {
			del.PlayBgm(R.raw.menu, true);
		} else {
			del.StopBgm();
		}
	}
	
	public void onTouchSound(Object sender) {
		gdManager.setBSound( !gdManager.bSound );
		// nextInt(2) is 0 or 1, so one of the two sounds starting at SND_MENUSEL_0 is picked.
		del.PlaySound(RAND.nextInt(2) + SND_MENUSEL_0);
	}
	
	public void onTouchStage(Object sender) {
		// Only a previous endless selection is reset to easy stage 0; otherwise the last chosen
		// stage is kept.
		if(gdManager.selMode==GAMEMODE_INFINITY) {
			gdManager.selMode = GAMEMODE_EASY;
			gdManager.selStage = 0;
		}
		CCScene scene = TipSceneLayer.Scene();
		// Child 0 of the returned scene is cast to TipSceneLayer, relying on TipSceneLayer.Scene
		// adding its layer first as Scene here does.
		TipSceneLayer tipLayer = (TipSceneLayer)scene.getChildren().get(0);
		tipLayer.setRandomPage(true);
		del.changeScene(scene);
	}
	
	public void onTouchEndless(Object sender) {
		gdManager.selMode = GAMEMODE_INFINITY;
		gdManager.selStage = 0;
		CCScene scene = TipSceneLayer.Scene();
		TipSceneLayer tipLayer = (TipSceneLayer)scene.getChildren().get(0);
		tipLayer.setRandomPage(true);
		del.changeScene(scene);
	}
	
	public void onTouchShop(Object sender) {
		del.changeScene( ShopSceneLayer.Scene() );
	}
	
	public void onTouchRanking(Object sender) {
    	/* To Mac Address */
    	WifiManager wifiManager = (WifiManager)CCDirector.sharedDirector().getActivity().getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	String device = wifiInfo.getMacAddress();
    	// If no address is reported and Wi-Fi is off, Wi-Fi is turned on, re-read for up to 100
    	// passes and turned off again.
    	if(device==null && !wifiManager.isWifiEnabled()) {
    		wifiManager.setWifiEnabled(true);
    		int cnt = 0;
    		while(cnt<100) {
    			if(wifiManager.isWifiEnabled()) {
    				wifiInfo = wifiManager.getConnectionInfo();
    		    	device = wifiInfo.getMacAddress();
    			}
    			cnt++;
    		}
    		wifiManager.setWifiEnabled(false);
    	}
    	// The address is lower-cased with colons removed, so "0A:1B" becomes "0a1b"; a null
    	// address is sent as an empty string.
    	device = device==null ? "" : device.toLowerCase().replaceAll(":", "");
		del.OpenWebView(URL_RANK + "?device="+device+"&score="+enCrypto(gdManager.dailyScore)+"&combo="+enCrypto(gdManager.dailyCombo));
	}
    
	/**
	 * XOR with both keys is its own inverse, so passing the result through enCrypto again returns
	 * the original number.
	 */
	public int enCrypto(int num) {
		int key1 = 1102;
		int key2 = 468;
		num = num ^ key1;
		num = num ^ key2;
		return num;
	}
	
	public void onTouchKakao(Object sender) {
		del.OpenKakao();
	}
	
	public void onTouchFacebook(Object sender) {
		del.ConnectFacebook();
	}
	
	public void onTouchInfo(Object sender) {
		del.OpenWebView(URL_INFO);
	}
	
	public void onTouchHowto(Object sender) {
		CCScene scene = TipSceneLayer.Scene();
		TipSceneLayer tipLayer = (TipSceneLayer)scene.getChildren().get(0);
		// Unlike the stage and endless buttons, how-to opens the tip scene without a random page.
		tipLayer.setRandomPage(false);
		del.changeScene(scene);
	}
}
