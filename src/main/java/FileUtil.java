/*
 * Tests whether a path names an existing regular file or an existing directory.
 */
import java.io.File;

public class FileUtil {

    public static boolean fileExists(String fname) {
		File f = new File(fname);
  		return(f.exists() && f.isFile());
	}

	public static boolean directoryExists(String fname) {
		File f = new File(fname);
  		return(f.exists() && f.isDirectory());
	}

}
