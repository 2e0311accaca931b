/*
 * Stand-in for the Play Games app's achievements and leaderboards screens: a plain text view of
 * what the Achievements and Leaderboards stand-ins hold for the player.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GamesScreen extends Activity
{
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_TEXT = "text";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra(EXTRA_TEXT));
		setContentView(text);
	}
}
