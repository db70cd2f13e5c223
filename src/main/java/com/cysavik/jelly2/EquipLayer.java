/*
 * Builds the loadout screen shown before a game. The goal panel shows best score and combo in
 * infinity mode, or a jelly clear target otherwise. Below it are five purchasable item buttons and
 * three equip slots, which mirror gdManager.slot. Tapping an item once shows its detail, and
 * tapping again equips it through setSlot. Tapping an equipped slot removes that item, and
 * onTouchSlot shifts the rest left so filled slots stay contiguous from slot 0. The constructor
 * and both touch handlers finish in resetPriceNum, which recomputes totalPrice; onTouchNext takes
 * that amount from gdManager.coin before setting isDead.
 */
package com.cysavik.jelly2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cysavik.jelly2.util.Block;
import com.cysavik.jelly2.util.CCButton;
import com.cysavik.jelly2.util.CoinNode;
import com.cysavik.jelly2.util.Const;
import com.cysavik.jelly2.util.EquipButton;
import com.cysavik.jelly2.util.StageData;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class EquipLayer extends SceneLayer implements Const {
	private CCSprite[] upperBg = new CCSprite[3];
	private CCSprite titleSprite;
	private CCSprite[] focus = new CCSprite[2];
	/**
	 * Slot buttons indexed by slot position; null where a slot is empty or locked.
	 */
	private EquipButton[] slotBtn = new EquipButton[3];
	/**
	 * The five item choices for the current mode; each one's type field links it to values stored
	 * in gdManager.slot.
	 */
	private EquipButton[] itemBtn = new EquipButton[5];
	private CCNode priceNode; 
	private CCNode num;
	private Block block;
	/**
	 * Sum of the prices of equipped items, kept current by resetPriceNum and charged by
	 * onTouchNext.
	 */
	private int totalPrice;
	private CoinNode coinNode;
	
	public EquipLayer() 
	{
		isRemoveAllCached = false;
		
		if (gdManager.selMode == GAMEMODE_INFINITY) {
			titleSprite = CCSprite.sprite("equip_goal.png");
			titleSprite.setPosition(ccp_p(320, 277));
			addChild(titleSprite, 2);
			
			CCSprite sprite = CCSprite.sprite("equip_goal_txt.png");
			sprite.setPosition(ccp_p(320, 393));
			addChild(sprite, 2);
			
			CCLabel label;
			label = CCLabel.makeLabel(""+gdManager.maxScore, CGSize.make(70, 20), CCLabel.TextAlignment.RIGHT, "helvetica-Bold", 22);
			label.setColor(ccColor3B.ccc3(255, 0, 78));
			label.setPosition(ccp_p(360, 410));
			addChild(label, 2);
			
			label = CCLabel.makeLabel(""+gdManager.maxCombo, CGSize.make(70, 22), CCLabel.TextAlignment.RIGHT, "helvetica-Bold", 22);
			label.setColor(ccColor3B.ccc3(117, 42, 40));
			label.setPosition(ccp_p(360, 444));
			addChild(label, 2);
			
		} else {
			titleSprite = CCSprite.sprite("equip_mission.png");
			titleSprite.setPosition(ccp_p(320, 277));
			addChild(titleSprite, 2);
			
			final String[] jellyColor = new String[]{"흰", "노란", "주황","빨간","녹","하늘","보라","연두","파란"};
			StageData stageData = sdManager.dataArray.get(gdManager.selMode).get(gdManager.selStage);
			
			int target;
			// Modes other than easy ask for 90% of ClearBlock, rounded down by integer division,
			// e.g. 45 becomes 4050/100 = 40.
			if (gdManager.selMode != GAMEMODE_EASY) target = stageData.ClearBlock*90/100;
			else target = stageData.ClearBlock;	
			CCLabel label = CCLabel.makeLabel(jellyColor[gdManager.targetType]+"색 젤리 "+target+"개를 제거하세요.", CGSize.make(550,22), CCLabel.TextAlignment.CENTER, "Helvetica-Bold", 22);
			label.setColor(ccColor3B.ccc3(102, 51, 1));
			label.setPosition(ccp_p(320, 435));
			addChild(label, 2);

			block = new Block();
			block.setType(gdManager.targetType);
			block.setPosition(ccp_p(267, 369));
			addChild(block, 2);

			num = del.makeNumNode(4, "x"+target);
			num.setPosition(ccp_p(374, 375));
			addChild(num, 2);
		}
		
		for (int i=0; i<3; i++) {
			upperBg[i] = CCSprite.sprite("equip_bg_"+i+".png");
			upperBg[i].setAnchorPoint(ccp_a(0.5f, 1));
			upperBg[i].setPosition(ccp_p(320, 535));
			addChild(upperBg[i]);
		}

		CCSprite underBg = CCSprite.sprite("equip_bg_b.png");
		underBg.setAnchorPoint(ccp_a(0.5f, 0));
		underBg.setPosition(ccp_p(320, 535));
		addChild(underBg);


		int[] itemTypeArray;
		if (gdManager.selMode == GAMEMODE_INFINITY) itemTypeArray = itemTypeArray_infinity;
		else itemTypeArray = itemTypeArray_stage;

		for (int i=0; i<5; i++) {
			itemBtn[i] = EquipButton.buttonFromNormalImage("item"+itemTypeArray[i]+"_1.png", "item"+itemTypeArray[i]+"_0.png", this, "onTouchItem");
			itemBtn[i].setTag(i);
			itemBtn[i].setPosition(ccp_p(108+i*106, 726));
			itemBtn[i].setType(itemTypeArray[i], itemPriceArray[itemTypeArray[i]]);
			itemBtn[i].showPrice(true);
			addButton(itemBtn[i], 2);
		}
		
		for (int i=0; i<3; i++) slotBtn[i] = null;

		// Restores the saved loadout. Each saved item is cleared and placed again at the next
		// index cnt, which closes gaps; items not in this mode's list stay cleared. Locked slots
		// only get a lock icon.
		int cnt = 0;
		for (int i=0; i<3; i++)
		{
			if (gdManager.slot[i] == ITEMTYPE_LOCK) {
				CCSprite lock = CCSprite.sprite("item_lock.png");
				lock.setPosition(ccp_p(287+i*106, 602));
				addChild(lock, 1);
			} else if (gdManager.slot[i] != ITEMTYPE_NONE) {
				int temp = gdManager.slot[i];
				gdManager.slot[i] = ITEMTYPE_NONE;
				
				for (int j=0; j<5; j++) {
					if (temp == itemTypeArray[j]) {
						setSlot(cnt, temp);
						cnt++;
						break;
					}
				}
			}
		}
		
		focus[0] = CCSprite.sprite("equip_focus_0.png");
		addChild(focus[0], 0);
		focus[1] = CCSprite.sprite("equip_focus_1.png");
		addChild(focus[1], 0);
		
		// priceNode must start null because resetPriceNum removes any existing node before adding
		// a new one.
		priceNode = null;
		resetPriceNum();

		CCButton btn;
		btn = CCButton.buttonFromNormalImage("popup_btn_off.png", "popup_btn_on.png", this, "onTouchMenu");
		btn.getSelectedImage().setPosition(ccp_p_r(btn, -20, 116));
		CCSprite sprite = CCSprite.sprite("popup_menu_off.png");
		sprite.setPosition(ccp_p_r(btn, 62, 52));
		btn.getNormalImage().addChild(sprite);
		sprite = CCSprite.sprite("popup_menu_on.png");
		sprite.setPosition(ccp_p_r(btn, 87, 30));
		btn.getSelectedImage().addChild(sprite);
		btn.setPosition(ccp_p(150, 855));
		addButton(btn, 2);

		btn = CCButton.buttonFromNormalImage("popup_btn_off.png", "popup_btn_on.png", this, "onTouchNext");
		btn.getSelectedImage().setPosition(ccp_p_r(btn, -20, 116));
		sprite = CCSprite.sprite("popup_next_off.png");
		sprite.setPosition(ccp_p_r(btn, 62, 42));
		btn.getNormalImage().addChild(sprite);
		sprite = CCSprite.sprite("popup_next_on.png");
		sprite.setPosition(ccp_p_r(btn, 87, 30));
		btn.getSelectedImage().addChild(sprite);
		btn.setPosition(ccp_p(490, 855));
		addButton(btn, 2);

		coinNode = new CoinNode();
		coinNode.setPosition(ccp_p(320, 825));
		addChild(coinNode);
	}

	public void nextFrame(float dt) 
	{
		for (int i=0; i<3; i++) {
			if (frame/3%3 == i) upperBg[i].setVisible(true);
			else upperBg[i].setVisible(false);
		}
 
		// Layer 0 stays visible on every frame, while layers 1 and 2 each show for three frames
		// out of nine on top of it.
		upperBg[0].setVisible(true);

		// block and num exist only outside infinity mode, hence this guard.
		if (gdManager.selMode != GAMEMODE_INFINITY) {
			// In a 21-frame cycle the block jumps to 1.32 at frame 0 and 1.14 at frame 2, then the
			// count does the same at 6 and 8; every other frame resets both to 1.0.
			int temp = frame%21;
			switch(temp)
			{
			case 0:
				block.setScale(1.32f);
				num.setScale(1.0f);
				break;
			case 2:
				block.setScale(1.14f);
				num.setScale(1.0f);
				break;
			case 6:
				block.setScale(1.0f);
				num.setScale(1.32f);
				break;
			case 8:
				block.setScale(1.0f);
				num.setScale(1.14f);
				break;
			default:
				block.setScale(1.0f);
				num.setScale(1.0f);
				break;
			}
		}

		focus[0].setVisible(false);
		focus[1].setVisible(false);

		// The focus marks only the first empty slot. Its opacity is 255 minus 20 times
		// |frame%20-10|, from 55 at the cycle start up to 255 at frame 10.
		for (int i=0; i<3; i++) {
			if (gdManager.slot[i] == ITEMTYPE_NONE) {
				int temp = Math.abs(frame%20-10);
				focus[0].setOpacity(255-temp*20);
				focus[0].setPosition(ccp_p(287+i*106, 602));
				focus[1].setPosition(ccp_p(287+i*106, 602));
				focus[0].setVisible(true);
				focus[1].setVisible(true);
				break;
			}
		}
		
		super.nextFrame(dt);
	}
	
	/**
	 * Puts the item of the given type into slot slotNum: it creates the slot button, disables the
	 * matching item button and writes the type into gdManager.slot. A type not among the five
	 * buttons leaves the slot unchanged.
	 */
	public void setSlot(int slotNum, int type) 
	{
		for (int i=0; i<5; i++) {
			if (itemBtn[i].type != type) continue;
			
			slotBtn[slotNum] = EquipButton.buttonFromSingleImage("item"+type+"_1.png", this, "onTouchSlot");
			slotBtn[slotNum].setPosition(ccp_p(287+slotNum*106, 602));
			slotBtn[slotNum].setTag(slotNum);
			addButton(slotBtn[slotNum], 1);

			itemBtn[i].setIsEnabled(false);
			itemBtn[i].showDetail(false);
			gdManager.slot[slotNum] = type;
			break;
		}

		// When the slot just filled is the last usable one, every item button is disabled. The
		// slotNum == 2 test comes first, so index 3 is never read.
		if (slotNum == 2 || gdManager.slot[slotNum+1] == ITEMTYPE_LOCK) {
			for (int i=0; i<5; i++) {
				itemBtn[i].setIsEnabled(false);
				itemBtn[i].showDetail(false);
			}
		}
	}
	
	public void onTouchSlot(Object sender)
	{
		// The tapped slot's tag is its slot index; the compaction below re-tags any button it
		// moves so this stays true.
		int slotNum = selectedButton.getTag();
		
		for (int i=0; i<5; i++) {
			if (itemBtn[i].type == gdManager.slot[slotNum]) {
				removeButton(slotBtn[slotNum]);
				slotBtn[slotNum] = null;

				gdManager.slot[slotNum] = ITEMTYPE_NONE;
				break;
			}
		}
	
		// Shifts items left so filled slots are contiguous. An empty slot 0 or 1 takes the first
		// filled, unlocked slot to its right, e.g. [none, A, B] becomes [A, none, B], then [A, B,
		// none].
		for (int i=0; i<2; i++) {
			if (gdManager.slot[i] == ITEMTYPE_NONE) {
				for (int j=i+1; j<3; j++) {
					if (gdManager.slot[j] != ITEMTYPE_NONE && gdManager.slot[j] != ITEMTYPE_LOCK) {
						slotBtn[i] = slotBtn[j];
						slotBtn[i].setPosition(ccp_p(287+i*106, 602));
						slotBtn[i].setTag(i);
						slotBtn[j] = null;

						gdManager.slot[i] = gdManager.slot[j];
						gdManager.slot[j] = ITEMTYPE_NONE;
						break;
					}
				}
			}
		}
		
		// All items are enabled again and then the equipped ones disabled, since removing an item
		// frees a slot and that item together.
		for (int i=0; i<5; i++) itemBtn[i].setIsEnabled(true);

		for (int i=0; i<3; i++) {
			if (gdManager.slot[i] != ITEMTYPE_NONE && gdManager.slot[i] != ITEMTYPE_LOCK) {
				for (int j=0; j<5; j++) {
					if (itemBtn[j].type == gdManager.slot[i]) {
						itemBtn[j].setIsEnabled(false);
						break;
					}
				}
			}
		}
		resetPriceNum();
	}
	
	public void onTouchItem(Object sender) 
	{
		EquipButton selBtn = (EquipButton)selectedButton;
		// When isClicked is set on the tapped button, its item goes into the first empty slot;
		// with no empty slot nothing is equipped. Otherwise only that button's detail is shown and
		// every other detail is hidden.
		if (selBtn.isClicked) {
			for (int i=0; i<3; i++) {
				if (gdManager.slot[i] == ITEMTYPE_NONE) {
					setSlot(i, selBtn.type);
					break;
				}
			}
		} else {
			for(int i=0; i<5; i++) itemBtn[i].showDetail(false);
			selBtn.showDetail(true);
		}
		
		resetPriceNum();
	}

	public void onTouchMenu(Object sender) 
	{
		del.changeScene(MenuSceneLayer.Scene());
	}
	
	public void onTouchNext(Object sender) 
	{
		// totalPrice is current because the constructor and both touch handlers end in
		// resetPriceNum; an empty loadout costs 0 and takes nothing.
		if (gdManager.coin >= totalPrice) {
			gdManager.setCoin(gdManager.coin-totalPrice);
			coinNode.resetCoinNum();
			
			isDead = true;
		} else {
			// On a shortage nothing is deducted, and the alert is built on the UI thread as
			// Android dialogs require.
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
	
	public void resetPriceNum()
	{
		totalPrice = 0;
		// Locked and empty slots add nothing; every other slot adds itemPriceArray at its item
		// type.
		for (int i=0; i<3; i++) {
			if (gdManager.slot[i] != ITEMTYPE_NONE && gdManager.slot[i] != ITEMTYPE_LOCK) totalPrice += itemPriceArray[gdManager.slot[i]];
		}
		
		// The number is rendered as a new node built from a string, so the old node is removed and
		// replaced instead of updated.
		if (priceNode != null) priceNode.removeFromParentAndCleanup(true);
		priceNode = del.makeNumNode(0,""+totalPrice);
		priceNode.setAnchorPoint(ccp_a(1, 0.5f));
		priceNode.setScale(0.6f);
		priceNode.setPosition(ccp_p(216, 632));
		addChild(priceNode);
	}
}
