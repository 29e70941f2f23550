/*
 * Plays one shared background-music player and two preloaded sound effects, with effects started
 * from a polling background thread. init builds the effect players once and starts that thread.
 * play only stores an index in a volatile field, which run picks up within about 50 ms, rewinds
 * and starts, then clears. The music methods replace, pause, resume or stop the shared player and
 * keep isCurPlaying in step, so that setVolume can restart music when the level rises above zero.
 * All state is static.
 */
package game.core.j2me;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class Sound implements Runnable {
  private static Runnable instance;
  private static MediaPlayer music;
  private static MediaPlayer[] player;
  public static boolean running;
  public static Thread t;
  public static boolean am_thanh;
  public static boolean isMusic;
  public static byte SND_SHOOT = 0;
  public static boolean isCurPlaying = false;
  public static int volume = 9;
  /**
   * A value of -1 means no effect is pending. A second play call before the thread reads the field
   * replaces the first request.
   */
  public static volatile int playsound = -1;

  public static void init(Context context) {
    // This guard keeps repeated init calls from creating a second thread.
    if (instance == null) {
      player = new MediaPlayer[2];
      try {
        player[SND_SHOOT] = new MediaPlayer();
        player[SND_SHOOT].setDataSource(context.getResources().openRawResourceFd(R.raw.shoot));
        player[SND_SHOOT].prepare();
      } catch (IOException e) {
        e.printStackTrace();
      }
      player[1] = MediaPlayer.create(context, R.raw.sound1);
      instance = new Sound();
      running = true;
      t = new Thread(instance);
      t.start();
    }
  }

  public static void play(int id) {
    playsound = id;
  }

  public static void pauseMusic() {
    if (music != null && music.isPlaying()) {
      music.pause();
      isCurPlaying = false;
    }
  }

  public static void resumeMusic() {
    if (music != null) {
      // At volume 0 the track stays paused but is still marked as playing, so a later setVolume
      // above zero starts it.
      if (volume > 0) {
        music.start();
      }
      isCurPlaying = true;
    }
  }

  public static void stopMusic() {
    if (music != null) {
      if (music.isPlaying())
        music.stop();
      isCurPlaying = false;
    }
  }

  public static void playMusic(Context context, int resId, boolean Loop) {
    stopMusic();
    if (music != null) music.release();
    music = MediaPlayer.create(context, resId);
    if (music != null) {
      music.setLooping(Loop);
      music.start();
      music.setVolume(volume, volume);
      isCurPlaying = true;
    }
  }

  public static void playMusic(Context context, int resId) {
    stopMusic();
    if (music != null) music.release();
    music = MediaPlayer.create(context, resId);
    if (music != null) {
      music.setLooping(true);
      music.start();
      music.setVolume(volume, volume);
      isCurPlaying = true;
    }
  }

  /**
   * A level of 0 pauses music but leaves isCurPlaying unchanged, so raising the level again
   * resumes the track.
   */
  public static void setVolume(int level) {
    volume = level;
    if (music != null) {
      if (level > 0) {
        if (isCurPlaying) music.start();
        music.setVolume(volume, volume);
      }
      else
        music.pause();
    }
  }

  // Background loop that plays the sound effect requested via play()
  @Override
  public void run() {
    while (running) {
      // The field is read once so the range check and the playback use the same index.
      int id = playsound;
      if (id > -1 && id < player.length) {
        if (volume > 0) {
          // Effect gain is volume times 0.2, so a level of 5 gives 1.0.
          player[id].setVolume(volume * 0.2f, volume * 0.2f);
          player[id].seekTo(0);
          player[id].start();
        }
        // The request is cleared even when volume is 0, so muted requests are dropped rather than
        // played later.
        playsound = -1;
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException ex) {
      }
    }
  }
}
