/*
 * Builds files under the app's external folder. appFolder points Robolectric's external storage at
 * the folder's parent and empties the folder; write creates a file and any missing parent folders;
 * mp3 builds a sequence of frames.
 */
package video.audio.masp.converter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.robolectric.shadows.ShadowEnvironment;

import video.audio.masp.converter.config.AppConfig;

/** Files on external storage for the tests. */
public class TestFiles {

    /**
     * An empty VideoToMP3 folder. AppConfig keeps the external storage folder of the first test
     * that loads it, as a device keeps one for good, so the later tests get that folder too.
     */
    public static File appFolder() throws IOException {
        File folder = new File(AppConfig.appDirectory);
        // The storage root is the parent of AppConfig.appDirectory, so the app resolves to this
        // same folder.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(folder.getParent()));
        // Removes the folder and everything in it, then creates it again empty.
        delete(folder);
        folder.mkdirs();
        return folder;
    }

    public static File write(File folder, String name, byte[] data) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * MPEG audio frames: each a 4-byte header (0xFF, b1, b2, 0) and then its number, so that no
     * two neighbours are alike.
     */
    public static byte[] mp3(int frames, int b1, int b2, int frameLength) {
        byte[] data = new byte[frames * frameLength];
        for (int i = 0; i < frames; i++) {
            // Bytes 4 to the end of frame i hold i % 100, so frame 101 is filled with 1. Byte 3
            // stays 0.
            Arrays.fill(data, i * frameLength + 4, (i + 1) * frameLength, (byte) (i % 100));
            data[i * frameLength] = (byte) 0xFF;
            data[i * frameLength + 1] = (byte) b1;
            data[i * frameLength + 2] = (byte) b2;
        }
        return data;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, so the loop is skipped and only the file itself
        // is deleted.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
