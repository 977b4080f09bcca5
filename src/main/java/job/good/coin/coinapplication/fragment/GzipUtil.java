/*
 * Converts between strings and gzip-compressed byte arrays entirely in memory: compress turns a
 * string into bytes and deflates them, and decompress inflates gzip data and rebuilds a string.
 * Both use the platform default charset, so a round trip returns the same text only when that
 * default is the same at both ends.
 */
package job.good.coin.coinapplication.fragment;

import android.os.Build;
import android.support.annotation.RequiresApi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public  class GzipUtil {

    /**
     * Chunk size for each copy step; a 2500-byte input moves in reads of 1024, 1024 and 452 bytes.
     */
    private static final int BUFFER_SIZE = 1024;

    private GzipUtil() {
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String decompress(byte[] gzippedData) throws IOException {
        try (ByteArrayInputStream in = new ByteArrayInputStream(gzippedData)) {
            // The constructor reads the gzip header at once, so input that is not gzip fails here
            // with an IOException.
            try (GZIPInputStream gzipStream = new GZIPInputStream(in)) {
                try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesRead;
                    while ((bytesRead = gzipStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        bos.write(buffer, 0, bytesRead);
                    }
                    return new String(bos.toByteArray());
                }
            }
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static byte[] compress(String data) throws Exception {

        try ( ByteArrayOutputStream baos = new ByteArrayOutputStream()){
            try (GZIPOutputStream gzipStream = new GZIPOutputStream(baos)){
                try(ByteArrayInputStream bIn = new ByteArrayInputStream(data.getBytes())) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesRead;
                    while ((bytesRead = bIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        gzipStream.write(buffer, 0, bytesRead);
                    }
                    // finish writes the remaining deflated data and the gzip trailer into baos;
                    // without it the array taken below would be cut short, because the stream is
                    // closed only after the return value is built.
                    gzipStream.finish();
                }
                return baos.toByteArray();
            }
        }
    }

}
