/*
 * Holds one mutable static title string for the word search game.
 */
package app.notif;

public class GameNames {
    public static String wordSearchTitle = "Word Search";

}
