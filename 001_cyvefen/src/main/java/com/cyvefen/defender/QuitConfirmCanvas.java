/*
 * Asks the player to confirm quitting: YES returns to the menu and NO goes back to the game, both
 * through the midlet's shared instance, while paint shows the question as two centered lines.
 */
package com.cyvefen.defender;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class QuitConfirmCanvas extends Canvas implements CommandListener
{
	private Command yesCommand;
	private Command noCommand;

	public QuitConfirmCanvas()
	{
		yesCommand = new Command("YES", Command.SCREEN, 12);
		noCommand = new Command("NO", Command.SCREEN, 12);
		
		this.addCommand(yesCommand);
		this.addCommand(noCommand);
		this.setCommandListener(this);
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		// Commands aimed at any other displayable are ignored, so only this screen's own events
		// switch screens.
		if (displayable != this)
			return;
		
		if (command == yesCommand)
			DefenderMidlet.instance.showMenu();
		else if (command == noCommand)
			DefenderMidlet.instance.showGame();
	}

	public void paint(Graphics g)
	{
		g.setColor(0x00ffffff);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		g.setColor(0);
		final Font fnt = Font.getDefaultFont();
		g.setFont(fnt);
		// The first line sits one font height above the vertical center and the second starts at
		// the center, so the pair straddles the middle.
		g.drawString("Are you sure you", this.getWidth() / 2, this.getHeight() / 2 - fnt.getHeight(), Graphics.HCENTER | Graphics.TOP);
		g.drawString("want to quit?", this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
	}

}
