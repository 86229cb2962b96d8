/**
 * The sides of the team model under the names the match and editor screens use: homeTeam and
 * awayTeam are Team.teams[0] and [1], and editTeam, the side the tactics editor changes, is the
 * user's side, teams[0]. GameData.teams is Team.teams (inherited).
 */
public class GameData extends Team {
    public static Team homeTeam;
    public static Team awayTeam;
    public static Team editTeam;

    static {
        homeTeam = teams[0];
        awayTeam = teams[1];
        editTeam = teams[0];
    }
}
