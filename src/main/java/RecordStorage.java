/*
 * Stores one byte array as record 1 of a named RMS record store and reads it back, with helpers
 * that encode and decode a single int through Data streams. saveRecord tries to overwrite record 1
 * and falls back to adding a record when that ID does not exist; loadRecord returns record 1, or
 * null. Errors are printed rather than thrown, so callers see only a missing or zero value.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * 
 * This class is a convenience class for dealing with storing records and values
 */

public class RecordStorage
{

    public static void saveRecord(byte[] data, String storeName)
    {
        RecordStore store = null;

        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            // In a store without record 1, setRecord throws InvalidRecordIDException, which leads
            // to the add path below; in a new store, RMS gives the first added record ID 1.
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (InvalidRecordIDException e) // Create new record
        {
            try
            {
                store = RecordStore.openRecordStore(storeName, true);
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
            }
            catch (Exception e1)
            {
                try
                {
                    // The store is closed after a failed add; the add error is printed only if
                    // closing also fails.
                    store.closeRecordStore();
                }
                catch (Exception e2)
                {
                    System.out.println(e1.toString());
                }
            }
        }
        catch (Exception e4)
        {
            System.out.println(e4.toString());
        }
    }

    public static void saveInt(int value, String recordName)
    {
        // Create byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            // writeInt writes 4 bytes, high byte first, so a saved int is a 4-byte record.
            dos.writeInt(value);
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }

        byte[] data = baos.toByteArray();
        saveRecord(data, recordName);
    }

    public static byte[] loadRecord(String recordName)
    {
        RecordStore store = null;
        byte data[] = null;
        try
        {
            // Opening with create set to true means loading a name that does not exist creates an
            // empty store and returns null; exists checks without creating one.
            store = RecordStore.openRecordStore(recordName, true);
            // If store opens with records, load the first record
            if (store.getNumRecords() > 0)
            {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
        }
        catch (Exception e1)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (Exception e2)
            {
                System.out.println(e1.toString());
            }
        }
        return data;
    }

    public static boolean exists(String name)
    {
        String recordNames[] = RecordStore.listRecordStores();
        // listRecordStores returns null when the MIDlet suite has no record stores.
        if (recordNames == null)
        {
            return false;
        }

        for (int i = 0; i < recordNames.length; i++)
        {
            if (recordNames[i].equals(name))
            {
                return true;
            }
        }
        return false;
    }

    public static int readInt(byte[] data)
    {
        if (data == null)
        {
            return 0;
        }

        // Missing or short data gives 0, which callers cannot tell apart from a stored 0.
        if (data.length < 4)
        {
            return 0;
        }

        int value = 0;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        try
        {
            value = dis.readInt();
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }
        return value;
    }
}
