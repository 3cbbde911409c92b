import javax.microedition.lcdui.Graphics;

/**
 * Draws a number as large seven-segment digits made of filled rectangles, one digit per cell of
 * width/digits, in a colour that shows whether the select key is pressed.
 */
class NumberArea
{
    
    // Segments a (top), b (top right), c (bottom right), d (bottom), e (bottom left), f (top left)
    // and g (middle) as bits 0 to 6, for the digits 0 to 9
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    
    // Colours for released and pressed select key
    private static final int COLOR_RELEASED = 0xFFCC00;
    private static final int COLOR_PRESSED = 0xFF3300;
    
    // Area position and cell size
    private int iX, iY, iCellWidth, iHeight;
    
    // Digit colour
    private int iColor;
    
    
    // Lay out the area for the given number of digit cells; keyAction: 1 = released, 0 = pressed
    NumberArea(int x, int y, int width, int height, int digits, int keyAction)
    {
        iX = x;
        iY = y;
        // Integer division leaves the remainder unused at the right; for example, width 200 with 3
        // digits gives cells of 66 and 2 spare pixels. digits must not be 0.
        iCellWidth = width / digits;
        iHeight = height;
        // Every value except 0 gives the released colour.
        iColor = (keyAction == 0) ? COLOR_PRESSED : COLOR_RELEASED;
    }
    
    
    // Draw each character of the number in its own cell, one after another from x
    public void draw(String number, Graphics g)
    {
        g.setColor(iColor);
        
        for (int i = 0; i < number.length(); i++)
        {
            // Each character must be '0' to '9'; any other character indexes outside SEGMENTS.
            // More characters than cells are drawn past the area width.
            drawDigit(SEGMENTS[number.charAt(i) - '0'], iX + i * iCellWidth, g);
        }
    }
    
    
    // Draw the segments of one digit in the cell starting at x
    private void drawDigit(int iSegments, int x, Graphics g)
    {
        // Margin around the figure, segment thickness and gap between segments
        int iMargin = iCellWidth / 10;
        // Narrow cells still get a 2-pixel segment and a 1-pixel gap. For example, a 40x80 cell
        // gives a margin of 4, t of 5 and a gap of 1.
        int t = Math.max(iCellWidth / 8, 2);
        int iGap = Math.max(t / 4, 1);
        
        // Figure box inside the margin
        int x0 = x + iMargin;
        int y0 = iY + iMargin;
        int w = iCellWidth - 2 * iMargin;
        int h = iHeight - 2 * iMargin;
        
        // Top of the middle and bottom bars, and the length of the bars between the corners
        int yMid = y0 + (h - t) / 2;
        int yBottom = y0 + h - t;
        // Bars start after a vertical's thickness plus a gap so the corners stay open. In very
        // small cells the lengths can reach zero or less, and fillRect then draws nothing.
        int iBarLength = w - 2 * t - 2 * iGap;
        int iUpperLength = yMid - y0 - t - 2 * iGap;
        int iLowerLength = yBottom - yMid - t - 2 * iGap;
        
        // Horizontal segments a, d, g
        if ((iSegments & 0x01) != 0) g.fillRect(x0 + t + iGap, y0, iBarLength, t);
        if ((iSegments & 0x08) != 0) g.fillRect(x0 + t + iGap, yBottom, iBarLength, t);
        if ((iSegments & 0x40) != 0) g.fillRect(x0 + t + iGap, yMid, iBarLength, t);
        
        // Vertical segments b, c, e, f
        if ((iSegments & 0x02) != 0) g.fillRect(x0 + w - t, y0 + t + iGap, t, iUpperLength);
        if ((iSegments & 0x04) != 0) g.fillRect(x0 + w - t, yMid + t + iGap, t, iLowerLength);
        if ((iSegments & 0x10) != 0) g.fillRect(x0, yMid + t + iGap, t, iLowerLength);
        if ((iSegments & 0x20) != 0) g.fillRect(x0, y0 + t + iGap, t, iUpperLength);
    }
}
