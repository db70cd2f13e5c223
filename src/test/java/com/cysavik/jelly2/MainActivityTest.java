/*
 * Drives the menu scene through touches at design positions and checks the activity's sound
 * players, the share intents it starts, GameDataManager's coin and day-stamp values, and which
 * scene runs. Each setting or bonus is also read from a freshly constructed GameDataManager to
 * show it was saved, not only changed in memory.
 */
package com.cysavik.jelly2;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.cysavik.jelly2.util.GameDataManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The menu's sound toggle, SNS bonus, how-to pager and way to the stage select. */
public class MainActivityTest extends GameTest {

	@Test
	public void soundToggleSilencesEffectsAndIsSaved() throws Exception {
		// soundPool is private, so reflection reaches it to get the shadow that records played
		// resources.
		Field field = MainActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) field.get(activity));
		touch(488, 55);	// bgm toggle: a button that clicks
		assertTrue(clicked(sounds));
		sounds.clearPlayed();
		// With sound off, the same bgm button must play no click.
		touch(583, 57);	// sound off
		touch(488, 55);
		assertFalse(data().bSound);
		assertFalse(clicked(sounds));
		assertFalse(new GameDataManager().bSound);
	}

	private static boolean clicked(ShadowSoundPool sounds) {
		return sounds.wasResourcePlayed(R.raw.menusel_0) || sounds.wasResourcePlayed(R.raw.menusel_1);
	}

	@Test
	public void bgmToggleStopsAndPlaysTheMenuMusicAndIsSaved() throws Exception {
		// Without media info the shadow player cannot open a track; this provider supplies empty
		// info for any source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		touch(488, 55);	// bgm off
		touch(488, 55);	// bgm on: the menu track plays
		MediaPlayer music = get(activity, "bgm");
		assertEquals(R.raw.menu, (int) get(activity, "bgmId"));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
		touch(488, 55);	// bgm off: it stops
		assertNull(get(activity, "bgm"));
		// The released player ends in END, the state that StopBgm's release produces.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertFalse(new GameDataManager().bBgm);
	}

	@Test
	public void kakaoBonusPaysOnceADay() {
		touch(270, 808);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("com.kakao.talk", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
		// From a starting 1000, the first share of the day adds 200; the second tap still shares
		// but pays nothing.
		assertEquals(1200, data().coin);
		touch(270, 808);
		frames(1);
		assertNotNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1200, data().coin);
		GameDataManager saved = new GameDataManager();
		assertEquals(1200, saved.coin);
		assertEquals(activity.today, saved.dayKakao);

		touch(370, 808);	// Facebook pays the same once a day
		assertEquals("com.facebook.katana", shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
		touch(370, 808);
		frames(1);
		// Facebook's first share adds the same 200, taking 1200 to 1400.
		assertEquals(1400, data().coin);
		assertEquals(activity.today, new GameDataManager().dayFaceBook);
	}

	@Test
	public void howtoPagerTurnsPages() throws Exception {
		touch(536, 786);
		assertTrue(layer() instanceof TipSceneLayer);
		Field page = TipSceneLayer.class.getDeclaredField("selPage");
		page.setAccessible(true);
		assertEquals(0, page.getInt(layer()));
		touch(574, 782);	// right
		frames(10);
		assertEquals(1, page.getInt(layer()));
		// From page 1, two left turns go to 0 and then wrap to 9.
		touch(63, 782);	// left, twice: wraps to the last page
		frames(10);
		touch(63, 782);
		frames(10);
		assertEquals(9, page.getInt(layer()));
		touch(320, 782);	// Menu
		assertTrue(layer() instanceof MenuSceneLayer);
	}

	@Test
	public void stageGoesThroughTipToStageSelect() {
		frames(20);	// the menu panel slides in
		touch(323, 169);
		assertTrue(layer() instanceof TipSceneLayer);
		// The tip stays past 50 frames and gives way to stage select by 65.
		frames(50);
		assertTrue(layer() instanceof TipSceneLayer);
		frames(15);
		assertTrue(layer() instanceof StageSceneLayer);

		// back to the menu after an endless game: Stage, then a tap skips the tip
		touch(320, 782);
		assertTrue(layer() instanceof MenuSceneLayer);
		// selMode 4 is the endless mode; opening stage select from here sets it back to 0.
		data().selMode = 4;
		frames(20);
		touch(323, 169);
		assertTrue(layer() instanceof TipSceneLayer);
		touch(320, 480);
		assertTrue(layer() instanceof StageSceneLayer);
		assertEquals(0, data().selMode);
	}
}
