/*
 * Keeps the user's state for the whole process (e-mail, user id, three counters, a pass flag, a
 * target id and a chosen place) in public fields that activities reach through getApplication().
 * guardar saves those fields as one comma-separated line in mysdfile.txt, and leer parses that
 * line back into the same fields. guardarThisInThisFile and leerThisFile write and read any text
 * under the same folder. onCreate points every file method at the folder the system returns, so
 * files are resolved against it only after onCreate runs. Failures are only logged and are never
 * thrown to the caller.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.app.Application;
import android.util.Log;

import com.facebook.model.GraphPlace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class App extends Application{
    /**
     * Stays "nada" until leer loads a saved record.
     */
    public String email="nada";
    /**
     * baseActivity reads 0 as "no user": its menu case 2 then opens preregistro instead of
     * rallyGame.
     */
    public int userId=0;
    public String targetId;
    /**
     * When v1, v2 and v3 are all nonzero, menu case 8 in baseActivity opens fanrally2.
     */
    public int v1=0;
    public int v2=0;
    public int v3=0;

    public int pass360=0;

    private GraphPlace selectedPlace;

    /**
     * Used only if getExternalFilesDir returns null in onCreate; otherwise it is replaced.
     */
    private String path="/storage/emulated/0/Android/data/mx.com.brinera.transformers4laeradelaextincion/files/";

    /** The app's files folder is the one the system gives, and makes, for this user and storage. */
    @Override
    public void onCreate() {
        super.onCreate();
        File files = getExternalFilesDir(null);
        if (files != null) {
            // A File's string form is its path, so the trailing "/" lets file names be appended
            // directly.
            path = files + "/";
        }
    }

    public void guardar() {
        try {
            File myFile = new File(path+"mysdfile.txt");
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
            myOutWriter.append(userId+","+email+","+v1+","+v2+","+v3+","+pass360);
            myOutWriter.close();
            fOut.close();
            Log.i("guardar", "Done writing SD 'mysdfile.txt'");
        } catch (Exception e) {
            Log.i("guardar", e.getMessage());
        }

    }

    public void guardarThisInThisFile(String datos, String fileName1) {
        String fileName=path+fileName1;
        try {
            File myFile = new File(fileName);
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
            myOutWriter.append(datos);
            myOutWriter.close();
            fOut.close();
            Log.i("guardar", "Done writing "+fileName);
        } catch (Exception e) {
            Log.i("guardar", e.getMessage());
        }


    }

    /**
     * Lines are joined with no separator, so line breaks are lost; any failure, such as a missing
     * file, returns "" just as an empty file does.
     */
    public String leerThisFile(String fileName1) {
        String fileName=path+fileName1;
        try {
            File myFile = new File(fileName);
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn));
            String aDataRow = "";
            String aBuffer = "";
            while ((aDataRow = myReader.readLine()) != null) {
                aBuffer += aDataRow;
            }
            myReader.close();
            Log.i(getBaseContext().toString(),"Done reading "+fileName);
            return aBuffer;
        } catch (Exception e) {
            Log.i(getBaseContext().toString(),e.getMessage());
        }
        return "";
    }

    public void leer() {
        try {
            File myFile = new File(path+"mysdfile.txt");
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn));
            String aDataRow = "";
            String aBuffer = "";
            while ((aDataRow = myReader.readLine()) != null) {
                aBuffer += aDataRow;
            }
            myReader.close();
            // An empty file leaves every field unchanged.
            if(!aBuffer.isEmpty()){
                Log.i(getBaseContext().toString(),aBuffer);
                String [] separated = aBuffer.split(",");
                userId=Integer.parseInt(separated[0]);
                email=separated[1];
                v1=Integer.parseInt(separated[2]);
                v2=Integer.parseInt(separated[3]);
                v3=Integer.parseInt(separated[4]);
                pass360=Integer.parseInt(separated[5]);
            }
            Log.i(getBaseContext().toString(),"Done reading SD 'mysdfile.txt'");
        } catch (Exception e) {
            Log.i(getBaseContext().toString(),e.getMessage());
        }
    }

    public GraphPlace getSelectedPlace() {
        return selectedPlace;
    }

    public void setSelectedPlace(GraphPlace selectedPlace) {
        this.selectedPlace = selectedPlace;
    }
}
