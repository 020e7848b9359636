/*
 * Reads the ics_return.opt file in a job's folder under the temp directory into a Map of
 * name/value pairs.
 */
import ch.infogrips.io.TextFile;
import ch.infogrips.util.Map;

import java.io.FileInputStream;

/**
 * Utility.
 */
public class Util
{
    /**
     * get return options.
     *
     * @param job job id.
     *
     * @return return options.
     */
    public static Map getReturnOptions(String job)
    {
        // A missing file yields an empty Map; a read error is logged and the lines parsed before
        // it are returned.
        String file = ConfigDB.getTempDir() + "\\" + job + "\\ics_return.opt";
        Map options = new Map(10);
        
        if (FileUtil.fileExists(file))
        {
        	try
        	{
				FileInputStream f = new FileInputStream(file);
				
				while (true)
				{
					String buffer = TextFile.readln(f);
					if (buffer == null)
					{
						break;
					}
					buffer = buffer.trim();
                    // Each trimmed line splits at its first space: the line return_abort yes gives
                    // key return_abort with value yes, and a line with no space maps to an empty
                    // string.
                    int i = buffer.indexOf(" ");
                    if (i < 0)
                    {
						options.put(buffer, "");
					}
					else
					{
						options.put(buffer.substring(0, i), buffer.substring(i+1).trim());
					}
				}
				
				f.close();
		    } 
		    catch (Exception e)
		    {
				Log.error("unable to read options from " + file + " " + e);
			}
        }
        
        return options;
    }

}
