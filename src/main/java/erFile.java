/*
 * Wraps java.io line reading and writing so that failures are printed to the console and reported
 * as a null handle, a null line or a status code instead of an exception. Callers open a reader or
 * writer, pass it to read or write for each line, then hand it back to the matching close method.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class erFile {

    /**
     * Returns null when the file cannot be opened; the stream uses the platform default charset.
     */
    public BufferedReader readOpen( String aFile ) {
        int st = 0 ; // 0: success -1: fail
        BufferedReader br = null;
        
        try {
            FileInputStream fi = new FileInputStream(aFile);
            InputStreamReader ir = new InputStreamReader(fi);
            br = new BufferedReader(ir);
        }catch (FileNotFoundException e) {
            System.err.println("file not found:"+ aFile);
            st = -1;
        }
        return br;
    }

    /**
     * Returns null both at end of file and after an IOException, so callers cannot tell the two
     * apart.
     */
    public String read( BufferedReader bR ) {
        String  buf = null;
            try {
                buf = bR.readLine();
            } catch (IOException e) {
                System.err.println("IO error");
            }
        return buf;
    }
    
    /**
     * Always returns 0, even when closing failed.
     */
    public int readClose( BufferedReader bR ) {
        try {
            bR.close();
        }catch (IOException e) {
            System.err.println("IO error:");
        }
        return 0;
    }

    /**
     * Creates or truncates the file, and returns null if that fails.
     */
    public PrintWriter writeOpen( String fName ) {
        PrintWriter pw = null;
        
        try {
            FileWriter fw = new FileWriter(fName);
            BufferedWriter bw = new BufferedWriter(fw);
            pw = new PrintWriter(bw);
        } catch (FileNotFoundException e) {
            System.out.println("file not found:"+fName);
        }catch(IOException ie) {
            System.out.println("IO Error:"+fName);
        }
        return pw;
    }
    
    public String write( PrintWriter pW, String aStr ) {
        pW.println(aStr);
        return aStr;
    }
    
    /**
     * Output is buffered, so lines reach the file only when the writer is closed here; returns -1
     * when a write or the close failed.
     */
    public int writeClose( PrintWriter pW  ) {
        pW.close();
        if( pW.checkError() ) {
            System.err.println("IO error:");
            return -1;
        }
        return 0;
    }
}
