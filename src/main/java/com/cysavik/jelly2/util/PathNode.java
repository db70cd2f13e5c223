/*
 * Draws the link between two board blocks. setBlock records the target and source blocks and their
 * grid cells. makePathNode then marks both blocks linked and walks path from the source cell. Each
 * step adds a node sprite at the next cell and a segment sprite halfway there; end caps go on both
 * blocks last. A cell (x,y) maps to screen point (x*70+73, y*70+296), so cells are 70 apart and
 * segments sit 35 from a cell.
 */
package com.cysavik.jelly2.util;

import com.cysavik.jelly2.SceneLayer;

import org.cocos2d.nodes.CCSprite;

public class PathNode extends CCSprite implements Const
{
	public Block t_block;
	public Block s_block;
	public int	tx,ty;
	public int	sx,sy;
	public int frame;
	/**
	 * Holds up to 24 steps; the list must end with 4 or makePathNode reads past the array.
	 */
	// directions: 0 up, 1 down, 2 left, 3 right, 4 end of path
	public int[] path = new int[24];
	
	/**
	 * Must run before makePathNode, which reads the blocks and the recorded cells.
	 */
	public void setBlock(Block t, Block s)
	{
		frame = 0;
		t_block = t;
		s_block = s;
		tx = t_block.bx; ty = t_block.by;
		sx = s_block.bx; sy = s_block.by;
	}
	
	public void makePathNode()
	{
		t_block.setStatus(BLOCKSTATUS_LINK);
		s_block.setStatus(BLOCKSTATUS_LINK);
		// These locals shadow the fields and act as the walk cursor; the fields keep the endpoints
		// for the caps drawn after the loop.
		int tx = sx;
		int ty = sy;
		for (int i = 0; path[i] != PATH_END; i++)
		{
			// Step nodes go at z 0, segments at z 1 and end caps at z 2, so caps draw over the
			// path.
			CCSprite node = CCSprite.sprite("path_3.png");
			addChild(node, 0);
			switch (path[i])
			{
				case PATH_LEFT:
					// From cursor (2,3), a left step puts the node at x 2*70+73-70=143 and the
					// segment at 178, then moves the cursor to (1,3).
					node.setPosition(SceneLayer.ccp_p(tx*70+73-70, ty*70+296));
					node = CCSprite.sprite("path_2.png");
					node.setPosition(SceneLayer.ccp_p(tx*70+73-35, ty*70+296));
					addChild(node, 1);
					--tx;
					break;
				case PATH_RIGHT:
					node.setPosition(SceneLayer.ccp_p(tx*70+73+70, ty*70+296));
					node = CCSprite.sprite("path_2.png");
					node.setPosition(SceneLayer.ccp_p(tx*70+73+35, ty*70+296));
					addChild(node, 1);
					++tx;
					break;
				case PATH_UP:
					node.setPosition(SceneLayer.ccp_p(tx*70+73, ty*70+296-70));
					node = CCSprite.sprite("path_1.png");
					node.setPosition(SceneLayer.ccp_p(tx*70+73, ty*70+296-35));
					addChild(node, 1);
					--ty;
					break;
				case PATH_DOWN:
					node.setPosition(SceneLayer.ccp_p(tx*70+73, ty*70+296+70));
					node = CCSprite.sprite("path_1.png");
					node.setPosition(SceneLayer.ccp_p(tx*70+73, ty*70+296+35));
					addChild(node, 1);
					++ty;
					break;
			}
		}
		CCSprite node = CCSprite.sprite("path_0.png");
		node.setPosition(SceneLayer.ccp_p(this.tx*70+73, this.ty*70+ 296));
		addChild(node, 2);
		node = CCSprite.sprite("path_0.png");
		node.setPosition(SceneLayer.ccp_p(this.sx*70+73, this.sy*70+ 296));
		addChild(node, 2);
	}
	
}
