package com.smaato.soma;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the SOMA ad library (no ad server can be reached here): a plain banner, a framed
 * box with a command to view it.
 */
public class BannerItem
{
	private final Command command = new Command("View Full Ad", Command.OK, 1);

	public Command getCommand()
	{
		return command;
	}

	public void paint(int x, int y, int width, int height, Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(x, y, width, height);
		g.setColor(0, 0, 0);
		g.drawRect(x, y, width - 1, height - 1);
	}
}
