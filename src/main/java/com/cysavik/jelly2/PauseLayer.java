/*
 * Builds the pause overlay: a background, resume, restart and menu buttons, and two sprites drawn
 * above the buttons at z 1. Resume and restart only set flags on the layer. isDead marks the layer
 * finished and bRestart records which button was pressed. Menu switches straight to the menu
 * scene.
 */
package com.cysavik.jelly2;

import com.cysavik.jelly2.util.CCButton;

import org.cocos2d.nodes.CCSprite;

public class PauseLayer extends SceneLayer {

	/* public */
	public boolean bRestart;
	
	
	public PauseLayer() {
		// Keeps the shared texture cache when this layer is cleaned up, because the base cleanup
		// empties it only when this flag is true.
		isRemoveAllCached = false;

		// Background
		CCSprite sprite = CCSprite.sprite("pause_bg.png");
		// A top-down anchor of (0,0) becomes (0,1), the sprite's top-left corner, and ccp_p(170,0)
		// gives (170,960), so the image hangs from the top edge at x 170.
		sprite.setAnchorPoint(ccp_a(0, 0));
		sprite.setPosition(ccp_p(170, 0));
		addChild(sprite);
		
		// Resume Button
		CCButton btn_resume = CCButton.buttonFromNormalImage("pause_resume_off.png", "pause_resume_on.png", this, "onTouchResume");
		btn_resume.setPosition(ccp_p(322, 347));
		addButton(btn_resume);

		// Restart Button
		CCButton btn_restart = CCButton.buttonFromNormalImage("pause_restart_off.png", "pause_restart_on.png", this, "onTouchRestart");
		btn_restart.setPosition(ccp_p(322, 501));
		addButton(btn_restart);
		
		// Menu Button
		CCButton btn_menu = CCButton.buttonFromNormalImage("pause_menu_off.png", "pause_menu_on.png", this, "onTouchMenu");
		btn_menu.setPosition(ccp_p(320, 652));
		addButton(btn_menu);
		
		// UI
		sprite = CCSprite.sprite("pause_ui_0.png");
		sprite.setAnchorPoint(ccp_a(0, 0));
		sprite.setPosition(ccp_p(200, 240));
		addChild(sprite, 1);
		
		sprite = CCSprite.sprite("pause_ui_1.png");
		sprite.setAnchorPoint(ccp_a(0, 0));
		sprite.setPosition(ccp_p(410, 240));
		addChild(sprite, 1);

	} /* constructor */
	
	public void onTouchRestart(Object sender) {
		bRestart = true;
		// Only marks the layer finished; the restart itself is left to whatever reads isDead and
		// bRestart.
		isDead = true;
	}
	
	public void onTouchResume(Object sender) {
		bRestart = false;
		isDead = true;		
	}
	
	public void onTouchMenu(Object sender) {
		del.changeScene(MenuSceneLayer.Scene());
	}

} /* class */
