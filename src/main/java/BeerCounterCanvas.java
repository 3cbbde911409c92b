import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Draws the count and handles the select key; it also wraps the single shared RecordStore handle
 * rs, which only one store at a time may use.
 */
class BeerCounterCanvas extends Canvas
{
    
    // Counter variable 
    public static int iCount = 0;
    
    // Record store variable
    private RecordStore rs = null;
    
    // Display action flag: 1 = released, 0 = pressed
    int keyAction = 1;
    
    
    // Paint method
    public void paint(Graphics g)
    {
        // Clear screen
    	g.setColor(0,0,0);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        // Display beer counter value
        String strCount = Integer.toString(iCount);
        int xpos = (getWidth()/8);
        int ypos = (getHeight()/4);
        
        // Two-digit counts start further right; e.g. width 240 gives x 30 for 0 to 9 and x 48 from
        // 10 on.
        if (iCount >= 10)
        {
        	xpos = (getWidth()/5); 
        }
        
        NumberArea na = new NumberArea(xpos, ypos, getWidth()/2, getHeight()/2, 2, keyAction);
        
        na.draw(strCount, g);
    }
    
    
    protected void keyPressed(int keyCode)
    {
	    // "Select" button for visual feedback
    	if ( getGameAction(keyCode)  == FIRE)
	    {
	    	keyAction = 0;
    	
	    	repaint();
	    }
    }
    
    
    /**
     * The count changes on release, not press, so one press and release of FIRE adds exactly one
     * beer and logs one line.
     */
    protected void keyReleased(int keyCode)
    {
	    // "Select" button for counting
    	if ( getGameAction(keyCode)  == FIRE)
	    {
    		// Increase counter value, release button action and keep count statistics
	    	iCount++;
	    	keyAction = 1;
	    	
	    	repaint();
	    	
	    	// Open log database
	    	openRecStore(BeerCounter.LOG_DB);
	    	
	    	// Store actual counter value to database
	    	storeRecord(getCurrentTime()+": "+Integer.toString(iCount), true);
	    	
	    	// Close log database
	    	closeRecStore();
	    }
    }
    
    
    // Reset all counter data
    public void resetCounter()
    {
    	// Reset counter
    	iCount = 0;
    	repaint();
    	
    	// Delete count database
    	deleteRecStore(BeerCounter.COUNT_DB);
    }
    
    
    // Get formatted date and day of the week
    private String getCurrentTime()
    {    	
        Calendar now = Calendar.getInstance();    	
    	
    	String [] strDay =
    	{
	    	              LocalizationSupport.getMessage("SUNDAY"),
	    	              LocalizationSupport.getMessage("MONDAY"),
	    	              LocalizationSupport.getMessage("TUESDAY"),
	    	              LocalizationSupport.getMessage("WEDNESDAY"),
	    	              LocalizationSupport.getMessage("THURSDAY"),
	    	              LocalizationSupport.getMessage("FRIDAY"),
	    	              LocalizationSupport.getMessage("SATURDAY")
    	                  };
        
        // Gives "Day DD.MM.YY HH:MM:SS"; DAY_OF_WEEK runs 1 to 7 from Sunday, so -1 indexes
        // strDay, and MONTH is zero-based, so +1.
        String strTime = strDay[now.get(Calendar.DAY_OF_WEEK)-1]+" "+padding(Integer.toString(now.get(Calendar.DATE)))+"."+padding(Integer.toString(now.get(Calendar.MONTH)+1))+"."+Integer.toString(now.get(Calendar.YEAR)).substring(2)+" "+padding(Integer.toString(now.get(Calendar.HOUR_OF_DAY)))+":"+padding(Integer.toString(now.get(Calendar.MINUTE)))+":"+padding(Integer.toString(now.get(Calendar.SECOND)));
        
        return strTime;
    }
    
    
    // Add additional '0' if strings contain one character only
    public String padding(String s)
    {
        // Only strings shorter than two characters are padded, e.g. "7" becomes "07"; longer
        // strings come back unchanged.
        String paddedString = s;
        
        if(s.length()<2)
        {
            paddedString = "0"+s;
        }
        return paddedString;
    }
    
    
    // Open record store
    public void openRecStore(String recStore)
    {
        // Failures are only printed, so rs may keep the previous store or stay null; later calls
        // then fail inside their own catch blocks.
        try {
            // Open record store given as parameter recStore.
        	// The second parameter is set to 'true' to create the record store if it does not exist.
            rs = RecordStore.openRecordStore(recStore, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    // Close record store
    public void closeRecStore()
    {
        try {
        	// Close record store.
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    // Store record
    public void storeRecord(String record, boolean append)
    {
    	// Convert record to an array of bytes.
    	byte[] rec = record.getBytes();
        
    	// When append is false and the store has records, record id 1 is overwritten, so the count
    	// and price stores each keep one record.
    	try {
    			// Check if Record Store is empty or if new record should
    			// be appended
    		    if (rs.getNumRecords() == 0 || append)
    			{
    			   // Add record to the Record Store
    			   int recid = rs.addRecord(rec, 0, rec.length);
                   System.out.println("Adding record: "+Integer.toString(recid)+" "+record);
    			}
                else
                {
                   // Replace record. Must exist at start.
                   rs.setRecord(1, rec, 0, rec.length);
                   System.out.println("Updating record to: "+record);
                }    		
    	} catch (Exception e) {
                e.printStackTrace();
            }
    }
	
    
    // Get number of records within a record store
    public int getNumRecords()
 {
        int iNoRec = 0;
        
 	// Returns 0 if the store is not open, so callers cannot tell an empty store from a failed one.
 	try
	{
		// Try to get number of records
		iNoRec = rs.getNumRecords();
	}
	catch(RecordStoreNotOpenException ex)
	{
		ex.printStackTrace();
	}
	catch(NullPointerException ex)
	{
		ex.printStackTrace();
	}        
	
	return iNoRec;
 }
    
    
    // Read data from the first record of the record store
    public String readRec()
    {
    	// "0" is returned for an empty store or a read error, and startApp relies on that for both
    	// the count and the price.
    	String sRec = "0";
    	
        try {
            // Intermediate buffer for record entries
            byte[] recData = new byte[10];
            int len;
 
            if (rs.getNumRecords() != 0)
            {
                // Get the size of the first record within the record store.
                recData = new byte[rs.getRecordSize(1)];

                // Retrieves the record data. getRecord requires a byte array to store the record
                // in, and the (recordId) 1 - may not translate to actual record number in
                // storage depending on how the device implemented storage and delete/additions
                // to this point.
                len = rs.getRecord(1, recData, 0);
                sRec = new String(recData, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sRec;
    }
    
    
    // Read data from all records of the record store
    public Form readRecords(Form logForm)
    {
        try
        {
            // Intermediate buffer for record entries
    		byte[] recData = new byte[50];
            int len;
            
            // Record ids are taken as 1 to getNumRecords(), which holds only while no single
            // record has been deleted from the log store.
            for (int i = 1; i <= rs.getNumRecords(); i++)
            {
            	// Check if buffer size is big enough. If not, enlarge it
                if (rs.getRecordSize(i) > recData.length)
                    recData = new byte[rs.getRecordSize(i)];
                
                // Get data from record. Records start with index 1 (!)
                len = rs.getRecord(i, recData, 0);
                System.out.println("Record #" + i + ": " + new String(recData, 0, len));
	            
                // Append record data to the form
	            logForm.append(new String(recData, 0, len)+"\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logForm;
    }

        
    // Delete record store
    public void deleteRecStore(String recStore)
    {
        // Only try to delete if any record stores exist
    	String[] recStores = RecordStore.listRecordStores();
        // The store named by recStore is deleted only when some record store exists; if it is
        // missing, the exception is printed and ignored.
        if (recStores != null)
        {
            try {
            	RecordStore.deleteRecordStore(recStore);
            } catch (Exception e) {
	            e.printStackTrace();
            }
        }
    }
    
    
    // Calculate total beer price using integer cent arithmetic
    public String calculatePrice(String sEuro, String sCent)
    {
    	System.out.println("calculatePrice");
    	int iEuro = Integer.parseInt(sEuro);
    	int iCent = Integer.parseInt(sCent);
    	
    	// Works in whole cents to avoid floating point, e.g. 2 euro 50 cent times 3 gives 750
    	// cents; the product is an int and can overflow for very large inputs.
    	int iPriceInCent = (iEuro*100+iCent)*iCount;
    	String sPriceInCent = Integer.toString(iPriceInCent);
    	
    	String sTotalPrice;
    	
    	// The last two digits become the cent part, e.g. 750 gives "7.50", 45 gives "0.45" and 5
    	// gives "0.05".
    	if(sPriceInCent.length()>2)
    		sTotalPrice = sPriceInCent.substring(0, sPriceInCent.length()-2)+"."+sPriceInCent.substring(sPriceInCent.length()-2);
    	else
    	{
	    	if (sPriceInCent.length()>1)
	    		sTotalPrice = "0."+sPriceInCent.substring(sPriceInCent.length()-2);
	    	else
	    		sTotalPrice = "0.0"+sPriceInCent;
    	}
    	
    	System.out.println(sTotalPrice);
    	return sTotalPrice;
    }
}
