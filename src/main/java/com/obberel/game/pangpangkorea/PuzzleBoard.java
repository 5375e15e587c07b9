/*
 * Runs one puzzle mode as a per-frame state machine: update advances game.playState through round
 * setup, waiting for the player, firing pins, arrow cleanup, dialogs, and saving or loading, while
 * onDraw paints the same state and onTouchEvent edits it only while playState is 3. A round fills
 * a 10 by 11 grid of ball stacks, the player drags numbered pins onto empty cells and presses the
 * fire button, and each fired pin sends four shots along its row and column that pop the first
 * ball they meet. Pins fire in index order, and a pin that is already placed fires as soon as the
 * previous one finishes, which is what builds a combo. Balls left after the last pin cost arrows
 * in level 10 and end the game otherwise. Touch handling, updates, drawing and the save format in
 * states 11 and 12 all share the same field encodings, so they must change together.
 */
package com.obberel.game.pangpangkorea;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.MotionEvent;

final class PuzzleBoard extends GameView {
	final PangPangGame game;
	/**
	 * Indexed [column][row]. A positive value is the number of balls stacked in that cell and 0 is
	 * empty. A pin placed by the player is stored as -(pin index + 1), so pin 2 is -3; during
	 * random generation every pin is marked -1 instead.
	 */
	private int[][] board;
	/**
	 * Copy of board taken at the start of each round, before any pin is placed; swapBoard restores
	 * it for a retry (restoring) or for the solution replay in state 9.
	 */
	private int[][] boardBackup;
	/**
	 * Five pins; maxPin of them are live in a round. armed means placed on the board at posX/posY,
	 * targetX/targetY keep the answer cell, and step counts the charge-up updates before firing.
	 */
	private GameState[] pins;
	/**
	 * One shot per direction: index 0 moves left, 1 right, 2 up, 3 down. state 0 is idle, 1 is
	 * travelling, 2 is showing the pop for timer more ticks.
	 */
	private Shot[] shots;
	/**
	 * Arrows, live only in level 10, knock out balls left after the last pin. They carry over
	 * between rounds and are reset only when state 2 starts a new game.
	 */
	private GameState[] arrows;
	/**
	 * 0 idle, 1 dragging a pin freely, 2 pin snapped to a board cell and moved cell by cell, 3
	 * placement refused because the cell is taken, 4 fire button held; state 3 of update reads 4
	 * to fire.
	 */
	private int touchState;
	/**
	 * Board cell under the finger at the last down or move in touchState 2, used to shift the pin
	 * by whole cells.
	 */
	private int touchCellX;
	private int touchCellY;
	/**
	 * Logical position of the dragged pin's top-left; in touchState 2 it is always a cell corner
	 * inside the board.
	 */
	private int dragX;
	private int dragY;
	/**
	 * Index of the pin being dragged; it stays set after the drag ends, and onDraw draws that pin
	 * through its drag branch.
	 */
	private int dragPin;
	private int maxPin;
	private int cellWidth;
	private int cellHeight;
	private int boardX;
	private int boardY;
	private int panelX;
	private int panelY;
	/**
	 * Index of the only pin the player may fire next; pins fire strictly in index order and update
	 * never moves it past maxPin - 1.
	 */
	private int nextFire;
	/**
	 * Shot animation phase: 2 moves every travelling shot one cell, 0 tests for hits, 1 is a
	 * pause. The cycle 2, 0, 1 repeats, and onDraw also uses it to pick the shot frame.
	 */
	private int fireStep;
	/**
	 * Counts updates between animation ticks; a tick runs once frameCounter has reached 5, so
	 * shots and arrows advance every sixth update.
	 */
	private int frameCounter;
	/**
	 * When true at round setup for levels 10 and up, the board is rebuilt from boardBackup instead
	 * of being generated, giving the same layout again; the flag is cleared once used.
	 */
	boolean restoring;
	private int round;
	private int combo;
	/**
	 * Arrows lastArrow + 1 through nowArrow are armed and not yet spent, fired from the top index
	 * down. Either index may drop below 0 when there are more balls than arrows.
	 */
	private int nowArrow;
	private int lastArrow;
	private int maxArrow;
	/**
	 * True during the solution replay; it blocks combo counting and routes a clear to the solution
	 * dialog.
	 */
	private boolean solving;
	private Vibrator vibrator;

	public PuzzleBoard(PangPangGame game,
	                   Context context)
	{
		super(game.app, context);

		this.game = game;
		this.vibrator = (Vibrator)game.getSystemService(
			Context.VIBRATOR_SERVICE);
		// Geometry is in logical units; every draw multiplies by scaleFactor and adds the view
		// origin. With 30-unit cells the 10 by 11 board spans 300 by 330 units from (10, 10), and
		// the pin panel starts below it at y 351.
		this.cellWidth = 30;
		this.cellHeight = 30;
		this.boardX = 10;
		this.boardY = 10;
		this.panelX = 0;
		this.panelY = 351;

		// First index is the column (10), second the row (11); every loop and bounds check in this
		// class uses these sizes.
		this.board = new int[10][11];
		this.boardBackup = new int[10][11];
		this.pins = new GameState[5];
		this.shots = new Shot[4];
		this.arrows = new GameState[10];
		this.restoring = false;
		{
			for (int i = 0; i < 5; ++i)
				this.pins[i] = new GameState(game);
			for (int i = 0; i < 4; ++i)
				this.shots[i] = new Shot(game);
			for (int i = 0; i < 10; ++i)
				this.arrows[i] = new GameState(game);
		}
	}

	/**
	 * Builds one of the end-of-round or tutorial dialogs by id. The negative button on every
	 * dialog sets playState 11, so the next update saves the game, then clears halted and plays
	 * the selected background music.
	 */
	private void showDialog(int dialogId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(game);

		// halted stays true while the dialog is open, which blocks update. Every button sets it
		// back to false, and Back cannot close the dialog without one. The tutorial info dialog
		// (id 2) sets it to false at once, so the game runs behind it.
		builder.setCancelable(false);
		game.app.halted = true;
		switch (dialogId) {
		case 0: // ラウンドクリア
			builder.setTitle(R.string.dialogTitleRoundClear);
			builder.setMessage(R.string.dialogMsgRoundClear);
			builder.setPositiveButton(R.string.buttonNext,
				new RoundNextListener(this));
			break;
		case 1: // ゲームオーバー
			builder.setTitle(R.string.dialogTitleGameOver);
			builder.setMessage(game.getString(
				R.string.dialogMsgGameOver));
			builder.setPositiveButton(R.string.buttonSolution,
				new SolutionListener(this));
			builder.setNeutralButton(R.string.buttonRetry,
				new RetryListener(this));
			break;
		case 2: // チュートリアルの説明
			// レベルごとに連続した文字列リソースID
			builder.setTitle(R.string.tutorialTitle0 + game.app.gameLevel);
			builder.setMessage(R.string.tutorialMsg0 + game.app.gameLevel);
			game.app.halted = false;
			break;
		case 3: // チュートリアル
		case 4: // チュートリアル完結
			builder.setTitle(R.string.dialogTitleTutorial);
			builder.setMessage(dialogId == 4 ?
				game.getString(R.string.dialogMsgTutorialAll) :
				String.format(game.getString(
					R.string.dialogMsgTutorialClear),
					game.app.gameLevel + 1));
			// Only tutorial level 2 gets the go-to-title label here; both labels use the same
			// listener.
			builder.setPositiveButton(game.app.gameLevel == 2 ?
				R.string.buttonGoTitle : R.string.buttonNext,
				new TutorialNextListener(this));
			break;
		case 5: // ソリューションクリア
			// The replay is over, so solving is cleared before the player chooses whether to view
			// it again.
			solving = false;
			builder.setTitle(R.string.dialogTitleSolution);
			builder.setMessage(R.string.dialogMsgSolution);
			builder.setPositiveButton(R.string.buttonViewAgain,
				new ViewAgainListener(this));
			break;
		}
		// The tutorial info dialog labels this button Start and the others Exit; both lead through
		// the save state.
		builder.setNegativeButton(dialogId == 2 ?
			R.string.buttonStart : R.string.buttonExit,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
				                    int id)
				{
					game.playState = 11;
					game.app.halted = false;
					game.app.playBgm(game.app.selectBgmId);
				}
			});
		builder.create();
		// The dialog is shown through runOnUiThread, since Android requires dialogs to be shown on
		// the UI thread.
		game.runOnUiThread(new DelayedDialogShow(this, builder));
	}

	/**
	 * Places all four shots on one cell with the same state and a zero timer. Firing passes state
	 * 1 and the pin's cell so the shots leave it in four directions; round setup passes 0 to idle
	 * them.
	 */
	private void resetShots(int state,
	                        int x,
	                        int y)
	{
		for (int i = 0; i < 4; ++i) {
			shots[i].state = state;
			shots[i].cellX = x;
			shots[i].cellY = y;
			shots[i].timer = 0;
		}
	}

	// ピンと最も近いボールの間のランダムなマスにボールを一つ追加
	private void spreadPins(int gapAx,
	                        int gapAy,
	                        int gapBx,
	                        int gapBy,
	                        boolean lastSide)
	{
		// The gap runs from (gapAx, gapAy) up to but not including (gapBx, gapBy) along one axis,
		// with the other axis fixed. lastSide false narrows the range to start at the nearest ball
		// before gapB; true narrows it to end at the first ball at or after gapA. For example,
		// with a pin at (4, 5) and a ball at (4, 2), the upward call spreadPins(4, 0, 4, 5, false)
		// picks y from 2 to 4, and y = 2 stacks a second ball there.
		int x, y;

		// Retries while the chosen cell holds a pin, since generation marks every pin -1 and a
		// ball may not share its cell.
		do {
			if (gapAx == gapBx) {
				x = gapAx;
			} else {
				int low = gapAx;
				if (!lastSide) {
					for (int i = gapBx - 1; i >= gapAx; --i) {
						if (board[i][gapAy] > 0) {
							low = i;
							break;
						}
					}
				}
				int high = gapBx - 1;
				if (lastSide) {
					for (int i = gapAx; i < gapBx; ++i) {
						if (board[i][gapAy] > 0) {
							high = i;
							break;
						}
					}
				}
				x = low;
				if (low != high)
					x = game.app.randomInt(low, high);
			}
			if (gapAy == gapBy) {
				y = gapAy;
			} else {
				int low = gapAy;
				if (!lastSide) {
					for (int i = gapBy - 1; i >= gapAy; --i) {
						if (board[gapAx][i] > 0) {
							low = i;
							break;
						}
					}
				}
				int high = gapBy - 1;
				if (lastSide) {
					for (int i = gapAy; i < gapBy; ++i) {
						if (board[gapAx][i] > 0) {
							high = i;
							break;
						}
					}
				}
				y = low;
				if (low != high)
					y = game.app.randomInt(low, high);
			}
		} while (board[x][y] == -1);
		// Incrementing lets a ball land on an existing stack, so the new ball is still the first
		// thing that pin's shot meets in this direction.
		++board[x][y];
	}

	/**
	 * Starts a pin drag from the board or the panel, or records a press of the fire button,
	 * setting touchState to match. The result says whether a drag began; the callers in this class
	 * do not use it.
	 */
	private boolean handleTouchDown(int x,
	                                int y)
	{
		// Dividing the logical coordinate by the cell size gives the column and row, e.g. x = 100
		// gives column (100 - 10) / 30 = 3.
		int cellX = (x - boardX) / cellWidth;
		int cellY = (y - boardY) / cellHeight;

		if (cellX >= 0 && cellX < 10 &&
		    cellY >= 0 && cellY < 11)
		{
			// Picking up a placed pin decodes its index from the negative cell value, e.g. -3
			// gives pin 2, empties the cell and disarms the pin so it is drawn at the finger.
			if (board[cellX][cellY] < 0) {
				dragPin =
					-(board[cellX][cellY] + 1);
				board[cellX][cellY] = 0;
				pins[dragPin].armed = false;
				dragX = x;
				dragY = y;
				touchState = 1;
			} else {
				touchState = 0;
				return false;
			}
		} else if ((x > panelX + 245 &&
		            x < panelX + 300 &&
		            y > panelY + 10 &&
		            y < panelY + 60) && pins[nextFire].armed)
		{
			// The fire area is panel x 245 to 300 and y 10 to 60 and only responds when the next
			// pin is placed; the shot itself starts in update.
			touchState = 4;
			return false;
		} else {
			// Panel slots are 45 units apart, starting 20 units in. For example, x = panelX + 110
			// gives slot 2. Only row 0 is a slot, and only pins that are live and not yet
			// placed can be taken.
			int pinNo = (x - (panelX + 20)) / 45;
			int row = (y - (panelY + 10)) / 45;
			if (pinNo >= 0 && pinNo < maxPin &&
			    row == 0 && !pins[pinNo].armed &&
			    pins[pinNo].live)
			{
				dragPin = pinNo;
				dragX = x;
				dragY = y;
				touchState = 1;
			} else {
				touchState = 0;
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts one more pin fired in an unbroken chain, capped at 999, and saves a new best at once:
	 * level 10 updates the challenge best and every other level the survival best. Solution
	 * replays never count.
	 */
	private void addCombo() {
		if (solving) return;

		++combo;
		if (combo > 999) combo = 999;

		if (game.app.gameLevel == 10) {
			if (combo > game.app.maxCombosChallenge) {
				game.app.maxCombosChallenge = combo;
				game.app.savePreferences();
			}
		} else {
			if (combo > game.app.maxCombosSurvival) {
				game.app.maxCombosSurvival = combo;
				game.app.savePreferences();
			}
		}
	}

	/**
	 * mode 0 copies board into boardBackup; any other mode copies the backup back into board.
	 */
	private void swapBoard(int mode) {
		for (int i = 0; i < 10; ++i)
			for (int j = 0; j < 11; ++j) {
				if (mode == 0)
					boardBackup[i][j] = board[i][j];
				else
					board[i][j] = boardBackup[i][j];
			}
	}

	// 各値は 98 を足した文字として保存されている
	private void loadGame() {
		// Reverses the layout written by state 11. The board and backup are 110 characters in
		// column-major order (cell [i][j] at i * 11 + j), each pin and arrow takes 8 characters
		// (three T/F flags, then targetX, targetY, posX, posY, step) and each shot takes 4 (state,
		// cellX, cellY, timer). For example, a cell holding pin 2 was saved as code 95 and reads
		// back as 95 - 98 = -3.
		SharedPreferences settings = game.getSharedPreferences(
			"gamesave", Context.MODE_PRIVATE);
		round = settings.getInt("gamesave_round", 1);
		game.app.gameLevel = settings.getInt(
			"gamesave_level",
			10);
		combo = settings.getInt("gamesave_combo", 0);
		lastArrow = settings.getInt("gamesave_last_arrow", 0);
		nowArrow = settings.getInt("gamesave_now_arrow", 0);
		maxArrow = settings.getInt("gamesave_max_arrow", 0);
		maxPin = settings.getInt("gamesave_max_pin", 0);
		nextFire = settings.getInt("gamesave_next_fire", 0);
		String boardText = settings.getString("gamesave_board", null);
		String backupText = settings.getString("gamesave_backup", null);
		for (int i = 0; i < 10; ++i)
			for (int j = 0; j < 11; ++j) {
				board[i][j] = boardText.charAt(i*11+j) - 98;
				boardBackup[i][j] = backupText.charAt(i*11+j) - 98;
			}
		String pinText = settings.getString("gamesave_pin", null);
		for (int i = 0; i < 5; ++i) {
			pins[i].armed = pinText.charAt(i*8+0) == 'T';
			pins[i].live = pinText.charAt(i*8+1) == 'T';
			pins[i].hit = pinText.charAt(i*8+2) == 'T';
			pins[i].targetX = pinText.charAt(i*8+3) - 98;
			pins[i].targetY = pinText.charAt(i*8+4) - 98;
			pins[i].posX = pinText.charAt(i*8+5) - 98;
			pins[i].posY = pinText.charAt(i*8+6) - 98;
			pins[i].step = pinText.charAt(i*8+7) - 98;
		}
		String arrowText = settings.getString("gamesave_arrow", null);
		for (int i = 0; i < 10; ++i) {
			arrows[i].armed = arrowText.charAt(i*8+0) == 'T';
			arrows[i].live = arrowText.charAt(i*8+1) == 'T';
			arrows[i].hit = arrowText.charAt(i*8+2) == 'T';
			arrows[i].targetX = arrowText.charAt(i*8+3) - 98;
			arrows[i].targetY = arrowText.charAt(i*8+4) - 98;
			arrows[i].posX = arrowText.charAt(i*8+5) - 98;
			arrows[i].posY = arrowText.charAt(i*8+6) - 98;
			arrows[i].step = arrowText.charAt(i*8+7) - 98;
		}
		String shotText = settings.getString("gamesave_fire", null);
		for (int i = 0; i < 4; ++i) {
			shots[i].state = shotText.charAt(i*4+0) - 98;
			shots[i].cellX = shotText.charAt(i*4+1) - 98;
			shots[i].cellY = shotText.charAt(i*4+2) - 98;
			shots[i].timer = shotText.charAt(i*4+3) - 98;
		}
	}

	/**
	 * Runs one frame of the state machine in game.playState and does nothing while halted or
	 * paused. State 8 has no case, so update stays idle until a dialog button changes playState.
	 */
	@Override public final void update() {
		if (game.app.halted || game.paused) return;

		switch (game.playState) {
		case 1: // 次の盤面を作成
			solving = false;
			// round counts every setup, retries included, and both counters stop at their caps
			// instead of growing further.
			if (++round > 999) round = 999;
			if (++game.app.totalRounds > 999999) {
				game.app.totalRounds = 999999;
			}
			game.app.savePreferences();

			// A new round always starts firing from pin 0, and the board is wiped before the
			// layout is written.
			nextFire = 0;
			for (int i = 0; i < 10; ++i)
				for (int j = 0; j < 11; ++j)
					board[i][j] = 0;
			// Tutorial levels (gameLevel below 10) use fixed layouts and pin answers. Levels 10
			// and up are generated at random.
			if (game.app.gameLevel < 10) {
				switch (game.app.gameLevel) {
				case 0:
					maxPin = 1;
					board[4][2] = board[4][9] =
					board[2][5] = board[9][5] = 1;
					pins[0].targetX = 4;
					pins[0].targetY = 5;
					break;
				case 1:
					maxPin = 2;
					board[3][2] = board[1][4] =
					board[5][4] = board[7][4] =
					board[2][6] = board[9][6] =
					board[3][8] = board[5][9] = 1;
					pins[0].targetX = 3;
					pins[0].targetY = 4;
					pins[1].targetX = 5;
					pins[1].targetY = 6;
					break;
				case 2:
					maxPin = 4;
					board[4][1] = board[2][5] =
					board[8][5] = board[4][9] = 1;
					board[3][3] = board[6][3] =
					board[3][7] = board[6][7] = 2;
					board[4][5] = 4;
					pins[0].targetX = 3;
					pins[0].targetY = 5;
					pins[1].targetX = 4;
					pins[1].targetY = 3;
					pins[2].targetX = 6;
					pins[2].targetY = 5;
					pins[3].targetX = 4;
					pins[3].targetY = 7;
					break;
				default:
					break;
				}
			} else {
				maxPin = 5;
				// Generation runs in reverse. Each pin is put at a random inner cell, and one ball
				// is scattered into each of its four directions. This guarantees that firing the
				// pins in reverse order clears the board. The cells are then emptied so the pins
				// are hidden from the player. targetX/targetY keep the answer for state 9.
				if (!restoring) {
					for (int i = 0; i < maxPin; ++i) {
						int x, y;
					do{
						x = game.app.randomInt(1, 8);
						y = game.app.randomInt(1, 9);
					} while (board[x][y] != 0);
					board[x][y] = -1;
					pins[i].targetX = x;
					pins[i].targetY = y;
					// Up, down, left and right in that order; the down and right calls pass
					// exclusive ends 11 and 10 so the gap reaches the board edge.
					spreadPins(x, 0, x, y, false);
					spreadPins(x, y+1, x, 11, true);
					spreadPins(0, y, x, y, false);
					spreadPins(x+1, y, 10, y, true);
				}
				for (int i = 0; i < maxPin; ++i) {
					// The -1 marks are cleared only after all pins are placed, so later pins'
					// spreadPins calls skip the cells of earlier pins.
					board[pins[i].targetX][pins[i].targetY] = 0;
					}
				} else {
					// A retry reuses the previous layout, and the answer cells in targetX/targetY
					// are left as they were.
					restoring = false;
					swapBoard(1);
				}
			}
			// The backup is taken before any pin is placed, so restoring it gives a board with no
			// pins.
			swapBoard(0);

			// Pins beyond maxPin are made dead so the panel and firing logic skip them; every pin
			// goes back to the panel with its charge count reset.
			for (int i = 0; i < 5; ++i) {
				if (i < maxPin)
					pins[i].live = true;
				else
					pins[i].live = false;
				pins[i].armed = false;
				pins[i].step = 0;
			}
			resetShots(0, 0, 0);
			touchState = 0;
			game.app.playSound(game.app.startSoundId);
			// The round now waits for the player; tutorial levels also show their explanation,
			// which does not halt play.
			game.playState = 3;
			if (game.app.gameLevel < 10)
				showDialog(2);
			break;

		case 2: // 新しいゲームを開始
			// Level 10 starts with 10 arrows and both arrow indices on the top arrow 9; other
			// levels have none, so any ball left after the last pin ends the game.
			round = 0;
			combo = 0;
			if (game.app.gameLevel == 10) {
				maxArrow = 10;
				nowArrow = lastArrow = maxArrow - 1;
			} else {
				lastArrow = nowArrow = maxArrow = 0;
			}
			for (int i = 0; i < 10; ++i) {
				arrows[i].live = maxArrow > i;
				arrows[i].armed = false;
				arrows[i].hit = false;
				// Arrow icons sit in a row 16 units apart from panel x 65, e.g. arrow 3 at 65 + 48
				// = 113.
				arrows[i].posX = 65 + i*16;
				arrows[i].posY = 33;
			}
			if (++game.app.totalGames > 99999) {
				game.app.totalGames = 99999;
			}
			game.app.savePreferences();
			// Going through state 1 makes the first round number 1.
			game.playState = 1;
			break;

		case 3: // ゲームメイン
			if (touchState == 4) {
			pins[nextFire].armed = false;
			// fireStep starts at 2 so the shots move off the pin's own cell before the first hit
			// test.
			fireStep = 2;
			frameCounter = 0;
			resetShots(1, pins[nextFire].posX,
			                     pins[nextFire].posY);
			game.playState = 4;
			addCombo();
			}
			break;

		case 4: // ピン発射
			// The first five updates are a delay; after that frameCounter stays at 5 while the pin
			// charges, so the 18 charge steps run on consecutive updates.
			if (frameCounter < 5) {
				++frameCounter;
				break;
			}
			if (pins[nextFire].step < 18) {
				if (pins[nextFire].step == 0)
				game.app.playSound(game.app.readySoundId);
				++pins[nextFire].step;
				break;
			}
			// Pops in progress count down once per tick, and a shot goes idle when its timer
			// reaches 0, e.g. a timer of 2 idles two ticks after the hit.
			for (int i = 0; i < 4; ++i) {
				if (shots[i].state == 2 && shots[i].timer > 0) {
					--shots[i].timer;
					if (0 == shots[i].timer)
					       shots[i].state = 0;
				}
			}
			// From here on each tick waits for five more updates.
			frameCounter = 0;
			if (0 == fireStep) {
				// A travelling shot stops at the first cell with balls and removes one ball from
				// that stack; pin cells hold negative values, so shots pass through other pins.
				for (int i = 0; i < 4; ++i) {
					if (shots[i].state == 1 &&
					    board[shots[i].cellX]
					         [shots[i].cellY] > 0)
					{
						--board[shots[i].cellX]
						       [shots[i].cellY];
						shots[i].state = 2;
						shots[i].timer = 2;
						game.app.playSound(game.app.popSoundId);
					}
				}
				// The pin counts as done only when all four shots are idle, including their pop
				// animations.
				if (shots[0].state == 0 &&
				    shots[1].state == 0 &&
				    shots[2].state == 0 &&
				    shots[3].state == 0)
				{
					pins[nextFire].live = false;
					// The fired pin leaves the board, freeing its cell.
					board[pins[nextFire].posX]
					     [pins[nextFire].posY] = 0;
					// After the last pin, every ball still on the board is charged to an arrow
					// from lastArrow downward. Any leftover ball switches the state from clear to
					// arrow firing in level 10 or to game over elsewhere. For example, with
					// lastArrow 9 and two balls left, arrows 9 and 8 are armed and lastArrow ends
					// at 7.
					if (nextFire == maxPin - 1) {
						touchState = 0;
						game.playState = 6;
						int i, j;
						// The nested loops visit every cell once, column index fastest, then row.
						for (i = (j = 0); j < 11;) {
							do {
							if (board[i][j] > 0) {
							for (int l = board[i][j]; l > 0; --l) {
								// lastArrow keeps dropping below 0 when balls outnumber arrows;
								// state 10 compares against it to tell a clear from a game over.
								if (lastArrow >= 0) {
									arrows[lastArrow].armed = true;
									arrows[lastArrow].targetX = i;
									arrows[lastArrow].targetY = j;
									arrows[lastArrow].step = 0;
								}
								--lastArrow;
							}
								game.playState = (game.app.gameLevel ==
									10) ? 10 : 5;
							}
							++i;
							if (10 == i) {
								i = 0;
								++j;
							}
							} while (j < 11);
						}
						// Restarts the delay so the first arrow also waits five updates.
						frameCounter = 0;
					} else {
						// The next pin fires at once if it is already placed, extending the combo;
						// otherwise the player gets control back and the combo resets.
						++nextFire;
						if (pins[nextFire].armed) {
							pins[nextFire].armed = false;
							fireStep = 2;
							frameCounter = 0;
						resetShots(1, pins[nextFire].posX,
							pins[nextFire].posY);
							addCombo();
						} else {
							touchState = 0;
							game.playState = 3;
							combo = 0;
						}
					}
				} else {
					// Some shot is still moving or popping, so the cycle continues with the pause
					// step 1.
					++fireStep;
				}
			} else if (1 == fireStep) {
				++fireStep;
			} else if (2 == fireStep) {
				// Shots 0 to 3 move left, right, up and down; one that leaves the board goes idle
				// without hitting anything.
				if (1 == shots[0].state) {
					--shots[0].cellX;
					if (shots[0].cellX < 0)
						shots[0].state = 0;
				}
				if (1 == shots[1].state) {
					++shots[1].cellX;
					if (10 == shots[1].cellX)
						shots[1].state = 0;
				}
				if (1 == shots[2].state) {
					--shots[2].cellY;
					if (shots[2].cellY < 0)
						shots[2].state = 0;
				}
				if (1 == shots[3].state) {
					++shots[3].cellY;
					if (11 == shots[3].cellY)
						shots[3].state = 0;
				}
				fireStep = 0;
			}
			break;

		case 5: // ゲームオーバー
			touchState = 0;
			// Vibrates for 300 ms when enabled.
			if (game.app.vibrationEnabled)
				vibrator.vibrate(300);
			game.app.playSound(game.app.gameOverSoundId);
			game.playState = 8;
			showDialog(1);
			break;

		case 6: // ラウンドクリア
			game.app.playSound(game.app.clearSoundId);
			game.playState = 8;
			// A replay clear shows the solution dialog, tutorial clears update tutorial progress,
			// and other levels record a best round count before the clear dialog.
			if (solving) {
				showDialog(5);
			} else if (game.app.gameLevel < 10) {
				// For example, clearing level 2 with tutorialClear 3 makes it 4, which is over 3,
				// so it becomes 10 and the all-clear dialog shows; replaying level 0 with
				// tutorialClear 3 changes nothing.
				if (game.app.tutorialClear <=
				    game.app.gameLevel + 1)
				{
					++game.app.tutorialClear;
					if (game.app.tutorialClear > 3) {
						game.app.tutorialClear =
						10;
						showDialog(4);
					} else {
						showDialog(3);
					}
					game.app.savePreferences();
				} else {
					showDialog(3);
				}
			} else {
				// Level 10 keeps the challenge best and every other non-tutorial level the
				// survival best, each saved only when beaten.
				if (game.app.gameLevel ==
				    10)
				{
					if (round >
					    game.app.maxRoundsChallenge)
					{
					game.app.maxRoundsChallenge = round;
					game.app.savePreferences();
					}
				} else {
					if (round >
					    game.app.maxRoundsSurvival)
					{
					game.app.maxRoundsSurvival = round;
					game.app.savePreferences();
					}
				}
				showDialog(0);
			}
			break;

		case 9: // ソリューション準備
			// Rebuilds the round from its starting board and places the answer pins. Pin i gets
			// the cell of pin maxPin - 1 - i, reversing generation order, because the balls of
			// each later-generated pin sit nearest to it and must be popped first. All are armed,
			// so one fire press runs the whole chain.
			swapBoard(1);
			for (int i = 0; i < maxPin; ++i) {
				pins[i].posX =
					pins[maxPin-i-1].targetX;
				pins[i].posY =
					pins[maxPin-i-1].targetY;
				pins[i].armed = true;
				pins[i].live = true;
				pins[i].step = 0;
			}
			nextFire = 0;
			solving = true;
			game.playState = 3;
			break;

		case 10: // 矢印発射
			if (frameCounter < 5) {
				++frameCounter;
				break;
			}
			frameCounter = 0;
			// No arrows remain for the balls still on the board, so the game is over.
			if (nowArrow < 0) {
				game.playState = 5;
				break;
			}
			// Each arrow flies for two ticks (step 0 to 2), removes one ball from its target, then
			// shows a pop while step counts back from 2 to 0, and only then does the next arrow
			// start.
			if (arrows[nowArrow].armed) {
				if (arrows[nowArrow].hit) {
					if (arrows[nowArrow].step > 0) {
					--arrows[nowArrow].step;
					if (0 == arrows[nowArrow].step) {
						arrows[nowArrow].live = false;
						--nowArrow;
				// Both checks run. When arrows exactly match balls, lastArrow is -1 and nowArrow
				// reaches -1, so the second check wins and the round clears; with one ball too
				// many, lastArrow is -2 and the game ends.
				if (nowArrow < 0)
							game.playState = 5;
				if (nowArrow == lastArrow)
					game.playState = 6;
					}
					}
				} else {
					if (arrows[nowArrow].step < 2) {
					++arrows[nowArrow].step;
					if (arrows[nowArrow].step == 2) {
					arrows[nowArrow].hit = true;
					arrows[nowArrow].step = 2;
					--board[arrows[nowArrow].targetX]
					       [arrows[nowArrow].targetY];
					game.app.playSound(game.app.popSoundId);
					}
					}
				}
			}
			break;
		case 11: // セーブ
			// Writes every field needed to resume mid-round in the character layout that loadGame
			// reads, so the two must change together, then returns to play.
			SharedPreferences.Editor editor =
				game.getSharedPreferences(
					"gamesave",
					Context.MODE_PRIVATE).edit();
			editor.putInt("gamesave_round", round);
			editor.putInt("gamesave_level", game.app.gameLevel);
			editor.putInt("gamesave_combo", combo);
			editor.putInt("gamesave_last_arrow", lastArrow);
			editor.putInt("gamesave_now_arrow", nowArrow);
			editor.putInt("gamesave_max_arrow", maxArrow);
			editor.putInt("gamesave_max_pin", maxPin);
			editor.putInt("gamesave_next_fire", nextFire);
			String boardText = "",
			       backupText = "";
			// Column-major order, matching the i * 11 + j index in loadGame.
			for (int i = 0; i < 10; ++i)
				for (int j = 0; j < 11; ++j) {
					boardText += (char)(board[i][j]+98);
					backupText += (char)(boardBackup[i][j]+98);
				}
			editor.putString("gamesave_board", boardText);
			editor.putString("gamesave_backup", backupText);
			String pinText = "";
			for (int i = 0; i < 5; ++i) {
				pinText += (pins[i].armed ? 'T' : 'F');
				pinText += (pins[i].live ? 'T' : 'F');
				pinText += (pins[i].hit ? 'T' : 'F');
				pinText += (char)(pins[i].targetX+98);
				pinText += (char)(pins[i].targetY+98);
				pinText += (char)(pins[i].posX+98);
				pinText += (char)(pins[i].posY+98);
				pinText += (char)(pins[i].step+98);
			}
			editor.putString("gamesave_pin", pinText);
			String arrowText = "";
			for (int i = 0; i < 10; ++i) {
				arrowText += (arrows[i].armed ? 'T' : 'F');
				arrowText += (arrows[i].live ? 'T' : 'F');
				arrowText += (arrows[i].hit ? 'T' : 'F');
				arrowText += (char)(arrows[i].targetX+98);
				arrowText += (char)(arrows[i].targetY+98);
				arrowText += (char)(arrows[i].posX+98);
				arrowText += (char)(arrows[i].posY+98);
				arrowText += (char)(arrows[i].step+98);
			}
			editor.putString("gamesave_arrow", arrowText);
			String shotText = "";
			for (int i = 0; i < 4; ++i) {
				shotText += (char)(shots[i].state+98);
				shotText += (char)(shots[i].cellX+98);
				shotText += (char)(shots[i].cellY+98);
				shotText += (char)(shots[i].timer+98);
			}
			editor.putString("gamesave_fire", shotText);
			// commit writes synchronously, so the save is stored before saveFileExists is set.
			editor.commit();
			game.saveToast.show();
			game.app.saveFileExists = true;
			game.app.savePreferences();
			game.playState = 3;
			break;
		case 12: // ロード
			// The load resumes in play state 3 with touch state cleared and solution mode off.
			loadGame();
			solving = false;
			touchState = 0;
			game.app.playSound(game.app.startSoundId);
			game.playState = 3;
			break;
		}
	}

	/**
	 * Paints the frame from the shared state: background, the score panel for levels 10 and up,
	 * ball stacks, fire button, arrows, then the pins, which are hidden while paused. Positions
	 * are logical units scaled by scaleFactor and offset by the view origin.
	 */
	@Override public final void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(game.app.backgroundBitmap,
			originX +
			(boardX - 10) * game.app.scaleFactor,
			originY +
			(boardY - 10) * game.app.scaleFactor,
			null);
		if (game.app.gameLevel >= 10) {
			// Score panel: round at x 66, best rounds at 130, combo at 214 and best combos at 278.
			game.app.drawNumber(canvas, round,
				(int)(originX +
				(panelX + 66) * game.app.scaleFactor),
				(int)(originY +
				(panelY + 66) * game.app.scaleFactor),
				3, true);
			game.app.drawNumber(canvas, combo,
				(int)(originX +
				(panelX + 214) * game.app.scaleFactor),
				(int)(originY +
				(panelY + 66) * game.app.scaleFactor),
				3, true);
			game.app.drawNumber(canvas,
				(game.app.gameLevel == 10 ?
				game.app.maxRoundsChallenge :
				game.app.maxRoundsSurvival),
				(int)(originX +
				(panelX + 130) * game.app.scaleFactor),
				(int)(originY +
				(panelY + 66) * game.app.scaleFactor),
				3, true);
			game.app.drawNumber(canvas,
				(game.app.gameLevel == 10 ?
				game.app.maxCombosChallenge :
				game.app.maxCombosSurvival),
				(int)(originX +
				(panelX + 278) * game.app.scaleFactor),
				(int)(originY +
				(panelY + 66) * game.app.scaleFactor),
				3, true);
		}
		for (int i = 0; i < 10; ++i)
			for (int j = 0; j < 11; ++j) {
				// A stack of n balls uses ballBitmaps[n - 1], so a stack of 4 picks index 3.
				if (board[i][j] > 0)
					canvas.drawBitmap(game.app.ballBitmaps[board[i][j] - 1],
					                  originX +
					                  (cellWidth * i + boardX) * game.app.scaleFactor,
					                  originY +
					                  (cellHeight * j + boardY) * game.app.scaleFactor,
					                  null);
			}
		// The fire button shows only when the next pin is placed, matching the check in
		// handleTouchDown.
		if (pins[nextFire].armed)
			canvas.drawBitmap(game.app.boardFireBitmap,
				originX + (panelX + 250) *
				game.app.scaleFactor,
				originY + (panelY + 18) *
				game.app.scaleFactor, null);
		for (int i = 0; i < 10; ++i) {
			if (arrows[i].live) {
				// A hit arrow shows pop frame 2 - step, shifted 10 units up and left of its target
				// cell; a flying one shows pinBitmaps 6 or 7 at its panel position.
				if (arrows[i].hit)
					canvas.drawBitmap(game.app.bombBitmaps[2 - arrows[i].step],
							  originX + (arrows[i].targetX * cellWidth + boardX - 10) * game.app.scaleFactor,
							  originY + (arrows[i].targetY * cellHeight + boardY - 10) * game.app.scaleFactor,
					                  null);
				else
					canvas.drawBitmap(game.app.pinBitmaps[arrows[i].step + 6],
							  originX + (arrows[i].posX + panelX) * game.app.scaleFactor,
							  originY + (arrows[i].posY + panelY) * game.app.scaleFactor,
							  null);
			}
		}
		if (!game.paused) {
			for (int i = 0; i < maxPin; ++i)
				if (pins[i].live){
					int pinX = 0,
					    pinY = 0;
					// Placed pins draw on their cell; the others sit in their panel slot, 45 units
					// apart.
					if (pins[i].armed) {
						pinX = pins[i].posX * cellWidth;
						pinX += boardX;
						pinY = pins[i].posY * cellHeight;
						pinY += boardY;
					} else {
						pinX = i * 45 + panelX + 20;
						pinY = panelY + 10;
					}
					// The empty slot is drawn for every live pin, placed or not.
					canvas.drawBitmap(game.app.boardEmptyBitmap,
					                  originX +
					                  (i * 45 + panelX + 20) * game.app.scaleFactor,
					                  originY +
					                  (panelY + 10) * game.app.scaleFactor,
					                  null);

					if (game.playState == 4) {
						if (nextFire == i) {
							// While charging, the firing pin cycles six animation frames at its
							// own cell, where all shots start. After that, each travelling shot
							// uses frame j * 3 + fireStep for direction j and each popping shot a
							// bomb frame.
							if (pins[nextFire].step < 18) {
								canvas.drawBitmap(game.app.pinAnimBitmaps[pins[nextFire].step % 6],
										  originX + (shots[0].cellX * cellWidth + boardX) * game.app.scaleFactor,
										  originY + (shots[0].cellY * cellHeight + boardY) * game.app.scaleFactor,
										  null);
							} else {
								for (int j = 0; j < 4; ++j) {
									if (shots[j].state == 1) {
										canvas.drawBitmap(game.app.pinBitmaps[j * 3 + fireStep],
												  originX + (shots[j].cellX * cellWidth + boardX) * game.app.scaleFactor,
												  originY + (shots[j].cellY * cellHeight + boardY) * game.app.scaleFactor,
												  null);
									} else if (shots[j].state == 2) {
										canvas.drawBitmap(game.app.bombBitmaps[2 - shots[j].timer],
												  originX + (shots[j].cellX * cellWidth + boardX - 10)
												  * game.app.scaleFactor,
												  originY + (shots[j].cellY * cellHeight + boardY - 10)
												  * game.app.scaleFactor,
												  null);
									}
								}
							}
						} else {
							canvas.drawBitmap(game.app.pinFullBitmap,
							                  originX + pinX * game.app.scaleFactor,
							                  originY + pinY * game.app.scaleFactor,
							                  null);
							game.app.drawNumber(canvas, i + 1,
							                    (int)(originX + (pinX + 10) *
							                    game.app.scaleFactor),
							                    (int)(originY + (pinY + 9) *
							                    game.app.scaleFactor),
							                    1, false);
						}
					} else if (dragPin == i) {
						// During a drag or placement the pin follows dragX/dragY; with touchState
						// 0 it falls back to its cell or slot.
						if (touchState != 0) {
							pinX = dragX;
							pinY = dragY;
						}
						canvas.drawBitmap(game.app.pinFullBitmap,
							          originX + pinX * game.app.scaleFactor,
						                  originY + pinY * game.app.scaleFactor,
						                  null);
						game.app.drawNumber(canvas, i + 1,
						                    (int)(originX + (pinX + 10) * game.app.scaleFactor),
						                    (int)(originY + (pinY + 9) * game.app.scaleFactor),
							            1, false);
						// touchState 2 and 3 get different overlays, drawn 5 units up and left of
						// the pin.
						if (touchState == 2) {
							canvas.drawBitmap(game.app.pickPinBitmap,
							                  originX + (pinX - 5) * game.app.scaleFactor,
							                  originY + (pinY - 5) * game.app.scaleFactor,
							                  null);
						} else if (touchState == 3) {
							canvas.drawBitmap(game.app.pickPinBallBitmap,
							                  originX + (pinX - 5) * game.app.scaleFactor,
							                  originY + (pinY - 5) * game.app.scaleFactor,
							                  null);
						}
					} else {
						canvas.drawBitmap(game.app.pinFullBitmap,
						                  originX + pinX * game.app.scaleFactor,
						                  originY + pinY * game.app.scaleFactor,
						                  null);
						game.app.drawNumber(canvas, i + 1,
							            (int)(originX + (pinX + 10) * game.app.scaleFactor),
							            (int)(originY + (pinY + 9) * game.app.scaleFactor),
						                    1, false);
					}
				}
		}
	}

	/**
	 * Returns true for every event, so Android keeps sending the move and up events of a gesture;
	 * input only changes state in play state 3 while not paused.
	 */
	@Override public final boolean onTouchEvent(MotionEvent event) {
		int x, y;

		if (game.playState != 3 || game.paused)
			return true;

		// Converts screen pixels to logical units, the inverse of the drawing transform.
		x = (int)((event.getX() -
			originX) / game.app.scaleFactor);
		y = (int)((event.getY() -
			originY) / game.app.scaleFactor);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// In state 0 a touch plays the drop sound and may start a drag or a fire press.
			if (touchState == 0) {
				game.app.playSound(game.app.dropSoundId);
				handleTouchDown(x, y);
			} else if (touchState == 2) {
				int cellX = (x - boardX) / cellWidth;
				int cellY = (y - boardY) / cellHeight;
				if (cellX >= 0 && cellX < 10 &&
				    cellY >= 0 && cellY < 11)
				{
					touchCellX = cellX;
					touchCellY = cellY;
					break;
				}
				// dragX and dragY are snapped and clamped to the board in state 2, so these
				// indexes are always in range.
				cellX = (dragX - boardX) / cellWidth;
				cellY = (dragY - boardY) / cellHeight;
				if (board[cellX][cellY] != 0) {
					touchState = 3;
					game.app.playSound(game.app.dontSetSoundId);
					break;
				}
				pins[dragPin].posX = cellX;
				pins[dragPin].posY = cellY;
				pins[dragPin].armed = true;
				board[cellX][cellY] = -(dragPin + 1);
				handleTouchDown(x, y);
				game.app.playSound(game.app.stickSoundId);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing inside the board snaps the pin to that cell's corner, e.g. x = 101 gives
			// column 3 and dragX 100; releasing outside ends the drag and the unarmed pin returns
			// to the panel.
			if (touchState == 1) {
				int cellX = (x - boardX) / cellWidth;
				int cellY = (y - boardY) / cellHeight;
				if (cellX >= 0 && cellX < 10 &&
				    cellY >= 0 && cellY < 11)
				{
					dragX = cellX * cellWidth + boardX;
					dragY = cellY * cellHeight + boardY;
					touchState = 2;
				} else {
					touchState = 0;
				}
			} else if (touchState == 3) {
				// A refused placement goes back to the waiting state on release.
				touchState = 2;
			} else if (touchState == 4) {
				touchState = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == 1) {
				dragX = x;
				dragY = y;
			} else if (touchState == 2) {
				// The pin moves by the same number of whole cells as the finger, e.g. moving from
				// column 2 to 4 adds 60 units. It is clamped to at most 270 and 300 units from the
				// board origin, the last column and row.
				int cellX = (x - boardX) / cellWidth;
				int cellY = (y - boardY) / cellHeight;
				dragX -= (touchCellX - cellX) * cellWidth;
				dragY -= (touchCellY - cellY) * cellHeight;
				if (dragX < boardX)
					dragX = boardX;
				if (dragX > boardX + 270)
					dragX = boardX + 270;
				if (dragY < boardY)
					dragY = boardY;
				if (dragY > boardY + 300)
					dragY = boardY + 300;
				touchCellX = cellX;
				touchCellY = cellY;
			}
			break;
		}
		return true;
	}


}
