/*
 * Plain holder of one stage's settings, map and block data, timings, and level, grade and score
 * values, with public fields and no behaviour.
 */
package com.cysavik.jelly2.util;

public class StageData
{
	public int	Shuffle;
	public int	BlockKind;
	public int	ClearBlock;
	public char[][]	MapData;
	public char[]	BlockData;
	public int	BlindTime;
	public int	BlindEffectTime;
	public boolean	BlindPlay;
	public int	ShakeSuccessTime;
	public int	Hint;
	public int	ComboTime;
	public int	LimitTime;
	public int	ItemMaxNum;
	public int	MaxMapNum;
	public int	MapChangeTime;
	public int	BlindEndTime;
	public int	BlockUpTime;
	public int	BlockUpLine;
	public boolean BlockUpPlay;
	public int	BlockDownTime;
	public int	BlockDownPercent;
	public int	BlockDownSpeed;
	public int	MoveUpEffectTime;

	public int	Level;
	public int	Grade;
	public int	Score;
}
