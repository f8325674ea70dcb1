/*
 * Wraps one MIDP record store holding int values, each written as a four-byte big-endian record
 * through DataOutputStream. It also adds two static helpers, one reading a text resource and one
 * parsing text into an int grid. The named constructor opens or creates the store at once, and the
 * record methods use that handle. Failures are printed and turned into defaults: a null store,
 * record id 0 or value 0.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SavedData {

	public RecordStore store;
	private String storeName;

	/**
	 * Opens no store, leaving store null.
	 */
	public SavedData() {
	}

    /**
     * Reads the whole resource in one read sized by available() and decodes it with the platform
     * default charset; any error yields the empty string.
     */
    public static String readResourceText(String name) {
        String text = "";
        InputStream input ;
        try
        {
    		final byte[] bytes;
            input = "".getClass().getResourceAsStream(name);
    		bytes = new byte[input.available()];
    		input.read(bytes);
    		text = new String(bytes);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
		return text;
    }
    /**
     * Parses text such as "x;1,2;3,4;:" into {{1,2},{3,4}}, where the collected section is
     * "1,2;3,4;". Rows end with ';' and values are split on ','. Each row gets one slot more than
     * its comma count.
     */
    public static int[][] parseIntGrid(String gridText)
    {
        // 收集每个 ";" 之后到 ":" 之前的内容
        String mapInfo2 = "";
        String remaining2 = gridText;
        int index = remaining2.indexOf(";");
        while (index >= 0)
        {
          if (remaining2.length() < 1) {
            break;
          }
          remaining2 = remaining2.substring(index + 1);
          if (remaining2.indexOf(":") >= 0)
          {
            if (remaining2.length() < 1) {
              break;
            }
            mapInfo2 = String.valueOf(mapInfo2) + remaining2.substring(0, remaining2.indexOf(":"));
            remaining2 = remaining2.substring(remaining2.indexOf(":"));
          }
          index = remaining2.indexOf(";");
        }

        // The row count is the number of ';' in the collected text, 2 in the example.
        int rows = 0;
        remaining2 = mapInfo2;
        String mapInfo3 = mapInfo2;
        index = mapInfo3.indexOf(";");
        String tempTokens;
        while ((index != -1) && (mapInfo3.length() > 1)) {
          tempTokens = mapInfo3.substring(index - 1, index);
          mapInfo3 = mapInfo3.substring(index + 1);
          rows++;

          index = mapInfo3.indexOf(";");
        }
        int[][] returnArray = new int[rows][];
        index = 0;
        while (remaining2.indexOf(";") != -1) {
          String temp4 = remaining2;

          int colCount = 0;
          // Count the commas before this row's ';' to size the row; "1,2;" has one comma and so
          // two slots.
          while ((temp4.indexOf(",") < temp4.indexOf(";")) && (temp4.indexOf(",") >= 0))
          {
            colCount++;
            temp4 = temp4.substring(temp4.indexOf(",") + 1);
          }

          int[] array2 = new int[colCount + 1];
          int index2 = 0;
          while (remaining2.indexOf(";") > 0)
          {
            int i2 = remaining2.indexOf(",");
            int j2 = remaining2.indexOf(";");
            // The last value of a row ends at ';' rather than at ','.
            if ((i2 < 0) || (i2 > j2)) {
              i2 = j2;
            }
            array2[index2] = Integer.parseInt(remaining2.substring(0, i2));
            index2++;
            if (i2 == j2) {
              break;
            }
            remaining2 = remaining2.substring(i2 + 1);
          }
          returnArray[index] = array2;
          // Advance past the row's ';' if more text follows; otherwise the grid is complete.
          if (remaining2.length() > remaining2.indexOf(";") + 1) {
            remaining2 = remaining2.substring(remaining2.indexOf(";") + 1);
            index++;
          }
          else {
            return returnArray;
          }
        }
        return returnArray;
    }
	public SavedData(String storeName) {
		this.storeName = storeName; // name of the record store
		store = openStore();
	}

	public RecordStore openStore() {
		RecordStore rs = null;
		try {
			// The true flag creates the store when it does not exist; on failure null is returned.
			rs = RecordStore.openRecordStore(storeName, true );
		} catch (RecordStoreFullException e) {e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {e.printStackTrace();
		} catch (RecordStoreException e) {e.printStackTrace();
		}

		return rs;
	}

	public int addIntRecord(int value) {
		int recid = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			dos.writeInt(value);
			byte[] record = baos.toByteArray();
			// Returns the new record's id. RMS ids start at 1, so a result of 0 means the add
			// failed.
			recid = store.addRecord(record, 0, record.length);

			dos.close();
			baos.close();
		} catch (IOException e) {e.printStackTrace();
		} catch (RecordStoreNotOpenException e) {e.printStackTrace();
		} catch (RecordStoreFullException e) {e.printStackTrace();
		} catch (RecordStoreException e) {e.printStackTrace();
		}

		return recid;
	}
	public void setIntRecord(int value,int id) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			dos.writeInt(value);
			byte[] record = baos.toByteArray();
			// Overwrites an existing record, by id, with the new four bytes.
			store.setRecord(id, record, 0, record.length);

			dos.close();
			baos.close();
		} catch (IOException e) {e.printStackTrace();
		} catch (RecordStoreNotOpenException e) {e.printStackTrace();
		} catch (InvalidRecordIDException e) {e.printStackTrace();
		} catch (RecordStoreFullException e) {e.printStackTrace();
		} catch (RecordStoreException e) {e.printStackTrace();
		}
	}
	public boolean hasRecords()
	{   boolean hasRec;
	    hasRec = false;
		try {
			if(store.getNumRecords() > 0 )
			    hasRec = true;
			else
			    hasRec = false;
		} catch (RecordStoreNotOpenException e) {e.printStackTrace();}
		return hasRec;
	}
	/**
	 * Decodes the four bytes written by addIntRecord or setIntRecord; a failure returns 0, which
	 * cannot be told apart from a stored 0.
	 */
	public int readIntRecord(int rec) {
		int value = 0;

		try {
			byte[] b = store.getRecord(rec);
			ByteArrayInputStream bais = new ByteArrayInputStream (b);
			DataInputStream dis = new DataInputStream(bais);
			value = dis.readInt();

		} catch (RecordStoreNotOpenException e) {e.printStackTrace();
		} catch (InvalidRecordIDException e) {e.printStackTrace();
		} catch (RecordStoreException e) {e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();
		}

		return value;
	}
}
