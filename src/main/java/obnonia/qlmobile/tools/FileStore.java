/*
 * Reads and writes whole byte files in the app's private storage through a Context supplied at
 * construction. I/O failures are logged, not thrown: saveToFile returns silently, readFile reports
 * them as negative codes, and getFileSize returns 0.
 */
package obnonia.qlmobile.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStore {
	private Context context;
	public FileStore(Context context){
		this.context = context;
	}
	
	/**
	 * Writes the first length bytes of data and replaces any existing file of that name.
	 */
	public void saveToFile(String name,byte []data,int length){
		try{
			FileOutputStream os = context.openFileOutput(name, Context.MODE_PRIVATE);
			DataOutputStream ds = new DataOutputStream(os);
			ds.write(data, 0, length);
			ds.flush();
			ds.close();
			os.close();
		}
		catch(FileNotFoundException fe){
			Logger.errorWithTag("qlmobile","saveToFile Error! -- FileNotFoundException");
		}catch(IOException ie){
			Logger.errorWithTag("qlmobile","saveToFile Error! -- IOException");
		}
	}


	public int readFile(String name,byte[] dataBuffer){
		
        try {  
            FileInputStream inStream = context.openFileInput(name);  
            byte[] buffer = new byte[1024];  
            int length = -1;  
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();                 
            // Reads in 1 KB chunks until read returns -1, so length then holds -1 and is reset to
            // the total below.
            while( (length = inStream.read(buffer)) != -1)   {  
            	outStream.write(buffer, 0, length);  
            }  
              
            outStream.close();  
            length = outStream.size();
           ValueUtils.copyBytes(dataBuffer, outStream.toByteArray(), length); 
            // The count returned is the whole file size, whatever the size of dataBuffer; -1 means
            // no such file and -2 means a read error.
            return length;
                    
        } catch (FileNotFoundException e) {  
        	Logger.errorWithTag("qlmobile", "readFile Error! -- FileNotFoundException");
        	return -1;
        } catch (IOException e) {
        	Logger.errorWithTag("qlmobile", "readFile Error! -- IOException");
        	return -2;
        }  
	}
	public int getFileSize(String name){
		try {
			FileInputStream fis = context.openFileInput(name);
			// A missing file and an empty file both give 0.
			return fis.available();
		} catch (FileNotFoundException e) {
			return 0;
		} catch (IOException e) {
			return 0;
		}
	}
}
