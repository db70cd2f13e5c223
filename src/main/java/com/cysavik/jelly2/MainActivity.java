/*
 * Sets up the game's single activity: it builds the layout with the engine's GL view beneath the
 * logo image and a hidden banner, loads every sound effect into a SoundPool, and starts the
 * engine's director on the menu scene. Scenes then call it to play effects and one background
 * track, switch scenes, build number images, toggle the banner, vibrate, open a web page, share to
 * an SNS app and buy items; the sound helpers check GameDataManager's sound and bgm flags on each
 * call.
 */
package com.cysavik.jelly2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.jelly2.util.Const;
import com.cysavik.jelly2.util.GameDataManager;
import com.ixvofen.appang.point.AppangPointModule;

import java.util.Calendar;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * The game's activity: hosts the engine's view and hands sound, scenes, number images,
 * web pages, SNS bonuses and purchases to the scenes.
 */
public class MainActivity extends Activity implements Const {

	/* SND_* 순서의 효과음 (R.raw 순서에서 배경음과 미사용 곡 제외) */
	private static final int SOUND[] = {
			R.raw.blind_fail, R.raw.blind_start, R.raw.blind_success, R.raw.cancel_0, R.raw.cancel_1,
			R.raw.clear, R.raw.combo_0, R.raw.combo_1, R.raw.combo_2, R.raw.continue_0,
			R.raw.danger_0, R.raw.danger_1, R.raw.del_0, R.raw.del_1, R.raw.gameover,
			R.raw.levelup, R.raw.logo, R.raw.menusel_0, R.raw.menusel_1, R.raw.moveup_0,
			R.raw.moveup_1, R.raw.newrecord, R.raw.ready, R.raw.result_0, R.raw.result_1,
			R.raw.result_2, R.raw.result_star, R.raw.scombo, R.raw.sel_0, R.raw.sel_1,
			R.raw.sel_2, R.raw.start, R.raw.use_item
			};

	public CCGLSurfaceView gCCGLSurfaceView;
	public ImageView imageView;
	/**
	 * Day stamp built as month*100+day with Calendar's zero-based month, so 5 March gives 2*100+5
	 * = 205; it is compared with the saved SNS stamps.
	 */
	public int today;

	private View adView;
	private GameDataManager gdManager;
	private SoundPool soundPool;
	/**
	 * Pool ids parallel to SOUND, so PlaySound's index picks the matching effect.
	 */
	private int soundId[] = new int[SOUND.length];
	private MediaPlayer bgm;
	/**
	 * Resource id of the track that bgm holds; PlayBgm uses it to skip a request for the track
	 * already loaded.
	 */
	private int bgmId;
	private BG_BillingService mBillingService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		FrameLayout layout = (FrameLayout) findViewById(R.id.main_mainlayout);
		imageView = (ImageView) findViewById(R.id.imageViewLogo);
		// The GL view starts hidden and is inserted at index 0, under the logo image from the
		// layout.
		gCCGLSurfaceView = new CCGLSurfaceView(this);
		gCCGLSurfaceView.setVisibility(View.INVISIBLE);
		layout.addView(gCCGLSurfaceView, 0);

		// 광고 자리 (광고 SDK 없음)
		TextView banner = new TextView(this);
		banner.setText("AD");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.DKGRAY);
		banner.setGravity(Gravity.CENTER);
		banner.setVisibility(View.GONE);
		layout.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100, Gravity.BOTTOM));
		adView = banner;

		Calendar cal = Calendar.getInstance();
		today = cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DATE);

		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < SOUND.length; ++i) {
			soundId[i] = soundPool.load(this, SOUND[i], 1);
		}
		gdManager = GameDataManager.sharedObject(this);
		mBillingService = new BG_BillingService();

		// The director needs its view attached before it runs a scene; 640x960 is the design size
		// that scenes and touches are laid out in.
		CCDirector director = CCDirector.sharedDirector();
		director.attachInView(gCCGLSurfaceView);
		director.setScreenSize(640, 960);
		director.setAnimationInterval(1.0f / FRAME_RATE);
		director.runWithScene(MenuSceneLayer.Scene());

		new AppangPointModule().execute(this, getString(R.string.app_id));
	} /* onCreate */

	@Override
	protected void onPause() {
		super.onPause();
		CCDirector.sharedDirector().onPause();
		if (bgm != null) bgm.pause();
	} /* onPause */

	@Override
	protected void onResume() {
		super.onResume();
		CCDirector.sharedDirector().onResume();
		if (bgm != null) bgm.start();
	} /* onResume */

	@Override
	protected void onDestroy() {
		StopBgm();
		soundPool.release();
		CCDirector.sharedDirector().end();
		super.onDestroy();
	} /* onDestroy */

	public void PlaySound(int idx) {
		if (gdManager.bSound) {
			soundPool.play(soundId[idx], 1, 1, 0, 0, 1);
		}
	} /* PlaySound */

	public void PlayBgm(int rawResId, boolean loop) {
		// Nothing happens when music is off or the same track is already loaded, so a scene can
		// ask for its track on every entry without restarting it.
		if (!gdManager.bBgm || (bgm != null && bgmId == rawResId)) {
			return;
		}
		StopBgm();
		bgm = MediaPlayer.create(this, rawResId);
		// create() answers null when the track cannot be opened
		if (bgm != null) {
			bgmId = rawResId;
			bgm.setLooping(loop);
			bgm.start();
		}
	} /* PlayBgm */

	public void StopBgm() {
		if (bgm != null) {
			bgm.stop();
			// Nulling the field makes onPause, onResume and PlayBgm treat music as stopped.
			bgm.release();
			bgm = null;
		}
	} /* StopBgm */

	/**
	 * Lays one sprite per character, named num<font>_<char>.png, left to right at the running
	 * width. For font 2 and "35" with 20-wide glyphs, the 5 sits at x 20 and the node is 40 wide
	 * and as tall as its tallest glyph. Empty text gives a zero-size node, and the centre anchor
	 * lets callers place the node by its middle.
	 */
	public CCNode makeNumNode(int font, String text) {
		CCNode node = CCNode.node();
		float width = 0, height = 0;
		for (int i = 0; i < text.length(); ++i) {
			CCSprite glyph = CCSprite.sprite("num" + font + "_" + text.charAt(i) + ".png");
			glyph.setAnchorPoint(CGPoint.make(0, 0));
			glyph.setPosition(CGPoint.make(width, 0));
			node.addChild(glyph);
			width += glyph.getContentSize().width;
			height = Math.max(height, glyph.getContentSize().height);
		}
		node.setContentSize(CGSize.make(width, height));
		node.setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		return node;
	} /* makeNumNode */

	public void changeScene(CCScene scene) {
		CCDirector.sharedDirector().replaceScene(scene);
	} /* changeScene */

	public void setAdViewHidden(final boolean hidden) {
		// The banner is a view, so the change is posted to the UI thread; this lets callers on
		// other threads, such as the engine's, use it.
		runOnUiThread(new Runnable() {
			public void run() {
				adView.setVisibility(hidden ? View.GONE : View.VISIBLE);
			}
		});
	} /* setAdViewHidden */

	public void vibrate() {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
	} /* vibrate */

	public void OpenWebView(String url) {
		startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", url));
	} /* OpenWebView */

	public void OpenKakao() {
		// The day stamp is written only when it differs from today, so a second share on the same
		// day leaves it unchanged.
		share("com.kakao.talk");
		if (gdManager.dayKakao != today) {
			gdManager.setDayKakao(today);
		}
	} /* OpenKakao */

	public void ConnectFacebook() {
		share("com.facebook.katana");
		if (gdManager.dayFaceBook != today) {
			gdManager.setDayFaceBook(today);
		}
	} /* ConnectFacebook */

	private void share(String app) {
		// Sends plain text, the app name, aimed at one package and offered through a chooser
		// titled with the app name.
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app)
				.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
	} /* share */

	public void purchase(String productId) {
		// No payload is passed; the outcome reaches the registered observers, not this caller.
		mBillingService.requestPurchase(productId, null);
	} /* purchase */

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			return new AlertDialog.Builder(this).setTitle("알림").setMessage("마켓에 연결할 수 없습니다.")
					.setPositiveButton("확인", null).create();
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			return new AlertDialog.Builder(this).setTitle("알림").setMessage("결제를 지원하지 않습니다.")
					.setPositiveButton("확인", null).create();
		}
		return null;
	} /* onCreateDialog */

} /* class */
