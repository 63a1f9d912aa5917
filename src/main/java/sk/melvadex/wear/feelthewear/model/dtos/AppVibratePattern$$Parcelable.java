/*
 * Writes an AppVibratePattern into an Android Parcel field by field and rebuilds it on the other
 * side, for Parceler's runtime. write and read must handle the fields in exactly the same order,
 * since the parcel holds no field names. Booleans travel as ints, 1 or 0, and arrays travel as a
 * length followed by their elements, with -1 standing for null. An IdentityCollection keeps one
 * key per instance, so a pattern met twice in one pass is written and read back as a key only.
 * vibratePatternNameSpannable is never written, so it is null after reading.
 */
package sk.melvadex.wear.feelthewear.model.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AppVibratePattern$$Parcelable
    implements Parcelable, ParcelWrapper<AppVibratePattern> {
  private AppVibratePattern appVibratePattern;

  public AppVibratePattern$$Parcelable(AppVibratePattern pattern) {
    appVibratePattern = pattern;
  }

  @Override
  public int describeContents() {
    // No field holds a file descriptor, so there are no special contents to flag.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write starts a new identity map, so keys only link objects within one parcel.
    write(appVibratePattern, parcel, flags, new IdentityCollection());
  }

  public static void write(AppVibratePattern pattern, Parcel parcel, int parcelableFlags,
      IdentityCollection identityMap) {
    // getKey gives -1 for an instance not yet written in this pass, and only that case writes the
    // fields.
    int index = identityMap.getKey(pattern);
    if (index != -1) {
      parcel.writeInt(index);
    } else {
      // The new key is written first so that read can register the instance under the same number
      // before reading its fields.
      parcel.writeInt(identityMap.put(pattern));
      // The order from here on must match read exactly, because one field out of place shifts
      // every value after it.
      parcel.writeString(pattern.soundUri);
      parcel.writeInt(pattern.customRepetitions ? 1 : 0);
      parcel.writeInt(pattern.useTts ? 1 : 0);
      parcel.writeInt(pattern.contactsPermissionRequestCode);
      parcel.writeInt(pattern.customRepetitionsNumberOfRepeats);
      parcel.writeString(pattern.soundName);
      parcel.writeString(pattern.vibratePatternName);
      parcel.writeInt(pattern.ttsReadAppsName ? 1 : 0);
      parcel.writeString(pattern.vibratePatternString);
      parcel.writeInt(pattern.blocked ? 1 : 0);
      // Null and empty stay distinct: null is written as -1, while an empty array is written as 0
      // with no elements.
      if (pattern.permissions == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(pattern.permissions.length);
        for (String permission : pattern.permissions) {
          parcel.writeString(permission);
        }
      }
      parcel.writeInt(pattern.ttsReadContactsName ? 1 : 0);
      parcel.writeLong(pattern.id);
      parcel.writeString(pattern.packageName);
      parcel.writeInt(pattern.vibrateForAllNotifications ? 1 : 0);
      parcel.writeInt(pattern.permissionRequestCode);
      parcel.writeLong(pattern.minimumIntervalBetweenVibrations);
      parcel.writeString(pattern.appName);
      parcel.writeInt(pattern.useCustomSoundVolume ? 1 : 0);
      if (pattern.vibratePattern == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(pattern.vibratePattern.length);
        for (long duration : pattern.vibratePattern) {
          parcel.writeLong(duration);
        }
      }
      parcel.writeInt(pattern.ignoreQuietHours ? 1 : 0);
      parcel.writeLong(pattern.customRepetitionsInterval);
      if (pattern.contactsPermissions == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(pattern.contactsPermissions.length);
        for (String contactsPermission : pattern.contactsPermissions) {
          parcel.writeString(contactsPermission);
        }
      }
      parcel.writeInt(pattern.customSoundVolume);
      parcel.writeInt(pattern.ttsReadTitle ? 1 : 0);
    }
  }

  @Override
  public AppVibratePattern getParcel() {
    return appVibratePattern;
  }

  /**
   * Mirrors write: the leading int is either a back-reference key or the key of a new instance
   * whose fields follow.
   */
  public static AppVibratePattern read(Parcel parcel, IdentityCollection identityMap) {
    int key = parcel.readInt();
    // A known key refers back to an object already read in this pass.
    if (identityMap.containsKey(key)) {
      if (identityMap.isReserved(key)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return identityMap.get(key);
    } else {
      // The instance is registered before its fields are read, so a reference to it met during
      // reading finds an entry.
      int reservedKey = identityMap.reserve();
      AppVibratePattern pattern = new AppVibratePattern();
      identityMap.put(reservedKey, pattern);
      pattern.soundUri = parcel.readString();
      pattern.customRepetitions = parcel.readInt() == 1;
      pattern.useTts = parcel.readInt() == 1;
      pattern.contactsPermissionRequestCode = parcel.readInt();
      pattern.customRepetitionsNumberOfRepeats = parcel.readInt();
      pattern.soundName = parcel.readString();
      pattern.vibratePatternName = parcel.readString();
      pattern.ttsReadAppsName = parcel.readInt() == 1;
      pattern.vibratePatternString = parcel.readString();
      pattern.blocked = parcel.readInt() == 1;
      int permissionsSize = parcel.readInt();
      // A negative size, as written for null, gives a null array and skips the loop; for example,
      // 2 reads two strings into a new array of two.
      String[] permissions = permissionsSize < 0 ? null : new String[permissionsSize];
      for (int i = 0; i < permissionsSize;) {
        permissions[i] = parcel.readString();
        i++;
      }
      pattern.permissions = permissions;
      pattern.ttsReadContactsName = parcel.readInt() == 1;
      pattern.id = parcel.readLong();
      pattern.packageName = parcel.readString();
      pattern.vibrateForAllNotifications = parcel.readInt() == 1;
      pattern.permissionRequestCode = parcel.readInt();
      pattern.minimumIntervalBetweenVibrations = parcel.readLong();
      pattern.appName = parcel.readString();
      pattern.useCustomSoundVolume = parcel.readInt() == 1;
      int vibratePatternSize = parcel.readInt();
      long[] vibratePattern = vibratePatternSize < 0 ? null : new long[vibratePatternSize];
      for (int i = 0; i < vibratePatternSize;) {
        vibratePattern[i] = parcel.readLong();
        i++;
      }
      pattern.vibratePattern = vibratePattern;
      pattern.ignoreQuietHours = parcel.readInt() == 1;
      pattern.customRepetitionsInterval = parcel.readLong();
      int contactsPermissionsSize = parcel.readInt();
      String[] contactsPermissions = contactsPermissionsSize < 0 ? null : new String[contactsPermissionsSize];
      for (int i = 0; i < contactsPermissionsSize;) {
        contactsPermissions[i] = parcel.readString();
        i++;
      }
      pattern.contactsPermissions = contactsPermissions;
      pattern.customSoundVolume = parcel.readInt();
      pattern.ttsReadTitle = parcel.readInt() == 1;
      // Stores the instance again under the key from the stream, so a later back-reference with
      // that key returns this same object.
      identityMap.put(key, pattern);
      return pattern;
    }
  }

  public static final android.os.Parcelable.Creator<sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern$$Parcelable> CREATOR
      = new android.os.Parcelable.Creator<sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern$$Parcelable>() {
    @Override
    public sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern$$Parcelable createFromParcel(
        Parcel parcel) {
      // Each parcel is read with its own identity map, matching the new map that writeToParcel
      // uses.
      return new sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern$$Parcelable[] newArray(
        int size) {
      return new sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern$$Parcelable[size];
    }
  };
}
