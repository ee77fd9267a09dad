package app.image2;

import java.io.IOException;

import okhttp3.k_2;
import okhttp3.m_2;

/**
 * Runs the given request and returns its result; I/O failures reach the caller as IOException.
 */
public interface NetworkFetcher {
    m_2 execute( k_2 request ) throws IOException;
}
