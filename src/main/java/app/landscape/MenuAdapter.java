/*
 * Adapts a list of MenuItem objects to a list-view overflow menu. getItemViewType returns each
 * item's type and inflateRow picks a layout per type. getView fills rows of types 0, 3 and 4, and
 * returns other types as inflated. getViewTypeCount declares five view types, so item types must
 * stay within 0 to 4 for row recycling to work.
 */
package app.landscape;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import platform.Tints;

import theme.Colors;

import java.util.List;

import menu.MenuItem;

import locale.Localizer;

import analytics.ErrorReporter;

import yo.app.R;
import yo.lib.mp.model.YoModel;

public class MenuAdapter extends BaseAdapter {
    private final Activity activity;
    private LayoutInflater inflater;
    private final List items;

    public MenuAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int index) {
        return this.items.get(index);
    }

    /**
     * Positions double as ids, so an id follows its position rather than its item.
     */
    public long getItemId(int i) {
        return (long) i;
    }

    public int getViewTypeCount() {
        return 5;
    }

    public int getItemViewType(int position) {
        MenuItem menuItem = (MenuItem) this.items.get(position);
        return menuItem.type;
    }

    /**
     * Type 3 gets its own layout and type 1 the separator layout. Every other type, including 4,
     * gets the regular item layout.
     */
    private View inflateRow(ViewGroup parent, int type) {
        switch (type) {
            case 3:
                return this.inflater.inflate(R.layout.buy_unlimited_menu_list_item, parent, false);
            case 1:
                return this.inflater.inflate(R.layout.overflow_menu_list_separator, parent, false);
            case 4:
                return this.inflater.inflate(R.layout.overflow_menu_list_item, parent, false);
            default:
                return this.inflater.inflate(R.layout.overflow_menu_list_item, parent, false);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem menuItem = (MenuItem) this.items.get(position);
        View row;

        // Because view types are reported per position, a recycled convertView comes from a row of
        // the same type and already has the right layout.
        if (convertView == null) {
            row = inflateRow(parent, menuItem.type);
        } else {
            row = convertView;
        }

        if (this.activity == null) {
            ErrorReporter.report(new RuntimeException("Activity null"));
            return row;
        }

        // Types 0, 3 and 4 are filled in and then fall through to the shared return. Types 1, 2
        // and any others are returned unchanged.
        switch (menuItem.type) {
            case 0:
            case 3:
            case 4:
                TextView title = (TextView) row.findViewById(R.id.title);
                TextView summary = (TextView) row.findViewById(R.id.summary);
                ImageView icon = (ImageView) row.findViewById(R.id.icon);
                TextView emoji = (TextView) row.findViewById(R.id.emoji);
                long color;
                // -1 marks an unset color. The long is narrowed to the int color value that the
                // view setters take.
                if (menuItem.getBackgroundColor() != -1L) {
                    color = menuItem.getBackgroundColor();
                    row.setBackgroundColor((int) color);
                }

                if (menuItem.getTextColor() != -1L) {
                    color = menuItem.getTextColor();
                    title.setTextColor((int) color);
                }

                if (menuItem.bold) {
                    title.setTypeface(null, Typeface.BOLD);
                }

                title.setText(menuItem.title);
                if (summary != null) {
                    summary.setText(menuItem.summary);
                }

                // Notification items get an ad mark unless the remote config flag
                // overflow_notification_not_ad is true. Type 3 rows get one when their layout has
                // an ad_mark view.
                boolean addAdMark = menuItem.key == "notification" ? !YoModel.remoteConfig.getBoolean("overflow_notification_not_ad") : false;
                if (menuItem.type == 3 || addAdMark) {
                    TextView adMark = (TextView) row.findViewById(R.id.ad_mark);
                    if (adMark != null) {
                        String adLabel = Localizer.translate("Advertising");
                        // If the translation comes back as the untranslated English word, the
                        // shorter "Ad" is shown instead.
                        adMark.setText("Advertising".equals(adLabel) ? "Ad" : adLabel);
                    }
                }

                // The emoji view replaces the icon whenever an emoji is set.
                icon.setVisibility(menuItem.emoji != null ? View.GONE : View.VISIBLE);
                if (emoji != null) {
                    emoji.setVisibility(menuItem.emoji != null ? View.VISIBLE : View.GONE);
                }

                if (menuItem.iconName != null) {
                    int resourceId = Icons.INSTANCE.resolve(menuItem.iconName);
                    // Only type 0 items without skipTint, and with keys other than "test" and
                    // "notification", get the icon tinted with the theme icon color. All other
                    // items show the raw resource.
                    if (menuItem.skipTint || menuItem.type != 0) {
                        icon.setImageResource(resourceId);
                    } else if (menuItem.key != "test" && menuItem.key != "notification") {
                        icon.setImageDrawable(Tints.tint(this.activity, resourceId, Colors.ICON_TINT));
                    } else {
                        icon.setImageResource(resourceId);
                    }
                } else if (menuItem.emoji != null && emoji != null) {
                    emoji.setText(menuItem.emoji);
                } else {
                    // Clears any drawable left over from a recycled row.
                    icon.setImageDrawable(null);
                }
            case 1:
            case 2:
            default:
                return row;
        }
    }
}
