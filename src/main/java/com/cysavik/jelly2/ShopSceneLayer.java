/*
 * Runs the in-app shop screen: seven purchase buttons, a coin counter, music and sound toggles and
 * a menu button. Tapping a pack stores its tag in itemNum and shows a confirmation dialog on the
 * UI thread, which then calls del.purchase with the matching PID entry. The billing observer
 * registered by InitBilling reports completed purchases, maps the product id back to an index in
 * itemNum and calls receiveShop. receiveShop credits coins or unlocks the slot, then posts the
 * device address, store type and item to URL_SHOP. The observer stays registered until onExit.
 */
package com.cysavik.jelly2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.cysavik.jelly2.util.CCButton;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class ShopSceneLayer extends SceneLayer {
	public static CCScene Scene() {
		CCScene scene = CCScene.node();
		CCLayer layer = new ShopSceneLayer();
		scene.addChild(layer);
		return scene;
	}
	
	private CCNode			coinNum;
	/**
	 * Index of the item being bought; it is set by a button tap and set again by the billing
	 * observer before receiveShop reads it.
	 */
	private int				itemNum = 0;
	
	/**
	 * Index 0 of the button arrays is never filled; only slots 1 to 7 are used, and index 7 is the
	 * slot unlock.
	 */
	private CCButton[]		shopBtn = new CCButton[8];
	private CCSprite[]		titleShine = new CCSprite[2];
	private CCSprite[]		buttonShine = new CCSprite[8];
	/**
	 * Countdown per button shine; 0 means hidden, and any other value is the number of animation
	 * frames left.
	 */
	private int[]			shineFrame = new int[8];
	
	public ShopSceneLayer(){
		CCSprite sprite;
		
		sprite = CCSprite.sprite("shop_bg.png"); addChild(sprite);
		sprite.setAnchorPoint(ccp_a(0,0));
		sprite.setPosition(ccp_p(0, 0));
		
		titleShine[0] = CCSprite.sprite("shop_shine.png"); addChild(titleShine[0]);
		titleShine[0].setPosition(ccp_p(192,186));
		titleShine[1] = CCSprite.sprite("shop_shine.png"); addChild(titleShine[1]);
		titleShine[1].setPosition(ccp_p(210,176));
		titleShine[1].setScale(0.6f);
		
		sprite = CCSprite.sprite("coin_board.png"); addChild(sprite);
		sprite.setAnchorPoint(ccp_a(0,0));
		sprite.setPosition(ccp_p(2, 0));
		
		coinNum = null;
		// coinNum is cleared first so resetCoinNum has no old node to remove.
		resetCoinNum();
		
		for(int i = 1;i < 8;i++) {
			shopBtn[i] = CCButton.buttonFromSingleImage("shop_btn.png", this, "onTouchBtn");
			// Two columns and four rows: i=1 goes to (220,324), i=2 to (420,324), and i=7 to
			// (220,624).
			shopBtn[i].setPosition(ccp_p((i-1)%2*200+220, (i-1)/2*100+324));
			shopBtn[i].setTag(i);
			addButton(shopBtn[i]);
			
			if(i == 7) {
				sprite = CCSprite.sprite("shop_key.png");
				sprite.setAnchorPoint(ccp_a(0,1));
				sprite.setPosition(ccp_p_r(shopBtn[i], 20, 44));
				shopBtn[i].addChild(sprite);
				buttonShine[i] = CCSprite.sprite("shop_shine.png");
				buttonShine[i].setPosition(ccp_p_r(shopBtn[i], 35, 10));
				shopBtn[i].addChild(buttonShine[i]);
				
				sprite = CCSprite.sprite("shop_slot.png");
				sprite.setAnchorPoint(ccp_a(1,1));
				sprite.setPosition(ccp_p_r(shopBtn[i], 150, 34));
				shopBtn[i].addChild(sprite);
			} else {
				sprite = CCSprite.sprite("shop_coin.png");
				sprite.setAnchorPoint(ccp_a(0,1));
				sprite.setPosition(ccp_p_r(shopBtn[i], 15, 38));
				shopBtn[i].addChild(sprite);
				buttonShine[i] = CCSprite.sprite("shop_shine.png");
				buttonShine[i].setPosition(ccp_p_r(shopBtn[i], 20, 10));
				shopBtn[i].addChild(buttonShine[i]);
				
				// Coin pack buttons show the coin amount from shopArray_coin at the same index.
				CCNode num = del.makeNumNode(0, shopArray_coin[i]+"");
				num.setScale(0.6f);
				num.setAnchorPoint(ccp_a(1,1));
				num.setPosition(ccp_p_r(shopBtn[i], 165, 34));
				shopBtn[i].addChild(num);
			}
			
			CCNode num = del.makeNumNode(5, shopArray_price[i]);
			num.setAnchorPoint(ccp_a(0.5f,0));
			num.setPosition(ccp_p_r(shopBtn[i], 90, 42));
			shopBtn[i].addChild(num);
		}
		// The slot button is hidden once slot 2 no longer holds ITEMTYPE_LOCK, so the unlock
		// cannot be bought twice.
		if(gdManager.slot[2] != ITEMTYPE_LOCK) shopBtn[7].setVisible(false);
		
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
		
		CCButton btn_menu = CCButton.buttonFromNormalImage("stage_menu_off.png", "stage_menu_on.png", this, "onTouchMenu");
		btn_menu.setPosition(ccp_p(320,782));
		addButton(btn_menu);
		
		// Billing setup runs last, after every button exists, because purchase callbacks touch
		// shopBtn and coinNum.
		InitBilling();
	}
	
	public void nextFrame(float dt){
		int a;
		for(int i = 1;i < 8;i++) {
			// Each idle shine has a 2% chance per frame to start a 10-frame flash.
			if(shineFrame[i] == 0) {
				buttonShine[i].setVisible(false);
				if(RAND.nextInt(100) < 2) shineFrame[i] = 10;
			} else {
				buttonShine[i].setVisible(true);
				// Opacity follows the countdown: frame 10 gives a=5 and opacity 5, frame 5 gives
				// a=0 and opacity 255, frame 1 gives a=4 and opacity 55, so the shine fades in and
				// then out.
				a = Math.abs(shineFrame[i]%10-5);
				buttonShine[i].setOpacity(255-a*50);
				shineFrame[i]--;
			}
		}
		
		// With frame%70 in 0..50 the first title shine is shown, with opacity 10 times the
		// distance from 25; the second shine uses 35 as its centre, so it shows for 10..60 and
		// runs 10 frames behind the first.
		a = Math.abs(25-frame%70);
		if(a <= 25) { titleShine[0].setOpacity(a*10);titleShine[0].setVisible(true);
		} else titleShine[0].setVisible(false);
		a = Math.abs(35-frame%70);
		if(a <= 25) { titleShine[1].setOpacity(a*10);titleShine[1].setVisible(true);
		} else titleShine[1].setVisible(false);
		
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
	
	public void onTouchMenu(Object sender) {
		del.changeScene(MenuSceneLayer.Scene());
	}
	
	public void onTouchBtn(Object sender) {
		// The tag is read here on the touch thread, while the dialog is built later inside
		// runOnUiThread, because an AlertDialog must be created on the UI thread.
		itemNum = selectedButton.getTag();
		
		del.runOnUiThread(new Runnable() {
			public void run() {
				String[] shopArray_item = {
						"코인 1000개","코인 2200개","코인 4600개","코인 9400개",
						"코인 19000개","코인 38200개","코인 76400개","슬롯추가"
				};
				
				new AlertDialog.Builder(del)
				.setTitle("알림")
				.setMessage(shopArray_item[itemNum]+" 아이템 구매는 "+shopArray_price[itemNum].substring(1)+"원이 결제됩니다. 결제하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This check passes for any itemNum of 0 or more.
						if(itemNum+1 > 0)
							del.purchase(PID[itemNum]);
						dialog.dismiss();
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
		});
	}
	
	public void receiveShop() {
		if(itemNum+1 > 0) {
			String item;
			
			// Index 7 is the slot unlock, and it also hides its button; every other index adds
			// shopArray_coin[itemNum] to the saved coins and redraws the counter.
			if(itemNum == 7) {
				gdManager.unlockSlot(2);
				shopBtn[7].setVisible(false);
				item = "slot";
			} else {
				item = shopArray_coin[itemNum]+"";
				// Coins are credited before the network report, so a failed request below does not
				// undo the grant.
				gdManager.setCoin(gdManager.coin+shopArray_coin[itemNum]);
				resetCoinNum();
			}
			
			WifiManager wifi = (WifiManager)
					CCDirector.sharedDirector().getActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String macAddress = info.getMacAddress();
			// Only when no address is known and Wi-Fi is off does it switch Wi-Fi on to read the
			// address, and then switch it back off.
			if (macAddress == null && wifi.isWifiEnabled() == false) {
				wifi.setWifiEnabled(true);
				// waits until wifi is on, then reads the address 100 times
				int s = 0;
				while (s < 100) {
					if (wifi.isWifiEnabled() == true) {
						info = wifi.getConnectionInfo();
						macAddress = info.getMacAddress();
						s++;
					}
				}
				wifi.setWifiEnabled(false);
			}
			if (macAddress == null) {
				macAddress = "wifi_null";
			} else {
				// The address is normalised, for example "AA:BB:CC" becomes "aabbcc"; with no
				// address, "wifi_null" is sent as the device value.
				macAddress = macAddress.toLowerCase();
				macAddress = macAddress.replaceAll(":", "");
			}
			
			try {
		        HttpPost httpPost = new HttpPost(URL_SHOP);
		        ArrayList<BasicNameValuePair> logValuePairs = new ArrayList<BasicNameValuePair>();
		        logValuePairs.add(new BasicNameValuePair("device", macAddress));
		        logValuePairs.add(new BasicNameValuePair("store", STORE_TYPE));
		        logValuePairs.add(new BasicNameValuePair("item", item));
		        httpPost.setEntity(new UrlEncodedFormEntity(logValuePairs, "UTF-8"));
		        DefaultHttpClient httpClient = new DefaultHttpClient();
		        HttpResponse response = httpClient.execute(httpPost);
		        InputStream inputStream = response.getEntity().getContent();
		        StringBuffer stringBuffer = new StringBuffer() ;
		        byte[] byteBuffer = new byte[1024] ;
		        int nLength = 0 ;
		        // The response body is read to its end, and nothing is done with the result.
		        while((nLength = inputStream.read(byteBuffer)) != -1){stringBuffer.append(new String(byteBuffer, 0, nLength)) ;}
			} catch(Exception e) {
				// Any network or encoding failure is only printed; the purchase grant above stays
				// in place.
				System.out.println("LOG - SHOP : "+e);
			}
		}
	}
	
	public void resetCoinNum() {
		// The old counter node is removed before a new one with the current coin total is built at
		// the same spot.
		if(coinNum != null) coinNum.removeFromParentAndCleanup(true);
		coinNum = del.makeNumNode(4, gdManager.coin+"");
		coinNum.setAnchorPoint(ccp_a(1,0.5f));
		coinNum.setScale(0.6f);
		coinNum.setPosition(ccp_p(200, 38));
		addChild(coinNum);
	}
	
	// 결재
	private Handler mHandler;						// 결제 핸들러
	private PurchaseObserver mPurchaseObserver;	// 결제 옵저버	
	
	public void InitBilling()
	{
		// The Handler is built inside the UI-thread runnable, so it binds to the main looper on
		// which the billing callbacks are posted.
		del.runOnUiThread(new Runnable(){
			public void run(){
				mHandler = new Handler();
				mPurchaseObserver = new PurchaseObserver(mHandler);
				BG_ResponseHandler.register(mPurchaseObserver);
			}
		});
	}
	
	public void onExit(){
		super.onExit();
		// The observer is unregistered when the layer leaves the stage, so purchases are no longer
		// delivered to this layer.
		BG_ResponseHandler.unregister(mPurchaseObserver);
	}
	
	private class PurchaseObserver extends BG_PurchaseObserver {
		public PurchaseObserver(Handler handler) {
			super(del, handler);
		}

		public void onBillingSupported(boolean supported)
		{
			if (!supported) {
				del.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		public void onPurchaseStateChange(
				BG_Consts.PurchaseState purchaseState, 
				String itemId,
				int quantity, 
				long purchaseTime, 
				String developerPayload) {
			if (purchaseState == BG_Consts.PurchaseState.PURCHASED){//구매 완료.
				// The product id is looked up in PID, and its index becomes itemNum, so
				// receiveShop credits the product that was actually bought; an unknown or null id
				// grants nothing.
				for (int i = 0; i < PID.length; i++) {
					if (itemId != null && itemId.equals(PID[i])) {
						itemNum = i;
						receiveShop();
						break;
					}
				}
			}
		}

		public void onRequestPurchaseResponse(
				BG_BillingService.RequestPurchase request,
				BG_Consts.ResponseCode responseCode) {
			if (responseCode == BG_Consts.ResponseCode.RESULT_OK)
			{
			}
		}

		public void onRestoreTransactionsResponse(
				BG_BillingService.RestoreTransactions request,
				BG_Consts.ResponseCode responseCode) {
			if (responseCode == BG_Consts.ResponseCode.RESULT_OK)
			{
			}
		}
	}
}
