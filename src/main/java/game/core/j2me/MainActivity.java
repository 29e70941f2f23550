/*
 * Initializes the sound system when the activity is created, then starts the music resource
 * playing.
 */
package game.core.j2me;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Sound.init(this);
    Sound.playMusic(this, R.raw.music);
  }
}
