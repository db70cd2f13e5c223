/*
 * Base layer for the game's screens. It runs a per-tick frame counter, converts top-down layout
 * coordinates into cocos2d's bottom-up ones, and turns touches into button presses. Subclasses add
 * CCButtons through addButton. A touch that begins on a button gives press feedback by mode,
 * moving off cancels it, and releasing on the same button updates its state, plays a sound and
 * calls activate. Subclasses that override nextFrame call this version to advance frame. cleanup
 * stops the tick, drops the button list and can empty the texture cache.
 */
package com.cysavik.jelly2;

import android.view.MotionEvent;

import com.cysavik.jelly2.util.CCButton;
import com.cysavik.jelly2.util.Const;
import com.cysavik.jelly2.util.GameDataManager;
import com.cysavik.jelly2.util.StageDataManager;

import java.util.ArrayList;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.util.CGPointUtil;
import org.cocos2d.types.util.PoolHolder;
import org.cocos2d.utils.pool.OneClassPool;

public class SceneLayer extends CCLayer implements Const {

	/* public */
	public boolean isDead;
	/**
	 * When true, cleanup also cleans every child and empties the shared texture cache.
	 */
	public boolean isRemoveAllCached;
	public MainActivity del;
	public StageDataManager sdManager;
	public GameDataManager gdManager;
	/**
	 * The button pressed in the current touch; null when no press is in progress, so move and end
	 * events do nothing.
	 */
	public CCButton selectedButton;
	/**
	 * Ticks since the schedule started or since a subclass last reset it; subclasses time their
	 * animations from it.
	 */
	public int frame;
	
	
	/* private */
	private ArrayList<CCButton> buttonArray;
	
	
    /**
     * Returns a plain SceneLayer, never a subclass.
     */
    public static CCLayer create() {
    	return createSceneLayer();
    }
    
    public SceneLayer() {
    
		setIsTouchEnabled(true);
		isDead = false;
		isRemoveAllCached = false;
		
		// Needs the director's activity to be a MainActivity, or the cast fails.
		del = (MainActivity) CCDirector.sharedDirector().getActivity();
		sdManager = StageDataManager.sharedObject();
		gdManager = GameDataManager.sharedObject(del);
		
		buttonArray = new ArrayList<CCButton>();
		frame = 0;
		
		// The method is named by string and must match nextFrame; the interval is one frame at
		// FRAME_RATE.
		schedule("nextFrame", 1.0f / FRAME_RATE);  
    	
    } /* constructor */
    
    public static SceneLayer createSceneLayer() {
    	
    	return new SceneLayer();
    	
    } /* create */
    
    @Override
    public void cleanup() {
    	
    	// Stops the tick that the constructor started.
    	unschedule("nextFrame");
    	
    	// With the list nulled, getTouchedButton returns null from here on, and addButton must not
    	// be called after cleanup.
    	buttonArray = null;
    	selectedButton = null;
    	
    	CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
     
         if(isRemoveAllCached) {
             for(CCNode child: children_) {
            	 child.cleanup();
             }   
             CCTextureCache.sharedTextureCache().removeAllTextures();
         }
         
         super.cleanup();
         
    } /* cleanup */
    
    public void nextFrame(float dt) {
    	   	
    	// Incrementing past Integer.MAX_VALUE wraps to a negative value, which the next check
    	// turns back to 0.
    	++frame;
    	// Guard against overflow
    	if (frame < 0) frame = 0;
    	
    } /* nextFrame */

    /**
     * Buttons must be added here, not with addChild alone, to receive touches; list order sets hit
     * priority.
     */
    public void addButton(CCButton btn) {
    	buttonArray.add(btn);
    	addChild(btn);
    } /* addButton */

    public void addButton(CCButton btn, int z) {
    	buttonArray.add(btn);
    	addChild(btn, z);
    } /* addButton */
    
    /**
     * Drops the button from the hit list and removes it from the layer with cleanup.
     */
    public void removeButton(CCButton btn) {
    	buttonArray.remove(btn);
    	this.removeChild(btn, true);
    } /* removeButton */

    /**
     * Anchor in top-down terms: ccp_a(0,0) gives (0,1), the top-left corner, and ccp_a(1,0.5)
     * stays (1,0.5).
     */
    public static CGPoint ccp_a(float x, float y) {
    	return CGPoint.make(x, 1 - y);
    } /* ccp_a */
    
    /**
     * Layout y runs down from a 960-unit top edge: ccp_p(320,0) becomes (320,960) and
     * ccp_p(150,680) becomes (150,280).
     */
    public static CGPoint ccp_p(float x, float y) {
    	return CGPoint.make(x, 960 - y);
    } /* ccp_p */
    
    /**
     * The same flip inside node n: with a content height of 200, ccp_p_r(n,62,42) gives (62,158).
     */
    public static CGPoint ccp_p_r(CCNode n, float x, float y) {
    	return CGPoint.make(x, n.getContentSize().getHeight() - y);
    } /* ccp_p_r */
    
    public CCButton getTouchedButton(MotionEvent event)
    {
        // A hidden layer, or one already cleaned up, takes no touches.
        if (!this.visible_ || buttonArray == null) {
            return null;
        }
        
        // Pooled point and rect avoid allocating per touch; both are freed on each return path.
        PoolHolder holder = PoolHolder.getInstance();
        OneClassPool<CGPoint> pointPool = holder.getCGPointPool();
        OneClassPool<CGRect> rectPool = holder.getCGRectPool();
        CGPoint tListenerPoint = pointPool.get();
        CGRect childRect = rectPool.get();

        // Android touch y runs downward; convertToGL turns it into GL coordinates first.
        CGPoint myPoint = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
        // Scans in the order buttons were added, so the first hit wins even where a later button
        // overlaps it.
        for (int i = 0; i < buttonArray.size(); i++)
        {
        	CCButton item = buttonArray.get(i);
   			if (item.getVisible() && item.isEnabled() && !item.isLock)
   			{
   				item.convertToNodeSpace(myPoint.x, myPoint.y, tListenerPoint);
   				item.rect(childRect);
   				// Zeroing the origin gives a rect of the button's size at (0,0) in its own space,
   				// the same space as the converted touch point.
   				CGPointUtil.zero(childRect.origin);
   				if(CGRect.containsPoint(childRect, tListenerPoint)) {
   					pointPool.free(tListenerPoint);
   					rectPool.free(childRect);
   					return item;
   				}
   			}
        }

		pointPool.free(tListenerPoint);
		rectPool.free(childRect);   
		return null;
		
    } /* getTouchedButton */

    /**
     * Keeps the node centred when its anchor is the bottom-left corner: width 100 at scale 0.9
     * shifts it 5 right, and scale 1.0 puts it back at 0.
     */
    public void setBtnScale(CCNode sprite, float scale){    	
    	sprite.setScale(scale);
		sprite.setPosition(
				sprite.getContentSize().getWidth()*(1-scale)*0.5f
				,sprite.getContentSize().getHeight()*(1-scale)*0.5f
		);
    } /* setBtnScale */
    
    @Override
    public void registerWithTouchDispatcher() {
        // Targeted, priority 0, swallowing: a touch claimed in ccTouchesBegan is not passed on to
        // other delegates.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
    } /* registerWithTouchDispatcher */
    
    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
    	selectedButton = getTouchedButton(event);
    	
    	if (selectedButton != null) {
    		selectedButton.getParent().reorderChild(selectedButton, selectedButton.getZOrder());

    		// Momentary buttons switch to their selected image, and the other modes shrink to 90%.
    		// A tab that is already selected is dropped, so its release does nothing, though the
    		// touch is still claimed.
    		switch (selectedButton.btnMode) {
    		case BTNMODE_NONE:	// MOMENTARY MODE
    			selectedButton.selected();
    			break;
    			
    		case BTNMODE_SWITCH: // TOGGLE MODE
    			if (selectedButton.getSelected()) {
    				setBtnScale(selectedButton.getSelectedImage(), 0.9f);
    			} else {
    				setBtnScale(selectedButton.getNormalImage(), 0.9f);
    			}
    			break;
    			
    		case BTNMODE_FIXED: // SELECT MODE
    			setBtnScale(selectedButton.getNormalImage(), 0.9f);
    			break;
    			
    		case BTNMODE_TAB: // UNSELECT MODE
    			if (selectedButton.getSelected()) {
    				selectedButton = null;
    			} else {
    				setBtnScale(selectedButton.getNormalImage(), 0.9f);
    			}			
    			break;
    		}
    		
    		// Returning true claims the touch, so this layer gets its move and end events.
    		return true;
    		
    	} else {
    		return false;
    	}
    } /* ccTouchesBegan */
    
    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
    	CCButton currentButton = getTouchedButton(event);
    	
    	// Sliding off the pressed button undoes the feedback and clears selectedButton, so lifting
    	// the finger later fires nothing.
    	if (selectedButton != null && currentButton != selectedButton) {    		

    		switch (selectedButton.btnMode) {
    		case BTNMODE_NONE:	// MOMENTARY MODE
    			selectedButton.unselected();
    			break;
    			
    		case BTNMODE_SWITCH: // TOGGLE MODE
    			if (selectedButton.getSelected()) {
    				setBtnScale(selectedButton.getSelectedImage(), 1.0f);
    			} else {
    				setBtnScale(selectedButton.getNormalImage(), 1.0f);
    			}
    			break;
    			
    		case BTNMODE_FIXED: // SELECT MODE
    		case BTNMODE_TAB: // UNSELECT MODE
    			setBtnScale(selectedButton.getNormalImage(), 1.0f);
    			break;
    		}

    		selectedButton = null;

    	}
    	
        return false;
    } /* ccTouchesMoved */
    
    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
    	CCButton currentButton = getTouchedButton(event);

    	if (selectedButton != null) {    
    		// Released off the button: the feedback is undone and nothing fires.
    		if (currentButton != selectedButton) {
    			
    			switch (selectedButton.btnMode) {
    			case BTNMODE_NONE:	// MOMENTARY MODE
    				selectedButton.unselected();
    				break;
    			
    			case BTNMODE_SWITCH: // TOGGLE MODE
    				if (selectedButton.getSelected()) {
    					setBtnScale(selectedButton.getSelectedImage(), 1.0f);
    				} else {
    					setBtnScale(selectedButton.getNormalImage(), 1.0f);
    				}
    				break;
    			
    			case BTNMODE_FIXED: // SELECT MODE
    			case BTNMODE_TAB: // UNSELECT MODE
    				setBtnScale(selectedButton.getNormalImage(), 1.0f);
    				break;
    			}
    			
    		} else {

    			// Released on the button: a switch flips its selected state, a tab becomes
    			// selected, and a fixed button only regains full size.
    			switch (selectedButton.btnMode) {
    			case BTNMODE_NONE:	// MOMENTARY MODE
					selectedButton.unselected();
    				break;
    			
    			case BTNMODE_SWITCH: // TOGGLE MODE
    				if (selectedButton.getSelected()) {
    					setBtnScale(selectedButton.getSelectedImage(), 1.0f);
    					selectedButton.unselected();
    				} else {
    					setBtnScale(selectedButton.getNormalImage(), 1.0f);
    					selectedButton.selected();
    				}
    				break;
    			
    			case BTNMODE_FIXED: // SELECT MODE
    				setBtnScale(selectedButton.getNormalImage(), 1.0f);
    				break;
    				
    			case BTNMODE_TAB: // UNSELECT MODE
    				setBtnScale(selectedButton.getNormalImage(), 1.0f);
    				selectedButton.selected();
    				break;
    			}
    			
    			// SND_MENUSEL_0 + nextInt(2) picks one of two consecutive sound ids at random.
    			if (!selectedButton.isMute)
    				del.PlaySound(SND_MENUSEL_0 + RAND.nextInt(2));
    			
    			// The button fires only after its state and sound are set, then the press ends.
    			selectedButton.activate();
    			selectedButton = null;
    		}

    	}
    	
    	return false;
    } /* ccTouchesEnded */
    
    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
    	// A cancelled touch leaves selectedButton and any shrunk image as they are.
    	return false;
    } /* ccTouchesCancelled */

} /* class */
