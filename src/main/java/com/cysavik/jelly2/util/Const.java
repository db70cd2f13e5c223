/*
 * Shared constant table holding game tuning values, draw layer order, sound ids, codes for blocks,
 * modes, patterns and items, shop and gift tables, and server URLs. As an interface, every field
 * is implicitly public static final, and classes can implement it to use the names unqualified.
 * SERVER, the URLs built from it, the arrays and the single clock-seeded RAND generator are
 * created once when the interface is initialized.
 */
package com.cysavik.jelly2.util;

import java.util.Random;

public interface Const {

	/* 베이스 */
	// 프레임 레이트
	public static final int FRAME_RATE = 30;
	
	/* 인앱 상품 ID */
	public static final String PID[] = {
			"com.uangel.jelly.google.item0",
			"com.uangel.jelly.google.item1",
			"com.uangel.jelly.google.item2",
			"com.uangel.jelly.google.item3",
			"com.uangeljelly.google.item4",
			"com.uangel.jelly.google.item5",
			"com.uangel.jelly.google.item6",
			"com.uangel.jelly.google.item7"
			};

	/* 스토어 구분 */
	public static final String STORE_TYPE = "android_g";
	
	/* DB */
	// DB 파일명
	public static final String DB_FILENAME = "jelly2.db";
	
	/* Score URL */
	// -Djelly2.server=http://host:port points every server URL (also EventView's and NetManager's) elsewhere
	public static final String SERVER = System.getProperty("jelly2.server", "http://203.0.113.10:10004");
	/**
	 * SERVER is read from the system property when Const is initialized, so the property has to be
	 * set before any code first touches Const. Each URL here is SERVER with a fixed path appended.
	 */
	public static final String URL_RANK = SERVER + "/jelly2_rank/rank.php";
	public static final String URL_RANK2 = SERVER + "/jelly2_rank/rank2.php";
	/**
	 * The info request carries fixed version and platform query parameters in the string itself.
	 */
	public static final String URL_INFO = SERVER + "/jelly2_rank/info.php?ver=1.0.7&os=android";
	public static final String URL_SHOP = SERVER + "/jelly2_rank/log_shop.php";
	public static final String DOWNLOAD_URL = SERVER + "/jelly2_rank/downlink.xml";
	
	/* SNS 연동  */
	// Facebook
	public static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
	public static final int SNS_COIN = 200;

	/* For Test */
	public static final boolean SHOW_BLOCK_NUMBER = false;
	public static final boolean TEST_MODE = false;
	
	/* Etc */
	// 보드 크기 (셀 하나의 픽셀 크기)
	public static final int BOARD_W = 70;
	public static final int BOARD_H = 70;
	// 보드 시작 픽셀 좌표
	public static final int BOARD_SX = 3 + BOARD_W;
	/**
	 * Cells are 70x70, so BOARD_SX above works out to 3 + 70 = 73; BOARD_SY is the matching
	 * vertical starting coordinate.
	 */
	public static final int BOARD_SY = 296;
	// 보너스 배율
	public static final int BONUS_RATE = 100;
	// 블럭 올림
	public static final int BLOCKUP_STACK = 3;
	public static final int BLOCKUP_FRAME = 2;
	
	/* 버튼 모드 */
	public static final int BTNMODE_NONE = 0;
	public static final int BTNMODE_SWITCH = 1;
	public static final int BTNMODE_FIXED = 2;
	public static final int BTNMODE_TAB = 3;
	
	/* Zorder 순서 */
	public static final int ZORDER_BG = 0;
	/**
	 * These are draw order values. Under cocos2d's z-order rule a higher value draws above lower
	 * ones, so the popup layer (13) covers everything and the background (0) sits beneath all.
	 */
	public static final int ZORDER_FLOOR = 1;
	public static final int ZORDER_BOARD = 2;
	public static final int ZORDER_MASK = 3;
	public static final int ZORDER_UI = 4;
	public static final int ZORDER_LINE = 5;
	public static final int ZORDER_EFFECT = 6;
	public static final int ZORDER_COMBO = 7;
	public static final int ZORDER_BONUS = 8;
	public static final int ZORDER_PATTERN = 9;
	public static final int ZORDER_LEVELUP = 10;
	public static final int ZORDER_STATUS = 11;
	public static final int ZORDER_BLINDER = 12;
	public static final int ZORDER_POPUP = 13;
	
	/* 효과음 */
	public static final int SND_START = 31;
	/**
	 * The 33 sound ids are grouped by event, not by number, and together they cover 0 to 32 with
	 * each value used exactly once.
	 */
	public static final int SND_READY = 22;
	public static final int SND_SEL_0 = 28;
	public static final int SND_SEL_1 = 29;
	public static final int SND_SEL_2 = 30;
	public static final int SND_MOVEUP_0 = 19;
	public static final int SND_MOVEUP_1 = 20;
	public static final int SND_DEL_0 = 12;
	public static final int SND_DEL_1 = 13;
	public static final int SND_CANCEL_0 = 3;
	public static final int SND_CANCEL_1 = 4;
	public static final int SND_LEVELUP = 15;
	public static final int SND_CLEAR = 5;
	public static final int SND_GAMEOVER = 14;
	public static final int SND_DANGER_0 = 10;
	public static final int SND_DANGER_1 = 11;
	public static final int SND_CONTINUE_0 = 9;
	public static final int SND_COMBO_0 = 6;
	public static final int SND_COMBO_1 = 7;
	public static final int SND_COMBO_2 = 8;
	public static final int SND_SCOMBO = 27;
	public static final int SND_USE_ITEM = 32;
	public static final int SND_BLIND_FAIL = 0;
	public static final int SND_BLIND_START = 1;
	public static final int SND_BLIND_SUCCESS = 2;
	public static final int SND_LOGO = 16;
	public static final int SND_RESULT_STAR = 26;
	public static final int SND_NEWRECORD = 21;
	public static final int SND_RESULT_0 = 23;
	public static final int SND_RESULT_1 = 24;
	public static final int SND_RESULT_2 = 25;
	public static final int SND_MENUSEL_0 = 17;
	public static final int SND_MENUSEL_1 = 18;
	
	/* 블럭 종류 */
	public static final int BLOCKTYPE_SHUFFLE = 9;	// 판 섞기
	public static final int BLOCKTYPE_BOMB = 10;  	// 폭탄 블럭
	public static final int BLOCKTYPE_ITEM = 9;  	// 아이템 블럭
	public static final int BLOCKTYPE_REMOVE = 11;  // 가로 / 세로 일줄 삭제
	public static final int BLOCKTYPE_HOLE = 12;	// 구멍 난 블럭
	
	/**
	 * -1 lies outside the item type range 0 to 7 below, so it never matches a real item or a valid
	 * array index.
	 */
	public static final int ITEMTYPE_NONE = -1;
	
	/* 블럭 속성 */
	public static final int BLOCKSTATUS_DROP = 0;
	public static final int BLOCKSTATUS_FALL = 1;
	public static final int BLOCKSTATUS_LANDING = 2;
	public static final int BLOCKSTATUS_BASIC = 3;
	public static final int BLOCKSTATUS_TROUBLE = 4;
	public static final int BLOCKSTATUS_SELECT = 5;
	public static final int BLOCKSTATUS_LINK = 6;
	public static final int BLOCKSTATUS_CRACK = 7;
	public static final int BLOCKSTATUS_HOLE = 8;

	/* 이동 가능 방향 */
	public static final int PATH_UP = 0;
	public static final int PATH_DOWN = 1;
	public static final int PATH_LEFT = 2;
	public static final int PATH_RIGHT = 3;
	/**
	 * PATH_END follows the four directions, so it equals their count and can bound a loop over
	 * them.
	 */
	public static final int PATH_END = 4;
	
	/* 게임 모드 */
	public static final int GAMEMODE_EASY = 0;
	public static final int GAMEMODE_NORMAL = 1;
	public static final int GAMEMODE_HARD = 2;
	public static final int GAMEMODE_CRAZY = 3;
	public static final int GAMEMODE_INFINITY = 4;

	/* 게임 속성 */
	// 장착기 상태
	public static final int GAMESTATUS_EQUIP = 0;
	// 로딩 등 모든 조작이 불가능한 상태
	public static final int GAMESTATUS_READY = 1;
	// 본 게임
	public static final int GAMESTATUS_PLAY = 2;
	// 게임 일시 정지
	public static final int GAMESTATUS_PAUSE = 3;
	// 게임 스테이지 클리어
	public static final int GAMESTATUS_CLEAR = 4;
	// 게임 오버
	public static final int GAMESTATUS_GAMEOVER = 5;
	// 컨티뉴
	public static final int GAMESTATUS_CONTINUE = 6;
	// 결과
	public static final int GAMESTATUS_RESULT = 7;
	
	/* 패턴 속성 */
	// 선을 긋기 전
	public static final int PATTERNSTATUS_READY = 0;
	// 선을 긋는 중 
	public static final int PATTERNSTATUS_DRAW = 1;
	// 선을 긋는 타입 실패
	public static final int PATTERNSTATUS_FAIL = 2;
	// 선을 긋는 타입 성공
	public static final int PATTERNSTATUS_SUCCESS = 3;
	
	/* 아이템 구분 */
	// 아이템 종류
	public static final int ITEMTYPE_SHFFLE = 0;
	/**
	 * Item type codes 0 to 7 also serve as indexes into itemDelayArray and itemPriceArray below;
	 * ITEMTYPE_SHFFLE is 0.
	 */
	public static final int ITEMTYPE_BOMB = 1;
	public static final int ITEMTYPE_REMOVE = 2;
	public static final int ITEMTYPE_DELAY = 3;
	public static final int ITEMTYPE_BLIND = 4;
	public static final int ITEMTYPE_SCORE = 5;
	public static final int ITEMTYPE_LOCK = 6;
	public static final int ITEMTYPE_HINT = 7;
	
	// 아이템 가격
	public static final int ITEMPRICE_SHFFLE = 100;
	/**
	 * A price of 0 is the case that EquipButton.setType shows with its free image instead of a
	 * coin amount.
	 */
	public static final int ITEMPRICE_BOMB = 0;
	public static final int ITEMPRICE_REMOVE = 150;
	public static final int ITEMPRICE_DELAY = 100;
	public static final int ITEMPRICE_BLIND = 200;
	public static final int ITEMPRICE_SCORE = 100;
	
	// 아이템 딜레이 시간
	public static final int ITEMDELAY_SHFFLE = 30000;
	/**
	 * Only the first three item types have a delay, and itemDelayArray lists them in type order.
	 */
	public static final int ITEMDELAY_BOMB = 20000;
	public static final int ITEMDELAY_REMOVE = 40000;
	
	// 컨티뉴 가격
	public static final int CONTINUE_PRICE = 500;
	
	/* 게임 중 상태 */
	public static final int PLAYSTATUS_NONE = 0;
	/**
	 * Play states are single bits (1, 2, 4, 8), so several can be held in one int with OR and
	 * tested with AND; NONE is 0, meaning no bit is set. For example, BONUS | BLOCKUP = 9.
	 */
	public static final int PLAYSTATUS_BONUS = 1;
	public static final int PLAYSTATUS_PATTERN = 2;
	public static final int PLAYSTATUS_MAPCHANGE = 4;
	public static final int PLAYSTATUS_BLOCKUP = 8;
	
	/* 플레이 랜덤 */
	public static final Random RAND = new Random(System.currentTimeMillis());
	
	/* 플레이 상태 */
	public static final int INIT_COIN = 1000;
	public static final int STAR_COIN = 2;
	
	/**
	 * This array is indexed by item type: 0 is shuffle, 1 bomb and 2 remove. Types 3 and up have
	 * no entry, so indexing with them throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] itemDelayArray = new int[] {
		ITEMDELAY_SHFFLE,
		ITEMDELAY_BOMB,
		ITEMDELAY_REMOVE
	};
	
	/**
	 * This array is indexed by item types 0 to 5, in the same order as the ITEMPRICE constants;
	 * types 6 and 7 have no price entry.
	 */
	public static final int [] itemPriceArray = new int[] {
		ITEMPRICE_SHFFLE,
		ITEMPRICE_BOMB,
		ITEMPRICE_REMOVE,
		ITEMPRICE_DELAY,
		ITEMPRICE_BLIND,
		ITEMPRICE_SCORE
	};
	
	/* 레벨별 아이템 타입 배열 */
	public static final int[] itemTypeArray_stage = new int[] {
		ITEMTYPE_SHFFLE,
		ITEMTYPE_BOMB,
		ITEMTYPE_REMOVE,
		ITEMTYPE_DELAY,
		ITEMTYPE_BLIND
		};
	
	/**
	 * This lists the same five item types, shuffle through blind, in the same order as the stage
	 * list.
	 */
	public static final int[] itemTypeArray_infinity = new int[] {
		ITEMTYPE_SHFFLE,
		ITEMTYPE_BOMB,
		ITEMTYPE_REMOVE,
		ITEMTYPE_DELAY,
		ITEMTYPE_BLIND
		};
	
	/* 상점 배열 */
	public static final int [] shopArray_coin = new int[] {
		1000, 2200, 4600, 9400, 19000, 38200, 76400
	};
	
	
	public static final String [] shopArray_price = new String[] {
		"w1000", "w2000", "w4000", "w8000", "w16000", "w32000", "w64000", "w6000"
	};
	
	/* 뽑기 배열 */
	public static final int [] giftArray_coin = new int[] {
		50 , 100, 200, 300, 0
	};
	
	/**
	 * These weights pair by index with giftArray_coin and sum to 100. For example, the 50-coin
	 * outcome has weight 35 and the 0-coin outcome weight 10.
	 */
	public static final int [] giftArray_ratio = new int[] {
		35, 20, 20, 15, 10
	};

	/* 다이얼로그 ID */
	public static final int DIALOG_CANNOT_CONNECT_ID = 1;
	public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
}
