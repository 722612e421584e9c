/*
 * Builds a row of toggle buttons from a layout chosen by an XML attribute, with each button's
 * details taken from the shared static BUTTON_DETAILS_MAP, keyed by that layout's resource id.
 * init inflates the layout and wraps each registered detail in a ToggleButtonContents stored by
 * button id. It then applies any preset selection and attaches click listeners. Every selection
 * change goes through select and unselect, which update the isSelected flag, the active id set and
 * the button's background, text color and icon together. In RADIO mode, selecting one button first
 * clears all the others; in CHECK_BOX mode, buttons toggle independently.
 */
package syvino.libs.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import syvino.framework.diagnostics.LogManager;
import syvino.framework.utils.ViewUtil;
import syvino.libs.ui.R;
import syvino.libs.ui.entities.ToggleButtonGroupBehavior;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToggleButtonGroup extends LinearLayout
{
    /**
     * Keyed by toggle button view id and created in init, so every method that reads it assumes
     * init has run, which both constructors ensure.
     */
    private Map<Integer, ToggleButtonContents> contentsMap;
    /**
     * Ids of the currently selected buttons; only select and unselect write it, always alongside
     * each button's isSelected flag.
     */
    private final Set<Integer> activeToggleButtonIds = new HashSet<>();
    /**
     * Layout resource inflated into this group and also the key into BUTTON_DETAILS_MAP; it stays
     * 0 when no attribute, or an unlisted style value, is given.
     */
    private int viewLayoutId = 0;
    ToggleButtonGroupBehavior groupBehavior = ToggleButtonGroupBehavior.RADIO;
    /**
     * Shared by every instance and filled outside this class; it must already hold a list for the
     * chosen layout id when a group is constructed, because init iterates the looked-up list
     * directly.
     */
    public static final Map<Integer, List<ToggleButtonDetails>> BUTTON_DETAILS_MAP = new HashMap<>();

    /**
     * Returns a lazy Guava view, so filtering and casting run on each iteration and reflect
     * selections made after the call; entries come in HashMap order, not layout order.
     */
    public final <T> Iterable<T> getSelectedData(final T defaultValue) {
        return Iterables.transform(
                Iterables.filter(contentsMap.values(), new Predicate<ToggleButtonContents>() {
                    @Override
                    public boolean apply(final ToggleButtonContents input) {
                        return null != input && input.isSelected;
                    }
                }),
                new Function<ToggleButtonContents, T>() {
                    @Override
                    public T apply(final ToggleButtonContents input) {
                        T result = defaultValue;
                        try {
                            result = (T)input.getData();
                            return result;
                        }
                        catch (final ClassCastException ex) {
                            // Ignored
                        }
                        return result;
                    }
                } );
    }

    /**
     * Mirror of getSelectedData for buttons whose isSelected flag is false, with the same lazy,
     * HashMap-ordered view.
     */
    public final <T> Iterable<T> getUnselectedData(final T defaultValue) {
        return Iterables.transform(
                Iterables.filter(contentsMap.values(), new Predicate<ToggleButtonContents>() {
                    @Override
                    public boolean apply(final ToggleButtonContents input) {
                        return null != input && !input.isSelected;
                    }
                }),
                new Function<ToggleButtonContents, T>() {
                    @Override
                    public T apply(final ToggleButtonContents input) {
                        T result = defaultValue;
                        try {
                            result = (T)input.getData();
                        }
                        catch (final ClassCastException ex) {
                            // Ignored
                        }
                        return result;
                    }
                } );
    }

    public ToggleButtonGroup(final Context context) {
        super(context);
        init(context, null);
    }

    public ToggleButtonGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        int styleSetting = 0;
        if (null != attrs) {
            TypedArray styledAttributes = null;
            try {
                styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ToggleButtonGroup);
                if (null != styledAttributes) {
                    // Index 0: layout variety, index 1: group behavior
                    styleSetting = styledAttributes.getInt(0, 0);
                    // Defaults to 1 when the attribute is absent; toEnum turns the raw value into
                    // a behavior.
                    final int groupBehaviorSetting = styledAttributes.getInt(1, 1);
                    groupBehavior = ToggleButtonGroupBehavior.toEnum(groupBehaviorSetting);
                }
            }
            catch (final Throwable ex) {
                // Any failure while reading attributes is logged and construction continues with
                // style 0 and whatever behavior was set by then.
                LogManager.logError(ex, "Failed to load toggle button group style.");
            }
            finally {
                if (null != styledAttributes) {
                    // A TypedArray must be recycled after use; doing it in finally covers the
                    // failure path too.
                    styledAttributes.recycle();
                }
            }
        }
        switch (styleSetting) {
            case 1:
                viewLayoutId = R.layout.search_filter_category_layout;
                break;
            case 2:
                viewLayoutId = R.layout.search_filter_price_layout;
                break;
            case 3:
                viewLayoutId = R.layout.search_filter_maturity_layout;
                break;
            case 4:
                viewLayoutId = R.layout.search_filter_sort_layout;
                break;
            case 5:
                viewLayoutId = R.layout.mygames_filter_sort_layout;
                break;
            case 6:
                viewLayoutId = R.layout.mygames_filter_games_layout;
                break;
            case 7:
                viewLayoutId = R.layout.mygames_filter_ratings_layout;
                break;
            default: {
                break;
            }
        }

        // Inflation comes before the loop so the button views exist when ViewUtil.gone hides icon
        // views and when listeners are attached.
        inflate(context, viewLayoutId, this);
        contentsMap = new HashMap<>();

        for (final ToggleButtonDetails toggleContent : BUTTON_DETAILS_MAP.get(viewLayoutId)) {
            final int buttonId = toggleContent.getToggleButtonId();
            contentsMap.put(buttonId, new ToggleButtonContents(this, toggleContent));
            // Because this runs while contentsMap is still filling, a later preset replaces an
            // earlier one in RADIO mode. For example, if buttons A and C are both flagged
            // selected, unselectAll at C clears A, leaving only C. In CHECK_BOX mode both stay
            // selected.
            if (toggleContent.getIsSelected()) {
                setActiveToggleButton(buttonId);
            }
            int textId = toggleContent.getActiveIconId();
            // A button with no active icon id hides its icon view, if it has one.
            if (0 == textId && 0 != toggleContent.getIconViewId()) {
                ViewUtil.gone(this, toggleContent.getIconViewId());
            }
        }
        configureClickListeners();
    }

    /**
     * Ignores unknown ids and already-selected buttons. In RADIO mode the others are cleared here
     * and again inside select, which changes nothing the second time because unselect skips
     * buttons that are already off.
     */
    public final void setActiveToggleButton(final int toggleButtonId) {
        final ToggleButtonContents contents = contentsMap.get(toggleButtonId);
        if (null != contents && !contents.isSelected) {
            if (ToggleButtonGroupBehavior.RADIO == groupBehavior) {
                unselectAll();
            }
            select(contents);
        }
    }

    /**
     * Ignores unknown ids and buttons already off; in RADIO mode this can leave no button
     * selected.
     */
    public final void setInactiveToggleButton(final int toggleButtonId) {
        final ToggleButtonContents contents = contentsMap.get(toggleButtonId);
        if (null != contents && contents.isSelected) {
            unselect(contents);
        }
    }

    private void configureClickListeners() {
        for (final ToggleButtonContents contents : contentsMap.values()) {
            contents.getToggleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // A click on a selected button turns it off only in CHECK_BOX mode; in RADIO
                    // mode the click is ignored, so clicking cannot clear the last selection. A
                    // click on an unselected button selects it, which clears the others in RADIO
                    // mode.
                    if (contents.isSelected && ToggleButtonGroupBehavior.CHECK_BOX == groupBehavior) {
                        unselect(contents);
                    }
                    else if (!contents.isSelected) {
                        select(contents);
                    }
                }
            });
        }
    }

    /**
     * Returns early for null or already-selected contents, so repeated calls never re-run the
     * RADIO clear.
     */
    final void select(final ToggleButtonContents contents) {
        try {
            if (null == contents || contents.isSelected) {
                return;
            }

            if (ToggleButtonGroupBehavior.RADIO == groupBehavior) {
                unselectAll();
            }

            // State is recorded before any view is restyled, so if styling throws, the button
            // still counts as selected while its look may be only partly changed.
            activeToggleButtonIds.add(contents.getButtonId());
            contents.isSelected = true;

            // A background id of 0 or less means there is no active background, and a text color
            // of 0 means the current color is kept.
            if (contents.getActiveBackgroundResource() > 0) {
                contents.getToggleButton().setBackgroundResource(contents.getActiveBackgroundResource());
            }

            if (0 != contents.getActiveTextColor()) {
                contents.getTextView().setTextColor(contents.getActiveTextColor());
            }

            final View iconView = contents.getIconView();
            if (null != iconView) {
                if (iconView instanceof TextView) {
                    final TextView textView = (TextView)iconView;
                    // For a TextView, the icon becomes its top compound drawable, taken from the
                    // active icon resource id; an ImageView instead receives the active drawable
                    // object.
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, contents.getActiveIconId(), 0, 0);
                }
                else if (iconView instanceof ImageView) {
                    ((ImageView) iconView).setImageDrawable(contents.getActiveIcon());
                }
            }
        }
        catch (final Throwable ex) {
            // Failures are logged at verbose level and swallowed, so callers never see them.
            LogManager.logVerbose(ex, "Failed to select toggle button.");
        }
    }

    /**
     * Mirror of select using the inactive resources; it never touches other buttons, whatever the
     * group behavior.
     */
    final void unselect(final ToggleButtonContents contents) {
        try {
            if (null == contents || !contents.isSelected) {
                return;
            }

            activeToggleButtonIds.remove(contents.getButtonId());
            contents.isSelected = false;

            if (contents.getInactiveBackgroundResource() > 0) {
                contents.getToggleButton().setBackgroundResource(contents.getInactiveBackgroundResource());
            }
            if (0 != contents.getInactiveTextColor()) {
                contents.getTextView().setTextColor(contents.getInactiveTextColor());
            }

            final View iconView = contents.getIconView();
            if (null != iconView) {
                if (iconView instanceof TextView) {
                    final TextView textView = (TextView)iconView;
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, contents.getInactiveIconId(), 0, 0);
                }
                else if (iconView instanceof ImageView) {
                    ((ImageView) iconView).setImageDrawable(contents.getInactiveIcon());
                }
            }
        }
        catch (final Throwable ex) {
            LogManager.logVerbose(ex, "Failed to unselect toggle button.");
        }
    }

    /**
     * In RADIO mode each select clears the rest, so only the last entry in HashMap iteration order
     * stays selected: with three buttons, the third one visited wins. In CHECK_BOX mode all
     * buttons end up selected.
     */
    public final void selectAll() {
        for (final ToggleButtonContents contents : contentsMap.values()) {
            select(contents);
        }
    }

    /**
     * Also called by select and setActiveToggleButton to enforce RADIO mode.
     */
    public final void unselectAll() {
        for (final ToggleButtonContents contents : contentsMap.values()) {
            unselect(contents);
        }
    }
}
