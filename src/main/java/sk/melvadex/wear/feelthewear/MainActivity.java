/*
 * Concrete activity that adds nothing and inherits all of its behaviour from BaseMainActivity.
 */
package sk.melvadex.wear.feelthewear;

public class MainActivity extends BaseMainActivity {

}
