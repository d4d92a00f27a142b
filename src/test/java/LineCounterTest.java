/*
 * Runs LineCounter.main with user.dir pointed at a temporary folder and checks its printed output.
 * The last line counts non-blank lines of .java files under src/com, subfolders included, and a
 * missing src/com prints a "Not a directory" message.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LineCounterTest {
	@TempDir
	Path folder;

	@Test
	public void sumsNonBlankLinesOfJavaFiles() throws Exception {
		Path com = Files.createDirectories(folder.resolve("src/com/sub"));
		Files.writeString(folder.resolve("src/com/A.java"), "class A {\n\n  int a;\n   \n}\n");
		Files.writeString(com.resolve("B.java"), "class B {}\n");
		Files.writeString(com.resolve("notes.txt"), "one\ntwo\n");
		String[] lines = runIn(folder).split("\\R");
		// A.java has three non-blank lines and B.java has one, giving 4; notes.txt is skipped.
		assertEquals("4", lines[lines.length - 1]);
	}

	@Test
	public void reportsMissingFolder() throws Exception {
		assertEquals("Not a directory: " + folder.resolve("src/com"), runIn(folder).trim());
	}

	private static String runIn(Path dir) {
		String userDir = System.getProperty("user.dir");
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			System.setProperty("user.dir", dir.toString());
			System.setOut(new PrintStream(buffer, true));
			LineCounter.main(new String[0]);
		} finally {
			System.setProperty("user.dir", userDir);
			System.setOut(out);
		}
		return buffer.toString();
	}
}
