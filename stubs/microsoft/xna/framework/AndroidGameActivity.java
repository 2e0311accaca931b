/*
 * Stand-in for MonoGame's microsoft.xna.framework.AndroidGameActivity, the Java base of the game's
 * activity, which can't be had here. It is a support-v4 FragmentActivity, as the service wrappers
 * that the game hands its activity to take one; the game's drawing surface is not rebuilt.
 */
package microsoft.xna.framework;

public class AndroidGameActivity extends android.support.v4.app.FragmentActivity {
}
