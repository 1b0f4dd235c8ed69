/*
 * Hosts the 4x4 game board. One GameGrid model lives in this retained fragment and is handed to
 * the GameView on every resume, and game events from the view come back through win, lose, move
 * and share to be forwarded to the attached Listener. The model is stored in the activity's
 * private preferences: onPause writes it together with a NEW_GAME flag, and onResume restores it
 * and starts a fresh game when that flag is set. The ended flag blocks cheats once a game is won
 * or lost, and it decides whether the next resume starts over.
 */
package com.selravo.puzzle2048.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selravo.puzzle2048.R;
import com.selravo.puzzle2048.model.GameGrid;
import com.selravo.puzzle2048.model.Mode;
import com.selravo.puzzle2048.utils.Utils;
import com.selravo.puzzle2048.views.GameView;

import java.util.ArrayList;
import java.util.List;

public class BoardFragment extends Fragment {

    private Listener listener;
	private AdView adView;
	private GameView gameView;
	/**
	 * Created once with the fragment, and because the instance is retained, the same model
	 * survives configuration changes while only its views are rebuilt.
	 */
	private GameGrid gameGridModel = new GameGrid(4, 4);
	private ImageView waitImg;
	/**
	 * True once the game is won or lost. It is saved as NEW_GAME, so an ended game is replaced on
	 * the next resume instead of being restored.
	 */
	private boolean ended = false;

	public interface Listener {
	   void syncState(boolean gameEnded, int nbUndo);
		void onMove(int nbUndo);
		void onEnteredScore(Mode current, int score, int tile);
		void onLose(Mode current, int score, int tile);
		void onPlayed();
		void share(int score);
		void fragmentResumed();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setRetainInstance(true); 
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The retained fragment outlives its views, so the banner of the previous view goes first.
        if (adView != null)
            adView.destroy();
        View rootView = inflater.inflate(R.layout.board, container, false);
        waitImg = (ImageView) rootView.findViewById(R.id.waitImg);
    	adView = (AdView) rootView.findViewById(R.id.adView);
	    if (adView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
	    }
		gameView = (GameView) rootView.findViewById(R.id.game_view);
		return rootView;
    }
	
	//------------------------INTERACTIONS AVEC L'UTILISATEUR--------------------------------
    
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
        	adView.resume();
        
        
        gameView.setBoardFragment(this);
        gameView.setModel(gameGridModel);
        gameView.invalidate();

        // Doit etre appelé après avoir donné le model à la gameView
        SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
        gameGridModel.restoreState(settings);

        // getBoolean defaults to true, so a first launch with no saved preferences starts a new
        // game in the current mode. That game is started without an animation list, unlike
        // newGame.
        if (settings.getBoolean("NEW_GAME", true)){
        	gameGridModel.doNewGame(Utils.currentMode(getActivity()), null);

        	if (listener != null)
        		listener.onPlayed();
        }

        // Any state other than PLAY counts as ended, which disables cheats and makes the next
        // onPause ask for a new game.
        ended = !gameGridModel.getGameState().equals(GameGrid.GAMESTATE.PLAY);
        
    	if (listener != null)
    		listener.syncState(ended, gameGridModel.undoStack.nbUndo());

        if (gameGridModel.getGameState().equals(GameGrid.GAMESTATE.PLAY))
        	gameView.reset();
        //on appele la methode du parent quand on a fini d'appeler toutes les methodes
    	if (listener != null)
    		listener.fragmentResumed();
        
    }
    
    @Override
    public void onPause() {
    	if (adView != null)
    		adView.pause();
        super.onPause();
            
        SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // effacement de l'enregistrement precedent
        editor.clear();
        // clear() wipes every key in the activity's preference file, not only the game keys,
        // before the flag and the model state are written back. commit() writes synchronously
        // rather than in the background.
        editor.putBoolean("NEW_GAME", ended);

        gameGridModel.saveState(editor);
        editor.commit();
    }
    
    @Override
    public void onDestroy() {
    	if (adView != null)
    		adView.destroy();
        super.onDestroy();
    }
    
    
    //-------------------------------------------------------------------------------------------
    
    public void setListener(Listener listener) {
		this.listener = listener;
	}

    public void newGame() {
        // A game given up while still in PLAY is reported as a loss, so its score and tile still
        // reach the listener before the grid is replaced.
        if (listener != null && GameGrid.GAMESTATE.PLAY.equals(gameGridModel.getGameState())){
            listener.onLose(gameGridModel.getMode(), gameGridModel.getScore(), gameGridModel.getMaxTile());
        }

    	ended = false;
    	List<GameGrid.Action> animList = new ArrayList<>();
    	Mode current = Utils.currentMode(getActivity());
    	Activity activity = getActivity();
	    if (activity != null) {
		    // The stored best score for the mode's score key is pushed into the model before the
		    // new game starts. This step is skipped when the fragment has no activity.
		    int highScore = Utils.getPreferenceValue(current.scoreKey(), 0, activity.getApplicationContext());
		    gameGridModel.updateHighScore(highScore);
	    }
        // doNewGame collects the actions into animList. The view is then reset and plays those
        // actions as an animation.
        gameGridModel.doNewGame(current, animList);
        gameView.reset();

        //on lance l'animation de la grille
        gameView.startAnim(animList);

	    //on avertit d'une action
	    if (listener != null){
		    listener.onPlayed();
		    listener.onMove(gameGridModel.undoStack.nbUndo());
	    }
    }
    
    /**
     * Always false once the game has ended. Otherwise the model decides for the given rank.
     */
    public boolean canCheat(int rang){
    	return (ended) ? false : gameGridModel.canCheat(rang);
    }
    
    public void doCheat(int rang){
    	if (!ended){
	        gameGridModel.doCheat(rang);
	        gameView.invalidate();
	    	if (listener != null)
		    	listener.onMove(gameGridModel.undoStack.nbUndo());
    	}
    }
    
    /**
     * Shows or hides the waiting image. waitImg only exists after onCreateView has run.
     */
    public void wait(boolean set){
    	waitImg.setVisibility((set) ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * The game is marked ended and the score forwarded only when a listener is attached.
     */
    public void win(Mode current, int score, int tile){
        if (listener != null){
        	ended = true;
        	listener.onEnteredScore(current, score, tile);
        }
    }
    
    public void lose(Mode current, int score, int tile){
        if (listener != null){
        	ended = true;
        	listener.onLose(current, score, tile);
        }
    }
    
    public void share(int score){
        if (listener != null)
        	listener.share(score);
    }
    
    public void move(int nbUndo){
        if (listener != null)
        	listener.onMove(nbUndo);
    }
    
	/**
	 * Restores the previous grid from the undo stack, clears the view's last move direction,
	 * redraws, and reports the new undo count.
	 */
	public void undo() {
        gameGridModel.undo();
        gameView.setLastDir(GameGrid.DIRECTION.NONE);
        gameView.invalidate();
        if (listener != null)
        	listener.onMove(gameGridModel.undoStack.nbUndo());
	}

	public boolean canUndo() {
		return !gameGridModel.undoStack.isEmpty();
	}
	
	public int nbUndo() {
		return gameGridModel.undoStack.nbUndo();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        if (listener != null)
        	listener.onMove(gameGridModel.undoStack.nbUndo());
	}
}
