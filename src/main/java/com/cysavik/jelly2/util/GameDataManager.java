/*
 * Keeps one shared store of game state: options, coins, best scores, per-stage ranks, bonus days,
 * gift stages and daily records, all mirrored in a local SQLite database. sharedObject must be
 * given a Context before the first instance is built, because the constructor opens the database
 * through that context and then loadDB copies every table into the public fields. After that, each
 * setter changes a field and calls a save method that opens a new helper, runs one SQL statement
 * and closes it. setRank also unlocks the next stage and grants coins, and saveDaily additionally
 * uploads the daily record keyed by the device's Wi-Fi MAC address.
 */
package com.cysavik.jelly2.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2d.nodes.CCDirector;

public class GameDataManager implements Const {
	public boolean bBgm;
	public boolean bSound;
	/**
	 * Set by code outside this class; nothing here reads or writes it.
	 */
	public boolean bNotice;					// 네트워크 공지 수신 받았는지..
	
	/**
	 * Zero-based mode index (0 to 3) used by setRank and sent one-based by the event form.
	 */
	public int selMode;
	/**
	 * Zero-based stage index within selMode; stages 0–39 for modes 0–2 and 0–19 for mode 3.
	 */
	public int selStage;
	
	private static GameDataManager INSTANCE;
	/**
	 * Replaced on every sharedObject call, so the helpers in later saves use the most recently
	 * passed context.
	 */
	private static Context gContext;
	
	private class DBHelper extends SQLiteOpenHelper
	{
		public DBHelper(Context context)
		{
			// Schema version 3; opening a file made with another version runs onUpgrade, which
			// rebuilds the tables.
			super(context, DB_FILENAME, null, 3);
		}
		@Override
		public void onCreate(SQLiteDatabase sqlit)
		{
			// Each of tb_option, tb_persnal and tb_bonus is a single row that the save methods
			// update without a WHERE clause.
			String query = "create table tb_option (isbgm integer, issound integer, slotlock1 integer, slotlock2 integer, slotlock3 integer);";
			
			sqlit.execSQL(query);
			
			query = "create table tb_persnal (coin integer, maxscore integer, maxcombo integer);";
			sqlit.execSQL(query);
			
			query = "create table tb_rank (gamemode integer, gamestage integer, stagerank integer);";
			sqlit.execSQL(query);
			
			query = "create table tb_bonus (kakao integer, facebook integer);";
			sqlit.execSQL(query);
			
			query = "create table tb_gift (gamemode integer, gamestage integer);";
			sqlit.execSQL(query);
			
			// Defaults: music and sound on, slots 1 and 2 open, slot 3 locked.
			query = "insert into tb_option values (1,1,0,0,1);";
			sqlit.execSQL(query);
			
			query = "insert into tb_persnal values (1000,0,0);";
			sqlit.execSQL(query);
			
			query = "insert into tb_bonus values (0,0);";
			sqlit.execSQL(query);
			
			// Rank rows start at -1 for every stage: 40 stages for modes 0–2 and 20 for mode 3,
			// matching the sizes of the rank arrays.
			for(int i=0;i<40;i++) {
				query = "insert into tb_rank values (0, "+i+", -1);";
				sqlit.execSQL(query);
			}
			
			for(int i=0;i<40;i++) {
				query = "insert into tb_rank values (1, "+i+", -1);";
				sqlit.execSQL(query);
			}
			
			for(int i=0;i<40;i++) {
				query = "insert into tb_rank values (2, "+i+", -1);";
				sqlit.execSQL(query);
			}
			
			for(int i=0;i<20;i++) {
				query = "insert into tb_rank values (3, "+i+", -1);";
				sqlit.execSQL(query);
			}
			
			// Stage 0 of every mode starts at 0, so each mode's first stage is playable on a fresh
			// install.
			query = "update tb_rank set stagerank = 0 where gamemode = 0 and gamestage = 0;";
			sqlit.execSQL(query);
			
			query = "update tb_rank set stagerank = 0 where gamemode = 1 and gamestage = 0;";
			sqlit.execSQL(query);
			
			query = "update tb_rank set stagerank = 0 where gamemode = 2 and gamestage = 0;";
			sqlit.execSQL(query);
			
			query = "update tb_rank set stagerank = 0 where gamemode = 3 and gamestage = 0;";
			sqlit.execSQL(query);
			
			// Gift stages are zero-based: mode 0 every 5th stage (4, 9 … 39), mode 1 every 4th (3
			// … 39), mode 2 every 3rd (2 … 38) and mode 3 every 2nd (1 … 19).
			for(int i = 4; i < 40; i+=5) {
				query = "insert into tb_gift values (0, " + i + ");";
				sqlit.execSQL(query);
			}
			
			for(int i= 3; i < 40; i+=4) {
				query = "insert into tb_gift values (1, " + i + ");";
				sqlit.execSQL(query);
			}
			
			for(int i= 2; i < 40; i+=3) {
				query = "insert into tb_gift values (2, " + i + ");";
				sqlit.execSQL(query);
			}
			
			for(int i= 1; i < 20; i+=2) {
				query = "insert into tb_gift values (3, " + i + ");";
				sqlit.execSQL(query);
			}
			
		}
		@Override
		public void onUpgrade(SQLiteDatabase sqlit, int oldVersion, int newVersion)
		{
			// Upgrading wipes all saved progress in these five tables before onCreate refills the
			// defaults.
			sqlit.execSQL("DROP TABLE IF EXISTS tb_option");
			sqlit.execSQL("DROP TABLE IF EXISTS tb_persnal");
			sqlit.execSQL("DROP TABLE IF EXISTS tb_rank");
			sqlit.execSQL("DROP TABLE IF EXISTS tb_bonus");
			sqlit.execSQL("DROP TABLE IF EXISTS tb_gift");
			onCreate(sqlit);
		}

	}
	
	public static GameDataManager sharedObject(Context context)
	{
		// Updated even when the instance already exists, so the helpers in later saves always use
		// the latest context.
		gContext = context;
		
		if(INSTANCE==null)
			INSTANCE = new GameDataManager();
		
		return INSTANCE;
	}
	
	public GameDataManager()
	{
		// Points each row of rankArray at its own per-mode array, so rankArray[mode][stage] and
		// rank_easy etc. are the same storage.
		rankArray[0] = rank_easy;
		rankArray[1] = rank_normal;
		rankArray[2] = rank_hard;
		rankArray[3] = rank_crazy;
		selMode = GAMEMODE_EASY;
		selStage = 0;
		bStageClear = false;
		bNewRecord = false;
		bGetKakaoBonus = false;
		bGetFaceBookBonus = false;
		bGetGift = false;
		giftStage = new ArrayList<String>();
		DBHelper helper = new DBHelper(gContext);
		// Opening for writing and closing right away makes the helper run onCreate or onUpgrade
		// before loadDB opens the file for reading.
		SQLiteDatabase sqlit = helper.getWritableDatabase();
		sqlit.close();
		helper.close();
		
		loadDB();
	}
	
	public boolean loadDB()
	{
		DBHelper helper = new DBHelper(gContext);
		SQLiteDatabase sqlit = helper.getReadableDatabase();
		
		boolean bRes = true;
		
		String query = "select * from tb_option;";
		
		Cursor cursor = sqlit.rawQuery(query, null);
		
		// An empty tb_option makes loadDB return false before any other table is read, leaving the
		// remaining fields at their Java defaults.
		if(cursor.moveToNext())
		{
			bBgm = cursor.getInt(0)==1?true:false;
			bSound = cursor.getInt(1)==1?true:false;
			// A stored 1 marks a slot locked; anything else leaves it empty.
			slot[0] = (cursor.getInt(2)==1?ITEMTYPE_LOCK:ITEMTYPE_NONE);
			slot[1] = (cursor.getInt(3)==1?ITEMTYPE_LOCK:ITEMTYPE_NONE);
			slot[2] = (cursor.getInt(4)==1?ITEMTYPE_LOCK:ITEMTYPE_NONE);
		}
		else
			return false;
		
		cursor.close();
		
		query = "select * from tb_persnal;";
		cursor = sqlit.rawQuery(query, null);
		
		if(cursor.moveToNext())
		{
			coin = cursor.getInt(0);
			maxScore = cursor.getInt(1);
			maxCombo = cursor.getInt(2);
		}
		
		cursor.close();
		
		query = "select * from tb_rank;";
		cursor = sqlit.rawQuery(query, null);
		
		while(cursor.moveToNext())
		{
			int iMode = cursor.getInt(0);
			int iStage = cursor.getInt(1);
			
			// The stored mode and stage index the array directly, so rows outside 0–3 or past a
			// mode's stage count would throw.
			rankArray[iMode][iStage] = cursor.getInt(2);
		}
		
		cursor.close();
		
		query = "select * from tb_bonus;";
		cursor = sqlit.rawQuery(query, null);
		
		if(cursor.moveToNext())
		{
			dayKakao = cursor.getInt(0);
			dayFaceBook = cursor.getInt(1);
		} 
		
		cursor.close();
		
		query = "select * from tb_gift;";
		cursor = sqlit.rawQuery(query, null);
		
		while(cursor.moveToNext())
		{
			int iMode = cursor.getInt(0);
			int iStage = cursor.getInt(1);
			
			// Gift keys are mode*100 + stage as text; mode 2, stage 5 gives "205", which
			// isHaveGift and receiveGift rebuild the same way.
			giftStage.add(""+(iMode*100+iStage));
		}
		
		cursor.close();
		
		Calendar calendar = Calendar.getInstance();
		int iToday;
		// Calendar.MONTH is zero-based, so 7 March gives 2*100 + 7 = 207.
		iToday = calendar.get(Calendar.MONTH)*100 + calendar.get(Calendar.DATE);
		// tb_daily is not part of onCreate; querying it when it does not exist throws, and the
		// catch creates it with zeros and today's date.
		try {
			query = "select * from tb_daily;";
			cursor = sqlit.rawQuery(query, null);
			
			if(cursor.moveToNext())
			{
				dailyScore = cursor.getInt(0);
				dailyCombo = cursor.getInt(1);
				updateDay = cursor.getInt(2);
				
				cursor.close();
				
				// A stored day that differs from today resets both daily records in the table and
				// in memory.
				if(updateDay!=iToday) {
					query = "update tb_daily set dscore = 0, dcombo = 0, udate = "+iToday+";";
					sqlit.execSQL(query);
					dailyScore = 0;
					dailyCombo = 0;
					updateDay = iToday;
				} 
			}
		} catch(Exception e) {
			query = "create table tb_daily (dscore integer, dcombo integer, udate integer);";
			sqlit.execSQL(query);
			
			query = "insert into tb_daily values (0,0,"+iToday+");";
			sqlit.execSQL(query);
			
			dailyScore = 0;
			dailyCombo = 0;
			updateDay = iToday;
		}
		sqlit.close();
		helper.close();
		
		return bRes;
	}
	
	public void setBBgm(boolean bBgm)
	{
		this.bBgm = bBgm;
		
		saveOption();
	}
	
	public void setBSound(boolean bSound)
	{
		this.bSound = bSound;
		
		saveOption();
	}
	
	public int slot[] = new int[3];
	public void unlockSlot(int i)
	{
		slot[i] = ITEMTYPE_NONE;
		saveOption();
	}
	
	public int coin;
	public void setCoin(int iValue)
	{
		this.coin = iValue;
		savePersnal();
	}
	
	private int rank_easy[] = new int[40];
	private int rank_normal[] = new int[40];
	private int rank_hard[] = new int[40];
	private int rank_crazy[] = new int[20];
	public int[][] rankArray = new int[4][];
	public int rank;
	public int rankBonus;
	/**
	 * Ranks per stage: -1 locked, 0 open without a result, and higher values for better results.
	 */
	public void setRank(int iValue)
	{
		this.rank = iValue;
		
		rankBonus = 0;
		// Only an improvement counts; stored 1 and new 3 give rankBonus 2 and a save of 3, while
		// an equal or lower rank leaves everything unchanged.
		if(rank>rankArray[selMode][selStage]) {
			rankBonus = rank-rankArray[selMode][selStage];
			rankArray[selMode][selStage] = rank;
			saveRank(selMode, selStage, rank);
			
			// 성공 했으면 다음 스테이지 열기
			if(rank>0)
			{
				switch(selMode)
				{
				case GAMEMODE_EASY:
					if(selStage<39 && rankArray[selMode][selStage+1]==-1) {
						saveRank(selMode, selStage+1, 0);
					} else if(selStage==39 && rankArray[GAMEMODE_NORMAL][0]==-1){
						saveRank(GAMEMODE_NORMAL, 0, 0);
					}
					break;
				case GAMEMODE_NORMAL:
					if(selStage<39 && rankArray[selMode][selStage+1]==-1) {
						saveRank(selMode, selStage+1, 0);
					} else if(selStage==39 && rankArray[GAMEMODE_HARD][0]==-1){
						saveRank(GAMEMODE_HARD, 0, 0);
					}
					break;
				case GAMEMODE_HARD:
					if(selStage<39 && rankArray[selMode][selStage+1]==-1) {
						saveRank(selMode, selStage+1, 0);
					} else if(selStage==39 && rankArray[GAMEMODE_CRAZY][0]==-1){
						saveRank(GAMEMODE_CRAZY, 0, 0);
					}
					break;
				case GAMEMODE_CRAZY:
					// Mode 3 has 20 stages and is the last mode, so its final stage unlocks
					// nothing further.
					if(selStage<19 && rankArray[selMode][selStage+1]==-1) {
						saveRank(selMode, selStage+1, 0);
					}
					break;
				}
			}
		}
		
		if(rankBonus!=0)
			setCoin(coin+rankBonus*STAR_COIN);
	}
	
	public int maxScore;				// 최고 점수
	public int maxCombo;				// 최대 콤보
	
	public int dailyScore;				// 일일 최고 점수
	public int dailyCombo;				// 일일 최대 콤보
	
	public int dayKakao;				// 마지막 카카오 보너스 받은 날
	public int dayFaceBook;				// 마지막 페이스북 보너스 받은 날
	
	public int updateDay;				// DB 업데이트 한 날
	private ArrayList<String> giftStage;
	
	public void setMaxScore(int iValue)
	{
		this.maxScore = iValue;
		savePersnal();
	}
	
	public void setMaxCombo(int iValue)
	{
		this.maxCombo = iValue;
		savePersnal();
	}
	//------- 임시 변수
	public int targetType;				// CoinView 그냥 표시목적 0 - 카카오톡, 1 - 페이스북			
	public int currScore;				// 게임화면 그냥 표시목적, 현재 누적 점수
	public int currCombo;				// 게임 화면 그냥 표시 목적, 현재 누적 컴보
	public boolean bStageClear;			// 스테이지 클리어 했음?
	public boolean bNewRecord;			// 신기록이다?
	public boolean bGetKakaoBonus;		// 카카오 보너스 받았어?
	public boolean bGetFaceBookBonus;	// 페이스북 보너스 받았어?
	public boolean bGetGift;			// 기프티콘 받았어?
	public boolean bDanger;				// 실패 경고

	//-------
	
	public void saveOption()
	{
		DBHelper helper = new DBHelper(gContext);
		SQLiteDatabase sqlit = helper.getWritableDatabase();
		
		// Each slot is written as 1 when it holds the value 6 and as 0 otherwise; loadDB reads 1
		// back as ITEMTYPE_LOCK.
		String query = "update tb_option set isbgm = "+(bBgm?1:0)+", issound ="+(bSound?1:0)+", slotlock1 = " + (slot[0]==6?1:0)+", slotlock2 = " + (slot[1]==6?1:0)+", slotlock3 = " + (slot[2]==6?1:0)+";";
		
		sqlit.execSQL(query);
		
		sqlit.close();
		helper.close();
	}
	
	public void savePersnal()
	{
		DBHelper helper = new DBHelper(gContext);
		SQLiteDatabase sqlit = helper.getWritableDatabase();
		
		String query = "update tb_persnal set coin = "+coin+", maxscore = "+maxScore+", maxcombo = "+maxCombo+";";
		sqlit.execSQL(query);
		
		sqlit.close();
		helper.close();
	}
	
	public void saveRank(int iMode, int iStage, int iRank)
	{
		DBHelper helper = new DBHelper(gContext);
		SQLiteDatabase sqlit = helper.getWritableDatabase();
		
		// Updates the in-memory array as well as the table, so setRank's unlock checks see the new
		// 0 right away.
		rankArray[iMode][iStage] = iRank;
		String query = "update tb_rank set stagerank = "+iRank+" where gamemode = "+iMode+" and gamestage = "+iStage+";";
		sqlit.execSQL(query);
		
		sqlit.close();
		helper.close();
	}
	
	public void setDayFaceBook(int day)
	{
		this.dayFaceBook = day;
		saveBonus();
		// The day is saved first; the flag marks, for this run only, that the bonus was taken.
		bGetFaceBookBonus = true;
	}
	public void setDayKakao(int day)
	{
		this.dayKakao = day;
		saveBonus();
		bGetKakaoBonus = true;
	}
	public void saveBonus()
	{
		DBHelper helper = new DBHelper(gContext);
		SQLiteDatabase sqlit = helper.getWritableDatabase();
		
		String query = "update tb_bonus set kakao = "+dayKakao+", facebook = "+dayFaceBook+";";
		sqlit.execSQL(query);

		sqlit.close();
		helper.close();
	}
	public boolean isHaveGift(int iMode, int iStage)
	{
		for(String s : giftStage)
		{
			if(s.equals(""+(iMode*100+iStage)))
				return true;
		}
		return false;
	}
	
	public void receiveGift(int iMode, int iStage)
	{
		DBHelper helper = new DBHelper(gContext);
		SQLiteDatabase sqlit = helper.getWritableDatabase();
		
		// Removes the stage from the table and then from the in-memory list, so isHaveGift returns
		// false for it afterwards.
		String query = "delete from tb_gift where gamemode = "+iMode+" and gamestage = "+iStage+";";
		sqlit.execSQL(query);
		
		sqlit.close();
		helper.close();
		
		giftStage.remove(""+(iMode*100+iStage));
	}
	
	public void setDailyScore(int iValue)
	{
		// Runs first so a new day's reset happens before comparing; only a higher value than
		// today's record is stored.
		checkDailyUpate();
				
		if(iValue > this.dailyScore) {
			this.dailyScore = iValue;
			saveDaily();
		}
	}
	
	public void setDailyCombo(int iValue)
	{
		checkDailyUpate();
		if(iValue > this.dailyCombo){
			this.dailyCombo = iValue;
			saveDaily();
		}
	}
	
	public void checkDailyUpate()
	{
		Calendar calendar = Calendar.getInstance();
		int iToday;
		iToday = calendar.get(Calendar.MONTH)*100 + calendar.get(Calendar.DATE);
		
		DBHelper helper = new DBHelper(gContext);
		SQLiteDatabase sqlit = helper.getWritableDatabase();
		
		// The database is opened whether or not the day changed; the reset is the same as the one
		// loadDB performs.
		if(updateDay!=iToday) {
			String query = "update tb_daily set dscore = 0, dcombo = 0, udate = "+iToday+";";
			sqlit.execSQL(query);
			dailyScore = 0;
			dailyCombo = 0;
			updateDay = iToday;
		}
		
		sqlit.close();
		helper.close();
	}

	public void saveDaily()
	{
		DBHelper helper = new DBHelper(gContext);
		SQLiteDatabase sqlit = helper.getWritableDatabase();
		
		// Saves locally before the upload, so a failed upload still keeps the new record on the
		// device.
		String query = "update tb_daily set dscore = "+dailyScore+", dcombo = "+dailyCombo+";";
		sqlit.execSQL(query);
		 	 
		sqlit.close();
		helper.close();
		
		String device;
		
		// The Wi-Fi service is taken from the activity held by the CCDirector, not from the stored
		// context.
		WifiManager wifi = (WifiManager)CCDirector.sharedDirector().getActivity().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifi.getConnectionInfo();
		
		String address = wInfo.getMacAddress();

		
		if( null == address && !wifi.isWifiEnabled() )
		{
	        // When no MAC is reported and Wi-Fi is off, Wi-Fi is turned on just long enough to
	        // read the address and then turned off again.
	        wifi.setWifiEnabled(true);
	       
	        // reads the MAC address in each of 100 passes where wifi is up
	        for( int i = 0; i < 100; ++i )
	        {
	              if( wifi.isWifiEnabled() )
	              {
	            	  address = wifi.getConnectionInfo().getMacAddress();
	              }
	        }
	        
	        wifi.setWifiEnabled(false);
		}
		
		// without a MAC address there is no device to upload the daily record for; it stays saved here
		if( null == address ) return;
		
		// Lowercase with the colons removed gives a plain hex string that is used as the device id
		// in the query.
		address = address.toLowerCase();
		address = address.replaceAll(":", "");
		device = address;
				
		try {
			// Score and combo are passed through enCrypto before being put in the query; the
			// response is read but not used.
			String getURL = URL_RANK2 + "?device="+device+"&score="+enCrypto(dailyScore)+"&combo="+enCrypto(dailyCombo);
			HttpGet getRequest = new HttpGet(getURL);
			HttpClient client = new DefaultHttpClient();
			
			HttpResponse responseGet = client.execute(getRequest);
			InputStream content = responseGet.getEntity().getContent();
			StringBuffer sb = new StringBuffer();
	    	while(true) {
	    		byte[] buffer = new byte[1024];
	    		int result = content.read(buffer);
	    		if(result==-1) {
	    			break;
	    		}
	    		String value = new String(buffer, 0, result);
	    		sb.append(value);
	    	}
			client.getConnectionManager().shutdown();
			
		} catch(Exception e) {
			// Any network or read failure is only printed, so callers of saveDaily are not
			// interrupted.
			e.printStackTrace();
		}
		
	}

	public int enCrypto(int input)
	{
		int temp = 0;
		
		int key1 = 1102;
		int key2 = 468;
		
		// Two XORs in a row equal one XOR with 1102 ^ 468 = 1434, so 0 becomes 1434, and applying
		// enCrypto again restores the input.
		temp = input^key1;
		
		temp = temp^key2;
		
		return temp;
	}
}
