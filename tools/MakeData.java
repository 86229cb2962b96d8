// Builds the database resources from resources-src/: "/d", "/players1", "/players2", "/names1",
// "/names2" (teams.csv, players.txt, tactics.txt), "/training.bin" (training.txt), "/staff"
// (staff.txt) and "/s" (music.txt), in the formats GameCanvas (initTeamCounts, loadResources,
// readText, loadResourceChunks), PlayEngine.runLoadStep and TeamScreen read.
// Run from the project root: java tools/MakeData.java
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MakeData {
    public static void main(String[] args) throws Exception {
        // "/d": 3 header bytes, a 60-byte block of 5-byte entries per league group (the group's
        // size in the entry's last byte: file bytes 7, 12, .. 52 for groups 0..9), then the
        // 10-byte team entries (u16 name offset, u8 name length, 3-letter code,
        // u16 value, tactic, two settings as nibbles), then a tactic count and 67-byte records.
        List<String[]> teams = new ArrayList<>();
        for (String line : lines("teams.csv")) {
            if (!line.startsWith("group,")) {
                teams.add(line.split(","));
            }
        }
        String order = "";
        for (String[] t : teams) {
            order += t[0];
        }
        String groups = "";
        for (int g = 1; g <= 10; g++) {
            groups += String.valueOf(g).repeat(16);
        }
        check(order.equals(groups + "C".repeat(28)), "teams.csv: 16 of each group 1..10, 28 of C");
        List<String> tactics = lines("tactics.txt");
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        ByteArrayOutputStream[] names = { new ByteArrayOutputStream(), new ByteArrayOutputStream() };
        byte[] header = new byte[63];
        for (int g = 0; g < 10; g++) {
            header[3 + 5 * g + 4] = 16;
        }
        d.write(header);
        Set<String> codes = new HashSet<>();
        for (int t = 0; t < teams.size(); t++) {
            String[] c = teams.get(t);
            check(c[1].matches("[A-Z]{3}") && codes.add(c[1]), "team code " + c[1]);
            int value = Integer.parseInt(c[3]);
            int tactic = Integer.parseInt(c[5]);
            check(value > 0 && value <= 3200 && tactic < tactics.size(), "team " + c[2]);
            nameRef(d, names[t < 160 ? 0 : 1], c[2]);
            d.write(c[1].getBytes(StandardCharsets.US_ASCII));
            d.write(value >> 8);
            d.write(value);
            d.write(tactic);
            d.write(Integer.parseInt(c[6]) << 4 | Integer.parseInt(c[7]));
        }
        d.write(tactics.size());
        for (int k = 0; k < tactics.size(); k++) {
            String[] f = tactics.get(k).trim().split("\\s+");
            check(f[0].matches("[0-9]{3}") && f.length == 12, "tactic " + k);
            byte[] r = new byte[67];
            r[0] = (byte) k;
            int sum = 0;
            for (int i = 0; i < 3; i++) {
                r[1 + i] = (byte) f[0].charAt(i);
                sum += f[0].charAt(i) - '0';
            }
            check(sum == 10, "tactic " + k + ": ten outfield players");
            r[4] = (byte) f[1].charAt(0);
            for (int i = 0; i < 10; i++) {
                String[] xy = f[2 + i].split(",");
                r[5 + 6 * i] = Byte.parseByte(xy[0]);
                r[6 + 6 * i] = Byte.parseByte(xy[1]);
            }
            d.write(r);
        }
        check(d.size() <= 3000, "/d is read up to 3000 bytes");

        // "/players1" (the 160 league clubs) and "/players2" (the 28 others): 18 records a club of
        // u16 name offset, u8 name length, 48 - age (the age in 2008 is 2008 - 1960 - this byte),
        // role bits (1 defence, 2 midfield, 4 attack; 0 keeper) and four skills.
        Map<String, String> p = new HashMap<>();
        for (String line : lines("players.txt")) {
            p.put(line.substring(0, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1));
        }
        Random rnd = new Random(Long.parseLong(p.get("seed")));
        String[] squad = p.get("squad").split(" ");
        String[] initials = p.get("initials").split(" ");
        String[] surnames = p.get("surnames").split(" ");
        String[] ages = p.get("ages").split(" ");
        int minAge = Integer.parseInt(ages[0]), maxAge = Integer.parseInt(ages[1]);
        int main = num(p, "main"), other = num(p, "other"), spread = num(p, "spread"), min = num(p, "min"), max = num(p, "max");
        List<String> roleNames = List.of("GK", "D", "M", "DM", "F", "DF", "MF");
        ByteArrayOutputStream[] players = { new ByteArrayOutputStream(), new ByteArrayOutputStream() };
        for (int t = 0; t < teams.size(); t++) {
            int rating = Integer.parseInt(teams.get(t)[4]);
            Set<String> used = new HashSet<>();
            for (int place = 0; place < 18; place++) {
                String name;
                do {
                    name = initials[rnd.nextInt(initials.length)] + ". " + surnames[rnd.nextInt(surnames.length)];
                } while (!used.add(name));
                int role = roleNames.indexOf(squad[place]);
                check(role >= 0 && squad.length == 18, "players.txt squad");
                int age = minAge + rnd.nextInt(maxAge - minAge + 1);
                ByteArrayOutputStream out = players[t < 160 ? 0 : 1];
                nameRef(out, names[t < 160 ? 0 : 1], name);
                out.write(48 - age);
                out.write(role);
                for (int skill = 0; skill < 4; skill++) {
                    boolean isMain = skill == 0 && (role == 0 || (role & 1) != 0) || skill == 1 && (role & 2) != 0 || skill == 2 && (role & 4) != 0;
                    int v = rating + (isMain ? main : other) + rnd.nextInt(2 * spread + 1) - spread;
                    out.write(Math.max(min, Math.min(max, v)));
                }
            }
        }
        check(names[0].size() <= 40000 && names[1].size() <= 12000, "name blobs are read up to 40000 and 12000 bytes");

        // "/training.bin": rows for drills 1..41 (9 bytes), then the 16 combinations (3 bytes).
        List<int[]> drills = new ArrayList<>();
        List<int[]> combos = new ArrayList<>();
        for (String line : lines("training.txt")) {
            String[] f = line.trim().split("\\s+");
            int[] v = new int[f.length - 1];
            for (int i = 1; i < f.length; i++) {
                v[i - 1] = Integer.parseInt(f[i]);
            }
            (f[0].equals("drill") ? drills : combos).add(v);
        }
        check(drills.size() == 24 && combos.size() == 16, "training.txt: 24 drills, 16 combos");
        for (int[] c : combos) {
            int[] row = new int[9];
            for (int id : c) {
                for (int i = 0; i < 9; i++) {
                    row[i] += drills.get(id)[i];
                }
            }
            for (int i = 0; i < 8; i++) {
                row[i] += row[i] > 0 ? 1 : 0;
            }
            row[8] -= 2;
            drills.add(row);
        }
        drills.add(new int[9]);
        ByteArrayOutputStream training = new ByteArrayOutputStream();
        for (int[] row : drills) {
            for (int v : row) {
                training.write(v);
            }
        }
        for (int[] c : combos) {
            for (int v : c) {
                training.write(v);
            }
        }
        check(training.size() == 417, "/training.bin is 417 bytes");

        write("d", d);
        write("players1", players[0]);
        write("players2", players[1]);
        write("names1", names[0]);
        write("names2", names[1]);
        write("training.bin", training);

        // "/staff": the staff members a club can hire (staff.txt), 23 bytes each as the hiring
        // screens read them: u16 name text id (big-endian), the role, two unused bytes, the
        // monthly wage, an unused byte, then 16 flags (flag k set: he can run drill 9 + k).
        ByteArrayOutputStream staff = new ByteArrayOutputStream();
        for (String line : lines("staff.txt")) {
            String[] f = line.trim().split("\\s+");
            int name = Integer.parseInt(f[0]), role = Integer.parseInt(f[1]), wage = Integer.parseInt(f[2]);
            check(role >= 0 && role < 4 && wage > 0 && wage < 128, "staff.txt: " + line);
            byte[] r = new byte[23];
            r[0] = (byte) (name >> 8);
            r[1] = (byte) name;
            r[2] = (byte) role;
            r[5] = (byte) wage;
            for (int i = 3; i < f.length; i++) {
                int drill = Integer.parseInt(f[i]);
                check(drill >= 9 && drill <= 24, "staff.txt: drills 9..24: " + line);
                r[7 + drill - 9] = 1;
            }
            staff.write(r);
        }
        check(staff.size() <= 23 * 32, "staff.txt: at most 32 staff");
        write("staff", staff);

        // "/s": the music (music.txt), a u32 count (tracks + 1), u32 end offsets after a leading
        // 0, then one-note MIDI files (format 0, 96 ticks a beat), all little-endian.
        List<byte[]> tracks = new ArrayList<>();
        for (String line : lines("music.txt")) {
            String[] f = line.trim().split("\\s+");
            int note = Integer.parseInt(f[0]), ticks = Integer.parseInt(f[1]);
            check(note >= 0 && note < 128 && ticks > 0 && ticks < 128, "music.txt: " + line);
            byte[] events = note == 0 ? new byte[] {(byte) ticks, -1, 0x2F, 0}
                    : new byte[] {0, (byte) 0x90, (byte) note, 100, (byte) ticks, (byte) 0x80, (byte) note, 64, 0, -1, 0x2F, 0};
            ByteArrayOutputStream midi = new ByteArrayOutputStream();
            midi.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, (byte) events.length});
            midi.write(events);
            tracks.add(midi.toByteArray());
        }
        check(tracks.size() == 8, "music.txt: tracks 0..7");
        ByteArrayOutputStream music = new ByteArrayOutputStream();
        int end = 0;
        intLittle(music, tracks.size() + 1);
        intLittle(music, 0);
        for (byte[] t : tracks) {
            intLittle(music, end += t.length);
        }
        for (byte[] t : tracks) {
            music.write(t);
        }
        write("s", music);
    }

    static void intLittle(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) {
            out.write(v >> 8 * i);
        }
    }

    /** Appends text to the blob and writes its u16 offset and u8 byte length to out. */
    static void nameRef(ByteArrayOutputStream out, ByteArrayOutputStream blob, String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        out.write(blob.size() >> 8);
        out.write(blob.size());
        out.write(b.length);
        blob.write(b, 0, b.length);
    }

    /** The data lines of a source file: no blank lines, no # comments. */
    static List<String> lines(String file) throws Exception {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("resources-src", file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                result.add(line);
            }
        }
        return result;
    }

    static int num(Map<String, String> p, String key) {
        return Integer.parseInt(p.get(key).trim());
    }

    static void check(boolean ok, String what) {
        if (!ok) {
            throw new IllegalStateException(what);
        }
    }

    static void write(String name, ByteArrayOutputStream data) throws Exception {
        Files.write(Path.of("src/main/resources", name), data.toByteArray());
        System.out.println("/" + name + ": " + data.size() + " bytes");
    }
}
