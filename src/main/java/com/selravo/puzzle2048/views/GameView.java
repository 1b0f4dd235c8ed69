/*
 * Draws a GameGrid board on a canvas, turns touch drags into moves, and animates tile slides,
 * merges and appearances. The constructor reads the style attributes into paints, onSizeChanged
 * lays out the board panel, the score bubbles and the first cell, and onDraw paints the
 * background, cells, tiles, the end-of-game overlay and both scores. onTouchEvent records where a
 * drag starts and how far it has gone, and onDraw turns that offset into a direction and a sliding
 * offset. On release the model makes the move, the returned actions drive the frame-timed
 * animation, and the fragment is told the result. setModel must come before the first layout,
 * because onSizeChanged and onDraw do nothing without a model, and the fragment must be set before
 * a move is released because that path calls it directly.
 */
package com.selravo.puzzle2048.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selravo.puzzle2048.R;
import com.selravo.puzzle2048.fragments.BoardFragment;
import com.selravo.puzzle2048.model.GameGrid;
import com.selravo.puzzle2048.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A view implementing the game grid, including animations and gesture detection.
 * Completely tied to the XML resource view definition.
 */
public class GameView extends View {

	/**
	 * Size in dp, passed through Utils.dpiToPixels for the bubble text and for sizing the bubbles.
	 */
	public static final float SCORE_TXT_SIZE = 22f;

	/** The game grid model */
	private GameGrid model;

    /** The game fragment */
    private BoardFragment boardFragment;

	/** Paint for drawing background and grid structure. */
	private Paint mainRectPaint;
	/** Paint used to head score */
	private Paint scorePaint = new Paint();
	/** Rectangle score */
	private RectF scoreRect;
    /** Rectangle best score */
    private RectF bestScoreRect;
    /** Paint used to head best score */
    private Paint bestScorePaint;

	/** Result game painting **/
	private Paint resultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused to hold the bounds of "A", from which the overlay derives its line step.
	 */
	private Rect resultRect = new Rect();

	/** Paint used to draw background  */
	private Paint backgroundPaint;


	/** Graphic definitions to be derived from the style attributes. */
	private int backgroundColor;
	private int mainRectColor;
	/**
	 * Used as both corner radii of the panel and of every empty cell.
	 */
	private int mainRectRoundAngles;
	private int gridRectColor;
	/**
	 * Pixel gap between neighbouring cells, used in the layout and in every cell offset.
	 */
	private int gridSpacing;
	/**
	 * Inset between the panel edge and the outer cells.
	 */
	private int gridMargins;
	/**
	 * Inset of the panel from the view edges.
	 */
	private int outsideMargins;

	/**
	 * Covers the whole view and is rebuilt on each size change.
	 */
	private RectF backgroundRect;
	/** Rectangle delineating the actual game grid. */
	private RectF mainRect;
	/** Temp rectangle to reduce allocations. */
	private RectF gridTempRect = new RectF();
	/** Temp rectangle to reduce allocations. */
	private RectF gridLeftTopRect = new RectF();
	/** Paint for the grid cells. */
	private Paint gridPaint = new Paint();
	/** Instance of a fancy cell display class for rounded panels. */
	private TileView tileView;
	/** Offset buffer for fancy move animations. */
	private Point fancyGridOffset = new Point();
	/** Last move direction (for fancy animations). */
	private GameGrid.DIRECTION lastDir = GameGrid.DIRECTION.NONE;
	/** Coordinates for gesture detection. */
	private Point gestureCenter = new Point();
	/** Temporary offset values for animations. */
	public Point gestOffset = new Point();
	/** Length of last offset for animations. */
	private int offsetSize = 0; 
	
	/** List of animations currently going on (inside the game grid). */
	public List<GameGrid.Action> animList = null;
	/** Handler for animations. */
	private Handler animHandler = new Handler();
	/** Animation start time. */
	private int animStartTime = (int) System.currentTimeMillis();
	/** Animation last offset. */
	private Point animLastOffset = new Point();
	/** Appearance animation delay. */
	private static final int ANIM_CREATE_DELAY = 40;
	/** Appearance animation duration. */
	private static final int ANIM_CREATE_DURATION = 60;
	/** Move/merge animation duration. */
	private static final int ANIM_DURATION = 70;
	/** Delay between each frames. */
	private static final int ANIM_FRAMEDELAY = 10;
	/** Animate fade gameover. */
	private int animFadeGameover = 0;
	/** Animate must stop. */
	private boolean animStop = false;
	/** Fade limit for game over. */
	private static final int FADE_LIMIT = 220;
	
	
	/**
	 * Tap target of the share label and icon on the end overlay; null means no share tap is
	 * accepted.
	 */
	private RectF shareRect;
	private Bitmap shareBmp;
	
	
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Default values
		final TypedArray array = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.com_selravo_puzzle2048_GameView, 0, 0);

		// These are used to generate all the cell tile shapes.
		int tileBackgroundColor = 0;
		// The colour attributes are strings parsed with Color.parseColor, while the base tile
		// colour is read as an integer.
		try {
			backgroundColor = Color.parseColor(array.getString(R.styleable.com_selravo_puzzle2048_GameView_viewBackground));
			mainRectColor = Color.parseColor(array.getString(R.styleable.com_selravo_puzzle2048_GameView_panelColor));
			mainRectRoundAngles = array.getInteger(R.styleable.com_selravo_puzzle2048_GameView_angles, 0);
			gridRectColor = Color.parseColor(array.getString(R.styleable.com_selravo_puzzle2048_GameView_slotColor));
			gridSpacing = array.getInteger(R.styleable.com_selravo_puzzle2048_GameView_gridSpacing, 0);
			gridMargins = array.getInteger(R.styleable.com_selravo_puzzle2048_GameView_insideMargins, 1);
			outsideMargins = array.getInteger(R.styleable.com_selravo_puzzle2048_GameView_outsideMargins, 1);
			tileBackgroundColor = array.getInteger(R.styleable.com_selravo_puzzle2048_GameView_baseTileColor, 0);
			tileView = new DefaultTileView(context, tileBackgroundColor);

		} finally {
			// Recycling sits in finally so the TypedArray is released even if parsing throws.
			array.recycle();
		}

		mainRectPaint = new Paint();
		mainRectPaint.setColor(mainRectColor);
		mainRectPaint.setAntiAlias(true);

		gridPaint = new Paint();
		gridPaint.setColor(gridRectColor);
		gridPaint.setAntiAlias(true);

		scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scorePaint.setColor(mainRectColor);
		scorePaint.setStyle(Paint.Style.FILL);
		bestScorePaint = new Paint(scorePaint);
		// The best-score bubble copies the score paint and only changes its colour.
		bestScorePaint.setColor(Color.parseColor("#f67c5f"));

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.FILL);

		resultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		resultPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Decoded once here and drawn under the share label on each overlay frame.
        shareBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_share);
	}
	
	public void setBoardFragment(BoardFragment boardFragment) {
        this.boardFragment = boardFragment;
    }

	/**
	 * No layout is recomputed here; onSizeChanged only builds the rectangles if a model is already
	 * set.
	 */
	public void setModel(GameGrid model) {
		this.model = model;
	}

    /**
     * The value is recomputed by updateFancyGridOffset on the next draw.
     */
    public void setLastDir(GameGrid.DIRECTION lastDir) {
        this.lastDir = lastDir;
    }
    
	/** Need to recalculate everything when the dimensions change.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.model != null) {
			// Portrait places a board of height w centred vertically: with w=1080 and h=1920 the
			// panel spans 420 to 1500, and the bubbles share the 420 px band above it.
			if (w <= h) {
				mainRect = new RectF(0 + outsideMargins, (h/2) - (w/2), w - outsideMargins, (h/2) + (w/2));
				
				Paint p = new Paint();
				p.setTextSize(Utils.dpiToPixels(getContext(), SCORE_TXT_SIZE));
				// Width of the padded text " 50000 " serves as half the bubble width, so a score
				// that size fits.
				float middleScoreTxt = p.measureText(" " + 50000 + " ");
				// Bubbles are centred at w/4 and 3w/4 and take the middle two thirds of the band:
				// a 420 px band gives top 70 and bottom 350.
				scoreRect = new RectF((w / 2) - (w / 4) - middleScoreTxt, ((h/2) - (w/2)) / 2f - ((h/2) - (w/2)) / 3f, (w / 2) - (w / 4) + middleScoreTxt, ((h/2) - (w/2)) / 2f + ((h/2) - (w/2)) / 3f);
				bestScoreRect = new RectF((w / 2) + (w / 4) - middleScoreTxt, ((h/2) - (w/2)) / 2f - ((h/2) - (w/2)) / 3f, (w / 2) + (w / 4) + middleScoreTxt, ((h/2) - (w/2)) / 2f + ((h/2) - (w/2)) / 3f);
			}
			else {
				// Landscape places a square of side h minus both margins on the left, with the
				// bubbles in a column to its right.
				mainRect = new RectF(outsideMargins, 0 + outsideMargins, h - outsideMargins, h - outsideMargins);
				
				Paint p = new Paint();
				p.setTextSize(Utils.dpiToPixels(getContext(), SCORE_TXT_SIZE));
				float middleScoreTxt = p.measureText(" " + 50000 + " ");
				// Bubbles are centred horizontally between the panel and the right edge,
				// vertically at h/4 and 3h/4, with half height h/8: h=1080 gives 135 to 405 and
				// 675 to 945.
				scoreRect = new RectF(((outsideMargins + h) + w) / 2f - middleScoreTxt, (h / 2) - (h / 4) - (((h / 2) - (h / 4)) / 2), ((outsideMargins + h) + w) / 2f + middleScoreTxt, (h / 2) - (h / 4) + (((h / 2) - (h / 4)) / 2));
				bestScoreRect = new RectF(((outsideMargins + h) + w) / 2f - middleScoreTxt, (h / 2) + (h / 4) - (((h / 2) - (h / 4)) / 2), ((outsideMargins + h) + w) / 2f + middleScoreTxt, (h / 2) + (h / 4) + (((h / 2) - (h / 4)) / 2));
			}
			
			backgroundRect = new RectF(0, 0, w, h);
			
			// Cell size is the panel size minus both inner margins and all gaps, divided by the
			// cell count and truncated: 1060 px, margins 10, spacing 10, 4 cells gives 252.
			int gridRectSizeX = (int) ((mainRect.width() - (gridMargins * 2) - ((model.sizeX - 1) * gridSpacing)) / model.sizeX);
			int gridRectSizeY = (int) ((mainRect.height() - (gridMargins * 2) - ((model.sizeY - 1) * gridSpacing)) / model.sizeY);
			// Only cell (0,0) is stored; every other cell is this rect moved by (size + spacing)
			// times its index.
			gridLeftTopRect.set(mainRect.left + gridMargins,
					mainRect.top + gridMargins,
					mainRect.left + gridMargins + gridRectSizeX,
					mainRect.top + gridMargins + gridRectSizeY);
		}
	}

	
	/**
	 * Draws one frame of the move animation and returns false, clearing animList, once it has
	 * ended so onDraw falls back to the static grid.
	 */
	private boolean anim (Canvas canvas) {
		// Move progress runs from 0 to 1 over ANIM_DURATION, 70 ms.
		double time = ((int) System.currentTimeMillis() - animStartTime) / (double) ANIM_DURATION;
		// Appearance progress starts 40 ms after the move and spans 100 ms, so the whole animation
		// ends 140 ms after start.
		double createTime = ((int) System.currentTimeMillis() - animStartTime - ANIM_CREATE_DELAY) / 100.0;
		if (createTime < 0.0) {
			createTime = 0.0;
		}
		if (createTime > 1.0) {
			animList = null;
			return false;
		}
		if (time > 1.0) {
			time = 1.0;
		}
		// Cube-root easing makes tiles move fast at first: progress 0.125 becomes about 0.5.
		time = Math.pow(time, 0.33);
		// Three passes give a fixed z-order: type 1 actions first, then type 3 drawn with rang + 1
		// and alpha falling as time rises, then type 2 with alpha createTime once it has started.
		for (int animPhase = 0; animPhase < 3; animPhase++) {
			for (GameGrid.Action action: animList) {
				// Position is interpolated in cell units and then turned into pixels from the
				// first cell.
				double ox = action.oldX + (action.newX - action.oldX) * time;
				double oy = action.oldY + (action.newY - action.oldY) * time;
				gridTempRect.offsetTo((float)(gridLeftTopRect.left + ((gridLeftTopRect.width() + gridSpacing) * ox)),
						(float)(gridLeftTopRect.top + ((gridLeftTopRect.height() + gridSpacing) * oy)));
				// Only moving tiles get the drag offset left at release, scaled down to zero as
				// time reaches 1, so a slide carries on from where the finger left it.
				if (!((action.oldX == action.newX) && (action.oldY == action.newY))) {
					gridTempRect.offset((float) (animLastOffset.x * (1.0 - time)), (float) (animLastOffset.y * (1.0 - time)));
				}
				if ((action.type == 1) && (animPhase == 0)) {
					tileView.draw(canvas, gridTempRect, action.rang, 0);
				}
				else if ((action.type == 3) && (animPhase == 1)) {
					tileView.draw(canvas, gridTempRect, action.rang + 1, (float) (1.0 - time));
				}
				else if ((action.type == 2) && (animPhase == 2) && (createTime != 0.0)) {
					tileView.draw(canvas, gridTempRect, action.rang, (float) createTime);
				}
			}						
		}
		return true;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.model != null) {
			// Draw the background...
			canvas.drawRect(backgroundRect, backgroundPaint);

			// Draw the main rect
			canvas.drawRoundRect(this.mainRect, this.mainRectRoundAngles, this.mainRectRoundAngles, this.mainRectPaint);			

			// Draw the game grid cells. Fancy if a sliding motion is on.
            gridTempRect.set(this.gridLeftTopRect);

			// Must run before the passes, since they choose which tiles slide from the lastDir it
			// sets.
			updateFancyGridOffset();
			for (int phase = 0; phase < 3; phase++) {
				// This does three drawing passes in order to ensure the
				// moving cells are always above (z-order) the ones standing still.
				if ((phase > 0) && (this.animList != null) && (anim(canvas))) {
					break;
				}
				for (int xx = 0; xx < this.model.sizeX; xx++) {
					for (int yy = 0; yy < this.model.sizeY; yy++) {
						gridTempRect.offsetTo(this.gridLeftTopRect.left + ((gridLeftTopRect.width() + gridSpacing) * xx),
								this.gridLeftTopRect.top + ((gridLeftTopRect.height() + gridSpacing) * yy));
						if (phase == 0) {
							canvas.drawRoundRect(gridTempRect, this.mainRectRoundAngles, this.mainRectRoundAngles, gridPaint);
						}
						if (this.lastDir != GameGrid.DIRECTION.NONE) {
							// Tiles unable to move in lastDir are drawn at rest in pass 1; movable
							// ones follow in pass 2 shifted by fancyGridOffset, so sliding tiles
							// cover still ones.
							if ((phase == 1) && (!this.model.isAbleToMove(xx, yy, lastDir))) {
								tileView.draw(canvas, gridTempRect, this.model.get(xx, yy), 0);
							}
							if ((phase == 2) && (this.model.isAbleToMove(xx, yy, lastDir))) {
								gridTempRect.offset(this.fancyGridOffset.x, this.fancyGridOffset.y);
								tileView.draw(canvas, gridTempRect, this.model.get(xx, yy), 0);
							}
						}
						else {
							tileView.draw(canvas, gridTempRect, this.model.get(xx, yy), 0);
						}
					}
				}
			}

			//Draw the result...
            if (model.getGameState() != GameGrid.GAMESTATE.PLAY) {
				resultPaint.setColor(backgroundColor);
				
				// Each frame adds 4 to the alpha until it passes 220; it is then held at 220 and
				// animStop lets the frame loop end.
				if (animFadeGameover > FADE_LIMIT) {
					animFadeGameover = FADE_LIMIT;
					animStop = true;
				}
				else {
					animFadeGameover += 4;
				}
				 
				// Text appears from the third frame, when the alpha first reaches 12.
				if (animFadeGameover > 10) {
					resultPaint.setAlpha(animFadeGameover);
					
					// draw background
					canvas.drawRect(mainRect, resultPaint);
					
					// draw text
					resultPaint.setColor(mainRectColor);
					resultPaint.setAlpha(animFadeGameover);
					resultPaint.setTextAlign(Paint.Align.CENTER);
					resultPaint.setTextSize(Utils.dpiToPixels(getContext(), 24f));
					resultPaint.getTextBounds("A", 0, 1, resultRect);
					// Line step is 1.5 times the height of "A" at 24 dp; labels sit at -3, -1, +1,
					// +2 and +4 steps from the panel centre and the icon at 4.5.
					int textShiftY = (int) (resultRect.height() * 1.5);
					if (model.getGameState() == GameGrid.GAMESTATE.GAMEOVER) {
						canvas.drawText(boardFragment.getString(R.string.game_over).toUpperCase(), mainRect.centerX(), mainRect.centerY() + (textShiftY * -3), resultPaint);
                    }
                    else {
						canvas.drawText(boardFragment.getString(R.string.win).replace("#score#",model.getMode().key).toUpperCase(), mainRect.centerX(), mainRect.centerY() + (textShiftY * -3), resultPaint);
                    }

                    canvas.drawText(boardFragment.getString(R.string.game_score).replace("#score#", model.getScore() + ""), mainRect.centerX(), mainRect.centerY() + (textShiftY * -1), resultPaint);

					// Beating the stored high score shows two lines, the record notice and the old
					// record; otherwise one high-score line.
					if (model.getScore() > model.getHighscore()) {
						canvas.drawText(boardFragment.getString(R.string.new_record), mainRect.centerX(), mainRect.centerY() + textShiftY, resultPaint);
						canvas.drawText(boardFragment.getString(R.string.last_record).replace("#score#", model.getHighscore() + ""), mainRect.centerX(), mainRect.centerY() + (textShiftY * 2), resultPaint);
					}
					else {
						canvas.drawText(boardFragment.getString(R.string.high_score).replace("#score#",model.getHighscore() + ""), mainRect.centerX(), mainRect.centerY() + (textShiftY * 2), resultPaint);	
					}

                    String shareTxt = boardFragment.getString(R.string.share);
                    canvas.drawText(shareTxt, mainRect.centerX(), mainRect.centerY() + (textShiftY * 4), resultPaint);
                    
                    // dessin de l'image de partage
                    canvas.drawBitmap(shareBmp, mainRect.centerX() - shareBmp.getWidth()/2 , mainRect.centerY() + (int) (textShiftY * 4.5f), resultPaint);
                    float sizeShareTxt = resultPaint.measureText(shareTxt);
                    
                    // Spans 3 to 6 steps below centre, covering label and icon, as wide as the
                    // label, and is rebuilt on each overlay frame.
                    shareRect = new RectF(mainRect.centerX() - (sizeShareTxt/2f), mainRect.centerY() + (textShiftY * 3), mainRect.centerX() + (sizeShareTxt/2f), mainRect.centerY() + (textShiftY * 6));
				}
            }
            else {
            	// Resetting here makes the next end of game fade in from zero.
            	animFadeGameover = 0;
            }
            
            if (scoreRect != null) {
            	drawBubble(canvas, (int) scoreRect.left, (int) scoreRect.top, (int) scoreRect.width(), (int) scoreRect.height(), model.getScore() + "", scorePaint);
            }
            
            if (bestScoreRect != null) {
            	drawBubble(canvas, (int) bestScoreRect.left, (int) bestScoreRect.top, (int) bestScoreRect.width(), (int) bestScoreRect.height(), model.getHighscore() + "", bestScorePaint);
            }
		}
	}

	
	/**
	 * Restarts the animation clock and the repeating redraw; called with null after the game ends
	 * only to drive the overlay fade.
	 */
	public void startAnim (List<GameGrid.Action> animList) {
		this.animList = animList;
		this.animStartTime = (int) System.currentTimeMillis();
		this.animStop = false;
		this.animHandler.postDelayed(animationInvalidator, ANIM_FRAMEDELAY);
		invalidate();
	}
	
	/** Timer logic for continuous move-sliding. */
	private Runnable animationInvalidator = new Runnable(){
		@Override
		public void run(){
			GameView.this.invalidate();
			// Reposts while the fade is unfinished or a move animation remains, so the loop ends
			// once animStop is true and anim has cleared the list.
			if (!animStop || animList != null) {
				animHandler.postDelayed(this, ANIM_FRAMEDELAY);
			}
		}
   };

	/**
	 * Clamps the gesture to a cardinal direction and either calls the
	 * move method on the model or updates any in-move animations.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;
		if (this.model != null) {
			// Share taps are checked first and only while the game is over; clearing shareRect
			// stops a second tap until the overlay redraws it.
			if ((shareRect != null) && (shareRect.contains(event.getX(), event.getY())) && (this.model.getGameState() != GameGrid.GAMESTATE.PLAY)) {
				shareRect = null;
                boardFragment.share(model.getScore());
				res = true;
            }
            else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (this.model.getGameState() != GameGrid.GAMESTATE.PLAY) {
					// On an ended game a touch only restarts the redraw loop so the overlay keeps
					// fading in.
					startAnim(null);
				}
				else {
					this.gestureCenter.set((int)event.getX(), (int)event.getY());
					this.gestOffset.set(0, 0);
					this.fancyGridOffset = new Point(this.gestureCenter);
					this.lastDir = GameGrid.DIRECTION.NONE;
					// A new drag drops any running animation and ends the frame loop; drag redraws
					// then come from ACTION_MOVE.
					this.animList = null;
					animStop = true;
				}
				res = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (this.model.getGameState() == GameGrid.GAMESTATE.PLAY) {
					// Raw offset from the drag start; onDraw clamps it and picks the direction.
					this.gestOffset.set((int)event.getX()-this.gestureCenter.x,  (int)event.getY()-this.gestureCenter.y);
					invalidate();
				}
				res = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				// offsetSize comes from the last updateFancyGridOffset in onDraw, so a release
				// moves only if the drawn slide went past 30 px.
				if (this.offsetSize > MINIMAL_RANGE) {
					List<GameGrid.Action> actionList = new ArrayList<GameGrid.Action>();
					// doMove fills actionList, which then drives the animation.
					this.model.doMove(this.lastDir, actionList);
                    boardFragment.move(model.undoStack.nbUndo());
					// The current slide offset is kept so anim can continue moving tiles from
					// where they were drawn.
					this.animLastOffset.set(this.fancyGridOffset.x, this.fancyGridOffset.y);
					this.startAnim(actionList);
					// Runs after the move so the end state seen is the one this move produced.
					manageEnd();
				}
				this.gestOffset.set(0, 0);
				this.lastDir = GameGrid.DIRECTION.NONE;
				invalidate();
				res = true;
			}
			else {
				res = super.onTouchEvent(event);
			}
		}
		return res;
	}

	/** Value of "noise" abs(abs(getX)-abs(getY)) to accept as a non-diagonal gesture.
	 */
	private static final int MINIMAL_RANGE = 30;
	/**
	 * Derives the move direction from the current gesture offset and computes
	 * the clamped, eased offset used to draw the sliding tiles.
	 */
	private void updateFancyGridOffset () {
		int x = this.gestOffset.x;
		int y = this.gestOffset.y;
		
		
		// Direction changes only when one axis leads the other by more than 30 px: (50, 10) gives
		// RIGHT, while (40, 20) keeps the previous direction.
		if (Math.abs(Math.abs(x)-Math.abs(y)) > MINIMAL_RANGE) {
			if (Math.abs(gestOffset.x) > Math.abs(gestOffset.y)) {
				if (gestOffset.x > 0) 
					lastDir = GameGrid.DIRECTION.RIGHT;
				else
					lastDir = GameGrid.DIRECTION.LEFT;
			}
			else {
				if (gestOffset.y > 0) 
					lastDir = GameGrid.DIRECTION.DOWN;
				else
					lastDir = GameGrid.DIRECTION.UP;
			}
		}
		// The offset is projected onto the axis of lastDir and its sign picks the way along it, so
		// reversing the finger flips the direction; NONE falls into the horizontal branch.
		if ((this.lastDir == GameGrid.DIRECTION.DOWN) || (this.lastDir == GameGrid.DIRECTION.UP)) {
			x = 0;
			if (y > 0) 
				this.lastDir = GameGrid.DIRECTION.DOWN;
			else
				this.lastDir = GameGrid.DIRECTION.UP;
		}
		else {
			y = 0;
			if (x > 0) 
				this.lastDir = GameGrid.DIRECTION.RIGHT;
			else
				this.lastDir = GameGrid.DIRECTION.LEFT;
		}
		// Slide is capped at 68% of cell plus margin: 252 and 10 give 178 px.
		int xRange = (int) ((gridLeftTopRect.width() + gridMargins) * 0.68);
		int yRange = (int) ((gridLeftTopRect.height() + gridMargins) * 0.68);
		if (Math.abs(x) > xRange)
			x = xRange * (int) Math.signum(x);
		if (Math.abs(y) > yRange)
			y = yRange * (int) Math.signum(y);
		offsetSize = Math.max(Math.abs(x), Math.abs(y));
		// Below 30 px a cubic curve damps small drags: 15 becomes 0.125 × 30, truncated to 3; with
		// the other axis zero, the absolute sum equals the remaining offset.
		if (offsetSize < MINIMAL_RANGE) {
			x = (int) (Math.pow((x/((double)MINIMAL_RANGE)), 3) * MINIMAL_RANGE);
			y = (int) (Math.pow((y/((double)MINIMAL_RANGE)), 3) * MINIMAL_RANGE);
			offsetSize = Math.abs(x+y);
		}
		this.fancyGridOffset.set(x,y);
	}

	/**
	 * Draws a rounded bubble whose height follows the text, padded by 4 px on each side.
	 */
	private void drawBubble (Canvas canvas, int posX, int posY, int rectWidth, int rectHeigth, String msg, Paint rectPaint) {
		Paint textPaint = new Paint();
		textPaint.setColor(backgroundColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(Utils.dpiToPixels(getContext(), SCORE_TXT_SIZE));
		float sizeTxt = textPaint.measureText(msg);
		TextRect tr = new TextRect(textPaint);
		// The value prepare returns is used as the text height, and the bubble is that plus 8 px.
		int h = tr.prepare(msg, rectWidth - 8, rectHeigth - 8);
		
		Paint rect = new Paint();
		rect.setColor(rectPaint.getColor());
		rect.setStyle(Paint.Style.FILL);
		rect.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(posX, posY, posX + rectWidth, posY + h + 8), 4f, 4f, rect);
		// Text is centred using its measured width and starts 4 px below the bubble top.
		tr.draw(canvas, ((posX + (posX + rectWidth)) / 2) - ((int) sizeTxt / 2), posY + 4);
	}
	
	/**
	 * When the game has just been won or lost, clears the undo stack, stores the high score, then
	 * reports the empty undo count and the result to the fragment.
	 */
	private void manageEnd () {
        //If game finished, stop
        if (boardFragment != null) {
            if (model.getGameState() == GameGrid.GAMESTATE.WIN) {
                if (model != null) {
                    model.undoStack.clear();
                    model.updateHighscore();
                }

                boardFragment.move(model.undoStack.nbUndo());
                boardFragment.win(model.getMode(), model.getScore(), model.getMaxTile());
            }
            if (model.getGameState() == GameGrid.GAMESTATE.GAMEOVER) {
                if (model != null) {
                    model.undoStack.clear();
                    model.updateHighscore();
                }

                boardFragment.move(model.undoStack.nbUndo());
                boardFragment.lose(model.getMode(), model.getScore(), model.getMaxTile());
            }
        }
	}

	public void reset() {
		// Drops the share target so taps are not taken as shares until the overlay draws it again.
		shareRect = null;
	}
}
