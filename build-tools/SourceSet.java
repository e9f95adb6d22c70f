import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step: lays out the main sources that are in the build. Run by exec-maven-plugin in
 * generate-sources as {@code java build-tools/SourceSet.java OUT HELD_OUT_LIST ROOT...}.
 *
 * <p>Every .kt and .java file under each ROOT gets a symbolic link at the same relative path
 * under OUT, except the files named in HELD_OUT_LIST (one path a line, relative to the project,
 * '#' starts a comment): those do not compile yet and stay out of the build. kotlinc and javac
 * both compile OUT. The list only shrinks.
 */
public class SourceSet {
  public static void main(String[] args) throws IOException {
    // Paths resolve against the working directory, so the build must start it in the project root.
    // Held-out entries are relative to that root too.
    Path base = Paths.get("").toAbsolutePath();
    Path out = base.resolve(args[0]);
    Set<Path> heldOut = new HashSet<>();
    for (String line : Files.readAllLines(base.resolve(args[1]))) {
      // Drops everything after '#' before trimming, so "a/B.kt # note" holds out a/B.kt and
      // comment-only lines are skipped.
      line = line.replaceAll("#.*", "").trim();
      if (!line.isEmpty()) heldOut.add(base.resolve(line).normalize());
    }
    // classes of files that left the build must not outlive them
    for (String d : new String[] {args[0], "target/kotlin-classes", "target/classes/com/bririvan"}) {
      Path dir = base.resolve(d);
      if (!Files.exists(dir)) continue;
      try (Stream<Path> s = Files.walk(dir)) {
        // Reverse path order deletes children before their directory, which must be empty to go.
        // OUT itself is deleted too and comes back through createDirectories.
        for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
      }
    }
    int in = 0;
    Set<Path> seen = new HashSet<>();
    for (int i = 2; i < args.length; i++) {
      Path root = base.resolve(args[i]);
      // A root that is missing is skipped without a warning.
      if (!Files.isDirectory(root)) continue;
      List<Path> files;
      try (Stream<Path> s = Files.walk(root)) {
        files = s.filter(p -> p.toString().endsWith(".kt") || p.toString().endsWith(".java"))
            .collect(Collectors.toList());
      }
      for (Path f : files) {
        // Matching is on normalized absolute paths, so an entry must name the file's path exactly.
        if (heldOut.contains(f.normalize())) { seen.add(f.normalize()); continue; }
        // Two roots with a file at the same relative path make createSymbolicLink throw
        // FileAlreadyExistsException.
        Path link = out.resolve(root.relativize(f));
        Files.createDirectories(link.getParent());
        Files.createSymbolicLink(link, f);
        in++;
      }
    }
    // What is left are entries that no root supplied.
    heldOut.removeAll(seen);
    for (Path p : heldOut) System.out.println("[sourceset] WARNING: held-out file not found: " + base.relativize(p));
    System.out.printf("[sourceset] %d files in the build, %d held out%n", in, seen.size());
  }
}
