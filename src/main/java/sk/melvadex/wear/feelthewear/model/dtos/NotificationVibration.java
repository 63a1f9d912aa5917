/*
 * Plain mutable holder for one vibration history row; fields are public and set directly, with no
 * constructor, checks or defaults beyond Java's.
 */
package sk.melvadex.wear.feelthewear.model.dtos;

/**
 * One row of the vibration history, copied out of the cursor.
 */
public final class NotificationVibration {
    public AppVibratePattern appVibratePattern;
    public int notificationId;
    public String notificationTitle;
    public String notificationCategory;
    public long timestamp;
    public int repeatNumber;
    public String bundleDump;
    public String contactName;
}
