/*
 * Draws the main menu as a logo with a cursor image whose row follows the selected index; up and
 * down game actions move that index, the select command hands it to the midlet's handleMenuItem,
 * and every other command goes on to the midlet's commandAction.
 */
package com.cyvefen.defender;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends Canvas implements CommandListener
{
	public static final int MENU_NEW_GAME = 0;
	public static final int MENU_HELP = 1;
	public static final int MENU_HIGH_SCORES = 2;
	public static final int MENU_CREDITS = 3;
	public static final int MENU_ITEM_4 = 4;
	
	private Command selectCommand;
	private Command exitCommand;
	private Image logo;
	private Image cursor;
	private int selectedIndex;
	private DefenderMidlet midlet;
	
	public MainMenuCanvas(Image logo, Image cursor, Command exitCommand, Command selectCommand, DefenderMidlet midlet)
	{
		this.logo = logo;
		this.cursor = cursor;
		this.exitCommand = exitCommand;
		this.selectCommand = selectCommand;
		this.midlet = midlet;
		
		selectedIndex = MENU_NEW_GAME;
		
		this.addCommand(exitCommand);
		this.addCommand(selectCommand);
		this.setCommandListener(this);
	}
	
	public void paint(Graphics g)
	{
		g.setColor(GameObject.COLOR_BLACK);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.drawImage(logo, -3, 38, Graphics.TOP | Graphics.LEFT);
		// The cursor row is y = 95 + 10 * index, so index 2 puts it at y = 115.
		g.drawImage(cursor, 27, 95 + selectedIndex * 10, Graphics.TOP | Graphics.LEFT);
	}
	
	protected void keyPressed(int keyCode)
	{
		switch (getGameAction(keyCode)) {
		case UP:
			// Stopping at MENU_NEW_GAME keeps the index from going below 0.
			if (selectedIndex > MENU_NEW_GAME) {
				selectedIndex--;
				
				// serviceRepaints makes the queued paint finish before keyPressed returns, so the
				// cursor moves at once.
				repaint();
				serviceRepaints();
			}
			break;
		case DOWN:
			// Keys limit the selection to MENU_NEW_GAME through MENU_CREDITS.
			if (selectedIndex < MENU_CREDITS) {
				selectedIndex++;
				
				repaint();
				serviceRepaints();
			}
			break;
		}
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		// Only select is handled here; exit and any other command are forwarded so the midlet
		// decides what they do.
		if (command == selectCommand)
			midlet.handleMenuItem(selectedIndex);
		else
			midlet.commandAction(command, displayable);
	}
	
}
