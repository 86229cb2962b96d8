/**
 * Team model: one side of a match and of the tactics screens. teams[0] is the home side (the
 * user's side on the tactics screens) and teams[1] the away side. A side keeps its 18 players in
 * line-up order (0 the keeper, then defence, midfield and attack, 11 to 17 the bench), the split
 * of its formation, its goals in the current match and the tactic settings saved with the
 * career. GameData and TeamSide extend this class, so GameData.teams and TeamSide.teams are this
 * same array.
 */
public class Team {
    public static Team[] teams;

    public Actor[] players;
    public int goals;
    public int defenderCount;
    public int midfielderCount;
    public int forwardCount;
    /** Tactic settings: style, tempo, width and defensive line. */
    public int teamStyle;
    public int teamLevel;
    public int teamSubLevel;
    /** Pressing level, the fifth tactic setting of the team menu's snapshot (TeamMenu). */
    public int pressingLevel;
    public int defensiveLine;
    /** Offside trap and pressing. */
    public boolean primaryOption;
    public boolean secondaryOption;
    /** Line-up rows of the captain, penalty taker, free-kick taker and corner taker. */
    public int designatedFirst;
    public int designatedSecond;
    public int designatedThird;
    public int designatedFourth;

    static {
        teams = new Team[]{new Team(), new Team()};
    }

    public Team() {
        players = new Actor[18];
        for (int i = 0; i < players.length; i++) {
            players[i] = new Actor();
        }
    }

    /**
     * Sets the formation from the 67-byte tactic record number tactic (the table the core's
     * selectTeam reads): bytes 1 and 2 are the ASCII digits of the defenders and midfielders, the
     * forwards make up ten outfield players, and each outfield row k takes its position from the
     * first two bytes of the 6-byte block at 5 + (k - 1) * 6.
     */
    public void applyTactic(int tactic) {
        int base = tactic * 67;
        defenderCount = GameCanvas.saveData2[base + 1] - 48;
        midfielderCount = GameCanvas.saveData2[base + 2] - 48;
        forwardCount = 10 - defenderCount - midfielderCount;
        for (int k = 1; k < 11; k++) {
            int pos = base + 5 + (k - 1) * 6;
            players[k].offsetX = GameCanvas.saveData2[pos];
            players[k].offsetY = GameCanvas.saveData2[pos + 1];
        }
    }

    /**
     * Steps the formation of this side with the left and right keys through the tactic records
     * (GameCanvas.phase2 of them) and applies the new one; GameCanvas.savedValue3 holds it.
     */
    public void editName() {
        int tactic = GameCanvas.moveCursorWrap(64, 4, GameCanvas.savedValue3, GameCanvas.phase2, true);
        if (tactic != GameCanvas.savedValue3) {
            GameCanvas.savedValue3 = tactic;
            applyTactic(tactic);
        }
    }
}
