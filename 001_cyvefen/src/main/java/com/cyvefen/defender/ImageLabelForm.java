/*
 * Adds text to a form as pictures: each appended string is drawn in a small monospace font, black
 * on white, into a fixed 100 by 15 image, and the form gets a left-aligned image item showing it.
 */
package com.cyvefen.defender;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public class ImageLabelForm extends Form
{
	private static final int LABEL_HEIGHT = 15;
	private static final int LABEL_WIDTH = 100;
	private static final int FONT_STYLE = Font.STYLE_PLAIN;
	private static final int FONT_SIZE = Font.SIZE_SMALL;
	private static final Font labelFont = Font.getFont(Font.FACE_MONOSPACE,
			FONT_STYLE, FONT_SIZE);

	public ImageLabelForm(String title)
	{
		super(title);
	}

	public int append(String text)
	{
		Image image = Image.createImage(LABEL_WIDTH, LABEL_HEIGHT);
		Graphics g = image.getGraphics();

		g.setColor(GameObject.COLOR_WHITE);
		g.fillRect(0, 0, LABEL_WIDTH, LABEL_HEIGHT);

		g.setColor(GameObject.COLOR_BLACK);
		g.setFont(labelFont);
		g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);

		// Image.createImage(image) makes the immutable copy that ImageItem requires; text wider
		// than the 100 pixel label is clipped.
		ImageItem item = new ImageItem("", Image.createImage(image),
				ImageItem.LAYOUT_LEFT, "");
		return super.append(item);
	}

}
