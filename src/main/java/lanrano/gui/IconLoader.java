/*
 * Loads a classpath resource, resolved relative to this class, into a Swing icon by reading all
 * its bytes into memory and decoding them; returns null when the resource is absent or reading
 * fails.
 */
package lanrano.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconLoader {
    public static Icon loadIcon(String resourceName) {
        try (InputStream in =
                IconLoader.class.getResourceAsStream(resourceName)) {
            if (in == null) {
                return null;
            }

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            // Copies 16 KB chunks until read returns -1, so a resource of any size is collected
            // whole.
            for (int len = 0; (len = in.read(buffer)) != -1;) {
                data.write(buffer, 0, len);
            }
            data.flush();
            return new ImageIcon(data.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
}
