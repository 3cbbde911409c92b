import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that counts beers on a canvas, logs each count with a timestamp and works out the total
 * cost from a unit price in euro and cent. Count and price are written to record stores only in
 * destroyApp and read back in the first startApp.
 */
public class BeerCounter extends MIDlet implements CommandListener
{
    
    // Variable for Display
    Display mDisplay;
    
    // Variable for Canvas
    BeerCounterCanvas mCanvas = new BeerCounterCanvas();
    
    // Alert
    private Alert alert;
    
    // Alert item for 'About' information
    private Alert mAboutAlert;
    
    // Set once the stored count and price are read back
    boolean mRestored = false;
    
    // Forms of log, help and calc items
    Form mLogForm, mHelpForm, mPriceInputForm, mPriceCalcForm;
    
    // Fields, strings of unit price input
    TextField priceEuro = new TextField(LocalizationSupport.getMessage("EURO"), "0", 6, TextField.NUMERIC);
    /**
     * Two digits at most, so the cent part never exceeds 99 when it is turned into cents for the
     * total.
     */
    TextField priceCent = new TextField(LocalizationSupport.getMessage("CENT"), "0", 2, TextField.NUMERIC);
    
    // Define command items
    private static final Command CMD_RESET = new Command(LocalizationSupport.getMessage("RESET"), Command.SCREEN, 1);
    private static final Command CMD_SHOW = new Command(LocalizationSupport.getMessage("SHOW"), Command.SCREEN, 1);
    private static final Command CMD_PRICE_INPUT = new Command(LocalizationSupport.getMessage("PRICE_INPUT"), Command.SCREEN, 1);
    private static final Command CMD_PRICE_OUTPUT = new Command(LocalizationSupport.getMessage("PRICE_OUTPUT"), Command.SCREEN, 1);
    private static final Command CMD_ABOUT = new Command(LocalizationSupport.getMessage("ABOUT"), Command.SCREEN, 1);
    private static final Command CMD_OK = new Command(LocalizationSupport.getMessage("OK"), Command.OK, 1);
    private static final Command CMD_EXIT = new Command(LocalizationSupport.getMessage("EXIT"), Command.EXIT, 1);
    private static final Command CMD_BACK = new Command(LocalizationSupport.getMessage("BACK"), Command.BACK, 1);
    private static final Command CMD_DELETE = new Command(LocalizationSupport.getMessage("DELETE"), Command.SCREEN, 1);
    
    // Record store variables
    public static final String LOG_DB = "bcf_1";
    /**
     * Holds a single record with the current count as decimal text, replaced in place after the
     * first write.
     */
    public static final String COUNT_DB = "bcf_2";
    /**
     * Holds a single record with the price as "euro.cent" text; startApp splits it at the first
     * dot.
     */
    private static final String PRICE_DB = "bcf_3";
    
    
    public void pauseApp()
    {
    }
    
    
    /**
     * Count and price are saved only when the count is above zero, so a price entered while the
     * count is zero is not kept.
     */
    public void destroyApp(boolean unconditional)
    {
        // Beer count database operations
        if(mCanvas.iCount > 0)
        {
            // Open count database
            mCanvas.openRecStore(COUNT_DB);
            
            // Store actual number of counts
            mCanvas.storeRecord(Integer.toString(mCanvas.iCount), false);

	        // Close count database
	        mCanvas.closeRecStore();
	        
	        // Beer price database operations
        	// Open beer price database
	        mCanvas.openRecStore(PRICE_DB);
	        
	        // Store beer price as "euro.cent"
        	mCanvas.storeRecord(priceEuro.getString()+"."+priceCent.getString(), false);
        	
	        // Close beer price database
	        mCanvas.closeRecStore();	        
        }
    }
    
    
    /**
     * The count is restored after the canvas is shown and then repainted, so the first frame may
     * show the old static value for a moment.
     */
    public void startApp()
    {
        // Get the Display
    	mDisplay = Display.getDisplay(this);
        
    	// Add UI items
        mCanvas.addCommand(CMD_RESET);
        mCanvas.addCommand(CMD_SHOW);
        mCanvas.addCommand(CMD_PRICE_INPUT);
        mCanvas.addCommand(CMD_PRICE_OUTPUT);
        mCanvas.addCommand(CMD_ABOUT);
        mCanvas.addCommand(CMD_EXIT);
        mCanvas.setCommandListener(this);
        
        // Set the Display to the canvas
        mDisplay.setCurrent(mCanvas);
        
        // On a resume after pauseApp the count and price in memory are newer than the stored ones
        if (mRestored)
        {
            return;
        }
        mRestored = true;
        
        // Beer count database operations
        // Open count database
        mCanvas.openRecStore(COUNT_DB);
        
        // Read stored number of counts
        mCanvas.iCount = Integer.parseInt(mCanvas.readRec());
        
        // Close count database
        mCanvas.closeRecStore();
        
        // Repaint canvas
        mCanvas.repaint();
        
        // Restore unit price
        // Open beer price database
        mCanvas.openRecStore(PRICE_DB);
        
        // Read price
        String sPrice = mCanvas.readRec();
        
        // readRec returns "0" for an empty store, which means no price was saved and the default
        // fields stay as they are.
        if (!sPrice.equals("0"))
        {
        	// Get index of .
        	int iDecimal = sPrice.indexOf(".");
        	
        	// Restore euro value
        	priceEuro.setString(sPrice.substring(0, iDecimal));
        	
        	// Restore cent value
        	priceCent.setString(sPrice.substring(iDecimal+1, sPrice.length()));
        }
        
        // Close beer price database
        mCanvas.closeRecStore();
    }
    
    
    // Set current display
    public void display(Displayable display)
    {
        Display.getDisplay(this).setCurrent(display);
    }
    
    
    /**
     * All forms and alerts send commands here, so one command object can arrive from several
     * screens, e.g. CMD_PRICE_INPUT from the canvas and from the result form.
     */
    public void commandAction(Command command, Displayable displayable)
    {
		mDisplay = Display.getDisplay(this);
		
		// Handle command actions
        if (command == CMD_EXIT)
        {
        	// Saves count and price before exiting, because there is no other point where they are
        	// written.
        	destroyApp(true);
        	notifyDestroyed();
        }
        else if (command == CMD_RESET)
        {
	    	// Reset all fields for a new consumption
        	mCanvas.resetCounter();
        }
        else if (command == CMD_SHOW)
        {
	    	// Create log form
	    	mLogForm = new Form(LocalizationSupport.getMessage("CONSUMPTION"));
        	mLogForm.addCommand(CMD_BACK);	    	
	    	
        	// Delete is added only when the log has records, and this is checked while the log
        	// store is open.
	    	// Open log database
	        mCanvas.openRecStore(LOG_DB);
	        
	        // Add delete button if database is not empty
	        if (mCanvas.getNumRecords() > 0)
	        {
	        	mLogForm.addCommand(CMD_DELETE);
	        }
	        
	        // Read log items from database
	    	mLogForm = mCanvas.readRecords(mLogForm);
	    	
	    	// Close log database
	        mCanvas.closeRecStore();
	    	
	    	// Handle commands
	    	mLogForm.setCommandListener(this);
	        
	    	// Set form on display
	    	mDisplay.setCurrent(mLogForm);
        }
        else if (command == CMD_PRICE_INPUT)
        {
        	// Create price input form
        	mPriceInputForm = new Form(LocalizationSupport.getMessage("ENTER_UNIT_PRICE"));
        	
        	// Restore previously entered values
        	// The fields are created again each time from the current text, so the form always
        	// gets fresh items that hold the last values.
        	priceEuro = new TextField(LocalizationSupport.getMessage("EURO"), priceEuro.getString(), 6, TextField.NUMERIC);
        	priceCent = new TextField(LocalizationSupport.getMessage("CENT"), priceCent.getString(), 2, TextField.NUMERIC);
        	
        	// Add fields to be output on form
        	mPriceInputForm.append(priceEuro);
        	mPriceInputForm.append(priceCent);
        	
        	// Add command to output form
        	mPriceInputForm.addCommand(CMD_PRICE_OUTPUT);
        
        	// Handle commands
        	mPriceInputForm.setCommandListener(this);
        		
        	// Set form on display
        	mDisplay.setCurrent(mPriceInputForm);
        }
        else if (command == CMD_PRICE_OUTPUT)
        {
        	// Check if values are empty
        	if (priceEuro.getString().length() == 0 || priceCent.getString().length() == 0)
        	{
        		// An empty field would make Integer.parseInt in calculatePrice throw, so this
        		// alert is shown instead of the result.
        		String strText = "";
        		if (priceEuro.getString().length() == 0 && priceCent.getString().length() == 0)
        			strText = LocalizationSupport.getMessage("EURO_CENT_NULL");
        		else if (priceEuro.getString().length() == 0)
        			strText = LocalizationSupport.getMessage("EURO_NULL");
        		else if (priceCent.getString().length() == 0)
        			strText = LocalizationSupport.getMessage("CENT_NULL");
        		
        		// With FOREVER the alert stays until dismissed, and then mPriceInputForm is shown
        		// again.
        		alert = new Alert("Error", strText, null, AlertType.ERROR);
        		alert.setTimeout(Alert.FOREVER);
        		
        		// Set Display
        		mDisplay.setCurrent(alert, mPriceInputForm);        		
        	}
        	else
        	{
        		// Create calculation result form
	        	mPriceCalcForm = new Form(LocalizationSupport.getMessage("PRICE_INFO"));
	        	
	        	// Get total price of all counted beers
	        	String strCurrentPrice = mCanvas.calculatePrice(priceEuro.getString(), priceCent.getString());
	        	
	        	// Create info string items
	        	StringItem countItem = new StringItem(" "+LocalizationSupport.getMessage("BEER_COUNT")+": ", " "+Integer.toString(mCanvas.iCount)+"\n\n");
	        	// The cent part is padded to two digits for display, e.g. "5" becomes "05" and
	        	// gives "2.05".
	        	StringItem unitPriceItem = new StringItem(" "+LocalizationSupport.getMessage("UNIT_PRICE")+": ", " "+priceEuro.getString()+"."+mCanvas.padding(priceCent.getString())+"\n\n");
	        	StringItem totalPriceItem = new StringItem(" "+LocalizationSupport.getMessage("TOTAL_COST")+": ", " "+strCurrentPrice);
	        	
	        	// Add items to output form
	        	mPriceCalcForm.append(countItem);
	        	mPriceCalcForm.append(unitPriceItem);
	        	mPriceCalcForm.append(totalPriceItem);
	        	
	        	// Add OK and price input commands
	        	mPriceCalcForm.addCommand(CMD_OK);
	        	mPriceCalcForm.addCommand(CMD_PRICE_INPUT);
	        	
	        	// Handle commands
	        	mPriceCalcForm.setCommandListener(this);
	        	
	        	// Set price calculation result on display
	        	mDisplay.setCurrent(mPriceCalcForm);
        	}
        }
        else if (command == CMD_ABOUT)
        {
        	// Get and store application information and display it when needed
        	mAboutAlert = new Alert(LocalizationSupport.getMessage("ABOUT"));
        	mAboutAlert.setString(getAppProperty("MIDlet-Name")+"\n"+getAppProperty("MIDlet-Version")+"\nEmail: contact@mail.example");
        	mAboutAlert.setType(AlertType.INFO);
        	mAboutAlert.setTimeout(Alert.FOREVER);
        	
        	// Set Display
        	mDisplay.setCurrent(mAboutAlert);
        }
        else if (command == CMD_BACK)
        {
        	// Return to counter display
        	mDisplay.setCurrent(mCanvas);
        }
        else if (command == CMD_OK)
        {
        	// Go back to canvas
        	mDisplay.setCurrent(mCanvas);
        }
        else if (command == CMD_DELETE)
        {
        	// The count store is deleted inside resetCounter; the log and price stores are deleted
        	// here, so everything starts from zero.
        	// Delete log database
        	mCanvas.deleteRecStore(LOG_DB);
        	
        	// Delete count database
        	mCanvas.resetCounter();
        	
        	// Delete beer price database
        	mCanvas.deleteRecStore(PRICE_DB);
        	
        	// Reset beer price fields
        	priceEuro.setString("0");
        	priceCent.setString("0");        	
        	
        	// Return to counter display
        	mDisplay.setCurrent(mCanvas);
        }
    }
}
