/*
 * Feeds Glide image data from the app's web service by turning an asynchronous request into a
 * blocking call. loadData starts the request with this object as its listener, then waits on the
 * shared lock until onRequestCompleted stores the downloaded file and sets the completion flag. On
 * success the first returned file is opened as the stream Glide reads. cleanup later closes that
 * stream and deletes the file.
 */
package crystal.mobile.wallet.core.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import crystal.mobile.wallet.core.web.EmptyJson;
import crystal.mobile.wallet.core.web.FileResponseList;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.core.web.UrlWebService;
import crystal.mobile.wallet.core.web.WebService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.http.Header;

public class CrystalDataFetcher implements DataFetcher<InputStream>, RequestCompletedListener
{
	private CrystalHttpUrlLoader loader;
	private UrlWebService service;
	private AppUrl subUrl;
	/**
	 * Set by cancel from another thread; loadData reads it only after its wait has ended.
	 */
	private volatile boolean cancelled = false;
	private File resultFile;
	private FileInputStream fileStream;
	private int width, height;
	private Object lock = new Object();
	private boolean completed = false;
	public CrystalDataFetcher(CrystalHttpUrlLoader loader, AppUrl subUrl, int width, int height)
	{
		super();
		this.loader = loader;
		this.subUrl = subUrl;
		this.width = width;
		this.height = height;
		service = new UrlWebService(loader.getContext(), loader.getLoginService());
	}

	@Override
	public InputStream loadData(Priority arg0) throws Exception
	{
		// Operation code 1 with an empty JSON body; the result comes back later through
		// onRequestCompleted.
		service.callMethod(subUrl.getUrl(), 1, new JsonRequestContent(new EmptyJson()), this);
		
		// Block until onRequestCompleted has delivered the result
		synchronized (lock)
		{
			while( !completed )
			{
				lock.wait();
			}
		}

		// A cancelled load still waits for the request to finish, then returns null instead of a
		// stream.
		if( cancelled )
			return null;
		
		if( resultFile != null )
		{
			fileStream = new FileInputStream(resultFile);
			return fileStream;
		}
		
		return null;
	}

	@Override
	public void cleanup()
	{
		if( fileStream != null )
		{
			try
			{
				fileStream.close();
			}
			catch( Exception ignored )
			{
			}
		}
		
		// The downloaded file belongs to this fetcher, so it is removed only after its stream is
		// closed.
		if( resultFile != null )
		{
			try
			{
				resultFile.delete();
			}
			catch( Exception e )
			{
			}
		}
	}

	@Override
	public String getId()
	{
		return subUrl.getUrl();
	}

	@Override
	public void cancel()
	{
		cancelled = true;
	}

	@Override
	public void onRequestCompleted(int opCode, int statusCode, Object result, Header[] headers)
	{
		// A failed status, a result that is not a list or an empty list leaves resultFile null, so
		// loadData returns null.
		if( statusCode == WebService.REQUEST_SUCCESSFUL && result != null && result instanceof FileResponseList )
		{
			FileResponseList list = ((FileResponseList) result);
			if( list.size() > 0 )
				resultFile = list.get(0);
		}
		completed = true;

		synchronized (lock)
		{
			lock.notifyAll();
		}
	}
}
