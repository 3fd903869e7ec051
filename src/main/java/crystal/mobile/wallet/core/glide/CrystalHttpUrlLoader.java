/*
 * Glide model loader for AppUrl models. Each load gets a new CrystalDataFetcher, which reads this
 * loader's context and shared LoginService instance to build its web service. The nested Factory
 * builds a fresh loader whenever Glide asks for one.
 */
package crystal.mobile.wallet.core.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import crystal.mobile.wallet.core.web.LoginService;

import java.io.InputStream;

public class CrystalHttpUrlLoader extends BaseGlideUrlLoader<AppUrl> implements ModelLoader<AppUrl, InputStream>
{
	private Context context;
	private final LoginService loginService;
	public CrystalHttpUrlLoader(Context context)
	{
		super(context);
		this.context = context;
		this.loginService = LoginService.getInstance();
	}

	public Context getContext()
	{
		return context;
	}

	public LoginService getLoginService()
	{
		return loginService;
	}

	@Override
	protected String getUrl(AppUrl application, int width, int height)
	{
		// Width and height are ignored, and the URL string is returned exactly as stored.
		return application.getUrl();
	}

	@Override
	public DataFetcher<InputStream> getResourceFetcher(AppUrl appUrl, int width, int height)
	{
		return new CrystalDataFetcher(this, appUrl, width, height);
	}

	public static class Factory implements ModelLoaderFactory<AppUrl, InputStream>
	{
		@Override
		public void teardown()
		{
		}

		@Override
		public ModelLoader<AppUrl, InputStream> build(Context context, GenericLoaderFactory factories)
		{
			// The factory keeps no state, which is why teardown has nothing to release.
			return new CrystalHttpUrlLoader(context);
		}
	}
}
