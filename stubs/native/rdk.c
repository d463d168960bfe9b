/* Stands in for the Foxit PDF SDK's native library "rdk", which TWXPicassoHandler loads with
 * System.loadLibrary("rdk") before it asks the SDK's licence check (Library.initialize). The
 * stand-in SDK does its work in Java (stubs/java/com/foxit, through Apache PDFBox), so this
 * library only has to load; it holds nothing else. */
const char rdk_stand_in[] = "rdk stand-in";
