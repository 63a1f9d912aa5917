/*
 * Read-only lookup of app vibration patterns by package name, by a match string, or all at once.
 */
package sk.melvadex.wear.feelthewear.model.data;

import java.util.List;

import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;

public interface PatternQuery {

  List<AppVibratePattern> findPatterns(String packageName);

  List<AppVibratePattern> findPatternsMatching(String match);

  List<AppVibratePattern> getAllPatterns();
}
