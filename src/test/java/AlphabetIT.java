import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;

/**
 * Runs the built suite JAR in MicroEmulator, headless, one job a test. The game's classes come
 * from MicroEmulator's own class loader, so the tests read their fields by reflection.
 */
public class AlphabetIT
{
	private static final String jar = System.getProperty( "suite.jar" );

	@Test
	public void splashShowsLogoAndPromptForTheLocale() throws Exception
	{
		start( Locale.ENGLISH );
		assertEquals( "SplashCanvas", current().getClass().getName() );
		assertEquals( "Press any key", field( current(), "message" ) );
		// The default device's screen is below 240 pixels, so the small logo is used.
		assertEquals( 80, ( (Image) field( current(), "logo" ) ).getWidth() );

		start( new Locale( "pt", "BR" ) );
		assertEquals( "Aperte uma tecla", field( current(), "message" ) );
		press( Canvas.KEY_NUM0 );
		assertEquals( "Cores", command( Command.OK ).getLabel() );
		assertEquals( "Sair", command( Command.CANCEL ).getLabel() );

		// A device may leave microedition.locale unset: the English texts are shown then.
		MIDletSystemProperties.setProperty( "microedition.locale", null );
		try {
			start( Locale.ENGLISH );
			assertEquals( "Press any key", field( current(), "message" ) );
			press( Canvas.KEY_NUM0 );
			assertEquals( "Colors", command( Command.OK ).getLabel() );
		} finally {
			MIDletSystemProperties.clearProperty( "microedition.locale" );
		}
	}

	@Test
	public void firstKeyStartsTheGameOnce() throws Exception
	{
		start( Locale.ENGLISH );
		Displayable splash = current();
		press( Canvas.KEY_STAR );
		Displayable game = current();
		assertEquals( "AlphabetCanvas", game.getClass().getName() );
		assertSame( game, field( midlet(), "game" ) );
		String version = new JarFile( jar ).getManifest().getMainAttributes()
				.getValue( "MIDlet-Version" );
		assertNotNull( version );
		assertEquals( "Alphabet " + version, game.getTitle() );
		assertEquals( "Colors", command( Command.OK ).getLabel() );
		assertEquals( "Exit", command( Command.CANCEL ).getLabel() );
		assertEquals( 0, field( game, "colorIndex" ) );
		assertEquals( 6, ( (int[][]) field( game, "colorSchemes" ) ).length );

		// A later key on the splash creates no second game.
		Method keyPressed = splash.getClass().getDeclaredMethod( "keyPressed", int.class );
		keyPressed.setAccessible( true );
		keyPressed.invoke( splash, Canvas.KEY_NUM5 );
		assertSame( game, field( midlet(), "game" ) );
	}

	@Test
	public void keysClearTheFirstLetterOfTheirGroup() throws Exception
	{
		startGame();
		Object game = current();
		char[] letters = (char[]) field( game, "letters" );
		for ( char c : letters )
			assertTrue( c >= 'A' && c <= 'Z' );
		// The first round falls to the middle.
		waitForFall( game );

		// Known letters, with a repeated group: C and A on 2, Q on 7.
		letters[0] = 'C';
		letters[1] = 'A';
		letters[2] = 'Q';
		press( Canvas.KEY_NUM1 );
		press( Canvas.KEY_POUND );
		press( Canvas.KEY_NUM3 );
		assertArrayEquals( new char[] { 'C', 'A', 'Q' }, letters );
		press( Canvas.KEY_NUM2 );
		assertArrayEquals( new char[] { 0, 'A', 'Q' }, letters );
		press( Canvas.KEY_NUM2 );
		assertArrayEquals( new char[] { 0, 0, 'Q' }, letters );
		assertEquals( 1, field( game, "attempts" ) );

		// The last letter starts a new round that falls again.
		press( Canvas.KEY_NUM7 );
		assertEquals( 2, field( game, "attempts" ) );
		for ( char c : letters )
			assertTrue( c >= 'A' && c <= 'Z' );
		waitForFall( game );
	}

	@Test
	public void colorsMovesToTheNextSchemeAndWraps() throws Exception
	{
		startGame();
		for ( int i = 1; i <= 6; i++ ) {
			click( command( Command.OK ) );
			assertEquals( i % 6, field( current(), "colorIndex" ) );
		}
	}

	@Test
	public void exitSavesTheSchemeForTheNextStart() throws Exception
	{
		startGame();
		click( command( Command.OK ) );
		click( command( Command.OK ) );
		click( command( Command.CANCEL ) );
		assertArrayEquals( new byte[] { 2 }, MIDletBridge.getRecordStoreManager()
				.openRecordStore( "c", false ).getRecord( 1 ) );

		// MicroEmulator's launcher lists the suite again; starting it runs a new M.
		assertEquals( "Launcher", current().getTitle() );
		click( List.SELECT_COMMAND );
		press( Canvas.KEY_NUM5 );
		assertEquals( 2, field( current(), "colorIndex" ) );
	}

	@Test
	public void resumeKeepsTheScreenAndHidingStopsTheAnimation() throws Exception
	{
		start( Locale.ENGLISH );
		Displayable splash = current();
		pauseAndResume();
		assertSame( splash, current() );

		press( Canvas.KEY_NUM5 );
		Object game = current();
		waitForFall( game );
		// Clearing the round starts a new fall; another screen hides the game at once.
		char[] letters = (char[]) field( game, "letters" );
		letters[0] = letters[1] = letters[2] = 'A';
		for ( int i = 0; i < 3; i++ )
			press( Canvas.KEY_NUM2 );
		Display.getDisplay( midlet() ).setCurrent( new Form( "Call" ) );
		settle();
		Thread.sleep( 1000 );
		assertTrue( (Integer) field( game, "letterY" ) < ( (Canvas) game ).getHeight() / 2 );

		pauseAndResume();
		assertSame( game, current() );
		waitForFall( game );
	}

	private static void start( Locale locale ) throws Exception
	{
		// MicroEmulator gives the MIDlet the default locale's language as microedition.locale.
		Locale.setDefault( locale );
		Headless.main( new String[] { "--quiet", jar } );
		settle();
	}

	private static void startGame() throws Exception
	{
		start( Locale.ENGLISH );
		press( Canvas.KEY_NUM5 );
	}

	private static MIDlet midlet()
	{
		return MIDletBridge.getCurrentMIDlet();
	}

	private static Displayable current()
	{
		return Display.getDisplay( midlet() ).getCurrent();
	}

	private static void press( int key ) throws Exception
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed( key );
		settle();
	}

	private static Command command( int type ) throws Exception
	{
		Method commands = Displayable.class.getDeclaredMethod( "getCommands" );
		commands.setAccessible( true );
		for ( Object c : (Vector<?>) commands.invoke( current() ) )
			if ( ( (Command) c ).getCommandType() == type )
				return (Command) c;
		throw new AssertionError( "no command of type " + type );
	}

	private static void click( Command c ) throws Exception
	{
		( (CommandListener) midlet() ).commandAction( c, current() );
		settle();
	}

	private static void pauseAndResume() throws Exception
	{
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		settle();
	}

	private static Object field( Object o, String name ) throws Exception
	{
		Field f = o.getClass().getDeclaredField( name );
		f.setAccessible( true );
		return f.get( o );
	}

	private static void waitForFall( Object game ) throws Exception
	{
		int middle = ( (Canvas) game ).getHeight() / 2;
		for ( int i = 0; i < 100 && (Integer) field( game, "letterY" ) < middle; i++ )
			Thread.sleep( 30 );
		assertTrue( (Integer) field( game, "letterY" ) >= middle );
	}

	/**
	 * Waits until MicroEmulator's event thread has handled what is queued, twice, since an event
	 * can queue the showing of a new screen.
	 */
	private static void settle() throws Exception
	{
		for ( int i = 0; i < 2; i++ ) {
			CountDownLatch done = new CountDownLatch( 1 );
			Display.getDisplay( midlet() ).callSerially( done::countDown );
			assertTrue( done.await( 5, TimeUnit.SECONDS ) );
		}
	}
}
