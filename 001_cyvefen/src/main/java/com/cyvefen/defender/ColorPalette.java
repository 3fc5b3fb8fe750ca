/*
 * Turns palette indices into 0xRRGGBB values for drawing. On a colour display each index maps to
 * one fixed RGB value whichever way game.inverted is set, and an unknown index gives 0, which is
 * black. On a monochrome display every index, known or not, gives black when the board is inverted
 * and white otherwise. DefenderMidlet sets isColorDisplay from Display.isColor during loading, so
 * calls made before then take the monochrome branch, because a static boolean starts false. The
 * constructor stores the new instance in the static GameObject.palette, so the most recently built
 * palette is the one game objects read.
 */
package com.cyvefen.defender;

/**
 * Maps color indices to RGB values for color and monochrome displays.
 */
public class ColorPalette
{
    public static final int GREEN = 0;
    public static final int GRAY = 1;
    public static final int YELLOW = 2;
    public static final int ORANGE = 3;
    public static final int CYAN = 4;
    public static final int BRIGHT_GREEN = 5;
    public static final int LIGHT_YELLOW = 6;
    public static final int WHITE= 7;
    public static final int DARK_ORANGE = 8;
    public static final int RED_ORANGE = 9;
    public static final int RED = 10;
    public static final int DARK_GREEN = 11;

    /**
     * The board whose inverted flag picks black or white in the monochrome branches.
     */
    private GameBoard game;

    /**
     * Given an index into the color palette, returns the actual color specified.
     */
    public int getColor(int color)
    {
        // Every case follows the same pattern: the colour test comes first, then the inverted
        // test.
        switch(color)
        {
            case GREEN:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0x008000 : 0x008000;// green
                else
                return game.inverted ? 0x000000 : 0xffffff;

            case BRIGHT_GREEN:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0x00ff00 : 0x00ff00;
                else
                    return game.inverted ? 0x000000 : 0xffffff;

            case GRAY:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0xc0c0c0 : 0xc0c0c0; // silver
                else
                    return game.inverted ? 0x000000 : 0xffffff;

            case YELLOW:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0xffff00 : 0xffff00;
                else
                    return game.inverted ? 0x000000 : 0xffffff;

            case LIGHT_YELLOW:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0xffff00 : 0xffff00;
                else
                    return game.inverted ? 0x000000 : 0xffffff;

            // On colour displays this index yields 0xffc0c0, a pale pink-red tone.
            case ORANGE:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0xffc0c0 : 0xffc0c0;
                else
                    return game.inverted ? 0x000000 : 0xffffff;

            case CYAN:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0x00ffff : 0x00ffff;
                else
                    return game.inverted ? 0x000000 : 0xffffff;

            case WHITE:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0xffffff : 0xffffff;
                else
                    return game.inverted ? 0x000000 : 0xffffff;

            case DARK_ORANGE:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0xffc000 : 0xffc000;
                else
                    return game.inverted ? 0x000000 : 0xffffff;

            case RED_ORANGE:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0xffc000 : 0xffc000;
                else
                    return game.inverted ? 0x000000 : 0xffffff;

            case RED:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0xff0000 : 0xff0000;
                else
                    return game.inverted ? 0x000000 : 0xffffff;

            // 0xc000 is the same as 0x00c000, a mid-intensity green with zero red and blue.
            case DARK_GREEN:
                if( DefenderMidlet.isColorDisplay )
                    return game.inverted ? 0xc000 : 0xc000;
                else
                    return game.inverted ? 0x000000 : 0xffffff;

            // Colour displays get 0 (black) for an unrecognised index, while monochrome displays
            // still follow the inverted rule.
            default:
                if( DefenderMidlet.isColorDisplay )
                    return 0;
                else
                    return game.inverted ? 0x000000 : 0xffffff;
        }
    }

    public ColorPalette(GameBoard g)
    {
        game = g;
        // The palette is published through a static field, so building a second ColorPalette
        // replaces the one every GameObject uses.
        GameObject.palette = this;
    }
}
