import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AlphabetCanvas extends Canvas implements Runnable
{
	private static final Font letterFont =
			Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );
	private static final String[] keyLetters = { "ABC", "DEF", "GHI", "JKL",
												 "MNO", "PQRS", "TUV", "WXYZ" };

	int[][] colorSchemes = null;
	int colorIndex;
	private Thread animThread;
	private char[] letters = new char[3];
	private Random random = new Random();
	/**
	 * Starting one font height above the top keeps the letters hidden until they fall in.
	 */
	private int letterY = -letterFont.getHeight();
	private int attempts;

	public AlphabetCanvas()
	{
		this.reset();
	}

	private void reset()
	{
		this.letters[0] = this.randomLetter();
		this.letters[1] = this.randomLetter();
		this.letters[2] = this.randomLetter();
		// The constructor calls reset too, so the first round shows 1 attempt.
		this.attempts++;
		this.letterY = -letterFont.getHeight();
		// Starts the falling animation unless one is still running.
		this.showNotify();
	}

	private char randomLetter()
	{
		// nextInt() % 26 lies in -25..25, and flipping the sign gives 0..25. For example, -27
		// gives -1, then 1, then 'B'.
		int rand = random.nextInt() % 26;
		if ( rand < 0 ) rand = -rand;
		return (char) ( rand + 'A' );
	}

	protected final void paint( Graphics gc )
	{
		// Clear the canvas with the background color.
		int itemWidth = this.getWidth() / 4;
		// colorSchemes is null until M assigns it before showing this canvas.
		gc.setColor( colorSchemes[colorIndex][0] );
		gc.fillRect( 0, 0, this.getWidth(), this.getHeight() );

		// Draw the three letters.
		gc.setFont( letterFont );
		// Letters sit at a quarter, a half and three quarters of the width, e.g. x = 60, 120, 180
		// on a 240-pixel screen. A zero entry marks a matched letter.
		for (int i = 0; i < this.letters.length; i++) {
			if ( this.letters[i] > 0 )
				drawOutlinedText( gc, String.valueOf( this.letters[i] ),
						( i + 1 ) * itemWidth, letterY, Graphics.HCENTER | Graphics.BASELINE,
						colorSchemes[colorIndex][0], colorSchemes[colorIndex][1] );
		}

		// Draw the number of attempts at the bottom left.
		drawOutlinedText( gc, String.valueOf( this.attempts ),
				0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM,
				colorSchemes[colorIndex][0], colorSchemes[colorIndex][1] );
	}

	private static void drawOutlinedText( Graphics gc, String text, int x, int y, int anchor,
			int fillColor, int outlineColor )
	{
		// Four diagonal copies are drawn in the outline color first, then the fill goes on top.
		gc.setColor( outlineColor );
		gc.drawString( text, x - 1, y - 1, anchor );
		gc.drawString( text, x - 1, y + 1, anchor );
		gc.drawString( text, x + 1, y - 1, anchor );
		gc.drawString( text, x + 1, y + 1, anchor );
		gc.setColor( fillColor );
		gc.drawString( text, x, y, anchor );
	}

	protected final void keyPressed( int key )
	{
		// Only handle numbers [2..9].
		if ( key < KEY_NUM2 || key > KEY_NUM9 ) return;

		// KEY_NUM2..KEY_NUM9 are consecutive codes, so this gives 0..7 into keyLetters.
		int numIndex = key - KEY_NUM2;

		// Try to match the entered number.
		boolean found = false;
		for (int i = 0; i < this.letters.length; i++) {
			// Only the first match is cleared per press, so a repeated letter needs one press
			// each.
			if ( keyLetters[numIndex].indexOf( this.letters[i] ) >= 0 ) {
				this.letters[i] = 0;
				found = true;
				break;
			}
		}

		// If none of the letters remain, restart the game.
		boolean remains = false;
		for (int i = 0; i < this.letters.length && !remains; i++) {
			if ( this.letters[i] > 0 ) remains = true;
		}
		if ( !remains ) reset();

		// Refresh if we found a match, or a game over.
		if ( found || !remains ) this.repaint();
	}

	protected final synchronized void showNotify()
	{
		if ( animThread == null ) {
			animThread = new Thread( this );
			animThread.start();
		}
	}

	protected final synchronized void hideNotify()
	{
		animThread = null;
	}

	public final void run()
	{
		// Calculate the amount to drop letters each frame.
		int drop = letterFont.getHeight() / 2;
		int middle = this.getHeight() / 2;

		// Drops half a font height every 30 ms. With height 20 and screen height 320, it takes 18
		// steps from -20 to 160. A thread no longer registered as animThread stops animating.
		while ( letterY < middle && Thread.currentThread() == animThread ) {
			letterY += drop;
			this.repaint();
			try {
				Thread.sleep( 30 );
			} catch ( InterruptedException ignored ) {}
		}
		// Clearing the reference lets the next showNotify or reset start a new animation. A reset
		// that came after the loop ended found this thread still registered, so it starts here.
		synchronized ( this ) {
			if ( Thread.currentThread() == animThread ) {
				this.animThread = null;
				if ( letterY < middle ) this.showNotify();
			}
		}
	}
}
