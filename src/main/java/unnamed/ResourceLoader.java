package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * load data from resource file to stream
 */
public final class ResourceLoader {
    private ResourceLoader() {
    }

    /**
     * read resource file as bytes
     *
     * @param resourceName String
     * @return byte[]
     */
    public static byte[] readBytes(String resourceName) {
        // Returns null on any failure, including a missing resource. available() only sizes the
        // buffer: the stream is read to its end.
        InputStream is = null;
        DataInputStream is2;
        byte[] ret;
        try {
            is = openResource(resourceName);
            is2 = new DataInputStream(is);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(is2.available());
            ret = new byte[512];
            int read;
            while ((read = is.read(ret)) != -1) {
                bytes.write(ret, 0, read);
            }
            ret = bytes.toByteArray();
            is.close();
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    /**
     * open resource as file stream
     *
     * @param resourceName String
     * @return InputStream
     */
    private static InputStream openResource(String resourceName) {
        InputStream ret = null;
        try {
            Object obj = new Object();
            // Names without a leading slash get one, so the lookup is always from the jar root. An
            // empty name makes charAt throw, which yields null.
            if (resourceName.charAt(0) == '/') {
                ret = obj.getClass().getResourceAsStream(resourceName);
            } else {
                ret = obj.getClass().getResourceAsStream("/" + resourceName);
            }

        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * load image
     *
     * @param resourceName String
     * @return Image
     */
    public static Image loadImage(String resourceName) {
        Image ret = null;
        try {
            // Same leading-slash rule as openResource. On failure this logs the name and returns
            // null.
            if (resourceName.charAt(0) == '/') {
                ret = Image.createImage(resourceName);
            } else {
                ret = Image.createImage("/" + resourceName);
            }

        } catch (Exception e) {
            ret = null;
            System.err.println("error in read file: " + resourceName);
        }
        return ret;
    }

}
