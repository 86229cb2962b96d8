import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;

/**
 * Builds the text table "/o" from resources-src/texts.txt (lines "<id><TAB><text>", '#' lines are
 * notes), in the form GameCanvas.loadStrings reads: u16 0 (no leading entries), u16 count, count
 * s32 running end offsets (the last one is the total: all lengths plus 2 per text), then per text
 * an s16 length and its UTF-8 bytes. Ids up to the highest listed one that are not listed get
 * their own number as text. Run from the project root: java tools/MakeTexts.java
 */
public class MakeTexts {
    public static void main(String[] args) throws Exception {
        TreeMap<Integer, String> texts = new TreeMap<>();
        for (String line : Files.readAllLines(Path.of("resources-src/texts.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int tab = line.indexOf('\t');
            if (texts.put(Integer.parseInt(line.substring(0, tab)), line.substring(tab + 1)) != null) {
                throw new IllegalArgumentException("id listed twice: " + line);
            }
        }
        int count = texts.lastKey() + 1;
        byte[][] bytes = new byte[count][];
        for (int id = 0; id < count; id++) {
            bytes[id] = texts.getOrDefault(id, String.valueOf(id)).getBytes(StandardCharsets.UTF_8);
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/resources/o"))) {
            out.writeShort(0);
            out.writeShort(count);
            int end = 0;
            for (byte[] b : bytes) {
                end += 2 + b.length;
                out.writeInt(end);
            }
            for (byte[] b : bytes) {
                out.writeShort(b.length);
                out.write(b);
            }
        }
        System.out.println(count + " texts, " + texts.size() + " labelled");
    }
}
