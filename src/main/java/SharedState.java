/**
 * The tactic profile of the user's club, taken from the club record when a club is chosen: the
 * formation record id and two settings of 0 to 15.
 */
public class SharedState {
    public static SharedState profile = new SharedState();

    public int id;
    public int x;
    public int y;

    /**
     * Selects formation record id for the career: it becomes the saved tactic (core savedValue3)
     * and the user's side is laid out from it.
     */
    public void setId(int id) {
        this.id = id;
        GameCanvas.savedValue3 = id;
        GameData.editTeam.applyTactic(id);
    }
}
