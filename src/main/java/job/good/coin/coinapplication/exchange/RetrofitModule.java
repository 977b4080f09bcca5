/*
 * Creates a Retrofit implementation of a given service interface, parsing JSON with Gson and
 * allowing RxJava 2 return types.
 */
package job.good.coin.coinapplication.exchange;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitModule {

    public <T> T getService(String baseURL, Context context, Class<T> service) {

        // Every call builds a fresh client and Retrofit instance, so separately returned services
        // share neither.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        Retrofit gsonBuilder = new Retrofit.Builder()
                .baseUrl(baseURL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return gsonBuilder.create(service);
    }
}
