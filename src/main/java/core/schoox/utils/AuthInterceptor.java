package core.schoox.utils;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gives requests to the platform's own hosts the user's token ("Authorization: Bearer ...") when
 * they carry no Authorization header of their own. Requests to other hosts (file storage, web
 * pages) go out unchanged.
 */
public class AuthInterceptor implements Interceptor {

    private static boolean isPlatformHost(String host) {
        for (String base : new String[]{SchooxUtils.mobileApiUrl, SchooxUtils.apiBaseUrl, SchooxUtils.tokenUrl}) {
            HttpUrl url = base != null ? HttpUrl.parse(base) : null;
            if (url != null && url.host().equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("Authorization") == null && isPlatformHost(request.url().host())) {
            String token = SchooxUtils.getJwtToken(Application_Schoox.getInstance());
            if (!TextUtils.isEmpty(token)) {
                request = request.newBuilder().header("Authorization", "Bearer " + token).build();
            }
        }
        return chain.proceed(request);
    }
}
