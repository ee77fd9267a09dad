/*
 * Interface for running an OkHttp request that either returns the response or throws IOException.
 */
package app.image2;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface NetworkFetcher {
    Response execute( Request request ) throws IOException;
}
