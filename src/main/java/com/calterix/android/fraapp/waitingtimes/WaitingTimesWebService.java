/*
 * Downloads gzip-compressed waiting times for a language code, unpacks them into the app cache and
 * decodes the file with a Deserializer. The data goes first to a TEMP_ file, which replaces the
 * cache file only after the whole stream has been copied. Download errors are swallowed, and the
 * method then parses whatever cache file exists. It returns null when there is none.
 */
package com.calterix.android.fraapp.waitingtimes;

import android.util.Log;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.flights.Deserializer;
import com.calterix.android.fraapp.tabs.TabsActivity;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class WaitingTimesWebService
{
	// url of waiting times webservice
	private static final String serviceURL = FRAData.getInstance()
			.getWebServiceByName("WaitingTimesWebService");

	public WaitingTimesWebService()
	{}

	public WaitingTimeEntries getWaitingTimes(String lcid)
	{
		StringBuilder url = new StringBuilder(serviceURL);
		url.append("QueryWaitingTimes.aspx?");
		url.append("lcid=");
		url.append(lcid);
		
		/////////////////////////////////////////////////
		// Download and unzip to temporary location
		/////////////////////////////////////////////////
		
		//build name
		StringBuilder tmpStringBuilder = new StringBuilder();
		// The language code is part of the file name, for example lcid "en" gives
		// waitingTimes_en.dat, so each language has its own cache file.
		tmpStringBuilder.append("waitingTimes");
		tmpStringBuilder.append("_");
		tmpStringBuilder.append(lcid);
		tmpStringBuilder.append(".dat");
		
		//create storage file
		String dataFileName = tmpStringBuilder.toString();
		File dataFile = new File(TabsActivity.getInstance().getCacheDir(), dataFileName);
		
		URL flightsURL;
		BufferedInputStream is = null;
		GZIPInputStream zipStream = null;
		DataOutputStream writer = null;
		try
		{
			// open and read url
			flightsURL = new URL(url.toString());
			is = new BufferedInputStream(
					flightsURL.openStream());
			zipStream = new GZIPInputStream(
					new BufferedInputStream(is));

			// create temporary file and open stream for it
			File tmpDataFile = new File(
					TabsActivity.getInstance().getCacheDir(),
					"TEMP_" + dataFileName);
			// A temp file left over from an earlier run is removed before writing starts.
			if (tmpDataFile.exists())
				tmpDataFile.delete();
			writer = new DataOutputStream(
					new FileOutputStream(tmpDataFile));

			// download data
			final byte[] data = new byte[1000];
			int size = 0;
			// Copies decompressed bytes in chunks of up to 1000 bytes until read returns -1. A
			// read of zero bytes just goes round the loop again.
			while (size >= 0)
			{
				size = zipStream.read(data, 0, data.length);
				if (size > 0)
					writer.write(data, 0, size);
			}

			// close streams
			writer.flush();
			writer.close();
			zipStream.close();
			is.close();

			// rename to cache file
			if (dataFile.exists()){
				dataFile.delete();
			}
			tmpDataFile.renameTo(dataFile);
		}
		catch (final IOException e)
		{}
		finally
		{
			// The streams are closed again here so that an exception during the download does not
			// leave them open. Under the Closeable contract, closing an already closed stream has
			// no effect.
			closeQuietly(writer);
			closeQuietly(zipStream);
			closeQuietly(is);
		}
		
		/////////////////////////////////////////////////
		// Deserialize
		/////////////////////////////////////////////////
		
		//try to read binary data
        try {
            // Runs even when the download failed, and throws FileNotFoundException when no cache
            // file exists.
            DataInputStream in = new DataInputStream(new FileInputStream(dataFile));
            Deserializer deserializer = new Deserializer(in);
            
            WaitingTimeEntries entries = new WaitingTimeEntries();
            entries.deserialize(deserializer);
            
            deserializer.close();
            
    		//delete temporary file
            dataFile.delete();
            
            return entries;
        }
        catch (FileNotFoundException e)
        {
            Log.e("Log.ERROR", e.getMessage());
        }
        
        return null;
	}

	/**
	 * Closes a stream and ignores both null and IOException, so a failure while closing never
	 * changes the outcome of the cleanup path.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (final IOException e)
		{}
	}
}
