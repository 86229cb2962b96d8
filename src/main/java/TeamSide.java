/**
 * The user's side and the opponent's side of the current match: firstIndex is the index of the
 * user's side in Team.teams (0 at home, 1 away) and secondIndex the other one; first and second
 * are those two sides.
 */
public class TeamSide extends Team {
    public static int firstIndex;
    public static int secondIndex = 1;
    public static Team first = teams[0];
    public static Team second = teams[1];

    /** Puts the user's side first: teams[0] when the user plays at home, teams[1] otherwise. */
    public static void set(boolean userAtHome) {
        firstIndex = userAtHome ? 0 : 1;
        secondIndex = 1 - firstIndex;
        first = teams[firstIndex];
        second = teams[secondIndex];
    }
}
