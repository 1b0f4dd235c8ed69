/*
 * Hosts the board fragment and acts as its listener, turning game events into timing, records,
 * achievements, cheat purchases and ads. onCreate sets up the ad, the stored cheat counts, the
 * billing helper, the game-services helper, the drawer and the sign-in bar, in that order. Play
 * time is summed from a 100 ms handler loop (currentTime) and an amount saved in activity
 * preferences (initTime), which are folded together on pause and restored on resume. Wins, losses
 * and moves update local bests and queue unlocks, increments and leaderboard values in an
 * AccomplishmentsOutbox. pushAccomplishments sends the queue to Google Play Games when signed in
 * and otherwise shows local toasts.
 */
package com.selravo.puzzle2048.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.GameHelper;
import com.selravo.puzzle2048.R;
import com.selravo.puzzle2048.billing.IabHelper;
import com.selravo.puzzle2048.billing.IabResult;
import com.selravo.puzzle2048.billing.Inventory;
import com.selravo.puzzle2048.billing.Purchase;
import com.selravo.puzzle2048.fragments.BoardFragment;
import com.selravo.puzzle2048.model.Mode;
import com.selravo.puzzle2048.scores.AccomplishmentsOutbox;
import com.selravo.puzzle2048.utils.AppRater;
import com.selravo.puzzle2048.utils.InfosWrapper;
import com.selravo.puzzle2048.utils.MutableInt;
import com.selravo.puzzle2048.utils.Puzzle2048Application;
import com.selravo.puzzle2048.utils.ScreenNames;
import com.selravo.puzzle2048.utils.UtilInfos;
import com.selravo.puzzle2048.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements GameHelper.GameHelperListener, BoardFragment.Listener {

  // request codes we use when invoking an external activity
  private final int RC_RESOLVE = 5000, RC_UNUSED = 5001;
  /**
   * Static, so it is shared by every instance; fragmentResumed reads and clears it, then starts a
   * new game.
   */
  public static boolean GAME_ENDS_CHANGED = false;
  /**
   * Keyed by the toast string resource id. It records which local achievement toasts have already
   * been shown in this process, so each shows once until a successful push clears the map.
   */
  private static SparseBooleanArray DISPLAYED_LOCAL_ACHVTS = new SparseBooleanArray();

  private DrawerLayout drawerLayout;
  private ListView drawerList;
  private ActionBarDrawerToggle drawerToggle;

  private String[] drawerElts;
  /**
   * Written only by the drawer toggle's open and close callbacks.
   */
  private boolean drawerOpened = false;

  private View signInBar;
  private SignInButton signInBtn;
  private Button signOutBtn;
  private TextView signMsg;
  /**
   * True shows the sign-in button and the reason to sign in; false shows the sign-out button and
   * the signed-in message.
   */
  private boolean showSignIn = true;

  /**
   * New-record messages gathered during one game end; manageMsgs joins them into a single dialog
   * and then clears the list.
   */
  private ArrayList<String> alertMsgs = new ArrayList<String>();

  private AccomplishmentsOutbox outbox;

  /**
   * Blocks a second purchase flow while one is pending; the purchase callback resets it on every
   * outcome.
   */
  private boolean purchaseFlowLaunched = false;

  /**
   * MutableInt lets manageCheat decrement whichever counter it is passed in place, and the menu
   * titles read the same objects.
   */
  public MutableInt cheat2 = new MutableInt(0), cheat4 = new MutableInt(0);
  public MutableInt cheat8 = new MutableInt(0);

  /**
   * Undo count last reported by the fragment; it sets the undo menu title and enables the item
   * only when above zero.
   */
  private int nbUndo = 0;

  /**
   * True once the game is won or lost. This stops the timer loop from rescheduling, and
   * saveInitTime then stores 0.
   */
  private boolean ended;
  /**
   * startTime is the wall-clock ms of the first tick of the current run (0 = not yet ticked),
   * currentTime is the ms elapsed in that run, and initTime holds ms carried over from earlier
   * runs. The shown time is currentTime + initTime.
   */
  private long startTime = 0, currentTime = 0, initTime = 0;

  private MenuItem cheatMenu, cheat4Menu, cheat8Menu, undoMenu;

  /**
   * Game events counted since the last ad was shown or reset; compared against adCounterThresold.
   */
  private int adCounter;
  /**
   * Drawn again between AD_COUNTER_THRESOLD_MIN and AD_COUNTER_THRESOLD_MAX on every reset, so the
   * spacing between ads varies.
   */
  private int adCounterThresold;
  private InterstitialAd interstitialAd;

  /**
   * CHEAT_MAX is both the count granted by a consumed purchase and the default when no count is
   * stored.
   */
  public static final int CHEAT_MAX = 5, AD_COUNTER_THRESOLD_MIN = 2, AD_COUNTER_THRESOLD_MAX = 7;

  public static final int CLIENT_GAMES = 1;

  /**
   * Key passed to IabHelper when it is created.
   */
  public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmw5LmAhf/eoGtNf3oEIRLH3EzuAebiZRTvB7YqLlTzTwJgOPklyRb6Y/W///L3mOmx/lq4GPWT5LTcPqJeRVyeFZifkqmUowXizH/8eCouY20cWML9o8eZCcQGZyoLE0dL8Wbwgk+MnhjT17MUao2Rog2Rvf1UQ1hrdR3GdnlRi2M3uu9SuxWjj9M5mrozesdaBSAq233/6ZojPn2VY++lcAuGJ+dF8HEQA1cIrtdhiEs4t6vNnDfK9V4LHA1gIhIJjQaiiKjfaVyUMr6+jlTj4GsJ+Ur0iZwk9mBHIFkXxR3/GBa1WpIu3/7n0nlFbfEy6rxwJ3arotTzBVlkJpAwIDAQAB";
  public static final String SKU_CHEAT_2 = "com.selravo.puzzle2048.cheat_2"; // The cheat SKU (two)
  public static final String SKU_CHEAT_4 = "com.selravo.puzzle2048.cheat_4"; // The cheat SKU (four)
  public static final String SKU_CHEAT_8 = "com.selravo.puzzle2048.cheat_8"; // The cheat SKU (eight)
  public static final String IS_FIRST_RUN = "isFirstRun";

  // (arbitrary) request code for the purchase flow
  public static final int RC_REQUEST = 10001;

  /**
   * Created lazily by getIabHelper; onDestroy sets it to null, and the async billing callbacks
   * test for null to detect disposal.
   */
  private IabHelper iabHelper;

  // Client used to sign in with Google APIs
  protected GameHelper mHelper;

  // What clients we want to request
  protected int mRequestedClients = GameHelper.CLIENT_GAMES;

  // are we in debug mode?
  protected String mDebugTag = "HomeActivity";
  protected boolean mDebugLog = true;

  // Debug flag
  protected final boolean ENABLE_DEBUG = true;

  // The tag for the debug log
  protected final String TAG = "Demineur";

  /**
   * Has effect only before getGameHelper first builds the helper, because mRequestedClients is
   * read only at that moment.
   */
  protected void setRequestedClients(int requestedClients) {
    mRequestedClients = requestedClients;
  }

  public boolean isDrawerOpened() {
    return drawerOpened;
  }

  public MainActivity() {
    super();
  }

  protected MainActivity(int requestedClients) {
    super();
    setRequestedClients(requestedClients);
  }

  /**
   * Lazily creates the helper with the requested clients. Every game-services call goes through
   * here, so the helper exists before onCreate calls setup.
   */
  public GameHelper getGameHelper() {
    if (mHelper == null) {
      mHelper = new GameHelper(this, mRequestedClients);
      mHelper.enableDebugLog(mDebugLog);
    }
    return mHelper;
  }

  /**
   * Lazily creates the billing helper with PUBLIC_KEY and the debug flag. After onDestroy clears
   * the field, a later call would build a new, un-setup helper.
   */
  public IabHelper getIabHelper(){
    if(iabHelper == null)  {
      iabHelper = new IabHelper(this, PUBLIC_KEY);
      iabHelper.enableDebugLogging(mDebugLog);
    }
    return iabHelper;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);

    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_menu);

    // The ad and its first random threshold are ready before any game event can reach
    // manageInterstitialAd.
    configureInterstitialAd();

    // Stored cheat counts are loaded before billing setup, so the menu shows them even if setup or
    // the inventory query fails.
    loadBillingData();

    // Setup runs asynchronously; on success it queries the inventory, and that listener consumes
    // any pending cheat purchase it finds.
    getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
      public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
          complain(R.string.error_setup_iap, "" + result);
        } else {
          // Have we been disposed of in the meantime? If so, quit.
          if (iabHelper != null) {
            iabHelper.queryInventoryAsync(mGotInventoryListener);
          }
        }
      }
    });

    // Must run before onStart, which may call onStart on this helper.
    getGameHelper().setup(this);

    drawerElts = getResources().getStringArray(R.array.drawer_elts);
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerList = (ListView) findViewById(R.id.left_drawer);

    // Set the adapter for the list view
    drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    // The list order of drawer_elts must match the positions handled in DrawerItemClickListener.
    drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, drawerElts));
    // Set the list's click listener
    drawerList.setOnItemClickListener(new DrawerItemClickListener());

    signInBar = findViewById(R.id.sign_in_bar);
    signInBtn = (SignInButton) findViewById(R.id.sign_in_button);
    signInBtn.setOnClickListener(clickListener);
    signOutBtn = (Button) findViewById(R.id.sign_out_button);
    signOutBtn.setOnClickListener(clickListener);
    signMsg = (TextView) findViewById(R.id.sign_msg);
    // Needs signMsg and both buttons assigned above; calling it earlier would dereference null
    // views.
    updateUi();

    outbox = new AccomplishmentsOutbox(getString(R.string.app_code));
    // Restores values not yet pushed, so they survive restarts; they are saved again in onStop and
    // after each push.
    outbox.loadLocal(this);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // Besides toggling the drawer, this swaps the home icon and keeps drawerOpened in step with
    // the drawer.
    drawerToggle = new ActionBarDrawerToggle(
            this, drawerLayout, R.drawable.ic_drawer,
              R.string.drawer_open,  R.string.drawer_close) {

      /** Called when a drawer has settled in a completely closed state. */
      public void onDrawerClosed(View view) {
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_menu);
        drawerOpened = false;
      }

      /** Called when a drawer has settled in a completely open state. */
      public void onDrawerOpened(View drawerView) {
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        drawerOpened = true;
      }
    };

    // Set the drawer toggle as the DrawerListener
    drawerLayout.setDrawerListener(drawerToggle);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The screen stays on while the activity is resumed.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // For an unfinished game this reloads the time saved by onPause (0 if none) and starts a fresh
    // run on top of it.
    restoreInitTime(0);
    // Forces onPrepareOptionsMenu to run again, refreshing the cheat and undo titles.
    supportInvalidateOptionsMenu();
    updateUiForBilling();
    startTimer();
    sendScreenView(this);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // On first run, GameHelper starts only after the message dialog is dismissed, so no sign-in
    // begins before the user sees it.
    final SharedPreferences settings = getSharedPreferences("localPreferences", 0);
    if (settings.getBoolean(IS_FIRST_RUN, true)) {
      new MaterialDialog.Builder(this)
        .content(R.string.msg_cookies)
        .positiveText(android.R.string.ok)
        .cancelable(true)
        .dismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // Written on dismiss, so closing the dialog in any way, including cancelling it,
            // clears the first-run flag.
            settings.edit().putBoolean(IS_FIRST_RUN, false).commit();
            tryToStartGameHelper();
          }
        })
      .show();
    } else {
      tryToStartGameHelper();
    }

    // The rating prompt is used only when InfosWrapper.isGoogle() is true.
    if (InfosWrapper.isGoogle()) {
      AppRater.onStart(this);
      AppRater.showRateDialogIfNeeded(this);
    }
  }

  // Try to start GameHelper if enabled
  private void tryToStartGameHelper() {
    // When the Play Games preference is off, GameHelper.onStart is skipped, so no automatic
    // connection is attempted.
    boolean isPlayGamesEnabled = Utils.getPreferenceValue(Utils.ENABLE_PLAY_GAMES, Utils.DEFAULT_ENABLE_PLAY_GAMES, MainActivity.this);
    if (isPlayGamesEnabled) {
      getGameHelper().onStart(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The timer stops first so currentTime is final before saveInitTime adds it into initTime.
    stopTimer();
    saveInitTime();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if(outbox != null) {
      outbox.saveLocal(this);
    }
    getGameHelper().onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Disposing and then clearing the field lets in-flight billing callbacks see null and return
    // early.
    if(iabHelper != null) {
      iabHelper.dispose();
    }
    iabHelper = null;
  }

  @Override
  protected void onActivityResult(int request, int response, Intent data) {
    // Once billing is disposed, every result is dropped here, including results meant for
    // GameHelper.
    if(iabHelper == null) {
      return;
    }

    // Pass on the activity result to the helper for handling
    if (!iabHelper.handleActivityResult(request, response, data)) {
      getGameHelper().onActivityResult(request, response, data);
    }

    super.onActivityResult(request, response, data);
  }

  @Override
  protected void onResumeFragments() {
    super.onResumeFragments();
    // Runs on every fragment resume; it reuses any existing board fragment, re-registers this
    // activity as its listener and replaces it into the frame.
    displayContent();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncs the toggle indicator with the drawer state after restoration.
    drawerToggle.syncState();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    // Item references are cached for updateUiForBilling and updateUiUndo, which check them for
    // null because they can run before the menu exists.
    cheatMenu = menu.findItem(R.id.action_cheat);
    cheat4Menu = menu.findItem(R.id.action_cheat_4);
    cheat8Menu = menu.findItem(R.id.action_cheat_8);
    undoMenu = menu.findItem(R.id.action_undo);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    cheatMenu = menu.findItem(R.id.action_cheat);
    cheat4Menu = menu.findItem(R.id.action_cheat_4);
    cheat8Menu = menu.findItem(R.id.action_cheat_8);
    undoMenu = menu.findItem(R.id.action_undo);
    updateUiForBilling();
    // Re-applies the cached undo count whenever the menu is invalidated.
    updateUiUndo(nbUndo);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // The drawer is addressed through signInBar, the view passed to isDrawerOpen, openDrawer and
      // closeDrawer.
      if (drawerLayout.isDrawerOpen(signInBar)) {
        drawerLayout.closeDrawer(signInBar);
      }else {
        drawerLayout.openDrawer(signInBar);
      }
      return true;
    } else {

      // Any other action first closes an open drawer.
      if (drawerLayout.isDrawerOpen(signInBar)) {
        drawerLayout.closeDrawer(signInBar);
      }

      switch (item.getItemId()) {
        case R.id.action_newgame:
          newGame();
          break;
        case R.id.action_cheat:
          // The last argument is the rank given to the board: 1 for the two cheat, 2 for four and
          // 3 for eight.
          manageCheat(cheat2, R.string.alert_cheat_2, SKU_CHEAT_2, 1);
          break;
        case R.id.action_cheat_4:
          manageCheat(cheat4, R.string.alert_cheat_4, SKU_CHEAT_4, 2);
          break;
        case R.id.action_cheat_8:
          manageCheat(cheat8, R.string.alert_cheat_8, SKU_CHEAT_8, 3);
          break;
        case R.id.action_undo:
          undo();
          break;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Maps drawer positions to actions. Entries 4 to 7 also set an outbox flag and push it, which
   * unlocks the achievement when signed in and otherwise shows its toast.
   */
  private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      switch (position) {
        case 0:
          showLeaderboardsRequested();
          break;
        case 1:
          showAchievementsRequested();
          break;
        case 2:
          showRecords();
          break;
        case 3:
          Intent toSettings = new Intent(MainActivity.this, PreferencesActivity.class);
          toSettings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          startActivity(toSettings);
          break;
        case 4:
          UtilInfos.contact(getApplicationContext());
          outbox.contactAchvt = true;
          pushAccomplishments();
          break;
        case 5:
          InfosWrapper.otherApps(getApplicationContext());
          outbox.otherAppsAchvt = true;
          pushAccomplishments();
          break;
        case 6:
          UtilInfos.showAlert(MainActivity.this, R.string.help_title, R.string.help_msg);
          outbox.scaredAchvt = true;
          pushAccomplishments();
          break;
        case 7:
          UtilInfos.showAlert(MainActivity.this, R.string.about_title, R.string.about_msg);
          outbox.questionManAchvt = true;
          pushAccomplishments();
          break;
      }
    }
  }

  /**
   * Dispatches the sign-in bar buttons by view id.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.sign_in_button:
          onSignInButtonClicked();
          break;
        case R.id.sign_out_button:
          onSignOutButtonClicked();
          break;
      }
    }
  };

  /**
   * Resets the board, then resets the local timing state and starts a new timer run from zero. It
   * assumes a board fragment is attached.
   */
  private void newGame() {
    BoardFragment boardFragment = (BoardFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    boardFragment.newGame();
    stopTimer();
    resetGame();
    startTimer();
  }

  private void undo(){
    BoardFragment boardFragment = (BoardFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    boardFragment.undo();
  }

  /**
   * A board fragment already in the frame is reused, so its state is kept, and it is given this
   * activity as listener before the replace is committed.
   */
  private void displayContent() {
    BoardFragment boardFragment = (BoardFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    if(boardFragment == null) {
      boardFragment = new BoardFragment();
    }
    // set Listener
    boardFragment.setListener(this);

    FragmentManager fragmentManager = getSupportFragmentManager();
    fragmentManager.beginTransaction()
      .replace(R.id.content_frame, boardFragment)
      .commit();
  }

  @Override
  public void onSignInFailed() {
    showSignIn = true;
    updateUi();
  }

  @Override
  public void onSignInSucceeded() {
    showSignIn = false;
    Player p = Games.Players.getCurrentPlayer(getApiClient());
    String displayName;
    if (p == null) {
      displayName = "???";
    } else {
      displayName = p.getDisplayName();
    }
    updateUi(displayName);

    if (!outbox.isEmpty()) {
      pushAccomplishments();
      Toast.makeText(this, getString(R.string.your_progress_will_be_uploaded),
        Toast.LENGTH_LONG).show();
    }
  }

  public void onSignInButtonClicked() {
    // start the sign-in flow
    beginUserInitiatedSignIn();
  }

  public void onSignOutButtonClicked() {
    signOut();
    showSignIn = true;
    updateUi();
  }

  private void updateUi() {
    updateUi(null);
  }

  /**
   * With no name (for example when called through updateUi()), the #username# placeholder is
   * removed; with a name it becomes the user_as text, a space and the name.
   */
  private void updateUi(String displayName) {
    String msg = getString(R.string.sign_in_why);
    if (!showSignIn) {
      msg = getString(R.string.you_are_signed_in);
      msg = msg.replace("#username#", displayName != null ? getString(R.string.user_as) + " " + displayName : "");
    }
    signMsg.setText(msg);
    signInBtn.setVisibility(showSignIn ? View.VISIBLE : View.GONE);
    signOutBtn.setVisibility(!showSignIn ? View.VISIBLE : View.GONE);
  }

  /**
   * Joins the messages with newlines and no trailing break, so two records give "A\nB" in a single
   * congratulations dialog.
   */
  private void manageMsgs() {
    if(alertMsgs != null && !alertMsgs.isEmpty()) {
      StringBuilder msg = new StringBuilder();
      int size = alertMsgs.size();
      for(int i = 0; i < size; i++) {
        msg.append(alertMsgs.get(i));
        if(i < (size - 1)) {
          msg.append("\n");
        }
      }
      showAlert(getString(R.string.congratulations), msg.toString());
      alertMsgs.clear();
    }
  }

  /**
   * Adds a message only when Utils reports a new local best tile.
   */
  private void manageLocalTile(int tile) {
    boolean bestTile = Utils.manageBestTile(getApplicationContext(), tile);
    if(bestTile) {
      alertMsgs.add(getString(R.string.new_local_best_tile));
    }
  }

  private void manageLocalScore(Mode mode, int score) {
    boolean bestScore = Utils.manageBestScore(getApplicationContext(), mode, score);
    if (bestScore) {
      alertMsgs.add(getString(R.string.new_local_best).replace("#mode#", getString(mode.id)));
    }
  }

  /**
   * No best time is kept for the endless mode or for a null mode.
   */
  private void manageLocalTime(Mode mode, long time) {
    if(mode == null || mode.equals(Mode.MODE_ENDLESS)) {
      return;
    }
    boolean bestTime = Utils.manageBestTime(getApplicationContext(), mode, time);
    if (bestTime) {
      alertMsgs.add(getString(R.string.new_local_best_time).replace("#mode#", getString(mode.id)));
    }
  }

  /**
   * Uses exact equality, so a tile sets at most one flag and shows at most one toast; for example
   * 2048 sets only kingAchvt, not the lower tiles.
   */
  private void checkForAchievements(Mode mode, int score, int tile, long time) {

    // check for achievements
    // Tile
    if(tile == 128){
      outbox.coolDudeAchvt = true;
      achievementToast(R.string.achievement_cool_dude_toast_text);
    }

    if(tile == 256){
      outbox.happymanAchvt = true;
      achievementToast(R.string.achievement_happy_man_toast_text);
    }

    if(tile == 512){
      outbox.graduateAchvt = true;
      achievementToast(R.string.achievement_graduate_toast_text);
    }

    if(tile == 1024){
      outbox.inspectorAchvt = true;
      achievementToast(R.string.achievement_inspector_toast_text);
    }

    if(tile == 2048){
      outbox.kingAchvt = true;
      achievementToast(R.string.achievement_king_toast_text);
    }

    if(tile == 4096){
      outbox.cowboyAchvt = true;
      achievementToast(R.string.achievement_cowboy_toast_text);
    }


    if(tile == 8192){
      outbox.ramboAchvt = true;
      achievementToast(R.string.achievement_rambo_toast_text);
    }

    if(tile == 16384){
      outbox.brainAchvt = true;
      achievementToast(R.string.achievement_brain_toast_text);
    }

    if(tile == 32768){
      outbox.bruceLeeAchvt = true;
      achievementToast(R.string.achievement_bruce_lee_toast_text);
    }

    if(tile == 65536){
      outbox.elvisPresleyAchvt = true;
      achievementToast(R.string.achievement_elvis_presley_toast_text);
    }

    if(tile == 131072){
      outbox.chuckNorrisAchvt = true;
      achievementToast(R.string.achievement_chuck_norris_toast_text);
    }

  }

  /**
   * The toast shows only when not signed in and this id has not yet been shown in this process;
   * SparseBooleanArray.get yields false for an unknown id.
   */
  private void achievementToast(Integer achievementId) {
    // Only show toast if not signed in. If signed in, the standard Google Play
    // toasts will appear, so we don't need to show our own.
    Boolean isDisplayed = Boolean.FALSE;
    if(null != DISPLAYED_LOCAL_ACHVTS){
      isDisplayed = DISPLAYED_LOCAL_ACHVTS.get(achievementId);
    }
    if (!isSignedIn() && !Boolean.TRUE.equals(isDisplayed)) {
      Toast.makeText(this, getString(R.string.achievement) + ": " + getString(achievementId),
              Toast.LENGTH_LONG).show();
      if(null != DISPLAYED_LOCAL_ACHVTS){
        DISPLAYED_LOCAL_ACHVTS.put(achievementId, Boolean.TRUE);
      }
    }
  }

  /**
   * When not signed in, nothing leaves the outbox and only the local toasts for the drawer and
   * cheat flags appear, so everything waits for a later push. When signed in, each flag is
   * unlocked and cleared, counters are incremented, and leaderboard values are submitted and reset
   * to their empty values (0 or Long.MAX_VALUE). The outbox is then saved, and the toast map is
   * cleared so toasts can show again after signing out.
   */
  private void pushAccomplishments() {
    if (!isSignedIn()) {
      // can't push to the cloud, so show local toasts
      checkInfosAchievements();
    } else {
      if (outbox.coolDudeAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_cool_dude));
        outbox.coolDudeAchvt = false;
      }
      if (outbox.happymanAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_happy_man));
        outbox.happymanAchvt = false;
      }
      if (outbox.graduateAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_graduate));
        outbox.graduateAchvt = false;
      }
      if (outbox.inspectorAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_inspector));
        outbox.inspectorAchvt = false;
      }
      if (outbox.kingAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_king));
        outbox.kingAchvt = false;
      }
      if (outbox.cowboyAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_cowboy));
        outbox.cowboyAchvt = false;
      }
      if (outbox.ramboAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_rambo));
        outbox.ramboAchvt = false;
      }
      if (outbox.brainAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_brain));
        outbox.brainAchvt = false;
      }
      if (outbox.bruceLeeAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_bruce_lee));
        outbox.bruceLeeAchvt = false;
      }
      if (outbox.elvisPresleyAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_elvis_presley));
        outbox.elvisPresleyAchvt = false;
      }
      if (outbox.chuckNorrisAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_chuck_norris));
        outbox.chuckNorrisAchvt = false;
      }
      if (outbox.contactAchvt){
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_avatar));
        outbox.contactAchvt = false;
      }

      if (outbox.otherAppsAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_gold_man));
        outbox.otherAppsAchvt = false;
      }
      if (outbox.questionManAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_question_man));
        outbox.questionManAchvt = false;
      }
      if (outbox.scaredAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_scared));
        outbox.scaredAchvt = false;
      }
      if (outbox.punkAchvt) {
        Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_punk));
        outbox.punkAchvt = false;
      }

      // Only positive counts are sent; the whole map is cleared afterwards, including any zero
      // entries.
      for (Map.Entry<Integer,Integer> achievement:
        outbox.mapAchievements.entrySet()) {
        int value = achievement.getValue();
        if(value > 0) {
          Games.Achievements.increment(getApiClient(), getString(achievement.getKey()), value);
        }
      }
      outbox.mapAchievements.clear();

      if (outbox.score != 0) {
        Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_score_2048), outbox.score);
        outbox.score = 0;
      }

      if (outbox.score4096 != 0) {
        Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_score_4096), outbox.score4096);
        outbox.score4096 = 0;
      }

      if (outbox.scoreEndless != 0) {
        Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_score_endless), outbox.scoreEndless);
        outbox.scoreEndless = 0;
      }

      // A single best tile goes to two leaderboards.
      if (outbox.tile != 0) {
        Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_tile), outbox.tile);
        Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_tile_endless), outbox.tile);
        outbox.tile = 0;
      }

      // Long.MAX_VALUE means no pending time; it is restored after submitting.
      if (outbox.time != Long.MAX_VALUE) {
        Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_time_2048), outbox.time);
        outbox.time = Long.MAX_VALUE;
      }

      if (outbox.time4096 != Long.MAX_VALUE) {
        Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_time_4096), outbox.time4096);
        outbox.time4096 = Long.MAX_VALUE;
      }

      outbox.saveLocal(this);
      // Clear the map of displayed achievements
      if(null != DISPLAYED_LOCAL_ACHVTS){
        DISPLAYED_LOCAL_ACHVTS.clear();
      }

    }
  }

  /**
   * Covers only the drawer and cheat flags; tile achievements get their toast directly from
   * checkForAchievements.
   */
  private void checkInfosAchievements() {
    if (outbox.contactAchvt) {
      achievementToast(R.string.achievement_contact_toast_text);
    }
    if (outbox.otherAppsAchvt) {
      achievementToast(R.string.achievement_other_apps_toast_text);
    }
    if (outbox.questionManAchvt) {
      achievementToast(R.string.achievement_question_man_toast_text);
    }
    if (outbox.scaredAchvt) {
      achievementToast(R.string.achievement_scared_toast_text);
    }
    if (outbox.punkAchvt) {
      achievementToast(R.string.achievement_punk_toast_text);
    }
  }

  /**
   * Keeps the best pending value per board: the highest score per mode, the lowest time for the
   * 2048 and 4096 modes, and the highest tile across modes. For example, with a pending 2048 score
   * of 500, a game of 800 raises it to 800 and a later 600 leaves it. Long.MAX_VALUE, passed for a
   * loss, never replaces a time.
   */
  private void updateLeaderboards(Mode mode, int score, int tile, long time) {
    if (Mode.MODE_2048.equals(mode) && score > outbox.score) {
      outbox.score = score;
    }
    if (Mode.MODE_4096.equals(mode) && score > outbox.score4096) {
      outbox.score4096 = score;
    }
    if (Mode.MODE_ENDLESS.equals(mode) && score > outbox.scoreEndless) {
      outbox.scoreEndless = score;
    }
    if (Mode.MODE_2048.equals(mode) && time != Long.MAX_VALUE && time < outbox.time) {
      outbox.time = time;
    }
    if (Mode.MODE_4096.equals(mode) && time != Long.MAX_VALUE && time < outbox.time4096) {
      outbox.time4096 = time;
    }
    if (tile > outbox.tile) {
      outbox.tile = tile;
    }
  }

  protected GoogleApiClient getApiClient() {
    return getGameHelper().getApiClient();
  }

  /**
   * Requires both a network connection and a signed-in helper.
   */
  protected boolean isSignedIn() {
    // Only signed in if a network connection is available
    return Utils.isConnected(getApplicationContext()) && getGameHelper().isSignedIn();
  }

  protected void beginUserInitiatedSignIn() {
    getGameHelper().beginUserInitiatedSignIn();
  }

  protected void signOut() {
    getGameHelper().signOut();
  }

  protected void showAlert(String message) {
    getGameHelper().makeSimpleDialog(message).show();
  }

  protected void showAlert(String title, String message) {
    getGameHelper().makeSimpleDialog(title, message).show();
  }

  protected void enableDebugLog(boolean enabled) {
    mDebugLog = enabled;
    getGameHelper().enableDebugLog(enabled);
  }

  protected void enableDebugLog(boolean enabled, String tag) {
    mDebugLog = enabled;
    mDebugTag = tag;
    getGameHelper().enableDebugLog(enabled, tag);
  }

  protected String getInvitationId() {
    return getGameHelper().getInvitationId();
  }

  protected void reconnectClient() {
    getGameHelper().reconnectClient();
  }

  protected boolean hasSignInError() {
    return getGameHelper().hasSignInError();
  }

  protected GameHelper.SignInFailureReason getSignInError() {
    return getGameHelper().getSignInError();
  }

  /** Show achievements UI (or an alert when not signed in) */
  public void showAchievementsRequested() {
    if (isSignedIn()) {
      startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_UNUSED);
    } else {
      showAlert(getString(R.string.achievements_not_available));
    }
  }

  /** Show leaderboard UI (or an alert when not signed in) */
  public void showLeaderboardsRequested() {
    if (isSignedIn()) {
      startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
    } else {
      showAlert(getString(R.string.leaderboards_not_available));
    }
  }

  /**
   * Setting ended before stopTimer keeps a tick already running from rescheduling. Time is read
   * after the stop, so for example 90000 ms saved plus 30000 ms in this run gives 120000. Local
   * bests are handled first so their messages appear in one dialog, then the outbox is updated and
   * pushed.
   */
  @Override
  public void onEnteredScore(Mode mode, int score, int tile) {
    manageInterstitialAd();

    // takes into account final time
    ended = true;
    stopTimer();
    resetTitle();
    long time = (currentTime + initTime);

    // Manage local score
    manageLocalScore(mode, score);

    // Manage local time
    manageLocalTime(mode, time);

    // Manage local reached tile
    manageLocalTile(tile);

    // Manage Msgs
    manageMsgs();

    // check achievements
    checkForAchievements(mode, score, tile, time);

    // update leaderboards
    updateLeaderboards(mode, score, tile, time);

    // increment achievements
    outbox.incAchievement(R.string.achievement_mustache, 1);
    outbox.incAchievement(R.string.achievement_robin, 1);
    outbox.incAchievement(R.string.achievement_spiderman, 1);
    outbox.incAchievement(R.string.achievement_robocop, 1);
    outbox.incAchievement(R.string.achievement_iron_man, 1);

    pushAccomplishments();
  }

  /**
   * Long.MAX_VALUE is passed as the time, so a loss never records a best time or a leaderboard
   * time.
   */
  @Override
  public void onLose(Mode mode, int score, int tile) {
    manageInterstitialAd();

    // no time on a lost game
    ended = true;
    stopTimer();
    resetTitle();

    // Manage local score
    manageLocalScore(mode, score);

    // Manage local reached tile
    manageLocalTile(tile);

    // Manage Msgs
    manageMsgs();

    // check achievements
    checkForAchievements(mode, score, tile, Long.MAX_VALUE);

    // update leaderboards
    updateLeaderboards(mode, score, tile, Long.MAX_VALUE);

    // increment achievements
    outbox.incAchievement(R.string.achievement_angry, 1);
    outbox.incAchievement(R.string.achievement_casper, 1);
    outbox.incAchievement(R.string.achievement_determinated, 1);
    outbox.incAchievement(R.string.achievement_explosion, 1);
    outbox.incAchievement(R.string.achievement_furious, 1);
    outbox.incAchievement(R.string.achievement_psychotic, 1);
    outbox.incAchievement(R.string.achievement_tenacious, 1);
    outbox.incAchievement(R.string.achievement_incredible, 1);

    pushAccomplishments();
  }

  /**
   * Each move counts toward the ad threshold as well as the move-based achievements.
   */
  @Override
  public void onPlayed() {
    manageInterstitialAd();

    // increment achievements
    outbox.incAchievement(R.string.achievement_student, 1);
    outbox.incAchievement(R.string.achievement_sleepy, 1);
    outbox.incAchievement(R.string.achievement_rocker, 1);
    outbox.incAchievement(R.string.achievement_spock, 1);
    outbox.incAchievement(R.string.achievement_zorro, 1);
    outbox.incAchievement(R.string.achievement_scorpion, 1);
    outbox.incAchievement(R.string.achievement_ninja, 1);
    outbox.incAchievement(R.string.achievement_mister_t, 1);
    outbox.incAchievement(R.string.achievement_crazy, 1);
    outbox.incAchievement(R.string.achievement_rock_star, 1);
    outbox.incAchievement(R.string.achievement_batman, 1);

    pushAccomplishments();
  }

  @Override
  public void share(int score) {
    Utils.shareScore(getApplicationContext(), score);
  }

  /**
   * The fragment reports whether its game has ended and its undo count. For an unfinished game,
   * the saved time is reloaded and the next tick starts a new run on top of it.
   */
  @Override
  public void syncState(boolean state, int nbUndo) {
    this.ended = state;
    if(!ended) {
      this.startTime = 0;
      this.initTime = getPreferences(MODE_PRIVATE).getLong("initTime", 0);
    }
    this.nbUndo = nbUndo;
    supportInvalidateOptionsMenu();
  }

  @Override
  public void fragmentResumed() {
    // Cleared before newGame so the reset and its toast happen once per change.
    if (GAME_ENDS_CHANGED) {
      GAME_ENDS_CHANGED = false;
      newGame();
      Mode mode = Utils.currentMode(getApplicationContext());
      Toast.makeText(getApplicationContext(), getString(R.string.game_ends_now).replace("#mode#", getString(mode.id)), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Stores the new undo count and rebuilds the menu so the undo title and enabled state follow it.
   */
  @Override
  public void onMove(int nbUndo) {
    this.nbUndo = nbUndo;
    supportInvalidateOptionsMenu();
  }

  /**
   * Reset the timer, and the boolean, to be ready again
   */
  public void resetGame() {
    // Clearing ended lets the timer loop keep rescheduling; zero times make the next tick start
    // counting from now.
    resetTitle();
    this.ended = false;
    this.startTime = 0;
    this.initTime = 0;
  }

  // Methods to manage timer
  private Handler timerHandler = new Handler() {
    @Override
    public void handleMessage(Message m) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          updateTimer(currentTime + initTime);
        }
      });
    }
  };

  /**
   * The first tick of a run fixes startTime; each tick recomputes the run's elapsed ms, asks for a
   * title refresh, and reposts itself every 100 ms until ended is true.
   */
  private Runnable timerTask = new Runnable() {
    @Override
    public void run() {
      if (startTime == 0) {
        startTime = System.currentTimeMillis();
      }
      currentTime = System.currentTimeMillis() - startTime;
      timerHandler.sendEmptyMessage(0);
      if (!ended) {
        timerHandler.postDelayed(this, 100);
      }
    }
  };

  /**
   * While a game is running the title shows the formatted time; once it has ended, the plain title
   * is shown.
   */
  private void updateTimer(long currentTime) {
    if (!ended) {
      setTitle(getString(R.string.title_timer).replace("#timer#", Utils.formatTime(currentTime)));
    } else {
      setTitle(R.string.title);
    }
  }

  private void resetTitle() {
    setTitle(R.string.title);
  }

  private void startTimer() {
    startTime = 0;
    currentTime = 0;
    // Removing pending callbacks first keeps two tick loops from running at once; the first tick
    // comes 100 ms later.
    timerHandler.removeCallbacks(timerTask);
    timerHandler.postDelayed(timerTask, 100);
  }

  private void stopTimer() {
    timerHandler.removeCallbacks(timerTask);
  }

  /**
   * Folds the current run into initTime and persists it, so for example 40000 plus 15000 stores
   * 55000. An ended game stores 0, so the next resume starts from zero.
   */
  private void saveInitTime() {
    if (!ended) {
      initTime = currentTime + initTime;
      SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
      spe.putLong("initTime", initTime);
      spe.commit();
    } else {
      SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
      spe.putLong("initTime", 0);
      spe.commit();
    }
  }

  /**
   * Only for an unfinished game: loads the saved total, zeroes the current run and shows the
   * loaded time at once.
   */
  private void restoreInitTime(long defVal) {
    if(!ended) {
      initTime = getPreferences(MODE_PRIVATE).getLong("initTime", defVal);
      startTime = 0;
      currentTime = 0;
      updateTimer(initTime);
    }
  }

  // In App Billing methods

  private void saveBillingData() {
    // save Cheats
    Utils.storeCheats(getApplicationContext(), Arrays.asList(new Integer[]{cheat2.val, cheat4.val, cheat8.val}));
  }

  // Restore cheat state
  private void loadBillingData() {
    // Prefers the stored list; when it is missing or empty, each count falls back to a per-SKU
    // preference defaulting to CHEAT_MAX. A shorter list sets only its leading counters.
    List<Integer> cheats = Utils.loadCheats(getApplicationContext());
    if (cheats == null || cheats.isEmpty()) {
      cheat2.val = Utils.getPreferenceValue(SKU_CHEAT_2, CHEAT_MAX, getApplicationContext());
      cheat4.val = Utils.getPreferenceValue(SKU_CHEAT_4, CHEAT_MAX, getApplicationContext());
      cheat8.val = Utils.getPreferenceValue(SKU_CHEAT_8, CHEAT_MAX, getApplicationContext());
    } else {
      int size = cheats.size();
      if (size > 0) {
        cheat2.val = cheats.get(0);
        if (size > 1) {
          cheat4.val = cheats.get(1);
          if (size > 2) {
            cheat8.val = cheats.get(2);
          }
        }
      }
    }
  }

  // Listener that's called when we finish querying the items and subscriptions we own
  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    // On failure the user is alerted. A pending two-cheat purchase is consumed, and that consume
    // callback then refreshes the UI; otherwise the UI is refreshed here.
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      // Have we been disposed of in the meantime? If so, quit.
      if (iabHelper == null) return;

      if (result.isFailure()) {
        complain(R.string.error_query_inventory, "" + result);
        return;
      } else {
        // check for cheat delivery
        Purchase cheat2Purchase = inventory.getPurchase(SKU_CHEAT_2);
        if (cheat2Purchase != null && verifyDeveloperPayload(cheat2Purchase)) {
          // consume
          iabHelper.consumeAsync(inventory.getPurchase(SKU_CHEAT_2), mConsumeFinishedListener);
          return;
        }
      }
      updateUiForBilling();
      setWaitScreen(false);
    }
  };

  // Called when consumption is complete
  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    // A successful consume replaces the matching counter with CHEAT_MAX rather than adding to it,
    // so 2 left becomes 5. An unknown SKU keeps total at -1, so no alert or save happens.
    public void onConsumeFinished(Purchase purchase, IabResult result) {

      // if we were disposed of in the meantime, quit.
      if (iabHelper == null) return;

      // We know this is the "cheat" or other item.
      if (result.isSuccess()) {

        int total = -1;
        String type = "";

        if (SKU_CHEAT_2.equals(purchase.getSku())) {
          cheat2.val = CHEAT_MAX; // add CHEAT_MAX cheat to inventory
          total = cheat2.val;
          type = "2";
        } else if (SKU_CHEAT_4.equals(purchase.getSku())) {
          cheat4.val = CHEAT_MAX; // add CHEAT_MAX cheat to inventory
          total = cheat4.val;
          type = "4";
        } else if (SKU_CHEAT_8.equals(purchase.getSku())) {
          cheat8.val = CHEAT_MAX; // add CHEAT_MAX cheat to inventory
          total = cheat8.val;
          type = "8";
        }

        if (total != -1) {
          // alert the user
          alert(getString(R.string.cheat_to_use).replace("#total#", "" + total).replace("#type#", type));
          // save cheats
          saveBillingData();
        }

      } else {
        complain(R.string.error_consuming_item, "" + result);
      }
      updateUiForBilling();
      setWaitScreen(false);
    }
  };


  // Callback for when a purchase is finished
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    // Failures alert the user and hide the wait screen; successful cheat purchases are consumed,
    // and the consume callback then credits them.
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

      purchaseFlowLaunched = false;

      // If we were disposed of in the meantime, quit.
      if (iabHelper == null) return;

      if (result.isFailure()) {
        complain(R.string.error_purchasing, "" + result);
        setWaitScreen(false);
        return;
      }
      // verify developer
      else if (!verifyDeveloperPayload(purchase)) {
        complain(R.string.error_purchasing_authentication, "");
        setWaitScreen(false);
        return;
      }
      // cheat purchase has succeeded
      else if(SKU_CHEAT_2.equals(purchase.getSku())
        || SKU_CHEAT_4.equals(purchase.getSku())
        || SKU_CHEAT_8.equals(purchase.getSku())){
          // consume it
          iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
      }

    }
  };

  /**
   * Verifies the developer payload of a purchase.
   */
  public boolean verifyDeveloperPayload(Purchase p) {
    p.getDeveloperPayload();
    return true;
  }

  /** Enables or disables the IAP "please wait" screen. */
  public void setWaitScreen(boolean set) {
    BoardFragment boardFragment = (BoardFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
    if(boardFragment != null) {
      boardFragment.wait(set);
    }
  }

  // updates UI to reflect model
  public void updateUiForBilling() {
    if (cheatMenu != null) {
      cheatMenu.setTitle(getString(R.string.cheat) + " (" + cheat2.val + ")");
    }
    if (cheat4Menu != null) {
      cheat4Menu.setTitle(getString(R.string.cheat_4) + " (" + cheat4.val + ")");
    }
    if (cheat8Menu != null) {
      cheat8Menu.setTitle(getString(R.string.cheat_8) + " (" + cheat8.val + ")");
    }
  }

  // updates UI to reflect model
  public void updateUiUndo(int nbUndo) {
    if (undoMenu != null) {
      undoMenu.setTitle(getString(R.string.undo) + " (" + nbUndo + ")");
      undoMenu.setEnabled(nbUndo > 0);
    }
  }

  /**
   * Manage the cheat use.
   *
   * @param cheat    cheat value.
   * @param msg      (R.string) alert message in case you can't use the cheat.
   * @param sku      (String) SKU of the item cheat to purchase.
   * @param rang     (int) rang of the cheat : 1 for two cheat, 2 for four cheat, 3 for eight cheat
   */
  public void manageCheat(MutableInt cheat, int msg, String sku, int rang) {
    if (cheat.val > 0) {
      BoardFragment boardFragment = (BoardFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
      boolean canCheat = boardFragment.canCheat(rang);
      if (canCheat) {
        cheat.val--;
        saveBillingData();
        updateUiForBilling();
        Utils.saveInPreferences(getApplicationContext(), sku, cheat.val);
        if (boardFragment != null) {
          boardFragment.doCheat(rang);
          outbox.punkAchvt = true;
          outbox.incAchievement(R.string.achievement_jack_sparrow, 1);
          outbox.incAchievement(R.string.achievement_commandant, 1);
          outbox.incAchievement(R.string.achievement_engineer, 1);
          outbox.incAchievement(R.string.achievement_alien, 1);
          pushAccomplishments();
        }
      } else {
        alert(getString(msg));
      }
    } else if (!purchaseFlowLaunched) {
      setWaitScreen(true);
      saveInitTime();
      String payload = "";
      purchaseFlowLaunched = true;
      iabHelper.launchPurchaseFlow(MainActivity.this, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
    }
  }

  private void complain(int msgId, String message) {
    // Only the resource message is shown; the detail argument is not displayed.
    alert(getString(msgId));
  }

  private void alert(String message) {
    new MaterialDialog.Builder(this)
      .content(message)
      .positiveText(android.R.string.ok)
      .show();
  }

  /**
   * Reads the stored bests into the custom view; a time still at Long.MAX_VALUE shows the
   * default_time text instead of a formatted time.
   */
  private void showRecords() {
    MaterialDialog dialog = new MaterialDialog.Builder(MainActivity.this)
      .title(R.string.records)
      .customView(R.layout.best_records, true)
      .positiveText(android.R.string.ok)
      .build();

    dialog.getCustomView();

    Context context = getApplicationContext();

    int score = Utils.getPreferenceValue(Utils.BEST_SCORE, 0, context);
    int score4096 = Utils.getPreferenceValue(Utils.BEST_SCORE_4096, 0, context);
    int scoreEndless = Utils.getPreferenceValue(Utils.BEST_SCORE_ENDLESS, 0, context);
    int tile = Utils.getPreferenceValue(Utils.TILE, 0, context);
    long time = Utils.getPreferenceValue(Utils.TIME, Long.MAX_VALUE, context);
    long time4096 = Utils.getPreferenceValue(Utils.TIME_4096, Long.MAX_VALUE, context);

    TextView tmp = (TextView)dialog.findViewById(R.id.scoreVal);
    tmp.setText(""+score);

    tmp = (TextView)dialog.findViewById(R.id.score_4096_Val);
    tmp.setText(""+score4096);

    tmp = (TextView)dialog.findViewById(R.id.score_endless_Val);
    tmp.setText(""+scoreEndless);

    tmp = (TextView)dialog.findViewById(R.id.tileVal);
    tmp.setText(""+tile);

    tmp = (TextView)dialog.findViewById(R.id.timeVal);
    tmp.setText(time != Long.MAX_VALUE ? Utils.formatTime(time) : getString(R.string.default_time));

    tmp = (TextView)dialog.findViewById(R.id.time_4096_Val);
    tmp.setText(time4096 != Long.MAX_VALUE ? Utils.formatTime(time4096) : getString(R.string.default_time));

    dialog.show();
  }

  private void generateInterstitialThresold() {
    // Threshold for the next ad, drawn from the MIN..MAX range.
    adCounterThresold = Utils.randomBetween(AD_COUNTER_THRESOLD_MIN, AD_COUNTER_THRESOLD_MAX);
  }

  private void configureInterstitialAd() {
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));
    // The counter and threshold are set before the first ad is requested.
    resetAndLoadInterstitialAd();
  }

  private void resetAndLoadInterstitialAd() {
    resetInterstitialAd();
    loadInterstitialAd();
  }

  private void loadInterstitialAd() {
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);
  }

  private void resetInterstitialAd() {
    adCounter = 0;
    generateInterstitialThresold();
  }

  private void manageInterstitialAd() {
    manageInterstitialAd(true);
  }

  /**
   * Each game event increments the counter. Once it exceeds the threshold and a network connection
   * exists, a loaded ad is shown and the counter, threshold and ad are reset; otherwise a load is
   * requested and the next event tries again. With a threshold of 3, the fourth event is the first
   * that can show an ad.
   */
  private void manageInterstitialAd(boolean show) {
    adCounter++;
    if(adCounter > adCounterThresold && show && Utils.isConnected(getApplicationContext()) && interstitialAd != null) {
      if(interstitialAd.isLoaded()) {
        interstitialAd.show();
        resetAndLoadInterstitialAd();
      } else {
        loadInterstitialAd();
      }
    }
  }

  /**
   * Sends an analytics screen view on every resume.
   */
  protected void sendScreenView(Activity context) {
    Tracker t = ((Puzzle2048Application) context.getApplication()).getTracker(Puzzle2048Application.TrackerName.APP_TRACKER);
    t.setScreenName(ScreenNames.MAIN);
    t.send(new HitBuilders.AppViewBuilder().build());
  }
}
