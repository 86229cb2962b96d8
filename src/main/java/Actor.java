/**
 * One player of a team model (Team.players): where he stands in the formation and which way he
 * faces, his individual orders, and his state in the current match.
 */
public class Actor {
    /** Formation position, in the pitch units of the tactics screen. */
    public int offsetX;
    public int offsetY;
    /** Facing on the formation screen, 0 to 7 clockwise from up; -1 means none. */
    public int direction = -1;
    /** Individual orders: run, pass and shot style. */
    public int playStyle;
    public int playerLevel;
    public int tendency;
    /** Individual orders: marking, pressing and holding position. */
    public boolean firstTrait;
    public boolean secondTrait;
    public boolean thirdTrait;
    /** 0 on the pitch, 1 sent off, 2 not available (injured or suspended). */
    public int status;
    /** Frame offset of the player's shirt sprite on the formation screen. */
    public int spriteOffset;
    /** A bench player who has come on. */
    public boolean substituted;
    /**
     * Playing in the current match: set for places 0..10 and cleared for the bench (11..17) when
     * the match screen 264 is set up.
     */
    public boolean active;
    /** 1 a booking, 2 injured during the match; 0 none. */
    public int condition;
    /**
     * Formation screen: the furthest row the player moves up to (offsetX + 4), how deep his line
     * plays (1..3) and the row he supports from, scaled from offsetX by that depth.
     */
    public int baseX;
    public int depth;
    public int scaledX;
    /** Squad row (lineupCache row) of the player in this place, set by TeamScreen.loadSquad. */
    public int index;
    /** Tiredness in the current match, 0 fresh to 99 (99 minus his fitness at kick-off). */
    public int defense;
    /** Bookings in the current match; a second one, or a straight red stored as 2, sends him off. */
    public int cards;

    /**
     * Readies this place for a new match from the player's squad row index: on the pitch, no
     * booking, not come on from the bench, and tiredness from the row's fitness.
     */
    public void refresh() {
        int side = 0;
        for (int i = 0; i < Team.teams[1].players.length; i++) {
            if (Team.teams[1].players[i] == this) {
                side = 1;
            }
        }
        status = 0;
        condition = 0;
        cards = 0;
        substituted = false;
        defense = GameCanvas.lineupCache[side * 540 + index * 18 + 15];
    }

    private static int rating(int value) {
        return value < 0 ? 0 : value > 99 ? 99 : value;
    }

    /**
     * The six ratings the squad list derives from a player's attributes (0..99) and his weight
     * and height (squad list bytes +16 and +17). The keeper passes 0 for attribute 0. With an
     * actor, his tiredness in the match lowers the first two; the squad list passes null.
     */
    public static int calcScore(Actor actor, int attr4, int weight, int attr0, int attr1) {
        int value = rating((attr4 * 2 + attr0 + attr1) / 4 + (weight - 75) / 5);
        return actor == null ? value : value * (100 - actor.defense) / 100;
    }

    public static int calcBaseScore(Actor actor, int attr5, int attr0, int attr1) {
        int value = rating((attr5 * 2 + attr0 + attr1) / 4);
        return actor == null ? value : value * (100 - actor.defense) / 100;
    }

    public static int calcBonus(int attr2, int attr6, int height) {
        return rating((attr2 + attr6) / 2 + (height - 180) / 4);
    }

    public static int calcPenalty(int attr4, int height, int weight) {
        return rating(attr4 + (weight - 75) / 5 - (height - 180) / 8);
    }

    public static int calcMixScore(int attr5, int attr0, int attr6) {
        return rating((attr5 + attr0 + attr6) / 3);
    }

    public static int calcLimit(int attr0, int attr5, int attr4) {
        return rating((attr0 * 2 + attr5 + attr4) / 4);
    }
}
