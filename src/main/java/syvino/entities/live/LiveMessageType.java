/*
 * Integer codes for live message types, held as plain int constants that fit the int messageType
 * field of LiveMessage.
 */
package syvino.entities.live;

public class LiveMessageType {
    public static final int UNKNOWN = 0;
    public static final int GAME_PLAYED = 21;
    public static final int FEEDBACK_PROVIDED = 22;
    public static final int FIRST_GAME_PLAY = 23;
    public static final int WEEKLY_RECOMMENDATION = 24;
    public static final int DAILY_RECOMMENDATION = 25;
}
