/*
 * Runs the Jetifier processor, built with its default config, over each .aar and .jar directly
 * inside the folder named by the first argument, and replaces each file with its rewritten form.
 * Files are handled one by one in name order, and the count printed at the end is the number of
 * matched files.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.*;
import java.util.*;

/** Jetifies (android.support -> androidx) every .aar/.jar in a folder, in place. usage: Jetify DIR */
public class Jetify {
    public static void main(String[] a) throws Exception {
        Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
            false, false, true, false, false, null);   // reversed, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures, dataBindingVersion
        // Only the folder's own entries are matched, not those of subfolders.
        File[] files = new File(a[0]).listFiles((d, n) -> n.endsWith(".aar") || n.endsWith(".jar"));
        Arrays.sort(files);
        for (File f : files) {
            // The output sits beside its input, so the move below stays within one folder and
            // overwrites the original.
            File out = new File(f.getPath() + ".jetified");
            p.transform2(Set.of(new FileMapping(f, out)), true, false);
            // If a transform throws, main stops: files earlier in the sorted order are already
            // replaced and the rest stay untouched.
            Files.move(out.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("jetify: " + files.length + " files");
    }
}
