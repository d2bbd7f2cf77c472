package video.audio.masp.converter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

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
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(folder.getParent()));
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

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
