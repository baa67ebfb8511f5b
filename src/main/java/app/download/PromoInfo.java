/*
 * Plain holder for one promoted app, filled by PromoListAdapter.
 */
package app.download;

public class PromoInfo {
    public String title;
    public String message;
    public String iconName;
    public String packageName;
}
