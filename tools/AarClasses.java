// Build helper: copies the entries of each AAR's classes.jar into the class output folder,
// since Maven puts no AAR's classes on the class path.
// Arguments: the output folder, then the AAR files joined by the path separator.
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path out = Path.of(args[0]);
        for (String aar : args[1].split(File.pathSeparator)) {
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry classes = zip.getEntry("classes.jar");
                if (classes == null) continue;
                try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(classes))) {
                    for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                        if (entry.isDirectory()) continue;
                        Path target = out.resolve(entry.getName());
                        Files.createDirectories(target.getParent());
                        Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
