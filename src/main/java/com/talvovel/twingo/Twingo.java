/*
 * Keeps game, sharing and tap counters plus theme and dauber names in public static fields, so
 * every class reads and changes one copy for the whole process, and the values return to these
 * defaults when the process restarts.
 */
package com.talvovel.twingo;

public class Twingo {
    public static int gameCount = 0;
    public static int bingoCount = 0;
    public static int dauberTaps = 0;
    public static int showHint = 1;
    public static int gameBingoCnt = 0;
    public static int gameLongPressCnt = 0;
    public static int gameShareCnt = 0;
    public static int shareTaps = 0;
    public static int MessageShares = 0;
    public static int MailShares = 0;
    public static int fbShares = 0;
    public static int twitterShares = 0;
    public static String theme;
    public static int dissmissHandCnt = 2;
    public static String dauber;
    public static long startTime = 0;
    public static String gameStart;
    public static int longPress = 0;
    public static String gameEnd;
    public Twingo(){

    }
}
