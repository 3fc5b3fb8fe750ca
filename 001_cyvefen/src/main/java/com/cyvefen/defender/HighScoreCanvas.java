/*
 * Hosts the game board on a canvas, runs its update loop on a separate thread, and manages the
 * score entry and high-score forms. start spawns the thread and sets running, and stop or
 * pauseGame clear it so the loop ends after its current pass. Commands from the entry form are not
 * handled on the event thread: commandAction shows a status message and records a pending action.
 * The loop then carries that action out, either saving the typed name or passing the command to
 * the outer listener. showGame, shared by both threads, decides whether the loop repaints and
 * whether paint draws the board.
 */
package com.cyvefen.defender;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class HighScoreCanvas extends Canvas implements Runnable, 
	CommandListener
{
	private static final int ACTION_NONE = 0;
	private static final int ACTION_SAVE_SCORE = 1;
	private static final int ACTION_PASS_ON = 2;
	
	
	public volatile boolean running;		
	private Thread thread;
	private Command pauseCommand;
	private Command backCommand = new Command("", Command.SCREEN, 1);
	private Command menuCommand;
	private GameBoard gameScreen;
	private boolean firstPaint;
	private volatile boolean showGame;
	private ImageLabelForm entryForm;
	private ImageLabelForm scoreForm;
	private StringItem scoreItem;
	private static final String SAVING_TEXT = "Saving...";
	private TextField nameField;
	private Command doneCommand;
	private static final String HIGH_SCORES_TITLE = "High Scores";
	private static final String ENTRY_TITLE = "High Score Entry";
	private Display display;
	private CommandListener listener;
	/**
	 * Written by commandAction on the event thread, then read and cleared by run; it is volatile
	 * so the loop sees the change.
	 */
	private volatile int pendingAction;
	public HighScoreCanvas(Display display, CommandListener listener, Command menu, Command pause, Command back, Command done)
	{
		menuCommand = menu;
		this.display = display;
		this.listener = listener;
		pauseCommand = pause;
		firstPaint = true;
		gameScreen = new GameBoard(getWidth(), getHeight(), this);
		scoreForm = new ImageLabelForm(HIGH_SCORES_TITLE);
		scoreForm.addCommand(back);
		scoreForm.addCommand(done);
		scoreForm.setCommandListener(listener);
		scoreItem = new StringItem("", "");
		nameField = new TextField("Name:", "", 8, TextField.ANY);
		doneCommand = new Command("DONE", Command.SCREEN, 10);
		entryForm = new ImageLabelForm(ENTRY_TITLE);
		entryForm.append(nameField);
		entryForm.append(scoreItem);
		entryForm.addCommand(backCommand);
		entryForm.addCommand(doneCommand);
		entryForm.setCommandListener(this);
	}

	protected void drawBackground(Graphics g)
	{
		g.setColor(0x00FFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
	}
	
	private Command pendingCommand;
	private Displayable pendingSource;
	/**
	 * Stores the command and source before writing the volatile pendingAction, so the loop thread
	 * sees both once it reads the new action. DONE leads to a save, and any other command is
	 * forwarded.
	 */
	public void commandAction(Command c, Displayable d)
	{
		pendingCommand = c;
		pendingSource = d;
		String[] messages = new String[1];
		if (c == doneCommand)
		{
			pendingAction = ACTION_SAVE_SCORE;
			messages[0] = "Recording your score...";
		}
		else
		{
			pendingAction = ACTION_PASS_ON;
			messages[0] = "Retrieving high scores...";
		}
		DefenderMidlet.instance.messageCanvas.showLines(messages);
	}
	
	public void showScoreEntry(int score)
	{
		showGame = false;
		scoreItem.setLabel("Score: " + score);
		display.setCurrent(entryForm);
	}
		
	public void stop()
	{
		running = false;
	}
	
	public void removeGameCommands()
	{
		removeCommand(pauseCommand);
		removeCommand(menuCommand);
	}
	/**
	 * Number keys come back as their own key codes instead of being mapped to game actions, so the
	 * board sees KEY_NUM values; other keys use the platform mapping.
	 */
	public int getGameAction(int key)
	{
		switch (key)
		{
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				return key;
		}
		return super.getGameAction(key);
	}
	
	protected void keyPressed(int key)
	{
		if (!running)
			return;
		try
		{
			gameScreen.setKeyState(getGameAction(key), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	protected void keyReleased(int key)
	{
		if (!running)
			return;
		try
		{
			gameScreen.setKeyState(getGameAction(key), false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected void keyRepeated(int key)
	{
	}
	protected void paint(Graphics g)
	{
		// The white background is filled only on the first paint; later paints draw only the
		// board, and nothing when showGame is false.
		if (firstPaint)
		{
			drawBackground(g);
			firstPaint = false;
		}
		
		
		if (showGame)
		{
			gameScreen.paint(g);
		}
	}
			
	public void pauseGame()
	{
		running = false;
		System.gc();
		Runtime rt = Runtime.getRuntime();
		System.out.println("Paused.  Free memory(bytes):" + rt.freeMemory() 
			+" / " + rt.totalMemory());
	}
	
	
	
	public void startGame()
	{
		pendingAction = ACTION_NONE;
		removeCommand(backCommand);
		addCommand(menuCommand);
		addCommand(pauseCommand);
		showGame = true;	
		gameScreen.reset();
	}
	public void run()
	{
		try
		{
			long lastLoop = System.currentTimeMillis();
			// The elapsed time passed to update is the gap between consecutive passes; the loop
			// has no sleep of its own.
			while (running)
			{
				long now = System.currentTimeMillis();
				gameScreen.update(now - lastLoop);
				if (pendingAction == ACTION_SAVE_SCORE)
				{
					// Cleared before acting, so a command that arrives during the save is handled
					// on a later pass. saveScore waits until the message canvas is on screen,
					// checking every 100 ms.
					pendingAction = ACTION_NONE;
					while (!DefenderMidlet.instance.messageCanvas.isShown())
					{
						try
						{
							Thread.sleep(100);
						}
						catch (Exception e)
						{
						}
					}
					gameScreen.saveScore(nameField.getString());
				}
				else if (pendingAction == ACTION_PASS_ON)
				{
					pendingAction = ACTION_NONE;
					listener.commandAction(pendingCommand, 
						pendingSource);
				}
				
				if (showGame)
				{
					repaint();	
					serviceRepaints();
				}
				lastLoop = now;
			}
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void showHighScores(int rank)
	{
		showGame = false;
		HighScores hs = gameScreen.getHighScores();
		while(scoreForm.size() > 0)
		{
			try
			{
				scoreForm.delete(0); 
			}
			catch(Exception e)
			{
			}
		}
		for (int j = 0; j < 10; j++)
		{
			String name = hs.getName(j);
			// Pads each name to nine characters so the scores line up; ten entries are always
			// listed.
			while (name.length() < 9)
			{
				name += " ";
			}
			String itemText = "  " + name + hs.getScore(j) + "\n";

			scoreForm.append(itemText);	
		}
		display.setCurrent(scoreForm);		
	}
	
	public void start()
	{
		addCommand(menuCommand);
		addCommand(pauseCommand);
		pendingAction = ACTION_NONE;
		running = true;
		showGame = true;
		thread = new Thread(this);
		thread.start();
	}

}
