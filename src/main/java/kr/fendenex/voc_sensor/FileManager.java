/*
 * Appends timestamped TVOC readings as tab-separated text lines to a named file in a FendeNex
 * folder at the external storage root, creating the folder and file when absent. A newly created
 * file first gets a title line and a column header line, and every line ends with CRLF.
 */
package kr.fendenex.voc_sensor;

import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class FileManager extends AppCompatActivity {

    /**
     * Appends the rows to FileName under /FendeNex and returns whether they were all written.
     */
    public boolean LogFile_Write(String FileName, String[] inDT, float[] inTVOC) {
        boolean saved = false;
        BufferedWriter writer = null;
        FileWriter fileWriter = null;
        try {
            String mSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String mPath = mSdPath + "/FendeNex";

            File dirs = new File(mPath);
            if (!dirs.exists()) {
                dirs.mkdirs();
            }

            // Records whether the file was just created, so the title and header are written only
            // at the head of a new file.
            boolean flagCreateFile = false;
            File file = new File(new File(mPath), FileName);
            if (!file.exists()) {
                flagCreateFile = true;
                file.createNewFile();
            }
            // The second argument opens the file in append mode, so earlier rows are kept and new
            // rows follow them.
            fileWriter = new FileWriter(file.getAbsoluteFile(), true);
            writer = new BufferedWriter(fileWriter);



            String value_str = "";

            if (flagCreateFile) {
                writer.write("FendeNex Sensor log file");
                writer.write("\r\n");

                value_str = value_str + "Date&Time" + "\t";
                value_str = value_str + "TVOC";
                writer.write(value_str);
                writer.write("\r\n");
            }


            // Loops over inTVOC's length and reads inDT at the same index, so inDT must be at
            // least as long. A shorter inDT throws, the generic catch handles it, and the method
            // returns false. A row looks like the date string, a tab, 3.50 for 3.5f (two decimals,
            // default locale), and a trailing tab.
            for (int i = 0; i < inTVOC.length; i++) {
                value_str = inDT[i] + "\t";
                value_str = value_str + String.format ("%.2f", inTVOC[i]) + "\t";
                writer.write(value_str);
                writer.write("\r\n");
            }
            saved = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedWriter flushes the buffered rows, so a failure here sets the
            // result to false even after the loop finished.
            try {
                if (writer != null)
                    writer.close();

                if (fileWriter != null)
                    fileWriter.close();
            } catch (IOException e) {
                saved = false;
                e.printStackTrace();
            }
        }
        return saved;
    }
}
