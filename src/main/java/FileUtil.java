import java.io.File;

public class FileUtil {

    public static boolean fileExists(String fname) {
		File f = new File(fname);
  		boolean e = f.exists();
  		boolean t = f.isFile();
  		return(e && t);
	}

	public static boolean directoryExists(String fname) {
		File f = new File(fname);
  		boolean e = f.exists();
  		boolean d = f.isDirectory();
  		return(e && d);
	}

}
