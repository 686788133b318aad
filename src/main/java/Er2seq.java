/*
 * Turns fixed-column packet-list text exports into a text sequence diagram written to er2seq.txt,
 * drawing each packet between two named devices as an arrow with its time and info text. fileCheck
 * validates an input file and stores the column offsets from its header line in the static
 * position fields, and getWord cuts every later line at those offsets, so fileCheck must run
 * before any line is parsed. With one file, oneFileSeq draws two bars; with two files and a router
 * name, twoFileSeq merges both by time and draws three bars, with the first file's packets on the
 * left and the second's on the right. Both end with per-direction packet counts.
 */
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class Er2seq {

    final static String product = "er2seq";
    final static String version = "1.0.2";
    /**
     * FileWriter replaces any existing file of this name in the working directory on each run.
     */
    final static String ofil = "er2seq.txt" ; // output file name
    static int posNo = 0; // position of the item "No"
    static int posTime = 0; // position of the item "Time"
    static int posSource = 0; // position of the item "Source"
    static int posDestination = 0 ; // position of the item "Destination"
    static int posProtocol = 0; // position of the item "Protocol"
    static int posInfo = 0; // position of the item "Info"

    /**
     * The mode is chosen from the argument count alone: five arguments mean two files, a router
     * name and two devices; three mean one file and two devices; anything else prints usage. The
     * status the mode returns is not used.
     */
    public static void main(String[] args) {
        System.out.println( product + " " + version );
        if ( args.length == 5  ) {
            twoFileSeq( args , ofil );
        }else {
            if ( args.length == 3 ) {
                oneFileSeq( args, ofil);
            }else {
                usage();
            }
        }
    }

    /**
     * Returns 0 on success, -1 when fileCheck rejects the file, -3 or -5 when the input or output
     * cannot be opened, or -1 from writeClose when writing failed. The input is read twice: once
     * by fileCheck to set the offsets, then here to draw the arrows.
     */
    private static int oneFileSeq( String[] args , String ofil ) {
        int status = 0;
        int posUnit = 0;
        erFile iFile = new erFile();
        erFile oFile = new erFile();
        String aFile = args[0];
        String dev1Name = args[1];
        String dev2Name = args[2];
        String w="";
        String timeStr1 = "";
        String sourceNameStr = "";
        String destinationNameStr = "";
        String infoStr = "";
        long aCnt1 = 0;  long aCnt2 = 0;  long aCnt3 = 0;  long aCnt4 = 0;
        // This must come first, because it sets the column offsets that posUnit and every getWord
        // call below depend on.
        if( (status = fileCheck( aFile) ) != 0 ) {
            return -1;
        }
        BufferedReader bR = null;
        if ((bR = iFile.readOpen(aFile)) == null) {
            System.err.println("file not found. " + aFile);
            return -3;
        }
        PrintWriter pw = null;
        // The already open input is closed before returning.
        if ((pw = oFile.writeOpen(ofil)) == null) {
            System.err.println("can not open. " + ofil);
            status = iFile.readClose(bR);
            return -5;
        }
        // posUnit is the width given to device names, two less than the distance between the Time
        // and Source offsets. For posTime 8 and posSource 20 it is 10, so names are cut or padded
        // to 10 characters.
        posUnit = posSource - posTime - 2;
        w = oFile.write(pw,product  + " " + version + "                                                                               SEQTOOLS" );
        w = oFile.write(pw,"----------------------------------------------------------------------------------------------------");

        // p is 0 here, so for a non-negative posUnit the cap does not apply and the loop writes
        // posUnit + 6 spaces, a blank line in the place where twoFileSeq writes the router name.
        int p = 0;
        if( p > ( posUnit + 6) ) {
            p = posUnit + 6; // max position
        }
        w = "";
        for( int i = p ; i < ( posUnit + 6) ; i ++ ) {
            w = w + " ";
        }
        w = oFile.write(pw,w);
        p = dev1Name.length();
        // A name longer than the column is cut to the column width; a shorter name is padded on
        // the left so the bars line up under the time column.
        if( p > posUnit ) {
            w = dev1Name.substring(0,posUnit )+" |         | ";
        }else {
            w = dev1Name+" |         | ";
        }
        // For a 7-character name and posUnit 10, three spaces are prepended, so the first bar
        // lands at column posUnit + 1.
        for( int i = p ; i < posUnit ; i ++ ) {
            w = " " + w;
        }
        w = w + dev2Name ;
        w = oFile.write(pw,w);  // device names
        String buf1 = iFile.read(bR); // skip the header line
        // Gets the first data line. For a header-only file this is null, so the loop body does
        // nothing and the loop ends after one pass.
        buf1 = iFile.read(bR);

        do{
            w = getWord(buf1, "Time");
            if( buf1 != null ) {
                timeStr1 = getWord(buf1, "Time"); 
                sourceNameStr = getWord(buf1, "Source"); 
                destinationNameStr = getWord(buf1, "Destination"); 
                infoStr = getWord(buf1, "Info" );
                // Only packets between the two named devices, in either direction, are drawn and
                // counted; names must match the trimmed column text exactly, and every other line
                // is skipped.
                if(sourceNameStr.equals( dev1Name) && destinationNameStr.equals(dev2Name ) ) {
                    w = oFile.write(pw,timeStr1+"|-------->| "+infoStr);
                    aCnt1++;
                }else {
                    if(sourceNameStr.equals( dev2Name ) && destinationNameStr.equals(dev1Name ) ) {
                        w = oFile.write(pw,timeStr1+"|<--------| "+infoStr);
                        aCnt2++;
                    }
                }
                buf1 = iFile.read(bR); // read the next line
            }
        } while( buf1 != null ) ;
        status = iFile.readClose(bR);
        w = oFile.write(pw,"----------------------------------------------------------------------------------------------------");
        // The total is the sum of the two direction counts, so it covers only the drawn lines, not
        // every line of the file.
        w = oFile.write(pw,"Total Packets:"+ (aCnt1 + aCnt2 ) );
        w = oFile.write(pw,"	|-------->| "+aCnt1);
        w = oFile.write(pw,"	|<--------| "+aCnt2);
        w = oFile.write(pw,"	                                                                     "+product + " " + version  + "; SEQTOOLS");
        w = oFile.write(pw,"----------------------------------------------------------------------------------------------------");
        status = oFile.writeClose(pw);
        return status;
    }

    /**
     * Returns 0 on success, -1 or -2 when fileCheck rejects the first or second file, -3, -4 or -5
     * when a file cannot be opened, or -1 from writeClose. Both files are checked before either is
     * opened, and the second check leaves its offsets in the static fields, which then cut the
     * lines of both files.
     */
    private static int twoFileSeq( String[] args , String ofil ) {
        int posUnit = 0;
        int status = 0;
        erFile iFile1 = new erFile();
        erFile iFile2 = new erFile();
        erFile oFile = new erFile();
        String aFile = args[0];
        String bFile = args[1];
        String routerName = args[2];
        String dev1Name = args[3];
        String dev2Name = args[4];
        String buf1 = "";
        String buf2 = "";
        String w="";
        String w1="";
        String w2="";
        String timeStr1 = "";
        String sourceNameStr = "";
        String destinationNameStr = "";
        String infoStr = "";
        long aCnt1 = 0; 
        long aCnt2 = 0; 
        long aCnt3 = 0;
        long aCnt4 = 0; 
        if( (status = fileCheck( aFile) ) != 0 ) {
            return -1;
        }
        if( (status = fileCheck( bFile) ) != 0 ) {
            return -2;
        }
        BufferedReader bR1 = null;
        if ((bR1 = iFile1.readOpen(aFile)) == null) {
            System.err.println("file not found. " + aFile);
            return -3;
        }
        BufferedReader bR2 = null;
        if ((bR2 = iFile2.readOpen(bFile)) == null) {
            System.err.println("file not found. " + bFile);
            status = iFile1.readClose(bR1);
            return -4;
        }
        PrintWriter pw = null;
        if ((pw = oFile.writeOpen(ofil)) == null) {
            System.err.println("can not open. " + ofil);
            status = iFile1.readClose(bR1);
            status = iFile2.readClose(bR2);
            return -5;
        }
        posUnit = posSource - posTime - 2;
        w = oFile.write(pw,product  + " " + version + "                                                                               SEQTOOLS" );
        w = oFile.write(pw,"----------------------------------------------------------------------------------------------------");

        // This centres the router name over the middle bar at column posUnit + 6 by writing
        // posUnit + 6 - length/2 spaces first. With posUnit 10 and the name R1, p is 1, so 15
        // spaces come first; the cap keeps the space count from going below zero.
        int p = (routerName.length() / 2) ;
        if( p > ( posUnit + 6) ) {
            p = posUnit + 6; // max position
        }
        w = "";
        for( int i = p ; i < ( posUnit + 6) ; i ++ ) {
            w = w + " ";
        }
        w = w + routerName ;
        w = oFile.write(pw,w);
        p = dev1Name.length();
        // The device line puts bars at columns posUnit + 1, posUnit + 6 and posUnit + 11, for the
        // left device, the router and the right device.
        if( p > posUnit ) {
            w = dev1Name.substring(0,posUnit )+" |    |    | ";
        }else {
            w = dev1Name+" |    |    | ";
        }
        for( int i = p ; i < posUnit ; i ++ ) {
            w = " " + w;
        }
        w = w + dev2Name ;
        w = oFile.write(pw,w);  // device names
        int resCode1 = 0 ;
        buf1 = iFile1.read(bR1); // skip the header lines
        buf2 = iFile2.read(bR2);
        buf1 = iFile1.read(bR1);
        buf2 = iFile2.read(bR2);
        do{
            // merge both files in time order
            w1 = getWord(buf1, "Time");
            w2 = getWord(buf2, "Time"); 
            // Times are compared as trimmed strings, so the order follows numeric order only when
            // both files write times at the same width.
            resCode1 = w1.compareTo(w2);
            // The first file's line is taken when its time is not later (ties included) and it
            // still has a line, or when the second file has ended. An ended file reads as "",
            // which sorts before any time, so the buf1 != null test is what passes control to the
            // second file once the first ends.
            if( (resCode1 <= 0) && (buf1 != null ) || (buf2 == null) ) {
                    timeStr1 = getWord(buf1, "Time"); 
                    sourceNameStr = getWord(buf1, "Source"); 
                    destinationNameStr = getWord(buf1, "Destination"); 
                    infoStr = getWord(buf1, "Info" );
                    // The first file's packets are drawn between the left and middle bars and
                    // counted in aCnt1 and aCnt4; the second file's packets go between the middle
                    // and right bars, in aCnt2 and aCnt3.
                    if( sourceNameStr.equals( dev1Name) && destinationNameStr.equals(dev2Name)  ) {
                        w = oFile.write(pw,timeStr1+"|--->|    | "+infoStr);
                        aCnt1++;
                    }else {
                        if( sourceNameStr.equals( dev2Name) && destinationNameStr.equals(dev1Name) ) {
                            w = oFile.write(pw,timeStr1+"|<---|    | "+infoStr);
                            aCnt4++;
                        }
                    }
                    buf1 = iFile1.read(bR1); // read the next line
            }else {
                if( buf2 != null ) {
                    timeStr1 = getWord(buf2, "Time"); 
                    sourceNameStr = getWord(buf2, "Source"); 
                    destinationNameStr = getWord(buf2, "Destination"); 
                    infoStr = getWord(buf2, "Info" );
                    if( sourceNameStr.equals( dev1Name) && destinationNameStr.equals(dev2Name)  ) {
                        w = oFile.write(pw,timeStr1 + "|    |--->| " + infoStr );
                        aCnt2++;
                    }else {
                        if( sourceNameStr.equals( dev2Name) && destinationNameStr.equals(dev1Name) ) {
                            w = oFile.write(pw,timeStr1 + "|    |<---| " + infoStr);
                            aCnt3++;
                        }
                    }
                    buf2 = iFile2.read(bR2); // read the next line of the specific file
                }
            }
        } while( (buf1 != null) || (buf2 != null) ) ;
        status = iFile1.readClose(bR1);
        status = iFile2.readClose(bR2);
        w = oFile.write(pw,"----------------------------------------------------------------------------------------------------");
        w = oFile.write(pw,"Total Packets:"+ (aCnt1 + aCnt2 + aCnt3 + aCnt4  ) );
        w = oFile.write(pw,"	|--->|    | "+aCnt1);
        w = oFile.write(pw,"	|    |--->| "+aCnt2);
        w = oFile.write(pw,"	|    |<---| "+aCnt3);
        w = oFile.write(pw,"	|<---|    | "+aCnt4);
        w = oFile.write(pw,"	                                                                     "+product + " " + version  + "; SEQTOOLS");
        w = oFile.write(pw,"----------------------------------------------------------------------------------------------------");
        status = oFile.writeClose(pw);
        return status;
    }

    public static void usage() {
        System.err.println("USAGE: java -jar er2seqXXXX.jar file  IP-A IP-B");
        System.err.println("       java -jar er2seqXXXX.jar file1 file2 routerName IP-A IP-B");
    }

    /** 
     * Returns the named column of a line, cut at the positions found in the header line.
     */
    private static String getWord(String aStr, String word ) {
        String w = "";
        // A null line gives "" for every column, and twoFileSeq's merge relies on that to sort an
        // ended file first.
        if ( (aStr != "") && (aStr != null)  ) {
            // Each column runs from its header offset to one character before the next column's
            // offset; Protocol runs up to posInfo and Info runs to the end of the line. With
            // posTime 8 and posSource 20, Time is characters 8 to 18. A name not in this list
            // gives "", and a line shorter than a column's end offset throws
            // StringIndexOutOfBoundsException.
            if( word.equals( "No" ) ) {
                w = aStr.substring( posNo, posTime - 1);
            }else {
                if( word.equals( "Time" ) ) {
                    w = aStr.substring( posTime, posSource - 1);
                }else {
                    if( word.equals( "Source" ) ) {
                        w = aStr.substring( posSource, posDestination - 1);
                    }else {
                        if( word.equals( "Destination" ) ) {
                            w = aStr.substring( posDestination, posProtocol - 1);
                        }else{
                            if( word.equals( "Protocol" ) ) {
                                w = aStr.substring( posProtocol, posInfo);
                            }else {
                                if( word.equals( "Info" ) ) {
                                    w = aStr.substring( posInfo);
                                }
                            }
                        }
                    }
                }
            }
        }else {
            w = "";
        }
        return w.trim();
    }

    /**
     * Returns the n-th whitespace separated token, or " " if there are fewer tokens.
     */
    private static String getWord(String aStr, int n ) {
        StringTokenizer st = null;
        String w = null;
        st = new StringTokenizer(aStr);
        if( n > st.countTokens() ) {
            return " ";
        }
        for( int i = 0 ; i < n ; i++ ) {
            w = st.nextToken();
        }
        return w;
    }

    private static int fileCheck(String fname) {
        BufferedReader br = null;
        erFile iFile = new erFile();
        String buf = "";
        String w = "";
        int rcode = 0;
        int lineCnt = 1;
        if ((br = iFile.readOpen(fname)) == null) {
            System.err.println("file not found. " + fname);
            return -1;
        }
        do{
            buf = iFile.read(br);
            if( buf != null){
                /*
                 * Expected columns, taken from the header line:
                 * No.  Time  Source  Destination  Protocol  Info
                 */
                if(buf.length() < 80) {
                    System.err.println("format error. " + fname + " line " + lineCnt);
                    rcode = iFile.readClose(br);
                    return -2;
                }
                if( lineCnt == 1  ) {
                    // posNo may be 0 because No is the first column, while the other headings must
                    // be found at offset 1 or later.
                    posNo = buf.indexOf(  "No" );
                    if ( posNo < 0 ) {
                        System.err.println("format error(No). " + fname );
                        rcode = iFile.readClose(br);
                        return -3;
                    }
                }else {
                    // Data lines are cut with the offsets this file's own header has just set, and
                    // each field must not be blank.
                    w = getWord( buf , "No");
                    w = w.trim();
                    if ( w.length() < 1 ) {
                        System.err.println("format error(No). " + fname + " line " + lineCnt);
                        rcode = iFile.readClose( br );
                        return -13;
                    }
                }
                if( lineCnt == 1 ) {
                    posTime = buf.indexOf(  "Time" );
                    if ( posTime < 1 ) {
                        System.err.println("format error(Time). " + fname );
                        rcode = iFile.readClose(br);
                        return -4;
                    }
                }else {
                    w = getWord( buf , "Time");
                    w = w.trim();
                    if ( w.length() < 1 ) {
                        System.err.println("format error(Time). " + fname + " line " + lineCnt);
                        rcode = iFile.readClose( br );
                        return -14;
                    }
                }
                if( lineCnt == 1 ) {
                    posSource = buf.indexOf(  "Source" );
                    if ( posSource < 1 ) {
                        System.err.println("format error(Source). " + fname );
                        rcode = iFile.readClose(br);
                        return -5;
                    }
                }else {
                    w = getWord( buf , "Source");
                    w = w.trim();
                    if ( w.length() < 1 ) {
                        System.err.println("format error(Source). " + fname + " line " + lineCnt );
                        rcode = iFile.readClose( br );
                        return -15;
                    }
                }
                if( lineCnt == 1 ) {
                    posDestination = buf.indexOf(  "Destination" );
                    if ( posDestination < 1 ) {
                        System.err.println("format error(Destination). " + fname );
                        rcode = iFile.readClose(br);
                        return -6;
                    }
                }else {
                    w = getWord( buf , "Destination");
                    w = w.trim();
                    if ( w.length() < 1 ) {
                        System.err.println("format error(Destination). " + fname + " line " + lineCnt);
                        rcode = iFile.readClose( br );
                        return -16;
                    }
                }
                if( lineCnt == 1 ) {
                    posProtocol = buf.indexOf(  "Protocol" );
                    if ( posProtocol < 1 ) {
                        System.err.println("format error(Protocol). " + fname );
                        rcode = iFile.readClose(br);
                        return -7;
                    }
                }else {
                    w = getWord( buf , "Protocol");
                    w = w.trim();
                    if ( w.length() < 1 ) {
                        System.err.println("format error(Protocol). " + fname + " line " + lineCnt);
                        rcode = iFile.readClose( br );
                        return -17;
                    }
                }
                if( lineCnt == 1 ) {
                    posInfo = buf.indexOf(  "Info" );
                    if ( posInfo < 1 ) {
                        System.err.println("format error(Info). " + fname );
                        rcode = iFile.readClose(br);
                        return -8;
                    }
                }else {
                    w = getWord( buf , "Info");
                    w = w.trim();
                    if ( w.length() < 1 ) {
                        System.err.println("format error(Info). " + fname + " line " + lineCnt);
                        rcode = iFile.readClose( br );
                        return -18;
                    }
                }
                // lineCnt counts the lines read, so messages give 1-based line numbers and only
                // the first line is treated as the header.
                lineCnt++;
            }
        }while ( buf != null );
        rcode = iFile.readClose(br);
        return 0;
    }

}
