package app.lanvitec;

public class LanviTecConfig {
    /**
     * Entry i pairs with lanviTecIds entry i; both arrays hold 11 entries, so add or remove in
     * both together.
     */
    public static final String[] lanviTecPackages = {
            "in.mellavo.wordtrip",
            "in.mellavo.tripcross",
            "in.crossy.daily_crossword",
            "in.WordSearch.WordBliss",
            "in.cardgame.solitaire",
            "com.littleengine.wordpal",
            "in.crossword.wordplanet",
            "in.daily_puzzle.crossword",
            "in.mellavo.wordbingo",
            "in.tripeaks.solitaire",
            "in.mellavo.wordsearch",
    };

    // Ids in the same order as lanviTecPackages
    public static final int[] lanviTecIds = {
            9, //wordTrip
            11, // tripCross
            8, // crossy
            14, //wordBliss
            16, //cardGame
            10, //wordPal
            15, //wordPlanet
            17,
            20, //wordBingo
            18, //tripeaksSolitaire
            22, //wordsearch
    };

    public static String notifTypePush = "push_notif";
    public static String notifTypeOthers = "others";
}
