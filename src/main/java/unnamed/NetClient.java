package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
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
			InputStream in = c.openInputStream ();
			ByteArrayOutputStream reply = new ByteArrayOutputStream ();
			byte [] buffer = new byte [1024];
			int n;
			while ((n = in.read (buffer)) > 0)
				reply.write (buffer, 0, n);
			in.close ();
			return new DataInputStream (new ByteArrayInputStream (reply.toByteArray ()));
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
