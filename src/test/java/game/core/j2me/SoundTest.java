/*
 * Robolectric tests that drive Sound through its static methods and fields, then inspect the
 * shadow MediaPlayers it creates. Every created player is recorded, so each test reads the newest
 * one from the end of the list. Static volume and state fields are set directly to steer
 * behaviour, and polling sleeps wait for effects to play.
 */
package game.core.j2me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
  private final ArrayList<MediaPlayer> made = new ArrayList<>();

  @Before
  public void setUp() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
    // Without this list the tests could not reach players that Sound creates internally.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
  }

  private MediaPlayer emulate(MediaPlayer player) {
    // EMULATE emulates device behaviour for calls made in a wrong player state, instead of
    // silently ignoring them.
    shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
    return player;
  }

  private MediaPlayer music() {
    Sound.playMusic(RuntimeEnvironment.getApplication(), R.raw.music);
    return emulate(made.get(made.size() - 1));
  }

  @Test
  public void start() {
    Robolectric.buildActivity(MainActivity.class).create();
    MediaPlayer music = made.get(made.size() - 1);
    assertEquals(R.raw.music, shadowOf(music).getSourceResId());
    assertTrue(music.isPlaying() && music.isLooping() && Sound.t.isAlive());
  }

  @Test
  public void playEffects() throws Exception {
    Robolectric.buildActivity(MainActivity.class).create();
    MediaPlayer[] players = ReflectionHelpers.getStaticField(Sound.class, "player");
    // Moving every effect player to position 100 makes any later rewind to 0 visible.
    for (MediaPlayer player : players) emulate(player).seekTo(100);
    // An index equal to the array length must leave all positions at 100.
    Sound.play(players.length);
    Thread.sleep(200);
    Sound.volume = 0;
    Sound.play(Sound.SND_SHOOT);
    // Polls at most 40 times 50 ms, two seconds, for playsound to return to -1.
    for (int i = 0; i < 40 && Sound.playsound != -1; i++) Thread.sleep(50);
    Sound.volume = 9;
    Thread.sleep(200);
    // Runs pending main-thread tasks before the positions are checked.
    ShadowLooper.idleMainLooper();
    for (MediaPlayer player : players) assertEquals(100, shadowOf(player).getCurrentPositionRaw());
    Sound.play(Sound.SND_SHOOT);
    for (int i = 0; i < 40 && !players[0].isPlaying(); i++) Thread.sleep(50);
    ShadowLooper.idleMainLooper();
    assertTrue(players[0].isPlaying());
    assertEquals(0, shadowOf(players[0]).getCurrentPositionRaw());
    // Volume 9 shows up here as 1.8, while setVolume(4) on music gives 4.
    assertEquals(1.8f, shadowOf(players[0]).getLeftVolume(), 0.001f);
  }

  @Test
  public void playMusic() {
    MediaPlayer looping = music();
    Sound.playMusic(RuntimeEnvironment.getApplication(), R.raw.music, false);
    MediaPlayer once = made.get(made.size() - 1);
    assertTrue(shadowOf(looping).getState() == State.END && once.isPlaying() && !once.isLooping());
    // Players created from now on get no media info for their source.
    ShadowMediaPlayer.setMediaInfoProvider(source -> null);
    music();
    assertFalse(once.isPlaying() || Sound.isCurPlaying);
  }

  @Test
  public void pauseAndResume() {
    MediaPlayer music = music();
    Sound.pauseMusic();
    assertFalse(music.isPlaying() || Sound.isCurPlaying);
    Sound.resumeMusic();
    assertTrue(music.isPlaying() && Sound.isCurPlaying);
    Sound.pauseMusic();
    Sound.volume = 0;
    Sound.resumeMusic();
    // At volume 0, resume only records the playing state and leaves the player stopped.
    assertTrue(!music.isPlaying() && Sound.isCurPlaying);
  }

  @Test
  public void stopMusic() {
    MediaPlayer music = music();
    Sound.stopMusic();
    // A second stop must be tolerated.
    Sound.stopMusic();
    assertFalse(music.isPlaying() || Sound.isCurPlaying);
  }

  @Test
  public void setVolume() {
    MediaPlayer music = music();
    Sound.setVolume(0);
    assertFalse(music.isPlaying());
    Sound.setVolume(4);
    assertTrue(music.isPlaying());
    assertEquals(4f, shadowOf(music).getLeftVolume(), 0f);
  }
}
