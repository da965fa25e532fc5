package com.albedor.android.girders.core.network.http.decorator;

import com.albedor.android.girders.core.io.file.AndroidAssetStorage;
import com.albedor.android.girders.core.network.http.Http;

/**
 * A decorator class, adding support for HTTP requests using the files contained in APK assets.
 */
public class HttpAssetsResourceSupport extends HttpLocalResourceSupport {

	/**
	 * Constructor.
	 * 
	 * @param decorated
	 *            the decorated object.
	 */
	public HttpAssetsResourceSupport(final Http decorated) {
		super(decorated, new AndroidAssetStorage());
	}
}
