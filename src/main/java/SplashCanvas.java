import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{
	/**
	 * The label is empty because this command is never added to the screen. keyPressed hands it
	 * straight to the listener, and M matches it by identity.
	 */
	public static final Command continueCommand = new Command( "", Command.SCREEN, 1 );

	private Image logo;
	private CommandListener listener;
	private String message;

	public SplashCanvas( String message )
	{
		int minDim =
				this.getWidth() < this.getHeight() ? this.getWidth() : this.getHeight();
		this.message = message;
		try {
			// The larger logo is used only when both dimensions are at least 240 pixels. If
			// loading fails, logo stays null and paint skips it.
			if ( minDim >= 240 )
				logo = Image.createImage( "/o" );
			else
				logo = Image.createImage( "/l" );
		} catch ( IOException ignored ) {}
	}

	protected final void paint( Graphics gc )
	{
		// Fill the entire canvas in white.
		gc.setColor( 0xffffff );
		gc.fillRect( 0, 0, this.getWidth(), this.getHeight() );

		// Draw the logo, centered on the canvas.
		if ( logo != null )
			gc.drawImage( logo, this.getWidth() / 2, this.getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER );

		// Search for the e-mail text font that fits the screen.
		int[] sizes = { Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL };
		int s = 0;
		Font defaultFont = gc.getFont();
		Font mailFont = Font.getFont( defaultFont.getFace(), defaultFont.getStyle(), sizes[s] );
		String mail = "author@mail.example";
		// Tries large, then medium, then small until the address fits the width.
		while ( mailFont.stringWidth( mail ) > this.getWidth() )
			mailFont = Font.getFont( defaultFont.getFace(), defaultFont.getStyle(), sizes[++s] );

		// Draw the e-mail address on the top and the message on the bottom.
		gc.setFont( mailFont );
		gc.setColor( 0x000000 );
		gc.drawString( mail, this.getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP );
		gc.drawString( message, this.getWidth() / 2, this.getHeight(),
				Graphics.HCENTER | Graphics.BOTTOM );
	}

	protected final void keyPressed( int key )
	{
		// Wait only for the first key press.
		if ( this.logo != null ) {
			// Clearing logo makes later presses do nothing, so the game is created once.
			this.logo = null;
			this.listener.commandAction( continueCommand, this );
		}
	}

	public final void setCommandListener( CommandListener listener )
	{
		super.setCommandListener( listener );
		// Displayable has no getter for its listener, so a copy is kept for keyPressed.
		this.listener = listener;
	}
}
