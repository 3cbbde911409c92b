import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Gives the texts of the MIDlet from /messages.properties, one KEY=text line per key, read once
 * on first use. CLDC has no java.util.Properties, so the lines are read here.
 */
public class LocalizationSupport
{
    
    // Messages file in the jar
    private static final String MESSAGES_FILE = "/messages.properties";
    
    // Texts by key, null until the file is read
    private static Hashtable mMessages = null;
    
    
    // Get the text for a key, or the key itself if the file lacks it
    public static String getMessage(String key)
    {
        // Read the messages file on first use
        if (mMessages == null)
        {
            // The table is read only once, and even a failed read leaves it non-null, so a missing
            // or broken file is never retried and each key then comes back as itself.
            mMessages = readMessages();
        }
        
        String strText = (String) mMessages.get(key);
        return strText != null ? strText : key;
    }
    
    
    // Read all KEY=text lines of the messages file
    private static Hashtable readMessages()
    {
        Hashtable messages = new Hashtable();
        
        try
        {
            // Read the whole file as UTF-8 text
            InputStream is = LocalizationSupport.class.getResourceAsStream(MESSAGES_FILE);
            // Any exception from here on is caught below, and the lines read up to that point are
            // kept.
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            StringBuffer sbLine = new StringBuffer();
            int iChar;
            
            do
            {
                iChar = reader.read();
                
                // A line ends at a line break or at the end of the file
                if (iChar == '\n' || iChar == -1)
                {
                    // The end of the file also ends a line, so a last line without a line break is
                    // still added. trim also drops the '\r' of CRLF line ends.
                    addLine(messages, sbLine.toString().trim());
                    sbLine.setLength(0);
                }
                else
                {
                    sbLine.append((char) iChar);
                }
            }
            while (iChar != -1);
            
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return messages;
    }
    
    
    // Add one KEY=text line; a line without a key is skipped
    private static void addLine(Hashtable messages, String strLine)
    {
        int iEquals = strLine.indexOf('=');
        
        // A line with no '=' or with '=' first is skipped. Only the first '=' splits, so the text
        // may contain more of them. A key given twice keeps its later text.
        if (iEquals > 0)
        {
            messages.put(strLine.substring(0, iEquals).trim(), strLine.substring(iEquals + 1).trim());
        }
    }
}
