package com.cysavik.jelly2.util;

import java.util.ArrayList;
import java.util.Random;

/**
 * Stage settings built in code. Every stage gets a difficulty h (0..100): modes 0-3 take a quarter
 * each (easy 0..24, normal 25..49, hard 50..74, crazy 75..98), infinity runs 0..100 over its 39
 * levels. All times are in ms.
 */
public class StageDataManager implements Const {
	/**
	 * Stages per mode, indexed by mode 0..4.
	 */
	private static final int[] STAGE_NUM = { 40, 40, 40, 20, 39 };
	// Every stage holds this many hole maps, the largest MaxMapNum, so any map index stays valid.
	private static final int MAP_NUM = 5;

	public ArrayList<ArrayList<StageData>> dataArray = new ArrayList<ArrayList<StageData>>();

	private static StageDataManager INSTANCE;

	public static StageDataManager sharedObject() {
		if( INSTANCE == null ) INSTANCE = new StageDataManager();
		return INSTANCE;
	}

	private StageDataManager() {
		for( int m=0; m<5; m++ ) {
			ArrayList<StageData> list = new ArrayList<StageData>();
			for( int s=0; s<STAGE_NUM[m]; s++ ) list.add(makeStage(m, s));
			dataArray.add(list);
		}
	}

	private static int level(int mode, int stage) {
		// Stage 38 gives 100, stage 19 gives 50.
		if( mode == GAMEMODE_INFINITY ) return stage*100/38;
		// Normal stage 20 gives 25 + 20*25/40 = 37; crazy stage 19 gives 75 + 19*25/20 = 98.
		return mode*25 + stage*25/STAGE_NUM[mode];
	}

	private static StageData makeStage(int mode, int stage) {
		int h = level(mode, stage);
		StageData d = new StageData();
		// h 0 gives 4, h 15 gives 5, h 90 and above give 8.
		d.BlockKind = 4 + (h+10)/25;				// 4..8
		d.ClearBlock = 15 + h/4;
		d.LimitTime = 90000 - h*300;
		d.ComboTime = 3000 - h*10;
		d.Hint = 3 - h/30;
		d.MaxMapNum = 1 + h/25;
		d.MapChangeTime = 20000 - h*100;
		d.MapData = new char[MAP_NUM][8];
		// Seeded from mode, stage and map only, so these maps are the same on every run: normal
		// stage 8, map 0 uses seed 1080. h/15 gives 0..6 holes.
		for( int i=0; i<MAP_NUM; i++ ) makeHoles(d.MapData[i], h/15, new Random(mode*1000+stage*10+i));
		// Starting jellies fill the bottom two rows, three from h 50.
		d.BlockData = new char[8];
		// 0xFF sets all eight column bits of a row.
		for( int i=(h<50 ? 6 : 5); i<8; i++ ) d.BlockData[i] = 0xFF;
		d.BlockUpPlay = h >= 30;
		d.BlockUpTime = 30000 - h*150;
		d.BlockUpLine = 1 + h/60;
		d.BlockDownTime = 5000 - h*30;
		d.BlockDownPercent = 20 + h*2/5;
		d.BlockDownSpeed = 10 + h/5;
		d.BlindPlay = h >= 40;
		d.BlindTime = 40000 - h*150;
		d.Grade = h/20;						// 0..5
		d.Score = (stage+1)*(1000+50*stage);	// infinity: steps of 1000+100*stage, cumulative
		return d;
	}

	/**
	 * Clears the map and puts num holes (at most 6) in distinct columns of rows 4..7.
	 */
	private static void makeHoles(char[] map, int num, Random r) {
		// used holds one bit per taken column; taken columns are drawn again, so num above 8 would
		// never end.
		int used = 0;
		for( int i=0; i<8; i++ ) map[i] = 0;
		while( num > 0 ) {
			int c = r.nextInt(8);
			if( (used&(1<<c)) != 0 ) continue;
			// The hole goes in a random row 4..7 as bit c of that row.
			used |= 1<<c;	map[4+r.nextInt(4)] |= 1<<c;	num--;
		}
	}

	/**
	 * Gives the infinity stage new random hole maps in place.
	 */
	public void makeInfinityMap(int stage) {
		StageData d = dataArray.get(GAMEMODE_INFINITY).get(stage);
		// Draws from the shared RAND, so unlike the constructor's maps these differ on every call.
		for( int i=0; i<MAP_NUM; i++ ) makeHoles(d.MapData[i], level(GAMEMODE_INFINITY, stage)/15, RAND);
	}

	/**
	 * A walk of grade+3 distinct neighbouring nodes (1..9, row*3+col+1), ended by 0.
	 */
	public char[] getRandomPattern(int grade) {
		// Clamped to 1..9, the number of nodes.
		int num = Math.max(1, Math.min(9, grade+3)), i;
		char[] pattern;
		do {
			pattern = new char[10];
			pattern[0] = (char)(RAND.nextInt(9)+1);
			// Bit n marks node n as used, bits 1..9.
			int used = 1<<pattern[0];
			for( i=1; i<num; i++ ) {
				int last = pattern[i-1]-1, cnt = 0;
				// A node has at most 8 neighbours.
				char[] next = new char[8];
				for( int k=0; k<9; k++ ) {
					if( Math.abs(k/3-last/3) <= 1 && Math.abs(k%3-last%3) <= 1 && (used&(1<<(k+1))) == 0 ) next[cnt++] = (char)(k+1);
				}
				// A dead end leaves i below num, and the do-while starts the walk over.
				if( cnt == 0 ) break;
				pattern[i] = next[RAND.nextInt(cnt)];	used |= 1<<pattern[i];
			}
		} while( i < num );
		// Slots from num on stay 0; the tenth slot keeps the 0 end marker even for 9 nodes.
		return pattern;
	}

	/**
	 * Bonus play lasts 10 s at grade 0, one second less per grade, at least 5 s.
	 */
	public int getMaxBonusTime(int grade) {
		// Grade 3 gives 7000; grade 5 and up give 5000.
		return Math.max(5000, 10000 - grade*1000);
	}
} /* class */
