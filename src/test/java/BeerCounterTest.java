import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/**
 * Runs BeerCounter in MicroEmulator as the phone does: select is pressed on the canvas, commands
 * come from the MIDlet's own CMD_* objects, and the in-memory record stores are read back.
 */
public class BeerCounterTest
{
    
    // The running MIDlet and its canvas
    private BeerCounter mMidlet;
    private BeerCounterCanvas mCanvas;
    
    
    // Every test starts the MIDlet in a new headless phone, which brings new empty record stores
    @Before
    public void startPhone() throws Exception
    {
        // The system class loader lets the test read the same static fields, such as
        // BeerCounterCanvas.iCount, that the running MIDlet uses.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "BeerCounter.jad", "BeerCounter"});
        takeMidlet();
    }
    
    
    // The next start destroys this MIDlet, and its destroyApp would store a count above zero in
    // the new phone's stores
    @After
    public void clearCount()
    {
        BeerCounterCanvas.iCount = 0;
    }
    
    
    // Take the MIDlet that the phone runs and wait for its canvas
    private void takeMidlet() throws Exception
    {
        mMidlet = (BeerCounter) MIDletBridge.getCurrentMIDlet();
        mCanvas = mMidlet.mCanvas;
        // This waits at most 100 x 50 ms and goes on even if the canvas never shows.
        for (int i = 0; i < 100 && Display.getDisplay(mMidlet).getCurrent() != mCanvas; i++)
        {
            Thread.sleep(50);
        }
    }
    
    
    // Press and release a key on the canvas the given number of times
    private void press(int iGameAction, int iTimes)
    {
        int iKeyCode = mCanvas.getKeyCode(iGameAction);
        for (int i = 0; i < iTimes; i++)
        {
            // Each press is released at once, so no key stays held between steps.
            mCanvas.keyPressed(iKeyCode);
            mCanvas.keyReleased(iKeyCode);
        }
    }
    
    
    // One of the MIDlet's private CMD_* commands
    private static Command command(String strCommand) throws Exception
    {
        Field field = BeerCounter.class.getDeclaredField(strCommand);
        // The CMD_* fields are private and static, hence setAccessible and get(null).
        field.setAccessible(true);
        return (Command) field.get(null);
    }
    
    
    // Send a command from the screen shown now and return the next screen
    private Displayable send(String strCommand) throws Exception
    {
        Display display = Display.getDisplay(mMidlet);
        Displayable before = display.getCurrent();
        mMidlet.commandAction(command(strCommand), before);
        
        // Screens change on the phone's event thread
        for (int i = 0; i < 40 && display.getCurrent() == before; i++)
        {
            Thread.sleep(50);
        }
        return display.getCurrent();
    }
    
    
    // Type euro and cent into the price input form and ask for the total
    private Displayable priceOutput(String strEuro, String strCent) throws Exception
    {
        Form form = (Form) send("CMD_PRICE_INPUT");
        ((TextField) form.get(0)).setString(strEuro);
        ((TextField) form.get(1)).setString(strCent);
        return send("CMD_PRICE_OUTPUT");
    }
    
    
    // Labels of the commands a screen carries
    private static Vector labels(Displayable screen) throws Exception
    {
        // getCommands is not public, so it is reached by reflection.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector labels = new Vector();
        for (Object command : (Vector) getCommands.invoke(screen))
        {
            labels.add(((Command) command).getLabel());
        }
        return labels;
    }
    
    
    // Texts of all records of a store
    private static Vector records(String strName) throws Exception
    {
        // With false, the store must already exist. Reading ids 1 to getNumRecords assumes no
        // record was ever deleted from it.
        RecordStore rs = RecordStore.openRecordStore(strName, false);
        Vector texts = new Vector();
        for (int i = 1; i <= rs.getNumRecords(); i++)
        {
            texts.add(new String(rs.getRecord(i)));
        }
        rs.closeRecordStore();
        return texts;
    }
    
    
    private static boolean exists(String strName)
    {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when the phone has no stores.
        return names != null && Arrays.asList(names).contains(strName);
    }
    
    
    private static String text(Form form, int i)
    {
        return ((StringItem) form.get(i)).getText().trim();
    }
    
    
    @Test
    public void selectCountsAndLogsEachCount() throws Exception
    {
        // Two presses of select count two and log two lines
        press(Canvas.FIRE, 2);
        assertEquals(2, BeerCounterCanvas.iCount);
        Vector log = records(BeerCounter.LOG_DB);
        assertEquals(2, log.size());
        
        // The line is "<Day> DD.MM.YY HH:MM:SS: 2", today's day name from the messages file
        String[] days = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
        // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 indexes days.
        String strToday = LocalizationSupport.getMessage(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1])
            + " " + new SimpleDateFormat("dd.MM.yy").format(new Date());
        // The second line is the one logged by the second press, so it ends in ": 2".
        assertTrue((String) log.get(1), ((String) log.get(1)).matches(strToday + " \\d\\d:\\d\\d:\\d\\d: 2"));
        
        // Another key does not count
        press(Canvas.UP, 1);
        assertEquals(2, BeerCounterCanvas.iCount);
    }
    
    
    @Test
    public void showListsTheLogAndOffersDeleteOnlyWhenItHasLines() throws Exception
    {
        // An empty log gives Back and no Delete
        Form form = (Form) send("CMD_SHOW");
        assertEquals("Consumption", form.getTitle());
        assertEquals(0, form.size());
        assertEquals(Arrays.asList("Back"), labels(form));
        
        // Back on the canvas, two counts, and the log lists both in order
        assertSame(mCanvas, send("CMD_BACK"));
        press(Canvas.FIRE, 2);
        form = (Form) send("CMD_SHOW");
        assertTrue(text(form, 0).endsWith(": 1"));
        assertTrue(text(form, 1).endsWith(": 2"));
        assertTrue(labels(form).contains("Delete"));
    }
    
    
    @Test
    public void resetZeroesTheCountAndKeepsTheLog() throws Exception
    {
        press(Canvas.FIRE, 2);
        mMidlet.commandAction(command("CMD_RESET"), mCanvas);
        assertEquals(0, BeerCounterCanvas.iCount);
        // Reset removes the count store but leaves the log untouched.
        assertFalse(exists(BeerCounter.COUNT_DB));
        assertEquals(2, records(BeerCounter.LOG_DB).size());
    }
    
    
    @Test
    public void deleteFromTheLogClearsEverything() throws Exception
    {
        // Two counts and a price
        press(Canvas.FIRE, 2);
        priceOutput("3", "20");
        send("CMD_OK");
        
        // Delete from the log form goes back to a cleared canvas
        send("CMD_SHOW");
        assertSame(mCanvas, send("CMD_DELETE"));
        assertEquals(0, BeerCounterCanvas.iCount);
        // Delete removes all three stores and sets both price fields back to "0".
        assertFalse(exists(BeerCounter.LOG_DB) || exists(BeerCounter.COUNT_DB) || exists("bcf_3"));
        assertEquals("0", mMidlet.priceEuro.getString());
        assertEquals("0", mMidlet.priceCent.getString());
    }
    
    
    @Test
    public void priceInputHoldsTheLastValuesTyped() throws Exception
    {
        priceOutput("3", "40");
        Form form = (Form) send("CMD_PRICE_INPUT");
        assertEquals("Enter unit price", form.getTitle());
        assertEquals("Euro", form.get(0).getLabel());
        assertEquals("3", ((TextField) form.get(0)).getString());
        assertEquals("Cent", form.get(1).getLabel());
        assertEquals("40", ((TextField) form.get(1)).getString());
    }
    
    
    @Test
    public void priceOutputShowsTheTotalOrWhichFieldIsEmpty() throws Exception
    {
        // Three beers at 2 euro 5 cent
        press(Canvas.FIRE, 3);
        Form form = (Form) priceOutput("2", "5");
        assertEquals("Price info", form.getTitle());
        assertEquals("3", text(form, 0));
        // The cent value is padded to two digits, and the total is 3 x 205 cents = 615, shown as
        // "6.15".
        assertEquals("2.05", text(form, 1));
        assertEquals("6.15", text(form, 2));
        
        // Each empty field gives its own alert instead of the result
        assertEquals("Please enter euro.", ((Alert) priceOutput("", "5")).getString());
        assertEquals("Please enter cent.", ((Alert) priceOutput("2", "")).getString());
        assertEquals("Please enter euro and cent.", ((Alert) priceOutput("", "")).getString());
    }
    
    
    @Test
    public void totalPutsTheLastTwoDigitsAfterThePoint()
    {
        BeerCounterCanvas.iCount = 3;
        // 3 x 250 cents = 750 gives "7.50". Small totals get leading zeros, so 5 cents is "0.05".
        assertEquals("7.50", mCanvas.calculatePrice("2", "50"));
        BeerCounterCanvas.iCount = 1;
        assertEquals("0.45", mCanvas.calculatePrice("0", "45"));
        assertEquals("0.05", mCanvas.calculatePrice("0", "5"));
    }
    
    
    @Test
    public void aboutShowsTheSuiteNameAndVersion() throws Exception
    {
        assertTrue(((Alert) send("CMD_ABOUT")).getString().startsWith("BeerCounter\n1.0.0\n"));
    }
    
    
    @Test
    public void exitStoresCountAndPriceForTheNextStart() throws Exception
    {
        // With count 0 nothing is stored, not even a typed price
        priceOutput("4", "0");
        mMidlet.commandAction(command("CMD_EXIT"), mCanvas);
        // Exiting with count 0 leaves both stores existing but empty; records() would fail on a
        // missing store.
        assertEquals(0, records(BeerCounter.COUNT_DB).size());
        assertEquals(0, records("bcf_3").size());
        
        // Three beers at 2.50 are stored on exit
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        // This restarts the MIDlet in the same phone, so its record stores carry over.
        phone.initMIDlet(true);
        takeMidlet();
        press(Canvas.FIRE, 3);
        priceOutput("2", "50");
        mMidlet.commandAction(command("CMD_EXIT"), mCanvas);
        assertEquals(Arrays.asList("3"), records(BeerCounter.COUNT_DB));
        assertEquals(Arrays.asList("2.50"), records("bcf_3"));
        
        // A new start in the same phone restores both
        BeerCounterCanvas.iCount = 0;
        phone.initMIDlet(true);
        takeMidlet();
        assertEquals(3, BeerCounterCanvas.iCount);
        assertEquals("2", mMidlet.priceEuro.getString());
        assertEquals("50", mMidlet.priceCent.getString());
        
        // A pause and resume, as when the window is minimised, keeps what came after the start
        press(Canvas.FIRE, 1);
        priceOutput("3", "0");
        MIDletAccess access = MIDletBridge.getMIDletAccess(mMidlet);
        // Pause and resume must not reload the stores, which would bring back count 3 and price
        // 2.50.
        access.pauseApp();
        access.startApp();
        assertEquals(4, BeerCounterCanvas.iCount);
        assertEquals("3", mMidlet.priceEuro.getString());
        assertEquals("0", mMidlet.priceCent.getString());
    }
    
    
    @Test
    public void canvasDrawsTheCountAndShowsSelectPressed()
    {
        int iWidth = mCanvas.getWidth();
        int iHeight = mCanvas.getHeight();
        int[] released = new int[iWidth * iHeight];
        int[] pressed = new int[iWidth * iHeight];
        Image image = Image.createImage(iWidth, iHeight);
        
        // The count is drawn inside the number area on black
        press(Canvas.FIRE, 1);
        mCanvas.paint(image.getGraphics());
        image.getRGB(released, 0, iWidth, 0, 0, iWidth, iHeight);
        int iLit = 0;
        for (int i = 0; i < released.length; i++)
        {
            // The number area spans x from width/8 and y from height/4 up to 3/4 of the height;
            // every pixel outside it must stay black.
            boolean inArea = i % iWidth >= iWidth / 8 && i / iWidth >= iHeight / 4 && i / iWidth < iHeight * 3 / 4;
            // The alpha byte is masked off so only the colour counts.
            boolean isLit = (released[i] & 0xFFFFFF) != 0;
            assertTrue(inArea || !isLit);
            iLit += isLit ? 1 : 0;
        }
        assertTrue(iLit > 0);
        
        // Holding select down draws the count differently
        mCanvas.keyPressed(mCanvas.getKeyCode(Canvas.FIRE));
        mCanvas.paint(image.getGraphics());
        image.getRGB(pressed, 0, iWidth, 0, 0, iWidth, iHeight);
        assertFalse(Arrays.equals(released, pressed));
    }
}
