/*
 * Sums the non-blank lines of every .java file under src/com/ in the working directory. It walks
 * subfolders recursively and prints each folder entered, each file counted and the final total.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Paths;

public class LineCounter {
	public static void main(String[] args) {
		File sourceFolder = Paths.get(System.getProperty("user.dir"), "src/com/")
				.toFile();
		if (!sourceFolder.isDirectory()) {
			System.out.println("Not a directory: " + sourceFolder);
			return;
		}
		int sum = 0;
		for (File file : sourceFolder.listFiles()) {
			sum += count(file);
		}
		System.out.println(sum);
	}

	private static int count(File file) {
		if (file.isDirectory()) {
			System.out.println("Entering " + file.getName());
			int sum = 0;
			for (File subFile : file.listFiles()) {
				sum += count(subFile);
			}
			return sum;
		}
		if (file.getName().endsWith(".java")) {
			System.out.println("Counting " + file.getName());
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				int sum = 0;
				String s;
				while ((s = reader.readLine()) != null) {
					// Lines holding only whitespace are not counted.
					if (!s.trim().isEmpty()) {
						sum++;
					}
				}
				return sum;
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		return 0;
	}
}
