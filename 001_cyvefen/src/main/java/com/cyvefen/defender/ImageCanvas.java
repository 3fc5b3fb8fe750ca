/*
 * Shows one image, loaded from a resource path, centered on a white canvas; if loading fails the
 * error is printed and the image stays unset.
 */
package com.cyvefen.defender;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCanvas extends Canvas
{
	private Image image;
	
	public ImageCanvas(String path)
	{
		try {
		image = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void paint(Graphics g)
	{
		g.setColor(0x00ffffff);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		// The HCENTER|VCENTER anchor places the image's center at the canvas midpoint.
		g.drawImage(image, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
