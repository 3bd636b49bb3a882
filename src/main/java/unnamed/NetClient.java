package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP requests to the game's shop server, whose address is the JAD's Server-Url.
 */
public final class NetClient
{
	private static NetClient instance;

	public static NetClient getInstance ()
	{
		if (instance == null)
			instance = new NetClient ();
		return instance;
	}

	public static String getServerUrl ()
	{
		return GameMidlet.instance.getAppProperty ("Server-Url");
	}

	// All that is left in the stream, which is then closed.
	public static byte [] readAll (InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
		byte [] buffer = new byte [1024];
		int n;
		while ((n = in.read (buffer)) > 0)
			bytes.write (buffer, 0, n);
		in.close ();
		return bytes.toByteArray ();
	}

	/**
	 * POSTs postData when it is not null, else GETs; answers the whole reply, or null when the
	 * connection fails. No caller passes true for the last argument.
	 */
	public DataInputStream request (String url, byte [] postData, boolean keepOpen)
	{
		HttpConnection c = null;
		try
		{
			c = (HttpConnection) Connector.open (url);
			if (postData != null)
			{
				c.setRequestMethod (HttpConnection.POST);
				c.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.openOutputStream ();
				out.write (postData);
				out.close ();
			}
			return new DataInputStream (new ByteArrayInputStream (readAll (c.openInputStream ())));
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (c != null)
					c.close ();
			}
			catch (Exception e)
			{
			}
		}
	}
}
