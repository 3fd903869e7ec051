/*
 * Sets Glide up with a size-capped disk cache in the app's cached_data folder and sends AppUrl
 * models to an InputStream loader built by CrystalHttpUrlLoader.Factory.
 */
package crystal.mobile.wallet.core.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

import crystal.mobile.wallet.core.util.FileTypeHelper;

import java.io.InputStream;

public class CrystalGlideModule implements GlideModule
{
	@Override
	public void applyOptions(Context context, GlideBuilder builder)
	{
		String cacheFolder = FileTypeHelper.getFileInRoot(context, "cached_data").toString();
		// The cap is 1024 * 1024 * 20 = 20,971,520 bytes, which is 20 MB.
		builder.setDiskCache(new DiskLruCacheFactory(cacheFolder, 1024 * 1024 * 20));
	}

	@Override
	public void registerComponents(Context context, Glide glide)
	{
		glide.register(AppUrl.class, InputStream.class, new CrystalHttpUrlLoader.Factory());
	}
}
