/*
 * Connects a game to Google Play Games services through one GoogleGames object and a headless,
 * retained HelperFragment that owns the GameHelper sign-in state and the GoogleApiClient. The
 * caller constructs GoogleGames, which becomes the static sInstance, and then calls ralteMex_setup
 * with a FragmentActivity and a Listener. After that, the ralteMex_ methods sign in, unlock and
 * show achievements, submit and load scores, and load player photos, and their results come back
 * asynchronously through the Listener. Most access to state shared by the outer object, the
 * fragment and the callbacks is guarded by the static LOCK. Score requests made before the client
 * connects are queued in the fragment and replayed from onConnected, and results that arrive after
 * sign-out are dropped. The activity must forward its results to the static onActivityResult so
 * that GameHelper sees them.
 */
package RalteMex.Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.GameHelper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *  Wraps the Google Play Games services API.
 */
public class GoogleGames
{
	/**
	 * Receives every asynchronous outcome of GoogleGames. It is stored by ralteMex_setup and
	 * called without a null check, so setup must run before any call that can report back.
	 */
	public static interface Listener
	{
		/** Called when mHelper fails to sign in. */
		public void onSignInFailed();
		/**
		 * Called from HelperFragment.onSignInSucceeded once GameHelper reports a successful
		 * sign-in.
		 */
		public void onSignInSucceded();
		/**
		 * @param result ids of the unlocked achievements
		 */
		public void onAchievementsLoaded(List<String> result);

		/**
		 * @param scores: player, value; loadType=CollectionSocial / timeSpan=AllTime, maxResults=25
		 */
		public void onScoresLoaded(String leaderboardId, Map<GooglePlayer, Long> scores);

		/**
		 * isMissing is true with a null bitmap when the player has no icon image or the loaded
		 * drawable gave no bitmap; otherwise it is false and the bitmap is the decoded photo.
		 */
		public void onPlayerPhotoLoaded(String playerId, boolean isMissing, Bitmap bitmap);
	}

	// Fires deferred callbacks
	private class MyGoogleListener implements ImageManager.OnImageLoadedListener
	{
		/**
		 * Maps the loaded URI back to the player id recorded by ralteMex_playerLoadPhoto. Removing
		 * the entry lets a later request for the same URI start a fresh load. A URI with no entry,
		 * for example after the fragment was destroyed, produces no callback.
		 */
		@Override
		public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) 
		{
			Log.d(TAG, "onImageLoaded uri="+uri+" drawable="+drawable+" isRequestedDrawable="+isRequestedDrawable);
			String playerId = null;
			synchronized(LOCK) {
				if(mFragment!=null)
					playerId = mFragment.mLoadingImageUrisForPlayerIds.remove(uri);
			}
			if(playerId!=null)
			{
				Bitmap bitmap = null;
				// A null drawable is reported as a missing photo; a non-null one is cast to
				// BitmapDrawable to get its bitmap.
				if(drawable!=null)
					bitmap = ((BitmapDrawable) drawable).getBitmap();
				if(bitmap!=null) {
					Log.d(TAG, "loaded photo "+bitmap.getWidth()+"x"+bitmap.getHeight()+", player id "+playerId);
					mListener.onPlayerPhotoLoaded(playerId, false, bitmap);
				}
				else
					mListener.onPlayerPhotoLoaded(playerId, true, null);
			}
		}
	}

	/**
	 * Gets an OAuth token for the given account and posts to a reset endpoint off the UI thread.
	 * On success it sends the user to the Play services app details screen. Both
	 * ralteMex_resetAchievements and ralteMex_resetScores use it.
	 */
	private class ResetterTask extends AsyncTask<Void, Void, Boolean>
	{
		public Context mContext;
		public String mAccountName;
		public String mScopes;
		public String mUrl;

		public ResetterTask(Context context, String accountName, String scopes, String url)
		{
			mContext = context;
			mAccountName = accountName;
			mScopes = scopes;
			mUrl = url;
		}

		@Override
		protected void onPreExecute()
		{
			CharSequence text = "Resetting for "+mAccountName+"...";
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			boolean success = false;
			try
			{
				// getToken blocks and may throw on an auth or I/O failure; any exception leaves
				// success false, and onPostExecute then shows "Failed to reset".
				String accessToken = GoogleAuthUtil.getToken(mContext, mAccountName, mScopes);
				// reset data
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(mUrl + "?access_token=" + accessToken);
				HttpResponse response = client.execute(post);
				// The whole response body is read into memory, but only so it can be logged.
				OutputStream stream = new ByteArrayOutputStream();
				HttpEntity statusEntity = response.getEntity();
				statusEntity.writeTo(stream);
				Log.d(TAG, "Response: " + stream.toString());
				// Only HTTP 200 counts as success; a 401 or 404 is logged and then reported as a
				// failure.
				success = (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
			} catch (Exception e)
			{
				Log.e(TAG, "Failed to reset: " + e.getMessage(), e);
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// open the Play services app settings so its cache can be cleared
			synchronized(LOCK) {
				// The fragment may have been destroyed while the request ran; in that case no
				// toast or screen is shown.
				if(mFragment==null)
					return;
				if(result)
				{
					Toast.makeText(mContext, "Force stop and clear cache for Google Play services app", Toast.LENGTH_LONG).show();
	
					Uri packageUri = Uri.parse("package:com.google.android.gms");
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
					// Started with RC_UNUSED, so the returning result is claimed by the static
					// onActivityResult.
					mFragment.getActivity().startActivityForResult(intent, RC_UNUSED);
				} else
				{
					CharSequence text = "Failed to reset";
					Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/** Structure for interacting with player class. */
	public class GooglePlayer
	{
		/**
		 * Wraps a Player without overriding equals or hashCode, so two wrappers of the same player
		 * compare as different objects.
		 */
		public GooglePlayer(Player player) {
			mPlayer = player;
		}
		Player mPlayer;
	}

	/**
	 * A fragment with no view (onCreateView returns null) that ties GameHelper to the activity
	 * lifecycle. It links itself into sInstance.mFragment in onCreate and unlinks in onDestroy.
	 * setRetainInstance keeps the same object across configuration changes.
	 */
	public static class HelperFragment extends Fragment
		implements GameHelper.GameHelperListener, GoogleApiClient.ConnectionCallbacks
	{
		private GameHelper mHelper = null;

		// Use this for user actions, such as unlock achievements, etc.
		private GoogleApiClient mApiClient = null;

		// leaderboard IDs with a pending score request
		private Set<String> mLoadingScoresForLeaderboardIds = new HashSet<String>();
		/**
		 * Maps an icon URI being loaded to the player id that asked for it. It is used to skip
		 * duplicate loads and to route onImageLoaded back to the right player.
		 */
		private Map<Uri, String> mLoadingImageUrisForPlayerIds = new HashMap<Uri, String>();

		public HelperFragment() {
			Log.d(TAG, "HelperFragment()");
		}

		@Override
		public void onAttach(Activity activity)
		{
			Log.d(TAG, "onAttach "+activity);
			// A fragment the FragmentManager recreates while no GoogleGames exists removes itself
			// instead of running without an owner.
			super.onAttach(activity);
			synchronized (LOCK)
			{
				if (sInstance==null)
				{
					Log.w(TAG, "onAttach, removing old fragment");
					getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
					return;
				}
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			synchronized (LOCK)
			{
				if (sInstance==null)
					return;
				Log.d(TAG, "onCreate begin "+savedInstanceState);
				// Points the outer object at the fragment that is actually alive, which replaces
				// the instance built in ralteMex_setup if the framework recreated it.
				sInstance.mFragment = this;
				// The ImageManager is static and built from the application context, so it is
				// created once and outlives any single activity.
				if(sImageManager==null) {
					sImageManager = ImageManager.create(getActivity().getApplicationContext());
				}

				// Create the Google Api Client with access to the Play Game services
				mHelper = new GameHelper(getActivity(), GameHelper.CLIENT_GAMES);

				// no automatic sign-in attempts
				mHelper.enableDebugLog(true);
				// With zero attempts, sign-in only starts from
				// ralteMex_beginUserInitiatedSignIn().
				mHelper.setMaxAutoSignInAttempts(0);

				// setup must come before getApiClient, because GameHelper builds the client during
				// setup.
				mHelper.setup(this);
				mApiClient = mHelper.getApiClient(); // General helper for getting an API client
				mApiClient.registerConnectionCallbacks(this); // For onConnected()

				// retry loading scores...
				if(savedInstanceState!=null) {
					// Restores leaderboard ids saved by onSaveInstanceState; they stay queued
					// until onConnected loads them.
					String[] ids = savedInstanceState.getStringArray("mLoadingScoresForLeaderboardIds");
					if(ids!=null) {
						mLoadingScoresForLeaderboardIds.addAll(Arrays.asList(ids));
						Log.d(TAG, "onCreate, restored state");
					}
				}

				Log.d(TAG, "onCreate end");
			}
		}

		@Override
		public void onDestroy()
		{
			Log.d(TAG, "onDestroy begin");
			synchronized (LOCK)
			{
				if (sInstance!=null)
				{
					mHelper = null;
					if(mApiClient!=null) {
						// the standard pattern is to register in onCreate & unregister in onDestroy
						mApiClient.unregisterConnectionCallbacks(this);
						mApiClient = null;
					}
					// Once these are cleared, late image results find no entry and are ignored.
					mLoadingScoresForLeaderboardIds.clear();
					mLoadingImageUrisForPlayerIds.clear();
					sInstance.mFragment = null;
				}
			}
			super.onDestroy();
			Log.d(TAG, "onDestroy end");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			Log.d(TAG, "onCreateView");
			return null;
		}

		@Override
		public void onDetach()
		{
			Log.d(TAG, "onDetach");
			super.onDetach();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			Log.d(TAG, "onActivityCreated "+savedInstanceState);
			super.onActivityCreated(savedInstanceState);
			// A retained fragment is not destroyed and recreated on configuration changes, so its
			// GameHelper and pending sets survive rotation.
			setRetainInstance(true);
		}

		@Override
		public void onSaveInstanceState(Bundle bundle)
		{
			Log.d(TAG, "onSaveInstanceState");
			super.onSaveInstanceState(bundle);

			// persist loading requests so they might be retried onCreate()
			String[] ids = mLoadingScoresForLeaderboardIds.toArray(new String[mLoadingScoresForLeaderboardIds.size()]);
			bundle.putStringArray("mLoadingScoresForLeaderboardIds", ids);
		}

		@Override
		public void onStart()
		{
			Log.d(TAG, "onStart begin");
			super.onStart();
			synchronized (LOCK)
			{
				// GameHelper.onStart and onStop are paired here so the client is connected only
				// between these two lifecycle events.
				mHelper.onStart(getActivity());
			}
			Log.d(TAG, "onStart end");
		}

		@Override
		public void onStop()
		{
			Log.d(TAG, "onStop begin");
			synchronized (LOCK)
			{
				mHelper.onStop();
			}
			super.onStop();
			Log.d(TAG, "onStop end");
		}

		/**
		 * continue sign-in process
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			Log.d(TAG, "onActivityResult begin");
			super.onActivityResult(requestCode, resultCode, data);
			// Passed on so GameHelper can finish resolving a sign-in problem when the resolution
			// screen returns.
			mHelper.onActivityResult(requestCode, resultCode, data);
			Log.d(TAG, "onActivityResult end");
		}

		@Override
		public void onSignInSucceeded()
		{
			Log.d(TAG, "onSignInSucceeded");

			sInstance.mListener.onSignInSucceded();		
		}

		@Override
		public void onSignInFailed()
		{
			Log.d(TAG, "onSignInFailed");

			sInstance.mListener.onSignInFailed();
		}

		@Override
		public void onConnected(Bundle connectionHint)
		{
			Log.d(TAG, "onConnected");
			// Setting the flag first lets the replayed ralteMex_loadTopScoresSocial calls send
			// requests instead of queueing again. For example, if "a" and "b" were queued while
			// disconnected, each id is re-added to the fresh set as its request goes out.
			sInstance.mIsConnected = true;
			// load cloud data
			if(!mLoadingScoresForLeaderboardIds.isEmpty()) {
				final Set<String> ids = mLoadingScoresForLeaderboardIds;
				// Swap in a fresh set before looping, because ralteMex_loadTopScoresSocial
				// adds the id to this set and returns if it is already there; looping over the
				// live set would reject every queued id as a duplicate.
				mLoadingScoresForLeaderboardIds = new HashSet<String>();
				Log.d(TAG, "loading scores because connected: "+ids);
				for(String leaderboardId : ids) {
					sInstance.ralteMex_loadTopScoresSocial(leaderboardId);
				}
			}
		}

		@Override
		public void onConnectionSuspended(int cause)
		{
			// While the flag is false, new score loads only queue their id until onConnected fires
			// again.
			sInstance.mIsConnected = false;
			String s = "unknown";
			if(cause==GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST)
				s = "CAUSE_NETWORK_LOST";
			else if(cause==GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED)
				s = "CAUSE_SERVICE_DISCONNECTED";
			Log.d(TAG, "onConnectionSuspended cause: "+s);
		}
	}


	private static final String TAG = "ralteMex";

	// request codes for activity results
	private static final int RC_RESOLVE = 9001;
	/**
	 * The static onActivityResult returns true for both request codes so the activity can ignore
	 * those results.
	 */
	private static final int RC_UNUSED = 9002;

	/**
	 * LOCK is static, so one monitor guards the static sInstance and the instance fields of
	 * whichever object is current.
	 */
	private static final Object LOCK = new Object();
	private static GoogleGames sInstance = null;
	/**
	 * Counts constructions; it is only logged.
	 */
	private static int sInitCounter = 0; // count of instances

	private static ImageManager sImageManager = null;

	private MyGoogleListener mMyGoogleListener = new MyGoogleListener();

	private boolean mIsConnected = false;

	public GoogleGames()
	{
		Log.d(TAG, "ralteMex() begin");
		synchronized (LOCK)
		{
			Log.d(TAG, "ctor begin sInitCounter=" + sInitCounter);
			// Each construction replaces sInstance, so the fragment and the static
			// onActivityResult always work with the most recently built object.
			sInstance = this;
			sInitCounter++;
			Log.d(TAG, "ctor end");
		}
		Log.d(TAG, "ralteMex() end");
	}

	/**
	 * init function, to be called after activity created.
	 */
	public void ralteMex_setup(FragmentActivity activity, Listener listener)
	{
		Log.d(TAG, "ralteMex_setup, GOOGLE_PLAY_SERVICES_VERSION_CODE 5077000");
		// The fragment transaction commits asynchronously, so mFragment.mHelper stays null until
		// the committed fragment runs onCreate. Calls that read mHelper depend on that having
		// happened.
		mListener = listener;
		mFragment = new HelperFragment();
		activity.getSupportFragmentManager().beginTransaction().add(mFragment, null).commit();
	}

	public boolean ralteMex_isSignedIn()
	{
		synchronized (LOCK)
		{
			if (mFragment == null)
			{
				// Raised when setup was never called or the fragment has already been destroyed.
				throw new NullPointerException();
			}
			Log.d(TAG, "ralteMex_isSignedIn " + mFragment.mHelper.isSignedIn());
			return mFragment.mHelper.isSignedIn();
		}
	}

	/**
	 * Note that you might get onSignInSucceded() or onSignInFailed().
	 */
	public void ralteMex_beginUserInitiatedSignIn()
	{
		Log.d(TAG, "ralteMex_beginUserInitiatedSignIn");
		synchronized (LOCK)
		{
			// Posting to the UI thread means this method returns before sign-in begins.
			mFragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					synchronized (LOCK)
					{
						// Checked again on the UI thread, because onDestroy() may have cleared
						// mFragment or its mHelper before this runs.
						if (mFragment != null && mFragment.mHelper != null)
						{
							mFragment.mHelper.beginUserInitiatedSignIn();
						}
					}
				}
			});
		}
	}

	public void ralteMex_signOut()
	{
		Log.d(TAG, "ralteMex_signOut");
		synchronized (LOCK)
		{
			mFragment.mHelper.signOut();
			// make sure no pending loading...
			mFragment.mLoadingScoresForLeaderboardIds.clear();
			// Clearing the pending lists makes the callbacks of loads still in flight skip the
			// listener.
			mPendingResultsAchievements.clear();
			mPendingResultsScores.clear();
		}
	}

	public void ralteMex_unlockAchievement(String nameId)
	{
		Log.d(TAG, "ralteMex_unlockAchievement " + nameId);
		synchronized (LOCK)
		{
			// When not signed in, the unlock is dropped without any callback.
			if (mFragment.mHelper != null && mFragment.mHelper.isSignedIn())
			{
				Games.Achievements.unlock(mFragment.mApiClient, nameId);
			}
		}
	}


	public void ralteMex_displayAchievements()
	{
		Log.d(TAG, "ralteMex_displayAchievements");
		synchronized (LOCK)
		{
			if (mFragment.mHelper != null && mFragment.mHelper.isSignedIn())
			{
				mFragment.startActivityForResult(Games.Achievements.getAchievementsIntent(mFragment.mApiClient), RC_UNUSED);
			}
		}
	}

	public void ralteMex_resetAchievements()
	{
		Log.d(TAG, "ralteMex_resetAchievements");
		synchronized (LOCK)
		{
			if (mFragment.mHelper != null && mFragment.mHelper.isSignedIn())
			{
				// The account name is read now, under the lock and while signed in. The task is
				// started from the UI thread, where AsyncTask.execute is meant to be called.
				final String accountName = Games.getCurrentAccountName(mFragment.mApiClient);
				mFragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						String resetAchievementsUrl = "https://www.googleapis.com/games/v1management/achievements/reset";
						String scopes = "oauth2:https://www.googleapis.com/auth/games";
						if (mFragment != null)
							new ResetterTask(mFragment.getActivity(), accountName, scopes, resetAchievementsUrl).execute((Void) null);
					}
				});
			}
		}
	}

	/**
	 * Sync with cloud, regardless of the current/local score.
	 */
	public void ralteMex_submitScore(String leaderboardId, long score)
	{
		Log.d(TAG, "ralteMex_submitScore id " + leaderboardId + " score " + score);
		synchronized (LOCK)
		{
			if (mFragment.mHelper != null && mFragment.mHelper.isSignedIn())
			{
				// The submission is not tracked; no result reaches the listener.
				Games.Leaderboards.submitScore(mFragment.mApiClient, leaderboardId, score);
			}
		}
	}

	public void ralteMex_displayAllLeaderboards()
	{
		Log.d(TAG, "ralteMex_displayAllLeaderboards");
		if (mFragment.mHelper.isSignedIn())
		{
			// Shown from the fragment with RC_UNUSED; the screen's result carries no data used
			// here.
			mFragment.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mFragment.mApiClient), RC_UNUSED);
		}
	}

	public void ralteMex_displayLeaderboard(String leaderboardId)
	{
		Log.d(TAG, "ralteMex_displayLeaderboard " + leaderboardId);
		if (mFragment.mHelper.isSignedIn())
		{
			Intent intent = Games.Leaderboards.getLeaderboardIntent(mFragment.mApiClient, leaderboardId);

			mFragment.startActivityForResult(intent, RC_UNUSED);
		}
	}

	public void ralteMex_resetScores(String leaderboardId)
	{
		Log.d(TAG, "ralteMex_resetScore id " + leaderboardId);
		if (mFragment.mHelper.isSignedIn())
		{
			final String accountName = Games.getCurrentAccountName(mFragment.mApiClient);
			mFragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// The reset path is built from leaderboardId, so only that leaderboard's
					// scores are reset.
					String resetScoresUrl = "https://www.googleapis.com/games/v1management/leaderboards/" + leaderboardId + "/scores/reset";
					String scopes = "oauth2:https://www.googleapis.com/auth/games";
					if (mFragment != null)
						new ResetterTask(mFragment.getActivity(), accountName, scopes, resetScoresUrl).execute((Void) null);
				}
			});
		}
	}

	/**
	 * Wrap get Player: null if not logged in... IMPORTANT.
	 */
	public GooglePlayer ralteMex_getCurrentPlayer()
	{
		// Each call builds a new wrapper, so two calls return wrappers that are not equal to each
		// other.
		return mFragment.mHelper.isSignedIn() ? new GooglePlayer(Games.Players.getCurrentPlayer(mFragment.mApiClient)) : null;
	}

	public void ralteMex_loadUnlockedAchievements()
	{
		Log.d(TAG, "ralteMex_loadUnlockedAchievements");
		if (mFragment.mHelper.isSignedIn()==false)
			return;

		final PendingResult<Achievements.LoadAchievementsResult>
			pendingResult = Games.Achievements.load(mFragment.mApiClient, false /*forceReload*/);
		mPendingResultsAchievements.add(pendingResult);
		pendingResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>()
		{
			@Override
			public void onResult(Achievements.LoadAchievementsResult result)
			{
				final com.google.android.gms.common.api.Status status = result.getStatus();
				final AchievementBuffer achs = result.getAchievements();
				Log.d(TAG, "onAchievementsLoaded status=" + status + ", achsCount=" + achs.getCount());

				final List<String> achievementsOfInterest = new ArrayList<String>();
				// results arriving after signOut() are ignored
				if (mPendingResultsAchievements.contains(pendingResult))
				{
					mPendingResultsAchievements.remove(pendingResult);
					// Only achievements in STATE_UNLOCKED are reported. For example, three
					// achievements with one unlocked give a one-element list. A failed status or
					// an empty buffer gives an empty list.
					if (status.getStatusCode() == CommonStatusCodes.SUCCESS && achs.getCount() >= 1)
					{
						for (Achievement ach : achs)
						{
							if (ach.getState() != Achievement.STATE_UNLOCKED) continue;
							achievementsOfInterest.add(ach.getAchievementId());
						}
					}
					if (achievementsOfInterest.size() > 0)
						Log.d(TAG, "unlocked achs: "+achievementsOfInterest);
					else
						Log.d(TAG, "no unlocked achs");
					mListener.onAchievementsLoaded(achievementsOfInterest);
				} else
				{
					Log.d(TAG, "loaded achievements ignored");
				}

				// The buffer is closed in both branches to release its data.
				achs.close();
			}
		});
	}

	/**
	 * Loads the social all-time top scores; requests made before connecting are retried in onConnected().
	 */
	public void ralteMex_loadTopScoresSocial(final String leaderboardId)
	{
		// The set's add returns false for an id that is already pending, so a second request for
		// the same leaderboard before its result arrives is dropped. When the client is not yet
		// connected, the id stays in the set, and onConnected replays it.
		Log.d(TAG, "ralteMex_loadTopScoresSocial id " + leaderboardId);
		// check if already loading, check if signed in
		if (!mFragment.mHelper.isSignedIn() ||
			!mFragment.mLoadingScoresForLeaderboardIds.add(leaderboardId))
			return;

		if(mIsConnected==false) {
			// wait until onConnected() callback
			return;
		}

		// Requests at most 25 entries from the all-time social collection.
		final PendingResult<Leaderboards.LoadScoresResult>
			pendingResult = Games.Leaderboards.loadTopScores(mFragment.mApiClient, leaderboardId,
				LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, 25);

		mPendingResultsScores.add(pendingResult);
		pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
		{
			@Override
			public void onResult(Leaderboards.LoadScoresResult loadResult)
			{
				// unlock loading immediately
				synchronized (LOCK)
				{
					// Removing the id first lets a new request for this leaderboard start even
					// when this result is later ignored.
					if (mFragment != null)
						mFragment.mLoadingScoresForLeaderboardIds.remove(leaderboardId);
				}

				final com.google.android.gms.common.api.Status status = loadResult.getStatus();
				LeaderboardScoreBuffer scoresBuffer = loadResult.getScores();
				Log.d(TAG, "onLeaderboardScoresLoaded " + leaderboardId + " status=" + status + ", " + scoresBuffer.getCount() + " scores");

				// Keys are GooglePlayer objects without equals/hashCode, so they compare by
				// identity; look players up by ralteMex_playerGetId. A HashMap does not keep
				// the ranking order of the buffer.
				Map<GooglePlayer, Long> result = new HashMap<GooglePlayer, Long>();
				// results arriving after signOut() are ignored
				if (mPendingResultsScores.contains(pendingResult))
				{
					mPendingResultsScores.remove(pendingResult);
					if (status.getStatusCode() == CommonStatusCodes.SUCCESS && scoresBuffer.getCount() >= 1)
					{
						Iterator<LeaderboardScore> iter = scoresBuffer.iterator();
						while (iter.hasNext())
						{
							LeaderboardScore lbScore = iter.next();
							// freeze copies the player out of the buffer, so the wrapper stays
							// usable after the buffer is closed below.
							Player player = lbScore.getScoreHolder().freeze();
							// The raw long value is stored, not the formatted display score.
							long score = lbScore.getRawScore();
							result.put(new GooglePlayer(player), score);
						}
					}
					mListener.onScoresLoaded(leaderboardId, result);
				} else
				{
					Log.d(TAG, "loaded scores ignored");
				}
				scoresBuffer.close();
			}
		});
	}

	/**
	 * local calls...
	 */
	public String ralteMex_playerGetDisplayName(GooglePlayer player)
	{
		return player.mPlayer.getDisplayName();
	}

	public String ralteMex_playerGetId(GooglePlayer player)
	{
		return player.mPlayer.getPlayerId();
	}

	/**
	 * local calls...
	 */
	public void ralteMex_playerLoadPhoto(GooglePlayer player)
	{
		final Player p = player.mPlayer;
		Log.d(TAG, "ralteMex_playerLoadPhoto");
		final String playerId = p.getPlayerId();
		// With an icon, the load is posted to the UI thread. A URI that is already loading is not
		// requested again, so only the first requester's id receives the callback.
		if(p.hasIconImage())
		{
			final Uri uri = p.getIconImageUri();

			// ImageManager is basically a bitmap cache

			mFragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					if(mFragment != null && !mFragment.mLoadingImageUrisForPlayerIds.containsKey(uri)) {
						mFragment.mLoadingImageUrisForPlayerIds.put(uri, playerId);
						Log.d(TAG, "calling mImageManager.loadImage");
						sImageManager.loadImage(mMyGoogleListener, uri);
						Log.d(TAG, "called mImageManager.loadImage");
					}
				}
			});
		}
		else {
			// onImageLoaded() won't fire - synthesize here; with no icon the photo is missing
			mListener.onPlayerPhotoLoaded(playerId, true, null);
		}
		Log.d(TAG, "ralteMex_playerLoadPhoto done");
	}

	/**
	 * Returns true if handled, so other file can ignore.
	 */
	public static boolean onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		synchronized (LOCK)
		{
			boolean result = false;
			if (sInstance != null)
			{
				Log.d(TAG, "onActivityResult begin");
				// Every result is forwarded to the fragment and so to GameHelper. Only RC_RESOLVE
				// and RC_UNUSED return true, and any other code returns false so the activity can
				// handle it. With no sInstance, nothing is forwarded and false is returned.
				sInstance.mFragment.onActivityResult(requestCode, responseCode, intent);
				switch (requestCode)
				{
				case RC_RESOLVE:
					Log.d(TAG, "onActivityResult handled RC_RESOLVE");
					result = true;
					break;
				case RC_UNUSED:
					Log.d(TAG, "onActivityResult handled RC_UNUSED");
					result = true;
					break;
				}

				Log.d(TAG, "onActivityResult end");
			}
			return result;
		}
	}

	// Set by user.
	private Listener mListener = null;

	/**
	 * Package-private; HelperFragment.onCreate replaces it with the live fragment and onDestroy
	 * sets it to null.
	 */
	HelperFragment mFragment = null;

	/**
	 * Lists the PendingResults still in flight. A result reaches the listener only while it is
	 * still listed, and ralteMex_signOut clears both lists.
	 */
	private List<PendingResult<Achievements.LoadAchievementsResult>> mPendingResultsAchievements = new ArrayList<PendingResult<Achievements.LoadAchievementsResult>>();
	private List<PendingResult<Leaderboards.LoadScoresResult>> mPendingResultsScores = new ArrayList<PendingResult<Leaderboards.LoadScoresResult>>();

}
