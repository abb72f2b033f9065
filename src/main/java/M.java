/*
 * Shows a splash screen first, and when the splash reports its continue command, builds the game
 * canvas and takes over as its command listener. The `game` field is shared state: it stays null
 * until that command arrives, so the OK and CANCEL branches assume the continue branch has already
 * run. The colour-scheme index is kept between sessions in the record store "c" as a single
 * one-byte record.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class M extends MIDlet implements CommandListener
{
	private AlphabetCanvas game;

	protected void destroyApp( boolean unconditional ) {
		// Save the color index for the next session.
		try {
			// One byte is enough because the index only ranges from 0 to 5 across the six schemes.
			byte[] record = { (byte) game.colorIndex };
			RecordStore data = RecordStore.openRecordStore( "c", true );
			// Overwriting record 1, the id the first addRecord receives, keeps the store at a
			// single record.
			if ( data.getNumRecords() > 0 )
				data.setRecord( 1, record, 0, record.length );
			else
				data.addRecord( record, 0, record.length );
			data.closeRecordStore();
		} catch (Exception ignored) {}
	}

	protected void pauseApp() {}

	protected void startApp() {
		// Nothing is current only on the first start, so resuming after a pause never rebuilds the
		// splash.
		if ( Display.getDisplay( this ).getCurrent() == null ) {
			String message;
			// A device may leave the locale unset, and then gets the English texts.
			String lang = System.getProperty( "microedition.locale" );
			if ( lang != null && lang.startsWith( "pt" ) )
				message = "Aperte uma tecla";
			else
				message = "Press any key";
			SplashCanvas splash = new SplashCanvas( message );
			splash.setCommandListener( this );
			Display.getDisplay( this ).setCurrent( splash );
		}

		// Return to the game canvas if it exists.
		if ( game != null )
			Display.getDisplay( this ).setCurrent( game );
	}

	public void commandAction( Command c, Displayable s ) {
		// Start game after splash.
		if ( c == SplashCanvas.continueCommand ) {
			Display disp = Display.getDisplay( this );
			game = new AlphabetCanvas();

			// Read color index from record store.
			try {
				RecordStore data = RecordStore.openRecordStore( "c", true );
				try {
					// If no record exists yet, the read throws and colorIndex keeps its default of
					// 0.
					game.colorIndex = data.getRecord( 1 )[0];
				} finally {
					data.closeRecordStore();
				}
			} catch ( Exception ignored ) {}

			// Initialize title and color scheme.
			game.setTitle( "Alphabet " + this.getAppProperty( "MIDlet-Version" ) );
			// Each pair is the background (also the letter fill) followed by the outline colour.
			game.colorSchemes = new int[][] {
					{ disp.getColor( Display.COLOR_BACKGROUND ),
							disp.getColor( Display.COLOR_FOREGROUND ) },
					{ disp.getColor( Display.COLOR_HIGHLIGHTED_BACKGROUND ),
							disp.getColor( Display.COLOR_HIGHLIGHTED_FOREGROUND ) },
					{ 0xff0000, 0x00ff00 },
					{ 0x00ff00, 0xff0000 },
					{ 0x000000, 0xffffff },
					{ 0xffffff, 0x000000 }};

			// Set command labels based on the locale.
			Command colors, exit;
			String lang = System.getProperty( "microedition.locale" );
			if ( lang != null && lang.startsWith( "pt" ) ) {
				exit = new Command( "Sair", Command.CANCEL, 1 );
				colors = new Command( "Cores", Command.OK, 1 );
			} else {
				exit = new Command( "Exit", Command.CANCEL, 1 );
				colors = new Command( "Colors", Command.OK, 1 );
			}
			game.addCommand( colors );
			game.addCommand( exit );
			game.setCommandListener( this );

			Display.getDisplay( this ).setCurrent( game );
			return;
		}

		// Change color scheme.
		if ( c.getCommandType() == Command.OK ) {
			// The index wraps around, for example (5 + 1) % 6 = 0.
			game.colorIndex = ( game.colorIndex + 1 ) % game.colorSchemes.length;
			game.repaint();
			return;
		}

		// Exit the game.
		if ( c.getCommandType() == Command.CANCEL ) {
			// The index is saved here because notifyDestroyed does not make the platform call
			// destroyApp.
			destroyApp( true );
			notifyDestroyed();
			return;
		}
	}
}
